/*
 * Stand-in for the platform's filter column of a list's filter panel: field name and default value.
 */
package kd.bos.filter;

public class FilterColumn {

    private final String fieldName;

    private String defaultValue;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
