/*
 * Configures the contract-apply-cancel task list. After the parent builds the columns, the avatar
 * and name columns are pinned through ContractService. After the parent sets the filter, the sort
 * order is set here.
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
public final class ContractApplyCancelListPlugin  extends ContractApplyListPlugin {
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Set<String> set = new HashSet<>();
        set.add("hlcm_contractapplycancel.person.headsculpture");
        set.add("hlcm_contractapplycancel.empname");
        ContractService.getInstance().beforeCreateListColumns(args,set);
    }

    @Override
    public void setFilter(SetFilterEvent event){
        super.setFilter(event);
        // Largest priority value first, then oldest receive time, then earliest signed date.
        event.setOrderBy("tasklevelid.priority desc,receivetime asc,hlcm_contractapplycancel.signeddate asc");
    }
}
