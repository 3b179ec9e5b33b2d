/*
 * Stand-in for the platform's split container control: it keeps which of its panels a plug-in hid.
 */
package kd.bos.form.control;

import java.util.EnumMap;
import java.util.Map;

public class SplitContainer extends Control {

    private final Map<SplitDirection, Boolean> hiddenPanels = new EnumMap<>(SplitDirection.class);

    public SplitContainer(String key) {
        super(key);
    }

    public void hidePanel(SplitDirection direction, boolean hide) {
        hiddenPanels.put(direction, hide);
    }

    public Map<SplitDirection, Boolean> getHiddenPanels() {
        return hiddenPanels;
    }
}
