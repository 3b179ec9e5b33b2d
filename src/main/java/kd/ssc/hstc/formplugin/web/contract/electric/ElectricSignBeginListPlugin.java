/*
 * Drives the list where electronic signing is started. initialize adds a join filter on activity
 * entries through the show parameter. The column hook pins the photo and name columns, and
 * setFilter fixes the sort order. Clicks, closed windows and message-box answers go to
 * ElectricSignService with the list key hlcm_electric_beginlist. Each override calls the parent
 * first, so the shared behaviour of ContractHandCommonListPlugin always runs before the service
 * step.
 */
package kd.ssc.hstc.formplugin.web.contract.electric;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.formplugin.web.contract.common.ContractHandCommonListPlugin;

/**
 * 电签-发起签署列表插件
 *
 */
public final class ElectricSignBeginListPlugin extends ContractHandCommonListPlugin {

    @Override
    public void initialize() {
        super.initialize();
        // A null or 0 activity id for hlcm_electricsign_begin ends initialize early, and no join
        // filter is set.
        Long activityId = ElectricSignService.getInstance().getActivityId("hlcm_electricsign_begin");
        if (null == activityId || 0 == activityId) {
            return;
        }
        // The filter keeps joined rows whose activity instance belongs to this activity. It is
        // stored in a map under the entity key, inside a one-element list.
        QFilter qFilter = new QFilter("hlcm_electric_beginlist.activityins.activity.id", "=", activityId);
        Map<String, List<QFilter>> map = new HashMap<>();
        map.put("hlcm_electric_beginlist", Lists.newArrayList(qFilter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The list reads the MultEntity_JoinOnRelationMap parameter when it builds its query,
        // which is why the filter goes on the show parameter and not on the list filter.
        formShowParameter.setCustomParam("MultEntity_JoinOnRelationMap", map);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // These are the exact list field keys of the photo and employee-name columns. Only columns
        // whose key is in the set are frozen.
        Set<String> set = new HashSet<>();
        set.add("hlcm_electric_beginlist.person.headsculpture");
        set.add("hlcm_electric_beginlist.signapply.empname");
        List<IListColumn> columns = args.getListColumns();
        columns.forEach(item -> {
            if (set.contains(item.getListFieldKey())) {
                // Fixed columns stay on the left while the grid scrolls sideways.
                item.setFixed(true);
            }
        });
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Ascending on three keys: task priority, then receive time, then signed date. Rows with
        // equal priority and receive time fall back to the earlier signed date. The parent's
        // setFilter runs first, so this order overrides any order it sets.
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_electric_beginlist.signapply.signeddate asc");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // The service is handed this plugin, the view, the click and the list key, so one service
        // can serve several signing lists.
        ElectricSignService.getInstance().electricSignOpOfList(this, this.getView(), evt, "hlcm_electric_beginlist");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Results from windows the service opened come back here and are routed to it under the
        // same list key.
        ElectricSignService.getInstance().closedCallBack(closedCallBackEvent, this.getView(), "hlcm_electric_beginlist", this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Confirmation dialogs raised by the service are answered here and passed back to it.
        ElectricSignService.getInstance().confirmCallBack(messageBoxClosedEvent, this.getView(), "hlcm_electric_beginlist", this);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // The hyperlink name is the empname column key with underscores for dots. Only that link
        // is redirected to the detail page.
        if ("hlcm_electric_beginlist_signapply_empname".equals(fieldName)) {
            // Cancelling first stops the platform's default link handling, so openDetailPage is
            // the only action.
            args.setCancel(true);
            openDetailPage(args);
        }
    }
}
