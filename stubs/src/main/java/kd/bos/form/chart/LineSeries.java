/*
 * Stand-in for the platform's line series: its data; styling is accepted.
 */
package kd.bos.form.chart;

public class LineSeries extends Series {

    public void setLineColor(String color) {
    }

    public void setItemColor(String color) {
    }
}
