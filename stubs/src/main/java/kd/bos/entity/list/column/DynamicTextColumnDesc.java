/*
 * Stand-in for the platform's dynamic text list column: a column whose text plug-ins supply.
 */
package kd.bos.entity.list.column;

public class DynamicTextColumnDesc {

    private final String key;

    public DynamicTextColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
