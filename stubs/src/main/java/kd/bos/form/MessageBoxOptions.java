/*
 * Stand-in for the platform's confirm box button sets.
 */
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo, OKCancel
}
