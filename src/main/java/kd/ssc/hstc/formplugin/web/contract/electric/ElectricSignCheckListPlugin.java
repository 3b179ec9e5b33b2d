/*
 * Handles the list for checking electronic signatures. initialize registers an activityins join
 * filter on the show parameter. Column pinning is delegated to ContractService with a set of field
 * keys, and setFilter sets a three-level ascending sort. Toolbar clicks, closed windows and
 * confirmations go through the parent first and then to ElectricSignService with the key
 * hlcm_electric_checklist.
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
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.formplugin.web.contract.common.ContractHandCommonListPlugin;
import kd.ssc.hstc.formplugin.web.contract.common.ContractService;

/**
 * 电签-签署校验列表插件
 *
 */
public final class ElectricSignCheckListPlugin extends ContractHandCommonListPlugin {

    @Override
    public void initialize() {
        super.initialize();
        // The activity id for hlcm_electricsign_check decides whether the join filter is added. A
        // null or 0 id returns at once.
        Long activityId = ElectricSignService.getInstance().getActivityId("hlcm_electricsign_check");
        if (null == activityId || 0 == activityId) {
            return;
        }
        // Joined rows whose activity instance belongs to another activity, or to none, are
        // excluded. The condition travels as a single-element list in a map keyed by entity.
        QFilter qFilter = new QFilter("hlcm_electric_checklist.activityins.activity.id", "=", activityId);
        Map<String, List<QFilter>> map = new HashMap<>();
        map.put("hlcm_electric_checklist", Lists.newArrayList(qFilter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The join filter is carried by the MultEntity_JoinOnRelationMap custom parameter, which
        // the list query reads.
        formShowParameter.setCustomParam("MultEntity_JoinOnRelationMap", map);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Set<String> set = new HashSet<>();
        set.add("hlcm_electric_checklist.person.headsculpture");
        set.add("hlcm_electric_checklist.signapply.empname");
        // The pinning step itself is delegated here. The set names the photo and employee-name
        // columns of this list by their exact field keys.
        ContractService.getInstance().beforeCreateListColumns(args, set);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Ascending by task priority, then receive time, then signed date. Rows of equal priority
        // and receive time fall back to the earlier signed date.
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_electric_checklist.signapply.signeddate asc");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // After the parent's handling, the service runs the electronic-signing toolbar operations
        // for this list key.
        ElectricSignService.getInstance().electricSignOpOfList(this, this.getView(), evt, "hlcm_electric_checklist");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The closed-window result is forwarded with the view, the list key and this plugin so the
        // service can update this list.
        ElectricSignService.getInstance().closedCallBack(closedCallBackEvent, this.getView(), "hlcm_electric_checklist", this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Message-box answers are forwarded to the service in the same way.
        ElectricSignService.getInstance().confirmCallBack(messageBoxClosedEvent, this.getView(), "hlcm_electric_checklist", this);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Matches the empname column key written with underscores. Other hyperlinks keep their
        // default behaviour.
        if ("hlcm_electric_checklist_signapply_empname".equals(fieldName)) {
            // The default link action is cancelled so only the detail page opens.
            args.setCancel(true);
            openDetailPage(args);
        }
    }
}
