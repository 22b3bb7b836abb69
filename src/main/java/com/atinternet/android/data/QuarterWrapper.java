/*
 * Computes the first and last day of each quarter of a given year, then formats the chosen quarter
 * as a short locale date range followed by a quarter label. The constructor fixes all eight bounds
 * from the year alone, while setQuarter picks which pair toString prints, so the quarter must be
 * set before formatting.
 */
package com.atinternet.android.data;

import android.content.Context;

import com.atinternet.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class displays a quarter of a year in the current UI locale.
 */
public class QuarterWrapper
{
    public Date _firstQuarterLowLimit;
    public Date _secondQuarterLowLimit;
    public Date _thirdQuarterLowLimit;
    public Date _fourthQuarterLowLimit;

    public Date _firstQuarterUpLimit;
    public Date _secondQuarterUpLimit;
    public Date _thirdQuarterUpLimit;
    public Date _fourthQuarterUpLimit;

    private int     _quarter;
    private int     _year;

    private Context _context;

    public QuarterWrapper(Context p_context, int p_year)
    {
        _year = p_year;
        _context = p_context;

        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so for
        // a year of 2024, month 3 day 1 is 1 April 2024 at local midnight.
        _firstQuarterLowLimit = new Date(p_year - 1900, 0, 1);
        _secondQuarterLowLimit = new Date(p_year - 1900, 3, 1);
        _thirdQuarterLowLimit = new Date(p_year - 1900, 6, 1);
        _fourthQuarterLowLimit = new Date(p_year - 1900, 9, 1);

        // Each upper bound is the last day of the quarter's final month, e.g. month 2 day 31 is 31
        // March and month 5 day 30 is 30 June.
        _firstQuarterUpLimit = new Date(p_year - 1900, 2, 31);
        _secondQuarterUpLimit = new Date(p_year - 1900, 5, 30);
        _thirdQuarterUpLimit = new Date(p_year - 1900, 8, 30);
        _fourthQuarterUpLimit = new Date(p_year - 1900, 11, 31);
    }

    @Override
    public String toString()
    {
        String quarter = null;
        Calendar calendar = Calendar.getInstance();
        // The cast relies on DateFormat.getDateInstance returning a SimpleDateFormat for the
        // configured locale.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, _context.getResources().getConfiguration().locale);

        // A quarter outside 1 to 4 leaves quarter null, so the concatenation below produces text
        // starting with "null".
        switch (_quarter)
        {
            case 1:
                calendar.setTime(_firstQuarterLowLimit);
                quarter = sdf.format(calendar.getTime());
                calendar.setTime(_firstQuarterUpLimit);
                quarter += (" - " + sdf.format(calendar.getTime()));
                break;
            case 2:
                calendar.setTime(_secondQuarterLowLimit);
                quarter = sdf.format(calendar.getTime());
                calendar.setTime(_secondQuarterUpLimit);
                quarter += (" - " + sdf.format(calendar.getTime()));
                break;
            case 3:
                calendar.setTime(_thirdQuarterLowLimit);
                quarter = sdf.format(calendar.getTime());
                calendar.setTime(_thirdQuarterUpLimit);
                quarter += (" - " + sdf.format(calendar.getTime()));
                break;
            case 4:
                calendar.setTime(_fourthQuarterLowLimit);
                quarter = sdf.format(calendar.getTime());
                calendar.setTime(_fourthQuarterUpLimit);
                quarter += (" - " + sdf.format(calendar.getTime()));
                break;
            default:
                break;
        }
        // For quarter 2 the result is the formatted April 1 bound, " - ", the formatted June 30
        // bound, then the q string and 2 in parentheses.
        quarter += " (" + _context.getString(R.string.q) + _quarter + ")";
        return quarter;
    }

    public int getQuarter()
    {
        return _quarter;
    }

    public void setQuarter(int p_quarter)
    {
        _quarter = p_quarter;
    }

    public int getYear()
    {
        return _year;
    }
}
