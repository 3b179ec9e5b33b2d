/*
 * Stand-in for the platform's series label; whether the values are written on the series.
 */
package kd.bos.form.chart;

public class Label {

    private boolean show;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
