/*
 * Helpers that set what a form's controls and fields show.
 */
package kd.ssc.hstc.util;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

/**
 * 控件工具
 */
public final class ControlUtil {

    private ControlUtil() {
    }

    public static void setLabelText(IFormView view, String key, String text) {
        Label label = view.getControl(key);
        label.setText(text);
    }

    /**
     * Sets a field without firing propertyChanged.
     */
    public static void setValueNoChangedEvent(IFormView view, String field, Object value) {
        IDataModel model = view.getModel();
        model.beginInit();
        model.setValue(field, value);
        model.endInit();
    }
}
