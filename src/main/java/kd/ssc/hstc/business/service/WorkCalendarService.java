/*
 * Singleton service over the work calendars (task_workcalendar): ssccenter, the entry dateentry
 * (date, level, ssc, usergroup, user, datetype) and under each date its entry timeentry
 * (begintimeam, endtimeam, begintimepm, endtimepm, timetype).
 */
package kd.ssc.hstc.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 工作日历Service
 */
public class WorkCalendarService {

    /**
     * 工作日历实体
     */
    public static final String WORK_CALENDAR_ENTITY = "task_workcalendar";

    private static final String DATE_ENTRY = "dateentry.";

    private static final String TIME_ENTRY = "dateentry.timeentry.";

    public static WorkCalendarService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final WorkCalendarService INSTANCE = new WorkCalendarService();
    }

    /**
     * 查询日历：one flat row per time entry, keyed by the selected paths ("dateentry.timeentry.*"
     * gives every time-entry field), kept when it passes every filter.
     */
    public DynamicObjectCollection queryData(String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject calendar : BusinessDataServiceHelper.load(WORK_CALENDAR_ENTITY, "ssccenter,dateentry", null)) {
            for (DynamicObject date : entry(calendar, "dateentry")) {
                for (DynamicObject time : entry(date, "timeentry")) {
                    DynamicObject row = new DynamicObject(new DynamicObjectType(WORK_CALENDAR_ENTITY));
                    for (String field : selectFields.split(",")) {
                        select(row, field.trim(), calendar, date, time);
                    }
                    if (passes(row, filters)) {
                        result.add(row);
                    }
                }
            }
        }
        return result;
    }

    private void select(DynamicObject row, String field, DynamicObject calendar, DynamicObject date, DynamicObject time) {
        if ((TIME_ENTRY + "*").equals(field)) {
            for (IDataEntityProperty property : time.getDynamicObjectType().getProperties()) {
                row.set(TIME_ENTRY + property.getName(), time.get(property.getName()));
            }
        } else if (field.startsWith(TIME_ENTRY)) {
            row.set(field, value(time, field.substring(TIME_ENTRY.length())));
        } else if (field.startsWith(DATE_ENTRY)) {
            row.set(field, value(date, field.substring(DATE_ENTRY.length())));
        } else {
            row.set(field, value(calendar, field));
        }
    }

    private static Object value(DynamicObject object, String name) {
        return object.containsProperty(name) ? object.get(name) : null;
    }

    private static DynamicObjectCollection entry(DynamicObject object, String name) {
        Object rows = value(object, name);
        return rows == null ? new DynamicObjectCollection() : (DynamicObjectCollection) rows;
    }

    private static boolean passes(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }
}
