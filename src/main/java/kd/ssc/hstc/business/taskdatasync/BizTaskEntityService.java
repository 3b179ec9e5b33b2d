/*
 * Singleton service over the business task entity configuration (hstc_biz_taskentity). Each row
 * names a business application's task entity and task history entity, which receive copies of
 * the centre's task data, and their tables.
 */
package kd.ssc.hstc.business.taskdatasync;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务任务实体Service
 */
public class BizTaskEntityService {

    public static BizTaskEntityService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BizTaskEntityService INSTANCE = new BizTaskEntityService();
    }

    /**
     * 查询全部业务任务实体配置
     *
     * @return 业务任务实体、任务历史实体及其表名
     */
    public DynamicObjectCollection queryAllDbTable() {
        return QueryServiceHelper.query("hstc_biz_taskentity",
                "id,taskentity,tasktable,taskhistoryentity,taskhistorytable", null);
    }
}
