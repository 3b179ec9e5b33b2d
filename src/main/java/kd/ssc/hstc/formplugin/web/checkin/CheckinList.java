/*
 * Drives a list of check-in tasks: it reshapes the check-in status filter, remembers the chosen
 * status under the page cache key "checkinstatus", and shows only the action buttons that fit that
 * status. filterContainerInit and filterContainerSearchClick write that cache key, and
 * beforeBindData reads it through showOrHideBTN. A button click checks the task state, the
 * pre-handling rules and the permission, in that order. It then maps task ids to billlongid values
 * and asks the HR service what to show: a form with a close callback, a confirm box, or a message.
 * closedCallBack and confirmCallBack carry the flow on with chained dialogs, post-handling of
 * tasks and a refresh of the list.
 */
package kd.ssc.hstc.formplugin.web.checkin;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.HRServiceHelper;
import kd.ssc.hstc.common.CallOpShowTypeEnum;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.ShowErrorMsgUtils;

public final class CheckinList extends CheckinBaseList {

    private static final Log LOGGER = LogFactory.getLog(CheckinList.class);
    /**
     * Toolbar item keys. itemClick matches on them and showOrHideBTN toggles them.
     */
    private static final String ACT_BTNCONFIRMCHECKIN = "act_btnconfirmcheckin";
    private static final String ACT_BTNWAITCONFIRMCHECKIN = "act_btnwaitconfirmcheckin";
    private static final String ACT_BTNCONFIRMHASCHECKIN = "act_btnconfirmhascheckin";
    private static final String ACT_BTNCHECKINOVERDUE = "act_btncheckinoverdue";
    private static final String ACT_BTNBREAKUP = "act_breakup";
    /**
     * Check-in status values as the filter combo carries them; they are compared with the cached
     * status string.
     */
    private static final String CHECKINSTATUS_WAIT = "2";
    private static final String CHECKINSTATUS_WARN = "4";
    private static final String CHECKINSTATUS_WAITCONFIRM = "5";
    //"110" 代表全部
    public static final String CHECKINSTATUS_All = "110";
    /**
     * Form ids the service may return. Each is also used as the close callback action id, so
     * closedCallBack can route on the form that was closed.
     */
    private static final String HOM_ONBRDCONFIRMSINGLE = "hom_onbrdconfirmsingle";
    private static final String HOM_ONBRDCONFIRMCOUNT = "hom_onbrdconfirmcount";
    private static final String HOM_ONBRDCONFIRMMULTI = "hom_onbrdconfirmmulti";
    public static final String HOM_ONBRDBREAKUP = "hom_onbrdbreakup";
    public static final String HOM_WAITCHECKIN ="hom_waitcheckin";
    public static final String BTN_CONFIRMCHECKIN = "btn_confirmcheckin";
    public static final String ENTITY_HOM_WAITCONFIRM = "hom_waitconfirm";
    public static final String ENTITY_HOM_EXCEPTIONCHECKIN = "hom_exceptioncheckin";
    /**
     * Permission item ids passed to checkPer in validatePerm. PERM_ITEM_CONFIRMCHECKIN is checked
     * against two different entities.
     */
    public static final String PERM_ITEM_CONFIRMCHECKIN = "24IKGJCCX69+";
    public static final String PERM_ITEM_CONFIRMHASCHECKIN = "24IKK=KQM+0=";
    public static final String PERM_ITEM_CHECKINOVERDUE = "24IKIW3/MJ+Y";
    public static final String PERM_ITEM_BREAKUP = "24IKE4ZWX1B7";



    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        //处理报到状态的下拉项
        super.filterContainerInit(args);
        // The status combo can sit among the common columns or the scheme columns, so both lists
        // get the same rework.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        resetComboItemWithApprovestatus(commonFilterColumns);
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        resetComboItemWithApprovestatus(schemeFilterColumns);
    }


    @Override
    public void setFilter(SetFilterEvent event) {
        // Runs super first so the base filters are in the list before any are pruned.
        super.setFilter(event);
        List<QFilter> qFilterList = event.getQFilters();
        Iterator<QFilter> iterator= qFilterList.iterator();
        // Uses an explicit iterator because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        while (iterator.hasNext()){
            QFilter next = iterator.next();
            String property = next.getProperty();
            if("hom_onbrdcheckin.checkinstatus".equals(property)){
                String value = (String)next.getValue();
                // The "110" status filter is removed, so the query is not limited by status at
                // all, which is what choosing "不限" is meant to give.
                if(CHECKINSTATUS_All.equals(value)){
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);

        SearchClickEvent searchClickEvent = args.getSearchClickEvent();
        //查询条件 status
        Map<String,List<Map<String,List<Object>>>>  filterValues = searchClickEvent.getFilterValues();
        // Each custom filter entry holds parallel lists under "FieldName" and "Value", and only
        // the first element of each is read. If several entries name the status field, the last
        // one wins.
        List<Map<String,List<Object>>>  customFilterList = filterValues.get("customfilter");
        Object checkinstatus = null;
        for(Map<String,List<Object>>  customFilter:customFilterList){
            List<Object> fieldNameList = customFilter.get("FieldName");
            if(fieldNameList.get(0).equals("hom_onbrdcheckin.checkinstatus")){
                List<Object> valueList = customFilter.get("Value");
                checkinstatus = valueList.get(0);
            }
        }
        String checkinstatusPageCache = this.getPageCache().get("checkinstatus");
        // When the search carries no status, the status cached from the earlier search or from the
        // default is kept.
        if(checkinstatus ==null && checkinstatusPageCache != null){
            checkinstatus = checkinstatusPageCache;
        }
        // For example, picking "2" caches "2", while picking "110" caches null, so showOrHideBTN
        // later hides every action button.
        if(checkinstatus != null && !CHECKINSTATUS_All.equals(checkinstatus)){
            this.getPageCache().put("checkinstatus",String.valueOf(checkinstatus));
        }else{
            this.getPageCache().put("checkinstatus",null);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Button visibility is worked out again on every bind, after the search handler has
        // updated the cached status.
        showOrHideBTN();
    }

    /**
     * Maps the cached status to the buttons to show: "2" shows confirm check-in; "4" shows
     * confirm-has-checked-in and overdue; "5" shows wait-confirm and breakup. Every other value,
     * null included, hides all five buttons.
     */
    protected void showOrHideBTN(){
        String checkinstatus = this.getPageCache().get("checkinstatus");//状态
        if(CHECKINSTATUS_WAIT.equals(checkinstatus)){//待报到
            this.getView().setVisible(true, ACT_BTNCONFIRMCHECKIN);
            this.getView().setVisible(false,ACT_BTNWAITCONFIRMCHECKIN,ACT_BTNCONFIRMHASCHECKIN,ACT_BTNCHECKINOVERDUE,ACT_BTNBREAKUP);
        }else if(CHECKINSTATUS_WARN.equals(checkinstatus)){//报到预警
            this.getView().setVisible(true, ACT_BTNCONFIRMHASCHECKIN, ACT_BTNCHECKINOVERDUE);
            this.getView().setVisible(false,ACT_BTNWAITCONFIRMCHECKIN,ACT_BTNCONFIRMCHECKIN,ACT_BTNBREAKUP);
        }else if(CHECKINSTATUS_WAITCONFIRM.equals(checkinstatus)){//待确认报到
            this.getView().setVisible(true, ACT_BTNWAITCONFIRMCHECKIN, ACT_BTNBREAKUP);
            this.getView().setVisible(false,ACT_BTNCONFIRMCHECKIN,ACT_BTNCONFIRMHASCHECKIN,ACT_BTNCHECKINOVERDUE);
        }
        else{
            this.getView().setVisible(false,ACT_BTNCONFIRMCHECKIN,ACT_BTNWAITCONFIRMCHECKIN,ACT_BTNCONFIRMHASCHECKIN,ACT_BTNCHECKINOVERDUE, ACT_BTNBREAKUP);
        }
    }



    @Override
    public void itemClick(ItemClickEvent evt) {
        // The selected rows' primary keys are task ids. They are validated as tasks and only
        // turned into billlongid values by getBilllongids.
        String itemKey = evt.getItemKey();
        IListView formView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = formView.getSelectedRows();
        List<Long> taskIds = selectedRows.stream().map(selectedRow -> {
            Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
            return ObjectUtils.getLongValOfObject(primaryKeyValue);
        }).collect(Collectors.toList());

        // Only the five check-in buttons are handled here; any other item goes to super.itemClick.
        if(ACT_BTNCONFIRMCHECKIN.equals(itemKey) || ACT_BTNWAITCONFIRMCHECKIN.equals(itemKey) || ACT_BTNCONFIRMHASCHECKIN.equals(itemKey)
            || ACT_BTNBREAKUP.equals(itemKey) || ACT_BTNCHECKINOVERDUE.equals(itemKey)){
            //校验任务状态
            if(validateStatus(formView, taskIds)){return;}
            //终止和报到超期不做办理前校验，其余校验事务状态、任务所有者等
            if(!ACT_BTNBREAKUP.equals(itemKey) && !ACT_BTNCHECKINOVERDUE.equals(itemKey)){
                if(validateBeforeHandling(formView,taskIds)){return;}
            }
            //校验权限
            if(!validatePerm(itemKey,formView)){return;}

            Map<String, Object> resultMap;
            // The service takes check-in record ids (billlongid), not task ids, so the task ids
            // are converted first.
            List<Long> billlongids = this.getBilllongids(taskIds);
            if(ACT_BTNBREAKUP.equals(itemKey)){//终止
                // Breakup and overdue pass a null actionId and name their own entity and
                // operation.
                resultMap = callHomService(billlongids, null, ENTITY_HOM_WAITCONFIRM, "breakup");
            }else if(ACT_BTNCHECKINOVERDUE.equals(itemKey)){//报到超期
                resultMap = callHomService(billlongids, null, ENTITY_HOM_EXCEPTIONCHECKIN, "btn_checkinoverdue");
            }else{//确认报到 ACT_BTNCONFIRMCHECKIN ACT_BTNWAITCONFIRMCHECKIN ACT_BTNCONFIRMHASCHECKIN
                // The three confirm buttons all use the same call: actionId and operation are
                // btn_confirmcheckin against hom_waitcheckin.
                resultMap = callHomService(billlongids, BTN_CONFIRMCHECKIN, HOM_WAITCHECKIN, BTN_CONFIRMCHECKIN);
            }
            // 获取接口返回结果，进行弹窗展示
            boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
            String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));

            // 任务、事务相关校验错误提示
            if(!ifSuccess){
                formView.showErrorNotification(msg);
            }
            String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
            // Three outcomes follow from showtype: open a form, ask for confirmation, or hand the
            // message to showMsg.
            if(CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)){
                FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");
                String formId = formShowParameter.getFormId();
                // The callback id equals the form id so closedCallBack can route on it. A form id
                // outside these four opens with no close callback.
                if(HOM_ONBRDCONFIRMSINGLE.equals(formId)){
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDCONFIRMSINGLE));
                }else if(HOM_ONBRDCONFIRMCOUNT.equals(formId)){
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDCONFIRMCOUNT));
                }else if(HOM_ONBRDCONFIRMMULTI.equals(formId)){
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDCONFIRMMULTI));
                }else if(HOM_ONBRDBREAKUP.equals(formId)){
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDBREAKUP));
                }
                // Every form opened from this list gets the custom parameter "showway" set to
                // "hstc".
                formShowParameter.setCustomParam("showway","hstc");
                formView.showForm(formShowParameter);
            }else if(CallOpShowTypeEnum.SHOW_CONFIRM_FORM.getValue().equals(showType)){
                Map<String, Object> confirmMap = (Map<String, Object>)resultMap.get("confirmmap");
                String formId =  ObjectUtils.getStringValOfObject(confirmMap.get("formId"));
                // Only the exception check-in confirmation is shown. Its callback id is the form
                // id, which confirmCallBack routes on.
                if(ENTITY_HOM_EXCEPTIONCHECKIN.equals(formId)){
                    String confirmMsg = ObjectUtils.getStringValOfObject(confirmMap.get("message"));
                    this.getView().showConfirm(confirmMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(formId, this));
                }
            }
            else{
                CallOpShowTypeEnum.showMsg(formView,showType,msg);
            }
        }else{
            super.itemClick(evt);
        }

    }

    /**
     * @param billlongids hom_onbrdcheckin.id
     * @param actionId action id
     * @return HOM传回的结果
     */
    protected static Map<String, Object> callHomService(List<Long> billlongids,String actionId,String formId,String oper) {
        // params carries actionId (null for breakup and overdue) and onbrdIdList. The service
        // takes the arguments formId, oper, null and params, and the raw result is logged at info
        // level before being returned.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        params.put("actionId", actionId);
        params.put("onbrdIdList", billlongids);
        Map<String, Object> resultMap = (Map<String, Object>)HRServiceHelper.invokeHRHomService("IShowFormService", "getShowParameterByOp",
                new Object[]{formId, oper, null, params});
        LOGGER.info("checkinList invoke hom service result is {}", resultMap);
        return resultMap;
    }

    /**
     * Picks the entity and permission item for each button. A key that matches no branch returns
     * false.
     */
    protected static boolean validatePerm(String itemKey, IFormView formView) {
        boolean checkPermission = false;
        if(ACT_BTNCONFIRMCHECKIN.equals(itemKey)){
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, HOM_WAITCHECKIN,PERM_ITEM_CONFIRMCHECKIN);
        }else if(ACT_BTNWAITCONFIRMCHECKIN.equals(itemKey)){
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, ENTITY_HOM_WAITCONFIRM,PERM_ITEM_CONFIRMCHECKIN);
        }else if(ACT_BTNCONFIRMHASCHECKIN.equals(itemKey)){
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, ENTITY_HOM_EXCEPTIONCHECKIN,PERM_ITEM_CONFIRMHASCHECKIN);
        }else if(ACT_BTNCHECKINOVERDUE.equals(itemKey)) {
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, ENTITY_HOM_EXCEPTIONCHECKIN,PERM_ITEM_CHECKINOVERDUE);
        }else if(ACT_BTNBREAKUP.equals(itemKey)){
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, ENTITY_HOM_WAITCONFIRM,PERM_ITEM_BREAKUP);
        }
        return checkPermission;
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // actionId is the form id that itemClick or an earlier callback registered on the closed
        // form.
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        IFormView listView = this.getView();


        // Single confirm and breakup show the returned "msg" as a success notification when data
        // came back. The list is refreshed even when the dialog closed with no data.
        if(HOM_ONBRDCONFIRMSINGLE.equals(actionId) || HOM_ONBRDBREAKUP.equals(actionId)){
            if(returnData instanceof Map){
                Map<String,Object> returnDataMap = (Map<String,Object>)returnData;
                CallOpShowTypeEnum.showMsg(listView,CallOpShowTypeEnum.SHOW_SUCCESSNOTIFICATION.getValue(),ObjectUtils.getStringValOfObject(returnDataMap.get("msg")));
            }
            TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
        }else if(HOM_ONBRDCONFIRMCOUNT.equals(actionId)){
            // The count dialog returns onbrdIdList, fitIds and allperson. They are sent back to
            // the service with actionId hom_onbrdconfirmcount, which may open the multi dialog,
            // and its close lands in the branch below.
            if(returnData instanceof Map){
                Map<String,Object> returnDataMap = (Map<String,Object>)returnData;
                List<Long> onbrdIds =(List<Long>)returnDataMap.get("onbrdIdList");
                List<Long> fitIds =(List<Long>)returnDataMap.get("fitIds");
                Integer allperson =(Integer)returnDataMap.get("allperson");
                // When fitIds is missing or empty nothing more happens here, and the list is not
                // refreshed.
                if(fitIds != null && !fitIds.isEmpty()){
                    Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
                    params.put("actionId", HOM_ONBRDCONFIRMCOUNT);
                    params.put("onbrdIdList", onbrdIds);
                    params.put("allperson", allperson);
                    params.put("fitIds", fitIds);
                    Map<String, Object> resultMap = (Map<String, Object>)HRServiceHelper.invokeHRHomService("IShowFormService", "getShowParameterByOp",
                            new Object[]{HOM_WAITCHECKIN, BTN_CONFIRMCHECKIN, null, params});
                    // 获取接口返回结果，进行弹窗展示
                    boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
                    String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));

                    // 任务、事务相关校验错误提示
                    if(!ifSuccess){
                        listView.showErrorNotification(msg);
                    }
                    String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
                    // Only a hom_onbrdconfirmmulti form gets a close callback here; any other
                    // returned form opens without one.
                    if(CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)){
                        FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");
                        String formId = formShowParameter.getFormId();
                        if(HOM_ONBRDCONFIRMMULTI.equals(formId)){
                            formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDCONFIRMMULTI));
                        }
                        formShowParameter.setCustomParam("showway","hstc");
                        listView.showForm(formShowParameter);
                    }else{
                        CallOpShowTypeEnum.showMsg(listView,showType,msg);
                    }
                }
            }
        }else if(HOM_ONBRDCONFIRMMULTI.equals(actionId)){
            // The multi dialog returns the chosen rows as a collection. An empty collection ends
            // the branch without a service call or refresh.
            if(returnData instanceof DynamicObjectCollection){
                DynamicObjectCollection collection =(DynamicObjectCollection) returnData;
                if(!collection.isEmpty()){
                    Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
                    params.put("actionId", HOM_ONBRDCONFIRMMULTI);
                    params.put("childViewDataObject", collection);
                    Map<String, Object> resultMap = (Map<String, Object>)HRServiceHelper.invokeHRHomService("IShowFormService", "getShowParameterByOp",
                            new Object[]{HOM_WAITCHECKIN, BTN_CONFIRMCHECKIN, null, params});
                    // 获取接口返回结果，进行弹窗展示
                    boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
                    String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));

                    // 任务、事务相关校验错误提示
                    if(!ifSuccess){
                        listView.showErrorNotification(msg);
                    }
                    String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
                    if(CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)){
                        FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");

                        // The returned form's "onbrdIdList" parameter holds billlongid values.
                        // They are mapped back to task ids because post-handling works on tasks.
                        List<Long> billlongids = formShowParameter.getCustomParam("onbrdIdList");//入职引导表的id
                        QFilter billlongidFilter = new QFilter("billlongid", "in", billlongids);
                        DynamicObject[] taskInfos = TaskService.getInstance().queryTask("id", new QFilter[]{billlongidFilter});
                        formShowParameter.setCustomParam("showway", "hstc");
                        // The form is opened first; the tasks are then passed to post-handling
                        // with the PROCESSED result type right away, without waiting for that form
                        // to close.
                        this.getView().showForm(formShowParameter);
                        Map<String, Object> paramsMap = new HashMap<>(2);
                        paramsMap.put("isFromList", true);
                        paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
                        List<Long> taskIds = Arrays.stream(taskInfos).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                        TaskHandleService.getInstance().doSomethingsAfterHandled(listView, taskIds, paramsMap);
                    }else{
                        CallOpShowTypeEnum.showMsg(this.getView(),showType,msg);
                    }
                    // Refreshes the task tree and list after both the form outcome and the message
                    // outcome.
                    TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
                }
            }
        }else{
            // Action ids not handled here are passed to the base class.
            super.closedCallBack(closedCallBackEvent);
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        IFormView listView = this.getView();
        // Only Yes runs the overdue operation. The refresh at the end runs for any answer, Cancel
        // included.
        if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            if(ENTITY_HOM_EXCEPTIONCHECKIN.equals(actionId)){
                // The selection is read again when the confirm box closes; nothing is carried over
                // from the click that opened it.
                List<Long> taskIds = ((IListView)listView).getSelectedRows().stream().map(selectedRow -> {
                    Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
                    return ObjectUtils.getLongValOfObject(primaryKeyValue);
                }).collect(Collectors.toList());
                List<Long> billlongids = this.getBilllongids(taskIds);
                OperateOption option = OperateOption.create();
                // 设置操作来源应用为hstc
                option.setVariableValue("currbizappid", "hstc");
                // The overdue action runs here as a direct "checkinoverdue" operation on the
                // exception check-in entity, not through the HR service.
                OperationResult operationResult = OperationServiceHelper.executeOperate("checkinoverdue",ENTITY_HOM_EXCEPTIONCHECKIN,billlongids.toArray(new Long[0]),option);
                // Post-handling runs only when the operation succeeded. The operation result is
                // shown either way, and a null result skips post-handling.
                if(operationResult != null && operationResult.isSuccess()){
                    // 操作成功后执行任务后置处理
                    Map<String, Object> paramsMap = new HashMap<>(2);
                    paramsMap.put("isFromList", true);
                    paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
                    TaskHandleService.getInstance().doSomethingsAfterHandled(listView, taskIds, paramsMap);
                }
                listView.showOperationResult(operationResult);

            }
        }
        TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
    }

    /**
     * Looks up the tasks by id and reads their billlongid. The result follows the query's row
     * order, not the input order, and ids with no matching task are dropped.
     */
    protected List<Long> getBilllongids(List<Long> taskIds){
        QFilter idFilter = new QFilter("id", "in", taskIds);
        DynamicObject[] taskInfos = TaskService.getInstance().queryTask("billlongid", new QFilter[]{idFilter});
        List<Long> billlongids = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toList());
        return billlongids;
    }

    /**
     * Changes the status combo list in place: the "3" item is removed and "不限" is put first. The
     * default comes from the cached status, or is "110" when none is cached. For example, with an
     * empty cache the default and the cache both become "110", so showOrHideBTN hides every
     * button.
     */
    protected void resetComboItemWithApprovestatus(List<FilterColumn> filterColumns){
        for(FilterColumn filterColumn:filterColumns){
            String fieldName = filterColumn.getFieldName();
            if(!"hom_onbrdcheckin.checkinstatus".equals(fieldName)){continue;}
            //报到状态
            List<ComboItem> comboItems = null;
            if(filterColumn instanceof CommonFilterColumn){
                CommonFilterColumn column = (CommonFilterColumn)filterColumn;
                comboItems = column.getComboItems();
            }else if(filterColumn instanceof SchemeFilterColumn){
                SchemeFilterColumn schemeColumn = (SchemeFilterColumn)filterColumn;
                comboItems = schemeColumn.getComboItems();
            }
            if(comboItems != null && !comboItems.isEmpty()){
                //去除值为"3"的选项，并在首位新增"不限"
                comboItems.removeIf(comboItem -> "3".equals(comboItem.getValue()));
                comboItems.add(0,new ComboItem(new LocaleString(ResManager.loadKDString("不限", "HstcAppHomePlugin_3", "ssc-hstc-formplugin", new Object[0])), CHECKINSTATUS_All));
                String checkinstatus = this.getPageCache().get("checkinstatus");
                if(StringUtils.isEmpty(checkinstatus)){
                    // Writing the default into the cache here lets the first search and bind see a
                    // status even before the user picks one.
                    filterColumn.setDefaultValue(comboItems.get(0).getValue());
                    this.getPageCache().put("checkinstatus",comboItems.get(0).getValue());
                }else{
                    filterColumn.setDefaultValue(checkinstatus);
                }
            }
            // The loop stops after the first status column, even when that column had no combo
            // items to change.
            break;
        }
    }

    /**
     * Returns true when there are errors, so a true result means stop. The errors are shown per
     * task before returning.
     */
    protected static boolean validateBeforeHandling(IFormView formView, List<Long> taskIds) {
        // 任务、事务相关校验错误提示
        Map<String, Object> beforeParamsMap = new HashMap<>(2);
        // putIfAbsent on this new map acts the same as put.
        beforeParamsMap.putIfAbsent("operationResultType", OperationResultType.PROCESSED.getValue());
        beforeParamsMap.putIfAbsent("isFromList", Boolean.TRUE);
        Map<Long, List<String>> errorTipsMap = TaskHandleService.getInstance().validateBeforeHandling(formView, taskIds, beforeParamsMap);
        // A null or empty error map counts as passing.
        if(errorTipsMap != null && !errorTipsMap.isEmpty()){
            ShowErrorMsgUtils.showValidateBeforeHandlingMsg(formView, taskIds, errorTipsMap);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the tasks are not in a handling state. The list is refreshed first so the
     * rows that no longer qualify update on screen.
     */
    protected static boolean validateStatus(IFormView formView, List<Long> taskIds) {
        boolean validateResult = TaskService.getInstance().opValidateTaskIsHandlingState(formView, taskIds);
        if(!validateResult){
            TaskCommonService.getInstance().refreshTaskTreeAndList(formView);
            return true;
        }
        return false;
    }
}
