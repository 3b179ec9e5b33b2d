/*
 * Stand-in for the payroll-data application's (hpdi) remote IShareService, over the host's store:
 * the count-down of a payroll-data bill is the days left to the end of its pay period
 * (hsbs_calperiod: number, enddate); refreshing the status of bills (hpdi_bizdatabill) answers how
 * many of them exist.
 */
package kd.swc.hpdi.stub;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class ShareService {

    @SuppressWarnings("unchecked")
    public Map<String, Object> queryCountDownMap(Map<String, Object> params) {
        Map<String, String> countDowns = new HashMap<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) params.get("paramsList")) {
            List<DynamicObject> periods = DataStore.find("hsbs_calperiod",
                new QFilter[] {new QFilter("number", "=", row.get("periodnumber"))}, null, 1);
            if (!periods.isEmpty() && periods.get(0).get("enddate") != null) {
                long millis = ((Date) periods.get(0).get("enddate")).getTime() - System.currentTimeMillis();
                long days = Math.max(0L, (millis + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1));
                countDowns.put(String.valueOf(row.get("id")), days + "天");
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", countDowns);
        return result;
    }

    public Map<String, Object> refreshStatus(Map<String, Object> params) {
        int count = DataStore.find("hpdi_bizdatabill",
            new QFilter[] {new QFilter("id", "in", params.get("listSelectedData"))}, null, 0).size();
        Map<String, Object> result = new HashMap<>();
        result.put("success", count > 0);
        result.put("msg", count > 0 ? "status refreshed for " + count + " bill(s)" : "no such bill");
        return result;
    }
}
