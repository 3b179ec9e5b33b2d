/*
 * Stand-in for the platform's progress bar; keeps its percent and text.
 */
package kd.bos.form.control;

public class ProgressBar extends Control {

    private int percent;

    private String text;

    public ProgressBar(String key) {
        super(key);
    }

    public void setPercent(int percent, String text) {
        this.percent = percent;
        this.text = text;
    }

    public int getPercent() {
        return percent;
    }

    public String getText() {
        return text;
    }
}
