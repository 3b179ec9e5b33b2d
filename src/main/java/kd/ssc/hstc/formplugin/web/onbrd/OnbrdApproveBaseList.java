/*
 * Customizes a list of onboarding approval tasks. When the form opens, it sets the caption. A
 * click on the name hyperlink column opens the task's detail page instead of the default link
 * action. It also removes the approval-status option whose value is "50" from every place a user
 * could pick it: the common filter, the scheme filter and the column compare-type dropdown. The
 * detail page opens in processing mode unless the "showpooltype" custom parameter equals
 * "completed".
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

public class OnbrdApproveBaseList extends BizTaskCommonList {

    /**
     * The same field key matches both the filter-panel column and the list column. Both the filter
     * trimming and the compare-type trimming depend on it.
     */
    private static final String HOM_ONBRDAPPROVE_APPROVESTATUS = "hom_onbrdapprove.approvestatus";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // The base setup runs first, so the caption set below replaces any caption it assigns.
        super.preOpenForm(args);
        FormShowParameter showParameter = (FormShowParameter) args.getSource();
        showParameter.setCaption(ResManager.loadKDString("信息审核", "OnbrdApproveBaseList_0", "ssc-hstc-formplugin",
            new Object[0]));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);

        final String fieldName = args.getHyperLinkClickEvent().getFieldName();

        // Only this column is intercepted. Cancelling the event stops the platform's default
        // hyperlink handling, so only the custom detail page opens.
        if ("hom_onbrdapprove_onboard_ba_em_name".equals(fieldName)) {
            args.setCancel(true);

            final IFormView formView = this.getView();

            final String showPooltype =
                formView.getFormShowParameter().getCustomParam("showpooltype");
            // The focused row's primary key is used as the task id. The cast holds because this
            // plugin is attached to a list view.
            final long taskId =
                ObjectUtils.getLongValOfObject(((IListView) formView).getFocusRowPkId());

            // For example, "completed" gives false (read-only detail), while any other value,
            // including a missing parameter, gives true.
            boolean ifProcessing = true;
            if ("completed".equals(showPooltype)) {
                ifProcessing = false;
            }

            TaskCommonService.getInstance().getDetailPageParameter(this.getView(), taskId, ifProcessing);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // The same status field can appear in the common filter list and in the scheme filter
        // list, so both are trimmed.
        resetComboItemWithApprovestatus(commonFilterColumns);

        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        resetComboItemWithApprovestatus(schemeFilterColumns);
    }

    /**
     * 过滤方案->审核状态，移除值为50的选项
     */
    private void resetComboItemWithApprovestatus(List<FilterColumn> filterColumns) {
        // The loop stops at the first column whose field key matches, because of the break below.
        // Later columns with the same key are left untouched.
        for (FilterColumn filterColumn : filterColumns) {
            final String fieldName = filterColumn.getFieldName();
            if (!HOM_ONBRDAPPROVE_APPROVESTATUS.equals(fieldName)) {
                continue;
            }

            // Filter column types other than these two leave comboItems null, so nothing is
            // removed for them.
            List<ComboItem> comboItems = null;
            if (filterColumn instanceof CommonFilterColumn) {
                comboItems = ((CommonFilterColumn) filterColumn).getComboItems();

            } else if (filterColumn instanceof SchemeFilterColumn) {
                comboItems = ((SchemeFilterColumn) filterColumn).getComboItems();
            }

            if (comboItems != null && !comboItems.isEmpty()) {
                // The list returned by getComboItems is edited in place; no new list is set back
                // on the column. For example, items with values 10, 50 and 60 become 10 and 60.
                comboItems.removeIf(comboItem -> "50".equals(comboItem.getValue()));
            }

            break;
        }
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);

        // The compare-type dropdown of the list column gets the same removal, so "50" can't be
        // chosen there either.
        if (HOM_ONBRDAPPROVE_APPROVESTATUS.equals(args.getListFieldKey())) {
            final List<ValueMapItem> comboItems = args.getComboItems();
            comboItems.removeIf(comboItem -> "50".equals(comboItem.getValue()));
        }
    }
}
