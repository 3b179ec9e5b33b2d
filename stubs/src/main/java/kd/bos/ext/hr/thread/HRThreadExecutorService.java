/*
 * Stand-in for the HR base library's thread executor: it runs each submitted task at once, on the
 * caller's thread, and hands back its finished future.
 */
package kd.bos.ext.hr.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public final class HRThreadExecutorService {

    private HRThreadExecutorService() {
    }

    public static <T> Future<T> submit(Callable<T> task, IHRUnifiedTaskType taskType, RequestContext requestContext,
            OperationContext operationContext) {
        FutureTask<T> future = new FutureTask<>(task);
        future.run();
        return future;
    }
}
