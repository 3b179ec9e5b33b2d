/*
 * Base of the contract signing task lists: a task-pool list whose workflow toolbar buttons (keys
 * starting with act_) are checked against the user's permissions before the click is handled.
 */
package kd.ssc.hstc.formplugin.web.contract.common;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

/**
 * 合同签署列表基础插件
 */
public class ContractHandCommonListPlugin extends BizTaskCommonList {

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        ContractService.getInstance().checkPerOfList(evt, this.getView());
    }
}
