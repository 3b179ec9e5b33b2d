/*
 * Stand-in for the platform's chart axis type.
 */
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
