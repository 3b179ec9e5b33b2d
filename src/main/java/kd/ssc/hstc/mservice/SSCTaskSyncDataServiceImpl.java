/*
 * The task centre's remote service ISSCTaskSyncDataService: syncData runs one task data sync,
 * full or for a batch of ids, and answers success and a message.
 */
package kd.ssc.hstc.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ssc.hstc.business.taskdatasync.record.TaskDataSyncRecordSaveService;

/**
 * 任务数据同步微服务
 */
public class SSCTaskSyncDataServiceImpl {

    /**
     * @param param taskEntityNumber, isFullSync, 批量同步时 dataChangeType、idList，可选 sendToService
     * @return success, msg
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> syncData(Map<String, Object> param) {
        TaskDataSyncRecordSaveService service = new TaskDataSyncRecordSaveService.Builder()
                .setTaskEntityNumber((String) param.get("taskEntityNumber"))
                .setFullSync(Boolean.TRUE.equals(param.get("isFullSync")))
                .setDataChangeType((String) param.get("dataChangeType"))
                .setIdList((List<Long>) param.get("idList"))
                .build();
        boolean success = service.execute((String) param.get("sendToService"));

        Map<String, Object> result = new HashMap<>(2);
        result.put("success", success);
        result.put("msg", success ? "" : ResManager.loadKDString("任务数据同步失败，批次号：",
                "SSCTaskSyncDataServiceImpl_0", "ssc-hstc-business") + service.getBatchNumber());
        return result;
    }
}
