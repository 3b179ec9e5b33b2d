/*
 * Object helpers of the task centre.
 */
package kd.ssc.hstc.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object object) {
        return kd.sdk.ssc.hstc.util.ObjectUtils.isEmpty(object);
    }

    public static boolean isNotEmpty(Object object) {
        return kd.sdk.ssc.hstc.util.ObjectUtils.isNotEmpty(object);
    }
}
