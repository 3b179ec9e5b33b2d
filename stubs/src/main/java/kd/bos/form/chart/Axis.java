/*
 * Stand-in for the platform's chart axis: categories and maximum; styling is accepted.
 */
package kd.bos.form.chart;

import java.util.List;

public class Axis {

    private List<String> categorys;

    private int max;

    public List<String> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<String> categorys) {
        this.categorys = categorys;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setInterval(int interval) {
    }

    public void setPropValue(String name, Object value) {
    }
}
