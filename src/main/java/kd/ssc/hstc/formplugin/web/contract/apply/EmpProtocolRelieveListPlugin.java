/*
 * Configures the protocol-relieve task list. The avatar and name columns are pinned after the
 * parent builds the columns, and the sort order is set after the parent's filter.
 */
package kd.ssc.hstc.formplugin.web.contract.apply;

import java.util.HashSet;
import java.util.Set;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.ssc.hstc.formplugin.web.contract.common.ContractService;

/**
 * 协议解除列表插件：固定头像、姓名列并指定排序
 *
 */
public final class EmpProtocolRelieveListPlugin  extends ContractApplyListPlugin {
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Set<String> set = new HashSet<>();
        // Pinning works only if these keys, prefix included, equal the list's field keys.
        set.add("hlcm_empprotocolrelieve.person.headsculpture");
        set.add("hlcm_empprotocolrelieve.empname");
        ContractService.getInstance().beforeCreateListColumns(args,set);
    }

    @Override
    public void setFilter(SetFilterEvent event){
        super.setFilter(event);
        // Smallest priority value first, then oldest receive time, then earliest signed date.
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_empprotocolrelieve.signeddate asc");
    }
}
