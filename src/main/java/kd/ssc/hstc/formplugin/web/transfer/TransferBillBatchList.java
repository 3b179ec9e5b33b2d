/*
 * Fills the "transfernumber" column of the batch transfer task list in two passes.
 * beforePackageData maps each row's id to a bill id taken from two task-data queries. It asks the
 * IHDM2HRCSService for counts by bill id and stores one string per row in the page cache under
 * "transfernumberMap" plus the row id. packageData then reads that key for each cell of the
 * column, so the cache is the only link between the two steps.
 */
package kd.ssc.hstc.formplugin.web.transfer;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.HRServiceHelper;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * @Description:调岗单批量生单任务池列表
 */
public final class TransferBillBatchList extends BizTaskCommonList {

	private static final Log LOGGER = LogFactory.getLog(TransferBillBatchList.class);


	@Override
	public void beforePackageData(BeforePackageDataEvent event) {
		DynamicObjectCollection rows = event.getPageData();
		if (ObjectUtils.isEmpty(rows)) {
			LOGGER.info("rows isEmpty");
			return;
		}

		LOGGER.info("start beforePackageData");
		// Only ids on the current page are resolved.
		List<Long> pkIds = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
		Map<Long, Long> pkIdBillIdMap = new HashMap<>();
		DynamicObjectCollection taskInfos = TaskService.getInstance().queryTaskData(
				new QFilter[] { new QFilter("id", "in", pkIds) }, "id,billlongid", true);
		if (ObjectUtils.isNotEmpty(taskInfos)) {
			taskInfos.forEach(taskInfo -> {
				pkIdBillIdMap.put(taskInfo.getLong("id"), taskInfo.getLong("billlongid"));
			});
		}

		String filterKey = "sourcetaskid";
		// On the completed pool, page ids are matched to history ids. Otherwise history rows are
		// matched through sourcetaskid and keyed by it.
		boolean isCompleted = "completed".equals(getView().getFormShowParameter().getCustomParam("showpooltype"));
		if (isCompleted) {
			filterKey = "id";
		}
		DynamicObjectCollection taskHisInfos = TaskService.getInstance().queryTaskData(
				new QFilter[] { new QFilter(filterKey, "in", pkIds) }, "id,sourcetaskid,billlongid", false);
		// The second query writes after the first, so it wins on a shared key: row 10 mapped to
		// bill 400 becomes 500 if a history row links 10 to 500.
		if (ObjectUtils.isNotEmpty(taskHisInfos)) {
			if (isCompleted) {
				taskHisInfos.forEach(taskInfo -> {
					pkIdBillIdMap.put(taskInfo.getLong("id"), taskInfo.getLong("billlongid"));
				});
			} else {
				taskHisInfos.forEach(taskInfo -> {
					pkIdBillIdMap.put(taskInfo.getLong("sourcetaskid"), taskInfo.getLong("billlongid"));
				});
			}
		}

		// With no bill ids nothing is cached, and packageData leaves the column unformatted.
		if (ObjectUtils.isEmpty(pkIdBillIdMap)) {
			LOGGER.info("billIds isEmpty");
			return;
		}

		LOGGER.info("invoke IHDM2HRCSService#getTransferpersonAndNumberByIds");
		// All mapped bill ids are sent in one call, and two tasks on the same bill send that id
		// twice.
		Map<String, Object> result = (Map<String, Object>) HRServiceHelper.invokeHRHdmService("IHDM2HRCSService",
				"getTransferpersonAndNumberByIds", new Object[] { Lists.newArrayList(pkIdBillIdMap.values()) });

		boolean success = ObjectUtils.getBooleanValOfObject(result.get("success"));
		// A failed call is logged and nothing is cached, so the column stays blank rather than
		// showing 0.
		if (!success) {
			LOGGER.error("IHDM2HRCSService getTransferpersonAndNumberByIds, result:{}", result);
			return;
		}
		Map<Long, Object> data = (Map<Long, Object>) result.get("data");
		if (ObjectUtils.isEmpty(data)) {
			LOGGER.info("data isEmpty");
			return;
		}

		IPageCache pageCache = this.getView().getPageCache();
		// 转入人数设置缓存，供前端显示
		for (DynamicObject row : rows) {
			Long pkId = row.getLong("id");
			Long billId = pkIdBillIdMap.get(pkId);

			// The returned map is keyed by bill id, and each entry carries the count under
			// "transfernumber".
			Map<String, Object> numberMap = (Map<String, Object>) data.get(billId);
			if (numberMap == null) {
				// A row with no count caches "0", so it shows zero instead of blank.
				pageCache.put("transfernumberMap" + pkId, "0");
				continue;
			}
			pageCache.put("transfernumberMap" + pkId,
					ObjectUtils.getStringValOfObject(numberMap.get("transfernumber")));
		}

		LOGGER.info("end beforePackageData");
	}


	@Override
	public void packageData(PackageDataEvent event) {
		String colKey = event.getColKey();
		if (!"transfernumber".equals(colKey)) {
			return;
		}

		String pkId = event.getRowData().getString("id");
		String transfernumberStr = getPageCache().get("transfernumberMap" + pkId);
		// A row with no cache entry keeps its default display.
		if (ObjectUtils.isEmpty(transfernumberStr)) {
			return;
		}

		// The cached string is turned back into an int for display, for example "3" becomes 3.
		event.setFormatValue(ObjectUtils.getIntValOfObject(transfernumberStr));
	}

}
