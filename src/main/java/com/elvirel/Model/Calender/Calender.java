/*
 * Mutable holder for two String values, a month-date and a year, each with a getter and a setter;
 * both start null.
 */
package com.elvirel.Model.Calender;

public class Calender {
    private String MonthDate;
    private String Year;

    public String getMonthDate() {
        return MonthDate;
    }

    public String getYear() {
        return Year;
    }

    public void setMonthDate(String monthDate) {
        MonthDate = monthDate;
    }

    public void setYear(String year) {
        Year = year;
    }
}
