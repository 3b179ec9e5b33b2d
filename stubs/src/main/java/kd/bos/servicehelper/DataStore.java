/*
 * The host's in-memory store behind the stand-in service helpers (no platform class): stored
 * DynamicObjects per entity number, keyed by id. A save merges the given properties into the stored
 * row, or inserts it with a new id when it has none; what is read is a copy, so only a save
 * changes the store. Seeding rows means saving them.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> ENTITIES = new LinkedHashMap<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(1000000L);

    private DataStore() {
    }

    public static synchronized void clear() {
        ENTITIES.clear();
    }

    /**
     * Copies of the rows of an entity that pass every filter, in the given order ("a desc, b"),
     * at most top of them when top is above 0.
     */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (passes(row, filters)) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : top > 0 && rows.size() > top ? rows.subList(0, top) : rows) {
            result.add(copy(row));
        }
        return result;
    }

    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject row = table(entity).get(toId(pk));
        return row == null ? null : copy(row);
    }

    public static synchronized Object save(DynamicObject object) {
        String entity = object.getDynamicObjectType().getName();
        long id = object.containsProperty("id") ? object.getLong("id") : 0L;
        if (id == 0L) {
            id = NEXT_ID.incrementAndGet();
            object.set("id", id);
        }
        DynamicObject stored = table(entity).get(id);
        if (stored == null) {
            table(entity).put(id, copy(object));
        } else {
            for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
                stored.set(property.getName(), copyValue(object.get(property.getName())));
            }
        }
        return id;
    }

    public static synchronized int delete(String entity, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            if (table(entity).remove(toId(pk)) != null) {
                count++;
            }
        }
        return count;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return ENTITIES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    private static boolean passes(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> QFilter.compare(first(a, words[0]), first(b, words[0]));
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return result;
    }

    static Object first(DynamicObject row, String path) {
        List<Object> values = QFilter.valuesOf(row, path);
        return values.isEmpty() ? null : values.get(0);
    }

    private static long toId(Object pk) {
        return pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(String.valueOf(pk));
    }

    private static DynamicObject copy(DynamicObject object) {
        DynamicObjectType type = object.getDynamicObjectType();
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties()) {
            copy.set(property.getName(), copyValue(object.get(property.getName())));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection copy = new DynamicObjectCollection();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                copy.add(copy(row));
            }
            return copy;
        }
        return value;
    }
}
