/*
 * Stand-in for the platform's show type of an opened form.
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
