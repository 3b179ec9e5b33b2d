/*
 * Runs four scheduled tasks against rows stored through TestRows and, for the script task, against
 * real JDBC tables reached by route name. Each test clears stored rows in setUp, builds a string
 * parameter map with params, calls execute with the shared context, then checks the outcome
 * through QueryServiceHelper queries or the templates read-back. The tests cover age-based cleanup
 * of sync records, full and batch copying of task rows into business task entities, the field
 * refresh for listed entities, and the switching of workflow templates. Each task's failure or
 * skip path is covered as well.
 */
package kd.ssc.hstc.formplugin.web.schedule;

import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.ssc.hstc.TestRows;

class ScheduleTaskTest {

    /**
     * One context instance goes to every execute call, and no test changes it.
     */
    private final RequestContext context = new RequestContext();

    @BeforeEach
    void setUp() {
        // Clearing stored rows before each test keeps counts such as the 1001 records below from
        // carrying over into other tests.
        TestRows.reset();
    }

    @Test
    void cleanDeletesRecordsOlderThanTheDaysInPagesUntilNoneLeft() {
        // With no "day" parameter, eight-day-old records are removed and a six-day-old one is
        // kept, so the default cutoff lies between those two ages.
        java.util.Date old = DateUtils.addDays(new java.util.Date(), -8);
        // One more than a round thousand rows, so the assertion below passes only if deletion goes
        // on past a first batch until no old record is left.
        for (int i = 0; i < 1001; i++) {
            save("hstc_taskdatasyncrecord", "taskstarttime", old);
        }
        Object kept = save("hstc_taskdatasyncrecord", "taskstarttime", DateUtils.addDays(new java.util.Date(), -6)).get("id");

        new CleanTaskSyncDataRecordScheduleTask().execute(context, new HashMap<>());

        // After the default run, the six-day record's id must be the only primary key left.
        assertEquals(Collections.singletonList(kept), QueryServiceHelper.queryPrimaryKeys("hstc_taskdatasyncrecord", null, "", -1));

        // The day value is passed as the string "5"; the six-day record is older than that, so the
        // table ends empty.
        new CleanTaskSyncDataRecordScheduleTask().execute(context, params("day", "5"));
        assertTrue(QueryServiceHelper.queryPrimaryKeys("hstc_taskdatasyncrecord", null, "", -1).isEmpty());
    }

    @Test
    void pocFullSyncCopiesTasksAndHistoryIntoTheBusinessTaskEntities() {
        // The source rows live in task_task and task_taskhistory, and the hstc_biz_taskentity row
        // names hom_task and hom_taskhis as their targets.
        save("task_task", "id", 1L, "resttime", 10);
        save("task_taskhistory", "id", 2L, "resttime", 0);
        save("hstc_biz_taskentity", "taskentity", "hom_task", "taskhistoryentity", "hom_taskhis");

        // After the run, each source row must appear in its target, and there must be one
        // full-sync record per source entity, both with syncstatus "2".
        new PocTaskSyncDataToBizScheduleTask().execute(context, params("sendMq", "0"));

        // The comparison is on the formatted toString, so entity name, field order and values must
        // all match exactly.
        assertEquals("[hom_task{id=1, resttime=10}]", QueryServiceHelper.query("hom_task", "id,resttime", null).toString());
        assertEquals("[hom_taskhis{id=2, resttime=0}]", QueryServiceHelper.query("hom_taskhis", "id,resttime", null).toString());
        assertEquals("[hstc_taskdatasyncrecord{taskentity=task_task, isfullsync=true, syncstatus=2}, "
                + "hstc_taskdatasyncrecord{taskentity=task_taskhistory, isfullsync=true, syncstatus=2}]",
                QueryServiceHelper.query("hstc_taskdatasyncrecord", "taskentity,isfullsync,syncstatus", null).toString());
    }

    @Test
    void pocBatchSyncCopiesOnlyTheListedIdsAndNeedsAllItsParameters() {
        save("task_task", "id", 1L, "resttime", 10);
        save("task_task", "id", 2L, "resttime", 20);
        save("task_task", "id", 3L, "resttime", 30);
        save("hstc_biz_taskentity", "taskentity", "hom_task", "taskhistoryentity", "hom_taskhis");
        // dataChangeType is left out on purpose for the first run; idList is a comma-separated
        // string of ids.
        Map<String, Object> params = params("isBatchSync", "true", "taskEntityNumber", "task_task", "idList", "1,3");

        new PocTaskSyncDataToBizScheduleTask().execute(context, params);
        // Without dataChangeType not even a sync record is written, so a missing batch parameter
        // stops the run before anything is stored.
        assertTrue(QueryServiceHelper.query("hstc_taskdatasyncrecord", "id", null).isEmpty());

        // The same map is reused, so adding this one key completes the set while the other entries
        // stay.
        params.put("dataChangeType", "1");
        new PocTaskSyncDataToBizScheduleTask().execute(context, params);
        // Only ids 1 and 3 are copied and id 2 stays behind; the record stores the ids bracketed
        // as "[1,3]" with isfullsync false.
        assertEquals("[hom_task{id=1}, hom_task{id=3}]", QueryServiceHelper.query("hom_task", "id", null).toString());
        assertEquals("[hstc_taskdatasyncrecord{isfullsync=false, datachangetype=1, idlist=[1,3], syncstatus=2}]",
                QueryServiceHelper.query("hstc_taskdatasyncrecord", "isfullsync,datachangetype,idlist,syncstatus", null)
                        .toString());
    }

