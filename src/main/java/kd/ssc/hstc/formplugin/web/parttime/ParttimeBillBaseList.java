/*
 * Handles hyperlink clicks in a part-time bill task list: the inherited handling runs first, then
 * a click on the bb_em_tid name field cancels the default link action and opens the detail page.
 */
package kd.ssc.hstc.formplugin.web.parttime;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

public final class ParttimeBillBaseList extends BizTaskCommonList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Both the dotted and the underscored forms of the field key are matched, so either
        // spelling of the column opens the detail page.
        if ("hdm_parttimeapplybill.bb_em_tid.name".equals(fieldName) || "hdm_parttimeapplybill_bb_em_tid_name".equals(fieldName)) {
            args.setCancel(true);
            openDetailPage(args);
        }
    }
}
