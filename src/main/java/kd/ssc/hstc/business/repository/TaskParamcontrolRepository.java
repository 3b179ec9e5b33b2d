/*
 * Repository of the task parameters (task_paramcontrol): one row a parameter, its name and value.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskParamcontrolRepository {

    private static final String ENTITY = "task_paramcontrol";

    public static TaskParamcontrolRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskParamcontrolRepository INSTANCE = new TaskParamcontrolRepository();
    }

    /**
     * The value of the parameter of that name, or null when it is not set.
     */
    public String getTaskParamByName(String name) {
        DynamicObject param = QueryServiceHelper.queryOne(ENTITY, "value", new QFilter("name", "=", name).toArray());
        return param == null ? null : param.getString("value");
    }
}
