/*
 * Stand-in for the platform's internationalisation service: an organisation's time zone is the
 * "timezone" reference of its bos_org row in the store, or null.
 */
package kd.bos.servicehelper.inte;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public final class InteServiceHelper {

    private InteServiceHelper() {
    }

    public static DynamicObject getOrgTimezone(Long orgId) {
        DynamicObject org = orgId == null ? null : DataStore.get("bos_org", orgId);
        return org == null || !org.containsProperty("timezone") ? null : (DynamicObject) org.get("timezone");
    }
}
