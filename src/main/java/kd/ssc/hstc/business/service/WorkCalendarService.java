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

    /**
     * Prefix for the copied fields of a date entry in the flat row, so the field "date" becomes
     * "dateentry.date".
     */
    private static final String DATE_ENTRY = "dateentry.";

    /**
     * Prefix for the fields of a time entry, nested under the date prefix, so "begintimeam"
     * becomes "dateentry.timeentry.begintimeam".
     */
    private static final String TIME_ENTRY = "dateentry.timeentry.";

    /**
     * Returns the one shared instance, which the holder class creates on the first call.
     */
    public static WorkCalendarService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final WorkCalendarService INSTANCE = new WorkCalendarService();
    }

    /**
     * 查询日历：one flat row per time entry, keyed by the selected paths ("dateentry.timeentry.*"
     * gives every time-entry field), kept when its calendar, date and time entry pass every filter.
     */
    public DynamicObjectCollection queryData(String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        // The filters are applied twice. They are passed to the load here, and each flattened row
        // is then tested against them again in passes.
        for (DynamicObject calendar : BusinessDataServiceHelper.load(WORK_CALENDAR_ENTITY, "ssccenter,dateentry", filters)) {
            // A calendar with no dates, or a date with no time entries, adds no row, because entry
            // gives an empty collection for them.
            for (DynamicObject date : entry(calendar, "dateentry")) {
                for (DynamicObject time : entry(date, "timeentry")) {
                    DynamicObject full = new DynamicObject(new DynamicObjectType(WORK_CALENDAR_ENTITY));
                    // Calendar fields keep their own names, date fields get "dateentry." and time
                    // fields get "dateentry.timeentry.", so the three levels can share one row
                    // without clashing.
                    copy(calendar, "", full);
                    copy(date, DATE_ENTRY, full);
                    copy(time, TIME_ENTRY, full);
                    if (passes(full, filters)) {
                        result.add(select(full, selectFields));
                    }
                }
            }
        }
        return result;
    }

    private static void copy(DynamicObject from, String prefix, DynamicObject to) {
        for (IDataEntityProperty property : from.getDynamicObjectType().getProperties()) {
            to.set(prefix + property.getName(), from.get(property.getName()));
        }
    }

    /**
     * Keeps only the requested paths. With "ssccenter, dateentry.*", the trimmed "ssccenter"
     * matches exactly. "dateentry.*" keeps every name starting with "dateentry.", and that
     * includes the nested "dateentry.timeentry." fields.
     */
    private static DynamicObject select(DynamicObject full, String selectFields) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(WORK_CALENDAR_ENTITY));
        for (String field : selectFields.split(",")) {
            String path = field.trim();
            for (IDataEntityProperty property : full.getDynamicObjectType().getProperties()) {
                String name = property.getName();
                if (name.equals(path) || path.endsWith(".*") && name.startsWith(path.substring(0, path.length() - 1))) {
                    row.set(name, full.get(name));
                }
            }
        }
        return row;
    }

    private static DynamicObjectCollection entry(DynamicObject object, String name) {
        // A missing property and a null value are treated alike.
        Object rows = object.containsProperty(name) ? object.get(name) : null;
        return rows == null ? new DynamicObjectCollection() : (DynamicObjectCollection) rows;
    }

    /**
     * Every filter must accept the row. An empty array accepts all rows.
     */
    private static boolean passes(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }
}
