/*
 * A scheduled job that asks the ISSCTaskSyncDataService RPC service to sync task data. With
 * isBatchSync set to true, it syncs only the ids listed in the job parameters for one task entity
 * and one change type. Otherwise it runs a full sync of task_task and then of task_taskhistory.
 * Setting sendMq to 0 adds sendToService=1 to the request. A failure reported by the service
 * becomes a KDBizException, which is thrown up through execute to the scheduler.
 */
package kd.ssc.hstc.formplugin.web.schedule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.ssc.hstc.business.servicehelper.SSCServiceHelper;

/**
 * 任务数据同步
 */
public class PocTaskSyncDataToBizScheduleTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(PocTaskSyncDataToBizScheduleTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("PocTaskSyncDataToBizSchedule.execute start. map:{}", map);
        long start = System.currentTimeMillis();
        try {
            String sendMq = (String) map.get("sendMq");
            // Boolean.parseBoolean treats a missing value or any text other than true as false, so
            // the job runs a full sync by default.
            boolean isBatchSync = Boolean.parseBoolean((String) map.get("isBatchSync"));
            LOGGER.info("PocTaskSyncDataToBizSchedule execute, sendMq:{}, isBatchSync:{}", sendMq, isBatchSync);
            if (isBatchSync) {
                doBatchExecute(sendMq, map);
            } else {
                doFullExecute(sendMq);
            }
            LOGGER.info("PocTaskSyncDataToBizSchedule.execute finish.");
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw e;
        } finally {
            LOGGER.info("PocTaskSyncDataToBizSchedule.execute end use time:{} ms.",
                    (System.currentTimeMillis() - start));
        }
    }

    private void doFullExecute(String sendMq) {
        // The two entities are synced one after the other; if the first call throws, the history
        // entity is not synced in this run.
        doFullExecute("task_task", sendMq);
        doFullExecute("task_taskhistory", sendMq);
    }

    private void doFullExecute(String taskEntityNumber, String sendMq) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("taskEntityNumber", taskEntityNumber);
        paramMap.put("isFullSync", true);
        paramSendToService(sendMq, paramMap);
        doInvokeBizService(paramMap);
    }

    private static void paramSendToService(String sendMq, Map<String, Object> paramMap) {
        // Only the exact text 0 adds the flag; a missing or any other sendMq value leaves
        // sendToService out of the request.
        if (StringUtils.equals("0", sendMq)) {
            paramMap.put("sendToService", "1");
        }
    }

    private void doBatchExecute(String sendMq, Map<String, Object> map) {
        String taskEntityNumber = (String) map.get("taskEntityNumber");
        String dataChangeType = (String) map.get("dataChangeType");
        String idListStr = (String) map.get("idList");
        LOGGER.info("PocTaskSyncDataToBizSchedule doBatchExecute, taskEntityNumber:{}, dataChangeType:{}, idList:{}",
                taskEntityNumber, dataChangeType, idListStr);
        // A batch run with no entity, no change type or no ids does nothing and returns without an
        // error.
        if (StringUtils.isEmpty(taskEntityNumber) || StringUtils.isEmpty(dataChangeType)
                || StringUtils.isEmpty(idListStr)) {
            return;
        }

        // The ids arrive as comma-separated text, for example 101,102 becomes [101, 102]; any
        // piece that is not a plain number makes parseLong throw, which fails the run.
        String[] idArr = idListStr.split(",");
        List<Long> idList = Arrays.stream(idArr).map(Long::parseLong).collect(Collectors.toList());
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("taskEntityNumber", taskEntityNumber);
        paramMap.put("isFullSync", false);
        paramMap.put("dataChangeType", dataChangeType);
        paramMap.put("idList", idList);
        paramSendToService(sendMq, paramMap);
        doInvokeBizService(paramMap);
    }

    private static void doInvokeBizService(Map<String, Object> paramMap) {
        try {
            Map<String, Object> result = (Map<String, Object>) SSCServiceHelper.invokeHSTCService(
                    "ISSCTaskSyncDataService", "syncData", new Object[] {paramMap});
            // Reading success through String.valueOf accepts either a Boolean or the text true; a
            // missing flag becomes null, which counts as a failure.
            boolean success = Boolean.parseBoolean(String.valueOf(result.get("success")));
            // When the service sends no msg, the error message is empty.
            String errorMsg = (String) result.getOrDefault("msg", "");
            if (!success) {
                throw new KDBizException("PocTaskSyncDataToBizSchedule Invoke RPC service error! Message：" + errorMsg);
            }
            LOGGER.info("PocTaskSyncDataToBizSchedule Invoke RPC service success!");
        } catch (Exception e) {
            LOGGER.error("PocTaskSyncDataToBizSchedule Invoke RPC service error!", e);
            // The error is logged here and thrown again, so execute logs it once more before the
            // scheduler gets it.
            throw e;
        }
    }
}
