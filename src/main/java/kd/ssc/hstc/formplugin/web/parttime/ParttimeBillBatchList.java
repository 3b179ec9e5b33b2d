/*
 * Fills two count columns of a part-time bill task list. Before a page is packaged,
 * beforePackageData maps each row's task id to its bill id, using current tasks and task history.
 * It then fetches counts for those bills from the IHDM2HRCSService getParttimenumberByIds call and
 * writes them into the page cache under per-row keys. packageData reads those cache entries back
 * as each parttimenumber or parttimednumber cell is rendered, so beforePackageData must have run
 * for the same page first.
 */
package kd.ssc.hstc.formplugin.web.parttime;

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

public final class ParttimeBillBatchList extends BizTaskCommonList {
    private static final Log LOGGER = LogFactory.getLog(ParttimeBillBatchList.class);

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        DynamicObjectCollection pageData = event.getPageData();
        // An empty page has no rows to fill, so no queries or remote calls are made and the count
        // cells stay unformatted.
        if (ObjectUtils.isEmpty(pageData)) {
            LOGGER.info("rows isEmpty");
            return;
        }
        LOGGER.info("start beforePackageData");
        List<Long> pkIds = pageData.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        // 任务主键id -> 单据id
        Map<Long, Long> pkIdBillIdMap = new HashMap<>();
        // 查当前任务
        DynamicObjectCollection taskInfos = TaskService.getInstance().queryTaskData(new QFilter[]{new QFilter("id", "in", pkIds)},
                "id,billlongid", true);
        if (ObjectUtils.isNotEmpty(taskInfos)) {
            taskInfos.forEach(taskInfo -> pkIdBillIdMap.put(taskInfo.getLong("id"), taskInfo.getLong("billlongid")));
        }

        String filterKey = "sourcetaskid";
        // In the completed pool the list rows are themselves history records, so history is
        // matched on its own id. Otherwise a history record is matched back to the list row
        // through sourcetaskid.
        boolean isCompleted = "completed".equals(this.getView().getFormShowParameter().getCustomParam("showpooltype"));
        if (isCompleted) {
            filterKey = "id";
        }

        // 查任务历史
        DynamicObjectCollection taskHisInfos = TaskService.getInstance().queryTaskData(new QFilter[]{new QFilter(filterKey, "in",
                pkIds)}, "id,billlongid,sourcetaskid", false);
        // 根据任务主键ID，查询所属单据id
        if (ObjectUtils.isNotEmpty(taskHisInfos)) {
            if (isCompleted) {
                taskHisInfos.forEach(taskInfo -> pkIdBillIdMap.put(taskInfo.getLong("id"), taskInfo.getLong("billlongid")));
            } else {
                // For example, a history record with sourcetaskid 1001 and billlongid 5 maps list
                // row 1001 to bill 5.
                taskHisInfos.forEach(taskInfo -> pkIdBillIdMap.put(taskInfo.getLong("sourcetaskid"), taskInfo.getLong("billlongid")));
            }
        }

        // With no bill ids to ask about, the remote call is skipped entirely.
        if (ObjectUtils.isEmpty(pkIdBillIdMap)) {
            LOGGER.info("billIds isEmpty");
            return;
        }
        LOGGER.info("invoke IHDM2HRCSService#getParttimenumberByIds");
        Map<String, Object> result = (Map<String, Object>) HRServiceHelper.invokeHRHdmService("IHDM2HRCSService", "getParttimenumberByIds",
                new Object[]{Lists.newArrayList(pkIdBillIdMap.values())});
        boolean success = ObjectUtils.getBooleanValOfObject(result.get("success"));
        // On a failed call the whole result is logged and nothing is written to the cache for this
        // page.
        if (!success) {
            LOGGER.error("IHDM2HRCSService getParttimenumberByIds, result:{}", result);
            return;
        }
        // The data map is looked up by bill id, and each value is itself a map holding
        // parttimenumber and parttimednumber.
        Map<Long, Object> data = (Map) result.get("data");
        if (ObjectUtils.isEmpty(data)) {
            LOGGER.info("data isEmpty");
            return;
        }
        IPageCache pageCache = this.getView().getPageCache();
        //按任务主键id把各行人数放到缓存
        for (DynamicObject row : pageData) {
            Long pkId = row.getLong("id");
            Long billId = pkIdBillIdMap.get(pkId);
            Map<String, Object> numberMap = (Map)data.get(billId);
            // A row whose bill has no entry in the result still gets "0" under both keys, so its
            // cells show zero rather than staying blank.
            if(numberMap ==null){
                pageCache.put("parttimenumberMap" + pkId, "0");
                pageCache.put("parttimednumberMap" + pkId, "0");
                continue;
            }
            // 放缓存
            pageCache.put("parttimenumberMap" + pkId, ObjectUtils.getStringValOfObject(numberMap.get("parttimenumber")));
            pageCache.put("parttimednumberMap" + pkId, ObjectUtils.getStringValOfObject(numberMap.get("parttimednumber")));
        }

        LOGGER.info("end beforePackageData");
    }

    @Override
    public void packageData(PackageDataEvent event) {
        String colKey = event.getColKey();
        // Only the two count columns are handled, and every other cell keeps its default value.
        if (!"parttimenumber".equals(colKey) && !"parttimednumber".equals(colKey)) {
            return;
        }
        String pkId = event.getRowData().getString("id");
        String parttimeNumberStr;
        String parttimedNumberStr;
        // 从缓存取出该行人数
        if ("parttimenumber".equals(colKey)) {
            parttimeNumberStr = this.getPageCache().get("parttimenumberMap" + pkId);
            // A missing cache entry leaves the cell unformatted.
            if (ObjectUtils.isEmpty(parttimeNumberStr)) {
                return;
            }
            event.setFormatValue(ObjectUtils.getIntValOfObject(parttimeNumberStr));
        } else if ("parttimednumber".equals(colKey)) {
            parttimedNumberStr = this.getPageCache().get("parttimednumberMap" + pkId);
            if (ObjectUtils.isEmpty(parttimedNumberStr)) {
                return;
            }
            event.setFormatValue(ObjectUtils.getIntValOfObject(parttimedNumberStr));
        }
    }
}
