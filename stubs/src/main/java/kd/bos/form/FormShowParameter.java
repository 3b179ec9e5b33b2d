/*
 * Stand-in for the platform's form show parameter: form id, status and custom parameters, caption,
 * open style, close callback and the page id of the form it opens (a new one for each parameter).
 * Extra plug-ins named for the form are accepted; the host loads none.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String formId;

    private OperationStatus status = OperationStatus.ADDNEW;

    private final Map<String, Object> customParams = new HashMap<>();

    private CloseCallBack closeCallBack;

    private String caption;

    private final OpenStyle openStyle = new OpenStyle();

    private static final AtomicLong NEXT_PAGE = new AtomicLong();

    private final String pageId = "form" + NEXT_PAGE.incrementAndGet();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void addCustPlugin(String className) {
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public String getPageId() {
        return pageId;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
