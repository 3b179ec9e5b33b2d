/*
 * Stand-in for the platform's form data model base: entries of the data entity, emptied and
 * filled in batch without change events.
 */
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public abstract class AbstractFormDataModel implements IDataModel {

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicObject data = getDataEntity();
        if (!data.containsProperty(entryKey)) {
            data.set(entryKey, new DynamicObjectCollection());
        }
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        for (Map<String, Object> values : valueSetter.getRows()) {
            DynamicObject row = new DynamicObject(new DynamicObjectType(entryKey));
            for (String field : valueSetter.getFields()) {
                row.set(field, values.get(field));
            }
            getEntryEntity(entryKey).add(row);
        }
    }
}
