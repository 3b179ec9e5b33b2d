/*
 * Stand-in for the platform's chart series: its data.
 */
package kd.bos.form.chart;

public class Series {

    private Number[] data;

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }
}
