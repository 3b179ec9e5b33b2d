/*
 * Stand-in for the platform's multilingual text: values by locale name.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();
}
