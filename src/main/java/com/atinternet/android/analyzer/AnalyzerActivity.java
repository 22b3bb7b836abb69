/*
 * Base activity for the report, analysis, WUW and favourites screens. It keeps the user's current
 * choice of site, analysis, metric, period, dates and element filter in one AnalyzerContext. It
 * fills the site, analysis and metric maps either from web service responses or from indexed keys
 * in the "analyzer" preferences. A graph button click goes to changeDay, which starts a worker
 * thread running ShowGraph. ShowGraph turns the period and button count into start and end graph
 * dates, then calls requestGraph, which fetches the graph URL and downloads the bitmap. Results
 * return to the UI only through runnables posted to _handler, so _handler and those runnables must
 * be set before any graph is requested.
 */
package com.atinternet.android.analyzer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.atinternet.android.ATListActivity;
import com.atinternet.android.R;
import com.atinternet.android.analyzer.wuw.Wuw;
import com.atinternet.android.data.Analysis;
import com.atinternet.android.data.AnalyzerContext;
import com.atinternet.android.data.AnalyzerItem;
import com.atinternet.android.data.AnalyzerOrientationData;
import com.atinternet.android.data.Metric;
import com.atinternet.android.data.Site;
import com.atinternet.android.favourites.Favourites;
import com.atinternet.android.favourites.FavouritesDataBase;
import com.atinternet.android.home.DisconnectImageAdapter;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

/**
 * This class contains all the generic differences between Analyzer (or form for
 * editing analysis parameters), Analysis, Wuw and Favourite activities.
 */
public class AnalyzerActivity extends ATListActivity
{
  /* dialog ids */
  private static final int FAV_CONFIRM_DIAL = 11;

  /* graph */
  protected Bitmap _bitmapGraph;
  /**
   * Refresh grid, made visible by resizeListView only in realtime mode and hidden otherwise.
   */
  protected GridView _gridViewRealtime;

  /* datas */
  protected HashMap<String, Analysis> _analysis;
  /**
   * Keyed by site id; each Site's position keeps the order it was stored or received in.
   */
  protected HashMap<String, Site> _sites;
  /**
   * Keyed by metric id; the root metric of a web service response gets position 0.
   */
  protected HashMap<String, Metric> _metrics;

  /* loading */
  protected ProgressBar _progress;
  /**
   * Worker thread made by changeDay so that ShowGraph's network calls stay off the UI thread.
   */
  protected Thread _thread;

  /* paging */
  protected int _lineCount = 50;
  /**
   * Result page sent with each graph request; restored after an orientation change by
   * getStateChangeData.
   */
  protected int _page = 1;
  /**
   * Set to _lineCount in onCreate, so it starts at one page of lines.
   */
  protected int _totalLineCount;

  /* threads */
  protected Handler _handler;
  /**
   * Runnables are posted to _handler from worker threads so that view updates run on the handler's
   * thread rather than on the thread doing the network call.
   */
  protected Runnable _rOrientation;
  /**
   * Posted by subclasses after new list data is ready.
   */
  protected Runnable _rShowData;
  /**
   * Posted by requestGraph and ShowGraph once _bitmapGraph has been set, or left null after a
   * failed download.
   */
  protected Runnable _rShowGraph;

  /**
   * Meant for showing graph progress from the handler thread.
   */
  protected Runnable _rShowGraphProgress;
  /**
   * Posted right after _error has been set to a message, such as the connection error string.
   */
  protected Runnable _rShowError;
  /**
   * Posted right after _message has been set, for example by the favourite dialog.
   */
  protected Runnable _rShowMessage;

  /* Data To Display */
  protected String _message;
  /**
   * Total value, carried across an orientation change together with its metric name and variation.
   */
  protected String _total;
  /**
   * Label of the metric the total refers to.
   */
  protected String _totalMetric;
  /**
   * Variation of the total, saved and restored with the other totals.
   */
  protected String _totalVariation;

  /* list fields */
  protected AnalyserAdapter _analyserAdapter;
  /**
   * Starts as an empty Vector and is replaced by the restored list when the activity comes back
   * from an orientation change.
   */
  protected List<AnalyzerItem> _items;

  /* context */
  protected AnalyzerContext _analyzerContext;

  /* default field for webservice (reference) */
  protected String _defaultMetric;

  /* boolean to handle orientation or data change */
  protected boolean _orientationChanged;

  /* boolean to check no data */
  protected boolean _noData;

  /* boolean data has changed (database) */
  protected boolean _dataChanged;

  /* boolean to handle loading */
  protected boolean _loading;

  /* Boolean isDetail */
  protected Boolean _isDetail;

  /* DataBase where to save favourite */
  protected FavouritesDataBase _dataBase;

  /**
   * Every flag starts false and the context starts empty, so getSavedPreference and
   * setEmptyFieldToDefault can fill its null fields later.
   */
  public AnalyzerActivity()
  {
    // variables default setting
    _orientationChanged = false;
    _loading = false;
    _noData = false;
    _dataChanged = false;
    _items = new Vector<AnalyzerItem>();
    _isDetail = false;
    _analyzerContext = new AnalyzerContext();
  }

  /* CREATE MENU */
  @Override
  public boolean onCreateOptionsMenu(Menu p_menu)
  {
    // The four entries added below each use their "on" icon when this activity is the section that
    // entry leads to, which marks the current section in the menu.
    super.onCreateOptionsMenu(p_menu);

    // Report
    MenuItem item = p_menu.add(0, REPORT_MENU_ID, 0, this.getString(R.string.report));
    // Both the summary screen and its detail screen count as the report section.
    if ((this instanceof Analyzer) || (this instanceof AnalyzerDetail))
      item.setIcon(R.drawable.analysison);
    else
      item.setIcon(R.drawable.analysis);

    // Analysis
    item = p_menu.add(0, ANALYSIS_MENU_ID, 0, this.getString(R.string.analysis));
    // Fully qualified because the imported data class Analysis has the same simple name as this
    // activity class.
    if (this instanceof com.atinternet.android.analyzer.analysis.Analysis)
      item.setIcon(R.drawable.reporton);
    else
      item.setIcon(R.drawable.report);

    // WUW
    item = p_menu.add(0, WUW_MENU_ID, 0, this.getString(R.string.wuw));
    // WUW is highlighted only when the running activity is a Wuw.
    if (this instanceof Wuw)
      item.setIcon(R.drawable.wuwon);
    else
      item.setIcon(R.drawable.wuw);

    // Favoris
    item = p_menu.add(0, FAV_MENU_ID, 0, this.getString(R.string.favourites));
    if (this instanceof Favourites)
      item.setIcon(R.drawable.favorison);
    else
      item.setIcon(R.drawable.favoris);

    // Returning true lets Android show the menu.
    return true;
  }

  /**
   * This function add or subtract the number (corresponding to the quantity of
   * day, week, month etc.) to the actual start day for graph period. It reload
   * the graph with <b>ShowGraph()</b>
   * 
   * @param p_dayCount
   */
  protected void changeDay(final int p_dayCount)
  {
    // requestGraph sets _loading to true, so a button click while a graph is loading does nothing.
    if (!_loading)
    {
      // The spinner is shown on the UI thread before the worker starts, because ShowGraph cannot
      // touch views.
      _progress.setVisibility(View.VISIBLE);
      _thread = new Thread() {
        public void run()
        {
          ShowGraph(p_dayCount);
        }
      };
      if (_thread.isAlive())
        while (_thread.isAlive()) {}
      // ShowGraph runs on this thread and ends by posting _rShowGraph to the handler.
      _thread.start();
    }
  }

