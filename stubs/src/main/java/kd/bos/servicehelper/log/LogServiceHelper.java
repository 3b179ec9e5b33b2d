/*
 * Stand-in for the platform's application log service: each entry becomes a row of bos_applog in
 * the host's store (opname, opdescription, bizobjid, bizappid, user, optime).
 */
package kd.bos.servicehelper.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.DataStore;

public final class LogServiceHelper {

    private LogServiceHelper() {
    }

    public static void addLog(AppLogInfo logInfo) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("bos_applog"));
        row.set("opname", logInfo.getOpName());
        row.set("opdescription", logInfo.getOpDescription());
        row.set("bizobjid", logInfo.getBizObjID());
        row.set("bizappid", logInfo.getBizAppID());
        row.set("user", logInfo.getUserID());
        row.set("optime", logInfo.getOpTime());
        DataStore.save(row);
    }
}