    @Test
    void pocThrowsWhenTheServiceAnswersAFailure() {
        // No hstc_biz_taskentity row is saved here and the entity is task_other; the test expects
        // the run to throw.
        Map<String, Object> params = params("isBatchSync", "true", "taskEntityNumber", "task_other",
                "dataChangeType", "1", "idList", "1");

        KDBizException error = assertThrows(KDBizException.class,
                () -> new PocTaskSyncDataToBizScheduleTask().execute(context, params));

        // Even though execute throws, a record with syncstatus "3" has already been stored. The
        // exception text ends with that record's batchnumber, which ties the error to the record.
        DynamicObject record = QueryServiceHelper.queryOne("hstc_taskdatasyncrecord", "batchnumber,syncstatus", null);
        assertEquals("3", record.getString("syncstatus"));
        assertTrue(error.getMessage().endsWith("任务数据同步失败，批次号：" + record.getString("batchnumber")),
                error.getMessage());
    }

    @Test
    void refreshCopiesTheListedFieldsIntoWhiteListedBusinessTaskEntitiesOnly() {
        // Both hom_task and hrx_task are listed in hstc_biz_taskentity, but only hom_task gets
        // metadata here, and only hom_task is expected to change.
        EntityMetadataCache.register(new MainEntityType("hom_task", "t_hom_task"));
        save("hstc_biz_taskentity", "taskentity", "hom_task");
        save("hstc_biz_taskentity", "taskentity", "hrx_task");
        // Row 3 has no matching task_task row, so its resttime must stay 0 after both refreshes.
        for (long id = 1; id <= 3; id++) {
            save("hom_task", "id", id, "resttime", 0, "state", "A");
        }
        save("hrx_task", "id", 1L, "resttime", 0);
        save("task_task", "id", 1L, "resttime", 11, "state", "B");
        save("task_task", "id", 2L, "resttime", 22, "state", "C");

        // With no updateProperty only resttime is copied; state stays "A" even though the sources
        // hold "B" and "C".
        new RefreshTaskResttimeScheduleTask().execute(context, new HashMap<>());
        assertEquals("[hom_task{id=1, resttime=11, state=A}, hom_task{id=2, resttime=22, state=A}, "
                + "hom_task{id=3, resttime=0, state=A}]",
                QueryServiceHelper.query("hom_task", "id,resttime,state", null).toString());
        assertEquals("[hrx_task{id=1, resttime=0}]", QueryServiceHelper.query("hrx_task", "id,resttime", null).toString());

        // Listing "resttime,state" also copies state, giving rows 1 and 2 the states "B" and "C",
        // while row 3 stays "A".
        new RefreshTaskResttimeScheduleTask().execute(context, params("updateProperty", "resttime,state"));
        assertEquals("[hom_task{state=B}, hom_task{state=C}, hom_task{state=A}]",
                QueryServiceHelper.query("hom_task", "state", null).toString());
    }

    @Test
    void scriptEnablesTemplatesByThePoolTableAndSkipsWithoutTheTemplateTable() throws SQLException {
        // Both tables are dropped first, so the opening run must finish without error when the
        // template table is absent.
        sql("ssc", "DROP TABLE IF EXISTS t_tk_querylistpool");
        sql("wf", "DROP TABLE IF EXISTS t_wf_proctpl");
        new SscScriptInitExecuteScheduleTask().execute(context, params("proctplnumber", "A,B"));

        sql("wf", "CREATE TABLE t_wf_proctpl (FNUMBER VARCHAR(50), FENABLE VARCHAR(20), FSTATUS VARCHAR(20))");
        sql("wf", "INSERT INTO t_wf_proctpl VALUES ('A', 'x', 's'), ('B', 'x', 's'), ('C', 'x', 's'), ('Proc_hstc_task_audit', 'x', 's')");
        // With the pool table absent, "A,B" plus Proc_hstc_task_audit become "disable", C keeps
        // "x", and FSTATUS is never touched.
        new SscScriptInitExecuteScheduleTask().execute(context, params("proctplnumber", "A,B"));
        assertEquals(Arrays.asList("A=disable/s", "B=disable/s", "C=x/s", "Proc_hstc_task_audit=disable/s"), templates());

        sql("ssc", "CREATE TABLE t_tk_querylistpool (FID BIGINT)");
        // Once t_tk_querylistpool exists, a run with no parameters sets Proc_hstc_task_audit to
        // "enable" and leaves A and B disabled.
        new SscScriptInitExecuteScheduleTask().execute(context, new HashMap<>());
        assertEquals(Arrays.asList("A=disable/s", "B=disable/s", "C=x/s", "Proc_hstc_task_audit=enable/s"), templates());
        // Dropping both tables at the end as well as the start keeps the test independent of run
        // order.
        sql("ssc", "DROP TABLE t_tk_querylistpool");
        sql("wf", "DROP TABLE t_wf_proctpl");
    }

    /**
     * Arguments alternate key and value, so params("day", "5") gives {day=5}; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> params(String... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Opens a fresh connection on the URL HRDBUtil gives for the named route and runs one
     * statement; try-with-resources closes both afterwards.
     */
    private static void sql(String route, String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(HRDBUtil.getUrl(DBRoute.of(route)));
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * Reads t_wf_proctpl ordered by FNUMBER as "number=enable/status" strings, so the assertions
     * can compare a fixed list.
     */
    private static List<String> templates() throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(HRDBUtil.getUrl(DBRoute.of("wf")));
             ResultSet result = connection.createStatement()
                     .executeQuery("SELECT FNUMBER, FENABLE, FSTATUS FROM t_wf_proctpl ORDER BY FNUMBER")) {
            while (result.next()) {
                rows.add(result.getString(1) + "=" + result.getString(2) + "/" + result.getString(3));
            }
        }
        return rows;
    }
}
