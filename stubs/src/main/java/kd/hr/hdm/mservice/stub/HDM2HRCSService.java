/*
 * Stand-in for the HR transfer application's (hdm) service IHDM2HRCSService: headcounts of batch
 * bills, counted from the person bills in the host's store that name the batch in "batchid".
 * Part-time: all bills of the batch (parttimenumber) and the audited ones, billstatus "C"
 * (parttimednumber). Transfer: all bills of the batch (transfernumber). A batch without bills is
 * left out of "data".
 */
package kd.hr.hdm.mservice.stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HDM2HRCSService {

    public Map<String, Object> getParttimenumberByIds(List<Long> billIds) {
        Map<Long, Map<String, Integer>> data = new HashMap<>();
        for (DynamicObject bill : QueryServiceHelper.query("hdm_parttimeapplybill", "batchid,billstatus",
                new QFilter[] {new QFilter("batchid", "in", billIds)})) {
            Map<String, Integer> numbers = data.computeIfAbsent(bill.getLong("batchid"), key -> new HashMap<>());
            numbers.merge("parttimenumber", 1, Integer::sum);
            numbers.merge("parttimednumber", "C".equals(bill.getString("billstatus")) ? 1 : 0, Integer::sum);
        }
        return result(data);
    }

    public Map<String, Object> getTransferpersonAndNumberByIds(List<Long> billIds) {
        Map<Long, Map<String, Integer>> data = new HashMap<>();
        for (DynamicObject bill : QueryServiceHelper.query("hdm_transferapply", "batchid",
                new QFilter[] {new QFilter("batchid", "in", billIds)})) {
            data.computeIfAbsent(bill.getLong("batchid"), key -> new HashMap<>()).merge("transfernumber", 1,
                    Integer::sum);
        }
        return result(data);
    }

    private static Map<String, Object> result(Map<Long, Map<String, Integer>> data) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("data", data);
        return result;
    }
}
