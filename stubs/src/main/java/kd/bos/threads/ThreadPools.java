/*
 * Stand-in for the platform's thread pools. The host serves one request at a time, so a pool runs
 * each task at once on the caller's thread: what a task did is there when execute or submit
 * returns, and a submitted task's result or failure is in its future.
 */
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class ThreadPools {

    private ThreadPools() {
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }

            @Override
            public <T> Future<T> submit(Callable<T> task) {
                FutureTask<T> future = new FutureTask<>(task);
                future.run();
                return future;
            }
        };
    }
}
