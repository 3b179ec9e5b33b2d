/*
 * Approval-page services: saving a bill of an external ERP (KDCC) through its own page, and the
 * pause and resume records of a task.
 */
package kd.ssc.hstc.business.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.hstc.formplugin.web.detail.util.BillAttributeControlUtil;

/**
 * 任务审批Service
 */
public final class TaskApproveService {

    private TaskApproveService() {
    }

    /**
     * 在内嵌的单据页面上执行单据属性控制中配置的保存按钮
     *
     * @param params     subPageId、appId、origin
     * @param billTypeId 单据类型
     * @param taskTypeId 任务类型
     * @param op         审批操作
     * @return 单据操作结果与需在页面上回放的指令；没有单据页面或保存按钮时为null
     */
    public static Tuple<OperationResult, List<Object>> saveKDCCBill(Map<String, String> params, Long billTypeId, Long taskTypeId, String op) {
        // Without the id of the embedded bill page nothing can be clicked, so the method returns
        // null before reading any configuration.
        String subPageId = params.get("subPageId");
        if (subPageId == null) {
            return null;
        }
        // Reads the button settings configured for this bill type and task type, keyed by button
        // key.
        Map<String, Map<String, Object>> buttons = BillAttributeControlUtil.parseBillShowButtonConfig(
                BillAttributeControlUtil.getBillAttributeConfig(billTypeId, taskTypeId));
        for (Map.Entry<String, Map<String, Object>> button : buttons.entrySet()) {
            // Only the first configured button whose operation key is save is used; the loop
            // returns inside this branch.
            if ("save".equals(button.getValue().get("opkey"))) {
                // The toolbar key is the part of ctrlapnumber before its first dot, so
                // "tbmain.btnsave" gives "tbmain".
                String toolbar = String.valueOf(button.getValue().get("ctrlapnumber")).split("\\.")[0];
                // Builds a one-element batch that asks the toolbar for an itemClick with the
                // button key and the save operation, as the page itself would send it.
                String request = String.format("[{\"key\":\"%s\",\"methodName\":\"itemClick\",\"args\":[\"%s\",\"save\"],\"postData\":[{},[]]}]", toolbar, button.getKey());
                // The click runs on the embedded page through the form service of the app named by
                // appId.
                Object result = DispatchServiceHelper.invokeBOSService(params.get("appId"), "FormService", "batchInvokeAction", subPageId, request);
                // The reply is read as the list of client actions to replay; a null reply gives an
                // empty list.
                List<Object> actions = result == null ? new ArrayList<>() : SerializationUtils.fromJsonString(result.toString(), List.class);
                // The tuple carries no OperationResult here, only the actions.
                return new Tuple<>(null, actions);
            }
        }
        // Reached when no configured button has the save operation key.
        return null;
    }

    /**
     * 暂挂、取消暂挂记录，最新的在前
     *
     * @param taskId 任务id
     * @param isHist 是否历史任务
     * @return 审批记录项：result、message、time
     */
    public static List<Map<String, Object>> setPauseRecord(long taskId, boolean isHist) {
        // Keeps only the state changes of this task whose operation is 3 or 4.
        QFilter[] filters = {new QFilter("jobid", "=", taskId), new QFilter("operation", "in", new String[] {"3", "4"})};
        // The history table is read for finished tasks and the current one otherwise; newest first
        // and with no row limit.
        DynamicObject[] records = BusinessDataServiceHelper.load(isHist ? "task_statechangehis" : "task_statechange",
                "operation,message,changetime", filters, "changetime desc", -1);
        // One formatter per call, giving times such as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> items = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            Map<String, Object> item = new HashMap<>(4);
            // Operation 3 is shown as a pause; any other row, which the filter limits to 4, is
            // shown as a resume.
            item.put("result", "3".equals(record.getString("operation"))
                    ? ResManager.loadKDString("暂挂", "TaskApproveService_0", "ssc-hstc-business", new Object[0])
                    : ResManager.loadKDString("取消暂挂", "TaskApproveService_1", "ssc-hstc-business", new Object[0]));
            // An empty or missing message becomes an empty string.
            item.put("message", StringUtils.isEmpty(record.getString("message")) ? "" : record.getString("message"));
            item.put("time", dateFormat.format(record.get("changetime")));
            items.add(item);
        }
        // Empty list when the task has no pause or resume records.
        return items;
    }
}
