/*
 * Stand-in for the platform's operation result: the primary keys the operation succeeded on and
 * the messages of those it failed on.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();

    private final List<String> messages = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public String getMessage() {
        return String.join("; ", messages);
    }
}
