/*
 * Stand-in for the HR base library's application service: the ids of the HR applications are the
 * appid of the "bos_devportal_bizapp" rows in the host's store whose bizcloud is "HR".
 */
package kd.hr.hbp.business.servicehelper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class HRAppServiceHelper {

    private HRAppServiceHelper() {
    }

    public static Set<String> getAllHRAppIds(boolean onlyEnabled) {
        Set<String> appIds = new HashSet<>();
        for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "appid",
                new QFilter[] {new QFilter("bizcloud", "=", "HR")})) {
            appIds.add(app.getString("appid"));
        }
        return appIds;
    }
}
