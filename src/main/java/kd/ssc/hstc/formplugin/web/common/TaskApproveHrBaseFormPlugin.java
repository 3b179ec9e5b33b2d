/*
 * Base of the plug-ins of the HR task approval page.
 */
package kd.ssc.hstc.formplugin.web.common;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * HR任务审核页面插件基类
 */
public abstract class TaskApproveHrBaseFormPlugin extends AbstractFormPlugin {
}
