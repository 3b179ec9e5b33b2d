/*
 * Handles the paper-signing list for completed or company signing. It follows the same steps as
 * the other paper lists. initialize registers an activityins join filter when an activity id
 * exists, ContractService pins two columns, and setFilter sets a three-key ascending sort. User
 * actions pass through the parent first and then to PaperSignService with the key
 * hlcm_paper_complist.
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
 * 纸签-签署列表插件
 *
 */
public final class PaperSignComListPlugin extends ContractHandCommonListPlugin {

    @Override
    public void initialize() {
        super.initialize();
        // The activity id for hlcm_papersign_comp gates the join filter. A null or 0 id returns
        // without touching the show parameter.
        Long activityId = PaperSignService.getInstance().getActivityId("hlcm_papersign_comp");
        if (null == activityId || 0 == activityId) {
            return;
        }
        // Joined rows whose activity instance belongs to another activity, or to none, are
        // excluded. The filter is stored as a single-element list under the entity key.
        QFilter qFilter = new QFilter("hlcm_paper_complist.activityins.activity.id", "=", activityId);
        Map<String, List<QFilter>> map = new HashMap<>();
        map.put("hlcm_paper_complist", Lists.newArrayList(qFilter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The list reads the MultEntity_JoinOnRelationMap custom parameter when it builds its
        // multi-entity query.
        formShowParameter.setCustomParam("MultEntity_JoinOnRelationMap", map);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Set<String> set = new HashSet<>();
        set.add("hlcm_paper_complist.person.headsculpture");
        set.add("hlcm_paper_complist.signapply.empname");
        // ContractService freezes the columns whose field keys are in the set, the photo and the
        // employee name.
        ContractService.getInstance().beforeCreateListColumns(args, set);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Sorts ascending by priority, then receive time, then signed date. Ties on one key are
        // broken by the next.
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_paper_complist.signapply.signeddate asc");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // After the parent runs, the paper-signing service handles the toolbar item for this list
        // key.
        PaperSignService.getInstance().paperSignOpOfList(this, this.getView(), evt, "hlcm_paper_complist");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Window results are routed back to the service that opened the window.
        PaperSignService.getInstance().closedCallBack(closedCallBackEvent, this.getView(), "hlcm_paper_complist", this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Confirmation answers go back to the service with the view and the list key.
        PaperSignService.getInstance().confirmCallBack(messageBoxClosedEvent, this.getView(), "hlcm_paper_complist", this);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // The empname hyperlink, written with underscores, is the only one redirected to the
        // detail page.
        if ("hlcm_paper_complist_signapply_empname".equals(fieldName)) {
            // The default navigation is cancelled so only openDetailPage acts.
            args.setCancel(true);
            openDetailPage(args);
        }
    }
}
