/*
 * Stand-in for the platform's data-set row: one flat row of a query, read by selected name.
 */
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        return values.getString(name);
    }

    public Long getLong(String name) {
        Object value = values.get(name);
        return value == null ? null : values.getLong(name);
    }
}
