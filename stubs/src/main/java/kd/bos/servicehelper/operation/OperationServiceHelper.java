/*
 * Stand-in for the platform's operation service over the host's in-memory store: an operation
 * succeeds on the primary keys whose rows exist and fails on the others; delete removes the rows,
 * other operations leave them as they are.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DataStore;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
            OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            if (DataStore.get(entityNumber, pk) == null) {
                result.getMessages().add(operationKey + ": no " + entityNumber + " " + pk);
                continue;
            }
            if ("delete".equals(operationKey)) {
                DataStore.delete(entityNumber, new Object[] {pk});
            }
            result.getSuccessPkIds().add(pk);
        }
        return result;
    }
}
