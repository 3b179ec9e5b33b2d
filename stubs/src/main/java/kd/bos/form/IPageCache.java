/*
 * Stand-in for the platform's page cache: text values per page, kept by the view.
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
