/*
 * Stand-in for the platform's data entity JSON serializer: a DynamicObject becomes a JSON object of
 * its properties, references and entries nested, with "_Type_" naming the entity; locale values are
 * plain text here.
 */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DcJsonSerializer {

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
    }

    public void setIsLocaleValueFull(boolean isLocaleValueFull) {
    }

    public String serializeToString(Object dataEntity, Object option) {
        return SerializationUtils.toJsonString(toMap(dataEntity));
    }

    private static Object toMap(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("_Type_", object.getDynamicObjectType().getName());
            for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
                map.put(property.getName(), toMap(object.get(property.getName())));
            }
            return map;
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(toMap(row));
            }
            return rows;
        }
        return value;
    }
}
