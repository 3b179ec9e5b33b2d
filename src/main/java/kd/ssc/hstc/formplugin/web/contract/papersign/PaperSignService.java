/*
 * Singleton service of the paper signing lists: the activity lookup and the signing toolbar
 * actions (begin, complete, stop, archive) with their callbacks, as ContractSignService does them.
 */
package kd.ssc.hstc.formplugin.web.contract.papersign;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ssc.hstc.formplugin.web.contract.common.ContractSignService;

/**
 * 纸签列表Service
 */
public class PaperSignService extends ContractSignService {

    public static PaperSignService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PaperSignService INSTANCE = new PaperSignService();
    }

    /**
     * 纸签列表操作
     */
    public void paperSignOpOfList(AbstractFormPlugin plugin, IFormView view, ItemClickEvent evt, String listKey) {
        signOpOfList(plugin, view, evt, listKey);
    }
}
