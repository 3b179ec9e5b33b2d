/*
 * Base of the task approval page. On open it shows the task's bill, built by the page's
 * doOpenStandardBillView(), in "billcontainer" and marks the page loaded; it handles the clicks
 * the page registers and leaves to it (next task, audit and pause records, circulation, the
 * pending-reason panel, fold/unfold), guards toolbar clicks with preValidate, and checks the
 * user's permission items on the task's bill.
 */
package kd.ssc.hstc.formplugin.web.common;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;

/**
 * 任务审批页面基类
 */
public abstract class TaskApproveHrBaseFormPlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * 内嵌单据的显示参数
     */
    public abstract FormShowParameter doOpenStandardBillView();

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The bill is shown and the page marked loaded only while the cache holds no "pageID"
        // entry; this class never writes that entry itself.
        if (getPageCache().get("pageID") == null) {
            // The subclass supplies the bill's show parameter through doOpenStandardBillView.
            getView().showForm(doOpenStandardBillView());
            TaskApproveFormHelper.setLoadDone(getView());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The clicked control's key alone decides which branch runs; keys not listed here do
        // nothing in this class.
        String key = ((Control) evt.getSource()).getKey();
        if ("nexttask".equals(key)) {
            TaskApproveFormHelper.getNextTask(getView());
        } else if ("approvalrecordtabpage".equals(key)) {
            TaskApproveFormHelper.setAuditRecord(getView());
        } else if ("pauserecordpanel".equals(key)) {
            showPauseRecord();
        } else if ("pendingopinion".equals(key)) {
            FormShowParameter para = new FormShowParameter();
            para.setFormId("task_approvalpending");
            para.getOpenStyle().setShowType(ShowType.Modal);
            // The pending ids come from the page cache entry "pendingopinion"; this class does not
            // handle the "rePending" callback itself.
            para.setCustomParam("pendingids", getPageCache().get("pendingopinion"));
            para.setCloseCallBack(new CloseCallBack(this, "rePending"));
            getView().showForm(para);
        } else if ("foldapproveop".equals(key) || "unfoldapproveop".equals(key)) {
            // Unfolding shows approveop and foldapproveop and hides unfoldapproveop; folding does
            // the reverse.
            boolean unfold = "unfoldapproveop".equals(key);
            getView().setVisible(unfold, "approveop", "foldapproveop");
            getView().setVisible(!unfold, "unfoldapproveop");
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        // When preValidate fails the toolbar click is cancelled, so itemClick is never reached for
        // it.
        if (!TaskApproveFormHelper.preValidate(getView())) {
            evt.setCancel(true);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("btncirculation".equals(evt.getItemKey())) {
            // 页面把任务的assignId记在缓存中，传阅页面从页面参数读取
            getView().getFormShowParameter().setCustomParam("assignId", getPageCache().get("assignId"));
            TaskApproveFormHelper.showCirculationPage(getView(), new CloseCallBack(this, "circulation"));
        }
    }

    /**
     * 当前用户在任务单据上是否有该权限项；没有时提示
     */
    protected boolean checkRole(String permItem) {
        // The cached bindform is the entity checked; the result is false when the user lacks the
        // item.
        return SSCPermissionServiceHelper.checkPer(getView(), getPageCache().get("bindform"), permItem);
    }

    /**
     * 暂挂记录页面显示在暂挂记录面板中，其页面id记在缓存hstc_tkappausere_pageid
     */
    private void showPauseRecord() {
        FormShowParameter para = new FormShowParameter();
        para.setFormId("hstc_tkappausere");
        para.setCustomParam("taskid", getPageCache().get("taskid"));
        para.getOpenStyle().setTargetKey("pauserecordpanel");
        para.getOpenStyle().setShowType(ShowType.InContainer);
        getView().showForm(para);
        // The page id is stored only after showForm has run.
        getPageCache().put("hstc_tkappausere_pageid", para.getPageId());
    }
}
