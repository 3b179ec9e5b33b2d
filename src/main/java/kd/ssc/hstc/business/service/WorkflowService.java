/*
 * The task centre's view of a task's workflow: the task's bill info, the decision items related to
 * it, the default opinion, the latest approval on each node of its bill, and the pending reasons.
 */
package kd.ssc.hstc.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;

/**
 * 任务工作流Service
 */
public class WorkflowService {

    /**
     * Base data entity of the pending reasons, read by both the id and the name lookups.
     */
    private static final String PENDING_REASON_ENTITY = "task_pendingreason";

    public static WorkflowService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final WorkflowService INSTANCE = new WorkflowService();
    }

    /**
     * 查询任务的共享中心、单据类型、任务类型
     *
     * @param taskIds 任务id
     * @return sscid、billtype、tasktypeid 各自的id列表
     */
    public static Map<String, List<Long>> getTaskBillInfo(List<Long> taskIds) {
        // The map always holds all three keys, even when no task is found, so callers get an empty
        // list rather than null.
        Map<String, List<Long>> billInfo = new HashMap<>(4);
        String[] keys = {"sscid", "billtype", "tasktypeid"};
        for (String key : keys) {
            billInfo.put(key, new ArrayList<>());
        }
        DynamicObjectCollection tasks = QueryServiceHelper.query(TaskService.TASK_ENTITY, "sscid,billtype,tasktypeid",
                new QFilter("id", "in", taskIds).toArray());
        for (DynamicObject task : tasks) {
            for (String key : keys) {
                // Zero means the field is unset, so it is skipped. Values are not deduplicated:
                // two tasks in the same centre put that centre's id in "sscid" twice.
                if (task.getLong(key) != 0L) {
                    billInfo.get(key).add(task.getLong(key));
                }
            }
        }
        return billInfo;
    }

    /**
     * 查询任务关联的决策项
     */
    public static List<Long> getDecisionItemId(List<Long> taskIds) {
        List<Long> decisionItemIds = new ArrayList<>();
        DynamicObjectCollection tasks = QueryServiceHelper.query(TaskService.TASK_ENTITY, "sscid,billtype,tasktypeid",
                new QFilter("id", "in", taskIds).toArray());
        // One lookup per task, with the items appended in task order. Items shared by several
        // tasks appear once per task.
        for (DynamicObject task : tasks) {
            decisionItemIds.addAll(TaskService.queryDecisionItemIds(task.getLong("billtype"), task.getLong("tasktypeid"),
                    task.getLong("sscid")));
        }
        return decisionItemIds;
    }

    /**
     * 默认审批意见：任务所在共享中心默认显示的意见模板（通过"0"，不通过"1"），没有则为空
     */
    public static String processDefaultOpinion(long taskId, boolean passed) {
        DynamicObject task = QueryServiceHelper.queryOne(TaskService.TASK_ENTITY, "sscid", new QFilter("id", "=", taskId).toArray());
        // An unknown task gives the empty opinion, just as a centre with no matching template
        // does.
        if (task == null) {
            return "";
        }
        // Only leaf templates that are displayed and match the outcome qualify. For example,
        // passed = false looks for approvaloperation "1".
        QFilter[] filters = {new QFilter("sscid", "=", task.getLong("sscid")), new QFilter("isleaf", "=", "1"),
                new QFilter("isdisplay", "=", Boolean.TRUE), new QFilter("approvaloperation", "=", passed ? "0" : "1")};
        DynamicObject opinion = QueryServiceHelper.queryOne("task_appropinions", "opinions", filters);
        return opinion == null ? "" : opinion.getString("opinions");
    }

    /**
     * 单据流程每个节点最近的审批记录
     *
     * @param billId 单据id
     * @return 节点id -> 审批记录
     */
    public static Map<String, ApprovalRecordItem> getLatestApprovalRecordMap(String billId) {
        Map<String, ApprovalRecordItem> latest = new HashMap<>();
        for (ApprovalRecordItem item : WorkflowServiceHelper.getApprovalRecordItems(billId)) {
            // Items with the same node id overwrite each other, so each node keeps the last item
            // in the order the workflow helper returns them.
            latest.put(item.getActivityId(), item);
        }
        return latest;
    }

    /**
     * 可选的暂挂原因
     */
    public Set<Long> getPendingIdBybilltypeAndTasktype() {
        Set<Long> ids = new HashSet<>();
        // Every enabled reason is returned, with no condition on bill type or task type.
        for (DynamicObject reason : QueryServiceHelper.query(PENDING_REASON_ENTITY, "id", new QFilter("enable", "=", "1").toArray())) {
            ids.add(reason.getLong("id"));
        }
        return ids;
    }

    /**
     * 暂挂原因的名称，按所给顺序以"；"连接
     */
    public String transformPending(List<?> ids) {
        return transformNames(PENDING_REASON_ENTITY, ids);
    }

    /**
     * 基础资料（暂挂原因、批退原因）的名称，按所给顺序以"；"连接
     */
    public static String transformNames(String entity, List<?> ids) {
        // Ids are looked up in one query, then read back in the caller's order. For ids [3, "1",
        // 9] where only 1 and 3 exist, the result is "name of 3；name of 1".
        Map<Long, String> names = new HashMap<>();
        for (DynamicObject reason : QueryServiceHelper.query(entity, "id,name", new QFilter("id", "in", ids).toArray())) {
            names.put(reason.getLong("id"), reason.getString("name"));
        }
        List<String> texts = new ArrayList<>(ids.size());
        for (Object id : ids) {
            // Each id may be a Long, a String or any value whose text is a number. A non-numeric
            // id throws NumberFormatException, and ids with no row are dropped.
            String name = names.get(Long.valueOf(id.toString()));
            if (name != null) {
                texts.add(name);
            }
        }
        return String.join("；", texts);
    }
}
