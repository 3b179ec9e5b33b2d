/*
 * Adds a reminder button to the pending list of approval tasks. The primary keys of the selected
 * rows are taken as task ids and used to query each task's "billlongid". The reminder operation
 * "donothing_notice" then runs on those bills of "hom_collectapprovereject" in one call. The
 * result appears as a success notification or as the platform's operation result.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.util.ObjectUtils;

//信息审核-待办理
public final class OnbrdApprovingList extends OnbrdApproveBaseList {
    /**
     * Toolbar item key of the reminder button. All other item keys fall through to the base class
     * only.
     */
    private static final String ACT_BTNNOTICE = "act_btnnotice";

    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);

        final String itemKey = evt.getItemKey();
        if (ACT_BTNNOTICE.equals(itemKey)) {
            final IListView listView = (IListView) this.getView();

            // 选中行的任务id
            final List<Long> taskIds =
                listView.getSelectedRows().stream().map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue()))
                    .collect(Collectors.toList());

            final QFilter idFilter = new QFilter("id", "in", taskIds);
            // Only the "billlongid" field is queried, which is all the operation needs.
            final DynamicObject[] taskInfos =
                TaskService.getInstance().queryTask("billlongid", new QFilter[] {idFilter});

            // Produces an Object array of boxed Long bill ids, the form that executeOperate takes.
            final Object[] billlongids = Arrays.stream(taskInfos)
                .map(dy -> dy.getLong("billlongid"))//单据id
                .toArray();

            final OperateOption option = OperateOption.create();
            // Sets the operation variable "currbizappid" to "hstc" for this call.
            option.setVariableValue("currbizappid", "hstc");
            final OperationResult operationResult =
                OperationServiceHelper.executeOperate("donothing_notice", "hom_collectapprovereject",
                    billlongids, option);

            if (operationResult.isSuccess()) {

                this.getView()
                    .showSuccessNotification(ResManager.loadKDString("提醒成功", "OnbrdApprovingList_0",
                        "ssc-hstc-formplugin", new Object[0]));

            } else {
                // On failure, the platform's operation result display shows the error details.
                this.getView().showOperationResult(operationResult);
            }
        }
    }
}
