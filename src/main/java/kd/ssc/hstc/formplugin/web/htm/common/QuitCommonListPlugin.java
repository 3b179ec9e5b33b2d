/*
 * List plugin shared by the quit task lists. setFilter sorts rows by the per-form rule from
 * QuitService, falling back to a default order. beforeCreateListColumns marks the person photo and
 * name columns of the quit bills as fixed. Hyperlink clicks on bill-name fields open either the
 * approval detail page or the processing detail page. Whether the page opens as processing depends
 * on the showpooltype custom parameter.
 */
package kd.ssc.hstc.formplugin.web.htm.common;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 离职基础列表单据插件
 */
public final class QuitCommonListPlugin extends BizTaskCommonList {

    /**
     * Column keys in bill.field form whose columns are marked fixed: the person photo and name for
     * each of the four quit bill types.
     */
    private static final Set<String> FIXED_SET = ImmutableSetUtil.of(
        "htm_coophandle.person.headsculpture",
        "htm_coophandle.person.name",
        "htm_interviewhandle.person.headsculpture",
        "htm_interviewhandle.person.name",
        "htm_quitapply.person.headsculpture",
        "htm_quitapply.person.name",
        "htm_quitapplyemp.person.headsculpture",
        "htm_quitapplyemp.person.name");

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        String billFormId = ((IListView) this.getView()).getBillFormId();
        // Default order used when QuitService has no rule for this form: higher priority first,
        // then earliest received.
        String orderStr = "tasklevelid.priority desc,receivetime asc";
        // QuitService returns "" for unknown form ids, which selects the default. For example,
        // "hstc_quitcoop_ql" gets the coop ordering, and any other id gets orderStr.
        event.setOrderBy(StringUtils.isEmpty(QuitService.getInstance().getOrderStr(billFormId)) ? orderStr
            : QuitService.getInstance().getOrderStr(billFormId));
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> columns = args.getListColumns();
        columns.forEach(item -> {
            if (FIXED_SET.contains(item.getListFieldKey())) {
                item.setFixed(true);
            }
        });
    }

    /**
     * 超链接点击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Default hyperlink handling is cancelled for every clicked field, including fields that
        // hyperLink does not route to a page.
        args.setCancel(true);
        IFormView formView = this.getView();
        String showPooltype = formView.getFormShowParameter().getCustomParam("showpooltype");
        // The primary key of the focused list row is used as the task id.
        long taskId = ObjectUtils.getLongValOfObject(((IListView) formView).getFocusRowPkId());
        // Starts as true; hyperLink turns it to false when the pool type is "completed".
        Boolean ifProcessing = true;
        hyperLink(fieldName, taskId, ifProcessing, showPooltype);
    }

    /**
     * Picks the detail page by field name. ifProcessing is forced to false for the "completed"
     * pool, and otherwise the caller's value is kept.
     */
    public void hyperLink(String fieldName, Long taskId, Boolean ifProcessing, String showPooltype) {
        if ("completed".equals(showPooltype)) {
            ifProcessing = false;
        }
        // 打开审批详情页
        if ("htm_quitapplyemp_bb_em_tid_name".equals(fieldName)
            || "htm_quitapply_bb_em_tid_name".equals(fieldName)) {
            TaskCommonService.getInstance().getApproveDetailPageParameter(getView(), taskId, ifProcessing);
        }
        // 打开处理详情页
        if ("htm_coophandle_quitapply_bb_em_tid_name".equals(fieldName)
            || "htm_interviewhandle_quitapply_bb_em_tid_name".equals(fieldName)) {
            // The coop-handling and interview-handling name links open the processing detail page
            // instead of the approval page.
            TaskCommonService.getInstance().getDetailPageParameter(getView(), taskId, ifProcessing);
        }
    }
}
