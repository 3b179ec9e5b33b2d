/*
 * Stand-in for the platform's user service: avatar paths of users, from the picturefield of their
 * "bos_user" rows in the host's store (users without one are left out).
 */
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean isReturnDefault) {
        Map<Long, String> paths = new HashMap<>();
        for (DynamicObject user : QueryServiceHelper.query("bos_user", "id,picturefield",
                new QFilter[] {new QFilter("id", "in", userIds)})) {
            if (StringUtils.isNotEmpty(user.getString("picturefield"))) {
                paths.put(user.getLong("id"), user.getString("picturefield"));
            }
        }
        return paths;
    }
}
