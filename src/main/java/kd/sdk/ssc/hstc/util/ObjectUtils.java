/*
 * Object helpers of the task centre's SDK; they hand on to the project's kd.ssc.hstc.util.ObjectUtils.
 * getObjectsFromJSONStr reads a JSON array into objects.
 */
package kd.sdk.ssc.hstc.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return kd.ssc.hstc.util.ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return kd.ssc.hstc.util.ObjectUtils.isNotEmpty(value);
    }

    public static long getLongValOfObject(Object value) {
        return kd.ssc.hstc.util.ObjectUtils.getLongValOfObject(value);
    }

    /**
     * The objects of a JSON array; an empty list for no text.
     */
    public static <T> List<T> getObjectsFromJSONStr(String json, Class<T> clazz) {
        return isEmpty(json) ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(json, clazz);
    }
}
