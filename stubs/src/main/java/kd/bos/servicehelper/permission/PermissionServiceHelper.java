/*
 * Stand-in for the platform's permission service: a user holds a permission item on an entity when
 * the host stored a grant for it (entity "perm_grant": user, entity, permitem).
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String entityNumber, String permItemId) {
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("entity", "=", entityNumber),
            new QFilter("permitem", "=", permItemId)};
        return !DataStore.find("perm_grant", filters, null, 1).isEmpty();
    }
}
