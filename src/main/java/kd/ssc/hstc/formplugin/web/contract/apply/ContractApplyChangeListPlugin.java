/*
 * Configures the contract-apply-change task list. The avatar and name columns are pinned after the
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
public final class ContractApplyChangeListPlugin  extends ContractApplyListPlugin {
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Set<String> set = new HashSet<>();
        // Keys are matched exactly against each column's list field key, so the entity prefix must
        // match this list.
        set.add("hlcm_contractapplychange.person.headsculpture");
        set.add("hlcm_contractapplychange.empname");
        ContractService.getInstance().beforeCreateListColumns(args,set);
    }

    @Override
    public void setFilter(SetFilterEvent event){
        super.setFilter(event);
        // Smallest priority value first, unlike the cancel and end lists, then oldest receive time
        // and earliest signed date.
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_contractapplychange.signeddate asc");
    }
}
