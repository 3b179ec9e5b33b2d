/*
 * Stand-in for the platform's page cache: string values a plug-in keeps for its page.
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
