/*
 * Stand-in for the platform's thread-pool task priority.
 */
package kd.bos.unifiedthreadpool.tasktype;

public enum Priority {
    FIVE
}
