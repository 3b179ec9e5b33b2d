/*
 * Stand-in for the platform's localized text: one text, the current language's.
 */
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class LocaleString implements ILocaleString {

    private String localeValue;

    public LocaleString() {
    }

    public LocaleString(String localeValue) {
        this.localeValue = localeValue;
    }

    public void setLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    @Override
    public String getLocaleValue() {
        return localeValue;
    }

    /**
     * Only one entry, under zh_CN; the platform's LocaleString keeps a text for each language.
     */
    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        return Collections.singletonMap("zh_CN", localeValue).entrySet();
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
