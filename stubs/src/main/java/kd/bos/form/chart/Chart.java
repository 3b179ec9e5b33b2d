/*
 * Stand-in for the platform's chart control: it keeps the axes and series a plug-in made since the
 * last clearData, and whether it was refreshed. Names, axis types and styling are accepted and not
 * drawn.
 */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Chart extends Control {

    private final List<Axis> axes = new ArrayList<>();

    private final List<Series> series = new ArrayList<>();

    private boolean refreshed;

    public Chart(String key) {
        super(key);
    }

    public void clearData() {
        axes.clear();
        series.clear();
        refreshed = false;
    }

    public void bindData(Object data) {
    }

    public void setLegendPropValue(String name, Object value) {
    }

    public void setShowTooltip(boolean showTooltip) {
    }

    public Axis createXAxis(String name, AxisType type) {
        return add(axes, new Axis());
    }

    public Axis createYAxis(String name, AxisType type) {
        return add(axes, new Axis());
    }

    public BarSeries createBarSeries(String name) {
        return add(series, new BarSeries());
    }

    public LineSeries createLineSeries(String name) {
        return add(series, new LineSeries());
    }

    public void refresh() {
        refreshed = true;
    }

    public List<Axis> getAxes() {
        return axes;
    }

    public List<Series> getSeries() {
        return series;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    private static <T> T add(List<? super T> list, T item) {
        list.add(item);
        return item;
    }
}
