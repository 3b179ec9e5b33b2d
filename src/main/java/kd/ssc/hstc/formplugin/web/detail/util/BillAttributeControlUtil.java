/*
 * Bill attribute control of a bill type and task type (task_billattrcontrol): which buttons of the
 * bound bill the approval page relays, as JSON {entry key: {ctrlapnumber "toolbar.item",
 * ctrlapname, opkey}}, and the button names in the bound form's metadata.
 */
package kd.ssc.hstc.formplugin.web.detail.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单据属性控制工具
 */
public final class BillAttributeControlUtil {

    /**
     * Private, so the class is only used through its static methods.
     */
    private BillAttributeControlUtil() {
    }

    /**
     * 单据类型、任务类型的单据属性控制配置，没有为null
     */
    public static String getBillAttributeConfig(Long billTypeId, Long taskTypeId) {
        // Both filters must match, so a control row is found only for this exact pair of bill type
        // and task type; with no such row the method returns null.
        DynamicObject control = QueryServiceHelper.queryOne("task_billattrcontrol", "config",
                new QFilter[] {new QFilter("billtype", "=", billTypeId), new QFilter("tasktype", "=", taskTypeId)});
        return control == null ? null : control.getString("config");
    }

    /**
     * 配置中需显示的单据按钮，按配置顺序
     */
    public static Map<String, Map<String, Object>> parseBillShowButtonConfig(String config) {
        // A null or empty config gives an empty ordered map, so callers can loop over the result
        // without a null check.
        if (StringUtils.isEmpty(config)) {
            return new LinkedHashMap<>();
        }
        // Parsing into a LinkedHashMap keeps the entry keys in their JSON order, and that order is
        // the order in which the buttons are shown.
        return JSON.parseObject(config, new TypeReference<LinkedHashMap<String, Map<String, Object>>>() {
        });
    }

    /**
     * 表单元数据中的按钮名称：ctrlapnumber（"toolbar.item"） -> {ctrlapname}
     */
    public static Map<String, Object> getBtnInfoMap(String formNumber) {
        Map<String, Object> btnInfoMap = new HashMap<>();
        // Loads the metadata of the forms numbered formNumber. Each item's key maps to a map
        // holding only its name under ctrlapname, the same field name the config uses.
        for (DynamicObject form : BusinessDataServiceHelper.load("bos_formmeta", "items", new QFilter("number", "=", formNumber).toArray())) {
            DynamicObjectCollection items = form.getDynamicObjectCollection("items");
            // Null items are treated as empty, so a form without items adds nothing.
            for (DynamicObject item : items == null ? new DynamicObjectCollection() : items) {
                Map<String, String> info = new HashMap<>(2);
                info.put("ctrlapname", item.getString("name"));
                // A key that appears twice keeps the name of the last item read.
                btnInfoMap.put(item.getString("key"), info);
            }
        }
        return btnInfoMap;
    }
}
