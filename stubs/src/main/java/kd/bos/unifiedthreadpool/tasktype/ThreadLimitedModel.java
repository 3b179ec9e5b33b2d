/*
 * Stand-in for the platform's thread-pool limit model.
 */
package kd.bos.unifiedthreadpool.tasktype;

public enum ThreadLimitedModel {
    NUMBER
}
