/*
 * Singleton service of the task centre's home page.
 */
package kd.ssc.hstc.business.task;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.service.UserGroupService;

/**
 * 首页Service
 */
public class AppHomeService {

    public static AppHomeService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AppHomeService INSTANCE = new AppHomeService();
    }

    /**
     * Whether user-group isolation is skipped for the user: true when the user is a member of no
     * user group of the centre, and so works for the whole centre.
     */
    public Boolean checkUserGroupIsolation(long userId, long sscId) {
        QFilter filter = new QFilter("sscid", "=", sscId).and("entryentity.userfield", "=", userId);
        return QueryServiceHelper.queryPrimaryKeys(UserGroupService.USER_GROUP_ENTITY, filter.toArray(), null, -1).isEmpty();
    }
}
