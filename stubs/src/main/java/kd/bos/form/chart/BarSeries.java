/*
 * Stand-in for the platform's bar series: its data; stack and styling are accepted.
 */
package kd.bos.form.chart;

public class BarSeries extends Series {

    private final Label label = new Label();

    public void setStack(String stack) {
    }

    public void setBarWidth(String barWidth) {
    }

    public void setColor(String color) {
    }

    public Label getLabel() {
        return label;
    }
}
