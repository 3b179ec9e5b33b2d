/*
 * A person on the distribution board: who, today's task counts, duty time and on-duty status.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

/**
 * 人员在岗信息
 */
public class PersonInfo {

    /**
     * User id of the person; it stays 0 until set, since nothing here gives it a value.
     */
    private long uid;

    private String userName;

    private String picture;

    /**
     * Duty time already turned into display text. Nothing here derives it from the int duty times,
     * so whoever sets both keeps them in step.
     */
    private String dutyTimeStr;

    /**
     * The four counts start at 0 and accept any int. Nothing here checks them against each other
     * or sums them.
     */
    private int todoNum;

    private int pauseNum;

    private int overdueNum;

    private int doneNum;

    /**
     * The getter is getWorkStatus, not isWorkStatus. JavaBeans introspection accepts a
     * get-prefixed getter for a boolean, so binding by the name workStatus still finds it.
     */
    private boolean workStatus;

    /**
     * dutyTime, dutyTimeOfGroup and dutyTimeOfUser are separate ints with no unit fixed here, and
     * setting one never updates the others.
     */
    private int dutyTime;

    private int dutyTimeOfGroup;

    private int dutyTimeOfUser;

    /**
     * haveGroup and onLeave default to false. A person whose flags are never set therefore reads
     * as having no group and not being on leave.
     */
    private boolean haveGroup;

    private boolean onLeave;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDutyTimeStr() {
        return dutyTimeStr;
    }

    public void setDutyTimeStr(String dutyTimeStr) {
        this.dutyTimeStr = dutyTimeStr;
    }

    public int getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(int todoNum) {
        this.todoNum = todoNum;
    }

    public int getPauseNum() {
        return pauseNum;
    }

    public void setPauseNum(int pauseNum) {
        this.pauseNum = pauseNum;
    }

    public int getOverdueNum() {
        return overdueNum;
    }

    public void setOverdueNum(int overdueNum) {
        this.overdueNum = overdueNum;
    }

    public int getDoneNum() {
        return doneNum;
    }

    public void setDoneNum(int doneNum) {
        this.doneNum = doneNum;
    }

    public boolean getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(boolean workStatus) {
        this.workStatus = workStatus;
    }

    public int getDutyTime() {
        return dutyTime;
    }

    public void setDutyTime(int dutyTime) {
        this.dutyTime = dutyTime;
    }

    public int getDutyTimeOfGroup() {
        return dutyTimeOfGroup;
    }

    public void setDutyTimeOfGroup(int dutyTimeOfGroup) {
        this.dutyTimeOfGroup = dutyTimeOfGroup;
    }

    public int getDutyTimeOfUser() {
        return dutyTimeOfUser;
    }

    public void setDutyTimeOfUser(int dutyTimeOfUser) {
        this.dutyTimeOfUser = dutyTimeOfUser;
    }

    public boolean isHaveGroup() {
        return haveGroup;
    }

    public void setHaveGroup(boolean haveGroup) {
        this.haveGroup = haveGroup;
    }

    public boolean isOnLeave() {
        return onLeave;
    }

    public void setOnLeave(boolean onLeave) {
        this.onLeave = onLeave;
    }
}
