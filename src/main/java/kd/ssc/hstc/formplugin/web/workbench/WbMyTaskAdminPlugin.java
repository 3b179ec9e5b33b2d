/*
 * Admin workbench card that counts tasks waiting for assignment, with assignment errors, waiting,
 * overdue, paused and done today, and opens the task management list filtered to the clicked
 * count. beforeBindData and click build the same pair of filters. One is a common filter from the
 * service centre, the selected and owned user groups and the admin flag; the other is a
 * wait-distribution filter from the service centre alone. getOtherFilter extends both. Counts come
 * from TaskIndexDataService. A click adds a pool type and a state, expiry or completion-time
 * condition, serializes the filter and passes it to task_administrate as custom parameters.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sdk.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.business.task.AppHomeService;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;

/**
 * @Description: 管理员我的任务
 */
public final class WbMyTaskAdminPlugin extends WbCardCommonPlugin {
    /**
     * These label keys are also the click sources that click matches on.
     */
    private static final String LBLNUM_WAITASSIGN = "lblnumwaitassign";
    private static final String LBLNUM_ASSIGNERROR = "lblnumassignerror";
    private static final String LBLNUM_WAITDEAL = "lblnumwaitdeal";
    private static final String LBLNUM_OUTTIME = "lblnumouttime";
    private static final String LBLNUM_PENDING = "lblnumpending";
    private static final String LBLNUM_TODAYDONE = "lblnumtodaydone";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // 设置数值
        IFormView formView =this.getView();
        long sscId = this.getSscId();

        Set<Long> userGroupIdSet = getUserGroupIdSet();
        boolean isSysAdminAndAllRight = this.isSysAdminAndAllRight();

        // The common filter scopes tasks by service centre, the selected user groups, the user's
        // own group set and the admin flag.
        QFilter commonQFilter = TaskIndexDataService.getTaskQFilterForLeaderMulti(sscId, getUserGroupIdsSelected(), userGroupIdSet, isSysAdminAndAllRight);
        // Only the service centre id feeds this filter, so it carries no user group condition.
        QFilter waitDisTaskQFilter = TaskIndexDataService.getWaitDisTaskQFilter(sscId);
        QFilter otherFilter = this.getOtherFilter();
        // Both filters get the same extra conditions; when getOtherFilter returns null, both are
        // left unchanged.
        if(otherFilter!=null){
            commonQFilter.and(otherFilter);
            waitDisTaskQFilter.and(otherFilter);
        }

        // When this check returns true, the waiting-assignment and assignment-error counts use the
        // wait-distribution filter. The other four counts always use the common filter.
        Boolean isSkipUserGroupIsolation = AppHomeService.getInstance().checkUserGroupIsolation(RequestContext.getOrCreate().getCurrUserId(), sscId);
        int waitassignNum = isSkipUserGroupIsolation ?
                TaskIndexDataService.getTaskNumWaitAssign(waitDisTaskQFilter):
                TaskIndexDataService.getTaskNumWaitAssign(commonQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_WAITASSIGN, String.valueOf(waitassignNum));

        int assignerrorNum = isSkipUserGroupIsolation ?
                TaskIndexDataService.getTaskNumAssignError(waitDisTaskQFilter):
                TaskIndexDataService.getTaskNumAssignError(commonQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_ASSIGNERROR, String.valueOf(assignerrorNum));

        int waitdealNum = TaskIndexDataService.getTaskNumWaitdeal(commonQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_WAITDEAL, String.valueOf(waitdealNum));

        int outtimeNum = TaskIndexDataService.getTaskNumOutTime(commonQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_OUTTIME, String.valueOf(outtimeNum));

        int pendingNum = TaskIndexDataService.getTaskNumPending(commonQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_PENDING, String.valueOf(pendingNum));

