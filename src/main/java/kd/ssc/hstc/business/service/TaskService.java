/*
 * Singleton service over the task centre's tasks: current tasks live in task_task and finished
 * ones in task_taskhistory.
 */
package kd.ssc.hstc.business.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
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
        return QueryServiceHelper.query(current ? TASK_ENTITY : TASK_HISTORY_ENTITY, selectFields, filters);
    }

    /**
     * 分页查询任务数据：按 id 升序，最多 top 条
     */
    public DynamicObjectCollection queryTaskData(QFilter[] filters, String selectFields, boolean current, int top) {
        return QueryServiceHelper.query(current ? TASK_ENTITY : TASK_HISTORY_ENTITY, selectFields, filters, "id", top);
    }

    /**
     * 当前用户待处理任务数
     */
    public Integer countTaskWaitdeal(long sscId, QFilter otherFilter) {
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
        return countOwnTask(true, sscId, otherFilter, new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue()));
    }

    /**
     * 当前用户本日完成任务数
     */
    public Integer countTaskTodaydone(long sscId, QFilter otherFilter) {
        return countDone(sscId, otherFilter, DateUtils.getTodayTruncate());
    }

    /**
     * 当前用户昨日完成任务数
     */
    public Integer countTaskLastdaydone(long sscId, QFilter otherFilter) {
        return countDone(sscId, otherFilter, DateUtils.addDay(DateUtils.getTodayTruncate(), -1));
    }

    private Integer countDone(long sscId, QFilter otherFilter, Date day) {
        return countOwnTask(false, sscId, otherFilter, new QFilter("completetime", ">=", day),
                new QFilter("completetime", "<", DateUtils.addDay(day, 1)));
    }

    /**
     * Counts the current user's tasks of the centre that pass the conditions and the other filter,
     * which is left as it is.
     */
    private Integer countOwnTask(boolean current, long sscId, QFilter otherFilter, QFilter... conditions) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(conditions));
        filters.add(new QFilter("sscid", "=", sscId));
        filters.add(new QFilter("personid", "=", RequestContext.get().getCurrUserId()));
        filters.add(otherFilter);
        return QueryServiceHelper.queryPrimaryKeys(current ? TASK_ENTITY : TASK_HISTORY_ENTITY,
                filters.toArray(new QFilter[0]), null, -1).size();
    }
}
