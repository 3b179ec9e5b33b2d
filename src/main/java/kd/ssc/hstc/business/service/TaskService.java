/*
 * Singleton service over the task centre's tasks: current tasks live in task_task and finished
 * ones in task_taskhistory.
 */
package kd.ssc.hstc.business.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.DateUtils;

/**
 * 任务Service
 */
public class TaskService {

    /**
     * 当前任务实体
     */
    public static final String TASK_ENTITY = "task_task";

    /**
     * 历史任务实体
     */
    public static final String TASK_HISTORY_ENTITY = "task_taskhistory";

    /**
     * 可处理（处理中）的任务状态
     */
    public static final List<String> HANDLING_STATES =
        Arrays.asList(TaskStateEnum.TO_BE_AUDIT.getValue(), TaskStateEnum.REUPLOAD_IMAGE.getValue());

    /**
     * 暂挂的任务状态：暂挂期间不能处理
     */
    public static final List<String> PAUSE_STATES = Arrays.asList(TaskStateEnum.PAUSE.getValue(),
        TaskStateEnum.PAUSE_CHECKING.getValue(), TaskStateEnum.PAUSE_RECTIFYING.getValue(),
        TaskStateEnum.PAUSE_REVIEW.getValue());

    public static TaskService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskService INSTANCE = new TaskService();
    }

    /**
     * 查询任务数据
     *
     * @param filters      过滤条件
     * @param selectFields 查询字段
     * @param current      true - 当前任务，false - 历史任务
     * @return 任务数据
     */
    public DynamicObjectCollection queryTaskData(QFilter[] filters, String selectFields, boolean current) {
        // Read-only query; current picks task_task, otherwise task_taskhistory.
        return QueryServiceHelper.query(current ? TASK_ENTITY : TASK_HISTORY_ENTITY, selectFields, filters);
    }

    public DynamicObject[] queryTask(String selectFields, QFilter[] filters) {
        // Shortcut that always reads current tasks and turns the collection into an array.
        return queryTaskData(filters, selectFields, true).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryTaskHistory(String selectFields, QFilter[] filters) {
        // Same as queryTask but reads the history entity.
        return queryTaskData(filters, selectFields, false).toArray(new DynamicObject[0]);
    }

    /**
     * 校验任务是否都还在处理中；否则提示并返回false
     */
    public boolean opValidateTaskIsHandlingState(IFormView view, List<Long> taskIds) {
        // Counts only the requested tasks that are still in a handling state.
        QFilter[] filters = {new QFilter("id", "in", taskIds), new QFilter("state", "in", HANDLING_STATES)};
        // Compares against the distinct ids, so duplicates don't matter: for [1,2,2] the query
        // must return 2 rows; if task 2 has been paused only 1 row comes back and the check fails.
        if (queryTaskData(filters, "id", true).size() == new HashSet<>(taskIds).size()) {
            return true;
        }
        // The tip is shown here, so callers only need to stop on false.
        view.showTipNotification(ResManager.loadKDString("任务状态已变更，请刷新后重试。", "TaskService_0",
            "ssc-hstc-business"));
        return false;
    }

    /**
     * 按id加载任务
     *
     * @param selectFields 加载字段（引用整体加载）
     * @param id           任务id
     * @param processing   true - 当前任务，false - 历史任务
     * @return 任务，不存在为null
     */
    public DynamicObject getTaskById(String selectFields, Long id, boolean processing) {
        // Delegates to the Long overload of queryTaskData, which loads entities rather than
        // querying rows.
        return queryTaskData(id, selectFields, processing);
    }

    /**
     * 当前任务是否已取消
     */
    public boolean isCancelState(Long taskId) {
        DynamicObject task = getTaskById("state", taskId, true);
        // A missing task counts as not cancelled.
        return task != null && TaskStateEnum.CANCEL.getValue().equals(task.getString("state"));
    }

    /**
     * 按条件和排序查询当前任务
     */
    public DynamicObjectCollection queryCollTask(String selectFields, QFilter[] filters, String orderBy) {
        // Like queryTaskData on current tasks, but with an order clause.
        return QueryServiceHelper.query(TASK_ENTITY, selectFields, filters, orderBy);
    }

    /**
     * 按id加载任务，可修改后保存
     */
    public DynamicObject queryTaskData(Long id, String selectFields, boolean processing) {
        // Loaded entities can be changed and saved; load returns an array even for one id.
        DynamicObject[] tasks = BusinessDataServiceHelper.load(processing ? TASK_ENTITY : TASK_HISTORY_ENTITY, selectFields,
                new QFilter("id", "=", id).toArray());
        // Null when the id is not in the chosen entity.
        return tasks.length == 0 ? null : tasks[0];
    }

    /**
     * 加签时是否允许驳回后返回本节点
     */
    public static void setAllowRejectAndGoBack(Map<String, Object> customNodeProp, long billTypeId, long taskTypeId, long sscId) {
        // Overwrites any earlier allowRejectAndGoBack value in the map with the result of the two
        // lookups below.
        customNodeProp.put("allowRejectAndGoBack", isExistRejectBack(queryDecisionItemIds(billTypeId, taskTypeId, sscId)));
    }

    /**
     * 单据类型、任务类型、共享中心（创建组织，同基础资料过滤）下的决策项
     */
    public static List<Long> queryDecisionItemIds(long billTypeId, long taskTypeId, long sscId) {
        // All three filters must hold: bill type, task type and the centre as creating
        // organisation.
        QFilter[] filters = {new QFilter("billtype", "=", billTypeId), new QFilter("tasktype", "=", taskTypeId),
                new QFilter("createorg", "=", sscId)};
        List<Long> ids = new ArrayList<>();
        for (DynamicObject item : QueryServiceHelper.query("task_decisionitem", "id", filters)) {
            ids.add(item.getLong("id"));
        }
        return ids;
    }

    /**
     * 决策项中是否有驳回后返回本节点的
     */
    public static boolean isExistRejectBack(List<Long> decisionItemIds) {
        // An empty list returns false at once and skips the IN query; otherwise one matching
        // decision item with rejectback set is enough.
        return !decisionItemIds.isEmpty() && QueryServiceHelper.queryOne("task_decisionitem", "id",
                new QFilter[] {new QFilter("id", "in", decisionItemIds), new QFilter("rejectback", "=", Boolean.TRUE)}) != null;
    }

    /**
     * 单据类型是否走工作流审批
     */
    public static boolean isWorkFlowModel(Long billTypeId) {
        // An unknown bill type counts as no workflow model.
        DynamicObject billType = QueryServiceHelper.queryOne("task_taskbill", "workflowmodel", new QFilter("id", "=", billTypeId).toArray());
        return billType != null && billType.getBoolean("workflowmodel");
    }

    /**
     * 工作流任务的控制设置是否允许加签
     */
    public static boolean canAddSign(Long assignId) {
        TaskInfo task = WorkflowServiceHelper.findTaskById(assignId);
        // No task, or no control JSON, means no adding of signers.
        if (task == null || StringUtils.isEmpty(task.getControl())) {
            return false;
        }
        Map<?, ?> control = SerializationUtils.fromJsonString(task.getControl(), Map.class);
        // Only a boolean true or the text "true" (any case) allows it; a missing key becomes
        // "null" through String.valueOf and gives false.
        return Boolean.parseBoolean(String.valueOf(control.get("addsign")));
    }

    /**
     * 分页查询任务数据：按 id 升序，最多 top 条
     */
    public DynamicObjectCollection queryTaskData(QFilter[] filters, String selectFields, boolean current, int top) {
        // Rows sorted by id with at most top rows, so the next page can start after the last id.
        return QueryServiceHelper.query(current ? TASK_ENTITY : TASK_HISTORY_ENTITY, selectFields, filters, "id", top);
    }

    /**
     * 当前用户待处理任务数
     */
    public Integer countTaskWaitdeal(long sscId, QFilter otherFilter) {
        // Counts current tasks of the user in the to-be-audited state only.
        return countOwnTask(true, sscId, otherFilter, new QFilter("state", "=", TaskStateEnum.TO_BE_AUDIT.getValue()));
    }

    /**
     * 当前用户暂挂任务数
     */
    public Integer countTaskPending(long sscId, QFilter otherFilter) {
        return countOwnTask(true, sscId, otherFilter, new QFilter("state", "=", TaskStateEnum.PAUSE.getValue()));
    }

    /**
     * 当前用户逾期任务数
     */
    public Integer countTaskOuttime(long sscId, QFilter otherFilter) {
        // Counts by overdue expiry state, whatever the task's state.
        return countOwnTask(true, sscId, otherFilter, new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue()));
    }

    /**
     * 当前用户本日完成任务数
     */
    public Integer countTaskTodaydone(long sscId, QFilter otherFilter) {
        // Done tasks are counted in the history entity, where handled tasks are moved.
        return countDone(sscId, otherFilter, DateUtils.getTodayTruncate());
    }

    /**
     * 当前用户昨日完成任务数
     */
    public Integer countTaskLastdaydone(long sscId, QFilter otherFilter) {
        // Same window moved back by one day.
        return countDone(sscId, otherFilter, DateUtils.addDay(DateUtils.getTodayTruncate(), -1));
    }

    private Integer countDone(long sscId, QFilter otherFilter, Date day) {
        // Half-open window from day up to one day later: a task completed exactly at the next
        // day's start goes to the next day.
        return countOwnTask(false, sscId, otherFilter, new QFilter("completetime", ">=", day),
                new QFilter("completetime", "<", DateUtils.addDay(day, 1)));
    }

    /**
     * Counts the current user's tasks of the centre that pass the conditions and the other filter,
     * which is left as it is.
     */
    private Integer countOwnTask(boolean current, long sscId, QFilter otherFilter, QFilter... conditions) {
        // Copied into a new list because the list returned by Arrays.asList cannot grow.
        List<QFilter> filters = new ArrayList<>(Arrays.asList(conditions));
        filters.add(new QFilter("sscid", "=", sscId));
        // Always restricted to the current user's own tasks in the given centre.
        filters.add(new QFilter("personid", "=", RequestContext.get().getCurrUserId()));
        // Added as given and combined with the other conditions.
        filters.add(otherFilter);
        // Counts primary keys with -1 as the limit and returns the size of that list.
        return QueryServiceHelper.queryPrimaryKeys(current ? TASK_ENTITY : TASK_HISTORY_ENTITY,
                filters.toArray(new QFilter[0]), null, -1).size();
    }
}
