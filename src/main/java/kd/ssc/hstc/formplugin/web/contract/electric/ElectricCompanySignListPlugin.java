/*
 * Configures the company-signing list of electronic signing: it adds a join filter on activity
 * entries, pins the photo and name columns, fixes the sort order, and hands toolbar clicks and
 * dialog results to ElectricSignService. Every override calls the parent first, so the shared
 * ContractHandCommonListPlugin logic runs before the signing-specific step. initialize puts the
 * join filter on the form show parameter for the list query to pick up. All service calls pass the
 * same list key, hlcm_electric_csignlist, which is also the prefix of the column and sort keys.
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
 * 电签-公司签署列表插件
 *
 */
public final class ElectricCompanySignListPlugin extends ContractHandCommonListPlugin {

    @Override
    public void initialize() {
        super.initialize();
        // The activity id is looked up by the form key. A null or 0 result returns early, so the
        // list keeps only the parent's setup and gets no join filter.
        Long activityId = ElectricSignService.getInstance().getActivityId("hlcm_electricsign_csign");
        if (null == activityId || 0 == activityId) {
            return;
        }
        // Only joined rows whose activity instance belongs to this activity are kept. The filter
        // is passed as a map from an entity key to a list of filters.
        QFilter qFilter = new QFilter("hlcm_electric_csignlist.activityins.activity.id", "=", activityId);
        Map<String, List<QFilter>> map = new HashMap<>();
        map.put("hlcm_electric_csignlist", Lists.newArrayList(qFilter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The map goes in the MultEntity_JoinOnRelationMap custom parameter of the show parameter,
        // so it is read when the list builds its multi-entity query.
        formShowParameter.setCustomParam("MultEntity_JoinOnRelationMap", map);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Keys are matched exactly against each column's list field key. A column whose key
        // differs from both entries is left unpinned.
        Set<String> set = new HashSet<>();
        set.add("hlcm_electric_csignlist.person.headsculpture");
        set.add("hlcm_electric_csignlist.signapply.empname");
        List<IListColumn> columns = args.getListColumns();
        columns.forEach(item -> {
            if (set.contains(item.getListFieldKey())) {
                // A fixed column stays in place while the rest of the grid scrolls sideways, so
                // the employee photo and name stay visible.
                item.setFixed(true);
            }
        });
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Rows sort by task priority, then receive time, then signed date, all ascending. For
        // example, two tasks of equal priority appear with the earlier-received one first. This
        // runs after the parent's setFilter, so this order is the one set last.
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_electric_csignlist.signapply.signeddate asc");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // The parent handles the click first. The service then gets the same event along with this
        // plugin and the list key, so it can act on signing toolbar items for this list.
        ElectricSignService.getInstance().electricSignOpOfList(this, this.getView(), evt, "hlcm_electric_csignlist");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Windows opened by the service return here. The list key is passed back so the service
        // can match the result to this list.
        ElectricSignService.getInstance().closedCallBack(closedCallBackEvent, this.getView(), "hlcm_electric_csignlist", this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Message-box answers go to the service in the same way, together with the view and this
        // plugin.
        ElectricSignService.getInstance().confirmCallBack(messageBoxClosedEvent, this.getView(), "hlcm_electric_csignlist", this);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // This field name is the column key hlcm_electric_csignlist.signapply.empname with dots
        // written as underscores. Any other hyperlink keeps its default behaviour.
        if ("hlcm_electric_csignlist_signapply_empname".equals(fieldName)) {
            // The default link action is cancelled before openDetailPage runs, so a name click
            // opens only the detail page.
            args.setCancel(true);
            openDetailPage(args);
        }
    }
}
