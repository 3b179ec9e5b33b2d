/*
 * Base of the income-proof task lists (current and history tasks). A row's primary key is a task
 * id; the income-proof bill (hcss_incomeproofhandle) is the task's billlongid. openIssueLogShowParameter
 * builds the issue-log list of the selected rows' bills, or of the focused row's bill when none is
 * selected; getBillLongIds turns the selected rows into the bills an operation runs on.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.constant.HCSSMappingConstant;
import kd.ssc.hstc.common.salary.SalaryConstants;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

/**
 * 收入证明任务列表基础插件
 */
public class IncomeTaskBaseList extends BizTaskCommonList {

    /**
     * 收入证明单
     */
    public static final String INCOME_PROOF_ENTITY = "hcss_incomeproofhandle";

    /**
     * 收入证明发放日志
     */
    public static final String ISSUE_LOG_ENTITY = "hcss_issuelog";

    /**
     * 发放日志列表参数；无权限或未选数据时为null
     *
     * @param itemKey 按钮
     */
    protected ListShowParameter openIssueLogShowParameter(String itemKey) {
        if (!SSCPermissionServiceHelper.checkRole(HCSSMappingConstant.HCSS_PERMISSIN_MAP, itemKey, this.getView(),
            "40A+670S4LST", INCOME_PROOF_ENTITY)) {
            return null;
        }
        Object[] taskIds = this.getSelectedRows().getPrimaryKeyValues();
        if (taskIds.length == 0 && this.getFocusRowPkId() != null) {
            taskIds = new Object[] {this.getFocusRowPkId()};
        }
        List<Long> billIds = queryBillIds(taskIds);
        if (billIds.isEmpty()) {
            SalaryConstants.showMessage(this.getView(), "select");
            return null;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(ISSUE_LOG_ENTITY);
        parameter.getListFilterParameter().getQFilters().add(new QFilter("incomeproof", "in", billIds));
        return parameter;
    }

    /**
     * 选中任务对应的单据，作为单据服务的参数
     *
     * @param listSelectedData 选中的任务行
     * @param itemKey          按钮
     * @return listSelectedData: 单据行；opKey: 按钮
     */
    protected Map<String, Object> getBillLongIds(ListSelectedRowCollection listSelectedData, String itemKey) {
        ListSelectedRowCollection billRows = new ListSelectedRowCollection();
        for (Long billId : queryBillIds(listSelectedData.getPrimaryKeyValues())) {
            billRows.add(new ListSelectedRow(billId));
        }
        Map<String, Object> params = new HashMap<>(4);
        params.put("listSelectedData", billRows);
        params.put("opKey", itemKey);
        return params;
    }

    private List<Long> queryBillIds(Object[] taskIds) {
        QFilter[] filters = {new QFilter("id", "in", Arrays.asList(taskIds))};
        List<Long> billIds = new ArrayList<>();
        for (DynamicObject task : TaskService.getInstance().queryTask("billlongid", filters)) {
            billIds.add(task.getLong("billlongid"));
        }
        for (DynamicObject task : TaskService.getInstance().queryTaskHistory("billlongid", filters)) {
            billIds.add(task.getLong("billlongid"));
        }
        return billIds;
    }
}
