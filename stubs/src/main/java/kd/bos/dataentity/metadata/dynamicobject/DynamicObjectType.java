/*
 * Stand-in for the platform's entity type. The host is schemaless: a type is its entity name, and
 * the properties of an object's type are the ones the object holds.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public DynamicObjectType(String name, Collection<String> propertyNames) {
        this(name);
        for (String propertyName : propertyNames) {
            properties.add(() -> propertyName);
        }
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
