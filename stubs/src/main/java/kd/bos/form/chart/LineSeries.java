/*
 * Stand-in for the platform's line series: name and data; styling is accepted.
 */
package kd.bos.form.chart;

public class LineSeries extends Series {

    public LineSeries(String name) {
        super(name);
    }

    public void setLineColor(String color) {
    }

    public void setItemColor(String color) {
    }
}
