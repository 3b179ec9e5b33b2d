/*
 * Stand-in for the platform's split container panel direction.
 */
package kd.bos.form.control;

public enum SplitDirection {
    up
}
