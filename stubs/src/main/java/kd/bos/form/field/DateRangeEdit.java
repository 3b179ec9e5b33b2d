/*
 * Stand-in for the platform's date range field: the keys of its two bound date fields and the
 * latest date a person may pick.
 */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateRangeEdit extends Control {

    private final String startDateFieldKey;

    private final String endDateFieldKey;

    private Date maxDate;

    public DateRangeEdit(String key, String startDateFieldKey, String endDateFieldKey) {
        super(key);
        this.startDateFieldKey = startDateFieldKey;
        this.endDateFieldKey = endDateFieldKey;
    }

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
