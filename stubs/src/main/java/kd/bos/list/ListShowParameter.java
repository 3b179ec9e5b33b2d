/*
 * Stand-in for the platform's list show parameter: the list form, the bill it lists, caption,
 * open style, right check flag and custom parameters.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;

    private String caption;

    private boolean hasRight;

    private final OpenStyle openStyle = new OpenStyle();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        customParams.forEach(this::setCustomParam);
    }
}
