/*
 * Stand-in for the platform's localized text: the current language's text and the texts by
 * language.
 */
package kd.bos.dataentity.entity;

import java.util.Map;
import java.util.Set;

public interface ILocaleString {

    String getLocaleValue();

    Set<Map.Entry<String, String>> entrySet();
}
