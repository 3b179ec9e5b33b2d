/*
 * Mutex cache of the personal task pool: which user holds a task open, keyed by task id.
 */
package kd.ssc.hstc.formplugin.web.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务互斥缓存
 */
public final class MutexCacheHelper {

    private static final Map<String, String> TASK_USERS = new ConcurrentHashMap<>();

    private MutexCacheHelper() {
    }

    public static void putMutexCache(String userId, String taskId) {
        TASK_USERS.put(taskId, userId);
    }

    public static void removeMutexCache(String taskId) {
        TASK_USERS.remove(taskId);
    }

    public static boolean containsMutexCache(String taskId) {
        return TASK_USERS.containsKey(taskId);
    }
}
