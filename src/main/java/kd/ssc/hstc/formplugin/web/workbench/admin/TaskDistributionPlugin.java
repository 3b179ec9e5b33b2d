/*
 * Loads the task-administrator workbench view and fills its labels, a card list per bill type, a
 * card list per person and a seven-day bar and line chart. queryAndShowDataBatch reads pending
 * tasks and tasks completed in the last seven days in pages of 2000 ids. Each pair of pages is
 * counted on a worker thread into a DistributionCardResult, and the results are merged into one
 * before anything is shown. The data reloads on beforeBindData and on every property change.
 * Switching the duty tab rebuilds the person cards from JSON that dealWithDistribution left in the
 * page cache, so a full load must have run first. Clicking a count opens the task administration
 * list, filtered to that person or bill type.
 */
package kd.ssc.hstc.formplugin.web.workbench.admin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.sdk.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.workbench.WbCardCommonPlugin;
import kd.ssc.hstc.formplugin.web.workbench.common.DistributionCardResult;
import kd.ssc.hstc.formplugin.web.workbench.common.DistributionCardResult.ChartInfo;
import kd.ssc.hstc.formplugin.web.workbench.common.DutyUserService;
import kd.ssc.hstc.formplugin.web.workbench.common.HstcDistributionThreadTaskType;
import kd.ssc.hstc.formplugin.web.workbench.common.PersonInfo;
import kd.ssc.hstc.formplugin.web.workbench.common.ToDoTask;
import kd.ssc.hstc.formplugin.web.workbench.common.WorkBenchKDString;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;

/**
 * Description 任务分配页面插件(任务管理员|新工作台)
 *
 */
public final class TaskDistributionPlugin extends WbCardCommonPlugin implements TabSelectListener {

    private static final Log LOG = LogFactory.getLog(TaskDistributionPlugin.class);

