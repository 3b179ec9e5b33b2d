/*
 * A scheduled job that deletes task data-sync records older than a set number of days. It reads
 * the age from the job parameter day, which defaults to 7, and then deletes matching records in
 * batches of 1000 until none are left. Any failure is logged with the elapsed time and then thrown
 * again, so the scheduler sees the run as failed.
 */
package kd.ssc.hstc.formplugin.web.schedule;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

import org.apache.commons.lang3.time.DateUtils;

/**
 * description: 任务数据同步记录清理<br>
 *
 */
public class CleanTaskSyncDataRecordScheduleTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(CleanTaskSyncDataRecordScheduleTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("-------------CleanTaskSyncDataRecordSchedule.execute start. map:{}-------------", map);
        long start = System.currentTimeMillis();
        try {
            // 获取清理时间点，单位：天
            String day = (String) map.getOrDefault("day", "7");
            // 执行
            doExecute(day);
            LOG.info("-------------CleanTaskSyncDataRecordSchedule.execute finish.-------------");
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            LOG.info("-------------CleanTaskSyncDataRecordSchedule.execute end use time:{} ms.-------------",
                    System.currentTimeMillis() - start);
        }
    }

    private void doExecute(String day) {
        // Subtracting the day count from the current time gives the cutoff; with day 7 on the 10th
        // at noon, records whose taskstarttime is at or before noon on the 3rd are deleted.
        Date filterDate = DateUtils.addDays(new Date(), -Integer.parseInt(day));
        // 分批删除，直到查询结果为空
        while (true) {
            // Each pass reads at most 1000 matching keys. Because those rows are deleted before
            // the next query, every pass picks up the next batch.
            List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys("hstc_taskdatasyncrecord",
                    new QFilter[] {new QFilter("taskstarttime", "<=", filterDate)}, "", 1000);
            // The loop stops only when a query finds no matching records left.
            if (pkIds.isEmpty()) {
                break;
            }
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("hstc_taskdatasyncrecord"),
                    pkIds.toArray(new Object[0]));
        }
    }
}
