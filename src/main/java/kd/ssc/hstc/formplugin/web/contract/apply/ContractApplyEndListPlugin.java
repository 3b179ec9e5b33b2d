/*
 * Configures the contract-apply-end task list. The avatar and name columns are pinned after the
 * parent builds the columns, and the sort order is set after the parent's filter.
 */
package kd.ssc.hstc.formplugin.web.contract.apply;

import java.util.HashSet;
import java.util.Set;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.ssc.hstc.formplugin.web.contract.common.ContractService;

/**
 * 合同申请列表插件：固定头像、姓名列并指定排序
 *
 */
public final class ContractApplyEndListPlugin  extends ContractApplyListPlugin {
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Set<String> set = new HashSet<>();
        set.add("hlcm_contractapplyend.person.headsculpture");
        set.add("hlcm_contractapplyend.empname");
        ContractService.getInstance().beforeCreateListColumns(args,set);
    }

    @Override
    public void setFilter(SetFilterEvent event){
        super.setFilter(event);
        // Largest priority value first, then oldest receive time, then the earliest start date of
        // the old contract rather than a signed date.
        event.setOrderBy("tasklevelid.priority desc,receivetime asc,hlcm_contractapplyend.oldcontract.startdate asc");
    }
}
