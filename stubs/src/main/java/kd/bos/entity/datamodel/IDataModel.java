/*
 * Stand-in for the platform's form data model.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {

    void beginInit();

    void endInit();

    Object getValue(String name);

    void setValue(String name, Object value);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObject getEntryRowEntity(String entryKey, int row);
    IDataEntityProperty getProperty(String name);

    void setDataChanged(boolean dataChanged);
}
