/*
 * Stand-in for the platform's series label; whether the values are written on the series is
 * accepted and not drawn.
 */
package kd.bos.form.chart;

public class Label {

    public void setShow(boolean show) {
    }
}
