package com.pelvenor.sp.ui.earnings;

/**
 * One week of the earnings picker: fromDate is its Monday as yyyy-MM-dd and toDate its Sunday
 * 23:59:59 as yyyy-MM-dd HH:mm:ss. toString() is the label the picker shows.
 */
public class EarningDTO {

    private String fromDate;
    private String toDate;

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    /**
     * The two days of the week, e.g. "2018-03-19 - 2018-03-25".
     */
    @Override
    public String toString() {
        return fromDate + " - " + toDate.split(" ")[0];
    }
}
