/*
 * Stand-in for the platform's form service (remote "FormService"): batchInvokeAction runs each
 * requested toolbar click on the view of that page id as its plug-ins' itemClick and answers the
 * actions run, as JSON [{"a":"itemClick","p":[toolbar, item, operation]}].
 */
package kd.bos.service.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public class FormService {

    public String batchInvokeAction(String pageId, String requests) {
        FormView view = FormView.getViewByPageId(pageId);
        List<Object> actions = new ArrayList<>();
        for (Map<?, ?> request : SerializationUtils.fromJsonStringToList(requests, Map.class)) {
            List<?> args = (List<?>) request.get("args");
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.itemClick(new ItemClickEvent(view.getControl((String) request.get("key")), (String) args.get(0)));
            }
            Map<String, Object> action = new HashMap<>(2);
            action.put("a", request.get("methodName"));
            action.put("p", Arrays.asList(request.get("key"), args.get(0), args.get(1)));
            actions.add(action);
        }
        return SerializationUtils.toJsonString(actions);
    }
}
