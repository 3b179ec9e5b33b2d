/*
 * Business-user workbench card that shows counts of waiting, overdue, paused and done-today tasks,
 * and how today's completions compare with the previous day. beforeBindData gets each count from
 * TaskService with the same extra filter from getOtherFilter. click opens the task pool with that
 * filter plus one condition for the clicked label. The extra filter may be null, so every place
 * that combines it checks for null first.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.Date;
import java.util.EventObject;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * @Description: 业务人员我的任务
 */
public final class WbMyTaskBizPlugin extends WbCardCommonPlugin {
    /**
     * Keys of the number labels, which are also the click sources matched in click.
     */
    private static final String lblnum_waitdeal = "lblnumwaitdeal";
    private static final String lblnum_outtime = "lblnumouttime";
    private static final String lblnum_pending = "lblnumpending";
    private static final String lblnum_todaydone = "lblnumtodaydone";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        long sscId = this.getSscId();

        IFormView formView = this.getView();
        // 设置数值
        QFilter otherFilter = this.getOtherFilter();
        // Every count gets the same extra filter, which may be null.
        Integer waitdeal = TaskService.getInstance().countTaskWaitdeal(sscId, otherFilter);
        ControlUtil.setLabelText(formView, lblnum_waitdeal, String.valueOf(waitdeal));

        Integer pending = TaskService.getInstance().countTaskPending(sscId, otherFilter);
        ControlUtil.setLabelText(formView, lblnum_pending, String.valueOf(pending));

        Integer outtime = TaskService.getInstance().countTaskOuttime(sscId, otherFilter);
        ControlUtil.setLabelText(formView, lblnum_outtime, String.valueOf(outtime));

        Integer todaydone = TaskService.getInstance().countTaskTodaydone(sscId, otherFilter);
        ControlUtil.setLabelText(formView, lblnum_todaydone, String.valueOf(todaydone));

        Integer lastdaydone = TaskService.getInstance().countTaskLastdaydone(sscId, otherFilter);
        // Example: 7 done today against 10 the day before gives -3, so the up arrow is hidden and
        // 3 is shown. Equal counts hide both arrows and show --.
        int diffDone = todaydone - lastdaydone;
        if (diffDone == 0) {
            this.getView().setVisible(false, "vectorapup", "vectorapdown");
            ControlUtil.setLabelText(formView, "lblnumthanlastday", "--");
        } else if (diffDone > 0) {
            this.getView().setVisible(false, "vectorapdown");
            ControlUtil.setLabelText(formView, "lblnumthanlastday", String.valueOf(diffDone));
        } else {
            this.getView().setVisible(false, "vectorapup");
            ControlUtil.setLabelText(formView, "lblnumthanlastday", String.valueOf(Math.abs(diffDone)));
        }
    }


    /**
     * Same merge as the admin card: the bill type group condition and the custom filter, or null
     * when neither exists.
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
                otherFilter.and(customFilter);
            }
        }
        return otherFilter;
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Only these four labels receive click events.
        this.addClickListeners(new String[]{lblnum_waitdeal, lblnum_outtime, lblnum_pending, lblnum_todaydone});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Object source = evt.getSource();
        if (source instanceof Label) {
            Label label = (Label) source;

            long sscid = this.getSscId();

            String key = label.getKey();
            // The extra filter is rebuilt on each click so it follows the current selections.
            QFilter otherFilter = this.getOtherFilter();
            switch (key) {
                case lblnum_waitdeal:
                    // Waiting tasks use the extra filter alone. true and "2" are the ifProcess
                    // flag and task type passed through to TaskCommonService.
                    showFormTaskpool(sscid, true, "2", otherFilter);
                    break;
                case lblnum_outtime:
                    QFilter overdueFilter = new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue());
                    showFormTaskpool(sscid, true, "2", otherFilter == null ? overdueFilter : overdueFilter.and(otherFilter));
                    break;
                case lblnum_pending:
                    QFilter pauseFilter = new QFilter("state", "=", TaskStateEnum.PAUSE.getValue());
                    showFormTaskpool(sscid, true, "2", otherFilter == null ? pauseFilter : pauseFilter.and(otherFilter));
                    break;
                case lblnum_todaydone:
                    // Today's window runs from midnight today up to, but not including, midnight
                    // tomorrow. This is the only case that passes false for ifProcess.
                    Date today = DateUtils.getTodayTruncate();
                    Date tomorrow = DateUtils.addDay(today, 1);
                    QFilter qtodayFilter = new QFilter("completetime", ">=", today);
                    qtodayFilter.and("completetime", "<", tomorrow);
                    showFormTaskpool(sscid, false, "2", otherFilter == null ? qtodayFilter : qtodayFilter.and(otherFilter));
                    break;
                default:
                    break;
            }
        }
    }

    private void showFormTaskpool(long sscid, boolean ifProcess, String taskType, QFilter qFilter) {
        // TaskCommonService builds the whole show parameter; this card only shows the form.
        ListShowParameter showParameter = TaskCommonService.getInstance().getShowParameterTaskpool(sscid, ifProcess, taskType, qFilter);
        this.getView().showForm(showParameter);
    }
}
