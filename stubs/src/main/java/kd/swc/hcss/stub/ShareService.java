/*
 * Stand-in for the income-proof application's (hcss) remote IShareService, over the host's store
 * (hcss_incomeproofhandle: id, number): a preview form for each bill an operation succeeded on,
 * the download URL of each bill's file, and the check before re-signing (every bill exists) that
 * gives the re-sign dialog (hcss_dealresign).
 */
package kd.swc.hcss.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.DataStore;

public class ShareService {

    private static final String BILL = "hcss_incomeproofhandle";

    public Map<String, Object> previewIncomeProof(Map<String, Object> params) {
        List<FormShowParameter> forms = new ArrayList<>();
        for (Object billId : ((OperationResult) params.get("operationResult")).getSuccessPkIds()) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("hcss_incomeproofpreview");
            parameter.setCustomParam("billid", billId);
            parameter.setCustomParam("parentPageId", params.get("pageId"));
            forms.add(parameter);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("paras", forms);
        return result;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> downUrls(Map<String, Object> params) {
        List<String> urls = new ArrayList<>();
        for (Object billId : (List<Object>) params.get("successIds")) {
            DynamicObject bill = DataStore.get(BILL, billId);
            if (bill != null) {
                urls.add("/download/" + BILL + "/" + bill.getString("number") + ".pdf");
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", urls);
        return result;
    }

    public Map<String, Object> listValidator(Map<String, Object> params) {
        Object[] billIds = ((ListSelectedRowCollection) params.get("listSelectedData")).getPrimaryKeyValues();
        boolean allExist = billIds.length > 0;
        for (Object billId : billIds) {
            allExist = allExist && DataStore.get(BILL, billId) != null;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", allExist);
        if (allExist) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("hcss_dealresign");
            parameter.setCustomParam("billIds", billIds);
            result.put("data", parameter);
        } else {
            result.put("msg", "some of the selected bills no longer exist");
        }
        return result;
    }
}
