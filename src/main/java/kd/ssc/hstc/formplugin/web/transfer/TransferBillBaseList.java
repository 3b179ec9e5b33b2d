/*
 * Replaces the default hyperlink action on the transfer applicant name column with the detail
 * page. Both dotted and underscore forms of the field name are matched.
 */
package kd.ssc.hstc.formplugin.web.transfer;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

/**
 * @Description:调岗单 任务池基础列表
 */
public final class TransferBillBaseList extends BizTaskCommonList {

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		if ("hdm_transferapply.bb_em_tid.name".equals(fieldName)
				|| "hdm_transferapply_bb_em_tid_name".equals(fieldName)) {
			// Cancelling first stops the default link handling from running alongside the detail
			// page.
			args.setCancel(true);
			// 打开详情页面
			openDetailPage(args);
		}
	}

}
