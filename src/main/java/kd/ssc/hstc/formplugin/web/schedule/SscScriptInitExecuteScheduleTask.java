/*
 * Runs as a scheduled task that enables or disables a set of workflow process templates in one
 * batch update. It does nothing unless the workflow database has t_wf_proctpl. Whether the ssc
 * database has t_tk_querylistpool decides one enable value for every template in the run. The
 * template numbers come from the optional comma-separated "proctplnumber" job parameter first,
 * then from the fixed TEMPLATE_NUMBERS list. Each number becomes one row of an UPDATE batch, and
 * any failure is logged and rethrown.
 */
package kd.ssc.hstc.formplugin.web.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.ssc.hstc.common.constant.SscPresetSqlScriptsCostants;

/**
 * 预制脚本EXECUTE初始化任务
 */
public class SscScriptInitExecuteScheduleTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(SscScriptInitExecuteScheduleTask.class);
    private static final DBRoute SSC_DB = DBRoute.of("ssc");
    private static final DBRoute WF_DB = DBRoute.of("wf");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("SscScriptInitExecuteScheduleTask start");
        LOGGER.info("SscScriptInitExecuteScheduleTask map:{}", map);
        long start = System.currentTimeMillis();
        try {
            // A missing workflow table ends the task without any update, and the finally block
            // still logs the elapsed time.
            if (!HRDBUtil.exitsTable(WF_DB, "t_wf_proctpl")) {
                LOGGER.info("t_wf_proctpl not exists, skip");
                return;
            }

            boolean hasSsc = HRDBUtil.exitsTable(SSC_DB, "t_tk_querylistpool");
            // Every row of the batch gets this same value, so the templates all switch together.
            String enableValue = hasSsc ? "enable" : "disable";
            LOGGER.info("t_tk_querylistpool exists={}, set FENABLE={}", hasSsc, enableValue);

            String[] numbers = SscPresetSqlScriptsCostants.TEMPLATE_NUMBERS;
            List<Object[]> paramsList = new ArrayList<>(numbers.length);

            // The parameter is split on bare commas with no trimming, so "A, B" yields "A" and "
            // B" as two separate FNUMBER values.
            Object proctplnumberObj = map.get("proctplnumber");
            if (proctplnumberObj != null) {
                String proctplnumbers = String.valueOf(proctplnumberObj);
                List<String> proctplnumberList = Arrays.asList(proctplnumbers.split(","));
                for (String proctplnumber : proctplnumberList) {
                    paramsList.add(new Object[] { enableValue, proctplnumber });
                }
            }

            // Constant numbers follow the parameter ones, and a number present in both is updated
            // twice with the same value.
            for (String number : numbers) {
                paramsList.add(new Object[] { enableValue, number });
            }

            String sql = "UPDATE t_wf_proctpl SET FENABLE = ? WHERE FNUMBER = ?";
            // The result array has one entry per parameter row, so total equals parameter count
            // plus TEMPLATE_NUMBERS length.
            int[] results = HRDBUtil.executeBatch(WF_DB, sql, paramsList);

            LOGGER.info("Batch done, total={}", results.length);
        } catch (Exception exception) {
            LOGGER.error("SscScriptInitExecuteScheduleTask error: {}", exception.getMessage(), exception);
            // The exception goes back to the scheduler after logging, so the run is reported as
            // failed rather than swallowed.
            throw exception;
        } finally {
            LOGGER.info("SscScriptInitExecuteScheduleTask end, cost {} ms", System.currentTimeMillis() - start);
        }
    }

}
