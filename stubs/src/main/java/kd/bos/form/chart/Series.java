/*
 * Stand-in for the platform's chart series: its name and data.
 */
package kd.bos.form.chart;

public class Series {

    private final String name;

    private Number[] data;

    public Series(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }
}
