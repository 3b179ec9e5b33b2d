package kd.ssc.hstc.formplugin.web.salary.bizdata;

/**
 * 功能描述：
 * 薪酬福利模块
 * 业务数据定点同步
 *
 */
public final class BizdatabillTaskList extends BizdataBillList {
}
