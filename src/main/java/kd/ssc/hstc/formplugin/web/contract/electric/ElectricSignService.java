/*
 * Singleton service of the electronic signing lists: the activity lookup and the signing toolbar
 * actions (begin, company sign, stop, archive) with their callbacks, as ContractSignService does
 * them.
 */
package kd.ssc.hstc.formplugin.web.contract.electric;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ssc.hstc.formplugin.web.contract.common.ContractSignService;

/**
 * 电签列表Service
 */
public class ElectricSignService extends ContractSignService {

    public static ElectricSignService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ElectricSignService INSTANCE = new ElectricSignService();
    }

    /**
     * 电签列表操作
     */
    public void electricSignOpOfList(AbstractFormPlugin plugin, IFormView view, ItemClickEvent evt, String listKey) {
        signOpOfList(plugin, view, evt, listKey);
    }
}
