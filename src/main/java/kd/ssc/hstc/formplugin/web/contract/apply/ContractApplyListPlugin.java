/*
 * Base of the contract-apply task lists: a task-pool list; each apply list pins its own columns
 * and sets its own sort order.
 */
package kd.ssc.hstc.formplugin.web.contract.apply;

import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

/**
 * 合同申请列表基础插件
 */
public class ContractApplyListPlugin extends BizTaskCommonList {
}
