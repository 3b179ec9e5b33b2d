/*
 * Static helpers for form controls: the caption of a combo item in a form's metadata, setting a
 * model value without firing propertyChanged, and a label's text.
 */
package kd.ssc.hstc.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

public final class ControlUtil {

    private ControlUtil() {
    }

    /**
     * 获取表单元数据中下拉项的名称
     *
     * @param formId    表单标识
     * @param comboKey  下拉字段标识
     * @param itemValue 下拉项的值
     * @return 值为itemValue的下拉项的名称，没有时为null
     */
    public static String getComboPropValueByKey(String formId, String comboKey, String itemValue) {
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(formId).getProperties()) {
            if (property instanceof ComboProp && property.getName().equals(comboKey)) {
                for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
                    if (item.getValue().equals(itemValue)) {
                        return item.getName().getLocaleValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 设置标签文本
     */
    public static void setLabelText(IFormView view, String key, String text) {
        Label label = view.getControl(key);
        label.setText(text);
    }

    /**
     * 设置字段值，不触发值改变事件
     */
    public static void setValueNoChangedEvent(IFormView view, String key, Object value) {
        IDataModel model = view.getModel();
        model.beginInit();
        model.setValue(key, value);
        model.endInit();
        view.updateView(key);
    }
}
