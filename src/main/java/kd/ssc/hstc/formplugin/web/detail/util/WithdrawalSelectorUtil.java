/*
 * Withdrawal (batch-return) reasons of a task (task_withdrawal): those of a bill type and task
 * type, and their names as the text of the page's withdrawal field.
 */
package kd.ssc.hstc.formplugin.web.detail.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.service.WorkflowService;

/**
 * 批退原因选择工具
 */
public class WithdrawalSelectorUtil {

    private static final String ENTITY = "task_withdrawal";

    /**
     * 批退原因的名称，按所给顺序以"；"连接
     */
    public String transformWithdrawal(List<Long> ids) {
        return WorkflowService.transformNames(ENTITY, ids);
    }

    /**
     * 单据类型、任务类型下的批退原因
     */
    public Set<Long> getWithdrawalIdBybilltypeAndTasktype(Long billTypeId, Long taskTypeId) {
        Set<Long> ids = new HashSet<>();
        QFilter[] filters = {new QFilter("billtype", "=", billTypeId), new QFilter("tasktype", "=", taskTypeId)};
        for (DynamicObject reason : QueryServiceHelper.query(ENTITY, "id", filters)) {
            ids.add(reason.getLong("id"));
        }
        return ids;
    }
}
