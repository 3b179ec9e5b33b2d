/*
 * Drives the edit form of hstc_biz_taskentity. In edit status it hides the three picker fields. In
 * other statuses it lets the user pick a task entity or task history entity, then fills the
 * matching table-name field. A pick is turned into the alias of that entity's metadata type, which
 * is written silently into tasktable or taskhistorytable and then pushed to the view.
 */
package kd.ssc.hstc.formplugin.web.tasksync;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * hstc_biz_taskentity 单据编辑插件
 */
public final class BizTaskEntityEditPlugin extends AbstractFormPlugin {

	private static final Log LOGGER = LogFactory.getLog(BizTaskEntityEditPlugin.class);

	/**
	 * 加载数据
	 *
	 * @param e
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
		// Only EDIT hides the pickers, so every other status, such as a new bill, keeps them
		// visible.
		if (opStatus.equals(OperationStatus.EDIT)) {
			// 对于 修改 状态的任务实体，业务应用、任务实体、任务历史实体，三个字段设置不可见，这三个字段仅用于新增状态，用于辅助选出实体的表名，用 创建或修改修改表名字段
			this.getView().setVisible(Boolean.FALSE,
					new String[] { "bizappchoose", "taskentitychoose", "taskhistoryentitychoose" });
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Both helper calls run on every property change, and each acts only when the changed
		// field is its own picker.
		String name = e.getProperty().getName();

		// 任务实体选择时，选出任务实体的表名
		doPropertyChangedAndSetTableName("taskentitychoose", name, e.getChangeSet(), "tasktable");

		// 任务历史实体选择时，选出任务历史实体的表名
		doPropertyChangedAndSetTableName("taskhistoryentitychoose", name, e.getChangeSet(), "taskhistorytable");
	}

	/**
	 *
	 * 选择字段 变化时，表名字段也跟着变化
	 * 
	 * @param changeFieldName 被改变的字段
	 * @param nowFieldName    当前字段
	 * @param changeSet       变化结果
	 * @param tableFieldName  表名字段
	 */
	private void doPropertyChangedAndSetTableName(String changeFieldName, String nowFieldName, ChangeData[] changeSet,
			String tableFieldName) {
		if (StringUtils.equals(changeFieldName, nowFieldName)) {
			// 任务实体选择变化
			DynamicObject dy = (DynamicObject) changeSet[0].getNewValue();
			// 获取任务实体的编号
			String entityNumber = dy == null ? null : dy.getString("number");
			// The new value is the selected entity object, and its number is the key used to load
			// metadata. A cleared picker clears the table name.
			String tableName = entityNumber == null ? null : getTableName(entityNumber);
			// 设置任务实体的表名字段
			getModel().beginInit();
			// beginInit and endInit wrap the write so that setting the table field fires no
			// further change handling.
			getModel().setValue(tableFieldName, tableName);
			getModel().endInit();
			// Because the value was set in init mode, this refresh is what makes the new table
			// name appear on the form.
			getView().updateView(tableFieldName);
		}
	}

	/**
	 * 
	 * @param entityNumber 实体编码
	 * @return 实体对应的表名
	 */
	private String getTableName(String entityNumber) {
		// The entity's metadata is loaded by number, and its alias is what gets stored as the
		// table name.
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
		return dataEntityType.getAlias();
	}
}
