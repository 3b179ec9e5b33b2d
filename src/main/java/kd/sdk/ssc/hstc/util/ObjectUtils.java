/*
 * Object helpers of the task centre's SDK: emptiness of any value, and JSON lists.
 */
package kd.sdk.ssc.hstc.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * null, an empty text, collection or map, or an array of length 0
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        return object == null || object.getClass().isArray() && Array.getLength(object) == 0;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    /**
     * The objects of a JSON array; an empty list for no text.
     */
    public static <T> List<T> getObjectsFromJSONStr(String json, Class<T> clazz) {
        return isEmpty(json) ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(json, clazz);
    }
}
