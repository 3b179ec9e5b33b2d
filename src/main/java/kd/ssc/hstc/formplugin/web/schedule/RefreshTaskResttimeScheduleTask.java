/*
 * A scheduled job that copies chosen fields, by default resttime, from the central task data into
 * each business task entity. For every task table record whose entity passes the white-list
 * main-table check, it reads that entity's rows in pages of 1000, ordered by id. For each page it
 * looks up the tasks with the same ids, copies the listed properties and saves the page. Failures
 * are logged and thrown again to the scheduler.
 */
package kd.ssc.hstc.formplugin.web.schedule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.taskdatasync.BizTaskEntityService;
import kd.ssc.hstc.business.taskdatasync.util.BizTaskEntityUtil;

/**
 * description: 刷新业务任务实体字段resttime<br>
 *
 */
public class RefreshTaskResttimeScheduleTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(RefreshTaskResttimeScheduleTask.class);
    // 查询分页最大行数
    private static final int BATCH_COUNT = 1000;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("RefreshTaskResttimeSchedule.execute start. map:{}", map);
        }
        long start = System.currentTimeMillis();
        try {
            // The value may list several properties separated by commas; each one is selected on
            // both sides and copied.
            String updateProperty = (String)map.getOrDefault("updateProperty", "resttime");
            // 执行
            doExecute(updateProperty);

            if (LOG.isDebugEnabled()) {
                LOG.debug("RefreshTaskResttimeSchedule.execute finish.");
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            if (LOG.isDebugEnabled()) {
                LOG.debug("RefreshTaskResttimeSchedule.execute end use time:{} ms.", System.currentTimeMillis() - start);
            }
        }
    }

    private void doExecute(String updateProperty) {
        DynamicObjectCollection taskDbTableDyColl = BizTaskEntityService.getInstance().queryAllDbTable();
        if (taskDbTableDyColl.isEmpty()) {
            return;
        }

        for (DynamicObject taskDbTableDy : taskDbTableDyColl) {
            String taskentity = taskDbTableDy.getString("taskentity");
            // 判断是否是白名单主表
            if (BizTaskEntityUtil.isWhiteMainQuery(taskentity)) {
                doUpdateTask(taskentity, updateProperty);
            }
        }
    }

    private void doUpdateTask(String taskentity, String updateProperty) {
        // The job pages by key: each page asks for ids above the last id already seen, instead of
        // using an offset.
        long lastId = 0L;
        while (true) {
            // 获取正式业务表数据
            DynamicObject[] taskentityDyArr = BusinessDataServiceHelper.load(taskentity, "id," + updateProperty,
                new QFilter[] {new QFilter("id", ">", lastId)}, "id", BATCH_COUNT);
            if (taskentityDyArr.length == 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("RefreshTaskResttimeSchedule.doUpdateTask end loop. taskentity:{}", taskentity);
                }
                break;
            }
            // 更新业务表
            doUpdateTask(taskentityDyArr, updateProperty);
            // A page shorter than 1000 rows must be the last one, so the loop ends without making
            // one more empty query.
            if (taskentityDyArr.length < BATCH_COUNT) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("RefreshTaskResttimeSchedule.doUpdateTask last loop. taskentity:{}", taskentity);
                }
                break;
            }

            // For example, if a page holds ids 1 to 1000, lastId becomes 1000 and the next query
            // asks for ids above 1000.
            lastId = taskentityDyArr[taskentityDyArr.length - 1].getLong("id");
        }
    }

    private void doUpdateTask(DynamicObject[] taskentityDyArr, String updateProperty) {
        List<Long> idList = Arrays.stream(taskentityDyArr).map(dy -> dy.getLong("id")).collect(Collectors.toList());

        DynamicObjectCollection taskDyColl = TaskService.getInstance()
            .queryTaskData(new QFilter[] {new QFilter("id", "in", idList)}, "id," + updateProperty, true);
        // If two task rows share an id, the merge function keeps the later one, so the map build
        // does not throw.
        Map<Long, DynamicObject> taskDyMap = taskDyColl.stream().collect(Collectors.toMap(taskDy -> taskDy.getLong("id"), taskDy -> taskDy, (oldValue, newValue) -> newValue));

        // For example, resttime,status is split into two properties, and both are copied for every
        // matched row.
        String[] updatePropertyArr = updateProperty.split(",");
        for (DynamicObject taskentityDy : taskentityDyArr) {
            long taskId = taskentityDy.getLong("id");
            DynamicObject taskDy = taskDyMap.get(taskId);
            // Rows that have no matching task keep their current values, but they are still part
            // of the batch that is saved below.
            if (taskDy != null) {
                // 更新任务实体
                for (String property : updatePropertyArr) {
                    taskentityDy.set(property, taskDy.get(property));
                }
            }
        }

        // The whole page is saved in one call after all the copying is done.
        SaveServiceHelper.update(taskentityDyArr);
    }
}
