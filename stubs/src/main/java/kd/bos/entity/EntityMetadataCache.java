/*
 * Stand-in for the platform's metadata cache: entity types are those a host registered; any other
 * number answers a bare type with that name and no alias, as the store is schemaless.
 */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static void clear() {
        TYPES.clear();
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = TYPES.get(entityNumber);
        return type != null ? type : new MainEntityType(entityNumber, null);
    }
}
