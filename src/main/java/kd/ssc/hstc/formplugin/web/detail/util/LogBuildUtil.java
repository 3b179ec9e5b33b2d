/*
 * Builds the application log entry of an operation on a task page.
 */
package kd.ssc.hstc.formplugin.web.detail.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;

/**
 * 操作日志构建工具
 */
public final class LogBuildUtil {

    private LogBuildUtil() {
    }

    /**
     * @param view       当前页面
     * @param msg        操作描述
     * @param bizAppId   应用
     * @param formNumber 表单编码
     * @param opName     操作名称
     */
    public static AppLogInfo buildLogInfo(IFormView view, String msg, String bizAppId, String formNumber, String opName) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName(opName);
        logInfo.setOpDescription(msg);
        logInfo.setBizObjID(formNumber);
        logInfo.setBizAppID(bizAppId);
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setOpTime(new Date());
        return logInfo;
    }
}
