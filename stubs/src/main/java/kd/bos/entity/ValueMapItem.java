/*
 * Stand-in for the platform's value-map item of a combo field: its value.
 */
package kd.bos.entity;

public class ValueMapItem {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
