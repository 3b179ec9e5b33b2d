/*
 * Checks DutyUserService.getUserOfDuty on calendars built with WorkbenchHost; the result maps each
 * day key to a Tuple of two PersonInfo lists. The tests cover duty times derived from a group
 * schedule less leave, centre hours with overtime, leave that covers the current moment, members
 * shared by two groups, and a group with no enabled member.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static kd.ssc.hstc.TestRows.save;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.SSC;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.calendar;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.day;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.group;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.signIn;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.hstc.formplugin.web.workbench.common.DutyUserService;
import kd.ssc.hstc.formplugin.web.workbench.common.PersonInfo;

class DutyUserServiceTest {

    @BeforeEach
    void setUp() {
        // Every test calls the service as a signed-in user, set here before each test.
        signIn("name", "admin");
    }

    @Test
    void enabledMembersAreOnDutyByTheGroupScheduleLessTheirLeaveAndByTheCentreWithOvertime() {
        DynamicObject ann = save("bos_user", "name", "Ann", "picturefield", "ann.png");
        long annId = ann.getLong("id");
        // Bob is added with false, and day "0" below holds only one person, Ann, so he never
        // appears.
        long group = group(ann, true, save("bos_user", "name", "Bob", "picturefield", ""), false);
        calendar(day(0, "2", group, 0L, "1", time("00:00", "23:59", "", "", "1")),
                day(2, "2", group, 0L, "1", time("09:00", "12:00", "13:00", "18:00", "1")),
                day(2, "3", group, annId, "", time("", "", "13:00", "15:00", "2")),
                day(1, "1", 0L, 0L, "5", time("09:00", "12:00", "", "", "1")),
                day(1, "3", group, annId, "", time("18:00", "20:00", "", "", "3")));

        // The group goes in the third argument with an empty second one; the other tests pass
        // groups in the second argument and null as the third.
        Map<String, Tuple<List<PersonInfo>, List<PersonInfo>>> duty = DutyUserService.getInstance()
                .getUserOfDuty(SSC, Collections.emptySet(), Collections.singleton(group));

        // Seven day keys come back even though the calendar only fills "0" to "3".
        assertEquals(7, duty.size());
        assertEquals(annId, duty.get("0").item1.get(0).getUid());
        assertEquals(1, duty.get("0").item1.size() + duty.get("0").item2.size());
        // On day "2" the group works 09:00–12:00 and 13:00–18:00, eight hours; less Ann's
        // 13:00–15:00 row that leaves 6 hours, which is 21600 seconds.
        PersonInfo twoDaysAgo = duty.get("2").item2.get(0);
        assertEquals(21600, twoDaysAgo.getDutyTimeOfGroup());
        assertEquals("6小时0分", twoDaysAgo.getDutyTimeStr());
        // On day "1" the centre's 09:00–12:00 gives 3 hours, and Ann's 18:00–20:00 row adds 2
        // more, giving 5 hours or 18000 seconds, read from getDutyTime rather than
        // getDutyTimeOfGroup.
        PersonInfo yesterday = duty.get("1").item2.get(0);
        assertEquals(18000, yesterday.getDutyTime());
        assertEquals("5小时0分", yesterday.getDutyTimeStr());
        // Day "3" has no calendar row, yet Ann is still listed in item2 with zero duty.
        assertTrue(duty.get("3").item1.isEmpty());
        assertEquals("0小时0分", duty.get("3").item2.get(0).getDutyTimeStr());
    }

    @Test
    void leaveNowKeepsAUserOffDutyAndAnotherGroupDoesNotClearTheDutyOfTheFirst() {
        DynamicObject ann = save("bos_user", "name", "Ann", "picturefield", "");
        DynamicObject bob = save("bos_user", "name", "Bob", "picturefield", "");
        long annId = ann.getLong("id");
        long first = group(ann, true, bob, true);
        long second = group(ann, true, bob, true);
        // Each works overtime now in one group alone, so whichever group comes first, one of them
        // meets a group without personal rows and with no schedule now after it.
        calendar(day(0, "2", first, 0L, "2", time("00:00", "23:59", "", "", "1")),
                day(0, "2", second, 0L, "2", time("00:00", "23:59", "", "", "1")),
                day(0, "3", first, annId, "", time("00:00", "23:59", "", "", "3")),
                day(0, "3", second, bob.getLong("id"), "", time("00:00", "23:59", "", "", "3")));
        // Both Ann and Bob count on day "0", whichever group the service visits first.
        assertEquals(2, DutyUserService.getInstance().getUserOfDuty(SSC, Arrays.asList(first, second), null)
                .get("0").item1.size());

        // In a group with Ann alone, her own row covers the whole day with the same last value "2"
        // that cut duty on day "2" of the first test, so nobody is left in item1.
        long working = group(ann, true);
        calendar(day(0, "2", working, 0L, "1", time("00:00", "23:59", "00:00", "23:59", "1")),
                day(0, "3", working, annId, "", time("00:00", "23:59", "", "", "2")));
        assertTrue(DutyUserService.getInstance().getUserOfDuty(SSC, Collections.singleton(working), null)
                .get("0").item1.isEmpty());
    }

    @Test
    void noGroupMemberGivesNoDays() {
        // The only member is added with false, so the service returns an empty map rather than
        // seven empty days.
        long group = group(save("bos_user", "name", "Bob", "picturefield", ""), false);

        assertTrue(DutyUserService.getInstance().getUserOfDuty(SSC, Collections.singleton(group), null).isEmpty());
    }
}
