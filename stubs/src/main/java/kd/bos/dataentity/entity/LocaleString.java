/*
 * Stand-in for the platform's multilingual text; the current locale is zh_CN.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public static final String CURRENT_LOCALE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(CURRENT_LOCALE, value);
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT_LOCALE);
    }
}
