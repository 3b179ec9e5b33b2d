/*
 * Stand-in for the onboarding application's (hom) remote IShowFormService: what an operation on
 * check-in records needs shown, worked out from the records in the host's store
 * (hom_onbrdcheckin: id, checkinstatus). Confirming check-in on one record opens the single confirm
 * dialog, on several the count dialog, whose fitting ids go on to the multi confirm dialog, whose
 * rows are then checked in and shown in the result form; breaking up opens the break-up dialog;
 * overdue asks for a confirm. A record missing or in a status the operation doesn't take fails.
 * An operation on a task page's bill (params with its pageId) opens the dialog of that operation
 * (form "<formId>_<operation>") for the bill's activity instance (hrcs_activityins), and fails
 * without one.
 */
package kd.hr.hom.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class ShowFormService {

    private static final Map<String, List<String>> STATUSES_BY_OPERATION = new HashMap<>();

    static {
        STATUSES_BY_OPERATION.put("btn_confirmcheckin", Arrays.asList("2", "4", "5"));
        STATUSES_BY_OPERATION.put("breakup", Arrays.asList("5"));
        STATUSES_BY_OPERATION.put("btn_checkinoverdue", Arrays.asList("4"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getShowParameterByOp(String formId, String operation, Object bizActivityId,
            Map<String, Object> params) {
        Object actionId = params.get("actionId");
        if (params.containsKey("pageId") && bizActivityId != null && DataStore.get("hrcs_activityins", bizActivityId) != null) {
            return showForm(formId + "_" + operation, Arrays.asList((Long) bizActivityId));
        }
        if ("hom_onbrdconfirmcount".equals(actionId)) {
            return showForm("hom_onbrdconfirmmulti", (List<Long>) params.get("fitIds"));
        }
        if ("hom_onbrdconfirmmulti".equals(actionId)) {
            List<Long> ids = new ArrayList<>();
            for (DynamicObject row : (List<DynamicObject>) params.get("childViewDataObject")) {
                ids.add(row.getLong("id"));
            }
            return showForm("hom_onbrdconfirmresult", ids);
        }
        List<Long> ids = (List<Long>) params.get("onbrdIdList");
        List<DynamicObject> records = ids == null ? new ArrayList<>()
            : DataStore.find("hom_onbrdcheckin", new QFilter[] {new QFilter("id", "in", ids)}, null, 0);
        List<String> statuses = STATUSES_BY_OPERATION.get(operation);
        boolean fits = !records.isEmpty() && records.size() == ids.size() && statuses != null;
        for (DynamicObject record : records) {
            fits = fits && statuses.contains(record.getString("checkinstatus"));
        }
        Map<String, Object> result = new HashMap<>();
        if (!fits) {
            result.put("success", false);
            result.put("errmsg", "the check-in status of the selected records doesn't allow " + operation);
            return result;
        }
        if ("btn_checkinoverdue".equals(operation)) {
            Map<String, Object> confirm = new HashMap<>();
            confirm.put("formId", formId);
            confirm.put("message", "Mark " + ids.size() + " check-in(s) as overdue?");
            result.put("success", true);
            result.put("showtype", "showconfirmform");
            result.put("confirmmap", confirm);
            return result;
        }
        if ("breakup".equals(operation)) {
            return showForm("hom_onbrdbreakup", ids);
        }
        return showForm(ids.size() == 1 ? "hom_onbrdconfirmsingle" : "hom_onbrdconfirmcount", ids);
    }

    private static Map<String, Object> showForm(String formId, List<Long> ids) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("onbrdIdList", ids);
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("showtype", "showform");
        result.put("formshowparameter", parameter);
        return result;
    }
}
