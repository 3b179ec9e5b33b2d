/*
 * Stand-in for the platform's query service over the host's in-memory store: flat rows keyed by
 * the selected names ("a.b", "x as y"), in the given order, at most top of them; a reference
 * selected whole gives its id. A data set gives
 * one row per row of the entry its fields select (one row with empty entry fields when it has none).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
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

    /**
     * The algoKey argument is ignored in this stub, while the platform keeps it as the identifying
     * key of the returned data set.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject row : DataStore.find(entityName, filters, orderBys, -1)) {
            String entry = null;
            for (String field : selectFields.split(",")) {
                String head = field.trim().split("\\.")[0];
                if (row.containsProperty(head) && row.get(head) instanceof DynamicObjectCollection) {
                    entry = head;
                }
            }
            DynamicObjectCollection entryRows = entry == null ? new DynamicObjectCollection() : (DynamicObjectCollection) row.get(entry);
            for (int i = 0; i < Math.max(1, entryRows.size()); i++) {
                if (!entryRows.isEmpty()) {
                    DynamicObjectCollection one = new DynamicObjectCollection();
                    one.add(entryRows.get(i));
                    row.set(entry, one);
                }
                rows.add(new Row(flat(entityName, row, selectFields)));
            }
        }
        return new DataSet(rows);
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
