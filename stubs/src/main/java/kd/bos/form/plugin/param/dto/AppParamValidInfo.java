/*
 * Stand-in for the platform's application-parameter validation info, read from JSON.
 */
package kd.bos.form.plugin.param.dto;

public class AppParamValidInfo {

    private String itemKey;

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }
}
