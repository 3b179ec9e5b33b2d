/*
 * Runs the list where paper signing is started. It mirrors the electronic lists but uses
 * PaperSignService for activity lookup and operations, and it logs the activity id and every
 * clicked item key. initialize adds an activityins join filter through the show parameter, the
 * column hook hands pinning to ContractService, and setFilter fixes the sort. Each override calls
 * ContractHandCommonListPlugin first and then the service with the key hlcm_paper_beginlist.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.formplugin.web.contract.common.ContractHandCommonListPlugin;
import kd.ssc.hstc.formplugin.web.contract.common.ContractService;

/**
 * 纸签-发起签署列表插件
 *
 */
public final class PaperSignBeginListPlugin extends ContractHandCommonListPlugin {

    /**
     * A class-wide logger shared by all instances. It records the activity id in initialize and
     * the item key on each toolbar click.
     */
    private static final Log LOG = LogFactory.getLog(PaperSignBeginListPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
        // A null or 0 activity id for hlcm_papersign_begin stops initialize before any filter is
        // built, and nothing is logged.
        Long activityId = PaperSignService.getInstance().getActivityId("hlcm_papersign_begin");
        if (null == activityId || 0 == activityId) {
            return;
        }
        // Keeps only joined rows whose activity instance belongs to this activity. The filter is
        // stored under the entity key hlcm_paper_beginlist.
        QFilter qFilter = new QFilter("hlcm_paper_beginlist.activityins.activity.id", "=", activityId);
        // The log line records the id that passed the null and 0 check.
        LOG.info("hlcm_paper_beginlist.activityins.activity.id:"  + activityId);
        Map<String, List<QFilter>> map = new HashMap<>();
        map.put("hlcm_paper_beginlist", Lists.newArrayList(qFilter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The map goes in the MultEntity_JoinOnRelationMap custom parameter, where the list query
        // picks it up.
        formShowParameter.setCustomParam("MultEntity_JoinOnRelationMap", map);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Set<String> set = new HashSet<>();
        set.add("hlcm_paper_beginlist.person.headsculpture");
        set.add("hlcm_paper_beginlist.signapply.empname");
        // ContractService does the pinning for the two keys in the set, the photo and
        // employee-name columns.
        ContractService.getInstance().beforeCreateListColumns(args, set);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Three ascending keys: priority, receive time, signed date. Ties on the first key fall to
        // the next.
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_paper_beginlist.signapply.signeddate asc");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // The item key is logged before any handling, so it is recorded even if the parent or the
        // service fails later.
        LOG.info("PaperSignBeginListPlugin.itemClick evt = {}", evt.getItemKey());
        super.itemClick(evt);
        // The paper-signing service gets this plugin, the view, the event and the list key to run
        // the selected toolbar operation.
        PaperSignService.getInstance().paperSignOpOfList(this, this.getView(), evt, "hlcm_paper_beginlist");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Closed windows opened by the service are routed back to it under this list key.
        PaperSignService.getInstance().closedCallBack(closedCallBackEvent, this.getView(), "hlcm_paper_beginlist", this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Confirmation answers are routed back to the service with the same context.
        PaperSignService.getInstance().confirmCallBack(messageBoxClosedEvent, this.getView(), "hlcm_paper_beginlist", this);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Only the empname link, the column key with underscores, is redirected. Other links keep
        // their default action.
        if ("hlcm_paper_beginlist_signapply_empname".equals(fieldName)) {
            // The default navigation is cancelled so that openDetailPage is the only action.
            args.setCancel(true);
            openDetailPage(args);
        }
    }
}
