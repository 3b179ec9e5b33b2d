/*
 * Adds a "syncdata" list operation that runs a full data sync for each entity in a fixed set. The
 * set holds task_task and task_taskhistory. Each sync builds a record-save service, takes its
 * batch number and executes it, then logs the outcome.
 */
package kd.ssc.hstc.formplugin.web.tasksync;

import java.util.Set;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.ssc.hstc.business.taskdatasync.record.TaskDataSyncRecordSaveService;

/**
 * hstc_biz_taskentity 单据列表插件
 */
public final class BizTaskEntityListPlugin extends AbstractListPlugin {

	private static final Log LOG = LogFactory.getLog(BizTaskEntityListPlugin.class);

	/**
	 * Membership here fixes which entities a "syncdata" click covers.
	 */
	private static final Set<String> ALLOW_TASK_ENTITYNUMBER = ImmutableSetUtil.of("task_task",
			"task_taskhistory");

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		FormOperate opSource = (FormOperate) args.getSource();
		String key = opSource.getOperateKey();

		// Other operation keys pass through untouched, and the operation is never cancelled here.
		if ("syncdata".equals(key)) {
			syncData(args);
		}
	}

	private void syncData(BeforeDoOperationEventArgs args) {
		for (String taskEntityNumber : ALLOW_TASK_ENTITYNUMBER) {
			doSyncData(taskEntityNumber);
		}
	}

	private static void doSyncData(String taskEntityNumber) {
		TaskDataSyncRecordSaveService taskDataSyncRecordSaveService = new TaskDataSyncRecordSaveService.Builder()
				.setTaskEntityNumber(taskEntityNumber).setFullSync(true).build();

		// 批次号
		Long batchNumber = taskDataSyncRecordSaveService.getBatchNumber();

		// The boolean result is only logged, so a failed sync neither stops the next entity nor
		// cancels the operation.
		boolean executeResult = taskDataSyncRecordSaveService.execute("1");

		LOG.info("BizTaskEntityListPlugin syncData taskEntityNumber:{}, batchNumber:{}, executeResult:{}",
				taskEntityNumber, batchNumber, executeResult);
	}
}
