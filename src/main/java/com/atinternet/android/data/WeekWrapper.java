/*
 * Formats a week as its week number and a short, locale-formatted range ending on the stored date
 * and starting six days earlier. A context is needed only for its configured locale. setDate must
 * be called before toString.
 */
package com.atinternet.android.data;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("unused")
public class WeekWrapper {

    private Date _date;
    private Context _context;

    public WeekWrapper(Context p_context) {
        this._context = p_context;
    }

    /**
     * Builds "week : start - end". Calendar.setTime throws on a null date, so toString fails until
     * setDate has been called.
     */
    public String toString() {
        // Init calendar
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this._date);
        // Compute start date
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, this._context.getResources().getConfiguration().locale);
        String startDate = simpleDateFormat.format(calendar.getTime());
        // Compute end date
        calendar.setTime(this._date);
        String endDate = simpleDateFormat.format(calendar.getTime());
        // Concatenate start date and end date
        String dates = startDate + " - " + endDate;
        // The calendar has been reset to the end date, so the week number is the end date's. It
        // follows the default-locale Calendar rules, not the context locale used for formatting.
        return "" + calendar.get(Calendar.WEEK_OF_YEAR) + " : " + dates;
    }

    public Date getDate() {
        return _date;
    }

    public void setDate(Date p_date) {
        this._date = p_date;
    }
}
