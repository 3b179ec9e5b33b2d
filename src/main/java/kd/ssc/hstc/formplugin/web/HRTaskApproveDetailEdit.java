/*
 * Drives an approval detail page for one shared-service task, with the task's business bill opened
 * inside the "billcontainer" area as a child view. When the page first binds, it copies the show
 * parameters into the page cache once. It then builds the decision-item choices, the toolbar
 * buttons that relay to the bill, the saved opinion and the attachments. Field changes and button
 * clicks switch which controls are visible. Save writes the task record in its own transaction,
 * and submit sends one parameter map to SSCServiceHelper.taskApproveSubmit. Almost every method
 * shares state through page-cache keys such as taskid, pageID, withdrawal, nodeItemId, isMustInput
 * and the cached pass and fail opinions.
 */
package kd.ssc.hstc.formplugin.web;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.engine.dynprocess.freeflow.WFRejectNodesModel;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkFlowFormServiceHelper;
import kd.ssc.hstc.business.repository.TaskAppropinionsRepository;
import kd.ssc.hstc.business.repository.TaskDecisionitemRepository;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.business.repository.TaskParamcontrolRepository;
import kd.ssc.hstc.business.repository.TaskRepository;
import kd.ssc.hstc.business.repository.TaskbillChildRepository;
import kd.ssc.hstc.business.repository.TaskbillRepository;
import kd.ssc.hstc.business.service.ArtiCheckPointService;
import kd.ssc.hstc.business.service.TaskApproveService;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.service.TaskServiceHelper;
import kd.ssc.hstc.business.service.WorkflowService;
import kd.ssc.hstc.business.servicehelper.SSCServiceHelper;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.common.enums.ApproveOriginEnum;
import kd.ssc.hstc.formplugin.web.common.TaskApproveHrBaseFormPlugin;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.formplugin.web.detail.enums.MsgTypeEnum;
import kd.ssc.hstc.formplugin.web.detail.util.BillAttributeControlUtil;
import kd.ssc.hstc.formplugin.web.detail.util.LogBuildUtil;
import kd.ssc.hstc.formplugin.web.detail.util.WithdrawalSelectorUtil;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Registered as the click, F7-selection and row-click listener for its own controls. Much of the
 * page layout is decided before binding, and clicks, field changes and dialog callbacks then route
 * through the methods below.
 */
public final class HRTaskApproveDetailEdit extends TaskApproveHrBaseFormPlugin implements RowClickEventListener, BeforeF7SelectListener, AfterF7SelectListener {
    private static final Log log = LogFactory.getLog(HRTaskApproveDetailEdit.class);

    private static final String FORM_APPROVALPENDING = "task_approvalpending";

    private static final String FORM_DHC_INQUIRYBILL = "dhc_inquirybill";

    private static final String CBK_CHOSE_OPINION = "chooseOpinion";
    // 是否必输的缓存名称
    private static final String FIELD_ISMUSTINPUT = "isMustInput";

    /**
     * Value written to the isMustInput cache entry when the current decision item must be filled.
     * doSubmitNew compares the cached entry with this constant before it accepts a rejection.
     */
    private static final String IS_MUSTINPUT = "0";

    /**
     * Value written to the isMustInput cache entry when the current decision item is optional, so
     * the submit-time check lets an empty decision item through.
     */
    private static final String IS_NOT_MUSTINPUT = "1";

    private static final String DECISION_REJECTION = "decisionrejection";

    private static final String LABEL_FOLD_OP = "foldapproveop";

    private static final String LABEL_UNFOLD_OP = "unfoldapproveop";

    private static final String CALL_BACK_ADD_SIGN = "call_back_add_sign";

    @Override
    public void initialize() {
        super.initialize();
        TextEdit opinionField = getControl("opinion");
        opinionField.addButtonClickListener(this);
        addClickListeners("save", "submit", "submitandnext", "cancelpending", "cancelrescan", "nexttask", "pendingopinion", "rescanopinion", "approvalrecordtabpage", "pauserecordpanel", "withdrawal", "decisionrejection");
    }

    /**
     * The bill info and decision-item relation ids are loaded once, when listeners are registered.
     * The curdecisionitem F7 filter below captures them, so a selection dialog opened later still
     * uses these values, even if the task's relations change while the page is open.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Long taskId = TaskApproveFormHelper.getCustomParam(this.getView(), "taskid", Long.class);
        Map<String, List<Long>> billInfo = WorkflowService.getTaskBillInfo(Collections.singletonList(taskId));
        List<Long> relationIds = WorkflowService.getDecisionItemId(Collections.singletonList(taskId));
        BasedataEdit curDecisionItem = this.getControl("curdecisionitem");
        curDecisionItem.addBeforeF7SelectListener(event -> {
            // No custom filter is added when the task has no related decision items, so the F7
            // then lists whatever the base-data rules allow. Otherwise the list is limited to the
            // related ids, combined by AND with the base-data filter of the task's shared-service
            // center.
            if (!CollectionUtils.isEmpty(relationIds)) {
                QFilter idFilter = new QFilter("id", "in", relationIds);
                // Only the first sscid entry is used, so the map returned for this task must hold
                // a non-empty sscid list, or get(0) throws when the F7 opens.
                QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("task_decisionitem", billInfo.get("sscid").get(0));
                event.addCustomQFilter(idFilter.and(baseDataFilter));
            }

        });
        BasedataEdit pendingopinions = this.getControl("pendingopinions");
        pendingopinions.addBeforeF7SelectListener(this);
        pendingopinions.addAfterF7SelectListener(this);
        this.addClickListeners(LABEL_FOLD_OP, LABEL_UNFOLD_OP);
    }

    /**
     * Builds the show parameters for the embedded bill. It checks the form metadata to choose a
     * bill or base-data parameter with the bill id as primary key. It then passes the task context
     * down as custom params and records the child page id that later lookups depend on.
     */
    public FormShowParameter doOpenStandardBillView() {
        String billID = TaskApproveFormHelper.getCustomParam(this.getView(), "billid", String.class);
        String metadatatType = TaskApproveFormHelper.getCustomParam(this.getView(), "billnumber", String.class);
        String bindform = TaskApproveFormHelper.getCustomParam(this.getView(), "bindform", String.class);
        Long taskid = TaskApproveFormHelper.getCustomParam(this.getView(), "taskid", Long.class);
        String pooltype = TaskApproveFormHelper.getCustomParam(this.getView(), "pooltype", String.class);
        String pooltypeMyTask = TaskApproveFormHelper.getCustomParam(this.getView(), "pooltype-mytask", String.class);
        boolean ifProcessing = TaskApproveFormHelper.getCustomParam(this.getView(), "ifProcessing", Boolean.class);
        // bindform falls back to billnumber, so a task with no separate bound form opens its own
        // bill form.
        if (bindform == null) {
            bindform = metadatatType;
        }

        String aimFormId = MetadataDao.getIdByNumber(bindform, MetaCategory.Form);
        // Stays a plain FormShowParameter, without a primary key, when the form number has no
        // metadata id or its model type is neither BillFormModel nor BaseFormModel.
        FormShowParameter showParam = new FormShowParameter();
        if (StringUtils.isNotEmpty(aimFormId)) {
            FormMetadata aimFormMeta = (FormMetadata)MetadataDao.readRuntimeMeta(aimFormId, MetaCategory.Form);
            if ("BillFormModel".equals(aimFormMeta.getModelType())) {
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setPkId(billID);
                showParam = billShowParameter;
            } else if ("BaseFormModel".equals(aimFormMeta.getModelType())) {
                BaseShowParameter baseShowParameter = new BaseShowParameter();
                baseShowParameter.setPkId(billID);
                showParam = baseShowParameter;
            }
        }

        // The child bill is editable only when the page was opened from the my-task pool; any
        // other source opens it read-only.
        if (pooltypeMyTask == null) {
            showParam.setStatus(OperationStatus.VIEW);
        } else {
            showParam.setStatus(OperationStatus.EDIT);
        }

        showParam.setFormId(bindform);
        showParam.getOpenStyle().setTargetKey("billcontainer");
        showParam.getOpenStyle().setShowType(ShowType.InContainer);
        showParam.setCustomParam("taskID", taskid.toString());
        showParam.setCustomParam("billID", billID);
        showParam.setCustomParam("sscId", this.getPageCache().get("sscid"));
        showParam.setCustomParam("pooltype", pooltype);
        showParam.setCustomParam("pooltype-mytask", pooltypeMyTask);
        showParam.setCustomParam("showway", "hstc");
        showParam.setCustomParam("ifProcessing", ifProcessing);
        // This writes activityNumber on this page's own show parameter, not on the child's.
        this.getView().getFormShowParameter().setCustomParam("activityNumber", bindform);
        showParam.addCustPlugin("kd.bos.ext.ssc.plugin.BillAttributeControlFormPlugin");
        // pageID is the key that getSubViewByPageCachePgID reads to find the embedded bill. Save,
        // submit, bill toolbar relays and cancel-pause all reach the child through it, so it must
        // be stored before any of them runs.
        this.getPageCache().put("pageID", showParam.getPageId());
        this.getPageCache().put("childPageId", showParam.getPageId());
        // SSC_FORM_ISLOAD is only written here; this method never reads it back.
        this.getPageCache().put("SSC_FORM_ISLOAD", "true");
        return showParam;
    }

