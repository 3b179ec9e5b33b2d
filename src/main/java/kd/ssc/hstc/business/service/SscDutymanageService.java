/*
 * Duties of shared-service centres (ssc_dutymanage): which business type each centre serves.
 */
package kd.ssc.hstc.business.service;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 共享中心职责Service
 */
public class SscDutymanageService {

    /**
     * Returns the lazily created singleton.
     */
    public static SscDutymanageService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final SscDutymanageService INSTANCE = new SscDutymanageService();
    }

    /**
     * 共享中心是否承担所给业务类型之一
     */
    public boolean matchSscCenter(long sscId, List<String> businessTypes) {
        // Both filters must hold, so true means at least one duty row links this centre to any one
        // of the given business types; queryOne returning a row is enough.
        return QueryServiceHelper.queryOne("ssc_dutymanage", "id", new QFilter[] {new QFilter("sscorg", "=", sscId),
                new QFilter("sscbusinesstype", "in", businessTypes)}) != null;
    }
}
