/*
 * Stand-in for the platform's bar series: name, data and stack; styling is accepted.
 */
package kd.bos.form.chart;

public class BarSeries extends Series {

    private String stack;

    private final Label label = new Label();

    public BarSeries(String name) {
        super(name);
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setBarWidth(String barWidth) {
    }

    public void setColor(String color) {
    }

    public Label getLabel() {
        return label;
    }
}
