/*
 * Works out, for the enabled members of a set of service groups, who is on duty now and how many
 * seconds each was scheduled to work on each of the last seven days. getUserOfDuty resolves the
 * groups and checks they have members. calculateTime then loads the work-calendar rows for the
 * centre, group and user levels once, and for each day index from 0 (today) to 6 runs
 * dealWithGroup over every group. For each user, the personal leave and overtime rows are first
 * turned into a signed adjustment, which is folded into the group schedule, or into the centre
 * schedule when the group has none. Finally each day's people get a formatted time and are split
 * by their on-duty flag.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.hstc.business.service.UserGroupService;
import kd.ssc.hstc.business.service.WorkCalendarService;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

public class DutyUserService {

    private static final Log LOG = LogFactory.getLog(DutyUserService.class);

    /**
     * Holder-class idiom: the JVM creates INSTANCE once, when getInstance first touches
     * InstanceHolder.
     */
    private static class InstanceHolder {
        private static final DutyUserService INSTANCE = new DutyUserService();
    }

    public static DutyUserService getInstance() {

        return DutyUserService.InstanceHolder.INSTANCE;
    }

    /**
     * Both formats are kept per thread, since the one shared instance serves concurrent requests.
     * SDFTIME parses the schedule times and the current time alike, so all of them land on the
     * same base date and compare by time of day alone.
     */
    private final ThreadLocal<SimpleDateFormat> SDFTIME = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm"));
    private final ThreadLocal<SimpleDateFormat> SDF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * 获取在岗人员信息
     * 
     * @param sscId
     * @param groupIds
     * @param userGroupIdSet
     * @return
     */
    public Map<String, Tuple<List<PersonInfo>, List<PersonInfo>>> getUserOfDuty(Long sscId, Collection<Long> groupIds,
        Set<Long> userGroupIdSet) {

        // Keys are the day indexes "0" to "6" from calculateTime. Each Tuple holds the on-duty
        // list first and the off-duty list second. No groups, no enabled members or a failed
        // calculation give an empty or partial map, not an exception.
        Map<String, Tuple<List<PersonInfo>, List<PersonInfo>>> result = new HashMap<String, Tuple<List<PersonInfo>, List<PersonInfo>>>(7);
        // 获得服务组
        DynamicObject[] groupArr = getUserGroup(groupIds, userGroupIdSet);
        if (groupArr != null && groupArr.length != 0) {
            // Filled by getUserListByGroupId with each distinct enabled user id, then used to
            // narrow the user-level calendar query. The returned list only serves the emptiness
            // check.
            Set<Long> userIdSet = new HashSet<Long>();
            // 根据服务组适配人员
            List<PersonInfo> list = getUserListByGroupId(groupArr, userIdSet);
            if (list.isEmpty()) {
                return result;
            }
            Map<String, List<PersonInfo>> map = calculateTime(sscId, groupArr, userIdSet);
            Set<Entry<String, List<PersonInfo>>> entries = map.entrySet();
            for (Entry<String, List<PersonInfo>> next : entries) {
                String index = next.getKey();
                List<PersonInfo> value = next.getValue();
                List<PersonInfo> left = new ArrayList<PersonInfo>();
                List<PersonInfo> right = new ArrayList<PersonInfo>();
                if (value != null && !value.isEmpty()) {
                    for (PersonInfo personInfo : value) {
                        // Must run before the status is read: getDutyTimeStr clears the on-duty
                        // flag of anyone whose total is zero or negative, which moves that person
                        // into the right-hand list.
                        setDutyTimeStr(personInfo);
                        boolean workStatus = personInfo.getWorkStatus();
                        if (workStatus) {
                            left.add(personInfo);
                        } else {
                            right.add(personInfo);
                        }
                    }
                }
                result.put(index, new Tuple(left, right));
            }

            return result;
        } else
            return result;
    }

    /**
     * Converts the DateUtils.diffTime result to seconds by dividing by 1000; a result of 10800000
     * gives 10800. Without nowTime the two-argument span is used. With nowTime the three-argument
     * variant is used, and a negative result is clamped to 0.
     */
    private int diffTime(Date beginTime, Date endTime, Date nowTime) {
        if (nowTime == null) {
            long diff = DateUtils.diffTime(beginTime, endTime);
            return (int)(diff / (1000));
        } else {
            long diff = DateUtils.diffTime(beginTime, endTime, nowTime);
            if (diff < 0) {
                return 0;
            }
            return (int)(diff / (1000));
        }
    }

    /**
     * Sums the morning and afternoon spans in seconds and skips a half when either of its ends is
     * null. tranDate returns null for a blank time, so a blank half counts as 0.
     */
    private int workTime(Date amStart, Date amEnd, Date pmStart, Date pmEnd, Date nowTime) {
        int time = 0;
        if (amStart != null && amEnd != null) {
            time = diffTime(amStart, amEnd, nowTime);
        }
        if (pmStart != null && pmEnd != null) {
            time += diffTime(pmStart, pmEnd, nowTime);
        }
        return time;
    }

    /**
     * 根据服务组获得人员 <br/>
     * 用户状态 usestatus
     *
     * 
     * @return
     */
    private List<PersonInfo> getUserListByGroupId(DynamicObject[] groupArr, Set<Long> userIdSet) {
        List<PersonInfo> userList = new ArrayList<PersonInfo>(16);
        for (DynamicObject group : groupArr) {
            DynamicObjectCollection groupUsers = group.getDynamicObjectCollection("entryentity");
            for (DynamicObject groupUser : groupUsers) {
                Object userO = groupUser.get("userfield");
                boolean status = groupUser.getBoolean("usestatus");
                // 用户存在,状态可用
                if (userO != null && status) {
                    DynamicObject user = (DynamicObject)userO;
                    long userId = user.getLong("id");
                    if (userIdSet.contains(userId)) {
                        continue;
                    }
                    userIdSet.add(userId);
                    PersonInfo personInfo = new PersonInfo();
                    personInfo.setUid(user.getLong("id"));
                    personInfo.setUserName(user.getString("name"));
                    userList.add(personInfo);
                }
            }
        }
        return userList;
    }

    /**
     * 计算时间
     *
     * 
     * @param groupArr
     * @param userIdSet
     */

    private Map<String, List<PersonInfo>> calculateTime(Long sscId, DynamicObject[] groupArr, Set<Long> userIdSet) {

        // The centre's time zone number is only logged. All times below use the JVM's default
        // calendar.
        DynamicObject orgTimezone = InteServiceHelper.getOrgTimezone(sscId);
        String zoneTimeNumber = null;
        if (orgTimezone != null) {
            zoneTimeNumber = orgTimezone.getString("number");
        }

        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        Map<String, List<PersonInfo>> map = new HashMap<String, List<PersonInfo>>();
        try {
            LOG.info("DutyUserService.calculateTime zoneTimeNumber={}", zoneTimeNumber);
            // Formatting and then parsing drops the clock part, giving today at midnight as the
            // base for the seven day offsets.
            Date nowDate = SDF.get().parse(SDF.get().format(date));

            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            LOG.info("DutyUserService.calculateTime hour={},minute={}", hour, minute);
            // Rebuilds the current clock time as an HH:mm value so it shares SDFTIME's base date
            // with the parsed schedule times. At 14:35 the seconds passed are 14*3600+35*60 =
            // 52200, and the text DateUtils.getTimeShow returns is parsed with the HH:mm pattern.
            Date nowTime = SDFTIME.get().parse(DateUtils.getTimeShow(hour * 60 * 60 + minute * 60));
            // Start of the look-back: today plus six earlier days make the seven indexes.
            Date preDate6 = DateUtils.truncateDate(DateUtils.addDay(nowDate, -6));

            Set<Long> groupIdSet = Arrays.stream(groupArr).map(dd -> dd.getLong("id")).collect(Collectors.toSet());
            // 从第一层依次往下取
            DynamicObjectCollection sscCollAll = getData(sscId, null, preDate6, null);
            DynamicObjectCollection groupCollAll = getData(sscId, groupIdSet, preDate6, null);
            DynamicObjectCollection userCollAll = getData(sscId, groupIdSet, preDate6, userIdSet);
            // map对象
            DutyCalculateParamInfo dutyCalculateParamInfo = new DutyCalculateParamInfo(nowTime, sscCollAll, groupCollAll, userCollAll);
            // Index 0 is today and is the only day measured against nowTime. A fresh userMap per
            // day keeps totals and status from carrying over between days. Within one day, they
            // are shared across all the groups a user belongs to.
            for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
                Date curDate = DateUtils.truncateDate(DateUtils.addDay(nowDate, -dayIndex));
                List<PersonInfo> pList = new ArrayList<PersonInfo>(16);
                Map<Long, PersonInfo> userMap = new HashMap<>();
                for (DynamicObject group : groupArr) {
                    dealWithGroup(group, userMap, curDate, dayIndex, dutyCalculateParamInfo);
                }
                Set<Entry<Long, PersonInfo>> entries = userMap.entrySet();
                for (Entry<Long, PersonInfo> next : entries) {
                    pList.add(next.getValue());
                }
                map.put(String.valueOf(dayIndex), pList);
            }
            LOG.info("DutyUserService.calculateTime, map.size():{}", map.size());
        } catch (Exception e) {
            LOG.info("DutyUserService.calculateTime error={}", e);
        }

        return map;
    }

    /**
     * 计算出勤时间对象
     *
     */
    public static class DutyCalculateParamInfo {

        /**
         * 当前日期时间
         */
        private Date nowTime;

        /**
         * 中台
         */
        private DynamicObjectCollection sscCollAll;

        /**
         * 服务组
         */
        private DynamicObjectCollection groupCollAll;

        /**
         * 人员的
         */
        private DynamicObjectCollection userCollAll;

        /**
         * Bundles the clock time and the three level collections loaded once in calculateTime, so
         * dealWithGroup can reuse them for every day and group.
         */
        public DutyCalculateParamInfo(Date nowTime, DynamicObjectCollection sscCollAll,
            DynamicObjectCollection groupCollAll, DynamicObjectCollection userCollAll) {

            this.nowTime = nowTime;
            this.sscCollAll = sscCollAll;
            this.groupCollAll = groupCollAll;
            this.userCollAll = userCollAll;
        }

        public void setNowTime(Date nowTime) {
            this.nowTime = nowTime;
        }

        public void setSscCollAll(DynamicObjectCollection sscCollAll) {
            this.sscCollAll = sscCollAll;
        }

        public void setGroupCollAll(DynamicObjectCollection groupCollAll) {
            this.groupCollAll = groupCollAll;
        }

        public void setUserCollAll(DynamicObjectCollection userCollAll) {
            this.userCollAll = userCollAll;
        }

        public Date getNowTime() {
            return this.nowTime;
        }

        public DynamicObjectCollection getSscCollAll() {
            return this.sscCollAll;
        }

        public DynamicObjectCollection getGroupCollAll() {
            return this.groupCollAll;
        }

        public DynamicObjectCollection getUserCollAll() {
            return this.userCollAll;
        }
    }

    /**
     * 
     * 服务组内部用户计算时间
     * 
     * @param group
     * @param userMap
     * @param curDate
     * @param dayIndex
     *            第几天
     * @param dutyCalculateParamInfo
     * @throws ParseException
     * @return void
     */

    private void dealWithGroup(DynamicObject group, Map<Long, PersonInfo> userMap, Date curDate,
        int dayIndex, DutyCalculateParamInfo dutyCalculateParamInfo) throws ParseException {

        Date nowTime = dutyCalculateParamInfo.getNowTime();
        DynamicObjectCollection sscCollAll = dutyCalculateParamInfo.getSscCollAll();
        DynamicObjectCollection groupCollAll = dutyCalculateParamInfo.getGroupCollAll();
        DynamicObjectCollection userCollAll = dutyCalculateParamInfo.getUserCollAll();

        long groupId = group.getLong("id");
        DynamicObjectCollection groupUsers = group.getDynamicObjectCollection("entryentity");
        for (DynamicObject groupUser : groupUsers) {
            Object userO = groupUser.get("userfield");
            boolean status = groupUser.getBoolean("usestatus");
            // 用户存在,状态可用
            if (userO != null && status) {
                DynamicObject user = (DynamicObject)userO;
                long userId = user.getLong("id");
                // Reuses the PersonInfo already built for this day if the user appeared in an
                // earlier group, so totals from several groups are compared on one object.
                PersonInfo personInfo = getPersonInfo(userMap, user, userId);
                // On duty through an earlier group of the day stays on duty after this group.
                boolean onDutyInEarlierGroup = personInfo.getWorkStatus();
                // 在岗
                List<DynamicObject> userList = getData(userCollAll, "3", curDate, groupId, userId);
                // 使用人员的排班表
                dealDutyTimeOfUser(userList, personInfo, nowTime, dayIndex);
                // 使用服务组的排班表
                List<DynamicObject> groupList = getData(groupCollAll, "2", curDate, groupId, userId);

                // User-level rows must be handled first, because dealWithGroup's next step adds
                // the stored signed adjustment and then resets it. The centre schedule is
                // consulted only when the group has no rows for the day. An empty group list also
                // clears the on-duty flag before the centre pass may raise it again.
                boolean haveGroup = dealDutyTime(groupList, personInfo, nowTime, true, dayIndex);
                if (!haveGroup) {
                    // 中台
                    List<DynamicObject> sscList = getData(sscCollAll, "1", curDate, groupId, userId);
                    dealDutyTime(sscList, personInfo, nowTime, false, dayIndex);
                }
                if (onDutyInEarlierGroup) {
                    personInfo.setWorkStatus(true);
                }
                // Also stores the newly created objects, since getPersonInfo never puts into the
                // map.
                userMap.put(userId, personInfo);
            }
        }
    }

    /**
     * 处理工作日 服务组 or 中台
     *
     * 
     * @param calendarList
     * @param personInfo
     * @param nowTime
     * @param isGroup
     * @return
     * @throws ParseException
     */
    private boolean dealDutyTime(List<DynamicObject> calendarList, PersonInfo personInfo, Date nowTime, boolean isGroup, int dayIndex)
        throws ParseException {
        // Returning false only for an empty list is what triggers the centre fallback. A non-empty
        // list whose rows match no date type still returns true, with zero time.
        if (calendarList.isEmpty()) {
            // 工作日为空代表没设置排班表，不在岗
            personInfo.setWorkStatus(false);
            return false;
        }
        boolean isWork = false;
        int dutyTime = 0;

        for (DynamicObject obj : calendarList) {
            // 工作日类型 上下午
            String dateType = obj.getString("dateentry.datetype");
            Date amStart = tranDate(obj, "dateentry.timeentry.begintimeam");
            Date amEnd = tranDate(obj, "dateentry.timeentry.endtimeam");
            Date pmStart = tranDate(obj, "dateentry.timeentry.begintimepm");
            Date pmEnd = tranDate(obj, "dateentry.timeentry.endtimepm");

            // 区间是否在当前时间 为了求状态
            if ("1".equals(dateType)) {
                if (dayIndex == 0) {
                    boolean amf = DateUtils.belongTime(amStart, amEnd, nowTime);
                    if (amf || DateUtils.belongTime(pmStart, pmEnd, nowTime)) {
                        isWork = true;
                    }

                    dutyTime += workTime(amStart, amEnd, pmStart, pmEnd, nowTime);
                } else {
                    // 不是今日 肯定是整个上下午的上班时间
                    dutyTime += workTime(amStart, amEnd, pmStart, pmEnd, null);
                }
            } else if ("5".equals(dateType)) {
                if (dayIndex == 0) {
                    boolean amf = DateUtils.belongTime(amStart, amEnd, nowTime);
                    if (amf) {
                        isWork = true;
                    }

                    dutyTime += workTime(amStart, amEnd, null, null, nowTime);
                } else {
                    // 不是今日 肯定是整个上午的上班时间
                    dutyTime += workTime(amStart, amEnd, null, null, null);
                }

            } else if ("6".equals(dateType)) {
                if (dayIndex == 0) {
                    boolean pmf = DateUtils.belongTime(pmStart, pmEnd, nowTime);
                    if (pmf) {
                        isWork = true;
                    }

                    dutyTime += workTime(null, null, pmStart, pmEnd, nowTime);
                } else {
                    // 不是今日 肯定是整个下午的上班时间
                    dutyTime += workTime(null, null, pmStart, pmEnd, null);
                }

            }
        }
        // The flag is only raised here, never lowered, so an overtime status set by
        // dealDutyTimeOfUser survives a schedule that is not active right now. Leave that covers
        // the current time keeps the schedule from raising it.
        if (!personInfo.getWorkStatus() && !personInfo.isOnLeave()) {
            personInfo.setWorkStatus(isWork);
        }
        int userTime = personInfo.getDutyTimeOfUser();

        // 人员排班的加减时间并入当天班次时间
        if (isGroup) {
            // Past-day example: 09:00-12:00 and 13:00-18:00 give 10800 + 18000 = 28800 s. A
            // 13:00-15:00 leave adjustment of -7200 leaves 21600 s, shown later as 6 hours. Across
            // several groups the largest total wins. The adjustment is zeroed so the next group or
            // centre pass does not add it again.
            dutyTime += userTime;
            int dutyTimeOfGroup = personInfo.getDutyTimeOfGroup();
            if (dutyTimeOfGroup < dutyTime) {
                personInfo.setDutyTimeOfGroup(dutyTime);
            }
            personInfo.setDutyTimeOfUser(0);
            personInfo.setHaveGroup(true);
        } else {
            // 中台
            dutyTime += userTime;
            // The centre total is kept apart from dutyTimeOfGroup in dutyTime, and also keeps the
            // largest value seen across groups.
            int dutyTimeOfSsc = personInfo.getDutyTime();
            // 取时间长的
            if (dutyTimeOfSsc < dutyTime) {
                personInfo.setDutyTime(dutyTime);
            }
            personInfo.setDutyTimeOfUser(0);
        }

        return true;

    }

    /**
     * 处理工作日 人员 日期处理
     *
     * 
     * @param userList
     * @param personInfo
     * @param nowTime
     * @return
     * @throws ParseException
     */
    private boolean dealDutyTimeOfUser(List<DynamicObject> userList, PersonInfo personInfo, Date nowTime, int dayIndex)
        throws ParseException {
        // With no rows, dutyTimeOfUser is left as it was. dealWithGroup ignores the return value.
        personInfo.setOnLeave(false);
        if (userList.isEmpty()) {
            // 工作日为空代表没设置排班表，不在岗
            personInfo.setWorkStatus(false);
            return false;
        }
        // isWork starts false; only an overtime span that contains the current time raises it, and
        // a leave span that contains it marks the person on leave now. The final value overwrites
        // the object's earlier status, which dealWithGroup keeps for earlier groups.
        boolean isWork = false;
        int dutyTime = 0;
        for (DynamicObject obj : userList) {
            String timeType = obj.getString("dateentry.timeentry.timetype");// 工作类型。1：在岗 2：休假 3：加班
            // 时间
            Date amStart = tranDate(obj, "dateentry.timeentry.begintimeam");
            Date amEnd = tranDate(obj, "dateentry.timeentry.endtimeam");
            Date pmStart = tranDate(obj, "dateentry.timeentry.begintimepm");
            Date pmEnd = tranDate(obj, "dateentry.timeentry.endtimepm");

            // Leave rows subtract their span and overtime rows add it. Other types, including
            // on-duty rows, contribute nothing here, because regular hours come from dealDutyTime.
            if ("2".equals(timeType)) {
                if (dayIndex == 0) {
                    if (amStart != null && amEnd != null) {
                        boolean amf = DateUtils.belongTime(amStart, amEnd, nowTime);
                        if (amf) {
                            isWork = false;
                            personInfo.setOnLeave(true);
                        }
                    }
                    if (pmStart != null && pmEnd != null) {
                        boolean pmf = DateUtils.belongTime(pmStart, pmEnd, nowTime);
                        if (pmf) {
                            isWork = false;
                            personInfo.setOnLeave(true);
                        }
                    }
                    // 减去的那么多时间是 休假时间
                    int vaTime = workTime(amStart, amEnd, pmStart, pmEnd, nowTime);
                    LOG.info("DutyUserService.dealDutyTimeOfUser user_vatime={}", vaTime);
                    dutyTime += (-vaTime);

                } else {
                    int vaTime = workTime(amStart, amEnd, pmStart, pmEnd, null);
                    dutyTime += (-vaTime);
                }
            } else if ("3".equals(timeType)) {
                if (dayIndex == 0) {
                    if (amStart != null && amEnd != null) {
                        boolean amf = DateUtils.belongTime(amStart, amEnd, nowTime);
                        if (amf) {
                            isWork = true;
                        }
                    }
                    if (pmStart != null && pmEnd != null) {
                        boolean pmf = DateUtils.belongTime(pmStart, pmEnd, nowTime);
                        if (pmf) {
                            isWork = true;
                        }
                    }
                    int otTime = workTime(amStart, amEnd, pmStart, pmEnd, nowTime);
                    LOG.info("DutyUserService.dealDutyTimeOfUser user_otTime={}", otTime);
                    dutyTime += otTime;
                } else {
                    int otTime = workTime(amStart, amEnd, pmStart, pmEnd, null);
                    dutyTime += otTime;
                }
            }
        }

        personInfo.setWorkStatus(isWork);
        personInfo.setDutyTimeOfUser(dutyTime);
        return true;
    }

    /**
     * 时间转换
     *
     * 
     * @param obj 数据库对象
     * @param key 值取的key
     * @return 日期时间
     * @throws ParseException 日期解析异常
     */
    private Date tranDate(DynamicObject obj, String key) throws ParseException {
        // An empty or missing time gives null, which workTime treats as an absent half. A
        // non-empty value not in HH:mm form throws ParseException, which ends calculateTime's
        // loop.
        String time = obj.getString(key);
        if (StringUtils.isEmpty(time)) {
            return null;
        }
        return SDFTIME.get().parse(time);
    }

    /**
     * Picks one calendar level from the sets given. A non-empty group set alone selects level 2
     * rows of those groups, and groups plus users select level 3 rows matching both. Anything
     * else, including an empty group set without users, selects level 1 rows for the whole centre.
     * Only a lower date bound is applied; later dates are dropped by the in-memory filter.
     */
    private DynamicObjectCollection getData(Long orgId, Set<Long> groupIdSet, Date preDate6, Set<Long> userIdSet) {
        QFilter filters = new QFilter("ssccenter", "=", orgId);
        if (groupIdSet != null && !groupIdSet.isEmpty() && userIdSet == null) {
            filters.and(new QFilter("dateentry.usergroup", "in", groupIdSet));
            filters.and(new QFilter("dateentry.level", "=", "2"));
        } else if (groupIdSet != null && userIdSet != null) {
            filters.and(new QFilter("dateentry.user", "in", userIdSet));
            filters.and(new QFilter("dateentry.usergroup", "in", groupIdSet));
            filters.and(new QFilter("dateentry.level", "=", "3"));
        } else {
            filters.and(new QFilter("dateentry.level", "=", "1"));
        }

        filters.and(new QFilter("dateentry.date", ">=", preDate6));

        return WorkCalendarService.getInstance().queryData(
            "id,dateentry.id,dateentry.date,dateentry.level,dateentry.ssc,dateentry.usergroup,dateentry.datetype,dateentry.user,dateentry.timeentry.*",
            new QFilter[] {filters});

    }

    /**
     * 根据日期和服务组id过滤结果
     * 
     * @param coll
     * @param level
     * @param curDate
     * @param groupId
     * @param userId
     * @return
     */
    private List<DynamicObject> getData(DynamicObjectCollection coll, String level, Date curDate, long groupId, long userId) {
        List<DynamicObject> list = new ArrayList<>();
        if (coll == null || coll.isEmpty()) {
            return list;
        }

        // Rows are matched by calendar day with commons-lang isSameDay, which throws
        // IllegalArgumentException on a null date. Level 1 keeps every row of the day, level 2
        // also requires the group, and level 3 requires both the group and the user. Ids are
        // compared as decimal strings, which matches comparing the longs. An unknown level gives
        // an empty list.
        for (DynamicObject dy : coll) {
            if (org.apache.commons.lang3.time.DateUtils.isSameDay(dy.getDate("dateentry.date"), curDate)) {
                // 中台
                if ("1".equals(level)) {
                    list.add(dy);
                } else if ("2".equals(level)) {
                    long userGroup = dy.getLong("dateentry.usergroup");
                    if (String.valueOf(groupId).equals(String.valueOf(userGroup))) {
                        list.add(dy);
                    }
                } else if ("3".equals(level)) {
                    long userGroup = dy.getLong("dateentry.usergroup");
                    long user = dy.getLong("dateentry.user");
                    if (String.valueOf(groupId).equals(String.valueOf(userGroup))
                        && String.valueOf(user).equals(String.valueOf(userId))) {
                        list.add(dy);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 查询服务组，两个条件取其一
     *
     * 
     * @param groupIds
     * @param userGroupIdSet
     * @return
     */
    private DynamicObject[] getUserGroup(Collection<Long> groupIds, Set<Long> userGroupIdSet) {
        // groupIds wins whenever it is non-empty. Otherwise userGroupIdSet is used and must not be
        // null, since HashSet.addAll throws NullPointerException on null.
        Set<Long> groupIdSet = new HashSet<>();
        if (ObjectUtils.isNotEmpty(groupIds)) {
            groupIdSet.addAll(groupIds);
        } else {
            groupIdSet.addAll(userGroupIdSet);
        }
        return UserGroupService.getInstance().queryUserGroupById(groupIdSet);
    }

    private PersonInfo getPersonInfo(Map<Long, PersonInfo> userMap, DynamicObject user, long userId) {
        // A new object is not stored in userMap here; dealWithGroup puts it after processing.
        PersonInfo personInfo = userMap.get(userId);
        if (personInfo == null) {
            personInfo = new PersonInfo();
            personInfo.setUid(user.getLong("id"));
            personInfo.setUserName(user.getString("name"));
            personInfo.setPicture(user.getString("picturefield"));// 添加头像
        }
        return personInfo;
    }

    /**
     * 设置格式化时间
     *
     * 
     * @param personInfo
     * @return void
     */
    private void setDutyTimeStr(PersonInfo personInfo) {
        // haveGroup is set by any group pass on that day, so the group total is shown even when
        // the centre total is larger.
        if (personInfo.isHaveGroup()) {
            int dutyTimeOfGroup = personInfo.getDutyTimeOfGroup();
            personInfo.setDutyTimeStr(getDutyTimeStr(personInfo, dutyTimeOfGroup));
        } else {
            int dutyTime = personInfo.getDutyTime();
            personInfo.setDutyTimeStr(getDutyTimeStr(personInfo, dutyTime));
        }
    }

    private String getDutyTimeStr(PersonInfo personInfo, int dutyTime) {
        int hour = 0;
        int minute = 0;

        // Input is in seconds: 5400 gives 5400/60/60 = 1 hour and 5400/60%60 = 30 minutes. A zero
        // or negative total shows as 0 hours 0 minutes and also clears the on-duty flag, a side
        // effect getUserOfDuty relies on.
        if (dutyTime > 0) {
            hour = dutyTime / 60 / 60;
            minute = dutyTime / 60 % 60;
        } else {
            personInfo.setWorkStatus(false);
        }
        return WorkBenchKDString.timeStr(hour, minute);
    }

}