  /**
   * To display the graph
   */
  @SuppressWarnings("deprecation")
  void ShowGraph(int p_count)
  {
    // Only the date part before "T" of the context's end date is parsed; if parsing fails, date
    // stays at the current time.
    SimpleDateFormat sdsf = new SimpleDateFormat();
    sdsf.applyLocalizedPattern("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    Date date = cal.getTime();
    try
    {
      date = sdsf.parse(_analyzerContext.getEndDate().split("T")[0]);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    // cal starts at the end date; each period branch below moves it and writes the start and end
    // graph dates into the context.
    cal.setTime(date);

    // Change time according to the time selected
    if (_analyzerContext.getPeriod().equals(getString(R.string.day)))
    {
      // Day period: the graph ends on the end date and starts p_count days earlier. For example,
      // end 2012-03-31 with p_count 30 gives start 2012-03-01. getPreviousDay returns only
      // "yyyy-MM-dd", while the end keeps its full string.
      _analyzerContext.setEndGraph(_analyzerContext.getEndDate());
      _analyzerContext.setStartGraph(
          getPreviousDay(_analyzerContext.getEndGraph(), p_count));
    }
    else if (_analyzerContext.getPeriod().equals(getString(R.string.week)))
    {
      if (p_count == 1)
      {
        // One week: step back to the Monday of the end date's week, then take the Sunday six days
        // later. Wednesday 2012-03-14 gives 2012-03-12 to 2012-03-18.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        while (day != Calendar.MONDAY)
        {
          cal.add(Calendar.DATE, -1);
          day = cal.get(Calendar.DAY_OF_WEEK);
        }
        _analyzerContext.setStartGraph(getStringPeriod(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, 6);
        _analyzerContext.setEndGraph(getStringPeriod(cal.getTime()));
      }
      else if (p_count == 8 || p_count == 53)
      {
        // For 8 or 53 weeks the flag comes from the "isCurrent" preference file and defaults to
        // true when it is missing.
        SharedPreferences prefs =
            getSharedPreferences("isCurrent", MODE_PRIVATE);
        boolean isCurrent = prefs.getBoolean("isCurrentPeriod", true);
        if (!isCurrent)
        {
          // Not current: move forward to the Sunday of the end date's week and start p_count*7
          // days before it. Wednesday 2012-03-14 with 8 gives end 2012-03-18 and start 2012-01-22.
          int day = cal.get(Calendar.DAY_OF_WEEK);
          while (day != Calendar.SUNDAY)
          {
            cal.add(Calendar.DATE, 1);
            day = cal.get(Calendar.DAY_OF_WEEK);
          }
          _analyzerContext.setEndGraph(getStringPeriod(cal.getTime()));
          cal.add(Calendar.DATE, -(p_count * 7));
          _analyzerContext.setStartGraph(getStringPeriod(cal.getTime()));
        }
        else
        {
          // Current period: the range is built from today instead of from the context's end date.
          cal = Calendar.getInstance();
          int day = cal.get(Calendar.DAY_OF_WEEK);
          // On any day other than Monday the range ends on this week's Sunday, so it includes the
          // week in progress.
          if (day != Calendar.MONDAY)
          {
            while (day != Calendar.SUNDAY)
            {
              cal.add(Calendar.DATE, 1);
              day = cal.get(Calendar.DAY_OF_WEEK);
            }
            _analyzerContext.setEndGraph(getStringPeriod(cal.getTime()));
            cal.add(Calendar.DATE, -(p_count * 7));
            _analyzerContext.setStartGraph(getStringPeriod(cal.getTime()));
          }
          else
          {
            // On a Monday the range ends yesterday, the Sunday that closed the previous week.
            cal.add(Calendar.DATE, -1);
            _analyzerContext.setEndGraph(getStringPeriod(cal.getTime()));
            cal.add(Calendar.DATE, -(p_count * 7));
            _analyzerContext.setStartGraph(getStringPeriod(cal.getTime()));
          }
        }
      }
    }
    else if (_analyzerContext.getPeriod().equals(getString(R.string.month)))
    {
      if (p_count == 1)
      {
        // One month: the whole calendar month before the end date's month. End date 2012-03-15
        // gives 2012-02-01 to 2012-02-29. The deprecated Date constructor takes year-1900 and a
        // 0-based month, which matches getYear and getMonth.
        Date end = new Date(date.getYear(), date.getMonth(), 1);

        cal.setTime(end);
        cal.add(Calendar.MONTH, -1);
        Date start = cal.getTime();
        // A month index of 12 rolls over into January of the next year, so a December start still
        // finds its following month.
        end = new Date(start.getYear(), start.getMonth() + 1, 1);

        cal.setTime(end);
        cal.add(Calendar.DATE, -1);
        end = cal.getTime();

        _analyzerContext.setStartGraph(getStringPeriod(start));
        _analyzerContext.setEndGraph(getStringPeriod(end));
      }
      else if (p_count == 3 || p_count == 12)
      {
        // For 3 or 12 months the flag is read from the "analyzer" preference file, unlike the week
        // branch.
        SharedPreferences prefs =
            getSharedPreferences("analyzer", MODE_PRIVATE);
        boolean isCurrent = prefs.getBoolean("isCurrentPeriod", true);
        if (isCurrent)
        {
          cal = Calendar.getInstance();
          Date end;
          Date start;
          Date today = cal.getTime();
          // first day of the month: the graph ends with the previous month
          if (today.getDate() == 1)
          {
            // On the 1st of a month, the graph ends yesterday (the last day of the previous
            // month). It starts the day after that, p_count months back: the 1st of a month.
            cal.add(Calendar.DATE, -1);
            _analyzerContext.setEndGraph(getStringPeriod(cal.getTime()));
            cal.add(Calendar.DATE, 1);
            // For example, today 2012-04-01 with p_count 3 gives end 2012-03-31 and start
            // 2012-01-01: three whole past months.
            cal.add(Calendar.MONTH, -p_count);
            _analyzerContext.setStartGraph(getStringPeriod(cal.getTime()));

          }
          else
          {
            // On other days the range ends on the last day of the current month, found as the day
            // before the 1st of next month. It starts on the 1st of the month p_count-1 months
            // back. Today 2012-04-10 with 3 gives 2012-02-01 to 2012-04-30.
            cal.add(Calendar.MONTH, 1);
            end = new Date(cal.getTime().getYear(), cal.getTime().getMonth(),
                1);

            cal.setTime(end);
            cal.add(Calendar.DATE, -1);
            _analyzerContext.setEndGraph(getStringPeriod(cal.getTime()));

            cal.add(Calendar.MONTH, -(p_count - 1));
            start = new Date(cal.getTime().getYear(), cal.getTime().getMonth(),
                1);

            _analyzerContext.setStartGraph(getStringPeriod(start));
          }
        }
        else
        {
          // Not current: the range ends on the last day of the month before the end date's month.
          // End date 2012-04-10 with 12 gives end 2012-03-31; stepping back 11 months clamps to
          // 2011-04-30, so the start is 2011-04-01.
          Date end =
              new Date(cal.getTime().getYear(), cal.getTime().getMonth(), 1);

          cal.setTime(end);
          cal.add(Calendar.DATE, -1);
          _analyzerContext.setEndGraph(getStringPeriod(cal.getTime()));

          cal.add(Calendar.MONTH, -(p_count - 1));
          Date start = new Date(cal.getTime().getYear(),
              cal.getTime().getMonth(), 1);

          _analyzerContext.setStartGraph(getStringPeriod(start));

        }
      }
    }
    else if (_analyzerContext.getPeriod().equals(getString(R.string.quarter)))
    {
      // Both dates start as the current time; start keeps that value if p_count is not 1, 2 or 4.
      Date end = new Date();
      Date start = new Date();

      int month = date.getMonth();
      // The 0-based month picks the quarter holding the date. end is that quarter's last day, and
      // start goes back p_count quarters counting this one. A date in May 2012 with p_count 2
      // gives 2012-01-01 to 2012-06-30.
      switch (month)
      {
        case 0:
        case 1:
        case 2:
          end = new Date(date.getYear(), 2, 31);
          if (p_count == 1)
          {
            start = new Date(date.getYear(), 0, 1);
          }
          else if (p_count == 2)
          {
            // Two quarters from the first quarter reach back to October of the previous year.
            start = new Date(date.getYear() - 1, 9, 1);
          }
          else if (p_count == 4)
          {
            // Four quarters from the first quarter start on April 1 of the previous year.
            start = new Date(date.getYear() - 1, 3, 1);
          }
          break;
        case 3:
        case 4:
        case 5:
          end = new Date(date.getYear(), 5, 30);
          if (p_count == 1)
          {
            start = new Date(date.getYear(), 3, 1);
          }
          else if (p_count == 2)
          {
            start = new Date(date.getYear(), 0, 1);
          }
          else if (p_count == 4)
          {
            start = new Date(date.getYear() - 1, 6, 1);
          }
          break;
        case 6:
        case 7:
        case 8:
          end = new Date(date.getYear(), 8, 30);
          if (p_count == 1)
          {
            start = new Date(date.getYear(), 6, 1);
          }
          else if (p_count == 2)
          {
            start = new Date(date.getYear(), 3, 1);
          }
          else if (p_count == 4)
          {
            start = new Date(date.getYear() - 1, 9, 1);
          }
          break;
        case 9:
        case 10:
        case 11:
          end = new Date(date.getYear(), 11, 31);
          if (p_count == 1)
          {
            start = new Date(date.getYear(), 9, 1);
          }
          else if (p_count == 2)
          {
            start = new Date(date.getYear(), 6, 1);
          }
          else if (p_count == 4)
          {
            start = new Date(date.getYear(), 0, 1);
          }
          break;
        default:
          break;
      }
      _analyzerContext.setEndGraph(getStringPeriod(end));
      _analyzerContext.setStartGraph(getStringPeriod(start));
    }
    else if (_analyzerContext.getPeriod().equals(getString(R.string.year)))
    {
      // Year period: always the whole calendar year of the end date, from January 1 to December
      // 31.
      Date start = new Date(date.getYear(), 0, 1);
      Date end = new Date(date.getYear(), 11, 31);

      _analyzerContext.setEndGraph(getStringPeriod(end));
      _analyzerContext.setStartGraph(getStringPeriod(start));
    }
    // Then load the graph with this time
    requestGraph("Custom", _analyzerContext.getStartGraph(),
        _analyzerContext.getEndGraph());
    // _rShowGraph is posted here after every attempt. This is on top of the post requestGraph
    // makes when its web service call raises no SOAP fault.
    _handler.post(_rShowGraph);
  }

  /**
   * To get the right string date for service
   * 
   * @param p_date
   * @return String Date
   */
  private String getStringPeriod(Date p_date)
  {
    // Builds the service date string with zero-padded month and day. 5 March 2012 has getDate 5,
    // getMonth 2 and getYear 112, which gives "2012-03-05T00:00:00".
    int date = p_date.getDate();
    int month = p_date.getMonth() + 1;
    int year = p_date.getYear() + 1900;

    String d;
    String m;

    if (date < 10) d = "0" + Integer.toString(date);
    else d = Integer.toString(date);

    if (month < 10) m = "0" + Integer.toString(month);
    else m = Integer.toString(month);

    return year + "-" + m + "-" + d + "T00:00:00";
  }

  /**
   * AnalysisIntent
   * 
   * @return analysis Intent
   */
  public Intent getAnalysisIntent()
  {
    // The caller adds FLAG_ACTIVITY_CLEAR_TOP when it starts this intent from the menu.
    Intent intent = new Intent(this,
        com.atinternet.android.analyzer.analysis.Analysis.class);
    // The current analysis name goes into the "current" extra only after analyses have been
    // loaded. The context's analysis id must then be a key of _analysis.
    if (_analysis != null)
      intent.putExtra("current",
          _analysis.get(_analyzerContext.getAnalysisId()).getName());
    return intent;
  }

  /**
   * DetailIntent
   * 
   * @param p_strFilter
   *          name of element clicked to go detail
   * @param p_strFilterId
   *          id of the element clicked
   * @return Intent to display detail
   */
  public Intent getDetailIntent(String p_strFilter, String p_strFilterId)
  {
    // The clicked element's name and id travel as the "filter" and "filterid" extras.
    return new Intent(this, AnalyzerDetail.class)
        .putExtra("filter", p_strFilter).putExtra("filterid", p_strFilterId);
  }

  /**
   * Get the period and vs of the period for Report view
   * 
   * @param p_isTesting
   * @return String
   */
  public String getPeriodVs(boolean p_isTesting)
  {
    // Realtime mode is a flag in the "analyzer" preferences and defaults to false.
    boolean isRealtime =
        getSharedPreferences("analyzer", MODE_PRIVATE).getBoolean("realtime",
            false);
    String period;

    // p_isTesting skips the realtime check and makes getPeriod use French formatting, so results
    // do not depend on device settings.
    if (p_isTesting || !isRealtime)
    {
      if (_analyzerContext.getPeriod().equals(getString(R.string.day)))
      {
        // Day period: the start date is compared with the day 7 days earlier, the same weekday of
        // the previous week.
        period = getPeriod(_analyzerContext.getStartDate(), p_isTesting) +
            " vs " + getLocalizedPreviousDay(7, p_isTesting);
      }
      else if (_analyzerContext.getPeriod().equals(getString(R.string.month)))
      {
        // Month period: the start date is compared with the date one month earlier, and both are
        // shown as month and year.
        period = getPeriod(_analyzerContext.getStartDate(), p_isTesting) +
            " vs " + getPeriod(getPreviousMonth(1), p_isTesting);
      }
      else if (_analyzerContext.getPeriod().equals(getString(R.string.week)))
      {
        period = getPeriod(_analyzerContext.getStartDate(), p_isTesting) +
            " vs " + getPeriod(getPreviousWeek(1), p_isTesting);
      }
      else if (_analyzerContext.getPeriod().equals(getString(R.string.year)))
      {
        // Year period: the comparison date is 365 days before the context's end date, not its
        // start date.
        period = getPeriod(_analyzerContext.getStartDate(), p_isTesting) +
            " vs " + getPeriod(getPreviousDay(365), p_isTesting);
      }
      else if (_analyzerContext.getPeriod().equals(getString(R.string.quarter)))
      {
        // Quarter period: the comparison date is three months before the start date.
        period = getPeriod(_analyzerContext.getStartDate(), p_isTesting) +
            " vs " + getPeriod(getPreviousMonth(3), p_isTesting);
      }
      else
      {
        // An unknown period gives an empty string here, while getPeriod returns null for it.
        period = "";
      }
    }
    else
      period = getString(R.string.realtime);
    return period;
  }

  /**
   * Get the previous week of the start date.
   * 
   * @param p_weekCount
   * @return Date String
   */
  protected String getPreviousWeek(int p_weekCount)
  {
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    try
    {
      // If parsing fails, cal keeps the current time. The result has no time part: 2012-03-14 with
      // 1 gives "2012-03-07".
      cal.setTime(df.parse(_analyzerContext.getStartDate().split("T")[0]));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    cal.add(Calendar.WEEK_OF_YEAR, -p_weekCount);
    return df.format(cal.getTime());
  }

  /**
   * Get the previous month of the start date.
   * 
   * @param p_monthCount
   * @return month String
   */
  protected String getPreviousMonth(int p_monthCount)
  {
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    try
    {
      cal.setTime(df.parse(_analyzerContext.getStartDate().split("T")[0]));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    // Calendar clamps to the month's last day: start 2012-03-31 with 1 gives "2012-02-29".
    cal.add(Calendar.MONTH, -p_monthCount);
    return df.format(cal.getTime());
  }

  /**
   * Get the previous day of the given date.
   * 
   * @param p_date
   * @param p_dayCount
   * @return Day String
   */
  protected String getPreviousDay(String p_date, int p_dayCount)
  {
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    try
    {
      // Accepts any string whose part before "T" is a yyyy-MM-dd date; ShowGraph passes the end
      // graph date here.
      cal.setTime(df.parse(p_date.split("T")[0]));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    cal.add(Calendar.DATE, -p_dayCount);
    return df.format(cal.getTime());
  }

  /**
   * Get the previous day of getEndDate()
   * 
   * @param p_dayCount
   *          number of day you want to go back
   * @return Date String
   */
  protected String getPreviousDay(int p_dayCount)
  {
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    try
    {
      // Counts back from the context's end date; getPeriodVs uses this for the yearly comparison.
      cal.setTime(df.parse(_analyzerContext.getEndDate().split("T")[0]));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    cal.add(Calendar.DATE, -p_dayCount);
    return df.format(cal.getTime());
  }

  /**
   * Get the localized date p_dayCount days before the start date
   * 
   * @param p_dayCount
   * @param p_isTesting
   * @return date String
   */
  protected String getLocalizedPreviousDay(int p_dayCount, boolean p_isTesting)
  {
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    try
    {
      cal.setTime(df.parse(_analyzerContext.getStartDate().split("T")[0]));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    cal.add(Calendar.DATE, -p_dayCount);
    // Formats in French by default and switches to the device locale unless p_isTesting is set.
    SimpleDateFormat df1 =
        (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,
            Locale.FRENCH);
    if (!p_isTesting)
    {
      df1 =
          (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,
              getResources().getConfiguration().locale);
    }
    return df1.format(cal.getTime());
  }

  /**
   * getSavedPereference to get from memory stored data as user, default
   * analysis, site, metrics, etc. Each time the application is started this
   * will be used
   */
  protected void getSavedPreference()
  {
    // Restore login / pwd
    SharedPreferences profile = getSharedPreferences("profile", MODE_PRIVATE);
    // A stored login or password replaces the user's value only when it is present; otherwise the
    // current value is kept as the default.
    _user.setLogin(profile.getString("login", _user.getLogin()));
    _user.setPassword(profile.getString("pwd", _user.getPassword()));

    SharedPreferences pref = getSharedPreferences("analyzer", MODE_PRIVATE);
    // The default metric is the first stored metric id, under the key "metricid0".
    _defaultMetric = pref.getString("metricid0", null);

    // get data saved in preference
    if (_analyzerContext.getAnalysisId() == null)
      _analyzerContext.setAnalysisId(pref.getString("analysis", null));
    // Each context field is filled from preferences only while it is still null, so a value set
    // earlier through setContext wins over the stored one.
    if (_analyzerContext.getSiteId() == null)
      _analyzerContext.setSiteId(pref.getString("site", null));
    if (_analyzerContext.getStartDate() == null)
      _analyzerContext.setStartDate(pref.getString("startdate", null));
    if (_analyzerContext.getEndDate() == null)
      _analyzerContext.setEndDate(pref.getString("enddate", null));
    if (_analyzerContext.getPeriod() == null)
      _analyzerContext.setPeriod(pref.getString("period", null));
    if (_analyzerContext.getMetric() == null)
      _analyzerContext.setMetric(pref.getString("metric", null));

    // Sites are stored under indexed keys "site0", "siteid0", "site1" and so on. Loading stops at
    // the first missing index, so with site0, site1 and site3 only two sites are loaded.
    if (pref.contains("site0"))
    {
      _sites = new HashMap<String, Site>();
      // Here we put the site in the map
      int siteCount = 0;
      while (pref.contains("site" + siteCount))
      {
        Site site = new Site();
        site.setId(pref.getString("siteid" + siteCount, null));
        site.setName(pref.getString("site" + siteCount, null));
        site.setPosition(siteCount);
        _sites.put(site.getId(), site);
        siteCount++;
      }
    }

    // When a new site was chosen, the stored analyses and metrics belong to the old site, so both
    // maps are dropped and reloaded later.
    if (pref.getBoolean("newSite", false))
    {
      // a new site resets the metrics and the analysis
      _metrics = null;
      _analysis = null;
      pref.edit().putBoolean("newSite", false);
    }
    else
    {
      // Analyses use the same indexed layout. "analysisparent" supplies the category and
      // "analysisLabelTag" the label tag.
      if (pref.contains("analysis0"))
      {
        _analysis = new HashMap<String, Analysis>();
        // Here we put the analysis in the map
        int analysisCount = 0;
        while (pref.contains("analysis" + analysisCount))
        {
          Analysis analysis = new Analysis();
          analysis.setId(pref.getString("analysisid" + analysisCount, null));
          analysis.setName(pref.getString("analysis" + analysisCount, null));
          analysis.setLabelTag(
              pref.getString("analysisLabelTag" + analysisCount, null));
          analysis.setPosition(analysisCount);
          analysis.setCategory(
              (pref.getString("analysisparent" + analysisCount, null)));
          _analysis.put(analysis.getId(), analysis);
          analysisCount++;
        }
      }
      // A new analysis invalidates only the metrics; the analyses loaded just above are kept.
      if (pref.getBoolean("newAnalysis", false))
      {
        _metrics = null;
        pref.edit().putBoolean("newAnalysis", false);
      }
      else
      {
        if (pref.contains("metric0"))
        {
          _metrics = new HashMap<String, Metric>();
          // Here we put the metric in the map
          int metricCount = 0;
          // Metrics are read under indexed keys "metric0", "metricid0" and so on, stopping at the
          // first gap.
          while (pref.contains("metric" + metricCount))
          {
            Metric metric = new Metric();
            metric.setId(pref.getString("metricid" + metricCount, null));
            metric.setName(pref.getString("metric" + metricCount, null));
            metric.setPosition(metricCount);
            _metrics.put(metric.getId(), metric);
            metricCount++;
          }
        }
      }
    }
  }

  protected void resizeListView()
  {
    // check if it's realtime to add refresh button
    SharedPreferences pref = getSharedPreferences("analyzer", MODE_PRIVATE);
    boolean isRealtime = pref.getBoolean("realtime", false);
    // In realtime mode the refresh grid is shown and the list fills its parent.
    if (isRealtime)
    {
      _gridViewRealtime = (GridView) findViewById(R.id.refresh);
      Integer[] res = {new Integer(R.drawable.refresh)};
      _gridViewRealtime.setAdapter(new DisconnectImageAdapter(this, res));
      _gridViewRealtime.setVisibility(View.VISIBLE);

      // setListView size to fill_parent
      ViewGroup.LayoutParams params = getListView().getLayoutParams();
      params.height = ViewGroup.LayoutParams.FILL_PARENT;
      params.width = ViewGroup.LayoutParams.FILL_PARENT;
      getListView().setLayoutParams(params);
    }
    else
    {
      _gridViewRealtime = (GridView) findViewById(R.id.refresh);
      _gridViewRealtime.setVisibility(View.GONE);

      ListView list = getListView();
      // The list takes two fifths of the display height; a 800-pixel-tall display gives 320.
      Display display = this.getWindowManager().getDefaultDisplay();
      ViewGroup.LayoutParams params = list.getLayoutParams();
      params.height = (display.getHeight() * 2) / 5; // 2/5 de la haute de
      // l'ecran
      list.setLayoutParams(params);
    }
  }

  /**
   * Set data from life cycle
   */
  protected void getStateChangeData()
  {
    // This is non-null only when Android recreated the activity after a configuration change and
    // the previous instance handed back this object.
    AnalyzerOrientationData analyzerOrientationData =
        (AnalyzerOrientationData) getLastNonConfigurationInstance();
    // if this started after orientation change when i saved data is stored here
    if (analyzerOrientationData != null)
    {
      // check if the data were not empty so i integrate this into my activity
      if (!analyzerOrientationData.isEmpty())
      {
        // _orientationChanged is set only when the retained data is not empty. Page, bitmap, items
        // and totals are copied either way.
        _orientationChanged = true;
      }
      // add my old values
      // page
      _page = analyzerOrientationData.getPage();
      // graphe
      _bitmapGraph = analyzerOrientationData.getBitmap();
      // liste des analyses
      _items = analyzerOrientationData.getItems();
      // The adapter is rebuilt over the restored items, because the old one belonged to the
      // destroyed activity.
      _analyserAdapter =
          new AnalyserAdapter(this, _items, (float) 0.0);
      // Total
      _total = analyzerOrientationData.getTotal();
      // Total Metric
      _totalMetric = analyzerOrientationData.getTotalMetric();
      // Total Variation
      _totalVariation = analyzerOrientationData.getTotalVar();

      /* KEEP THE GRAPH BUTTON STATE */
      Button b1 = (Button) findViewById(R.id.b1);
      // b1 exists only in layouts that have graph buttons.
      if (b1 != null)
      {
        SharedPreferences prefs =
            getSharedPreferences("activeButton", MODE_PRIVATE);
        // The index written by createOrientationData; it defaults to 1 when nothing was saved.
        int indexButton = prefs.getInt("indexButton", 1);
        setGraphButtonActive(indexButton);
        // Clearing this flag tells initGraphButtons not to reset the choice to the first button.
        // initGraphButtons then sets the flag back to true for the next start.
        prefs.edit().putBoolean("setDefaultButton", false).commit();
      }
    }
  }

  protected void hideGraph()
  {
    // Runs only when data is present; with _noData set, the graph area is left unchanged.
    if (!_noData)
    {
      closeDialog();
      // A null _progress means the graph views were never set up, so there is nothing to hide.
      if (_progress != null)
      {
        _progress.setVisibility(View.INVISIBLE);
        ImageView image = (ImageView) findViewById(R.id.graphique);
        image.setVisibility(View.INVISIBLE);
        hideAllGraphButtons();
      }
    }
  }

  @Override
  public void onCreate(Bundle p_savedInstanceState)
  {
    super.onCreate(p_savedInstanceState);
    // initialize the sum of the line
    _totalLineCount = _lineCount;
    getStateChangeData();
    getSavedPreference();
    _totalLineCount = _lineCount;
  }

  /* MENU */
  public boolean onOptionsItemSelected(MenuItem p_menuItem)
  {
    super.onOptionsItemSelected(p_menuItem);
    switch (p_menuItem.getItemId())
    {
      // Report screens stay open; any other screen finishes so the activity below it in the back
      // stack returns.
      case REPORT_MENU_ID:
        // Report
        if ((!(this instanceof Analyzer)) && (!(this instanceof AnalyzerDetail)))
          finish();
        return true;
      case ANALYSIS_MENU_ID:
        // Analysis
        startActivity(getAnalysisIntent().setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Screens other than Analyzer and AnalyzerDetail finish after starting the analysis
        // screen, so they do not pile up in the back stack.
        if ((!(this instanceof Analyzer)) && (!(this instanceof AnalyzerDetail)))
          finish();
        return true;
      case WUW_MENU_ID:
        // WUW
        startActivity(getWuwIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if ((!(this instanceof Analyzer)) && (!(this instanceof AnalyzerDetail)))
          finish();
        return true;
      case FAV_MENU_ID:
        // Favourites
        startActivity(getUserInfoIntent(this, Favourites.class));
        if ((!(this instanceof Analyzer)) && (!(this instanceof AnalyzerDetail)))
          finish();
        return true;
      default:
        // Unhandled item ids return false so other handlers can process them.
        return false;
    }
  }

  /**
   * Open a wuw intent
   * 
   * @return Wuw Intent
   */
  public Intent getWuwIntent()
  {
    // Site, metric, start date (as "currentperiod"), period type and detail flag are passed so the
    // WUW screen opens on the same selection.
    return new Intent(this, Wuw.class)
        .putExtra("currentsite", _analyzerContext.getSiteId())
        .putExtra("currentmetric", _analyzerContext.getMetric())
        .putExtra("currentperiod", _analyzerContext.getStartDate())
        .putExtra("currentperiodtype", _analyzerContext.getPeriod())
        .putExtra("detail", _isDetail);
  }

  /**
   * get period to display in report
   * 
   * @param p_date
   * @param p_isTesting
   * @return Period
   */
  public String getPeriod(String p_date, boolean p_isTesting)
  {
    // If parsing fails, cal keeps the current time.
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    try
    {
      cal.setTime(df.parse(p_date.split("T")[0]));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }

    SimpleDateFormat df2 = new SimpleDateFormat();
    df2.applyPattern("MMM");

    // French medium date format by default, so results stay the same under p_isTesting.
    SimpleDateFormat df1 = (SimpleDateFormat) DateFormat.getDateInstance(
    DateFormat.MEDIUM, Locale.FRENCH);

    String dateString = df1.format(cal.getTime());
    String week = "S";
    String quarter = "T";

    // Outside testing, the device locale and the localized week and quarter prefixes replace the
    // French ones.
    if (!p_isTesting)
    {
      df1 = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,
          this.getResources().getConfiguration().locale);
      dateString = df1.format(cal.getTime());
      week = this.getString(R.string.w);
      quarter = this.getString(R.string.q);
    }

    // A day period keeps the medium date. Week becomes prefix + week number + year, year becomes
    // the year, month becomes the "MMM" name + year, and quarter becomes prefix + getQuarter +
    // year; January 2012 in testing gives "T1 2012".
    if (!(_analyzerContext.getPeriod().equals(this.getString(R.string.day))))
    {
      if (_analyzerContext.getPeriod().equals(this.getString(R.string.week)))
      {
        dateString =
            week + cal.get(Calendar.WEEK_OF_YEAR) + " " + cal.get(Calendar.YEAR);
      }
      else if (_analyzerContext.getPeriod().equals(this.getString(R.string.year)))
      {
        dateString = "" + cal.get(Calendar.YEAR);
      }
      else if (_analyzerContext.getPeriod().equals(this.getString(R.string.month)))
      {
        dateString = df2.format(cal.getTime()) + " " + cal.get(Calendar.YEAR);
      }
      else if (_analyzerContext.getPeriod().equals(this.getString(R.string.quarter)))
      {
        dateString = quarter + getQuarter(p_date) + " " + cal.get(Calendar.YEAR);
      }
      else
      {
        // An unknown period type gives null.
        return null;
      }
    }
    return dateString;
  }

  /**
   * Get the quarter of the analyse
   * 
   * @param p_date
   * @return Quarter
   */
  public int getQuarter(String p_date)
  {
    SimpleDateFormat df = new SimpleDateFormat();
    df.applyPattern("yyyy-MM-dd");
    Date date;
    try
    {
      // parse reads only the leading yyyy-MM-dd, so a trailing "T00:00:00" is ignored. If parsing
      // fails, today is used.
      date = df.parse(p_date);
    }
    catch (ParseException e)
    {
      date = Calendar.getInstance().getTime();
    }
    // Quarter ends are midnight on March 31, June 30 and September 30. A date on one of those days
    // compares equal, so it stays in the earlier quarter: 2012-06-30 gives 2 and 2012-07-01 gives
    // 3.
    Date end1 = new Date(date.getYear(), 2, 31);
    Date end2 = new Date(date.getYear(), 5, 30);
    Date end3 = new Date(date.getYear(), 8, 30);
    if (date.compareTo(end1) <= 0)
    {
      return 1;
    }
    else if (date.compareTo(end2) <= 0)
    {
      return 2;
    }
    else if (date.compareTo(end3) <= 0)
    {
      return 3;
    }
    {
      // Anything after September 30 is the fourth quarter.
      return 4;
    }
  }

  protected void initFavouriteButton()
  {
    // A one-image grid acts as the add-favourite button; clicking it asks for confirmation before
    // anything is saved.
    GridView g = (GridView) findViewById(R.id.addfavourite);
    Integer[] res = {R.drawable.addfav};
    g.setAdapter(new DisconnectImageAdapter(this, res));
    g.setClickable(true);

    g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position,
          long id)
      {
        // showDialog creates the dialog through onCreateDialog the first time the id is used and
        // reuses it after that.
        showDialog(FAV_CONFIRM_DIAL);
      }
    });
  }

  /* Dialog For Favourites */
  @Override
  public Dialog onCreateDialog(int p_id)
  {
    // The same confirmation dialog is built whatever p_id is.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.confirm);
    builder.setNegativeButton(R.string.cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface p_dialog, int p_which)
          {
            p_dialog.dismiss();
          };
        });
    builder.setPositiveButton(R.string.ok,
        new DialogInterface.OnClickListener() {
          // Each favourite field is stored as a name and id pair. The context's analysis, site and
          // metric ids must be keys of the loaded maps.
          public void onClick(DialogInterface p_dialog, int p_which)
          {
            // on creer le tableau qui contiendra les fields(INFO)
            String[] details = {
                _analysis.get(_analyzerContext.getAnalysisId()).getName(),
                _analyzerContext.getAnalysisId()};
            String[] site = {_sites.get(_analyzerContext.getSiteId()).getName(),
                _analyzerContext.getSiteId()};
            String[] metric = {
                _metrics.get(_analyzerContext.getMetric()).getName(),
                _analyzerContext.getMetric()};
            String[] elementFilter =
                {_analyzerContext.getElementName(), _analyzerContext.getElement()};
            try
            {
              SharedPreferences profile =
                  getSharedPreferences("favourites", MODE_PRIVATE);
              // 0 -> site, 1 -> mobile
              int favMode = profile.getInt("favMode", 0);

              // The entry is written under the current user's login with the chosen favourite
              // mode. An SQLException from the insert is reported as a duplicate entry.
              FavouritesDataBase.addEntry(_dataBase.getWritableDatabase(),
                  _user.getLogin(), details, site, metric, elementFilter,
                  favMode);
              // The message is shown by posting _rShowMessage, so the toast is built by the
              // handler.
              _message = getString(R.string.addsuccessful);
              _handler.post(_rShowMessage);
            }
            catch (SQLException e)
            {
              _message = getString(R.string.duplicateentry);
              _handler.post(_rShowMessage);
            }
          }
        });
    return builder.create();
  }

  /* Create Data Container */
  protected AnalyzerOrientationData createOrientationData()
  {
    AnalyzerOrientationData analyzerOrientationData =
        new AnalyzerOrientationData();
    // Snapshot of everything the screen needs after rotation. The items are taken from the
    // adapter, so they match what the list shows.
    analyzerOrientationData.setBitmap(_bitmapGraph);
    analyzerOrientationData.setItems(_analyserAdapter.getItems());
    analyzerOrientationData.setPage(_page);
    analyzerOrientationData.setTotal(_total);
    analyzerOrientationData.setTotalVar(_totalVariation);
    analyzerOrientationData.setTotalMetric(_totalMetric);

    /* KEEP THE GRAPH BUTTON STATE */
    Button b = (Button) findViewById(R.id.b1);
    // setGraphButtonActive keeps only the active button visible, so its index is found by checking
    // b1, then b2, and assuming b3 if neither is visible.
    if (b != null)
    {
      SharedPreferences pref = getSharedPreferences("activeButton", MODE_PRIVATE);
      if (b.getVisibility() == View.VISIBLE)
        pref.edit().putInt("indexButton", 1).commit();
      else
      {
        b = (Button) findViewById(R.id.b2);
        if (b.getVisibility() == View.VISIBLE)
          pref.edit().putInt("indexButton", 2).commit();
        else
          pref.edit().putInt("indexButton", 3).commit();
      }
    }

    return analyzerOrientationData;
  }

  // Set the graph buttons's visibility to GONE
  protected void hideAllGraphButtons()
  {
    // Hides all three buttons and their text labels, used for the year period and when the graph
    // is hidden.
    Button b1 = (Button) findViewById(R.id.b1);
    Button b2 = (Button) findViewById(R.id.b2);
    Button b3 = (Button) findViewById(R.id.b3);
    TextView t1 = (TextView) findViewById(R.id.t1);
    TextView t2 = (TextView) findViewById(R.id.t2);
    TextView t3 = (TextView) findViewById(R.id.t3);

    b1.setVisibility(View.GONE);
    b2.setVisibility(View.GONE);
    b3.setVisibility(View.GONE);
    t1.setVisibility(View.GONE);
    t2.setVisibility(View.GONE);
    t3.setVisibility(View.GONE);
  }

  // Set the active graph button and hide the other's
  private void setGraphButtonActive(int p_indexButton)
  {
    // First all labels are shown and all buttons hidden. Then, for the chosen index only, the
    // button is shown and its label hidden. An index other than 2 or 3 selects button 1. With 2,
    // b2 and t1/t3 are visible while b1, b3 and t2 are gone.
    Button b1 = (Button) findViewById(R.id.b1);
    b1.setVisibility(View.GONE);
    TextView t1 = (TextView) findViewById(R.id.t1);
    t1.setVisibility(View.VISIBLE);
    Button b2 = (Button) findViewById(R.id.b2);
    b2.setVisibility(View.GONE);
    TextView t2 = (TextView) findViewById(R.id.t2);
    t2.setVisibility(View.VISIBLE);
    Button b3 = (Button) findViewById(R.id.b3);
    b3.setVisibility(View.GONE);
    TextView t3 = (TextView) findViewById(R.id.t3);
    t3.setVisibility(View.VISIBLE);
    int idBtnToActive = R.id.b1;
    int idTextButtonToHide = R.id.t1;
    if (p_indexButton == 2)
    {
      idBtnToActive = R.id.b2;
      idTextButtonToHide = R.id.t2;
    }
    else if (p_indexButton == 3)
    {
      idBtnToActive = R.id.b3;
      idTextButtonToHide = R.id.t3;
    }
    Button btn = (Button) findViewById(idBtnToActive);
    btn.setVisibility(View.VISIBLE);
    TextView txv = (TextView) findViewById(idTextButtonToHide);
    txv.setVisibility(View.GONE);
  }

  // Set the text button according to the period.
  private void setTextButtons(String p_text1, String p_text2, String p_text3)
  {
    // Each button and its label share the same text, so either one shows the same choice.
    Button b1 = (Button) findViewById(R.id.b1);
    b1.setText(p_text1);
    TextView t1 = (TextView) findViewById(R.id.t1);
    t1.setText(p_text1);
    Button b2 = (Button) findViewById(R.id.b2);
    b2.setText(p_text2);
    TextView t2 = (TextView) findViewById(R.id.t2);
    t2.setText(p_text2);
    Button b3 = (Button) findViewById(R.id.b3);
    b3.setText(p_text3);
    TextView t3 = (TextView) findViewById(R.id.t3);
    t3.setText(p_text3);
  }

  /**
   * Initialize graph buttons and click listener according to the period
   */
  protected void initGraphButtons()
  {
    // The clickable views are the t labels, which are visible for the inactive choices; clicking
    // one makes it the active button and reloads the graph.
    Button t1 = (Button) findViewById(R.id.t1);
    Button t2 = (Button) findViewById(R.id.t2);
    Button t3 = (Button) findViewById(R.id.t3);

    // By default we put the first button active unless it has been set to false
    // by getStateChangeData
    SharedPreferences prefs =
        getSharedPreferences("activeButton", MODE_PRIVATE);
    // Button 1 becomes active unless getStateChangeData has just restored a saved choice. In that
    // case the flag is only reset to true.
    if (prefs.getBoolean("setDefaultButton", true))
    {
      setGraphButtonActive(1);
    }
    else
    {
      prefs.edit().putBoolean("setDefaultButton", true).commit();
    }

    // If the period selected is a year we hide all graph buttons and we display
    // the graph
    if (_analyzerContext.getPeriod().equals(getString(R.string.year)))
    {
      // A year graph has a single range, so no buttons are shown and the graph widens to the
      // parent's width.
      hideAllGraphButtons();
      // set the graph layout to match parent
      ImageView image = (ImageView) findViewById(R.id.graphique);
      ViewGroup.LayoutParams param = image.getLayoutParams();
      param.width = ViewGroup.LayoutParams.FILL_PARENT;
      image.setLayoutParams(param);
    }
    else
    {
      // We set the text according to the selected period and the click listener
      if (_analyzerContext.getPeriod().equals(getString(R.string.day)))
      {
        // Day period: 30, 90 and 365 days, passed to changeDay as day counts.
        setTextButtons("30 " + getString(R.string.d), "90 " + getString(R.string.d),
            "365 " + getString(R.string.d));
        t1.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(1);
            changeDay(30);
          }
        });

        t2.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(2);
            changeDay(90);
          }
        });

        t3.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(3);
            changeDay(365);
          }
        });
      }
      else if (_analyzerContext.getPeriod().equals(getString(R.string.week)))
      {
        // Week period: 1, 8 and 53 weeks, which match the counts ShowGraph handles for weeks.
        setTextButtons("1 " + getString(R.string.w), "8 " + getString(R.string.w),
        "53 " + getString(R.string.w));
        t1.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(1);
            changeDay(1);
          }
        });

        t2.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(2);
            changeDay(8);
          }
        });

        t3.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(3);
            changeDay(53);
          }
        });
      }
      else if (_analyzerContext.getPeriod().equals(getString(R.string.month)))
      {
        // Month period: 1, 3 and 12 months, which match ShowGraph's month branches.
        setTextButtons("1 " + getString(R.string.m), "3 " + getString(R.string.m),
        "12 " + getString(R.string.m));
        t1.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(1);
            changeDay(1);
          }
        });

        t2.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(2);
            changeDay(3);
          }
        });

        t3.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(3);
            changeDay(12);
          }
        });
      }
      else if (_analyzerContext.getPeriod().equals(getString(R.string.quarter)))
      {
        // Quarter period: 1, 2 and 4 quarters, which match ShowGraph's quarter cases.
        setTextButtons("1 " + getString(R.string.q), "2 " + getString(R.string.q),
        "4 " + getString(R.string.q));
        t1.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(1);
            changeDay(1);
          }
        });

        t2.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(2);
            changeDay(2);
          }
        });

        t3.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View p_v)
          {
            setGraphButtonActive(3);
            changeDay(4);
          }
        });
      }
    }
  }

  /* DATA PARSING METHODS */
  /**
   * Get the url of the graph and download it to a Bitmap
   * 
   * @param p_parsedData
   * @return Bitmap
   */
  protected Bitmap prepareGraph(HashMap<String, HashMap<String, String>> p_parsedData)
  {
    Bitmap bitmap = null;
    URL url = null;
    // The response goes into the shared data accessor, whose graph result entry holds the image
    // URL.
    _dataAccessor.setRawdata(p_parsedData);
    try
    {
      url = new URL(_dataAccessor.getChar("AT_get_AnalyseGraph_A2Result"));
      URLConnection conn = url.openConnection();
      conn.connect();
      InputStream is;
      is = conn.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is);
      // BitmapFactory.decodeStream returns null when the stream is not a decodable image.
      bitmap = BitmapFactory.decodeStream(bis);
      bis.close();
      is.close();
    }
    catch (IOException e)
    {
      // A bad URL or a network failure posts the connection error and returns null.
      _error = getString(R.string.connection);
      _handler.post(_rShowError);
    }
    return bitmap;
  }

  /**
   * Fill the _analysis HashMap with response
   * 
   * @param p_parsedData
   */
  protected void processAnalysisData(HashMap<String, HashMap<String, String>> p_parsedData)
  {
    // The map is rebuilt from scratch, so earlier analyses are dropped.
    _dataAccessor.setRawdata(p_parsedData);
    _analysis = new HashMap<String, Analysis>();
    Analysis analysis = new Analysis();
    // Ajoute de l'analyse racine a la premiere position
    if (_dataAccessor.containsKey("AT_Analyse"))
    {
      // The root "AT_Analyse" entry takes position 0. Entries "AT_Analyse1", "AT_Analyse2" and so
      // on follow until the first missing index.
      analysis.setCategory(_dataAccessor.getAttribute("AT_Analyse", "parent"));
      analysis.setName(_dataAccessor.getAttribute("AT_Analyse", "label"));
      analysis.setLabelTag(_dataAccessor.getAttribute("AT_Analyse", "labelTag"));
      analysis.setPosition(0);
      String id = _dataAccessor.getAttribute("AT_Analyse", "id");
      analysis.setId(id);
      if (!_analysis.containsKey(id))
      {
        _analysis.put(id, analysis);
      }

      int idx = 1;// Position
      int i = 1;
      while (_dataAccessor.containsKey("AT_Analyse" + i))
      {
        analysis = new Analysis();
        analysis.setCategory(
            _dataAccessor.getAttribute("AT_Analyse" + i, "parent"));
        analysis.setName(_dataAccessor.getAttribute("AT_Analyse" + i, "label"));
        analysis.setLabelTag(
            _dataAccessor.getAttribute("AT_Analyse" + i, "labelTag"));
        analysis.setPosition(idx);
        id = _dataAccessor.getAttribute("AT_Analyse" + i, "id");
        analysis.setId(id);
        // A repeated id is skipped, and idx advances only on an insert, so positions stay
        // consecutive. Ids A, B, A, C give A=0, B=1, C=2.
        if (!_analysis.containsKey(id))
        {
          _analysis.put(id, analysis);
          idx++;
        }
        i++;
      }
    }
  }

  /**
   * Fill the _metrics Hashmap with response
   * 
   * @param p_parsedData
   */
  protected void processMetricData(HashMap<String, HashMap<String, String>> p_parsedData)
  {
    _dataAccessor.setRawdata(p_parsedData);
    _metrics = new HashMap<String, Metric>();
    Metric metric = new Metric();
    // Ajoute de la metrique racine a la premiere position
    metric.setName(_dataAccessor.getAttribute("AT_Metric", "label"));
    metric.setPosition(0);
    String id = _dataAccessor.getAttribute("AT_Metric", "id");
    metric.setId(id);
    if (!_metrics.containsKey(id))
    {
      _metrics.put(id, metric);
    }
    // The root metric becomes the default metric for later requests.
    _defaultMetric = _dataAccessor.getAttribute("AT_Metric", "id");
    int i = 1;
    while (_dataAccessor.containsKey("AT_Metric" + i))
    {
      metric = new Metric();
      metric.setName(_dataAccessor.getAttribute("AT_Metric" + i, "label"));
      // Position is the loop index, so a skipped duplicate leaves a gap. Ids M, N, N, P give
      // positions 0, 1, 3.
      metric.setPosition(i);
      id = _dataAccessor.getAttribute("AT_Metric" + i, "id");
      metric.setId(id);
      if (!_metrics.containsKey(id))
      {
        _metrics.put(id, metric);
      }
      i++;
    }
  }

  /**
   * fill the _sites HashMap with response
   * 
   * @param p_parsedData
   */
  protected void processSiteData(HashMap<String, HashMap<String, String>> p_parsedData)
  {
    _dataAccessor.setRawdata(p_parsedData);
    _sites = new HashMap<String, Site>();
    Site site = new Site();
    // Ajoute du site racine a la premiere position
    site.setName(_dataAccessor.getAttribute("AT_Site", "label"));
    site.setPosition(0);
    String id = _dataAccessor.getAttribute("AT_Site", "id");
    site.setId(id);
    if (!_sites.containsKey(id))
    {
      _sites.put(id, site);
    }

    int i = 1;
    while (_dataAccessor.containsKey("AT_Site" + i))
    {
      site = new Site();
      site.setName(_dataAccessor.getAttribute("AT_Site" + i, "label"));
      site.setPosition(i);
      id = _dataAccessor.getAttribute("AT_Site" + i, "id");
      site.setId(id);
      if (!_sites.containsKey(id))
      {
        _sites.put(id, site);
      }
      i++;
    }
  }

  /* WEB SERVICE REQUESTS */
  /**
   * request analyzerAnalysis
   * 
   * @throws ClientProtocolException
   * @throws SoapFaultException
   * @throws IOException
   * @throws noInternetConnectionException
   */
  protected void requestAnalyzerAnalysis() throws ClientProtocolException,
      SoapFaultException, IOException, noInternetConnectionException
  {
    // The request throws before processing, so on failure the maps keep their previous contents.
    _webServiceCaller.requestAnalyzerAnalysis(_analyzerContext.getSiteId(),
        this.getPhoneLanguage());
    processAnalysisData(_webServiceCaller.getResponseHandler().getParsedData());
  }

  /**
   * requestAnalyzerMetric
   * 
   * @throws ClientProtocolException
   * @throws IOException
   * @throws noInternetConnectionException
   * @throws SoapFaultException
   */
  protected void requestAnalyzerMetric() throws ClientProtocolException,
      IOException, noInternetConnectionException, SoapFaultException
  {
    // The metric list depends on both the site and the analysis.
    _webServiceCaller.requestAnalyzerMetric(_analyzerContext.getSiteId(),
        _analyzerContext.getAnalysisId(), this.getPhoneLanguage());
    processMetricData(_webServiceCaller.getResponseHandler().getParsedData());
  }

  /**
   * request analyzerSite
   * 
   * @throws ClientProtocolException
   * @throws SoapFaultException
   * @throws IOException
   * @throws noInternetConnectionException
   */
  protected void requestAnalyzerSite() throws ClientProtocolException,
      SoapFaultException, IOException, noInternetConnectionException
  {
    // The analyzer site list, parsed by processSiteData into _sites.
    _webServiceCaller.requestAnalyzerSite();
    processSiteData(_webServiceCaller.getResponseHandler().getParsedData());
  }

  /**
   * request mobileSite
   * 
   * @throws ClientProtocolException
   * @throws SoapFaultException
   * @throws IOException
   * @throws noInternetConnectionException
   */
  protected void requestMobileSite() throws ClientProtocolException,
      SoapFaultException, IOException, noInternetConnectionException
  {
    // The mobile site list goes into the same _sites map as analyzer sites.
    _webServiceCaller.requestMobileSite();
    processSiteData(_webServiceCaller.getResponseHandler().getParsedData());
  }

  /**
   * requestGraph
   * 
   * @param p_period
   * @param p_startDate
   * @param p_endDate
   */
  protected void requestGraph(String p_period, String p_startDate,
      String p_endDate)
  {
    // Setting _loading here blocks changeDay from starting another graph load.
    _loading = true;
    boolean noErrorWebService = true;
    try
    {
      String[] Sorts = new String[1];
      // The only sort criterion is the context's current metric.
      Sorts[0] = _analyzerContext.getMetric();
      _webServiceCaller.requestAnalyzerGraph(_analyzerContext.getSiteId(),
          _analyzerContext.getAnalysisId(), p_startDate, p_endDate, "10",
          Sorts, _page, p_period, this.getPhoneLanguage(),
          _analyzerContext.getElement(), _analyzerContext.getTop3());
    }
    catch (ClientProtocolException e)
    {
      _error = getString(R.string.connection);
      _handler.post(_rShowError);
    }
    catch (SoapFaultException e)
    {
      // Only a SOAP fault skips the bitmap download; the graph is then hidden on the handler
      // thread.
      noErrorWebService = false;
      _handler.post(new Runnable() {
        public void run()
        {
          hideGraph();
        }
      });
    }
    catch (IOException e)
    {
      // Connection failures post the error message, but the code below still runs prepareGraph on
      // the response handler's parsed data.
      _error = getString(R.string.connection);
      _handler.post(_rShowError);
    }
    catch (noInternetConnectionException e)
    {
      _error = getString(R.string.connection);
      _handler.post(_rShowError);
    }
    if (noErrorWebService)
    {
      _bitmapGraph = prepareGraph(
          _webServiceCaller.getResponseHandler().getParsedData());
      _handler.post(_rShowGraph);
    }
  }

  /**
   * Set the default field if any field is null
   */
  protected void setEmptyFieldToDefault()
  {
    // Missing dates default to yesterday for both start and end. Today 2012-03-01 gives
    // "2012-02-29T00:00:00".
    if ((_analyzerContext.getStartDate() == null)
        || (_analyzerContext.getEndDate() == null))
    {
      // set start and end date to yesterday
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DATE, -1);
      Date date = cal.getTime();
      String d, m;
      int day = date.getDate();
      int month = date.getMonth() + 1;
      int year = date.getYear() + 1900;

      if (day < 10) d = "0" + Integer.toString(day);
      else d = Integer.toString(day);

      if (month < 10) m = "0" + Integer.toString(month);
      else m = Integer.toString(month);

      _analyzerContext.setStartDate(year + "-" + m + "-" + d + "T00:00:00");
      _analyzerContext.setEndDate(year + "-" + m + "-" + d + "T00:00:00");
    }
    String site = "defaultSite";
    String analysis = "defaultAnalyse";
    // Favourite mode 1 makes the default site and analysis come from the mobile keys of the
    // "profile" preferences.
    SharedPreferences p = getSharedPreferences("favourites", MODE_PRIVATE);
    if (p.getInt("favMode", 0) == 1)
    {
      site = "defaultSiteMobile";
      analysis = "defaultAnalyseMobile";
    }
    if (_analyzerContext.getSiteId() == null)
      _analyzerContext.setSiteId(getSharedPreferences("profile", MODE_PRIVATE)
          .getString(site, null));
    if (_analyzerContext.getAnalysisId() == null) _analyzerContext.setAnalysisId(
        getSharedPreferences("profile", MODE_PRIVATE).getString(analysis, null));
    // Metric "0" is the default when none has been chosen.
    if (_analyzerContext.getMetric() == null)
      _analyzerContext.setMetric("0");
    // The period defaults to the localized day string, which is the value the period checks
    // compare against.
    if (_analyzerContext.getPeriod() == null)
      _analyzerContext.setPeriod(getString(R.string.day));
    // filter
    if (_analyzerContext.getElement() == null)
    {
      // An empty element and name mean no element filter.
      _analyzerContext.setElement("");
      _analyzerContext.setElementName("");
    }
  }

  /**
   * showMessage
   * 
   * @param p_message
   */
  protected void showMessage(String p_message)
  {
    // Shows p_message as a long toast; it must run on the UI thread, which is why workers post
    // _rShowMessage instead.
    Toast.makeText(this, p_message, Toast.LENGTH_LONG).show();
  }

  /**
   * Set the analyzerContext. Will load report display according to the new
   * analyzerContext.
   * 
   * @param p_analyzerContext
   */
  public void setContext(AnalyzerContext p_analyzerContext)
  {
    // Only the reference is replaced; this method reloads nothing.
    _analyzerContext = p_analyzerContext;
  }
}
