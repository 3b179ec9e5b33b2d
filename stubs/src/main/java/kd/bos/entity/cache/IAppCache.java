/*
 * Stand-in for the platform's application cache region.
 */
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void clear();
}
