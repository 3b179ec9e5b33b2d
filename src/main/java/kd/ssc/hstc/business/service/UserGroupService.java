/*
 * Singleton service over the centre's user groups (task_usergroup): sscid, leader (a user), and
 * the entry entryentity of members (userfield, a user; usestatus, enabled).
 */
package kd.ssc.hstc.business.service;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 用户组Service
 */
public class UserGroupService {

    /**
     * 用户组实体
     */
    public static final String USER_GROUP_ENTITY = "task_usergroup";

    public static UserGroupService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final UserGroupService INSTANCE = new UserGroupService();
    }

    /**
     * 按 id 查询用户组（含成员分录）
     */
    public DynamicObject[] queryUserGroupById(Set<Long> ids) {
        return BusinessDataServiceHelper.load(ids.toArray(), new DynamicObjectType(USER_GROUP_ENTITY));
    }
}