        int todaydoneNum = TaskIndexDataService.getTaskNumTodayDone(commonQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_TODAYDONE, String.valueOf(todaydoneNum));
    }


    /**
     * Combines the bill type group condition with the custom filter and returns null when neither
     * exists. Example: an empty classification set plus a custom filter returns the custom filter
     * itself.
     */
    private QFilter getOtherFilter(){
        Set<Long> taskbillClassifyIdSet = this.getTaskbillclassifyIdSet();
        QFilter otherFilter = null;
        if (ObjectUtils.isNotEmpty(taskbillClassifyIdSet)) {
            otherFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
        }

        QFilter customFilter = getCustomFilter();
        if(customFilter!=null){
            if (otherFilter == null) {
                otherFilter = customFilter;
            } else {
                // When both exist, the custom filter is appended to the group filter, and that
                // group filter object is returned.
                otherFilter.and(customFilter);
            }
        }
        return otherFilter;
    }
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Clicks on all six number labels reach click below.
        this.addClickListeners(new String[]{LBLNUM_WAITASSIGN, LBLNUM_ASSIGNERROR, LBLNUM_WAITDEAL, LBLNUM_OUTTIME, LBLNUM_PENDING, LBLNUM_TODAYDONE});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Object source = evt.getSource();
        // Only label clicks are handled; any other source does nothing after the parent's
        // handling.
        if (source instanceof Label) {
            Label label = (Label) source;

            long sscid = this.getSscId();
            Set<Long> usergroupids = this.getUserGroupIdsSelected();
            Set<Long> userGroupIdSet = getUserGroupIdSet();
            boolean isSysAdminAndAllRight = this.isSysAdminAndAllRight();

            String key = label.getKey();
            Map<String,Object> paramMap = new HashMap<>();
            // Filters are rebuilt on every click from the current selections, with the same inputs
            // that beforeBindData counts with.
            QFilter commonQFilter = TaskIndexDataService.getTaskQFilterForLeaderMulti(sscid, usergroupids, userGroupIdSet, isSysAdminAndAllRight);
            QFilter waitDisTaskQFilter = TaskIndexDataService.getWaitDisTaskQFilter(sscid);
            QFilter otherFilter = getOtherFilter();
            if(otherFilter!=null){
                commonQFilter.and(otherFilter);
                waitDisTaskQFilter.and(otherFilter);
            }
            // The waiting-assignment lists are scoped as beforeBindData counts them.
            Boolean isSkipUserGroupIsolation = AppHomeService.getInstance().checkUserGroupIsolation(RequestContext.getOrCreate().getCurrUserId(), sscid);
            QFilter waitassignFilter = new QFilter("pooltype", "=", "0").and(isSkipUserGroupIsolation ? waitDisTaskQFilter : commonQFilter); // 待分配、分配异常
            QFilter processingFilter = new QFilter("pooltype", "=", "1").and(commonQFilter); // 待处理、逾期、暂挂
            QFilter processdoneFilter = new QFilter("pooltype", "=", TaskPoolTypeEnum.COMPLETE.getValue()).and(commonQFilter); // 本日完成
            // Each case adds its own condition and records a matching state or expire entry in
            // paramMap. The string after usergroupids is the pool type given to the list form.
            switch (key) {
                case LBLNUM_WAITASSIGN: //点击待分配，则弹出任务管理的待分配任务列表；
                    waitassignFilter.and(new QFilter("state", "=", TaskStateEnum.TO_BE_DIS.getValue()));
                    paramMap.put("state", TaskStateEnum.TO_BE_DIS.getValue());
                    showTaskAdministrateList(sscid, usergroupids, "0", waitassignFilter,paramMap);
                    break;
                case LBLNUM_ASSIGNERROR://点击分配异常，则弹出任务管理的分配异常任务列表；
                    waitassignFilter.and(new QFilter("state", "=", TaskStateEnum.DIS_EXCEPTION.getValue()));
                    paramMap.put("state", TaskStateEnum.DIS_EXCEPTION.getValue());
                    showTaskAdministrateList(sscid, usergroupids, "0", waitassignFilter,paramMap);
                    break;
                case LBLNUM_WAITDEAL://点击待处理，则弹出任务管理的组内任务列表；
                    processingFilter.and(new QFilter("state", "=", TaskStateEnum.TO_BE_AUDIT.getValue()));
                    paramMap.put("state", TaskStateEnum.TO_BE_AUDIT.getValue());
                    showTaskAdministrateList(sscid, usergroupids, "1", processingFilter,paramMap);
                    break;
                case LBLNUM_OUTTIME://点击逾期，则弹出任务管理的组内任务列表；
                    processingFilter.and(new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue()));
                    paramMap.put("expire", ExpireStateEnum.OVERDUE.getValue());
                    showTaskAdministrateList(sscid, usergroupids, "1", processingFilter,paramMap);
                    break;
                case LBLNUM_PENDING://点击暂挂，则弹出任务管理的组内任务列表。
                    processingFilter.and(new QFilter("state", "=", TaskStateEnum.PAUSE.getValue()));
                    paramMap.put("state", TaskStateEnum.PAUSE.getValue());
                    showTaskAdministrateList(sscid, usergroupids, "1", otherFilter==null ? processingFilter : processingFilter.and(otherFilter),paramMap);
                    break;
                case LBLNUM_TODAYDONE://点击本日完成,则弹出任务管理的本日完成列表。
                    // Done today means completetime from today's midnight up to, but not
                    // including, tomorrow's midnight. This case puts no entry into paramMap.
                    Date today = DateUtils.getTodayTruncate();
                    Date tomorrow = DateUtils.addDay(today, 1);
                    processdoneFilter.and(new QFilter("completetime", ">=", today));
                    processdoneFilter.and("completetime", "<", tomorrow);
                    showTaskAdministrateList(sscid, usergroupids, TaskPoolTypeEnum.COMPLETE.getValue(), processdoneFilter,paramMap);
                    break;
                // Any other label key opens nothing.
                default:
                    break;
            }
        }
    }

    /**
     * 任务管理-任务查询
     */
    private void showTaskAdministrateList(long sscid, Set<Long> usergroupids, String pooltype, QFilter qFilter,Map<String,Object> paramMap){

        // Opens task_administrate, listing task_task bills, as a new main tab page in the
        // _submaintab_ target.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("task_administrate");
        showParameter.setBillFormId("task_task");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("_submaintab_");

        showParameter.setCaption(ResManager.loadKDString("任务管理", "WbMyTaskAdminPlugin_0", "ssc-hstc-formplugin",new Object[0]));
        showParameter.setCustomParams(paramMap);
        showParameter.setCustomParam("ServiceAppId", "ssc");
        showParameter.setCustomParam("pooltype", pooltype);
        showParameter.setCustomParam("sscid", sscid);
        // With groups selected, the first id in set iteration order is sent as usergroupid and
        // every id, as a string, goes into cusUserGroupIdList. With no groups, both keys are left
        // out.
        if (ObjectUtils.isNotEmpty(usergroupids)) {
            List<String> userGroupIdList = usergroupids.stream().map(String::valueOf).collect(Collectors.toList());
            showParameter.setCustomParam("usergroupid", new ArrayList<>(usergroupids).get(0));
            showParameter.setCustomParam("cusUserGroupIdList", userGroupIdList);
        }
        showParameter.setCustomParam("sources", "TaskBusinessManageIndexPlugin");
        // The filter travels as a serialized string, the same form that
        // QFilter.fromSerializedString reads back. A null filter sends no qfilter key.
        if(qFilter!=null){
            showParameter.setCustomParam("qfilter", qFilter.toSerializedString());
        }

        showParameter.setHasRight(true);

        this.getView().showForm(showParameter);
    }
}
