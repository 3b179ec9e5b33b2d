/*
 * Stand-in for the platform's business data service over the host's in-memory store: loaded
 * objects hold the id and the selected top-level properties (references and entries whole), or all
 * properties when loaded by primary key. The store keeps no cache, so removing one changes nothing.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
            int top) {
        List<DynamicObject> rows = DataStore.find(entityName, filters, orderBy, top);
        DynamicObject[] result = new DynamicObject[rows.size()];
        for (int i = 0; i < result.length; i++) {
            DynamicObject row = rows.get(i);
            DynamicObject loaded = newDynamicObject(entityName);
            loaded.set("id", row.get("id"));
            for (String field : selectProperties.split(",")) {
                String property = field.trim().split("\\.")[0];
                loaded.set(property, row.containsProperty(property) ? row.get(property) : null);
            }
            result[i] = loaded;
        }
        return result;
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pkArray) {
            DynamicObject row = DataStore.get(type.getName(), pk);
            if (row != null) {
                result.add(row);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.get(entityName, pk);
    }

    public static void removeCache(DynamicObjectType type) {
    }
}
