/*
 * Domain service of the cost-time ranking card.
 */
package kd.ssc.hstc.business.workbench;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;

/**
 * 单据类型累计效率
 */
public interface IWbCostTimeTopDomainService {

    /**
     * 页签的日期范围：item1 开始，item2 结束
     */
    Tuple<Date, Date> getDatarangeValue(String tab);

    /**
     * 单据类型及其累计耗时，从大到小
     */
    Tuple<String, BigDecimal>[] queryData(QFilter filter, boolean isLeader);
}