    /**
     * Wires the duty tab and the hyperlink counts on both card lists. Each click builds its own
     * paramMap, so no "state" or "billtypeid" of an earlier click reaches the list it opens.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = this.getControl("dutytab");
        tab.addTabSelectListener(this);

        final CardEntry disCardEntry = this.getView().getControl("disentryentity");

        // Each clickable count on a person card maps to its own filter. "doingnum" and "pushnum"
        // filter on task state and record that state for the list. "overduenum" filters on
        // expirestate and leaves state null, so no state parameter is added. Clicks on any other
        // field open nothing.
        disCardEntry.addHyperClickListener(hyperLinkClickEvent -> {
            Map<String, Object> paramMap = new HashMap<>(16);
            String fieldName = hyperLinkClickEvent.getFieldName();
            int rowIndex = hyperLinkClickEvent.getRowIndex();
            DynamicObject rowEntity = disCardEntry.getModel().getEntryRowEntity("disentryentity", rowIndex);
            String userId = rowEntity.getString("userid");
            QFilter qFilter;
            String poolType;
            IFormView formView = disCardEntry.getView();
            String state = null;

            if ("doingnum".equals(fieldName)) {
                state = TaskStateEnum.TO_BE_AUDIT.getValue();
                qFilter = new QFilter("state", "=", state);
                poolType = "1";
            } else if ("pushnum".equals(fieldName)) {
                poolType = "1";
                state = TaskStateEnum.PAUSE.getValue();
                qFilter = new QFilter("state", "=", state);
            } else if ("overduenum".equals(fieldName)) {
                poolType = "1";
                qFilter = new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue());
            } else {
                return;
            }

            // The userid column holds the uid that assignment wrote from PersonInfo.getUid, so it
            // parses as a long. An empty value opens the list without a person filter.
            if (StringUtils.isNotEmpty(userId)) {
                qFilter.and(new QFilter("personid", "=", Long.parseLong(userId)));
            }
            if (StringUtils.isNotEmpty(state)) {
                paramMap.put("state", state);
            }

            showTaskAdministrateList(formView, poolType, qFilter, paramMap);
        });
        final CardEntry billCardEntry = this.getView().getControl("billtypeentryentity");
        // On the bill-type cards only the "taskbillnum" count is a link. It always opens the
        // pending pool ("1") filtered to that bill type and with the to-be-audited state, which
        // matches what dealWithTop counted for the row.
        billCardEntry.addHyperClickListener(hyperLinkClickEvent -> {
            String fieldName = hyperLinkClickEvent.getFieldName();

            if ("taskbillnum".equals(fieldName)) {
                int rowIndex = hyperLinkClickEvent.getRowIndex();
                DynamicObject rowEntity = billCardEntry.getModel().getEntryRowEntity("billtypeentryentity", rowIndex);
                String billTypeId = rowEntity.getString("taskbillid");
                if (StringUtils.isNotEmpty(billTypeId)) {
                    QFilter qFilter = new QFilter("billtype", "=", Long.parseLong(billTypeId));
                    IFormView formView = billCardEntry.getView();
                    Map<String, Object> paramMap = new HashMap<>(16);
                    paramMap.put("billtypeid", billTypeId);
                    paramMap.put("state", TaskStateEnum.TO_BE_AUDIT.getValue());
                    showTaskAdministrateList(formView, "1", qFilter, paramMap);
                }
            }
        });

    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.beforeBindData(eventObject);
    }

    /**
     * A full query and redraw runs before the first bind.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        /* 批量更新数据 */
        queryAndShowDataBatch();
    }

    /**
     * Any property change, whatever its name, reruns the whole paged query, worker-thread count
     * and redraw.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        queryAndShowDataBatch();
    }

    /**
     * Only the three duty tabs are handled. They reuse the person lists cached by the last
     * dealWithDistribution instead of querying again, so counts shown after a tab switch are those
     * of the last full load.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String dutyShowType = getDutyShowType();
        if ("taballinfo".equals(dutyShowType)
            || "ondutyinfo".equals(dutyShowType)
            || "offdutyinfo".equals(dutyShowType)) {

            String cacheInfoOnDuty = this.getPageCache().get("ondutyinfo");
            String cacheInfoOffDuty = this.getPageCache().get("offdutyinfo");
            List<PersonInfo> onDutyList = ObjectUtils.getObjectsFromJSONStr(cacheInfoOnDuty, PersonInfo.class);
            List<PersonInfo> offDutyList = ObjectUtils.getObjectsFromJSONStr(cacheInfoOffDuty, PersonInfo.class);
            assignment(getDutyShowType(), onDutyList, offDutyList);
        }
    }

    /**
     * Returns the key of the tab currently selected in "dutytab", which assignment uses to pick
     * the list to show.
     */
    private String getDutyShowType() {
        Tab tab = this.getControl("dutytab");
        return tab.getCurrentTab();
    }

    /**
     * Picks the rows to show by tab key. "ondutyinfo" and "offdutyinfo" use their own list as is.
     * "taballinfo" copies the on-duty people first and then the off-duty ones, each already sorted
     * by to-do count in dealWithDistribution. An unknown key leaves the list empty, so the card
     * entry is cleared.
     */
    private void assignment(String tabKey, List<PersonInfo> onDutyList, List<PersonInfo> offDutyList) {
        List<PersonInfo> dutyShowList = new ArrayList<>();
        if ("ondutyinfo".equals(tabKey)) {
            dutyShowList = onDutyList;
        } else if ("offdutyinfo".equals(tabKey)) {
            dutyShowList = offDutyList;
        } else if ("taballinfo".equals(tabKey)) {
            if (onDutyList != null) {
                dutyShowList.addAll(onDutyList);
            }
            if (offDutyList != null) {
                dutyShowList.addAll(offDutyList);
            }
        }

        // With nothing to show, the "filedflex" panel is hidden and the card entry is emptied, so
        // no rows from an earlier tab stay on screen.
        if (dutyShowList == null || dutyShowList.isEmpty()) {
            LOG.info("dutyShowList is Empty");
            this.getView().setVisible(Boolean.FALSE, "filedflex");
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData("disentryentity");
            this.getView().updateView("disentryentity");
            return;
        }

        // The entry is emptied first, so the card row index used below for setChildVisible equals
        // the index i in the value setter.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("disentryentity");
        model.beginInit();
        this.getView().setVisible(Boolean.TRUE, "filedflex");
        // Fills one column per PersonInfo field by row index and creates all rows in one batch
        // call, instead of adding rows one at a time.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("userid");
        vs.addField("picturefield");
        vs.addField("username");
        vs.addField("doingnum");
        vs.addField("pushnum");
        vs.addField("overduenum");
        vs.addField("donenum");
        vs.addField("ondutytime");
        CardEntry cardEntry = this.getView().getControl("disentryentity");
        for (int index = 0; index < dutyShowList.size(); index++) {
            PersonInfo personInfo = dutyShowList.get(index);
            vs.set("userid", personInfo.getUid(), index);
            vs.set("picturefield", personInfo.getPicture(), index);
            vs.set("username", personInfo.getUserName(), index);
            vs.set("doingnum", personInfo.getTodoNum(), index);
            vs.set("pushnum", personInfo.getPauseNum(), index);
            vs.set("overduenum", personInfo.getOverdueNum(), index);
            vs.set("donenum", personInfo.getDoneNum(), index);
            vs.set("ondutytime", personInfo.getDutyTimeStr(), index);
            // The online and offline badges only make sense when both groups are mixed. On the
            // "taballinfo" tab getWorkStatus picks which badge a row shows; on the single-group
            // tabs both badges are hidden.
            if ("taballinfo".equals(tabKey)) {
                if (personInfo.getWorkStatus()) {
                    cardEntry.setChildVisible(true, index, "lblonline");
                    cardEntry.setChildVisible(false, index, "lbloffline");
                } else {
                    cardEntry.setChildVisible(false, index, "lblonline");
                    cardEntry.setChildVisible(true, index, "lbloffline");
                }
            } else {
                cardEntry.setChildVisible(false, index, "lblonline");
                cardEntry.setChildVisible(false, index, "lbloffline");
            }
        }
        model.batchCreateNewEntryRow("disentryentity", vs);
        model.endInit();
        this.getView().updateView("disentryentity");
    }

    /**
     * 工作台任务分类设置。
     *
     * @param defaultQFilter
     **/
    private void setCustomFilter(QFilter defaultQFilter) {
        // Reads an optional serialized filter from the page cache key "customFilter" and ANDs it
        // into the caller's filter object in place. An empty or missing value leaves the filter
        // unchanged.
        String customFilterStr = this.getPageCache().get("customFilter");
        if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(customFilterStr)) {
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}", customFilter);
            defaultQFilter.and(customFilter);
        }
    }

    /**
     * Rebuilds the bill-type card list from the merged per-bill-type counts. The entry is cleared
     * even when the map is null or empty, so it then ends up with no rows.
     */
    private void dealWithToDoTask(Map<Long, ToDoTask> map) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("billtypeentryentity");
        model.beginInit();

        if (map != null && !map.isEmpty()) {
            List<ToDoTask> list = new ArrayList<>(map.size());
            Set<Entry<Long, ToDoTask>> entries = map.entrySet();
            for (Entry<Long, ToDoTask> entry : entries) {
                list.add(entry.getValue());
            }
            // Sorts by count, largest first, because the arguments are compared as (o2, o1). For
            // example, counts 3, 8 and 5 become rows 8, 5, 3.
            list.sort((o1, o2) -> Integer.compare(o2.getNum(), o1.getNum()));

            TableValueSetter vs = new TableValueSetter(new String[0]);
            vs.addField("taskbillid");
            vs.addField("taskbill");
            vs.addField("taskbillnum");
            for (int i = 0; i < list.size(); i++) {
                ToDoTask toDoTask = list.get(i);
                vs.set("taskbillid", toDoTask.getId(), i);
                vs.set("taskbill", toDoTask.getName(), i);
                vs.set("taskbillnum", toDoTask.getNum(), i);
            }
            model.batchCreateNewEntryRow("billtypeentryentity", vs);
        }
        model.endInit();
        this.getView().updateView("billtypeentryentity");
    }

    /**
     * Opens the "task_administrate" list in a new main tab. The caller's paramMap becomes the
     * custom parameters, and the fixed keys added below sit alongside it.
     */
    private void showTaskAdministrateList(IFormView formView, String poolType, QFilter qFilter,
                                          Map<String, Object> paramMap) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("task_administrate");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillFormId("task_task");
        showParameter.getOpenStyle().setTargetKey("_submaintab_");
        showParameter.setCaption(ResManager.loadKDString("任务管理", "WbMyTaskAdminPlugin_0", "ssc-hstc-formplugin",
                new Object[0]));
        showParameter.setCustomParams(paramMap);
        showParameter.setCustomParam("ServiceAppId", "ssc");
        if (StringUtils.isNotEmpty(poolType)) {
            showParameter.setCustomParam("pooltype", poolType);
        }

        showParameter.setCustomParam("sscid", this.getSscId());
        // When groups are selected, "usergroupid" gets the first id in the set's iteration order,
        // while "cusUserGroupIdList" carries every selected id as a string.
        Set<Long> groupIdsSelected = getUserGroupIdsSelected();
        if (ObjectUtils.isNotEmpty(groupIdsSelected)) {
            showParameter.setCustomParam("usergroupid", new ArrayList<>(groupIdsSelected).get(0));
            showParameter.setCustomParam("cusUserGroupIdList", groupIdsSelected.stream().map(String::valueOf)
                .collect(Collectors.toList()));
        }

        // 标记来源，并排除质检样本库中的任务
        showParameter.setCustomParam("sources", "TaskBusinessManageIndexPlugin");
        // The sample-library condition is ANDed into the caller's QFilter object itself. The click
        // handlers build a new filter per click, so no earlier condition is carried over.
        if (qFilter != null) {
            qFilter.and(new QFilter("qualitysamplelibrary", "=", 0L));
            showParameter.setCustomParam("qfilter", qFilter.toSerializedString());
        }
        showParameter.setHasRight(true);
        formView.showForm(showParameter);
    }

    /**
     * Counts people who have a positive duty time either for the group or overall. For example,
     * three people with (group, own) times (0, 0), (2, 0) and (0, 5) give 2.
     */
    private int onDutyToday(List<PersonInfo> personList) {
        int onDuty = 0;
        for (PersonInfo personInfo : personList) {
            if (personInfo.getDutyTimeOfGroup() > 0 || personInfo.getDutyTime() > 0) {
                onDuty++;
            }
        }
        return onDuty;
    }

    private void queryAndShowDataBatch() {
        LOG.info("queryAndShowDataBatch start");
        long sscId = this.getSscId();
        //1.准备过滤条件
        Set<Long> groupIdsSelected = this.getUserGroupIdsSelected();
        Set<Long> userGroupIdSet = this.getUserGroupIdSet();
        boolean isSysAdminAndAllRight = this.isSysAdminAndAllRight();
        // The base filter comes from the task index service for the shared service centre, the
        // selected and visible user groups and the admin flag. Rows are then limited to
        // autoprocess "0". The same filter object is reused by both paged queries below.
        QFilter defaultQFilter = TaskIndexDataService.getTaskQFilterForLeaderMulti(sscId, groupIdsSelected, userGroupIdSet, isSysAdminAndAllRight);
        defaultQFilter.and(new QFilter("autoprocess", "=", "0"));
        //任务类型过滤条件
        Set<Long> taskbillClassifyIdSet = this.getTaskbillclassifyIdSet();
        // An empty classification set adds no bill-type group filter, so every group is counted.
        if (!taskbillClassifyIdSet.isEmpty()) {
            QFilter billtypeFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
            defaultQFilter.and(billtypeFilter);
        }
        //任务分类自定义过滤条件
        setCustomFilter(defaultQFilter);
        // Keyset paging with page size 2000. Each query fetches ids above its cursor, then moves
        // the cursor to the largest id returned. The "Last" variables start at -1 so the first
        // page of both queries always runs. An empty or null page sets the cursor to 0, which is
        // below its last value, and that query stops.
        int top = 2000;
        long minIdLast = -1, minId = 0, minIdHisLast = -1, minIdHis = 0;
        // Both dates are day starts. The history query keeps tasks completed on or after the day
        // seven days before today.
        Date today = DateUtils.getTodayTruncate();
        Date preDate7 = DateUtils.truncateDate(DateUtils.addDay(today, -7));
        QFilter completeTimeQFilter = new QFilter("completetime", ">=", preDate7);
        List<Future<DistributionCardResult>> futureList = new ArrayList<>(4);
        IHRUnifiedTaskType taskType = new HstcDistributionThreadTaskType();
        // Each pass submits one worker job, even when one query has already stopped and passes
        // null. For example, 4500 pending and 1000 completed tasks give four passes: (2000, 1000),
        // (2000, empty), (500, null) and (empty, null). Each query stops only after an empty page,
        // so a short page still costs one more query.
        do {
            DynamicObjectCollection taskArr = null;
            if (minIdLast < minId) {
                // 待处理任务，按 id 分页
                QFilter idQFilter = new QFilter("id", ">", minId);
                taskArr = TaskService.getInstance().queryTaskData(new QFilter[]{defaultQFilter, idQFilter},
                    "id,personid.id,createtime,billtype.id,billtype.name,state,expirestate", true, top);
                minIdLast = minId;
                minId = taskArr == null ? 0 : taskArr.stream().mapToLong(task -> task.getLong("id")).max().orElse(0);
            }

            DynamicObjectCollection hisTaskArr = null;
            if (minIdHisLast < minIdHis) {
                // 近 7 天已完成任务，按 id 分页
                QFilter idHisQFilter = new QFilter("id", ">", minIdHis);
                hisTaskArr = TaskService.getInstance().queryTaskData(new QFilter[]{defaultQFilter, completeTimeQFilter, idHisQFilter},
                    "id,personid.id,createtime,billtype,state,expirestate,completetime", false, top);
                minIdHisLast = minIdHis;
                minIdHis = hisTaskArr == null ? 0 : hisTaskArr.stream().mapToLong(task -> task.getLong("id")).max().orElse(0);
            }
            // Copies the page references into effectively final locals so the lambda can capture
            // them.
            DynamicObjectCollection taskFinalArr = taskArr, hisTaskFinalArr = hisTaskArr;
            // The current request and operation contexts are handed to the executor together with
            // the job and the HR thread task type.
            Future<DistributionCardResult> future = HRThreadExecutorService.submit(() -> {
                try {
                    return getDistributionCardResult(taskFinalArr, hisTaskFinalArr, today);
                } catch (Exception exception) {
                    LOG.error(exception);
                    throw exception;
                }
            }, taskType, RequestContext.get(), OperationContext.get());

            futureList.add(future);

        } while (minIdHisLast < minIdHis || minIdLast < minId);
        LOG.info("queryAndShowDataBatch futureList.size():{}", futureList.size());

        DistributionCardResult distributionCardResult = null;
        // Waits for every batch in submission order and folds the results together pairwise. A
        // failed batch only logs, and if every batch fails an empty result is shown.
        for (Future<DistributionCardResult> future : futureList) {
            try {
                DistributionCardResult result = future.get();
                if (distributionCardResult == null) {
                    distributionCardResult = result;
                } else {
                    distributionCardResult = mergeCardResult(distributionCardResult, result);
                }
            } catch (Exception exception) {
                LOG.error("getDistributionCardResult error", exception);
            }
        }

        if (distributionCardResult == null) {
            distributionCardResult = new DistributionCardResult();
        }

        LOG.info("queryAndShowDataBatch futureList finish");
        // Duty users are looked up only after all counts are merged.
        // showDataWithDistributionCardResult reads the entry under key "0" of this map.
        Map<String, Tuple<List<PersonInfo>, List<PersonInfo>>> userOfDuty = DutyUserService.getInstance().getUserOfDuty(sscId, groupIdsSelected, userGroupIdSet);

        //3.控件赋值及设置显示
        showDataWithDistributionCardResult(distributionCardResult, userOfDuty);

        LOG.info("kd.ssc.hstc.formplugin.web.workbench.admin.TaskDistributionPlugin.afterCreateNewData End");
    }

    /**
     * 控件数据设置和数据展示
     *
     * @param distributionCardResult
     * @param userOfDuty
     */
    private void showDataWithDistributionCardResult(DistributionCardResult distributionCardResult, Map<String, Tuple<List<PersonInfo>, List<PersonInfo>>> userOfDuty) {
        // item1 of the tuple is handled as the on-duty list and item2 as the off-duty list. The
        // average divides the pending total by the number of people with duty time, rounded half
        // up to two places. For example, 25 tasks over 4 people gives 6.25, and 10 over 3 gives
        // 3.33. With nobody on duty it shows 0.
        Tuple<List<PersonInfo>, List<PersonInfo>> userOfDutyTuple = ObjectUtils.isEmpty(userOfDuty) ? null : userOfDuty.get("0");
        BigDecimal avg = BigDecimal.ZERO;
        int dutyToday = 0;
        if (userOfDutyTuple != null) {
            dutyToday = onDutyToday(userOfDutyTuple.item1) + onDutyToday(userOfDutyTuple.item2);
        }

        int sum = distributionCardResult.getSum();

        if (dutyToday > 0) {
            avg = new BigDecimal(String.valueOf(sum)).divide(new BigDecimal(String.valueOf(dutyToday)), 2, RoundingMode.HALF_UP);
        }
        ControlUtil.setLabelText(this.getView(), "todonum", String.valueOf(sum));
        ControlUtil.setLabelText(this.getView(), "addnum", String.valueOf(distributionCardResult.getAdd()));
        ControlUtil.setLabelText(this.getView(), "residuenum", String.valueOf(distributionCardResult.getResidue()));
        ControlUtil.setLabelText(this.getView(), "avgnum", avg.toPlainString());
        LOG.info("dealWithTop End");

        dealWithToDoTask(distributionCardResult.getBilltypeMap());
        LOG.info("dealWithToDoTask End");

        dealWithDistribution(distributionCardResult, userOfDutyTuple);
        LOG.info("dealWithDistribution End");

        List<Map<String, String>> chartList = new ArrayList<>(7);
        Map<String, ChartInfo> chartInfoMap = distributionCardResult.getChartMap();
        // Chart points are ordered by seq, which getDistributionCardResult sets to the number of
        // days back, so yesterday comes first. daysum adds new, done and remaining for the day and
        // is used only to scale the y axis.
        List<ChartInfo> chartInfoList = chartInfoMap.values().stream().sorted(Comparator.comparing(ChartInfo::getSeq)).collect(Collectors.toList());
        for (ChartInfo chartInfo : chartInfoList) {
            Map<String, String> chartMap = new HashMap<>(8);
            chartMap.put("weekday", chartInfo.getWeekday());
            chartMap.put("addtoday", String.valueOf(chartInfo.getAddtoday()));
            chartMap.put("yesterdayremain", String.valueOf(chartInfo.getYesterdayremain()));
            chartMap.put("done", String.valueOf(chartInfo.getDone()));
            chartMap.put("daysum", String.valueOf(chartInfo.getAddtoday() + chartInfo.getDone() + chartInfo.getYesterdayremain()));
            chartList.add(chartMap);
        }
        setChartData(chartList);
    }

    /**
     * 待办数 逾期 暂停设置
     *
     * @param distributionCardResult
     * @param userOfDutyTuple
     */
    private void dealWithDistribution(DistributionCardResult distributionCardResult, Tuple<List<PersonInfo>, List<PersonInfo>> userOfDutyTuple) {
        // Writes the merged per-person counts onto each PersonInfo, treating people with no tasks
        // as 0, and sorts each list by to-do count, largest first. The sorted lists go to the page
        // cache so tabSelected can redraw without querying. Without duty data the person card
        // entry and the cached lists are cleared.
        Map<Long, Integer> toDoMap = distributionCardResult.getToDoMap();
        Map<Long, Integer> pauseMap = distributionCardResult.getPauseMap();
        Map<Long, Integer> overdueMap = distributionCardResult.getOverdueMap();
        Map<Long, Integer> doneMap = distributionCardResult.getDoneMap();
        if (userOfDutyTuple != null) {
            List<PersonInfo> onDutyList = userOfDutyTuple.item1;
            for (PersonInfo personInfo : onDutyList) {
                long uid = personInfo.getUid();
                personInfo.setTodoNum(toDoMap.getOrDefault(uid, 0));
                personInfo.setPauseNum(pauseMap.getOrDefault(uid, 0));
                personInfo.setOverdueNum(overdueMap.getOrDefault(uid, 0));
                personInfo.setDoneNum(doneMap.getOrDefault(uid, 0));
            }
            onDutyList.sort((o1, o2) -> Integer.compare(o2.getTodoNum(), o1.getTodoNum()));
            String onDutyInfo = SerializationUtils.toJsonString(onDutyList);
            this.getPageCache().put("ondutyinfo", onDutyInfo);

            List<PersonInfo> offDutyList = userOfDutyTuple.item2;
            for (PersonInfo personInfo : offDutyList) {
                long uid = personInfo.getUid();
                personInfo.setTodoNum(toDoMap.getOrDefault(uid, 0));
                personInfo.setOverdueNum(overdueMap.getOrDefault(uid, 0));
                personInfo.setPauseNum(pauseMap.getOrDefault(uid, 0));
                personInfo.setDoneNum(doneMap.getOrDefault(uid, 0));
            }
            offDutyList.sort((o1, o2) -> Integer.compare(o2.getTodoNum(), o1.getTodoNum()));
            // assignment receives both lists after their counts and sort are set, so the tab shown
            // now and a later tab switch read the same data.
            assignment(getDutyShowType(), onDutyList, offDutyList);
            String offDutyInfo = SerializationUtils.toJsonString(offDutyList);
            this.getPageCache().put("offdutyinfo", offDutyInfo);
        } else {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData("disentryentity");
            this.getView().updateView("disentryentity");
            this.getPageCache().put("ondutyinfo", null);
            this.getPageCache().put("offdutyinfo", null);
        }
    }

    /**
     * Adds the scalar totals, then merges each map. A key found in only one input keeps that
     * input's value, and a key found in both gets the sum. For example, bill type 7 with 3 in the
     * first and 4 in the second becomes 7.
     */
    private DistributionCardResult mergeCardResult(DistributionCardResult distributionCardResult1, DistributionCardResult distributionCardResult2) {
        DistributionCardResult mergeResult = new DistributionCardResult();
        mergeResult.setAdd(distributionCardResult1.getAdd() + distributionCardResult2.getAdd());
        mergeResult.setResidue(distributionCardResult1.getResidue() + distributionCardResult2.getResidue());
        mergeResult.setSum(distributionCardResult1.getSum() + distributionCardResult2.getSum());

        Map<Long, ToDoTask> billtypeMap = mergeResult.getBilltypeMap();
        Map<Long, ToDoTask> billtypeMap1 = distributionCardResult1.getBilltypeMap();
        Map<Long, ToDoTask> billtypeMap2 = distributionCardResult2.getBilltypeMap();
        billtypeMap.putAll(billtypeMap1);
        billtypeMap.putAll(billtypeMap2);
        for (Entry<Long, ToDoTask> entry : billtypeMap.entrySet()) {
            Long key = entry.getKey();
            if (billtypeMap1.containsKey(key) && billtypeMap2.containsKey(key)) {
                ToDoTask value = entry.getValue();
                ToDoTask toDoTask1 = billtypeMap1.get(key);
                ToDoTask toDoTask2 = billtypeMap2.get(key);
                value.setNum(toDoTask1.getNum() + toDoTask2.getNum());
            }
        }

        mergeSimpleMap(mergeResult.getToDoMap(), distributionCardResult1.getToDoMap(), distributionCardResult2.getToDoMap());
        mergeSimpleMap(mergeResult.getPauseMap(), distributionCardResult1.getPauseMap(), distributionCardResult2.getPauseMap());
        mergeSimpleMap(mergeResult.getOverdueMap(), distributionCardResult1.getOverdueMap(), distributionCardResult2.getOverdueMap());
        mergeSimpleMap(mergeResult.getDoneMap(), distributionCardResult1.getDoneMap(), distributionCardResult2.getDoneMap());

        Map<String, ChartInfo> chartMap = mergeResult.getChartMap();
        Map<String, ChartInfo> chartMap1 = distributionCardResult1.getChartMap();
        Map<String, ChartInfo> chartMap2 = distributionCardResult2.getChartMap();
        chartMap.putAll(chartMap1);
        chartMap.putAll(chartMap2);
        // Chart entries are keyed by weekday label. Every batch builds all seven days, so in
        // practice each label is in both inputs and the three daily counts are summed.
        for (Entry<String, ChartInfo> entry : chartMap.entrySet()) {
            String key = entry.getKey();
            if (chartMap1.containsKey(key) && chartMap2.containsKey(key)) {
                ChartInfo value = entry.getValue();
                ChartInfo chartInfo1 = chartMap1.get(key);
                ChartInfo chartInfo2 = chartMap2.get(key);
                value.setAddtoday(chartInfo1.getAddtoday() + chartInfo2.getAddtoday());
                value.setYesterdayremain(chartInfo1.getYesterdayremain() + chartInfo2.getYesterdayremain());
                value.setDone(chartInfo1.getDone() + chartInfo2.getDone());
            }
        }

        return mergeResult;
    }

    /**
     * Same merge rule for plain counters: copy both maps, then sum the keys present in both. For
     * example, {1:2, 3:1} and {1:5} give {1:7, 3:1}. The put in the loop only replaces values of
     * existing keys, so iterating the entry set at the same time is allowed.
     */
    private void mergeSimpleMap(Map<Long, Integer> countMap, Map<Long, Integer> countMap1, Map<Long, Integer> countMap2) {
        countMap.putAll(countMap1);
        countMap.putAll(countMap2);
        for (Entry<Long, Integer> entry : countMap.entrySet()) {
            Long key = entry.getKey();
            if (countMap1.containsKey(key) && countMap2.containsKey(key)) {
                Integer count1 = countMap1.get(key);
                Integer count2 = countMap2.get(key);
                countMap.put(key, count1 + count2);
            }
        }
    }

    /**
     * Counts, per person, the tasks completed today in one of the three finished states. Tasks
     * completed earlier in the seven-day window, or with no completion time, are skipped here and
     * only feed the chart.
     */
    private void dealHisTask(DistributionCardResult distributionCardResult, DynamicObjectCollection hisTaskArr, Date today) {
        Map<Long, Integer> doneMap = new HashMap<>();
        if (hisTaskArr != null && !hisTaskArr.isEmpty()) {
            Set<String> stateSet = new HashSet<>();
            stateSet.add(TaskStateEnum.AUDIT_PASSED.getValue());
            stateSet.add(TaskStateEnum.AUDIT_NOTPASSED.getValue());
            stateSet.add(TaskStateEnum.PROCESSED.getValue());
            for (DynamicObject dy : hisTaskArr) {
                Date completetime = dy.getDate("completetime");
                String state = dy.getString("state");
                if (completetime == null || completetime.compareTo(today) < 0
                    || !stateSet.contains(state)) {
                    continue;
                }

                long userId = dy.getLong("personid.id");

                Integer doneNum = doneMap.getOrDefault(userId, 0);
                doneMap.put(userId, ++doneNum);
            }
        }
        distributionCardResult.setDoneMap(doneMap);
    }

    /**
     * Builds the per-person to-do, overdue and pause counts from one page of pending tasks. A task
     * that is overdue is counted there in addition to its to-do or pause count. Empty maps are
     * always set, so mergeCardResult never meets a null map.
     */
    private void dealProcessTask(DistributionCardResult distributionCardResult, DynamicObjectCollection taskArr) {
        Map<Long, Integer> toDoMap = new HashMap<>();
        Map<Long, Integer> pauseMap = new HashMap<>();
        Map<Long, Integer> overdueMap = new HashMap<>();
        if (taskArr == null || taskArr.isEmpty()) {
            distributionCardResult.setToDoMap(toDoMap);
            distributionCardResult.setPauseMap(pauseMap);
            distributionCardResult.setOverdueMap(overdueMap);
            return;
        }

        for (DynamicObject dy : taskArr) {
            long userId = dy.getLong("personid.id");

            String state = dy.getString("state");

            boolean toDo = TaskStateEnum.TO_BE_AUDIT.getValue().equals(state);
            if (toDo) {
                Integer toDoNum = toDoMap.getOrDefault(userId, 0);
                toDoMap.put(userId, ++toDoNum);
            }

            boolean overdue = ExpireStateEnum.OVERDUE.getValue().equals(dy.getString("expirestate"));
            if (overdue) {
                Integer overdueNum = overdueMap.getOrDefault(userId, 0);
                overdueMap.put(userId, ++overdueNum);
            }

            boolean pause = TaskStateEnum.PAUSE.getValue().equals(state);
            if (pause) {
                Integer pauseNum = pauseMap.getOrDefault(userId, 0);
                pauseMap.put(userId, ++pauseNum);
            }
        }
        distributionCardResult.setToDoMap(toDoMap);
        distributionCardResult.setPauseMap(pauseMap);
        distributionCardResult.setOverdueMap(overdueMap);
    }

    /**
     * Only to-be-audited tasks count. Those created today or later are "add", those created
     * earlier are "residue", and sum is add plus residue. For example, 3 created today and 5
     * created before today give 3, 5 and 8.
     */
    private void dealWithTop(DistributionCardResult distributionCardResult, DynamicObjectCollection taskArr, Date today) {
        int sum = 0, add = 0, residue = 0;
        Map<Long, ToDoTask> map = new HashMap<>();
        if (taskArr == null || taskArr.isEmpty()) {
            distributionCardResult.setAdd(add);
            distributionCardResult.setResidue(residue);
            distributionCardResult.setSum(sum);
            distributionCardResult.setBilltypeMap(map);
            return;
        }

        for (DynamicObject dy : taskArr) {
            String state = dy.getString("state");
            boolean toDo = TaskStateEnum.TO_BE_AUDIT.getValue().equals(state);
            if (toDo) {
                Date createTime = dy.getDate("createtime");
                if (createTime != null && createTime.compareTo(today) >= 0) {
                    add++;
                }

                if (createTime != null && createTime.compareTo(today) < 0) {
                    residue++;
                }
                // A to-be-audited task with a null create time is left out of add and residue but
                // still counts for its bill type. A bill type id of 0 is skipped.
                long billTypeid = dy.getLong("billtype.id");
                if (billTypeid != 0) {
                    ToDoTask toDoTask = map.getOrDefault(billTypeid, new ToDoTask());
                    toDoTask.setId(billTypeid);
                    toDoTask.setName(dy.getString("billtype.name"));
                    toDoTask.setNum(toDoTask.getNum() + 1);
                    map.put(billTypeid, toDoTask);
                }
            }
        }

        sum = add + residue;
        distributionCardResult.setAdd(add);
        distributionCardResult.setResidue(residue);
        distributionCardResult.setSum(sum);
        distributionCardResult.setBilltypeMap(map);
    }

    /**
     * 处理 报告数据
     *
     * @param taskArr    待处理任务
     * @param hisTaskArr 已完成任务
     * @param today      当日 dateStart
     */
    private DistributionCardResult getDistributionCardResult(DynamicObjectCollection taskArr,
                                                             DynamicObjectCollection hisTaskArr, Date today) {
        long startTime = System.currentTimeMillis();
        LOG.info("getDistributionCardResult start,{}", startTime);
        // Fills one batch result from one pending page and one history page: header totals,
        // per-person counts, today's completions, then the chart. Either page may be null or empty
        // and then adds nothing.
        DistributionCardResult distributionCardResult = new DistributionCardResult();
        dealWithTop(distributionCardResult, taskArr, today);
        dealProcessTask(distributionCardResult, taskArr);
        dealHisTask(distributionCardResult, hisTaskArr, today);

        Map<String, ChartInfo> chartMap = new HashMap<>(8);
        // Day d covers the span from the start of the day d days before today up to the start of
        // the next day. For example, d = 1 is yesterday, up to today's start. Today's own activity
        // is never charted.
        for (int day = 1; day <= 7; day++) {
            Date dayStart = DateUtils.truncateDate(DateUtils.addDay(today, -day));
            Date dayEnd = DateUtils.truncateDate(DateUtils.addDay(today, 1 + (-day)));
            int addtoday = 0, done = 0, yesterdayremain = 0;

            // From pending tasks, creation inside the day counts as new, and creation before the
            // day's start counts as carried over into that day.
            if (taskArr != null && !taskArr.isEmpty()) {
                for (DynamicObject taskDy : taskArr) {
                    Date createTime = taskDy.getDate("createtime");
                    if (createTime != null && DateUtils.compareToGeLt(createTime, dayStart, dayEnd)) {
                        addtoday++;
                    }
                    if (createTime != null && createTime.compareTo(dayStart) < 0) {
                        yesterdayremain++;
                    }
                }
            }
            // From history tasks, creation and completion inside the day count as new and done.
            // The carried-over count uses DateUtils.compareToGtLe on the day start and the task's
            // create and complete times.
            if (hisTaskArr != null && !hisTaskArr.isEmpty()) {
                for (DynamicObject taskHisDy : hisTaskArr) {
                    Date createTime = taskHisDy.getDate("createtime");
                    Date completeTime = taskHisDy.getDate("completetime");
                    if (createTime != null && DateUtils.compareToGeLt(createTime, dayStart, dayEnd)) {
                        addtoday++;
                    }

                    if (completeTime != null && DateUtils.compareToGeLt(completeTime, dayStart, dayEnd)) {
                        done++;
                    }

                    if (createTime != null && completeTime != null && DateUtils.compareToGtLe(dayStart, createTime, completeTime)) {
                        yesterdayremain++;
                    }

                }
            }

            // The map is keyed by the weekday label. Seven consecutive days give seven different
            // weekdays, so no entry overwrites another.
            String weekday = getWeekDay(dayStart);
            ChartInfo chartInfo = new ChartInfo(day, weekday, addtoday, yesterdayremain, done);
            chartMap.put(weekday, chartInfo);
        }
        distributionCardResult.setChartMap(chartMap);
        LOG.info("getDistributionCardResult end,{}", startTime);
        return distributionCardResult;
    }

    /**
     * Shifts DateUtils.getWeekDay by one: 1 maps to WeekDay7 and any n from 2 to 7 maps to
     * WeekDay(n-1). Any other value gives an empty label.
     */
    private String getWeekDay(Date date) {
        int weekDay = DateUtils.getWeekDay(date);
        String weekDayStr = "";
        switch (weekDay) {
            case 1:
                weekDayStr = WorkBenchKDString.WeekDay7();
                break;
            case 2:
                weekDayStr = WorkBenchKDString.WeekDay1();
                break;
            case 3:
                weekDayStr = WorkBenchKDString.WeekDay2();
                break;
            case 4:
                weekDayStr = WorkBenchKDString.WeekDay3();
                break;
            case 5:
                weekDayStr = WorkBenchKDString.WeekDay4();
                break;
            case 6:
                weekDayStr = WorkBenchKDString.WeekDay5();
                break;
            case 7:
                weekDayStr = WorkBenchKDString.WeekDay6();
                break;
            default:
                break;
        }
        return weekDayStr;
    }

    /**
     * 设置图表数据：柱状图与折线图
     *
     * @param chartList
     */
    private void setChartData(List<Map<String, String>> chartList) {
        Chart customChart = this.getControl("customchartap");
        customChart.clearData();
        // With no points the chart is bound to null and the axes and series are not built.
        if (chartList.isEmpty()) {
            customChart.bindData(null);
            return;
        }

        customChart.setLegendPropValue("selectedMode", false);
        customChart.setShowTooltip(true);
        //-----------------------------X---------------------------------------
        Axis xAxis = customChart.createXAxis(null, AxisType.category);
        List<String> xDimensions = new ArrayList<>(chartList.size());
        Integer[] num = new Integer[chartList.size()];
        Integer[] addtoday = new Integer[chartList.size()];
        Integer[] yesterdayremain = new Integer[chartList.size()];
        Integer[] done = new Integer[chartList.size()];
        // chartList starts with yesterday, so walking it backwards puts the oldest day on the left
        // and yesterday on the right. For example, with seven points, i = 6 (seven days back)
        // fills index 0.
        for (int i = chartList.size() - 1; i >= 0; i--) {
            Map<String, String> chartMap = chartList.get(i);
            xDimensions.add(chartMap.get("weekday"));
            int index = chartList.size() - 1 - i;
            num[index] = Integer.valueOf(chartMap.get("daysum"));
            addtoday[index] = Integer.valueOf(chartMap.get("addtoday"));
            yesterdayremain[index] = Integer.valueOf(chartMap.get("yesterdayremain"));
            done[index] = Integer.valueOf(chartMap.get("done"));
        }
        xAxis.setCategorys(xDimensions);

        // The y axis is sized from daysum, which also includes done, so both the stacked bars and
        // the done line fit under the maximum.
        setY(customChart, num);
        //------------------------------柱状-----------------------------
        setBarSeries(customChart, addtoday, yesterdayremain);

        //------------------------------折线-----------------------------
        setLineSeries(customChart, done);
        customChart.refresh();
    }

    private void setY(Chart customChart, Integer[] num) {
        Axis taskAmountAxis = customChart.createYAxis(WorkBenchKDString.billName(), AxisType.value);
        // Takes the largest daily sum, or 0 for an empty array, and the service turns it into the
        // axis maximum. Integer division by 5 sets five ticks; for example, a maximum of 50 gives
        // an interval of 10.
        int currMaxValue = ObjectUtils.isEmpty(num) ? 0 : Collections.max(Arrays.asList(num));
        int yMaxValue = TaskIndexDataService.getBaseYMaxValue(currMaxValue);
        taskAmountAxis.setMax(yMaxValue);
        taskAmountAxis.setInterval(yMaxValue / 5);

        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", false);
        axisTick.put("alignWithLabel", true);
        axisTick.put("interval", 1);
        taskAmountAxis.setPropValue("axisLine", axisTick);
        taskAmountAxis.setPropValue("nameLocation", "end");
        taskAmountAxis.setPropValue("axisTick", axisTick);
        Map<String, Object> nameTextStyle = new HashMap<>();
        nameTextStyle.put("align", "left");
        nameTextStyle.put("padding", new Integer[]{0, 0, 0, -18});
        taskAmountAxis.setPropValue("nameTextStyle", nameTextStyle);

        Map<String, Object> lineStyleMap = new HashMap<>();
        lineStyleMap.put("color", "#666666");
        Map<String, Object> axisLineMap = new HashMap<>();
        axisLineMap.put("lineStyle", lineStyleMap);
        taskAmountAxis.setPropValue("axisLine", axisLineMap);
    }

    /**
     * Draws the daily done counts as one line over the bars, in index order matching the x
     * categories.
     */
    private void setLineSeries(Chart customChart, Integer[] done) {
        String doneName = WorkBenchKDString.doneName();
        LineSeries lineSeries = customChart.createLineSeries(doneName);
        lineSeries.setData(done);
        lineSeries.setLineColor("#FF991C");
        lineSeries.setItemColor("#FF991C");
    }

    /**
     * Both bar series use the same stack name, so each day's new and remaining counts are drawn as
     * one column of their combined height.
     */
    private void setBarSeries(Chart customChart, Integer[] addtoday, Integer[] yesterdayremain) {
        final String stack = "distack";
        String addName = WorkBenchKDString.addName();
        BarSeries barSeries = customChart.createBarSeries(addName);
        barSeries.setBarWidth("20%");
        barSeries.setColor("#40A9FF");
        barSeries.setData(addtoday);
        barSeries.getLabel().setShow(false);
        barSeries.setColor("#40A9FF");
        barSeries.setStack(stack);

        String remainName = WorkBenchKDString.remainName();
        BarSeries barSeries2 = customChart.createBarSeries(remainName);
        barSeries2.setBarWidth("20%");
        barSeries2.setData(yesterdayremain);
        barSeries2.getLabel().setShow(false);
        barSeries2.setColor("#35CFC6");
        barSeries2.setStack(stack);

        customChart.setShowTooltip(true);
    }

}
