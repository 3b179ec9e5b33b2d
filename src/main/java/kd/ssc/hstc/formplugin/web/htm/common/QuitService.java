/*
 * Singleton helper for the quit task lists. getOrderStr maps a list form id to its sort string,
 * and QuitCommonListPlugin uses it in setFilter. getTask and getTaskHistory load tasks or task
 * history by id with a fixed field set. The holder class creates the instance on the first
 * getInstance call.
 */
package kd.ssc.hstc.formplugin.web.htm.common;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;

/**
 * 离职任务Service
 */
public class QuitService {

    private static final Log LOG = LogFactory.getLog(QuitService.class);

    public static QuitService getInstance() {
        return InstasnceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder once and lazily, so INSTANCE is built on first access
     * without explicit locking.
     */
    private static class InstasnceHolder {
        private static final QuitService INSTANCE = new QuitService();
    }

    /**
     * 根据单据功能编码获取排序规则
     *
     * @param billFormId 单据功能编码
     */
    public String getOrderStr(String billFormId) {
        // Each pending (_ql) form shares its ordering with its handled (_qhl) counterpart. The
        // order is priority ascending, then receive time, then the contract end date and last work
        // date of the related quit bill. Unknown ids return "", which callers treat as "use the
        // default".
        switch (billFormId) {
            // 面谈处理-待处理/面谈处理-已处理
            case "hstc_quitinterview_ql":
            case "hstc_quitinterview_qhl":
                return "tasklevelid.priority asc,receivetime asc,htm_interviewhandle.quitapply.contractenddate asc,htm_interviewhandle.quitapply.lastworkdate asc";
            // 合作处理-待处理/合作处理-已处理
            case "hstc_quitcoop_ql":
            case "hstc_quitcoop_qhl":
                return "tasklevelid.priority asc,receivetime asc,htm_coophandle.quitapply.contractenddate asc,htm_coophandle.quitapply.lastworkdate asc";
            // 离职请求&审批-待处理/离职请求&审批-已处理
            case "hstc_quitapplyhelp_ql":
            case "hstc_quitapplyhelp_qhl":
                return "tasklevelid.priority asc,receivetime asc,htm_quitapply.contractenddate asc,htm_quitapply.lastworkdate asc";
            // 离职审批基础-待处理/离职审批基础-已处理
            case "hstc_quitapplyemp_ql":
            case "hstc_quitapplyemp_qhl":
                // Here the contract end date is read from the bcontractenddate field directly on
                // the bill, not through a quitapply reference.
                return "tasklevelid.priority asc,receivetime asc,htm_quitapplyemp.bcontractenddate asc,htm_quitapplyemp.lastworkdate asc";
            default:
                return "";
        }
    }

    /**
     * 根据任务id集合获取任务实体
     * @return 任务单据集合
     */
    public List<DynamicObject> getTask(Set<Long> idSet){
        // Only id, pooltype, state, billlongid and billtype are loaded, so other fields are not
        // available on the returned objects.
        QFilter idFilter = new QFilter("id", "in", idSet);
        DynamicObject[] dynamicObjects = TaskService.getInstance()
            .queryTask("id,pooltype,state,billlongid,billtype", new QFilter[]{idFilter});
        // The query array is copied into a new list in the order returned by queryTask.
        return Arrays.stream(dynamicObjects).collect(Collectors.toList());
    }

    /**
     * 根据任务id集合获取任务历史实体
     * @return 任务历史单据集合
     */
    public List<DynamicObject> getTaskHistory(Set<Long> idSet){
        // Same filter and field set as getTask, but queried against the task history.
        QFilter idFilter = new QFilter("id", "in", idSet);
        DynamicObject[] dynamicObjects = TaskService.getInstance()
            .queryTaskHistory("id,pooltype,state,billlongid,billtype", new QFilter[]{idFilter});
        return Arrays.stream(dynamicObjects).collect(Collectors.toList());
    }


}
