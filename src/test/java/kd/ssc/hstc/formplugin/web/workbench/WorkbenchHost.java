/*
 * Static helpers shared by the workbench card tests: they seed rows through TestRows, build a card
 * view around a plug-in, and read back label texts and the tasks that a shown list selects. signIn
 * must come first in a test's setup, because it empties the store that every later save writes to.
 * task, group and calendar stamp their rows with centre SSC, and card passes the same id as the
 * sscid show parameter, so the seeded rows and the card's centre agree.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static kd.ssc.hstc.TestRows.save;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.util.DateUtils;

/**
 * Plays the host of the workbench cards: seeds users, bill types and tasks of service centre 1,
 * and opens a card with its plug-in.
 */
final class WorkbenchHost {

    static final long SSC = 1L;

    private WorkbenchHost() {
    }

    /**
     * Resets the store and signs in a new user.
     */
    static DynamicObject signIn(Object... userProperties) {
        TestRows.reset();
        DynamicObject user = save("bos_user", userProperties);
        // The new user's generated id becomes the current user of the one shared RequestContext.
        RequestContext.get().setCurrUserId(user.getLong("id"));
        return user;
    }

    static DynamicObject billType(String name, long group) {
        return save("task_taskbill", "name", name, "group", group);
    }

    /**
     * A task of the centre in task_task (current) or task_taskhistory, with more properties.
     */
    static DynamicObject task(boolean current, DynamicObject person, DynamicObject billType, Object... properties) {
        // Pads the caller's properties with six empty slots, which the next line fills with the
        // sscid, personid and billtype pairs; two caller pairs (4 values), for example, become 10
        // values with the fixed pairs at indexes 4 to 9.
        Object[] all = Arrays.copyOf(properties, properties.length + 6);
        System.arraycopy(new Object[] {"sscid", TestRows.ref("bos_org", "id", SSC), "personid", person, "billtype", billType}, 0, all, properties.length, 6);
        return save(current ? "task_task" : "task_taskhistory", all);
    }

    static Date daysAgo(int days) {
        // Today's midnight moved back by days, plus 60000 ms: daysAgo(0) is 00:01 today and
        // daysAgo(1) is 00:01 yesterday, one minute inside the day rather than on its boundary.
        return new Date(DateUtils.addDay(DateUtils.getTodayTruncate(), -days).getTime() + 60000L);
    }

    static DynamicObjectCollection rows(Object... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (Object row : rows) {
            // Each argument must be a DynamicObject, such as one made by row; anything else throws
            // ClassCastException.
            collection.add((DynamicObject) row);
        }
        return collection;
    }

    static DynamicObject row(Object... properties) {
        return TestRows.ref("row", properties);
    }

    /**
     * A day of the centre's work calendar at a level, with its time entries.
     */
    static DynamicObject day(int daysAgo, String level, long group, long user, String dateType, DynamicObject... times) {
        return row("date", DateUtils.addDay(DateUtils.getTodayTruncate(), -daysAgo), "level", level, "usergroup", group,
                "user", user, "datetype", dateType, "timeentry", rows((Object[]) times));
    }

    static DynamicObject time(String amStart, String amEnd, String pmStart, String pmEnd, String timeType) {
        return row("begintimeam", amStart, "endtimeam", amEnd, "begintimepm", pmStart, "endtimepm", pmEnd,
                "timetype", timeType);
    }

    static void calendar(DynamicObject... days) {
        save("task_workcalendar", "ssccenter", SSC, "dateentry", rows((Object[]) days));
    }

    /**
     * A user group of the centre with enabled (true) or disabled members.
     */
    static long group(Object... membersAndStatus) {
        DynamicObjectCollection members = new DynamicObjectCollection();
        // Arguments come as pairs of member and status, so an odd count throws
        // ArrayIndexOutOfBoundsException at the last index.
        for (int i = 0; i < membersAndStatus.length; i += 2) {
            members.add(row("userfield", membersAndStatus[i], "usestatus", membersAndStatus[i + 1]));
        }
        return save("task_usergroup", "sscid", SSC, "entryentity", members).getLong("id");
    }

    static FormView card(WbCardCommonPlugin plugin, Control... controls) {
        MainEntityType card = new MainEntityType("hstc_wbcard", null);
        // The usergroup multi-basedata property lets tests set the card model's usergroup field to
        // task_usergroup ids.
        card.getProperties().add(new MulBasedataProp("usergroup", "task_usergroup"));
        EntityMetadataCache.register(card);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hstc_wbcard");
        parameter.setCustomParam("sscid", SSC);
        FormView view = new FormView(parameter);
        for (Control control : controls) {
            view.addControl(control);
        }
        view.addPlugin(plugin);
        // Calls registerListener as the platform would on open, so that clicks fired on the view
        // reach the plug-in.
        plugin.registerListener(new EventObject(view));
        return view;
    }

    static String text(FormView view, String key) {
        // Throws ClassCastException unless the control under key is a Label.
        return ((kd.bos.form.control.Label) view.getControl(key)).getText();
    }

    /**
     * The ids of the tasks a shown list's serialized qfilter selects.
     */
    static Object selected(FormShowParameter shown, String entity) {
        // The shown form must carry a serialized filter in its qfilter parameter; the filter is
        // run against the given entity to list the matching ids.
        QFilter filter = QFilter.fromSerializedString(shown.getCustomParam("qfilter"));
        return QueryServiceHelper.queryPrimaryKeys(entity, filter.toArray(), "id", -1);
    }

    static Object ids(DynamicObject... rows) {
        return Arrays.asList(Arrays.stream(rows).map(row -> row.get("id")).toArray());
    }
}
