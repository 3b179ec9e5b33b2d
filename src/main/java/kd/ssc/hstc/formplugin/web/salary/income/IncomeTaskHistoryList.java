/*
 * A list page over task-history records for income-proof bills (hcss_incomeproofhandle) that pins
 * the employee avatar and name columns. Each selected row's primary key is a task-history id, so
 * every action first looks up that task's billlongid and then works on the bill itself. Before a
 * guarded button runs, beforeItemClick checks the user's role and confirms that every linked bill
 * still exists, and it cancels the click otherwise. The resign flow runs in two steps that must
 * happen in order: itemClick validates the selection, caches the ids in the page cache under
 * listSelectedData_resign and opens a dialog; closedCallBack then reads those cached ids and runs
 * the resign operation once the dialog returns isOk.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.SWCServiceHelper;
import kd.ssc.hstc.common.constant.HCSSMappingConstant;
import kd.ssc.hstc.common.salary.IncomeConstants;
import kd.ssc.hstc.common.salary.SalaryConstants;

import org.apache.commons.lang3.StringUtils;

public final class IncomeTaskHistoryList extends IncomeTaskBaseList implements Serializable {
    private static final Log logger = LogFactory.getLog(IncomeTaskHistoryList.class);


    /**
     * 头像列
     */
    public static final String HEADSCULPTURE = "hcss_incomeproofhandle.employee.headsculpture";

    /**
     * 姓名列
     */
    public static final String NAME = "hcss_incomeproofhandle.employee.name";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Fixing both columns keeps the avatar and name visible while the user scrolls the wide
        // list sideways; getListColumn must find these keys in the list layout.
        args.getListColumn(HEADSCULPTURE).setFixed(true);
        args.getListColumn(NAME).setFixed(true);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        //获取点击按钮的标识
        final String itemKey = evt.getItemKey();
        // Only buttons listed in the permission map get the role check and the existence check;
        // other buttons pass straight to itemClick.
        if (HCSSMappingConstant.HCSS_PERMISSIN_MAP.containsKey(itemKey)){
            //权限校验
            if (!SSCPermissionServiceHelper.checkRole(HCSSMappingConstant.HCSS_PERMISSIN_MAP,itemKey,this.getView(),"40A+670S4LST","hcss_incomeproofhandle")){
                // Returning here skips the existence query, because the click is already refused.
                evt.setCancel(true);
                return;
            }

            ListSelectedRowCollection listSelectedData = this.getSelectedRows();
            if (listSelectedData != null && !listSelectedData.isEmpty()) {
                //从获取的listSelectedData中找出假删状态下的数据，提示需要更新查询条件
                //获取选中行记录的主键id集合
                Set<Long> idSet = listSelectedData.stream().
                        map(dd->(Long)dd.getPrimaryKeyValue())
                        .collect(Collectors.toSet());
                // The selected keys are task-history ids, not bill ids, so the bill ids have to be
                // read from the task-history records before the bills can be checked.
                QFilter idFilter=new QFilter("id","in",idSet);
                //根据选中行id查询出实体dypk 添加到一个List集合
                DynamicObject[] taskInfos = TaskService.getInstance().queryTaskHistory("id,billlongid", new QFilter[]{idFilter});
                // Collecting into a set removes duplicates, so two history tasks for the same bill
                // count as one bill in the size comparison below.
                Set<Long> billLongIds = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toSet());
                DynamicObjectCollection existingBills = QueryServiceHelper.query("hcss_incomeproofhandle", "id",new QFilter[] {new QFilter("id", "in", billLongIds)});
                /*
                 * 1.查询的总数量要和list集合总数量相等
                 * 2.不相等提示弹窗
                 */
                if (existingBills ==null||billLongIds.size()!=existingBills.size()){
                    getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。","IncomeTaskDetailEdit_8", "ssc-hstc-formplugin"));
                    evt.setCancel(true);
                }
            }
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        final String itemKey = evt.getItemKey();

        ListSelectedRowCollection listSelectedData = this.getSelectedRows();
        // Only operation buttons listed in ACTIONID_OPS run a bill operation; viewissuelog and
        // resign are handled in the branches below.
        if (IncomeConstants.ACTIONID_OPS.contains(itemKey)) {
            if (listSelectedData != null && !listSelectedData.isEmpty()) {
                //获取选中行记录的主键id集合
                Set<Long> idSet = listSelectedData.stream().
                        map(dd->(Long)dd.getPrimaryKeyValue())
                        .collect(Collectors.toSet());
                QFilter idFilter=new QFilter("id","in",idSet);
                DynamicObject[] taskInfos = TaskService.getInstance().queryTaskHistory("id,billlongid", new QFilter[]{idFilter});
                // This array is not de-duplicated, so each selected task passes its own bill id to
                // the operation, in the same order as the query result.
                Object[] billLongIds = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).toArray();
                OperateOption option=OperateOption.create();
                // The currbizappid variable tells the bill operation that it was started from the
                // hstc application.
                option.setVariableValue("currbizappid", "hstc");
                // The button key is also the operation code, so each button runs the operation of
                // the same name on the bills, not on the task records.
                OperationResult operationResult = OperationServiceHelper.executeOperate(itemKey, "hcss_incomeproofhandle", billLongIds, option);
                if (operationResult != null) {
                    if (operationResult.isSuccess()) {
                        IncomeConstants.showMessage(this.getView(), itemKey);
                    } else {
                        this.getView().showOperationResult(operationResult);
                    }
                }
                //发放后生成电子件
                if (itemKey.equals("issued")){
                    Map<String, Object> params = new HashMap<>(4);
                    params.put("pageId", this.getView().getPageId());
                    params.put("opNumber", itemKey);
                    params.put("operationResult", operationResult);
                    Map<String, Object> listValidatorMap = (Map)SWCServiceHelper.invokeHCSSService("IShareService", "previewIncomeProof", new Object[]{params});
                    if (listValidatorMap != null) {
                        List<FormShowParameter> paras = (List)listValidatorMap.get("paras");
                        if (!CollectionUtils.isEmpty(paras)) {
                            for (FormShowParameter para : paras) {
                                this.getView().showForm(para);
                            }
                        }
                    }
                }
                // Downloads run only when at least one bill succeeded; the service builds one
                // download URL per successful bill id, and each URL is sent to the browser
                // separately.
                if ("downcustomatt".equals(itemKey)&&operationResult!=null && !operationResult.getSuccessPkIds().isEmpty()) {
                    Map<String, Object> params = new HashMap<>(4);
                    params.put("successIds", operationResult.getSuccessPkIds());

                    //获取下载路径集合
                    Map<String, Object> downUrlsMap = (Map)SWCServiceHelper.invokeHCSSService("IShareService", "downUrls", new Object[]{params});
                    List<String> urlList = (List)downUrlsMap.get("data");
                    //逐个下载
                    urlList.forEach((url) -> {
                        this.getView().download(url);
                    });
                    //提示下载成功信息
                    IncomeConstants.showMessage(this.getView(),itemKey );

                }
            } else {
                // Every operation button needs at least one selected row; without one, only the
                // select prompt is shown.
                SalaryConstants.showMessage(this.getView(), "select");
            }
        } else if ("viewissuelog".equals(itemKey)) {
            // openIssueLogShowParameter comes from the base list; when it returns null, no form is
            // opened.
            ListShowParameter parameter = openIssueLogShowParameter(itemKey);
            if (parameter != null) {
                this.getView().showForm(parameter);
            }
        }else if ("resign".equals(itemKey)) {
            if (listSelectedData == null || listSelectedData.isEmpty()) {
                SalaryConstants.showMessage(this.getView(), "select");
                return;
            }
            // getBillLongIds comes from the base list and returns the parameter map for the
            // listValidator service, including the row collection under listSelectedData that is
            // read two lines below.
            Map<String, Object> params = getBillLongIds(listSelectedData,itemKey);
            Map<String, Object> listValidatorMap = (Map)SWCServiceHelper.invokeHCSSService("IShareService", "listValidator", new Object[]{params});
            if (null == listValidatorMap){
                logger.info("listValidatorMap is null");
                return;
            }
            // The ids are taken from the collection inside params, not from the page's selected
            // rows, and are stored as JSON in the page cache. The page cache keeps them until
            // closedCallBack runs after the dialog closes.
            Object[] selectIds = ((ListSelectedRowCollection)params.get("listSelectedData")).stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            this.getPageCache().put("listSelectedData_resign", SerializationUtils.toJsonString(selectIds));
            FormShowParameter formShowParameter = (FormShowParameter)listValidatorMap.get("data");
            // An error is shown only when validation failed and no dialog was returned; in every
            // other case the returned dialog is opened.
            if (!(Boolean)listValidatorMap.get("success")&&null==formShowParameter) {
                this.getView().showErrorNotification(String.valueOf(listValidatorMap.get("msg")));
                return;
            }
            // The action id hcss_dealresign is what closedCallBack matches to recognise that this
            // dialog has closed.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "hcss_dealresign"));
            //系统类型
            formShowParameter.setCustomParam("showway","hstc");
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String colKey = args.getFieldName();
        // A click on the print-count link is cancelled so that the default link behaviour does not
        // run, and the issue-log list opens instead, the same as the viewissuelog button.
        if ("hcss_incomeproofhandle_printnum".equals(colKey)) {
            args.setCancel(true);
            ListShowParameter parameter = openIssueLogShowParameter("viewissuelog");
            if (parameter != null) {
                this.getView().showForm(parameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        if ("hcss_dealresign".equals(actionId)) {
            // The dialog must return a map with isOk set to true; closing it without confirming
            // only logs the return data.
            if (returnData != null && (Boolean) ((Map) returnData).get("isOk")) {
                OperateOption option = OperateOption.create();
                // The legal entity chosen in the dialog is passed to the operation as a JSON
                // string in an operation variable, and ignoreFlag is set to 1.
                option.setVariableValue("lawentity", JSON.toJSONString(((Map) returnData).get("lawentity")));
                option.setVariableValue("ignoreFlag", "1");
                option.setVariableValue("currbizappid", "hstc");
                String listSelectedDataResignStr = this.getPageCache().get("listSelectedData_resign");
                // If nothing is cached, an empty id array is passed to the operation.
                Object[] selectedRows = new Object[0];
                if (!StringUtils.isEmpty(listSelectedDataResignStr)) {
                    selectedRows = SerializationUtils.fromJsonStringToList(listSelectedDataResignStr, Object.class).toArray();
                }
                // Resign runs on the bill entity using the ids cached in itemClick, so the cache
                // entry must have been written before the dialog was opened.
                OperationResult operationResult = OperationServiceHelper.executeOperate("resign", "hcss_incomeproofhandle", selectedRows, option);
                logger.info("operationResult info:{}", operationResult.getMessage());
                if (operationResult.isSuccess()) {
                    IncomeConstants.showMessage(this.getView(), "resign");
                    return;
                }
                this.getView().showOperationResult(operationResult);
            }else {
                logger.info("operationResult returnData is null returnData:{}",returnData);
            }
        }
    }
}
