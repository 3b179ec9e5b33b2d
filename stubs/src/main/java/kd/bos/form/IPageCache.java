/*
 * Stand-in for the platform's page cache: text values kept per page by key.
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
