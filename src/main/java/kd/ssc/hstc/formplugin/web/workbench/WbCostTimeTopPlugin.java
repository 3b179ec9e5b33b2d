/*
 * Shows a top-five ranking of accumulated cost time for task history within a date range, switched
 * by tab between preset periods and a user-chosen range. Tab selection, new data and field edits
 * all lead to loadAndSetTopInfo. It reads the start and end dates from the daterange control's
 * bound fields and builds one QFilter from the service centre, user scope, bill type groups and a
 * cached custom filter. It then queries the domain service and fills five progress-bar rows.
 * setDatarangeValue writes preset dates without a change event, so callers that need fresh figures
 * must reload explicitly afterwards.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Tab;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.workbench.IWbCostTimeTopDomainService;
import kd.ssc.hstc.business.workbench.impl.WbCostTimeTopDomainServiceImpl;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * @Description 单据类型&任务类型累计效率portlet插件
 */
public final class WbCostTimeTopPlugin extends WbCardCommonPlugin implements TabSelectListener {
    private static final Log LOG = LogFactory.getLog(WbCostTimeTopPlugin.class);

    private final IWbCostTimeTopDomainService wbCostTimeTopDomainService = WbCostTimeTopDomainServiceImpl.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // The listener registered here makes tabSelected run on every tab switch of the "tab"
        // control.
        Tab tab = this.getControl("tab");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // New data gets the dates of the initially selected tab, so that beforeBindData can load
        // the ranking from them.
        setDatarangeValue();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Enable state is set before loading; the load then reads whatever dates the model already
        // holds.
        setEnableDaterange();

        loadAndSetTopInfo();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

        // Order matters: enable state and dates are set first, and only then does the reload read
        // the new dates from the model.
        setEnableDaterange();
        setDatarangeValue();

