/*
 * Handles the list for checking paper signatures. initialize looks up the activity id and, if it
 * is present, puts an activityins join filter in the show parameter. ContractService pins the
 * photo and name columns, setFilter applies a fixed ascending sort, and PaperSignService handles
 * clicks, closed windows and confirmations under the key hlcm_paper_checklist after the parent has
 * run.
 */
package kd.ssc.hstc.formplugin.web.contract.papersign;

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
 * 纸签-签署校验列表插件
 *
 */
public final class PaperSignCheckListPlugin extends ContractHandCommonListPlugin {

    @Override
    public void initialize() {
        super.initialize();
        // A null or 0 id for hlcm_papersign_check ends initialize early, and the list gets no join
        // filter.
        Long activityId = PaperSignService.getInstance().getActivityId("hlcm_papersign_check");
        if (null == activityId || 0 == activityId) {
            return;
        }
        // Rows whose activity instance belongs to another activity, or to none, are excluded
        // from the join. The filter is wrapped in a one-element list under the map key.
        QFilter qFilter = new QFilter("hlcm_paper_checklist.activityins.activity.id", "=", activityId);
        Map<String, List<QFilter>> map = new HashMap<>();
        map.put("hlcm_paper_checklist", Lists.newArrayList(qFilter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Passed to the list query through the MultEntity_JoinOnRelationMap custom parameter.
        formShowParameter.setCustomParam("MultEntity_JoinOnRelationMap", map);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Set<String> set = new HashSet<>();
        set.add("hlcm_paper_checklist.person.headsculpture");
        set.add("hlcm_paper_checklist.signapply.empname");
        // Pinning is delegated to ContractService, with the two exact field keys to freeze.
        ContractService.getInstance().beforeCreateListColumns(args, set);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Ascending by priority, then receive time, then signed date. For example, equal
        // priorities show the earlier-received task first.
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_paper_checklist.signapply.signeddate asc");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // The toolbar event is forwarded to the paper-signing service, which acts on this list
        // key.
        PaperSignService.getInstance().paperSignOpOfList(this, this.getView(), evt, "hlcm_paper_checklist");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Forwards the results of windows the service opened, so it can act on this list.
        PaperSignService.getInstance().closedCallBack(closedCallBackEvent, this.getView(), "hlcm_paper_checklist", this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Forwards message-box answers to the service in the same way.
        PaperSignService.getInstance().confirmCallBack(messageBoxClosedEvent, this.getView(), "hlcm_paper_checklist", this);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // The empname column key with underscores for dots. Only this link opens the detail page.
        if ("hlcm_paper_checklist_signapply_empname".equals(fieldName)) {
            // The default link handling is cancelled first so it does not run alongside the detail
            // page.
            args.setCancel(true);
            openDetailPage(args);
        }
    }
}
