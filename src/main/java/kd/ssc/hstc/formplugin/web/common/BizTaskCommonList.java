/*
 * Base of the task-pool list plug-ins. A task list's rows are tasks, so the focused row's primary
 * key is the task id; openDetailPage opens that task's detail page, as a processing task unless
 * the list shows the completed pool (custom parameter showpooltype "completed").
 */
package kd.ssc.hstc.formplugin.web.common;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 业务任务列表基础插件
 */
public class BizTaskCommonList extends AbstractListPlugin {

    /**
     * 打开任务详情页
     *
     * @param args 超链接点击参数
     */
    public void openDetailPage(HyperLinkClickArgs args) {
        IFormView view = this.getView();
        long taskId = ObjectUtils.getLongValOfObject(((IListView) view).getFocusRowPkId());
        boolean ifProcessing = !"completed".equals(view.getFormShowParameter().getCustomParam("showpooltype"));
        TaskCommonService.getInstance().getDetailPageParameter(view, taskId, ifProcessing);
    }
}
