/*
 * Stand-in for the platform's confirm box answers.
 */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
