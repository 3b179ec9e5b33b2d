/*
 * Base of the check-in task lists: a task-pool list. CheckinList adds the check-in status filter,
 * its buttons and their dialogs; everything else is the task list's.
 */
package kd.ssc.hstc.formplugin.web.checkin;

import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

/**
 * 报到任务列表基础插件
 */
public class CheckinBaseList extends BizTaskCommonList {
}
