/*
 * Stand-in for the platform's data object. It is schemaless: the entity name and a property map.
 * A reference is a nested DynamicObject and an entry a DynamicObjectCollection; a dotted name reads
 * through references. Reading a property the object does not hold throws, as on the platform; the
 * typed getters convert the way the plug-ins expect (getLong of null is 0).
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;

public class DynamicObject extends DataEntityBase {

    private final String entityName;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.entityName = type.getName();
    }

    public DynamicObjectType getDynamicObjectType() {
        return new DynamicObjectType(entityName, values.keySet());
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && values.containsKey(name.substring(0, dot))) {
            Object reference = values.get(name.substring(0, dot));
            return reference instanceof DynamicObject ? ((DynamicObject) reference).get(name.substring(dot + 1)) : null;
        }
        throw new KDBizException(entityName + " has no property " + name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value == null ? null : value.toString());
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
