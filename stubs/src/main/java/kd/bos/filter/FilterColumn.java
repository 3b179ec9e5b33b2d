/*
 * Stand-in for the platform's filter-panel column: the field it filters and its default value.
 */
package kd.bos.filter;

public class FilterColumn {

    private String fieldName;

    private String defaultValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
