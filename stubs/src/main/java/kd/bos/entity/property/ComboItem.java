/*
 * Stand-in for an item of a combo field in the platform's form metadata: its value and caption.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {

    private final String value;

    private final LocaleString caption;

    public ComboItem(String value, LocaleString caption) {
        this.value = value;
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
