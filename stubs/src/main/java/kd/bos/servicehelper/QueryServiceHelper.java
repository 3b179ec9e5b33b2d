/*
 * Stand-in for the platform's query service over the host's in-memory store: flat rows keyed by
 * the selected names ("a.b", "x as y"), in the given order, at most top of them; a reference
 * selected whole gives its id.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : DataStore.find(entityName, filters, orderBys, top)) {
            result.add(flat(entityName, row, selectFields));
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : DataStore.find(entityName, filters, orderBys, top)) {
            pks.add(row.get("id"));
        }
        return pks;
    }

    private static DynamicObject flat(String entityName, DynamicObject row, String selectFields) {
        DynamicObject flat = new DynamicObject(new DynamicObjectType(entityName));
        for (String field : selectFields.split(",")) {
            String[] pathAndKey = field.trim().split("(?i)\\s+as\\s+");
            flat.set(pathAndKey[pathAndKey.length - 1], DataStore.first(row, pathAndKey[0]));
        }
        return flat;
    }
}
