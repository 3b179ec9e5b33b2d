/*
 * Object helpers of the task centre's SDK: emptiness of any value (null, empty text, collection,
 * map or array) and a long read from a number or its text.
 */
package kd.sdk.ssc.hstc.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * null or blank text is 0; a number is its long value; other text is parsed.
     */
    public static long getLongValOfObject(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }
}
