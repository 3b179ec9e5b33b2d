/*
 * Adds a refresh status button to the business data sync task history list, on top of the
 * countdown column it inherits. The selected history rows are mapped to their bill ids through a
 * task history query. Those ids are sent to the IShareService refreshStatus call, and on success
 * its message is shown as a notification.
 */
package kd.ssc.hstc.formplugin.web.salary.bizdata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.SWCServiceHelper;
import kd.ssc.hstc.common.salary.SalaryConstants;

/**
 * 功能描述：
 * 薪酬福利模块
 * 业务数据定点同步
 */
public final class BizdatabillTaskHistoryList extends BizdataBillList {


	/**
	 * 单据id
	 */
	public static final String ID = "id";
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		ListSelectedRowCollection listSelectedData = this.getSelectedRows();
		// Other item keys get only the inherited handling.
		if("refreshstatus".equals(itemKey)){
			//刷新任务状态
			if (listSelectedData == null || listSelectedData.isEmpty()) {
				SalaryConstants.showMessage(getView(), "select");
				return;
			}
			Set<Long> idSet = listSelectedData.stream().map(dd -> (Long)dd.getPrimaryKeyValue()).collect(Collectors.toSet());
			QFilter idFilter = new QFilter(ID, "in", idSet);
			DynamicObject[] taskInfos = TaskService.getInstance().queryTaskHistory("id,billlongid", new QFilter[]{idFilter});
			// Each selected row's primary key is a task history id. Its billlongid is what the
			// service receives, as a list under listSelectedData.
			Object[] billLongIds=Arrays.stream(taskInfos).map(dy-> dy.getLong("billlongid")).toArray();
			Map params = new HashMap(4);
			params.put("listSelectedData", Arrays.asList(billLongIds));
			Map<String,Object> resultMap = (Map)SWCServiceHelper.invokeHPDIService("IShareService", "refreshStatus", new Object[]{params});
			// Only a successful result is reported; otherwise nothing is shown.
			if(resultMap!=null&&(boolean)resultMap.get("success")){
				this.getView().showSuccessNotification(String.valueOf(resultMap.get("msg")));
			}
		}
	}
}