    /**
     * The billID cache entry acts as a run-once guard. The first bind copies the show parameters
     * into the page cache and builds the UI, and later rebinds skip all of it, so the cached
     * values stay as they were when the page opened.
     */
    public void beforeBindData(EventObject events) {
        super.beforeBindData(events);
        if (this.getPageCache().get("billID") == null) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String billID = formShowParameter.getCustomParam("billid");
            String imageNumber = formShowParameter.getCustomParam("imageNumber");
            String metadatatType = formShowParameter.getCustomParam("billnumber");
            String bindform = formShowParameter.getCustomParam("bindform");
            String approveop = formShowParameter.getCustomParam("approveop");
            if (bindform == null) {
                bindform = metadatatType;
            }

            Long tasktypeid = formShowParameter.getCustomParam("tasktypeid");
            Long taskid = formShowParameter.getCustomParam("taskid");
            Long billTypeId = formShowParameter.getCustomParam("billtypeid");
            String state = formShowParameter.getCustomParam("state");
            log.info("beforeBindData state:{}", state);
            String pooltype = formShowParameter.getCustomParam("pooltype");
            String pooltype_mytask = formShowParameter.getCustomParam("pooltype-mytask");
            log.info("beforeBindData pooltype_mytask:{}", pooltype_mytask);
            // The approveop control is enabled only when pooltype-mytask is present, meaning the
            // page was opened from the current user's task pool.
            this.getView().setEnable(pooltype_mytask != null, new String[]{"approveop"});
            // A missing sscid stays a null entry, not the text "null".
            String sscid = Objects.toString(formShowParameter.getCustomParam("sscid"), null);
            String unpassreasondata = formShowParameter.getCustomParam("unpassreasondata");
            String sourcePageId = formShowParameter.getCustomParam("sourcePageId");
            this.getPageCache().put("state", state);
            this.getPageCache().put("billID", billID);
            this.getPageCache().put("metadatatType", metadatatType);
            this.getPageCache().put("bindform", bindform);
            // taskid, billtypeid and tasktypeid must all be present in the show parameters, since
            // each is unboxed with toString without a null check.
            this.getPageCache().put("taskid", taskid.toString());
            this.getPageCache().put("billtypeid", billTypeId.toString());
            this.getPageCache().put("tasktypeid", tasktypeid.toString());
            this.getPageCache().put("imageNumber", imageNumber);
            this.getPageCache().put("sscid", sscid);
            this.getPageCache().put("pooltype", pooltype);
            this.getPageCache().put("pooltype-mytask", pooltype_mytask);
            // withdrawal is cached only when unpassreasondata is non-empty, so an empty value
            // never preselects rows in the withdrawal picker. The pending and rescan entries below
            // are always written, even when the value is null.
            if (StringUtils.isNotEmpty(unpassreasondata)) {
                this.getPageCache().put("withdrawal", unpassreasondata);
            }

            this.getPageCache().put("pending", unpassreasondata);
            this.getPageCache().put("rescan", unpassreasondata);
            this.getPageCache().put("sourcePageId", sourcePageId);
            // The order matters. setAuditButtonVisble first trims the decision-item combo.
            // setApproveopVisibleAndEnable then fills the model, including operationgroupfield.
            // setApprovalHandleMsg reads that field to pick the pass or fail default opinion.
            // setBillToolbar caches the assignId that the add-sign page needs.
            this.setAuditButtonVisble(formShowParameter, state);
            this.setApproveopVisibleAndEnable(approveop, formShowParameter, state);
            this.setBillToolbar(billTypeId, tasktypeid);
            this.setApprovalHandleMsg(formShowParameter);
            log.info("beforeBindData initAttachments:{}", pooltype_mytask);
            // Attachments come last, restored from the newest state-change record that an earlier
            // save wrote for this task.
            this.initAttachments(taskid, pooltype);
        }
    }

    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Runs after every bind, not only the first, so the op_pending control is made visible
        // again whenever the task is still open.
        this.unfoldOperation();
    }

    /**
     * Reacts to edits on this form. A change to the operation group rebuilds the visible controls.
     * The decision item toggles whether the current decision item is shown and required. The
     * current decision item fills a default reject node. On the dhc_inquirybill form, an edit to
     * the opinion updates the cached pass message.
     */
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        ChangeData[] valueSet = args.getChangeSet();
        // Only the first entry of the change set is read, so the logic assumes a single-row
        // change.
        ChangeData changeData = valueSet[0];
        Object newValue = changeData.getNewValue();
        IPageCache pageCache = this.getPageCache();
        String metadatatType = pageCache.get("metadatatType");
        String taskId = pageCache.get("taskid");
        // Relation ids are fetched from the workflow service on every property change, including
        // changes to fields that never use them.
        List<Long> relationIds = WorkflowService.getDecisionItemId(Collections.singletonList(Long.parseLong(taskId)));
        if (StringUtils.equals("operationgroupfield", name)) {
            this.setApproveInfoVisible(this.getView(), this.getModel(), true, relationIds);
        } else {
            boolean isShowDecisionItem;
            if (StringUtils.equals("decisionitem", name)) {
                // Example: when relation ids exist and decision item "2" or "4" is chosen,
                // curdecisionitem and decisionrejection are shown, isMustInput becomes "0" and the
                // field is made mandatory. Choosing "1" clears both fields, hides them, drops the
                // cached reject node and stores "1".
                isShowDecisionItem = !CollectionUtils.isEmpty(relationIds) && (StringUtils.equals("2", (String)newValue) || StringUtils.equals("4", (String)newValue));
                this.getView().setVisible(isShowDecisionItem, new String[]{"curdecisionitem"});
                this.getView().setVisible(isShowDecisionItem, new String[]{"decisionrejection"});
                pageCache.put(FIELD_ISMUSTINPUT, isShowDecisionItem ? IS_MUSTINPUT : IS_NOT_MUSTINPUT);
                if (isShowDecisionItem) {
                    FieldEdit edit = this.getControl("curdecisionitem");
                    edit.setMustInput(true);
                } else {
                    this.getModel().setValue("curdecisionitem", "");
                    this.getModel().setValue("decisionrejection", "");
                    this.getView().setVisible(false, new String[]{"decisionrejection"});
                    pageCache.put("nodeItemId", null);
                }
            } else if (!StringUtils.equals("opinion", name) || !FORM_DHC_INQUIRYBILL.equals(metadatatType)) {
                if (StringUtils.equals("curdecisionitem", name) && newValue != null) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"decisionrejection"});
                    // Selecting a current decision item shows the rejection field first;
                    // setDecisionRejectionDefault may then hide it again if the workflow returns
                    // no reject nodes.
                    this.setDecisionRejectionDefault(taskId);
                }
            } else {
                // newValue is cached as the pass message whatever the current operation is.
                pageCache.put("apprevalmessage_success", Objects.toString(newValue, null));
            }
        }

        // Any property change on this page flags the embedded bill's model as changed. The child
        // view is looked up through the cached pageID and skipped when it no longer resolves.
        IFormView formView = this.getSubViewByPageCachePgID();
        if (formView != null) {
            formView.getModel().setDataChanged(true);
        }
    }

    /**
     * Handles the action buttons. Opinion and withdrawal only open pickers. Save may first run a
     * KDCC-specific bill save and push its client actions to the child page, then saves the task.
     * Submit and submit-and-next validate and submit unless the bill is embedded. Cancel-pending
     * checks a role and resumes the task.
     */
    public void click(EventObject evt) {
        long startTime = System.currentTimeMillis();
        super.click(evt);
        Control control = (Control)evt.getSource();
        String fieldKey =  control.getKey();

        // These two keys open dialogs and never match the second chain below, so for them the
        // method only adds the final timing log.
        if ("opinion".equals(fieldKey)) {
            this.showOpinionF7Form();
        } else if ("withdrawal".equals(fieldKey)) {
            this.openWithDrawalDialog();
        }

        // Becomes true once bill client actions have been queued for the child page. doSave then
        // suppresses its own success toast, so the user does not see two messages.
        boolean isSendAction = false;
        if ("save".equals(fieldKey)) {
            String msg = ResManager.loadKDString("任务保存操作。", "TaskApprevalPlugin_56", "ssc-task-formplugin", new Object[0]);
            String opName = ResManager.loadKDString("保存", "TaskApprevalPlugin_57", "ssc-task-formplugin", new Object[0]);
            this.addOperationLog(msg, opName);
            String erpNumber = this.getErpNumberAndCacheBindNum();
            OperationResult opResult;
            // getErpNumberAndCacheBindNum returns the ERP number lower-cased, so the comparison
            // must ignore case.
            if ("KDCC".equalsIgnoreCase(erpNumber)) {
                Map<String, String> map = new HashMap();
                map.put("origin", ApproveOriginEnum.FORM.getValue());
                IFormView subView = this.getSubViewByPageCachePgID();
                if (subView != null) {
                    String subPageId = subView.getPageId();
                    String appId = subView.getServiceAppId(subPageId);
                    map.put("subPageId", subPageId);
                    map.put("appId", appId);
                }

                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                Long taskBillId = (Long)customParams.get("billtypeid");
                Long taskTypeId = (Long)customParams.get("tasktypeid");
                // This is the same child view as subView, fetched again through the cached pageID.
                IFormView formView = this.getSubViewByPageCachePgID();
                if (formView != null) {
                    formView.getModel().setDataChanged(true);
                }

                Tuple<OperationResult, List<Object>> optuple = TaskApproveService.saveKDCCBill(map, taskBillId, taskTypeId, "7");
                // The KDCC save result is examined only when the child view exists and the service
                // returned a tuple. Queued actions go to the child page through
                // sendDynamicFormAction. A failed operation shows its result on the child page and
                // returns before doSave, so the task record is not saved.
                if (subView != null && optuple != null) {
                    opResult = optuple.item1;
                    List<Object> actionResult = optuple.item2;
                    if (!CollectionUtils.isEmpty(actionResult)) {
                        Map<String, Object> arg = new HashMap(3);
                        arg.put("pageId", subView.getPageId());
                        arg.put("actions", actionResult);
                        IClientViewProxy clientViewProxyParent = this.getView().getService(IClientViewProxy.class);
                        clientViewProxyParent.addAction("sendDynamicFormAction", arg);
                        isSendAction = true;
                    }

                    if (opResult != null && !opResult.isSuccess()) {
                        subView.showOperationResult(opResult);
                        this.getView().sendFormAction(subView);
                        return;
                    }
                }
            }

            this.doSave(isSendAction);
        } else if ("submit".equals(fieldKey)) {
            String msg = ResManager.loadKDString("任务提交操作。", "TaskApprevalPlugin_58", "ssc-task-formplugin", new Object[0]);
            String opName = ResManager.loadKDString("提交", "TaskApprevalPlugin_59", "ssc-task-formplugin", new Object[0]);
            this.addOperationLog(msg, opName);
            // Submit is skipped for embedded bills; only the log entry above is written for them.
            if (!this.isEmbedBill()) {
                this.doSubmitNew(false);
            }
        } else if ("submitandnext".equals(fieldKey)) {
            String msg = ResManager.loadKDString("提交并下一条操作。", "TaskApprevalPlugin_60", "ssc-task-formplugin", new Object[0]);
            String opName = ResManager.loadKDString("提交并下一条", "TaskApprevalPlugin_61", "ssc-task-formplugin", new Object[0]);
            this.addOperationLog(msg, opName);
            long endTime = System.currentTimeMillis();
            // Elapsed time is divided by 1000 as a long, so it is truncated to whole seconds. For
            // example, 1999 ms is logged as 1 s.
            log.info("HRTaskApproveDetailEdit click，use time {} s", (endTime - startTime) / 1000L);
            if (!this.isEmbedBill()) {
                this.doSubmitNew(true);
                endTime = System.currentTimeMillis();
                log.info("HRTaskApproveDetailEdit click，use time {} s", (endTime - startTime) / 1000L);
            }
        } else if ("cancelpending".equals(fieldKey)) {
            // Cancel-pending stops here when the tk_cancelpause role check fails. On success the
            // pause record panel is refreshed after cancelPause.
            if (!super.checkRole("tk_cancelpause")) {
                return;
            }

            this.cancelPause();
            this.getView().updateView("pauserecordpanel");
        } else if ("decisionrejection".equals(fieldKey)) {
            this.openDecisionRejectionDialog();
        }

        long endTime = System.currentTimeMillis();
        log.info("HRTaskApproveDetailEdit click，use time {} s", (endTime - startTime) / 1000L);
    }

    /**
     * Collects the attachment field into a map from attachment id to localized name, kept in row
     * order. A row whose base data is missing gets an empty LocaleString. An empty field returns
     * an empty map at once, and the temporary-attachment save then never runs.
     */
    private Map<Long, ILocaleString> getAttachmentInfosAndSave(String attFieldKey) {
        DynamicObjectCollection attColl = (DynamicObjectCollection)this.getModel().getValue(attFieldKey);
        if (CollectionUtils.isEmpty(attColl)) {
            return new HashMap(0);
        } else {
            Map<Long, ILocaleString> attInfos = new LinkedHashMap(attColl.size());
            for (DynamicObject dynObj : attColl) {
                Long attId = dynObj.getLong("fbasedataid_id");
                DynamicObject baseDataObj = (DynamicObject) dynObj.get("fbasedataid");
                attInfos.put(attId, baseDataObj != null ? baseDataObj.getLocaleString("name") : new LocaleString());
            }

            // Temporary attachments are saved under this page's id, after the map has been built
            // from the model rows.
            AttachmentFieldServiceHelper.saveTempAttachments(this.getView().getPageId());
            return attInfos;
        }
    }

    /**
     * Fills the attachment field with the ids found in the task's newest state-change record. When
     * nothing is found the field keeps its current value.
     */
    private void initAttachments(Long taskId, String poolType) {
        List<Long> attIds = this.getAttachmentIdsFromStateChange(taskId, poolType);
        if (!CollectionUtils.isEmpty(attIds)) {
            this.getModel().setValue("attachment", attIds.toArray());
        }

    }

    private List<Long> getAttachmentIdsFromStateChange(Long taskId, String poolType) {
        QFilter taskIdFil = new QFilter("jobid", "=", taskId);
        // Operation "26" is the same code that notEmbedBillSave passes to insertStateChangeRecord,
        // so this lookup finds the attachments saved on an earlier visit.
        QFilter opFil = new QFilter("operation", "=", "26");
        String entityName = "task_statechange";
        List<Long> ret = new ArrayList(8);
        // For a task in the completed pool, the history state-change entity is read instead of the
        // live one.
        if (TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType)) {
            entityName = "task_statechangehis";
        }

        // Loads at most one record, sorted by changetime descending, so only the newest matching
        // state change is used.
        DynamicObject[] tscArr = BusinessDataServiceHelper.load(entityName, "jobid, entry.attid", new QFilter[]{taskIdFil, opFil}, "changetime desc", 1);
        if (tscArr != null && tscArr.length > 0) {
            DynamicObject tscDyo = tscArr[0];
            DynamicObjectCollection enties = tscDyo.getDynamicObjectCollection("entry");
            enties.forEach(entie -> ret.add(entie.getLong("attid")));
        }

        return ret;
    }

    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Keys containing "billbar" are the billbar1 to billbar10 buttons that setBillToolbar
        // labelled and mapped in the page cache; they are relayed to the child bill.
        String key = evt.getItemKey();
        if (key.contains("billbar")) {
            this.doBillOpetator(key);
        } else if ("btnaddsign".equals(key)) {
            this.openAssignPage();
        }

    }

    /**
     * Opens the workflow add-sign page for the cached assignment. The custom node properties carry
     * the reject-and-go-back permission and the circulate flag. The dialog returns to
     * call_back_add_sign in closedCallBack.
     */
    private void openAssignPage() {
        Map<String, Object> customNodeProp = new HashMap();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A missing bill type, task type or SSC id is passed on as 0 and is not rejected.
        long billTypeId = formShowParameter.getCustomParam("billtypeid") == null ? 0L : (Long)formShowParameter.getCustomParam("billtypeid");
        long taskTypeId = formShowParameter.getCustomParam("tasktypeid") == null ? 0L : (Long)formShowParameter.getCustomParam("tasktypeid");
        long sscId = this.getView().getPageCache().get("sscid") == null ? 0L : Long.parseLong(this.getView().getPageCache().get("sscid"));
        TaskService.setAllowRejectAndGoBack(customNodeProp, billTypeId, taskTypeId, sscId);
        List<Long> decisionItemIds = TaskService.queryDecisionItemIds(billTypeId, taskTypeId, sscId);
        // This put replaces any value that the setAllowRejectAndGoBack call above may have stored
        // under the same key.
        customNodeProp.put("allowRejectAndGoBack", TaskService.isExistRejectBack(decisionItemIds));
        Map<String, Object> circulateModel = new HashMap();
        circulateModel.put("circulateWhenMatch", this.isAllowCirculate());
        customNodeProp.put("circulateModel", circulateModel);
        // assignId is cached only by setBillToolbar, and only when the task has an assignid;
        // otherwise null is passed here.
        String assignId = this.getPageCache().get("assignId");
        WorkFlowFormServiceHelper.openAddSignView(assignId, this.getView(), new CloseCallBack(this, CALL_BACK_ADD_SIGN), customNodeProp);
    }

    private boolean isAllowCirculate() {
        String circulate = this.getPageCache().get("isCirculate");
        // Boolean.parseBoolean yields false for a missing entry, so circulation is off unless the
        // isCirculate cache entry holds "true".
        return Boolean.parseBoolean(circulate);
    }

    /**
     * Limits the pendingopinions F7 to the pending-reason ids returned by the workflow service,
     * minus one id excluded by constant. It also applies the base-data filter of the task's first
     * shared-service center.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        String name = property.getName();
        if ("pendingopinions".equals(name)) {
            Set<Long> idSet = WorkflowService.getInstance().getPendingIdBybilltypeAndTasktype();
            String taskid = this.getPageCache().get("taskid");
            Map<String, List<Long>> billInfo = WorkflowService.getTaskBillInfo(Collections.singletonList(Long.valueOf(taskid)));
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("task_pendingreason", billInfo.get("sscid").get(0));
            // Removing the id mutates the set returned by getPendingIdBybilltypeAndTasktype before
            // it is wrapped in the filter.
            idSet.remove(1950795026489448448L);
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", idSet));
            beforeF7SelectEvent.addCustomQFilter(baseDataFilter);
        }

    }

    /**
     * After the multi-select pending-reason F7 closes, the selected primary keys are turned into
     * text by the workflow service and written to the pendingopinion field, so the readable text
     * follows the selection.
     */
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        Object source = afterF7SelectEvent.getSource();
        if (source instanceof MulBasedataEdit && "pendingopinions".equals(((MulBasedataEdit)source).getFieldKey())) {
            Object[] primaryKeyValues = afterF7SelectEvent.getListSelectedRowCollection().getPrimaryKeyValues();
            List<Object> rescanids = Arrays.asList(primaryKeyValues);
            String pending = WorkflowService.getInstance().transformPending(rescanids);
            this.getModel().setValue("pendingopinion", pending);
        }

    }

    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        TaskCommonService.getInstance().beforeClosed(this.getView(), event);
    }

    /**
     * Routes dialog results by action id: chosen opinions, withdrawal reasons, pending reasons,
     * the chosen reject node and the add-sign result. A missing return value ends the withdrawal,
     * pending and rejection branches early, and the user's existing choices stay as they are.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (CBK_CHOSE_OPINION.equals(closedCallBackEvent.getActionId())) {
            Object rtnData = closedCallBackEvent.getReturnData();
            if (rtnData instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection rtnCollection = (ListSelectedRowCollection)rtnData;
                String opinion = this.getOpinions(rtnCollection);
                this.getModel().setValue("opinion", opinion);
                String operation = (String)this.getModel().getValue("operationgroupfield");
                // The opinion text is cached as the pass message for operation "1" or the fail
                // message for "2". For any other operation it goes only into the field, so
                // switching operations will not restore it.
                if ("1".equals(operation)) {
                    this.getPageCache().put("apprevalmessage_success", opinion);
                } else if ("2".equals(operation)) {
                    this.getPageCache().put("apprevalmessage_fail", opinion);
                }
            }
        } else {
            List<Long> withdrawalids;
            if ("reWithdrawal".equalsIgnoreCase(closedCallBackEvent.getActionId())) {
                if (closedCallBackEvent.getReturnData() == null) {
                    return;
                }

                Object returnData = closedCallBackEvent.getReturnData();
                WithdrawalSelectorUtil withdrawalSelectorUtil = new WithdrawalSelectorUtil();
                // Two return shapes are accepted: a selected-row collection from the list F7
                // opened by openWithDrawalDialog, whose row primary keys are read as Long, or a
                // map carrying a withdrawalids list.
                if (returnData instanceof ListSelectedRowCollection) {
                    ListSelectedRowCollection withdrawalidList = (ListSelectedRowCollection)returnData;
                    withdrawalids = withdrawalidList.stream().map((value) -> {
                        return (Long)value.getPrimaryKeyValue();
                    }).collect(Collectors.toList());
                } else {
                    Map<String, Object> ret = (Map)returnData;
                    withdrawalids = (List)ret.get("withdrawalids");
                }

                String withdrawal = withdrawalSelectorUtil.transformWithdrawal(withdrawalids);
                this.getModel().setValue("withdrawal", withdrawal);
                // The ids are cached as JSON. openWithDrawalDialog reads them back to preselect
                // rows, taskApproveSubmit sends them as withdrawalIdList, and notEmbedBillSave
                // stores them in unpassreasondata.
                this.getPageCache().put("withdrawal", SerializationUtils.toJsonString(withdrawalids));
            } else if ("rePending".equalsIgnoreCase(closedCallBackEvent.getActionId())) {
                if (closedCallBackEvent.getReturnData() == null) {
                    return;
                }

                // The pending branch expects only the map shape, with the ids under pendingids.
                Map<String, Object> ret = (Map)closedCallBackEvent.getReturnData();
                List<Long> pendingids = (List)ret.get("pendingids");
                String pending = WorkflowService.getInstance().transformPending(pendingids);
                this.getModel().setValue("pendingopinion", pending);
                this.getPageCache().put("pendingopinion", SerializationUtils.toJsonString(pendingids));
            } else if ("reDecisionRejection".equalsIgnoreCase(closedCallBackEvent.getActionId())) {
                if (closedCallBackEvent.getReturnData() == null) {
                    return;
                }

                String jsonString = (String)closedCallBackEvent.getReturnData();
                if (StringUtils.isNotEmpty(jsonString)) {
                    // The rejection dialog returns a JSON object. nodeItemId goes to the cache,
                    // where save writes it into the task's itemid and submit sends it, and
                    // nodeShowName becomes the visible field text.
                    Map returnDataMap = JSON.parseObject(jsonString, Map.class);
                    String nodeItemId = (String)returnDataMap.get("nodeItemId");
                    String nodeShowName = (String)returnDataMap.get("nodeShowName");
                    this.getPageCache().put("nodeItemId", nodeItemId);
                    this.getModel().setValue("decisionrejection", nodeShowName);
                }
            } else if (CALL_BACK_ADD_SIGN.equals(closedCallBackEvent.getActionId())) {
                Map<String, Object> ret = (Map)closedCallBackEvent.getReturnData();
                if (ret != null) {
                    String addSignType = (String)ret.get("addsigntype");
                    // Success needs both conditions: the addsignsucces entry must equal its own
                    // key text, and the add-sign type must be "1". The page then notifies its
                    // parent and closes itself.
                    if ("addsignsucces".equals(ret.get("addsignsucces")) && "1".equals(addSignType)) {
                        this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("加签成功。", "TaskApproveFormPlugin_20", "ssc-task-formplugin", new Object[0]));
                        this.getView().close();
                    }
                }
            }
        }

    }

    /**
     * Builds opinion text from the chosen template rows. Only Long primary keys are kept for the
     * query. With one row the text is returned as is. With several, the texts are numbered and
     * joined with newlines, for example "1. Agree\n2. Proceed". No rows gives an empty string.
     */
    private String getOpinions(ListSelectedRowCollection rtnCollection) {
        StringBuilder opinionBuilder = new StringBuilder();
        List<Long> pkidList = new ArrayList(rtnCollection.size());
        Iterator<ListSelectedRow> rowIterator = rtnCollection.iterator();

        while(rowIterator.hasNext()) {
            ListSelectedRow row = rowIterator.next();
            Object pkValue = row.getPrimaryKeyValue();
            if (pkValue instanceof Long) {
                pkidList.add((Long)pkValue);
            }
        }

        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", pkidList)};
        String selectField = "opinions";
        DynamicObjectCollection opinionCollection = TaskAppropinionsRepository.getInstance().getData(selectField, qFilters);
        int opSize = opinionCollection.size();
        if (opSize > 1) {
            int i = 1;
            Iterator<DynamicObject> opinionIterator = opinionCollection.iterator();

            while(opinionIterator.hasNext()) {
                DynamicObject opinionRow = opinionIterator.next();
                Object opinionTmp = opinionRow.get("opinions");
                // Rows whose opinions value is not a String are skipped without using a number, so
                // the numbers stay consecutive.
                if (opinionTmp instanceof String) {
                    opinionBuilder.append(i).append(". ");
                    opinionBuilder.append((String)opinionTmp);
                    if (i < opSize) {
                        opinionBuilder.append('\n');
                    }

                    ++i;
                }
            }
        } else if (opSize == 1) {
            Object opinionTmp = opinionCollection.get(0).get("opinions");
            if (opinionTmp instanceof String) {
                opinionBuilder.append((String)opinionTmp);
            }
        }

        return opinionBuilder.toString();
    }

    /**
     * Saves the task, but only for a bill that is not embedded. The check-point info is saved in
     * every case, even for an embedded bill or when the save returned false. The success toast
     * appears only when the save succeeded and no bill actions were already pushed to the client.
     */
    private void doSave(boolean isSendAction) {
        boolean isSave = false;
        if (!this.isEmbedBill()) {
            isSave = this.notEmbedBillSave();
        }

        Long taskid = Long.parseLong(this.getPageCache().get("taskid"));
        TaskApproveFormHelper.saveArtiCheckPointInfo(null, taskid, this.getModel(), (Long)null, false, (Long)null, (Long)null);
        if (isSave && !isSendAction) {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "TaskApproveFormPlugin_15", "ssc-task-formplugin", new Object[0]));
        }

    }

    /**
     * Writes an application log entry under the task_approve form with the given message and
     * operation name.
     */
    private void addOperationLog(String msg, String opName) {
        AppLogInfo logInfo = LogBuildUtil.buildLogInfo(this.getView(), msg, (String)null, "task_approve", opName);
        LogServiceHelper.addLog(logInfo);
    }

    /**
     * Chooses a default reject node for the selected decision item. The first node the workflow
     * returns is passed to initDecisionRejection, with its own item id as the key. With no nodes,
     * the field is cleared and hidden and the cached nodeItemId is removed.
     */
    private void setDecisionRejectionDefault(String taskId) {
        // The task is loaded from history when the page shows a past task; the itemid column is
        // selected but not read here.
        DynamicObject taskDynObj = TaskService.getInstance().getTaskById("billid,assignid,itemid", Long.parseLong(taskId), !this.isHisTask());
        String billId = taskDynObj.getString("billid");
        Long workFlowId = taskDynObj.getLong("assignid");
        String decisionValue = this.getDecisionValue();
        List<WFRejectNodesModel> rejectNodeList = WorkflowServiceHelper.getRejectNodes(workFlowId, decisionValue);
        if (!CollectionUtils.isEmpty(rejectNodeList)) {
            WFRejectNodesModel wfRejectNodesModel = rejectNodeList.get(0);
            this.initDecisionRejection(wfRejectNodesModel.getItemId(), billId, wfRejectNodesModel);
        } else {
            this.getModel().setValue("decisionrejection", "");
            this.getView().setVisible(false, new String[]{"decisionrejection"});
            this.getPageCache().put("nodeItemId", null);
        }

    }

    /**
     * Returns the decisionvalue of the currently selected decision item, or null when none is
     * selected. A null value is passed straight to the reject-node query and the rejection dialog.
     */
    private String getDecisionValue() {
        String decisionValue = null;
        DynamicObject curDecisionItem = (DynamicObject)this.getModel().getValue("curdecisionitem");
        if (curDecisionItem != null) {
            Long decisionId = (Long)this.getModel().getValue("curdecisionitem_id");
            DynamicObject decisionItem = TaskDecisionitemRepository.getInstance().loadDataById(decisionId);
            decisionValue = decisionItem.getString("decisionvalue");
        }

        return decisionValue;
    }

    private void unfoldOperation() {
        String state = this.getView().getFormShowParameter().getCustomParam("state");
        // op_pending is shown for every state except passed, not passed and terminated; this
        // method never hides it.
        if (!TaskStateEnum.AUDIT_PASSED.getValue().equals(state) && !TaskStateEnum.AUDIT_NOTPASSED.getValue().equals(state) && !TaskStateEnum.TERMINATED.getValue().equals(state)) {
            this.getView().setVisible(true, new String[]{"op_pending"});
        }

    }

    /**
     * Fills the opinion and inner-message fields from the show parameters. A blank opinion is
     * replaced by the workflow's default pass or fail opinion for operation "1" or "2"; for other
     * operations it stays blank. The result is then cached as the pass or fail message so later
     * operation switches can restore it.
     */
    private void setApprovalHandleMsg(FormShowParameter formShowParameter) {
        String apprevalmessage = formShowParameter.getCustomParam("apprevalmessage");
        String operation = (String)this.getModel().getValue("operationgroupfield");
        if (StringUtils.isBlank(apprevalmessage)) {
            String taskId = this.getPageCache().get("taskid");
            if ("1".equals(operation)) {
                apprevalmessage = WorkflowService.processDefaultOpinion(Long.parseLong(taskId), true);
            } else if ("2".equals(operation)) {
                apprevalmessage = WorkflowService.processDefaultOpinion(Long.parseLong(taskId), false);
            }
        }

        String innermsg = formShowParameter.getCustomParam("innermsg");
        IDataModel dataModel = this.getModel();
        dataModel.setValue("opinion", apprevalmessage);
        dataModel.setValue("innermsg", innermsg);
        if ("1".equals(operation)) {
            this.getPageCache().put("apprevalmessage_success", apprevalmessage);
        } else if ("2".equals(operation)) {
            this.getPageCache().put("apprevalmessage_fail", apprevalmessage);
        }

    }

    private boolean isEmbedBill() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A missing isembed parameter counts as not embedded.
        return formShowParameter.getCustomParam("isembed") == null ? Boolean.FALSE : (Boolean)formShowParameter.getCustomParam("isembed");
    }

    /**
     * On the first call, loads the bill type's external ERP number and bound bill number and
     * caches them, the ERP number lower-cased. Later calls return the cached value without a
     * query. The bill type must have an external ERP number, since it is lower-cased without a
     * null check.
     */
    protected String getErpNumberAndCacheBindNum() {
        String erpNumber = this.getPageCache().get("erpNumber");
        if (this.getPageCache().get("erpNumber") != null) {
            return erpNumber;
        } else {
            String billtypeidStr = this.getPageCache().get("billtypeid");
            long billtypeid = Long.parseLong(billtypeidStr);
            DynamicObject billType = TaskbillRepository.getInstance().queryTaskbillData(billtypeid, "id,externalerp.id,externalerp.number,bindbill.number");
            erpNumber = (String)billType.get("externalerp.number");
            String bindbillNumber = (String)billType.get("bindbill.number");
            this.getPageCache().put("erpNumber", erpNumber.toLowerCase());
            this.getPageCache().put("bindbillNumber", bindbillNumber);
            return erpNumber.toLowerCase();
        }
    }

    /**
     * Finds the embedded bill view through the pageID stored by doOpenStandardBillView. Every
     * caller checks for null, because the child view may not resolve.
     */
    private IFormView getSubViewByPageCachePgID() {
        log.info("getSubViewByPageCachePgID:{}", this.getPageCache().get("pageID"));
        return this.getView().getViewNoPlugin(this.getPageCache().get("pageID"));
    }

    private long getCacheTaskIDLong() {
        return Long.parseLong(this.getPageCache().get("taskid"));
    }

    /**
     * Returns the embedded bill's data entity, or null when the child view cannot be found; save
     * and submit both stop with an error in that case.
     */
    private DynamicObject getSubViewBilldata() {
        IFormView subView = this.getSubViewByPageCachePgID();
        if (subView == null) {
            return null;
        } else {
            return subView.getModel().getDataEntity(true);
        }
    }

    /**
     * Relays a billbarN click to the embedded bill. The cached key, operation and toolbar for that
     * index are put into one itemClick request, which runs on the child page through its service
     * app. The returned actions are then replayed on the client for that page. Any exception is
     * logged and shown as a tip instead of failing the click.
     */
    private void doBillOpetator(String key) {
        try {
            String billKey = this.getPageCache().get(key + "_key");
            String billOpetator = this.getPageCache().get(key + "_number");
            String billToolbar = this.getPageCache().get(key + "_toolbar");
            String subViewPageID = this.getPageCache().get("pageID");
            FormView view = (FormView)this.getView();
            String subAppID = view.getServiceAppId(subViewPageID);
            // Example: toolbar "tbmain", key "bar_save" and operation "save" give
            // [{"key":"tbmain","methodName":"itemClick","args":["bar_save","save"],"postData":[{},[]]}].
            String requestParams = String.format("[{\"key\":\"%s\",\"methodName\":\"itemClick\",\"args\":[\"%s\",\"%s\"],\"postData\":[{},[]]}]", billToolbar, billKey, billOpetator);

            log.info("requestParams:"+requestParams);
            Object resultObject = DispatchServiceHelper.invokeBOSService(subAppID, "FormService", "batchInvokeAction", new Object[]{subViewPageID, requestParams});
            // A null result means nothing is replayed on the client; only an error is logged.
            if (resultObject == null) {
                log.error("kd.ssc.task.formplugin.TaskApprevalPlugin#doBillOpetator: result is blank, key=" + key);
                return;
            }

            String result = resultObject.toString();
            List list = SerializationUtils.fromJsonString(result, List.class);
            HashMap<String, Object> arg = new HashMap(2);
            arg.put("pageId", subViewPageID);
            arg.put("actions", list);
            view.getClientProxy().addAction("sendDynamicFormAction", arg);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            this.getView().showTipNotification(ResManager.loadKDString("单据操作异常，请联系管理员。", "TaskApproveFormPlugin_1", "ssc-task-formplugin", new Object[0]));
        }

    }

    /**
     * Locks the action controls once the task is already passed or not passed. It then reads the
     * task's source to decide whether decision item "3" may be offered. If any lookup row is
     * missing, the method returns before setDecisionItem, and the combo keeps its metadata items.
     */
    private void setAuditButtonVisble(FormShowParameter formShowParameter, String state) {
        Object taskTypeid = formShowParameter.getCustomParam("tasktypeid");
        Object billTypeId = formShowParameter.getCustomParam("billtypeid");
        boolean isLock = this.isOperLocked(state);
        if (isLock) {
            this.getView().setEnable(false, new String[]{"nexttask", "bar_pass", "bd_nopass", "bar_repulse", "bar_rescan", "bar_cancelrescan", "bar_pending", "bar_cancelpause", "opinion", "innermsg", "save", "genvoucher", "bar_return", "bar_returnboth"});
        }

        String taskid = formShowParameter.getCustomParam("taskid") + "";
        // NumberUtils.toLong maps unparsable text, such as the "null" produced by a missing
        // parameter, to -1, so the query finds no task and the method returns.
        DynamicObject task = TaskRepository.getInstance().queryTaskData(NumberUtils.toLong(taskid, -1L), "source");
        if (task == null) {
            return;
        }

        Object source = task.get("source");
        Set<String> notParSet = new HashSet(Arrays.asList("1", "2"));
        boolean processRet = true;
        // Sources "1" and "2" always exclude item "3". Source "5" excludes it unless the child
        // task bill's taskoriginal is "2" or null. Any other source keeps it.
        if (null != source && notParSet.contains(source.toString())) {
            processRet = false;
        } else if (null != source && StringUtils.equals(source.toString(), "5")) {
            String selectFields = "id,entryentity.childpkid as childpkid";
            QFilter billTypeFilter = new QFilter("id", "=", billTypeId);
            QFilter taskTypeFilter = new QFilter("entryentity.tasktype", "=", taskTypeid);
            DynamicObject taskBill = TaskbillRepository.getInstance().queryTaskbillData(selectFields, new QFilter[]{billTypeFilter, taskTypeFilter});
            if (taskBill == null) {
                return;
            }

            Long childpkid = taskBill.getLong("childpkid");
            QFilter filter = new QFilter("id", "=", childpkid);
            DynamicObject taskBillChild = TaskbillChildRepository.getInstance().queryTaskbillChildData("taskoriginal", new QFilter[]{filter});
            if (taskBillChild == null) {
                return;
            }

            Object taskoriginal = taskBillChild.get("taskoriginal");
            if (null != taskoriginal && !StringUtils.equals(taskoriginal.toString(), "2")) {
                processRet = false;
            }
        }

        this.setDecisionItem(processRet);
    }

    private boolean isOperLocked(String state) {
        return TaskStateEnum.AUDIT_PASSED.getValue().equals(state) || TaskStateEnum.AUDIT_NOTPASSED.getValue().equals(state);
    }

    /**
     * Rebuilds the decision-item combo from the metadata items. Items "5" and "6" are always
     * dropped, "3" is dropped when processRet is false, and hidden items are skipped. Because
     * displayImage stays false, "4" is never added and a current value of "4" is reset to "2".
     * Example: visible items 1 to 6 with processRet false leave only 1 and 2.
     */
    private void setDecisionItem(boolean processRet) {
        ComboProp comboProp = (ComboProp)this.getModel().getProperty("decisionitem");
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        List<ComboItem> list = new ArrayList(12);
        boolean displayImage = false;
        Iterator<ValueMapItem> itemIterator = comboItems.iterator();

        while(true) {
            while(true) {
                ValueMapItem comboItem;
                do {
                    do {
                        if (!itemIterator.hasNext()) {
                            ComboEdit decisionItemEdit = this.getControl("decisionitem");
                            decisionItemEdit.setComboItems(list);
                            String decisionItemVal = (String)this.getModel().getValue("decisionitem");
                            if (!displayImage && "4".equals(decisionItemVal)) {
                                this.getModel().setValue("decisionitem", "2");
                            }

                            return;
                        }

                        comboItem = itemIterator.next();
                    } while("5".equals(comboItem.getValue()));
                } while("6".equals(comboItem.getValue()));

                if (processRet || !"3".equals(comboItem.getValue())) {
                    if (displayImage || !"4".equals(comboItem.getValue())) {
                        if (comboItem.isItemVisible()) {
                            ComboItem citem = new ComboItem();
                            citem.setValue(comboItem.getValue());
                            citem.setCaption(comboItem.getName());
                            list.add(citem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the approval fields from the show parameters, lets the task state override the chosen
     * operation, and then sets which controls are visible. The visibility step must come last
     * because it reads operationgroupfield after both earlier calls may have changed it.
     */
    private void setApproveopVisibleAndEnable(String approveop, FormShowParameter formShowParameter, String state) {
        boolean isFromMytask = false;
        if (StringUtils.isNotEmpty((CharSequence)formShowParameter.getCustomParam("pooltype-mytask"))) {
            isFromMytask = true;
        }

        IFormView view = this.getView();
        IDataModel model = this.getModel();
        this.setApproveInfo(formShowParameter, model);
        this.setOpVisible(approveop, state, view, model);
        this.setApproveInfoVisible(view, model, isFromMytask);
    }

    private void setApproveInfoVisible(IFormView view, IDataModel model, boolean isFromMytask) {
        // Passing null relation ids makes the rejection branch fetch them from the workflow
        // service when it needs them.
        this.setApproveInfoVisible(view, model, isFromMytask, (List)null);
    }

    /**
     * Shows and enables controls for the current state and operation. Pages not opened from
     * my-task, or in the completed pool, are made read-only. A paused task shows only the pending
     * controls. Operation "1" shows pass controls, "2" shows rejection controls and "3" shows
     * pending controls. Finished tasks then lose their button groups.
     */
    private void setApproveInfoVisible(IFormView view, IDataModel model, boolean isFromMytask, List<Long> relationIds) {
        String state = view.getPageCache().get("state");
        String poolType = view.getPageCache().get("pooltype");
        if (!isFromMytask || TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType)) {
            view.setVisible(Boolean.FALSE, new String[]{"buttongroup", "attachment"});
            view.setEnable(Boolean.FALSE, new String[]{"operation", "flexpanelap20", "nexttask", "buttongroup1", "buttongroup", "checkpointpanelap"});
        }

        String operation = (String)model.getValue("operationgroupfield");
        boolean isShowDecisionItem;
        if (TaskStateEnum.PAUSE.getValue().equals(state)) {
            view.setVisible(Boolean.FALSE, new String[]{"operation", "opinion", "decisionitem", "withdrawal", "innermsg", "rescanopinion", "selectbreakrule", "selectsubscorerule", "save", "submit", "submitandnext", "buttongroup", "cancelrescan", "checkpointpanelap", "curdecisionitem", "decisionrejection", "flexpanelap4", "attachment"});
            view.setEnable(Boolean.FALSE, new String[]{"pendingopinion", "pendingopinions"});
            view.setEnable(Boolean.FALSE, -1, new String[]{"checkboxfield"});
            view.setVisible(Boolean.TRUE, new String[]{"pendingopinion", "cancelpending", "buttongroup1", "pendingopinions"});
        } else {
            String taskId;
            if ("1".equals(operation)) {
                // Switching to operation "1" restores the cached pass message, so text typed for a
                // rejection does not carry over.
                model.setValue("opinion", this.getPageCache().get("apprevalmessage_success"));
                view.setVisible(Boolean.FALSE, new String[]{"decisionitem", "withdrawal", "pendingopinion", "pendingopinions", "rescanopinion", "cancelpending", "buttongroup1", "cancelrescan", "curdecisionitem", "decisionrejection"});
                view.setVisible(Boolean.TRUE, new String[]{"opinion", "innermsg", "save", "submit", "submitandnext", "buttongroup", "operation", "checkpointpanelap", "flexpanelap4", "attachment"});
                view.setEnable(Boolean.TRUE, -1, new String[]{"checkboxfield"});
                // Any value under hide-checkpointpanelap keeps the check-point panel hidden,
                // overriding the line above.
                if (this.getPageCache().get("hide-checkpointpanelap") != null) {
                    view.setVisible(Boolean.FALSE, new String[]{"checkpointpanelap"});
                }

                view.setEnable(Boolean.TRUE, new String[]{"rescanopinion", "pendingopinion", "pendingopinions"});
                view.setVisible(Boolean.FALSE, new String[]{"selectsubscorerule"});
                this.setDefaultOpinion(true);
            } else if ("2".equals(operation)) {
                model.setValue("opinion", this.getPageCache().get("apprevalmessage_fail"));
                view.setVisible(Boolean.FALSE, new String[]{"pendingopinion", "pendingopinions", "rescanopinion", "selectbreakrule", "selectsubscorerule", "cancelpending", "buttongroup1", "cancelrescan"});
                view.setVisible(Boolean.TRUE, new String[]{"opinion", "decisionitem", "withdrawal", "innermsg", "save", "submit", "submitandnext", "buttongroup", "checkpointpanelap"});
                if (this.getPageCache().get("hide-checkpointpanelap") != null) {
                    view.setVisible(Boolean.FALSE, new String[]{"checkpointpanelap"});
                }

                this.setDefaultOpinion(false);
                taskId = this.getPageCache().get("taskid");
                isShowDecisionItem = false;
                // decisionitem must hold a value here, since it is converted with toString without
                // a null check.
                String decisionItem = model.getValue("decisionitem").toString();
                boolean canShowDecisionItem = StringUtils.equals("2", decisionItem) || StringUtils.equals("4", decisionItem);
                // In the completed pool the current decision item is shown only if one was
                // actually saved. Open tasks show it whenever the task has related decision items
                // and the decision is "2" or "4".
                if (TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType)) {
                    isShowDecisionItem = canShowDecisionItem && model.getValue("curdecisionitem") != null;
                } else if (canShowDecisionItem) {
                    if (CollectionUtils.isEmpty(relationIds)) {
                        relationIds = WorkflowService.getDecisionItemId(Collections.singletonList(Long.parseLong(taskId)));
                    }

                    isShowDecisionItem = !CollectionUtils.isEmpty(relationIds);
                }

                this.getView().setVisible(isShowDecisionItem, new String[]{"curdecisionitem"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"decisionrejection"});
                // The rejection field is hidden first and shown again only when it already holds
                // text, so an empty field never appears.
                if (!ObjectUtils.isEmpty(model.getValue("decisionrejection"))) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"decisionrejection"});
                }

                // Together with setMustInput, this cache entry makes doSubmitNew require a current
                // decision item for this rejection.
                this.getPageCache().put(FIELD_ISMUSTINPUT, isShowDecisionItem ? IS_MUSTINPUT : IS_NOT_MUSTINPUT);
                if (isShowDecisionItem) {
                    FieldEdit edit = this.getControl("curdecisionitem");
                    edit.setMustInput(true);
                }
            } else if ("3".equals(operation)) {
                view.setVisible(Boolean.FALSE, new String[]{"opinion", "decisionitem", "withdrawal", "innermsg", "rescanopinion", "selectbreakrule", "selectsubscorerule", "cancelpending", "buttongroup1", "cancelrescan", "curdecisionitem", "decisionrejection"});
                view.setVisible(Boolean.TRUE, new String[]{"pendingopinion", "pendingopinions", "save", "submit", "submitandnext", "buttongroup", "buttongroup", "attachment"});
            }
        }

        // A terminated task hides the groups for both operations. A passed task hides them only
        // while operation "1" is selected, and a not-passed task only while "2" is selected.
        if ((TaskStateEnum.AUDIT_PASSED.getValue().equals(state) || TaskStateEnum.TERMINATED.getValue().equals(state)) && "1".equals(operation)) {
            view.setVisible(Boolean.FALSE, new String[]{"buttongroup", "buttongroup1", "op_pending", "op_nopass"});
        } else if ((TaskStateEnum.AUDIT_NOTPASSED.getValue().equals(state) || TaskStateEnum.TERMINATED.getValue().equals(state)) && "2".equals(operation)) {
            view.setVisible(Boolean.FALSE, new String[]{"buttongroup", "buttongroup1", "op_pending", "op_pass"});
        }

    }

    private void setDefaultOpinion(boolean isPassed) {
        String taskId = this.getPageCache().get("taskid");
        // The default opinion is fetched on every call but written only when the field is empty,
        // so text the user typed or restored from cache is kept.
        String approvalMessage = WorkflowService.processDefaultOpinion(Long.parseLong(taskId), isPassed);
        Object opinion = this.getModel().getValue("opinion");
        if (ObjectUtils.isEmpty(opinion)) {
            this.getModel().setValue("opinion", approvalMessage);
        }

    }

    /**
     * Copies a previously saved decision back into the model: the operation, the decision item,
     * withdrawal text, pending reasons and rescan opinion. For decisions "2" and "4" it also loads
     * the task's current decision item and its reject node, from history when the page shows a
     * past task.
     */
    private void setApproveInfo(FormShowParameter formShowParameter, IDataModel model) {
        Object decisionitem = formShowParameter.getCustomParam("decisionitem");
        Object approveop = formShowParameter.getCustomParam("approveop");
        Object pendingopinion = formShowParameter.getCustomParam("pendingopinion");
        List<Map<String, Object>> pendingopinions = formShowParameter.getCustomParam("pendingopinions");
        Object rescanopinion = formShowParameter.getCustomParam("rescanopinion");
        Object unpassreasondesc = formShowParameter.getCustomParam("unpassreasondesc");
        if (StringUtils.isNotBlank(approveop)) {
            model.setValue("operationgroupfield", approveop);
        }

        if (StringUtils.isNotBlank(decisionitem)) {
            model.setValue("decisionitem", decisionitem);
            if ("2".equals(decisionitem) || "4".equals(decisionitem)) {
                boolean processTask = !this.isHisTask();
                Long taskid = formShowParameter.getCustomParam("taskid");
                DynamicObject taskDynObj = TaskService.getInstance().queryTaskData(taskid, "decisionitemnew.id,assignid,billid,itemid", processTask);
                model.setValue("curdecisionitem", taskDynObj.getLong("decisionitemnew.id"));
                this.loadHisDecisionRejection(taskDynObj);
            }
        }

        if (StringUtils.isNotBlank(unpassreasondesc)) {
            model.setValue("withdrawal", unpassreasondesc);
        }

        model.setValue("pendingopinion", pendingopinion);
        if (pendingopinions != null && !pendingopinions.isEmpty()) {
            // Each pending-opinion entry is a map whose fbasedataid map carries the id. Only those
            // ids are collected, which is the array form the multi base-data field accepts.
            Object[] fbasedataids = pendingopinions.stream().map((p) -> {
                return (Map)p.get("fbasedataid");
            }).map((p) -> {
                return p.get("id");
            }).toArray();
            model.setValue("pendingopinions", fbasedataids);
        }

        model.setValue("rescanopinion", rescanopinion);
    }

    private boolean isHisTask() {
        Object sourcetaskid = this.getView().getFormShowParameter().getCustomParam("sourcetaskid");
        // The page counts as showing a past task only when sourcetaskid is present and parses to a
        // number greater than zero.
        return sourcetaskid != null && Long.parseLong(sourcetaskid.toString()) > 0L;
    }

    /**
     * Restores the reject node saved with the task. With reject nodes available, only the node
     * whose item id matches the saved itemid is used, and nothing is set when none match. With no
     * nodes, only the latest approval record can fill the field. A decision id of 0 skips all of
     * this.
     */
    private void loadHisDecisionRejection(DynamicObject taskDynObj) {
        Long workFlowId = taskDynObj.getLong("assignid");
        Long decisionId = taskDynObj.getLong("decisionitemnew.id");
        if (decisionId != 0L) {
            DynamicObject decisionItem = TaskDecisionitemRepository.getInstance().loadDataById(decisionId);
            String decisionValue = decisionItem.getString("decisionvalue");
            String billId = taskDynObj.getString("billid");
            String itemId = taskDynObj.getString("itemid");
            List<WFRejectNodesModel> rejectNodeList = WorkflowServiceHelper.getRejectNodes(workFlowId, decisionValue);
            if (!CollectionUtils.isEmpty(rejectNodeList)) {
                Iterator<WFRejectNodesModel> nodeIterator = rejectNodeList.iterator();

                while(nodeIterator.hasNext()) {
                    WFRejectNodesModel wfRejectNodesModel = nodeIterator.next();
                    if (itemId != null && itemId.equals(wfRejectNodesModel.getItemId())) {
                        this.initDecisionRejection(itemId, billId, wfRejectNodesModel);
                        return;
                    }
                }
            } else {
                this.initDecisionRejection(itemId, billId, (WFRejectNodesModel)null);
            }

        }
    }

    /**
     * Sets the rejection field in order of preference. First comes the latest approval record for
     * the item, shown as activity name and assignee, for example "Review-user01", with that
     * activity's id cached. Next comes the reject node's name with the given item id. Otherwise
     * the field is cleared and hidden and nodeItemId is removed.
     */
    private void initDecisionRejection(String itemId, String billId, WFRejectNodesModel wfRejectNodesModel) {
        Map<String, ApprovalRecordItem> latestApprovalRecordMap = WorkflowService.getLatestApprovalRecordMap(billId);
        ApprovalRecordItem approvalRecordItem = latestApprovalRecordMap.get(itemId);
        if (approvalRecordItem != null) {
            String decisionRejection = approvalRecordItem.getActivityName() + "-" + approvalRecordItem.getAssignee();
            this.getView().setVisible(true, new String[]{"decisionrejection"});
            this.getModel().setValue("decisionrejection", decisionRejection);
            this.getPageCache().put("nodeItemId", approvalRecordItem.getActivityId());
        } else if (wfRejectNodesModel != null && wfRejectNodesModel.getName() != null) {
            this.getView().setVisible(true, new String[]{"decisionrejection"});
            this.getModel().setValue("decisionrejection", wfRejectNodesModel.getName());
            this.getPageCache().put("nodeItemId", itemId);
        } else {
            this.getModel().setValue("decisionrejection", "");
            this.getView().setVisible(false, new String[]{"decisionrejection"});
            this.getPageCache().put("nodeItemId", null);
        }

    }

    /**
     * Sets up the add-sign, circulation and relayed bill buttons. With no assignment id, only
     * circulation is hidden. Otherwise the assignId is cached, and add-sign is shown when the bill
     * type uses the workflow model and the assignment allows it. Up to ten billbar buttons are
     * labelled and mapped from the bill attribute config, and circulation follows the task's
     * control JSON.
     */
    private void setBillToolbar(Long billTypeId, Long tasktypeid) {
        boolean processTask = !this.isHisTask();
        DynamicObject taskData = TaskService.getInstance().getTaskById("assignid", Long.parseLong(this.getPageCache().get("taskid")), processTask);
        if (StringUtils.isEmpty((String)taskData.get("assignid"))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"btncirculation"});
        } else {
            Long assignId = Long.valueOf((String)taskData.get("assignid"));
            this.getPageCache().put("assignId", assignId.toString());
            if (TaskService.isWorkFlowModel(billTypeId)) {
                if (TaskService.canAddSign(assignId)) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"btnaddsign"});
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"btnaddsign"});
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"btnaddsign"});
            }

            String billAttributeConfig = BillAttributeControlUtil.getBillAttributeConfig(billTypeId, tasktypeid);
            if (StringUtils.isEmpty(billAttributeConfig)) {
                // With no bill attribute config, all ten relay buttons are hidden.
                for(int i = 1; i <= 10; ++i) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"billbar" + i});
                }

            } else {
                Map<String, Map<String, Object>> needShowButtonAps = BillAttributeControlUtil.parseBillShowButtonConfig(billAttributeConfig);
                int needShowButtonSize = needShowButtonAps.size();
                // Outside the my-task pool the count becomes 0, so all ten buttons are hidden,
                // while the loop below still labels them and writes their cache entries.
                if (this.getView().getFormShowParameter().getCustomParam("pooltype-mytask") == null) {
                    needShowButtonSize = 0;
                }

                for(int i = needShowButtonSize + 1; i <= 10; ++i) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"billbar" + i});
                }

                boolean displayImage = false;
                if (!displayImage) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_image"});
                }

                // Button names from the bound form's metadata take priority over the name stored
                // in the config.
                Map<String, Object> btnInfoMap = BillAttributeControlUtil.getBtnInfoMap(this.getPageCache().get("bindform"));
                log.info("metadatatType {}, needShowButtonAps:{}， btnInfoMap:{}", new Object[]{this.getPageCache().get("metadatatType"), needShowButtonAps, btnInfoMap});
                int index = 1;
                Iterator<Map.Entry<String, Map<String, Object>>> entryIterator = needShowButtonAps.entrySet().iterator();

                while(true) {
                    while(true) {
                        Map.Entry<String, Map<String, Object>> entry;
                        do {
                            do {
                                if (!entryIterator.hasNext()) {
                                    // Circulation visibility changes only when the task is found
                                    // and its control JSON is not blank. The circulate value must
                                    // be the text "true" to show the button.
                                    TaskInfo task = WorkflowServiceHelper.findTaskById(assignId);
                                    if (task != null && StringUtils.isNotBlank(task.getControl())) {
                                        Map<String, Object> map = SerializationUtils.fromJsonString(task.getControl(), Map.class);
                                        String circulate = (String)map.get("circulate");
                                        if (!Boolean.parseBoolean(circulate)) {
                                            this.getView().setVisible(Boolean.FALSE, new String[]{"btncirculation"});
                                        } else {
                                            this.getView().setVisible(Boolean.TRUE, new String[]{"btncirculation"});
                                        }
                                    }

                                    return;
                                }

                                entry = entryIterator.next();
                            } while(index > 10);

                            Map<String, Object> configInfo = entry.getValue();
                            String ctrlApNumber = (String)configInfo.get("ctrlapnumber");
                            String ctrlApName = "";
                            Map<String, String> infoMap = (Map)btnInfoMap.get(ctrlApNumber);
                            if (!CollectionUtils.isEmpty(infoMap)) {
                                ctrlApName = infoMap.get("ctrlapname");
                            }

                            if (StringUtils.isBlank(ctrlApName)) {
                                ctrlApName = (String)configInfo.get("ctrlapname");
                                log.info("ctrlApNumber:{},ctrlApName:{}", ctrlApNumber, ctrlApName);
                            }

                            // The label is the last dot-separated segment, so "toolbar.Submit"
                            // becomes "Submit". A name without dots is used whole.
                            String[] ctrlApNames = ctrlApName.split("\\.");
                            HashMap<String, Object> map = new HashMap();
                            LocaleString localeString = new LocaleString();
                            localeString.setLocaleValue(ctrlApNames[ctrlApNames.length - 1]);
                            map.put("text", localeString);
                            this.getView().updateControlMetadata("billbar" + index, map);
                            // The toolbar key is the first segment of ctrlapnumber, for example
                            // "tbmain" from "tbmain.bar_submit". Together with the entry key and
                            // the opkey, which defaults to empty, it forms the three billbarN
                            // cache entries that doBillOpetator reads.
                            String[] ctrlApNumbers = ctrlApNumber.split("\\.");
                            IPageCache pageCache = this.getPageCache();
                            pageCache.put("billbar" + index + "_key", entry.getKey());
                            pageCache.put("billbar" + index + "_number", configInfo.get("opkey") == null ? "" : configInfo.get("opkey").toString());
                            pageCache.put("billbar" + index + "_toolbar", ctrlApNumbers[0]);
                        } while(++index <= 10);
                    }
                }
            }
        }
    }

    /**
     * A passed or not-passed task always shows operation "1" or "2", whatever approveop says.
     * Otherwise approveop "1", "2" or "3" is copied. A paused task without a known operation hides
     * the operation group instead.
     */
    private void setOpVisible(String operation, String state, IFormView view, IDataModel model) {
        if (TaskStateEnum.AUDIT_PASSED.getValue().equals(state)) {
            model.setValue("operationgroupfield", "1");
        } else if (TaskStateEnum.AUDIT_NOTPASSED.getValue().equals(state)) {
            model.setValue("operationgroupfield", "2");
        } else if ("1".equals(operation)) {
            model.setValue("operationgroupfield", "1");
        } else if ("2".equals(operation)) {
            model.setValue("operationgroupfield", "2");
        } else if ("3".equals(operation)) {
            model.setValue("operationgroupfield", "3");
        } else if (TaskStateEnum.PAUSE.getValue().equals(state)) {
            view.setVisible(Boolean.FALSE, new String[]{"operation"});
        }

    }

    /**
     * Opens the opinion template picker as a modal tree list. Rows are limited to leaf templates
     * of the task's shared-service center that are either generic, with isdisplay false, or
     * displayed by default for the matching operation. Multi-select is on unless the
     * enableOpinionMultiSelect parameter is exactly "false". The choice returns through
     * chooseOpinion.
     */
    private void showOpinionF7Form() {
        ListShowParameter para = new ListShowParameter();
        para.setLookUp(true);
        para.setBillFormId("task_appropinions");
        para.setFormId("bos_templatetreelistf7");
        StyleCss css = new StyleCss();
        css.setWidth("960");
        css.setHeight("580");
        para.getOpenStyle().setInlineStyleCss(css);
        para.getOpenStyle().setShowType(ShowType.Modal);
        QFilter qFilter = null;
        FormShowParameter thisPara = this.getView().getFormShowParameter();
        long taskId = Long.parseLong(thisPara.getCustomParam("taskid").toString());
        DynamicObject taskObj = TaskService.getInstance().getTaskById("sscid", taskId, true);
        String operation = (String)this.getModel().getValue("operationgroupfield");
        // Default-displayed templates are split by operation. A rejection, operation "2", asks for
        // approvaloperation "1", and every other operation asks for "0".
        String approvalOperation = "0";
        if (StringUtils.equals("2", operation)) {
            approvalOperation = "1";
        }

        QFilter defaultSelectedFilter = (new QFilter("isdisplay", "=", Boolean.TRUE)).and("approvaloperation", "=", approvalOperation);
        QFilter commonFilter = new QFilter("isdisplay", "=", Boolean.FALSE);
        String sscId = "";
        if (taskObj != null) {
            Long sscid = taskObj.getLong("sscid.id");
            if (sscid > 0L) {
                sscId = String.valueOf(sscid);
                qFilter = new QFilter("sscid", "=", sscid);
                qFilter.and(new QFilter("isleaf", "=", "1"));
                qFilter.and(commonFilter.or(defaultSelectedFilter));
            }
        }

        ListFilterParameter listFilter = new ListFilterParameter();
        if (qFilter != null) {
            listFilter.setFilter(qFilter);
        } else {
            // Without a positive SSC id, the list is filtered to sscid -1 rather than opened
            // without a filter.
            listFilter.setFilter(new QFilter("sscid", "=", "-1"));
        }

        para.setListFilterParameter(listFilter);
        para.setMultiSelect(!"false".equals(TaskParamcontrolRepository.getInstance().getTaskParamByName("enableOpinionMultiSelect")));
        para.setHasRight(true);
        para.setCustomParam("sscId", sscId);
        CloseCallBack callBack = new CloseCallBack(this, CBK_CHOSE_OPINION);
        para.setCloseCallBack(callBack);
        this.getView().showForm(para);
    }

    /**
     * Opens the withdrawal-reason list as a modal F7 for the task's bill type and task type. It
     * preselects the ids cached from the last choice and returns through reWithdrawal. If the
     * task's bill-type or task-type list is missing or empty, an error tip is shown and no list
     * opens.
     */
    private void openWithDrawalDialog() {
        IFormView view = this.getView();
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("task_withdrawal");
        para.setFormId("bos_listf7");
        StyleCss css = new StyleCss();
        css.setWidth("960");
        css.setHeight("580");
        para.setHasRight(true);
        para.getOpenStyle().setInlineStyleCss(css);
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setLookUp(true);
        para.setShowTitle(false);
        String taskid = this.getPageCache().get("taskid");
        Map<String, List<Long>> billInfo = WorkflowService.getTaskBillInfo(Collections.singletonList(Long.valueOf(taskid)));
        List<Long> billTypeList = billInfo.get("billtype");
        List<Long> taskTypeList = billInfo.get("tasktypeid");
        if (billTypeList != null && billTypeList.size() != 0) {
            if (taskTypeList != null && taskTypeList.size() != 0) {
                WithdrawalSelectorUtil withdrawalSelector = new WithdrawalSelectorUtil();
                Set<Long> idSet = withdrawalSelector.getWithdrawalIdBybilltypeAndTasktype(billTypeList.get(0), taskTypeList.get(0));
                ListFilterParameter filter = new ListFilterParameter();
                filter.getQFilters().add(new QFilter("id", "in", idSet));
                QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("task_withdrawal", billInfo.get("sscid").get(0));
                QFilter enableFil = new QFilter("enable", "=", '1');
                filter.getQFilters().add(baseDataFilter);
                filter.getQFilters().add(enableFil);
                para.setListFilterParameter(filter);
                para.setCloseCallBack(new CloseCallBack(this, "reWithdrawal"));
                String withdrawal = this.getPageCache().get("withdrawal");
                if (StringUtils.isNotEmpty(withdrawal)) {
                    para.setSelectedRows((new ArrayList(SerializationUtils.fromJsonStringToList(withdrawal, Long.class))).toArray());
                }

                view.showForm(para);
            } else {
                view.showErrorNotification(ResManager.loadKDString("打开批退原因列表失败，未查询单此任务的任务类型！", "TaskApprevalPlugin_45", "ssc-task-formplugin", new Object[0]));
            }
        } else {
            view.showErrorNotification(ResManager.loadKDString("打开批退原因列表失败，未查询单此任务的业务单据！", "TaskApprevalPlugin_44", "ssc-task-formplugin", new Object[0]));
        }
    }

    /**
     * Checks that the chosen operation is allowed and complete, then calls taskApproveSubmit.
     * Operation "1" needs the pass role and a selected check point. "2" needs the rejection role,
     * a current decision item when one is required, and withdrawal text. "3" needs the pause role
     * and "5" the cancel-pause role. Any other operation is submitted without a role check.
     */
    private void doSubmitNew(boolean isNext) {
        IPageCache pageCache = this.getView().getPageCache();
        IDataModel model = this.getModel();
        String operation = (String)model.getValue("operationgroupfield");
        if ("1".equals(operation)) {
            if (!super.checkRole("tk_mytask_pass")) {
                return;
            }

            if (!ArtiCheckPointService.isArtiCheckPointSelected(this.getView(), model)) {
                return;
            }
        } else {
            Long curDecisionItem;
            if ("2".equals(operation)) {
                if (!super.checkRole("tk_mytask_nopass")) {
                    return;
                }

                curDecisionItem = (Long)model.getValue("curdecisionitem_id");
                // Applies only when propertyChanged or setApproveInfoVisible marked the decision
                // item as required with "0"; an unset base-data id reads as 0.
                if (StringUtils.equals(IS_MUSTINPUT, pageCache.get(FIELD_ISMUSTINPUT)) && curDecisionItem == 0L) {
                    this.getView().showTipNotification(ResManager.loadKDString("请录入“决策项”。", "TaskApproveFormPlugin_10", "ssc-task-formplugin", new Object[0]));
                    return;
                }

                String withdrawal = (String)model.getValue("withdrawal");
                if (withdrawal != null) {
                    // Spaces and newlines are removed only for this emptiness check; for example "
                    // \n " becomes empty and is rejected, while the original text is still what
                    // gets submitted.
                    withdrawal = withdrawal.replaceAll(" +", "").replaceAll("\n", "");
                }

                if (StringUtils.isEmpty(withdrawal)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请录入“批退原因”。", "TaskApproveFormPlugin_11", "ssc-task-formplugin", new Object[0]));
                    return;
                }
            } else if ("3".equals(operation)) {
                if (!super.checkRole("tk_mytask_pause")) {
                    return;
                }
            } else if ("5".equals(operation) && !super.checkRole("tk_cancelpause")) {
                return;
            }
        }

        long startTime = System.currentTimeMillis();
        this.taskApproveSubmit(isNext);
        long endTime = System.currentTimeMillis();
        log.info("HRTaskApproveDetailEdit taskApproveSubmit，use time {} s", (endTime - startTime) / 1000L);
    }

    /**
     * Resumes a paused task. It first checks the state stored in the database, not the cached one.
     * On success it refreshes the pause record view, saves check-point info, switches to operation
     * "1", caches the to-be-audit state and rebuilds the visible controls. On failure the bill
     * result, or a warning or untyped message, is shown.
     */
    private void cancelPause() {
        String state = this.getSelectRowDataState();
        List<String> pauseStates = Arrays.asList(TaskStateEnum.PAUSE.getValue(), TaskStateEnum.PAUSE_CHECKING.getValue(), TaskStateEnum.PAUSE_RECTIFYING.getValue(), TaskStateEnum.PAUSE_REVIEW.getValue());
        // getSelectRowDataState returns "empty" when the task row is gone, which is never a pause
        // state, so the tip is shown.
        if (!pauseStates.contains(state)) {
            this.getView().showTipNotification(ResManager.loadKDString("只有暂挂状态的任务才可以取消暂挂", "TaskApprevalPlugin_11", "ssc-task-formplugin", new Object[0]));
        } else {
            long taskId = this.getCacheTaskIDLong();
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            IFormView subView = this.getSubViewByPageCachePgID();
            if (subView != null) {
                String subPageId = subView.getPageId();
                String appId = subView.getServiceAppId(subPageId);
                paramMap.put("subPageId", subPageId);
                paramMap.put("appId", appId);
            }

            Map<String, Object> resultMap = SSCServiceHelper.cancelPendTask(taskId, false, paramMap);
            String success = (String)resultMap.get("success");
            if ("true".equals(success)) {
                List<Map<String, Object>> approvalRecordItems = TaskApproveService.setPauseRecord(taskId, false);
                // The pause record panel is refreshed only when its page id was cached under
                // hstc_tkappausere_pageid.
                String pageId = this.getPageCache().get("hstc_tkappausere_pageid");
                if (StringUtils.isNotEmpty(pageId)) {
                    IFormView formView = this.getView().getView(pageId);
                    ((ApprovalRecord)formView.getControl("pauserecordap")).setData(approvalRecordItems);
                    this.getView().sendFormAction(formView);
                }

                String taskid = this.getPageCache().get("taskid");
                TaskApproveFormHelper.saveArtiCheckPointInfo(null, Long.parseLong(taskid), this.getModel(), (Long)null, false, (Long)null, (Long)null);
                this.getModel().setValue("operationgroupfield", "1");
                this.getView().showSuccessNotification(ResManager.loadKDString("取消暂挂成功。", "MytaskListPlugin_48", "ssc-task-formplugin", new Object[0]));
                this.getPageCache().put("state", TaskStateEnum.TO_BE_AUDIT.getValue());
                this.setApproveInfoVisible(this.getView(), this.getModel(), true);
            } else if ("false".equals(success)) {
                boolean hasShow = this.showBillOpResult(this.getSubViewByPageCachePgID(), resultMap);
                if (!hasShow) {
                    String msg = (String)resultMap.get("msg");
                    String msgType = (String)resultMap.get("msgType");
                    // A failure message whose type is neither empty nor WARN is not shown by this
                    // method.
                    if (StringUtils.isEmpty(msgType) || MsgTypeEnum.WARN.getValue().equals(msgType)) {
                        this.getView().showTipNotification(msg);
                    }
                }
            }

        }
    }

    /**
     * Opens the rejection-node dialog with the task id, the selected decision's value and the
     * currently cached node id; the choice comes back through reDecisionRejection.
     */
    private void openDecisionRejectionDialog() {
        String taskId = this.getPageCache().get("taskid");
        String decisionValue = this.getDecisionValue();
        FormShowParameter para = new FormShowParameter();
        para.setFormId("task_decisionrejection");
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setCloseCallBack(new CloseCallBack(this, "reDecisionRejection"));
        para.setCustomParam("taskId", taskId);
        para.setCustomParam("decisionValue", decisionValue);
        para.setCustomParam("nodeItemId", this.getPageCache().get("nodeItemId"));
        this.getView().showForm(para);
    }

    /**
     * Saves the task's approval fields from this form without submitting. It requires the embedded
     * bill data. For non-KDCC ERPs it stores the full serialized bill in bizdata_tag. The task row
     * and a state-change record listing the attachments are then written in a new transaction. It
     * returns false, saving nothing, when the bill data or task is missing.
     */
    private boolean notEmbedBillSave() {
        DynamicObject task = TaskService.getInstance().queryTaskData(Long.parseLong(this.getPageCache().get("taskid")), "sscid, pooltype,state,innermsg,completetime,bizdata_tag,apprevalmessage,billtype.id,tasktypeid.id,approveop,decisionitem,decisionitemnew,unpassreasonid,pendingopinion,pendingopinions,rescanopinion,unpassreasondesc,unpassreasondata,itemid,billid", true);
        DynamicObject billData = this.getSubViewBilldata();
        if (billData == null) {
            log.info("billData is null");
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "HRTaskApproveDetailEdit_0", "ssc-hstc-formplugin", new Object[0]));
            return false;
        } else {
            // The serializer also writes properties that are not stored in the database and full
            // locale values, so bizdata_tag holds the whole bill entity as the child view has it.
            if (task != null && !"KDCC".equalsIgnoreCase(this.getErpNumberAndCacheBindNum())) {
                DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(billData.getDynamicObjectType());
                DcJsonSerializer jser = new DcJsonSerializer(binder);
                jser.setIsLocaleValueFull(true);
                binder.setOnlyDbProperty(false);
                String json = jser.serializeToString(billData, null);
                task.set("bizdata_tag", json);
            }
            if (task == null) {
                log.info("task is null");
                return false;
            } else {
                String approveOp = (String)this.getModel().getValue("operationgroupfield");
                // The pause operation, "3", does not copy the opinion or inner message at this
                // step.
                if (!"3".equals(approveOp)) {
                    Object opinionObj = this.getModel().getValue("opinion");
                    if (opinionObj != null) {
                        String opinion = String.valueOf(opinionObj);
                        task.set("apprevalmessage", opinion.length() > 2000 ? opinion.substring(0, 2000) : opinion);
                    }

                    task.set("innermsg", this.getModel().getValue("innermsg"));
                }

                task.set("approveop", this.getModel().getValue("operationgroupfield"));
                task.set("decisionitem", this.getModel().getValue("decisionitem"));
                task.set("decisionitemnew", this.getModel().getValue("curdecisionitem"));
                task.set("itemid", this.getPageCache().get("nodeItemId"));
                task.set("unpassreasondesc", this.getModel().getValue("withdrawal"));
                task.set("pendingopinion", this.getModel().getValue("pendingopinion"));
                task.set("pendingopinions", this.getModel().getValue("pendingopinions"));
                task.set("rescanopinion", this.getModel().getValue("rescanopinion"));
                // unpassreasondata takes the JSON id list cached by the withdrawal picker, not the
                // field text.
                task.set("unpassreasondata", this.getPageCache().get("withdrawal"));
                String apprevalmessage = Objects.toString(this.getModel().getValue("opinion"), null);
                String operation = (String)this.getModel().getValue("operationgroupfield");
                if ("1".equals(operation)) {
                    this.getPageCache().put("apprevalmessage_success", apprevalmessage);
                } else if ("2".equals(operation)) {
                    this.getPageCache().put("apprevalmessage_fail", apprevalmessage);
                }

                // Attachments are collected, and temporary files saved, before the transaction
                // opens.
                Map<Long, ILocaleString> attMap = this.getAttachmentInfosAndSave("attachment");
                log.info("getAttachmentInfosAndSave attMap keySet {}", attMap.keySet());
                // requiresNew runs the task save and the state-change insert in a transaction of
                // their own, so they commit or roll back together, apart from any caller's
                // transaction.
                TXHandle handle = TX.requiresNew(HRTaskApproveDetailEdit.class + ".sscTaskApproveBySave()");
                Throwable primaryError = null;

                try {
                    try {
                        SaveServiceHelper.save(new DynamicObject[]{task});
                        log.info("getAttachmentInfosAndSave start");
                        // Operation "26" with the attachment ids is what initAttachments looks up,
                        // so the attachments reappear when the task is opened again.
                        TaskServiceHelper.insertStateChangeRecord(task, task.getString("state"), "26", attMap.keySet());
                    } catch (Exception e) {
                        log.error(HRTaskApproveDetailEdit.class + ".sscTaskApproveBySave(): save DB exception");
                        // The transaction is marked for rollback before the exception is rethrown,
                        // so neither write commits.
                        handle.markRollback();
                        throw e;
                    }
                } catch (Throwable e) {
                    primaryError = e;
                    throw e;
                } finally {
                    if (handle != null) {
                        // When the body has already failed, an error from closing the handle is
                        // added as suppressed to the first error, so the first error is the one
                        // that propagates.
                        if (primaryError != null) {
                            try {
                                handle.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            handle.close();
                        }
                    }

                }

                return true;
            }
        }
    }

    /**
     * Collects the form's decision into one parameter map and submits it through
     * SSCServiceHelper.taskApproveSubmit. On failure it shows the bill result or the message. On
     * success it saves check-point info, then loads the next task or closes the page. The
     * attachments are saved just before submitting.
     */
    private void taskApproveSubmit(boolean isNext) {
        long startTime = System.currentTimeMillis();
        IDataModel model = this.getModel();
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
        String taskId = this.getPageCache().get("taskid");
        Long taskIdLong = Long.valueOf(taskId);
        String operation = (String)model.getValue("operationgroupfield");
        String decisionItem = (String)model.getValue("decisionitem");
        Long curDecisionItem = (Long)model.getValue("curdecisionitem_id");
        String opinion = (String)model.getValue("opinion");
        String withdrawal = (String)model.getValue("withdrawal");
        String withdrawalId = this.getPageCache().get("withdrawal");
        String innerMsg = (String)this.getModel().getValue("innermsg");
        String nodeItemId = this.getPageCache().get("nodeItemId");
        DynamicObjectCollection pendingopinions = (DynamicObjectCollection)this.getModel().getValue("pendingopinions");
        // The pendingopinions collection must not be null; each row contributes the primary key of
        // its fbasedataid object.
        List<Object> pendingopinionsCollect = pendingopinions.stream().map((p) -> {
            return p.getDynamicObject("fbasedataid");
        }).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        String pendingopinion = (String)this.getModel().getValue("pendingopinion");
        String rescanOpinion = (String)this.getModel().getValue("rescanopinion");
        paramMap.put("taskId", taskIdLong);
        paramMap.put("operation", operation);
        long currUserId = RequestContext.get().getCurrUserId();
        paramMap.put("currentPersonId", currUserId);
        paramMap.put("decisionItem", decisionItem);
        paramMap.put("curDecisionItem", curDecisionItem);
        paramMap.put("opinion", opinion);
        paramMap.put("withdrawal", withdrawal);
        // The withdrawal id list is sent only when the picker has cached one; the withdrawal text
        // above is sent in every case.
        if (StringUtils.isNotEmpty(withdrawalId)) {
            List<Long> withdrawalIdList = new ArrayList(SerializationUtils.fromJsonStringToList(withdrawalId, Long.class));
            paramMap.put("withdrawalIdList", withdrawalIdList);
        }

        paramMap.put("innerMsg", innerMsg);
        paramMap.put("nodeItemId", nodeItemId);
        paramMap.put("reason", pendingopinion);
        paramMap.put("pendingOpinionList", pendingopinionsCollect);
        paramMap.put("rescanOpinion", rescanOpinion);
        paramMap.put("origin", ApproveOriginEnum.FORM.getValue());
        IFormView subView = this.getSubViewByPageCachePgID();
        if (subView != null) {
            String subPageId = subView.getPageId();
            String appId = subView.getServiceAppId(subPageId);
            paramMap.put("subPageId", subPageId);
            paramMap.put("appId", appId);
        }

        DynamicObject billData = this.getSubViewBilldata();
        if (billData == null) {
            log.info("billData is null");
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "HRTaskApproveDetailEdit_0", "ssc-hstc-formplugin", new Object[0]));
        } else {
            // Bill data goes into the request only for operations "1" and "2", although it must
            // exist for every operation.
            if ("1".equals(operation) || "2".equals(operation)) {
                paramMap.put("billData", billData);
            }

            IFormView formView = this.getSubViewByPageCachePgID();
            long endTime = System.currentTimeMillis();
            log.info("HRTaskApproveDetailEdit taskApproveSubmit before ，use time {} s", (endTime - startTime) / 1000L);
            // The current task's receive time and id are stored on this page's own show parameter
            // before submitting, where later steps such as loading the next task can read them.
            DynamicObject curtask = TaskService.getInstance().getTaskById("id,receivetime", TaskApproveFormHelper.getCustomParam(this.getView(), "taskid", Long.class), TaskApproveFormHelper.isProcessingTask(this.getView()));
            if (curtask != null) {
                this.getView().getFormShowParameter().setCustomParam("curtask_receivetime", curtask.get("receivetime"));
                this.getView().getFormShowParameter().setCustomParam("curtask_id", curtask.get("id"));
            }

            if (formView != null) {
                formView.getModel().setDataChanged(true);
            }

            Map<Long, ILocaleString> attMap = this.getAttachmentInfosAndSave("attachment");
            paramMap.put("attachment", attMap);
            Map<String, Object> resultMap = SSCServiceHelper.taskApproveSubmit(paramMap);
            String success = (String)resultMap.get("success");
            if ("false".equals(success)) {
                boolean hasShow = this.showBillOpResult(this.getSubViewByPageCachePgID(), resultMap);
                if (!hasShow) {
                    String msg = (String)resultMap.get("msg");
                    String msgType = (String)resultMap.get("msgType");
                    // Empty, WARN and ERROR message types appear as a tip, and POP appears in a
                    // message box. Any other type shows nothing.
                    if (!StringUtils.isEmpty(msgType) && !MsgTypeEnum.WARN.getValue().equals(msgType)) {
                        if (MsgTypeEnum.ERROR.getValue().equals(msgType)) {
                            this.getView().showTipNotification(msg);
                        } else if (MsgTypeEnum.POP.getValue().equals(msgType)) {
                            String errorInfo = ResManager.loadKDString("审核出错", "TaskApproveFormPlugin_14", "ssc-task-formplugin", new Object[0]);
                            this.getView().showMessage(errorInfo, msg, MessageTypes.Default);
                        }
                    } else {
                        this.getView().showTipNotification(msg);
                    }
                }
            } else if ("true".equals(success)) {
                // Operations "1" and "2" save check-point info linked to the task history row, and
                // "3" saves it from the live task. The page then moves to the next task or closes.
                if (!"1".equals(operation) && !"2".equals(operation)) {
                    if ("3".equals(operation)) {
                        startTime = System.currentTimeMillis();
                        this.afterApproveSuccessByOtherOpr(taskId, operation);
                        endTime = System.currentTimeMillis();
                        log.info("HRTaskApproveDetailEdit taskApproveSubmit afterApproveSuccessByOtherOpr ，use time {} s", (endTime - startTime) / 1000L);
                    }
                } else {
                    startTime = System.currentTimeMillis();
                    this.afterApproveSuccess(taskId, operation);
                    endTime = System.currentTimeMillis();
                    log.info("HRTaskApproveDetailEdit taskApproveSubmit afterApproveSuccess ，use time {} s", (endTime - startTime) / 1000L);
                }

                if (isNext) {
                    IFormView view = this.getView();

                    try {
                        startTime = System.currentTimeMillis();
                        TaskApproveFormHelper.getNextTask(this.getView());
                        endTime = System.currentTimeMillis();
                        log.info("HRTaskApproveDetailEdit taskApproveSubmit before ，use time {} s", (endTime - startTime) / 1000L);
                    } catch (Exception e) {
                        log.error("HRTaskApproveDetailEdit taskApproveSubmit error!", e);
                        view.close();
                    }
                } else {
                    this.getView().close();
                }
            }

        }
    }

    /**
     * Reads the task state from the database. It returns the marker "empty" when the task row no
     * longer exists, so callers can compare strings without a null check.
     */
    private String getSelectRowDataState() {
        long taskId = this.getCacheTaskIDLong();
        DynamicObject task = TaskRepository.getInstance().queryTaskData(taskId, "state");
        if (task == null) {
            return "empty";
        } else {
            return task.getString("state");
        }
    }

    /**
     * Finds the history row for the approved task, first by its own id and then by sourcetaskid.
     * It saves the check-point info with that row's id, bill type and task type. When neither
     * lookup finds a row, all three are passed as null.
     */
    private void afterApproveSuccess(String taskId, String operation) {
        String selectFields = "id, sscid, sourcetaskid, billid, billnumber, pooltype, state, tasktypeid.id, billtype.id";
        DynamicObject taskHistoryDo = TaskHistoryRepository.getInstance().queryTaskHistoryData(Long.parseLong(taskId), selectFields);
        if (taskHistoryDo == null) {
            QFilter qFilter = new QFilter("sourcetaskid", "=", Long.valueOf(taskId));
            taskHistoryDo = TaskHistoryRepository.getInstance().queryTaskHistoryData(selectFields, new QFilter[]{qFilter});
        }

        if (taskHistoryDo != null) {
            Long historyId = taskHistoryDo.getLong("id");
            Long billTypeId = taskHistoryDo.getLong("billtype.id");
            Long tasktypeid = taskHistoryDo.getLong("tasktypeid.id");
            TaskApproveFormHelper.saveArtiCheckPointInfo(operation, Long.parseLong(taskId), this.getModel(), historyId, false, billTypeId, tasktypeid);
        } else {
            TaskApproveFormHelper.saveArtiCheckPointInfo(operation, Long.parseLong(taskId), this.getModel(), (Long)null, false, (Long)null, (Long)null);
        }

    }

    private void afterApproveSuccessByOtherOpr(String taskId, String operation) {
        // The live task is loaded with many columns, although this method reads only id,
        // billtype.id and tasktypeid.id.
        String selectFields = "id, sscid, sourcetaskid, billid, billnumber,billtype.id,tasktypeid.id,pooltype,state,innermsg,completetime,bizdata_tag,apprevalmessage,billtype,approveop,decisionitem,decisionitemnew,unpassreasonid,pendingopinion,pendingopinions,rescanopinion,unpassreasondesc,unpassreasondata,itemid";
        DynamicObject task = TaskService.getInstance().queryTaskData(Long.parseLong(taskId), selectFields, true);
        if (task != null) {
            String apprevalmessage = Objects.toString(this.getModel().getValue("opinion"), null);
            if ("1".equals(operation)) {
                this.getPageCache().put("apprevalmessage_success", apprevalmessage);
            } else if ("2".equals(operation)) {
                this.getPageCache().put("apprevalmessage_fail", apprevalmessage);
            }

            Long historyId = task.getLong("id");
            Long billTypeId = task.getLong("billtype.id");
            Long tasktypeid = task.getLong("tasktypeid.id");
            TaskApproveFormHelper.saveArtiCheckPointInfo(operation, Long.parseLong(taskId), this.getModel(), historyId, false, billTypeId, tasktypeid);
        }

    }

    /**
     * Shows a failed bill operation to the user and returns true if it did. When the bill's action
     * list contains a ShowNotificationMsg action, keyed by "a", the whole list is replayed on the
     * child page. Otherwise the operation result is shown there directly. A missing or successful
     * result returns false so the caller shows its own message.
     */
    private boolean showBillOpResult(IFormView subView, Map<String, Object> resultMap) {
        boolean hasShow = false;
        OperationResult opResult = (OperationResult)resultMap.get("billOpResult");
        if (opResult != null && !opResult.isSuccess()) {
            boolean billActionResult = false;
            List<Object> actionResult = (List)resultMap.get("billActionResult");
            if (!CollectionUtils.isEmpty(actionResult)) {
                Iterator actionIterator = actionResult.iterator();

                while(actionIterator.hasNext()) {
                    Object actionResultObj = actionIterator.next();
                    if (actionResultObj instanceof Map && "ShowNotificationMsg".equals(((Map)actionResultObj).get("a"))) {
                        billActionResult = true;
                        break;
                    }
                }

                if (billActionResult) {
                    Map<String, Object> arg = new HashMap(3);
                    arg.put("pageId", subView.getPageId());
                    arg.put("actions", actionResult);
                    this.getView().getService(IClientViewProxy.class).addAction("sendDynamicFormAction", arg);
                    hasShow = true;
                }
            }

            if (!billActionResult) {
                // subView must not be null here, because a failed operation result is always shown
                // on the child page.
                subView.showOperationResult(opResult);
                this.getView().sendFormAction(subView);
                hasShow = true;
            }
        }

        return hasShow;
    }
}
