/*
 * List plugin for in-progress info-change approval tasks. It marks the person photo and name
 * columns as fixed. A click on the employee-name link opens the task detail page with ifProcessing
 * set to true.
 */
package kd.ssc.hstc.formplugin.web.infoAppravol;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 条目变更审批进行中列表插件
 */
public final class InfoApprovalBeingListPlugin extends BizTaskCommonList {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // The set is rebuilt on every call and holds the two column keys to mark as fixed.
        Set<String> set = new HashSet<>();
        set.add("hspm_infoapproval.person.headsculpture");
        set.add("hspm_infoapproval.person.name");
        List<IListColumn> columns = args.getListColumns();
        columns.forEach(item -> {
            if (set.contains(item.getListFieldKey())) {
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

        // Only the employee-name link is intercepted; other links keep their default handling
        // because cancel is not set for them.
        if ("hspm_infoapproval_employee_name".equals(fieldName)) {
            args.setCancel(true);
            IFormView formView = this.getView();
            // The primary key of the focused list row is used as the task id.
            long taskId = ObjectUtils.getLongValOfObject(((IListView) formView).getFocusRowPkId());

            // This true is the only difference from the finished-list plugin, which passes false.
            Boolean ifProcessing = true; // 进行中
            TaskCommonService.getInstance().getDetailPageParameter(getView(), taskId, ifProcessing);
        }
    }
}
