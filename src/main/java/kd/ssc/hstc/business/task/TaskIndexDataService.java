/*
 * Filters and counts of the admin workbench cards, the distribution board and the cost-time card,
 * over the tasks of task_task (pooltype "0" wait-assign, "1" processing) and of task_taskhistory
 * (pooltype "2" done). A filter handed in is never changed: each count gives the store its own array.
 */
package kd.ssc.hstc.business.task;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 工作台任务指标数据
 */
public final class TaskIndexDataService {

    private TaskIndexDataService() {
    }

    /**
     * The centre's tasks of the selected user groups, else of the user's own groups; with no
     * selection a system admin sees every group.
     */
    public static QFilter getTaskQFilterForLeaderMulti(long sscId, Set<Long> selectedGroupIds, Set<Long> userGroupIdSet,
            boolean isSysAdminAndAllRight) {
        QFilter filter = new QFilter("sscid", "=", sscId);
        if (ObjectUtils.isNotEmpty(selectedGroupIds)) {
            filter.and("usergroup", "in", selectedGroupIds);
        } else if (!isSysAdminAndAllRight) {
            filter.and("usergroup", "in", userGroupIdSet);
        }
        return filter;
    }

    /**
     * 待分配任务：服务中心内全部
     */
    public static QFilter getWaitDisTaskQFilter(long sscId) {
        return new QFilter("sscid", "=", sscId);
    }

    public static int getTaskNumWaitAssign(QFilter filter) {
        return count(filter, "0", new QFilter("state", "=", TaskStateEnum.TO_BE_DIS.getValue()));
    }

    public static int getTaskNumAssignError(QFilter filter) {
        return count(filter, "0", new QFilter("state", "=", TaskStateEnum.DIS_EXCEPTION.getValue()));
    }

    public static int getTaskNumWaitdeal(QFilter filter) {
        return count(filter, "1", new QFilter("state", "=", TaskStateEnum.TO_BE_AUDIT.getValue()));
    }

    public static int getTaskNumOutTime(QFilter filter) {
        return count(filter, "1", new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue()));
    }

    public static int getTaskNumPending(QFilter filter) {
        return count(filter, "1", new QFilter("state", "=", TaskStateEnum.PAUSE.getValue()));
    }

    public static int getTaskNumTodayDone(QFilter filter) {
        Date today = DateUtils.getTodayTruncate();
        return count(filter, "2", new QFilter("completetime", ">=", today).and("completetime", "<", DateUtils.addDay(today, 1)));
    }

    private static int count(QFilter filter, String poolType, QFilter condition) {
        QFilter[] filters = {filter, new QFilter("pooltype", "=", poolType), condition};
        // 已完成的任务在任务历史中
        String entity = TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType) ? TaskService.TASK_HISTORY_ENTITY : TaskService.TASK_ENTITY;
        return QueryServiceHelper.queryPrimaryKeys(entity, filters, null, -1).size();
    }

    /**
     * 服务中心内、完成时间在 [start 当日, end 次日零点) 的历史任务
     */
    public static QFilter getTaskHistoryQFilter(long sscId, Date startDate, Date endDate) {
        return new QFilter("sscid", "=", sscId)
                .and("completetime", ">=", DateUtils.truncateDate(startDate))
                .and("completetime", "<", DateUtils.addDay(DateUtils.truncateDate(endDate), 1));
    }

    /**
     * A leader's selected groups; otherwise as the other overload.
     */
    public static QFilter getUserQFilter(long sscId, Set<Long> groupIds, boolean isLeader, boolean isSysAdminAndAllRight) {
        if (isLeader && ObjectUtils.isNotEmpty(groupIds)) {
            return new QFilter("usergroup", "in", groupIds);
        }
        return getUserQFilter(sscId, -1L, isLeader, isSysAdminAndAllRight);
    }

    /**
     * The current user's own tasks (the card passes -1L for no group); no condition for a system admin.
     */
    public static QFilter getUserQFilter(long sscId, long userGroupId, boolean isLeader, boolean isSysAdminAndAllRight) {
        if (isSysAdminAndAllRight) {
            return null;
        }
        return new QFilter("personid", "=", RequestContext.get().getCurrUserId());
    }

    /**
     * The axis maximum: the least of 1, 2 or 5 times a power of ten that is not below the value;
     * 1 for a value of 0 or less.
     */
    public static BigDecimal getBaseYMaxValue(BigDecimal value) {
        if (value.signum() <= 0) {
            return BigDecimal.ONE;
        }
        BigDecimal unit = BigDecimal.ONE.scaleByPowerOfTen(value.precision() - value.scale() - 1);
        for (int multiple : new int[] {1, 2, 5}) {
            BigDecimal candidate = unit.multiply(BigDecimal.valueOf(multiple));
            if (candidate.compareTo(value) >= 0) {
                return candidate;
            }
        }
        return unit.multiply(BigDecimal.TEN);
    }

    /**
     * As above, at least 5, so that a fifth of it is a whole tick.
     */
    public static int getBaseYMaxValue(int value) {
        return Math.max(5, getBaseYMaxValue(BigDecimal.valueOf(value)).intValue());
    }
}
