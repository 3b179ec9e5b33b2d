/*
 * The cost-time ranking card's service: the date range of a period tab, and the cost time of
 * task history (costtime, hours) accumulated per bill type, largest first.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.workbench.IWbCostTimeTopDomainService;
import kd.ssc.hstc.util.DateUtils;

public class WbCostTimeTopDomainServiceImpl implements IWbCostTimeTopDomainService {

    /**
     * The holder class is initialised only on the first call, and JVM class initialisation creates
     * exactly one instance.
     */
    public static WbCostTimeTopDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final WbCostTimeTopDomainServiceImpl INSTANCE = new WbCostTimeTopDomainServiceImpl();
    }

    /**
     * today: today; thisweek: Monday to today; thismonth and the custom tab: the 1st to today.
     */
    @Override
    public Tuple<Date, Date> getDatarangeValue(String tab) {
        Date today = DateUtils.getTodayTruncate();
        Calendar start = Calendar.getInstance();
        start.setTime(today);
        if ("thisweek".equals(tab)) {
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 is the number of days since
            // Monday: Monday 2→0, Wednesday 4→2, Sunday 1→6. The start therefore moves back to
            // Monday.
            start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        } else if (!"today".equals(tab)) {
            // Every tab other than today and thisweek starts on the 1st of the current month; for
            // today the start stays at today.
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        return new Tuple<>(start.getTime(), today);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Tuple<String, BigDecimal>[] queryData(QFilter filter, boolean isLeader) {
        // LinkedHashMap keeps first-seen order, and the stable sort keeps that order for equal
        // totals.
        Map<String, BigDecimal> costTimes = new LinkedHashMap<>();
        for (DynamicObject task : TaskService.getInstance().queryTaskData(filter.toArray(), "billtype.name,costtime", false)) {
            // A null costtime counts as zero; a non-numeric string makes new BigDecimal throw
            // NumberFormatException.
            String costTime = task.getString("costtime");
            // Sums per bill type name; for example rows A:2, B:5, A:4 give A=6, B=5, which sort as
            // A, B.
            costTimes.merge(task.getString("billtype.name"), costTime == null ? BigDecimal.ZERO : new BigDecimal(costTime),
                    BigDecimal::add);
        }
        return costTimes.entrySet().stream().sorted(Map.Entry.<String, BigDecimal>comparingByValue().reversed())
                .map(entry -> new Tuple<>(entry.getKey(), entry.getValue())).toArray(Tuple[]::new);
    }
}
