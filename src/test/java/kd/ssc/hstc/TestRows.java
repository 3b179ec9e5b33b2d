package kd.ssc.hstc;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Seeds the stand-in host's store the way a host does: by saving rows.
 */
public final class TestRows {

    private TestRows() {
    }

    public static void reset() {
        DataStore.clear();
        EntityMetadataCache.clear();
    }

    public static DynamicObject save(String entity, Object... propertiesAndValues) {
        DynamicObject row = ref(entity, propertiesAndValues);
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    /**
     * The current user holds the permission item on the entity.
     */
    public static void grant(String entity, String permItem) {
        save("perm_grant", "user", RequestContext.get().getCurrUserId(), "entity", entity, "permitem", permItem);
    }

    /**
     * A row that is not stored, as a reference inside another row.
     */
    public static DynamicObject ref(String entity, Object... propertiesAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < propertiesAndValues.length; i += 2) {
            row.set((String) propertiesAndValues[i], propertiesAndValues[i + 1]);
        }
        return row;
    }
}
