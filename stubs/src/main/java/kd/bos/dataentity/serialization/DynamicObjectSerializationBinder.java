/*
 * Stand-in for the platform's binder of a data entity serializer. The host's store is schemaless,
 * so every property an object holds is written whatever the binder says.
 */
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializationBinder {

    public DynamicObjectSerializationBinder(DynamicObjectType type) {
    }

    public void setOnlyDbProperty(boolean onlyDbProperty) {
    }
}
