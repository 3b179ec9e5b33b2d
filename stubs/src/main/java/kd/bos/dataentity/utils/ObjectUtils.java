/*
 * Stand-in for the platform's object utilities: emptiness of any value, handed on to commons-lang3.
 */
package kd.bos.dataentity.utils;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object obj) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(obj);
    }
}
