package com.atinternet.android.data;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class displays a month in the current UI locale.
 */
public class MonthWrapper
{
    private Date    _date;
    private Context _context;

    public MonthWrapper(Context p_context)
    {
        _context = p_context;
    }

    @Override
    public String toString()
    {
        // The pattern gives an abbreviated month name and a four-digit year in the resource
        // locale. _date must be set before toString is called.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", _context.getResources().getConfiguration().locale);
        return sdf.format(_date);
    }

    /**
     * @return The _date stored
     */
    public Date getDate()
    {
        return _date;
    }

    /**
     * @param p_date
     *            A date who represents a month
     */
    public void setDate(Date p_date)
    {
        _date = p_date;
    }
}
