/*
 * Static helpers for the task approval form. They read typed launch parameters from the form's
 * show parameters and keep a loading flag and the embedded bill's page id in the page cache. They
 * also guard operations, manage the mutex cache for the personal task pool, and open the
 * circulation, circulation-log and audit-record forms. Pause records are turned into
 * approval-record groups with avatars and attachment links. To find and open the next task,
 * getNextTask calls getNextTaskDetail, which uses getNextResTask, which in turn uses
 * getHrBillPreOpenFormCancel. setShowBillcontainerPageId marks the page as loading, so setLoadDone
 * must follow before preValidate will let operations through.
 */
package kd.ssc.hstc.formplugin.web.helper;

import com.google.common.collect.Lists;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;
import kd.hr.hbp.business.servicehelper.HRAppServiceHelper;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.ssc.hstc.business.service.ArtiCheckPointService;
import kd.ssc.hstc.business.service.DetailPluginConfService;
import kd.ssc.hstc.business.service.SscDutymanageService;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.common.entity.GetNextTaskResult;
import kd.ssc.hstc.formplugin.web.HRTaskDetailEdit;
import kd.ssc.hstc.formplugin.web.common.TaskApproveHrBaseFormPlugin;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务审核表单辅助类
 */
public class TaskApproveFormHelper {

    private final static Log LOGGER = LogFactory.getLog(TaskApproveHrBaseFormPlugin.class);
    /**
     * Cap on rejected candidates in getNextResTask: the scan stops once the rejection count
     * exceeds 100, that is after the 101st counted rejection.
     */
    private static final int UNOPENVIEW_NUM = 100;
    /**
     * Fallback avatar image used for a pause-record operator when the avatar lookup gives no path.
     */
    private static String COMMON_URL = "/images/pc/emotion/default_person_82_82.png";

    /**
     * 获取自定义参数
     *
     * @param view
     * @param paramKey
     * @return
     */
    public static String getCustomParam(IFormView view, String paramKey) {
        return getCustomParam(view, paramKey, String.class);
    }

    /**
     * 获取自定义参数
     *
     * @param view
     * @param paramKey
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T getCustomParam(IFormView view, String paramKey, Class<T> clazz) {
        // Raw parameter values are normalised through ObjectUtils only for String, Long, Boolean
        // and Integer. Any other class gets the raw object back through an unchecked cast, so a
        // type mismatch surfaces where the caller uses the value, not here.
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object paramValue = formShowParameter.getCustomParam(paramKey);
        if (clazz == String.class) {
            paramValue = ObjectUtils.getStringValOfObject(paramValue);
        } else if (clazz == Long.class) {
            paramValue = ObjectUtils.getLongValOfObject(paramValue);
        } else if (clazz == Boolean.class){
            paramValue = ObjectUtils.getBooleanValOfObject(paramValue);
        }else if (clazz == Integer.class){
            paramValue = ObjectUtils.getIntValOfObject(paramValue);
        }
        return (T) paramValue;
    }


    /**
     * 当前页面是否正在加载中
     *
     * @param view
     * @return
     */
    public static boolean isLoading(IFormView view) {
        // A missing flag counts as loading, so a page that never called setLoadDone stays blocked
        // in preValidate.
        IPageCache pageCache = view.getPageCache();
        String isload = pageCache.get("SSC_FORM_ISLOAD");
        return StringUtils.isBlank(isload) || StringUtils.equals("true", isload);
    }

    /**
     * 设置当前页面为加载中
     *
     * @param view
     */
    public static void setLoading(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        pageCache.put("SSC_FORM_ISLOAD", "true");
    }

    /**
     * 设置当前页面为加载完成
     *
     * @param view
     */
    public static void setLoadDone(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        pageCache.put("SSC_FORM_ISLOAD", "false");
    }

    /**
     * 设置当前页面内嵌单据引用Id
     *
     * @param view
     */
    public static void setShowBillcontainerPageId(IFormView view, String pageId) {
        IPageCache pageCache = view.getPageCache();
        pageCache.put("pageID", pageId);
        // Storing a new embedded page id resets the page to loading until setLoadDone is called
        // again.
        TaskApproveFormHelper.setLoading(view);
    }

    /**
     * 获取当前页面内嵌单据引用Id
     *
     * @param view
     */
    public static String getShowBillcontainerPageId(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        return pageCache.get("pageID");
    }

