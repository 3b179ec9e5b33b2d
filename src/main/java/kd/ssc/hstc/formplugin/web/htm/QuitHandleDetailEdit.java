/*
 * Handles operations on the quit-processing task detail page, and only the "consent" operation is
 * intercepted. For consent it checks that the manual check points are ticked, then runs the
 * business operation through TaskCommonService and then the post-handling steps. On success it
 * also drops the cached activity-instance data and refreshes the detail task. Any other operation
 * returns true without further work.
 */
package kd.ssc.hstc.formplugin.web.htm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.ssc.hstc.business.service.ArtiCheckPointService;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 离职处理详情界面插件
 */
public class QuitHandleDetailEdit extends AbstractHRTaskDetailPlugin {

	private static final Log LOG = LogFactory.getLog(QuitHandleDetailEdit.class);

	/**
	 * Operation number this plugin intercepts; any other opNumber skips the whole branch in
	 * callOperation.
	 */
	private static final String OP_CONSENT = "consent";

	@Override
    public boolean callOperation(IFormView currentView, String entityNumber, String opNumber, Long bizActivityId,
            Map<String, Object> paramsMap) {
        // Read before the branch but only passed on in the consent path, as the child page to
        // operate on.
        String childPageId = ObjectUtils.getStringValOfObject(paramsMap.get("childPageId"));
        if (OP_CONSENT.equals(opNumber)) {
            // 校验人工检查点是否已勾选
            if (!ArtiCheckPointService.isArtiCheckPointSelected(currentView, currentView.getModel())) {
                // Returning false stops the consent before any business operation runs when no
                // manual check point is ticked.
                return false;
            }
            // 执行业务操作
            Tuple<OperationResult, List<Object>> tuple = TaskCommonService.getInstance()
                    .invokeBizOperationAndSendAction(currentView, entityNumber, childPageId, opNumber, null);

            // Runs whether or not the operation succeeded, and uses this plugin's own view and
            // task id rather than currentView.
            TaskHandleService.getInstance().doSomethingsAfterHandled(this.getView(), this.getTaskId(), new HashMap<String, Object>());
            if (null != tuple.item1 && tuple.item1.isSuccess()) {
                // The cached hrcs_activityins data is removed before the detail task is refreshed.
                BusinessDataServiceHelper.removeCache(EntityMetadataCache.getDataEntityType("hrcs_activityins"));
                TaskCommonService.getInstance().refreshDetailTask(currentView, true);
            }
            // A null operation result counts as failure.
            return null == tuple.item1 ? false : tuple.item1.isSuccess();
        }
        return true;
    }
}
