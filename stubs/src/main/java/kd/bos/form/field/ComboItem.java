/*
 * Stand-in for the platform's combo item: its value.
 */
package kd.bos.form.field;

public class ComboItem {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