    /**
     * 获取子页面billdata
     *
     * @param view
     * @return 返回处理后有值的billdata，否则null
     */
    public static DynamicObject getSubViewBilldata(IFormView view) {
        // Resolves the embedded bill view through the page id cached by
        // setShowBillcontainerPageId; without that id no sub view can be found.
        IFormView subView = getSubViewByPageCachePgID(view);
        if (subView != null) {
            return subView.getModel().getDataEntity(true);
        }
        return null;
    }

    /**
     * 获取子页面BilldataId
     *
     * @param view
     * @return 返回子页面billdata的id，否则0
     */
    public static Long getSubViewBilldataId(IFormView view) {
        DynamicObject subViewBilldata = getSubViewBilldata(view);
        // Falls back to 0 rather than null when no sub view or data entity is available.
        return subViewBilldata != null ? subViewBilldata.getLong("id") : 0L;
    }

    /**
     * 根据当前page获取子page
     *
     * @param view
     * @return subpage
     */
    public static IFormView getSubViewByPageCachePgID(IFormView view) {
        return view.getViewNoPlugin(getShowBillcontainerPageId(view));
    }

    /**
     * 校验函数，校验当前页面是否加载完毕，任务是否被取消等
     *
     * @return false 校验不通过，true 校验成功
     */
    public static boolean preValidate(IFormView view) {
        // The loading check runs before the task-state lookup, so no cancel-state query is made
        // while the page is still loading.
        boolean loading = TaskApproveFormHelper.isLoading(view);
        if (loading) {
            view.showTipNotification(ResManager.loadKDString("页面未加载完全，请稍后重试。", "TaskApproveFormHelper_0", "ssc-hstc-formplugin"));
            return false;
        }
        Long taskId = TaskApproveFormHelper.getCustomParam(view, "taskid",Long.class);
        boolean iscacelState = TaskService.getInstance().isCancelState(taskId);
        if (iscacelState) {
            view.showTipNotification(ResManager.loadKDString("当前任务状态已被更新为“取消”，正在尝试的操作无法完成。", "TaskApproveFormHelper_1", "ssc-hstc-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * 存入互斥缓存中
     *
     * @param view
     */
    public static void setMutexCache(IFormView view) {
        String pooltypeMytask = TaskApproveFormHelper.getCustomParam(view, "pooltype-mytask");
        String taskidStr = TaskApproveFormHelper.getCustomParam(view, "taskid");
        // Only tasks opened from the personal pool (pooltype-mytask equal to "1") take part in
        // mutual exclusion; the entry is put under the current user id together with the task id
        // string.
        if(StringUtils.equals(pooltypeMytask, "1")) {
            MutexCacheHelper.putMutexCache(String.valueOf(RequestContext.get().getCurrUserId()), taskidStr);
        }
    }

    /**
     * 从互斥缓存中释放
     *
     * @param view
     */
    public static void releaseMutexCache(IFormView view) {
        String pooltypeMytask = TaskApproveFormHelper.getCustomParam(view, "pooltype-mytask");
        String taskidStr = TaskApproveFormHelper.getCustomParam(view, "taskid");
        // Removal is keyed by the task id string only, mirroring the pool check in setMutexCache
        // so other pools never touch the cache.
        if (StringUtils.equals(pooltypeMytask, "1")) {
            MutexCacheHelper.removeMutexCache(taskidStr);
        }
    }

    /**
     * 互斥缓存中是否包含对应任务的锁
     *
     * @param view
     */
    public static boolean containsMutexCache(IFormView view) {
        String pooltypeMytask = TaskApproveFormHelper.getCustomParam(view, "pooltype-mytask");
        String taskidStr = TaskApproveFormHelper.getCustomParam(view, "taskid");
        // For any pool other than "1", false is returned without consulting the cache.
        if (StringUtils.equals(pooltypeMytask, "1")) {
            return MutexCacheHelper.containsMutexCache(taskidStr);
        }
        return false;
    }

    /**
     * 获取审批任务Id
     *
     * @param view
     * @return
     */
    public static long getProcessingTaskId(IFormView view) {
        // For a history task the "taskid" parameter holds the history record, and the live task id
        // comes from "sourcetaskid".
        if (isHisTask(view)) {
            return TaskApproveFormHelper.getCustomParam(view, "sourcetaskid", Long.class);
        } else {
            return TaskApproveFormHelper.getCustomParam(view, "taskid", Long.class);
        }
    }

    /**
     * 获取历史任务Id
     *
     * @param view
     * @return
     */
    public static long getHisTaskId(IFormView view) {
        // Returns 0 for a live task, because only history tasks carry a separate history id in
        // "taskid".
        if (isHisTask(view)) {
            return TaskApproveFormHelper.getCustomParam(view, "taskid", Long.class);
        }
        return 0;
    }

    /**
     * 是否历史任务
     *
     * @param view
     * @return
     */
    public static boolean isHisTask(IFormView view) {
        // A task counts as history purely because a positive sourcetaskid was passed in.
        return TaskApproveFormHelper.getCustomParam(view, "sourcetaskid", Long.class) > 0;
    }

    /**
     * 是否有效待处理任务
     *
     * @param view
     * @return
     */
    public static boolean isProcessingTask(IFormView view) {
        // An explicit "ifProcessing" parameter wins: "true" in any case gives true, and any other
        // text gives false. Only when it is absent does the answer fall back to not being a
        // history task.
        String ifProcessing = TaskApproveFormHelper.getCustomParam(view, "ifProcessing");
        if (ifProcessing != null) {
            return Boolean.parseBoolean(ifProcessing);
        }
        return !isHisTask(view);
    }

    /**
     * 展示传阅页面
     *
     * @param view
     */
    public static void showCirculationPage(IFormView view, CloseCallBack closeCallBack) {
        // The circulation form receives the assignment id under its "taskid" key, not the task id
        // of this form.
        Long assignId = getCustomParam(view, "assignId", Long.class);
        HashMap<String, Object> customParams = new HashMap<>(16);
        customParams.put("taskid", assignId);
        FormShowParameter para = new FormShowParameter();
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setFormId("task_taskcirculation");
        para.setCaption(ResManager.loadKDString("任务传阅", "TaskApproveFormHelper_2", "ssc-hstc-formplugin"));
        para.setCustomParams(customParams);
        para.setCloseCallBack(closeCallBack);
        view.showForm(para);
    }

    /**
     * 展示传阅日志
     *
     * @param view
     */
    public static void showCirculateLog(IFormView view) {
        Long assignId = getCustomParam(view, "assignId", Long.class);
        FormShowParameter para = WorkflowTCDataPluginUtil.getCirculateLogParameter(assignId);
        para.setFormId("task_taskcirculationlog");
        view.showForm(para);
    }

    /**
     * 是否内嵌单据
     *
     * @param view
     * @return
     */
    public static boolean isEmbedBill(IFormView view) {
        // Unboxes the normalised Boolean parameter.
        return (getCustomParam(view, "isembed", Boolean.class)).booleanValue();
    }

    /**
     * 添加审核记录动态表单
     *
     * @param view
     */
    public static void setAuditRecord(IFormView view) {
        // Opens the audit-record form inside the "approvalrecordtabpage" container, passing the
        // task id as text and the history flag as a Boolean.
        Long taskid = getCustomParam(view, "taskid", Long.class);
        boolean isHist = TaskApproveFormHelper.isHisTask(view);
        FormShowParameter parameEdit = new FormShowParameter();
        parameEdit.setCustomParam("taskid", taskid.toString());
        parameEdit.setCustomParam("isHist", Boolean.valueOf(isHist));
        parameEdit.setFormId("hstc_tkappauditre");
        parameEdit.getOpenStyle().setTargetKey("approvalrecordtabpage");
        parameEdit.getOpenStyle().setShowType(ShowType.InContainer);
        view.showForm(parameEdit);
    }

    /**
     * Builds the pause-record groups for this task and hands them, together with an isPC flag, to
     * the "pauserecordap" approval-record control.
     */
    public static void setPauseRecord(IFormView view) {
        Long taskid = getCustomParam(view, "taskid", Long.class);
        boolean isHist = isHisTask(view);
        List<IApprovalRecordGroup> approvalRecordGroups = setPauseRecord(taskid, isHist);
        Map<String, Object> params = new HashMap<>(1);
        params.put("isPC", "true");
        ((ApprovalRecord) view.getControl("pauserecordap")).setParameters(params);
        ((ApprovalRecord) view.getControl("pauserecordap")).setArData(approvalRecordGroups);
    }

    /**
     * Builds one approval-record group per pause or resume state change of the given job. History
     * tasks read the history state-change entity. Groups come back in newest-first order.
     */
    public static List<IApprovalRecordGroup> setPauseRecord(Long taskid, boolean isHist) {
        QFilter jobItem = new QFilter("jobid", "=", taskid);
        // Operation "3" is labelled as a pause and "4" as a pause cancellation further down; other
        // operations are excluded here.
        QFilter opItem = QFilter.of("operation = ? or operation = ?", new Object[]{"3", "4"});
        QFilter[] filterItems = new QFilter[]{jobItem, opItem};
        String entityName = isHist ? "task_statechangehis" : "task_statechange";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The query includes the attachment entry, so a state change with several attachments
        // returns one row per attachment, sorted by changetime descending. The copy is read in a
        // first pass to collect ids, leaving the original for the second pass.
        try (DataSet pauseRecordDS = QueryServiceHelper.queryDataSet("ssc.taskAppreval.pauseRecords", entityName, "id,jobid,newjobstate,oldjobstate,changetime,message,operation,operatorid.id,operatorid.useropenid,operatorid.name,entry.attid", filterItems, "changetime desc");
             DataSet pauseRecordCopy = pauseRecordDS.copy()) {
            // 收集用户id和附件id
            Set<Long> userIds = new HashSet<>(8);
            // Rows without an attachment entry give a null or non-positive id and are skipped, so
            // no attachment lookup is made for them.
            Set<Long> attIds = new HashSet<>(8);
            for (Row idRow : pauseRecordCopy) {
                userIds.add(idRow.getLong("operatorid.id"));
                Long attIdValue = idRow.getLong("entry.attid");
                if (attIdValue != null && attIdValue > 0){
                    attIds.add(attIdValue);
                }
            }
            // 获取用户头像地址
            Map<Long, String> uAvatarMap = UserServiceHelper.getUserAvatarPath(new ArrayList<>(userIds), true);
            // 获取附件详情
            Map<String, ApprovalAttachmentInfo> attInfoMap = getApprovalAttachmentInfos(attIds)
                    .stream().collect(Collectors.toMap(k->k.getId(), v -> v));
            // Groups are keyed by state-change id in insertion order, so the result keeps the
            // query's changetime-descending order.
            Map<Long, IApprovalRecordGroup> recordGroups = new LinkedHashMap<>(8);
            for (Row row : pauseRecordDS) {
                Long dataId = row.getLong("id");
                Long userId = row.getLong("operatorid.id");
                // The attachment id is read as text so it matches the text keys of attInfoMap; a
                // row without an attachment yields no attInfo.
                String attId = row.getString("entry.attid");
                ApprovalAttachmentInfo attInfo = attInfoMap.get(attId);
                IApprovalRecordGroup recordGroup;
                // The first row of a state change creates its group with exactly one child item;
                // later rows of the same change only add attachments to that child.
                if ((recordGroup = recordGroups.get(dataId)) == null){
                    recordGroup = new ApprovalRecordGroup();
                    recordGroup.setGroup("approved");
                    recordGroup.setGroupDecisionType("approve");
                    String operation = "";
                    if("3".equals(row.get("operation"))) {
                        // The label's placeholder is filled with an empty string, so the result
                        // text starts directly with the colon and the operation name.
                        operation =  String.format(Locale.ROOT,ResManager.loadKDString("%s：暂挂", "TaskApprevalPlugin_29", "ssc-task-formplugin"), "");
                    }else if("4".equals(row.get("operation"))) {
                        operation =  String.format(Locale.ROOT,ResManager.loadKDString("%s：取消暂挂", "TaskApprevalPlugin_30", "ssc-task-formplugin"), "");
                    }
                    List<IApprovalRecordItem> recordChildren = new ArrayList<>(1);
                    ApprovalRecordItem recordChild = new ApprovalRecordItem();
                    recordChild.setAssignee(row.getString("operatorid.name"));
                    recordChild.setAvatar(StringUtils.isNotEmpty(uAvatarMap.get(userId)) ? uAvatarMap.get(userId) : COMMON_URL);
                    recordChild.setDecisionType("approve");
                    recordChild.setMessage(row.getString("message"));
                    recordChild.setOpenId(row.getString("operatorid.useropenid"));
                    // changetime is shown as yyyy-MM-dd HH:mm:ss, for example 2020-01-31 09:05:00.
                    recordChild.setTime(dateFormat.format(row.get("changetime")));
                    recordChild.setResult(operation);
                    // The item state carries the attachment ids as a comma-separated string, which
                    // later rows extend.
                    recordChild.setState(attId);
                    if (attInfo != null){
                        List<ApprovalAttachmentInfo> attInfos = new ArrayList<>(8);
                        attInfos.add(attInfo);
                        recordChild.setAttachments(attInfos);
                    }
                    recordChildren.add(recordChild);
                    recordGroup.setChildren(recordChildren);
                    recordGroups.put(dataId, recordGroup);
                }else {
                    // Extra rows for the same state change contribute only when their attachment
                    // was found in bd_attachment.
                    List<IApprovalRecordItem> existingChildren = recordGroup.getChildren();
                    if (attInfo != null){
                        IApprovalRecordItem existingChild = existingChildren.get(0);
                        existingChild.getAttachments().add(attInfo);
                        // Appends the new id to the stored list; with attachment ids 11 and then
                        // 12, the state goes from "11" to "11,12", and an empty state simply
                        // becomes "12".
                        String attIdStr = existingChild.getState();
                        if (StringUtils.isNotEmpty(attIdStr) && StringUtils.isNotEmpty(attId)){
                            attIdStr+= ","+attId;
                        }else if (StringUtils.isEmpty(attIdStr) && StringUtils.isNotEmpty(attId)){
                            attIdStr = attId;
                        }
                        existingChild.setState(attIdStr);
                    }
                }
            }
            // Copies the ordered groups into a list for the approval-record control.
            return new ArrayList<>(recordGroups.values());
        }
    }

    /**
     * Loads name, size and URL for the given bd_attachment ids and turns them into attachment
     * infos with encrypted download and preview links. An empty id set or no matching rows yields
     * an empty list.
     */
    private static List<ApprovalAttachmentInfo> getApprovalAttachmentInfos(Set<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>(0);
        }
        QFilter idFil = new QFilter("id", "in", ids);
        //查询附件
        DynamicObject[] attDyos = BusinessDataServiceHelper.load("bd_attachment", "name,size,url,type",
                new QFilter[]{idFil});
        if (attDyos.length == 0){
            return new ArrayList<>(0);
        }
        // The session's CSRF token is read once and appended to every attachment link below.
        final String kd_cs_ticket = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
        List<ApprovalAttachmentInfo> attInfos = new ArrayList<>(attDyos.length);
        for (DynamicObject attDyo : attDyos) {
            ApprovalAttachmentInfo attInfo = new ApprovalAttachmentInfo();
            ILocaleString name = attDyo.getLocaleString("name");
            String localeName = name.getLocaleValue();
            // When the name has no value for the current locale, the first non-empty value in any
            // locale is used; if all are empty, the name stays empty.
            if (StringUtils.isEmpty(localeName)){
                for (Map.Entry<String, String> entry: name.entrySet()) {
                    if(StringUtils.isNotEmpty(entry.getValue())) {
                        localeName = entry.getValue();
                        break;
                    }
                }
            }
            attInfo.setFileName(localeName);
            attInfo.setFileSize(attDyo.getInt("size"));

            String url = attDyo.getString("url");
            try {
                // The version suffix is removed and the path is URL-encoded as UTF-8. If that
                // fails, the error is logged and the unencoded URL is used as is.
                url = URLEncoder.encode(AttachmentServiceHelper.removeUrlVersion(url), StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                LOGGER.error(String.format("附件地址解析出错：%s", url));
            }
            String downloadUrl = AttachmentServiceHelper.getEncreptURL(UrlService.getAttachmentFullUrl(url));
            String previewUrl = AttachmentServiceHelper.getEncreptURL(UrlService.getAttachmentPreviewUrl(url));
            // The token is added only when both the download URL and the token are non-empty; the
            // preview URL follows the same check rather than a check of its own.
            if (StringUtils.isNotEmpty(downloadUrl) && StringUtils.isNotEmpty(kd_cs_ticket)){
                downloadUrl += "&kd_cs_ticket="+kd_cs_ticket;
                previewUrl += "&kd_cs_ticket="+kd_cs_ticket;
            }

            attInfo.setDownloadUrl(downloadUrl);
            attInfo.setPreviewUrl(previewUrl);
            // The id is stored as text so that setPauseRecord can match it against the entry
            // attachment ids.
            attInfo.setId(attDyo.getString("id"));
            attInfos.add(attInfo);
        }
        return attInfos;
    }

    /**
     * 保存审核点数据
     * @param key 标识
     * @param taskid 任务id
     * @param model 模型
     * @param historyId 历史任务id
     */
    public static void saveArtiCheckPointInfo(String key, Long taskid, IDataModel model, Long historyId, boolean isFromTaskList, Long billTypeId, Long tasktypeid) {
        // Does nothing without a model. It first looks up taskid as a live task and, if not found,
        // looks up historyId as a history task, then saves the check-point data for that single
        // task.
        if (model == null) return;
        DynamicObject task = TaskService.getInstance().getTaskById("id,sourcetaskid,billtype,tasktypeid,billlongid", taskid, true);
        if (task == null) {
            task = TaskService.getInstance().getTaskById("id,sourcetaskid,billtype,tasktypeid,billlongid", historyId, false);
        }

        ArtiCheckPointService.getInstance().saveTaskArtiCheckPoint(model, new DynamicObject[] {task}, isFromTaskList, key);
    }

    /**
     * 获取并打开下一条任务
     */
    public static void getNextTask(IFormView view) {
        // The elapsed time is logged in whole seconds by integer division, so 1999 ms is reported
        // as 1.
        long startTime = System.currentTimeMillis();
        Long taskId = TaskApproveFormHelper.getCustomParam(view, "taskid", Long.class);
        // The current task is read from the live or history store depending on isProcessingTask,
        // loading only id and receivetime.
        DynamicObject curtask = TaskService.getInstance().getTaskById("id,receivetime", taskId, TaskApproveFormHelper.isProcessingTask(view));

        // If the task no longer exists, an unsaved task_task object is built from the
        // curtask_receivetime and curtask_id parameters, so the next-task search still has a
        // receive time and an id to exclude.
        if(curtask == null) {
            curtask = ORM.create().newDynamicObject("task_task");
            curtask.set("receivetime", view.getFormShowParameter().getCustomParam("curtask_receivetime"));
            curtask.set("id", view.getFormShowParameter().getCustomParam("curtask_id"));
        }
        GetNextTaskResult res = TaskApproveFormHelper.getNextTaskDetail(view, curtask);
        LOGGER.info("getNextTask res : {}", res);
        // On failure the message is shown, and the form closes only when the result asks to close
        // the child view.
        if(!res.isSuccess()) {
            view.showTipNotification(res.getMsg());
            if (res.isCloseChildView()) {
                view.close();
            }
        } else {
            String invoker = TaskApproveFormHelper.getCustomParam(view, "invoker");
            //form界面跳转, 带入业务单据
            String sourcePageId = TaskApproveFormHelper.getCustomParam(view, "sourcePageId");
            // Opens the found task in this view, passing on the original invoker and source page
            // id.
            TaskApproveShowFormHelper.nextShowFormApprovalTask(view, res.getResTaskId(), invoker, sourcePageId);

            long endTime = System.currentTimeMillis();
            LOGGER.info("SSCServiceHelper taskApproveSubmit，耗时 {} 秒", ((endTime - startTime) / 1000));
        }
    }

    /**
     * 获取下一条待处理任务信息
     * @param view
     * @return
     */
    public static GetNextTaskResult getNextTaskDetail(IFormView view, DynamicObject curtask) {
        //获取下一条待处理任务信息
        String selectfields = "id,sscid,billtype.bindbill,billtype.bindbill.id,billlongid,tasktypeid,tasktypeid.qualityjudge,bizdata_tag,tasktypeid.id,billtype.id,billtype.bindbill.number,billid,billnumber,personid.id,apprevalmessage,innermsg,state,pooltype,sourcetaskid,billtype.isembed,imagenumber,decisionitem,unpassreasondesc,sscid.id,approveop,pendingopinion,pendingopinions.fbasedataid as pendingopinions,rescanopinion,unpassreasondata,receivetime";

        // The filters shared by both queries limit candidates to the same person and
        // shared-service centre, states TO_BE_AUDIT or REUPLOAD_IMAGE, and qualitysamplelibrary
        // equal to 0.
        QFilter typeFilter = new QFilter("qualitysamplelibrary", "=", 0);
        Long personid = TaskApproveFormHelper.getCustomParam(view, "personid", Long.class);
        QFilter personFilter = new QFilter("personid", "=", personid);
        // 获取当前领取时间
        Date reveiveTime = curtask.getDate("receivetime");
        // Tasks received at or after the current task's receive time form the preferred first
        // pass.
        QFilter receiveTimeFilter = new QFilter("receivetime", ">=", reveiveTime);

        // 获取任务状态
        QFilter statusFilter = new QFilter("state", "in", Lists.newArrayList(TaskStateEnum.TO_BE_AUDIT.getValue(), TaskStateEnum.REUPLOAD_IMAGE.getValue()));

        // 只拿对应的场景下的任务
        Long sscid = TaskApproveFormHelper.getCustomParam(view, "sscid", Long.class);
        QFilter sscFilter = new QFilter("sscid", "=", sscid);

        // Sorting by receivetime, then id, makes the candidate order fixed even when receive times
        // are equal.
        String orderby = "receivetime asc, id asc";

        List<QFilter> processingQFilterList = Lists.newArrayList(receiveTimeFilter, statusFilter, sscFilter, personFilter, typeFilter);

        List<QFilter> allQFilterList = Lists.newArrayList(statusFilter, sscFilter, personFilter, typeFilter);

        // 只有待处理任务时，才优先查找领取时间不早于当前任务的任务
        if (TaskApproveFormHelper.isProcessingTask(view)) {
            // For a live task, the current id is excluded from both passes. The first pass takes
            // the earliest acceptable task received no earlier than the current one. For a current
            // task received at 10:00 with candidates at 09:00 and 11:00, the 11:00 task is tried
            // first; only if it is rejected does the second pass restart from 09:00.
            QFilter notIdFilter = new QFilter("id", "!=", curtask.getLong("id"));
            processingQFilterList.add(notIdFilter);
            allQFilterList.add(notIdFilter);
            // 先查找大于等于领取时间的任务
            DynamicObjectCollection largeEqualsReceiveTimeTaskDyColl = TaskService.getInstance().queryCollTask(selectfields, processingQFilterList.toArray(new QFilter[0]), orderby);
            // An empty first pass, or one with no acceptable task, falls through to the
            // unrestricted query.
            if (!CollectionUtils.isEmpty(largeEqualsReceiveTimeTaskDyColl)) {
                DynamicObject resTask = getNextResTask(view, largeEqualsReceiveTimeTaskDyColl);
                if (resTask != null) {
                    return GetNextTaskResult.ok(resTask);
                }
            }
        }

        // 否则查找所有任务，或将上面查不到任务
        DynamicObjectCollection allTaskDyColl = TaskService.getInstance().queryCollTask(selectfields, allQFilterList.toArray(new QFilter[0]), orderby);
        // History tasks skip the first pass and search all matching tasks directly.
        if(!CollectionUtils.isEmpty(allTaskDyColl)) {
            DynamicObject resTask = getNextResTask(view, allTaskDyColl);
            // Candidates that exist but are all rejected produce the "no next pending task"
            // failure with an explicit false flag. An empty candidate set produces the different
            // "no task to assign" failure at the end.
            if (null != resTask) {
                return GetNextTaskResult.ok(resTask);
            }
            // 没有符合条件的下一条任务
            return GetNextTaskResult.fail(ResManager.loadKDString("没有符合下一条的待处理任务。", "TaskApproveFormHelper_5", "ssc-hstc-formplugin"), false);

        } else {
            return GetNextTaskResult.fail(ResManager.loadKDString("没有符合规则的待分配任务，不能获取任务。", "TaskApproveFormHelper_4", "ssc-hstc-formplugin"));
        }

    }

    /**
     * @param nextTaskDyColl 任务记录集合
     * @return
     */
    private static DynamicObject getNextResTask(IFormView view, DynamicObjectCollection nextTaskDyColl) {
        // Returns the first candidate whose bound bill belongs to an HR app, whose bill row
        // exists, which no preOpenForm plugin cancels, and whose shared-service centre matches for
        // type "3". The HR app ids are fetched once per call.
        Set<String> hrAppIds = HRAppServiceHelper.getAllHRAppIds(true);
        int errorNum = 0;
        // Rejections counted toward UNOPENVIEW_NUM are only those failing the app, bill or cancel
        // checks. Candidates without a bound bill, and accepted candidates failing the centre
        // match, are not counted.
        for (DynamicObject nextTaskDy : nextTaskDyColl) {
            // 不符合条件的任务过多时停止查找
            if (errorNum > UNOPENVIEW_NUM) {
                break;
            }
            long sscid = nextTaskDy.getLong("sscid");
            String bindBillId = nextTaskDy.getString("billtype.bindbill.id");
            if (StringUtils.isEmpty(bindBillId)) {
                LOGGER.error("bindBillId is null");
                continue;
            }
            // 读取绑定单据的表单元数据
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(bindBillId, MetaCategory.Form);
            // The bound bill's form key gives the entity used to check that the task's billlongid
            // still has a bill row.
            String key = formMeta.getKey();
            DynamicObject taskBillDy = QueryServiceHelper.queryOne(key, "id", new QFilter[]{new QFilter("id", "=", nextTaskDy.getLong("billlongid"))});
            String qualityJudge = nextTaskDy.getString("tasktypeid.qualityjudge");
            boolean isCancel = false;
            // Only task types whose quality judge is "4" run the configured detail plugins, and
            // the first one that cancels marks the task as rejected.
            if (StringUtils.equals("4", qualityJudge)){
                List<AbstractHRTaskDetailPlugin> actPlugins = DetailPluginConfService.getInstance().getDetailPlugins(key);
                if (!CollectionUtils.isEmpty(actPlugins)){
                    for (AbstractHRTaskDetailPlugin actPlugin : actPlugins) {
                        isCancel = getHrBillPreOpenFormCancel(view, actPlugin, nextTaskDy);
                        if (isCancel){
                            break;
                        }
                    }
                }
            }
            String appId = formMeta.getBizappId();
            if (!CollectionUtils.isEmpty(hrAppIds) && hrAppIds.contains(appId) && taskBillDy != null && !isCancel) {
                LOGGER.info("hrAppIds:{},appId:{},billLongId", hrAppIds, appId);
                // 分了当前服务中心才行
                boolean matchFlag = SscDutymanageService.getInstance().matchSscCenter(sscid, Lists.newArrayList("3"));
                // A candidate passing every bill check but failing the centre match is skipped
                // without raising the rejection count.
                if (matchFlag) {
                    return nextTaskDy;
                }
            } else {
                errorNum++;
            }
        }
        return null;
    }

    /**
     * 校验打开单据前是否被插件取消
     * @param view
     * @param actPlugin
     * @param nextTaskDy
     * @return
     */
    private static boolean getHrBillPreOpenFormCancel(IFormView view, AbstractHRTaskDetailPlugin actPlugin, DynamicObject nextTaskDy) {
        // Builds the same show parameter that would open the task in the HR approval form, with
        // the caller's invoker and source page id, only to replay preOpenForm on it.
        FormShowParameter showParam = new FormShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.InCurrentForm);
        showParam.setCloseCallBack(new CloseCallBack(
                "kd.ssc.hstc.formplugin.web.common.TaskQueryListPoolPlugin",
                "action_billhandling1"));

        String sourcePageId = TaskApproveFormHelper.getCustomParam(view, "sourcePageId");
        showParam.setCustomParam("sourcePageId", sourcePageId);
       showParam.setFormId("hstc_taskapprove_acthr");
        String invoker = TaskApproveFormHelper.getCustomParam(view, "invoker");
        TaskApproveShowFormHelper.setCustomParam(showParam, nextTaskDy, Boolean.TRUE, invoker);

        // 调用易变插件
        HRTaskDetailEdit hrTaskDetailEdit = new HRTaskDetailEdit();
        // HRTaskDetailEdit runs first. If it cancels, the task is rejected at once. Otherwise the
        // show parameter it leaves behind is passed in fresh event arguments to the configured
        // plugin, whose own cancel decides the result.
        PreOpenFormEventArgs preOpenFormEventArgs = new PreOpenFormEventArgs(showParam);
        hrTaskDetailEdit.preOpenForm(preOpenFormEventArgs);

        if (preOpenFormEventArgs.isCancel()) {
            return preOpenFormEventArgs.isCancel();
        }

        // 开放形态插件
        showParam = preOpenFormEventArgs.getFormShowParameter();
        preOpenFormEventArgs = new PreOpenFormEventArgs(showParam);
        actPlugin.preOpenForm(preOpenFormEventArgs);
        if (preOpenFormEventArgs.isCancel()) {
            return preOpenFormEventArgs.isCancel();
        }
        return false;
    }
}
