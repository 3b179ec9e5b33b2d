/*
 * Stand-in for the platform's delete service: removes rows from the host's in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.DataStore;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(DynamicObjectType dataEntityType, Object[] pks) {
        return DataStore.delete(dataEntityType.getName(), pks);
    }
}
