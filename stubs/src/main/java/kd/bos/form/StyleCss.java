/*
 * Stand-in for the platform's inline style of a shown form: its width and height, accepted and not
 * drawn.
 */
package kd.bos.form;

public class StyleCss {

    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