        // 日期已按页签重写，需要刷新一次数据
        // The dates were written without a change event, so propertyChanged does not reload them;
        // on the custom tab a later edit of the dates reloads through propertyChanged.
        loadAndSetTopInfo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        // Any property change reloads the ranking, including an edit to either end of the date
        // range.
        loadAndSetTopInfo();
    }

    /**
     * 当前tab页
     */
    private String getUnitType() {
        Tab tab = this.getControl("tab");
        return tab.getCurrentTab();
    }

    private void setEnableDaterange() {
        String currentTab = this.getUnitType();

        // The date range is editable only on tabs other than today, thisweek and thismonth.
        getView().setEnable(!"today".equals(currentTab)
                        && !"thisweek".equals(currentTab)
                        && !"thismonth".equals(currentTab)
                , "daterange");
    }

    private void setDatarangeValue() {
        String currentTab = this.getUnitType();

        DateRangeEdit dateRangeEdit = this.getControl("daterange");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();

        // The domain service maps the tab key to a pair where item1 is the start date and item2
        // the end date.
        Tuple<Date, Date> datarangeValue = wbCostTimeTopDomainService.getDatarangeValue(currentTab);
        Date startDate = datarangeValue.item1;
        Date endDate = datarangeValue.item2;

        // Both ends are written through the no-change-event helper; the decision to reload is left
        // to the caller.
        ControlUtil.setValueNoChangedEvent(this.getView(), startDateFieldKey, startDate);
        ControlUtil.setValueNoChangedEvent(this.getView(), endDateFieldKey, endDate);

        if (!"today".equals(currentTab)
                && !"thisweek".equals(currentTab)
                && !"thismonth".equals(currentTab)) {

            // On the custom tab the picker cannot go past the current moment.
            dateRangeEdit.setMaxDate(new Date());
        }

        getView().updateView("daterange");
    }

    private void setCustomFilter(QFilter qFilterDone) {
        // The custom filter is kept in the page cache as a serialized QFilter string; when it is
        // absent or empty, nothing is added.
        String customFilterStr = getPageCache().get("customFilter");
        if (StringUtils.isNotEmpty(customFilterStr)) {
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}", customFilter);
            // The return of and() is not kept, so the filter object passed in by the caller is the
            // one extended.
            qFilterDone.and(customFilter);
        }
    }

    /**
     * load并设置top5信息
     */
    private void loadAndSetTopInfo() {
        DateRangeEdit dateRangeEdit = this.getControl("daterange");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();

        Date startDate = getModel().getDataEntity().getDate(startDateFieldKey);
        Date endDate = getModel().getDataEntity().getDate(endDateFieldKey);

        // If either date is missing, the query is skipped and the current display stays as it is.
        if (startDate == null || endDate == null) {
            return;
        }

        long sscid = this.getSscId();
        QFilter qFilterDone = TaskIndexDataService.getTaskHistoryQFilter(sscid, startDate, endDate);

        boolean isShowForLeader = this.ifShowLeaderHomePage();
        // Leaders are scoped by their selected user groups, while other users pass -1L in place of
        // groups. A null result adds no user condition.
        QFilter qFilterUser = isShowForLeader
                ? TaskIndexDataService.getUserQFilter(sscid, getUserGroupIdsSelected(), isShowForLeader, isSysAdminAndAllRight())
                : TaskIndexDataService.getUserQFilter(sscid, -1L, isShowForLeader, isSysAdminAndAllRight());

        if (qFilterUser != null) {
            qFilterDone.and(qFilterUser);
        }

        Set<Long> taskbillClassifyIdSet = this.getTaskbillclassifyIdSet();
        // An empty classification set applies no bill type group restriction.
        if (!taskbillClassifyIdSet.isEmpty()) {
            QFilter billtypeFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
            qFilterDone.and(billtypeFilter);
        }

        setCustomFilter(qFilterDone);

        LOG.info("loadAndSetTopInfo qFilterDone:{}", qFilterDone);
        // 设置top5
        boolean showLeaderHomePage = this.ifShowLeaderHomePage();
        Tuple<String, BigDecimal>[] tuples = wbCostTimeTopDomainService.queryData(qFilterDone, showLeaderHomePage);

        // With no rows, all five rows are hidden and only the no-data panel is shown.
        if (ObjectUtils.isEmpty(tuples)) {
            for (int i = 1; i <= 5; i++) {
                this.getView().setVisible(false, "flextop" + i);
            }

            this.getView().setVisible(true, "flexnodata");
            return;
        }

        this.getView().setVisible(false, "flexnodata");

        // The bar scale comes from the largest item2 among all returned rows, not only the first
        // five.
        BigDecimal currMaxValue = Collections.max(Stream.of(tuples).map(tuple -> tuple.item2).collect(Collectors.toList()));
        BigDecimal yMaxValue = TaskIndexDataService.getBaseYMaxValue(currMaxValue);

        int index = 1;
        // index is shared with the trailing loop. With 3 rows, rows 1 to 3 are filled and the
        // second loop starts at 4, hiding flextop4 and flextop5. Rows past the fifth are ignored.
        for (; index <= tuples.length && index <= 5; index++) {

            // Example: an item2 of 37.456 gives the label 37.46. With yMaxValue 50, the ratio
            // 0.74912 rounds to 0.75 and becomes a 75 percent bar, so percents always step in
            // whole numbers.
            String value = tuples[index - 1].item2.setScale(2, RoundingMode.HALF_UP).toString();
            // tuples[index - 1].item2/yMaxValue*100
            int percent = tuples[index - 1].item2.divide(yMaxValue, 2, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).intValue();

            ProgressBar bar = this.getView().getControl("progressbar" + index);
            bar.setPercent(percent, value);

            ControlUtil.setLabelText(this.getView(), "tasktype" + index, tuples[index - 1].item1);
            ControlUtil.setLabelText(this.getView(), "lblcosttime" + index, value);
            this.getView().setVisible(true, "flextop" + index);
        }

        for (; index <= 5; index++) {
            this.getView().setVisible(false, "flextop" + index);
        }
    }
}
