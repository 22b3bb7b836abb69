/*
 * Shows the detail screen for one analysis element: a list with each metric's value, variation and
 * ratio, plus a graph for the selected metric. onCreate takes the context from intent extras, then
 * from the "analyzer" preferences. It then starts a worker thread that fetches whatever sites,
 * metrics, analyses, items and graph are still missing. The worker posts Runnables to a UI handler
 * that draw the results or show errors. Tapping a list row reloads the graph for that metric on a
 * new thread, and the realtime grid refetches all data. Fields such as _items, _bitmapGraph,
 * _noData and _dataChanged are written by worker threads and read by those Runnables, and onPause
 * saves the context back into the same preferences.
 */
package com.atinternet.android.analyzer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.atinternet.android.R;
import com.atinternet.android.data.Analysis;
import com.atinternet.android.data.AnalyzerItem;
import com.atinternet.android.data.Metric;
import com.atinternet.android.data.Site;
import com.atinternet.android.favourites.FavouritesDataBase;
import com.atinternet.android.home.ATLogin;
import com.atinternet.android.home.Home;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Class which inherits from AnalyzerActivity. It displays a graph and all the metrics of the default item analysis.
 */
public class AnalyzerDetail extends AnalyzerActivity {

    /**
     * Set by prepareData when the response has no rows and the screen was opened with "fromwuw";
     * the onCreate worker then skips the graph request because the activity is already finishing.
     */
    private boolean        backToAnalysis = false;
    /**
     * Posted by the onCreate worker to lock portrait while the context header loads; showGraph
     * later releases the lock by switching to sensor orientation.
     */
    private Runnable       _rOrientation;
    /**
     * Shared tracker instance; onCreate sets it and tag() replaces it each time it sends a new
     * page label.
     */
    public static ATTag    attag;
    /**
     * Last label sent by tag(); a repeated load of the same analysis sends no second tag.
     */
    private String         _lastLabelTag;

    static {
        // Stays null until the first onCreate initialises the tracker.
        attag = null;
    }

    /**
     * Retrieve the context information given by the intent.
     *
     * @param p_extras
     */
    private void getContextInfo(Bundle p_extras) {
        // When the intent has no extras, the element stays unset, so getSavedPreference fills it
        // from the stored values.
        if (p_extras != null) {
            // set the id and the item filter
            _analyzerContext.setElement(p_extras.getString("filterid"));
            _analyzerContext.setElementName(p_extras.getString("filter"));
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns createOrientationData's result, which the framework hands to the instance
        // recreated after a configuration change.
        return createOrientationData();
    }

    @Override
    public String getPreviousDay(int p_dayCount) {
        // Counts back from the date part of the start date, which is the text before any "T",
        // parsed and formatted as yyyy-MM-dd. Calendar handles month and year boundaries, so 30
        // gives the day thirty days before the start. If parsing fails, the trace is printed and
        // the calendar keeps the current time, so the result counts back from today.
        SimpleDateFormat iIsoFormat = new SimpleDateFormat();
        iIsoFormat.applyPattern("yyyy-MM-dd");

        Calendar iCal = Calendar.getInstance();
        try {
            iCal.setTime(iIsoFormat.parse(_analyzerContext.getStartDate().split("T")[0]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        iCal.add(Calendar.DATE, -p_dayCount);
        return iIsoFormat.format(iCal.getTime());
    }

    @Override
    protected void getSavedPreference() {
        super.getSavedPreference();
        // Stored values only fill fields that are still null, so intent extras read earlier in
        // onCreate take priority.
        SharedPreferences iPref = getSharedPreferences("analyzer", Context.MODE_PRIVATE);
        //if not set get the filter & itemid from the preferences
        if (_analyzerContext.getElement() == null) {
            _analyzerContext.setElement(iPref.getString("filterid", null));
        }
        if (_analyzerContext.getElementName() == null) {
            _analyzerContext.setElementName(iPref.getString("filter", null));

        }
    }

    private void initRunnables() {
        // The handler is created on the UI thread in onCreate, so every Runnable posted from a
        // worker runs on the UI thread.
        _handler = new Handler();
        _rShowGraph = new Runnable() {
            public void run() {
                showGraph();
            }
        };

        _rShowData = new Runnable() {
            // showData declares network exceptions; any exception here is only printed, so a
            // failed redraw leaves the screen as it was.
            public void run() {
                try {
                    showData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        _rShowMessage = new Runnable() {
            public void run() {
                showMessage(_message);
            }
        };

        _rShowGraphProgress = new Runnable() {
            public void run() {
                // Shows the small progress bar while a graph is being fetched.
                _progress.setVisibility(View.VISIBLE);
            }
        };

        _rShowError = new Runnable() {
            public void run() {
                showError();
            }
        };

        _rOrientation = new Runnable() {
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        };
    }

    /**
     * Lets worker threads report the message already stored in _error; showError then runs on the
     * UI thread.
     */
    protected void postError() {
        _handler.post(_rShowError);
    }

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);

        //Init ATTag
        AnalyzerDetail.attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE);
        // The tracker is set up before any worker can reach tag().
        AnalyzerDetail.attag.setOfflineMode(ATTag.OfflineMode.OfflineModeRequired);

        _isDetail = true;

        _dataBase = new FavouritesDataBase(this);
        setContentView(R.layout.analyzerdetail);
        getStateChangeData();
        _progress = (ProgressBar) findViewById(R.id.progress_small);

        // Order matters: extras first, then preferences only for the fields extras left empty.
        getContextInfo(getIntent().getExtras());
        getSavedPreference();

        _gridViewRealtime = (GridView) findViewById(R.id.refresh);
        // The refresh grid exists only in some layouts; without it, no realtime refresh listener
        // is installed.
        if (_gridViewRealtime != null) {
            _gridViewRealtime.setClickable(true);
            _gridViewRealtime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> p_arg0, View p_arg1, int p_arg2, long p_arg3) {
                    // Each tap refetches all-metric data on a new thread stored in _thread.
                    // _rShowData is posted even after an error, so the list redraws from whatever
                    // _items holds.
                    _thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                requestDefaultAnalyzerData();
                            } catch (ClientProtocolException e) {
                                _error = getString(R.string.connection);
                                postError();
                            } catch (SoapFaultException e) {
                                // On a SOAP fault, the fault string from the parsed response
                                // becomes the message shown by showError.
                                _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
                                _error = _dataAccessor.getChar("faultstring");
                                postError();
                            } catch (IOException e) {
                                _error = getString(R.string.connection);
                                postError();
                            } catch (noInternetConnectionException e) {
                                _error = getString(R.string.connection);
                                postError();
                            }
                            _handler.post(_rShowData);
                        }
                    };

                    showLoadingDialog();
                    _thread.start();
                }
            });
            SharedPreferences iPrefs = getSharedPreferences("analyzer", Context.MODE_PRIVATE);
            // The realtime preference decides the layout: grid visible and the list stretched to
            // fill its parent, or grid removed.
            boolean isRealTime = iPrefs.getBoolean("realtime", false);
            if (isRealTime) {
                _gridViewRealtime = (GridView) findViewById(R.id.refresh);
                _gridViewRealtime.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams listParams = getListView().getLayoutParams();
                listParams.height = ViewGroup.LayoutParams.FILL_PARENT;
                listParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                getListView().setLayoutParams(listParams);
            } else {
                _gridViewRealtime = (GridView) findViewById(R.id.refresh);
                _gridViewRealtime.setVisibility(View.GONE);
            }
        }

        initRunnables();

        // Main loading thread. Its first block runs only when the context header view exists, and
        // it fetches only data that is still null or empty before posting the list display and the
        // graph progress.
        _thread = new Thread() {
            @Override
            public void run() {
                setEmptyFieldToDefault();
                try {
                    if (findViewById(R.id.contextparent) != null) {
                        _handler.post(_rOrientation);
                        if (_sites == null) {
                            // A favMode of 1 loads mobile sites; any other value, including the
                            // default 0, loads analyzer sites.
                            int favouriteMode = getSharedPreferences("favourites", Context.MODE_PRIVATE).getInt(
                                    "favMode", 0);
                            if (favouriteMode == 1) {
                                requestMobileSite();
                            } else {
                                requestAnalyzerSite();
                            }
                        }
                        if (_metrics == null) {
                            requestAnalyzerMetric();
                        }

                        if (_analysis == null) {
                            requestAnalyzerAnalysis();
                        }

                        // An empty item list is refetched as well, not only a null one.
                        if (_items == null || _items.isEmpty()) {
                            requestDefaultAnalyzerData();
                        }
                        _handler.post(_rShowData);
                        _handler.post(_rShowGraphProgress);
                    }

                    // A bitmap that is already present skips the request, and showGraph just
                    // redisplays it.
                    if (_bitmapGraph == null) {
                        String[] metric = new String[1];
                        metric[0] = _analyzerContext.getMetric();
                        if (!backToAnalysis) {
                            String iPeriod = "Custom";
                            String iStartDate = _analyzerContext.getStartDate();

                            // For the day period the graph starts 30 days before the start date;
                            // other periods start at the start date itself. In both cases the
                            // "Custom" period and a line count of "10" are sent.
                            if (_analyzerContext.getPeriod().equals(getString(R.string.day))) {
                                iStartDate = getPreviousDay(30);
                            }
                            requestGraph(_analyzerContext.getSiteId(), _analyzerContext.getAnalysisId(), iStartDate, _analyzerContext.getEndDate(), "10",
                                    metric, _page, iPeriod, getPhoneLanguage(), _analyzerContext.getElement());
                        }
                    }
                    // Posted even when no request was made; showGraph displays whatever
                    // _bitmapGraph holds, and does nothing when _noData is set.
                    _handler.post(_rShowGraph);

                } catch (ClientProtocolException e) {
                    _error = getString(R.string.connection);
                    postError();
                } catch (SoapFaultException e) {
                    _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
                    _error = _dataAccessor.getChar("faultstring");
                    postError();
                } catch (IOException e2) {
                    _error = getString(R.string.connection);
                    postError();
                } catch (noInternetConnectionException e) {
                    _error = getString(R.string.connection);
                    postError();
                }
            }
        };

        // The loading dialog opens before the thread starts; showData and showGraph close it
        // through closeDialog.
        showLoadingDialog();
        _thread.start();

        // The adapter is created with _items as it is now, possibly before the thread has filled
        // it; showData later copies fresh items into the adapter's own list.
        _analyserAdapter = new DetailAdapter(this, _items, 0, _analyzerContext.getMetric());
        setListAdapter(_analyserAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem p_menuItem) {
        // The report menu returns to Analyzer and clears activities above it. The method returns
        // true in every case, so the event always counts as handled.
        if (p_menuItem.getItemId() == REPORT_MENU_ID) {
            startActivity(getUserInfoIntent(this, Analyzer.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            super.onOptionsItemSelected(p_menuItem);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens Analyzer, and super is not called, so this activity is not finished
        // here.
        startActivity(new Intent(this, Analyzer.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database is closed and the current worker is interrupted before the state is saved.
        _dataBase.close();
        if (_thread != null) {
            _thread.interrupt();
        }
        SharedPreferences iPref = getSharedPreferences("analyzer", Context.MODE_PRIVATE);
        SharedPreferences.Editor iEditor = iPref.edit();
        // clear() removes every stored key before the new values are written, so indexed entries
        // from an earlier, longer list do not survive; only "realtime" is carried over.
        iEditor.clear().putBoolean("realtime", iPref.getBoolean("realtime", false))
                .putString("login", _user.getLogin())
                .putString("analysis", _analyzerContext.getAnalysisId()).putString("site", _analyzerContext.getSiteId())
                .putString("startdate", _analyzerContext.getStartDate()).putString("enddate", _analyzerContext.getEndDate())
                .putString("period", _analyzerContext.getPeriod()).putString("metric", _analyzerContext.getMetric());

        if (_analysis != null) {
            // Each analysis is stored under keys suffixed with its position: position 3 writes
            // analysis3, analysisparent3, analysisid3 and analysisLabelTag3. Sites and metrics
            // below follow the same scheme.
            for (String id : _analysis.keySet()) {
                Analysis iSelectedAnalysis = _analysis.get(id);
                int iSelectedPosition = iSelectedAnalysis.getPosition();
                iEditor.putString("analysis" + iSelectedPosition, iSelectedAnalysis.getName()).putString("analysisparent" + iSelectedPosition,
                        iSelectedAnalysis.getCategory()).putString("analysisid" + iSelectedPosition, id).putString("analysisLabelTag" + iSelectedPosition,
                        iSelectedAnalysis.getLabelTag());
            }
        }

        if (_sites != null) {
            for (String iId : _sites.keySet()) {

                Site iSite = _sites.get(iId);
                int iSelectedPosition = iSite.getPosition();
                iEditor.putString("site" + iSelectedPosition, iSite.getName()).putString("siteid" + iSelectedPosition, iId);

            }
        }

        // Saves the element id and name, which getSavedPreference reads back when the intent
        // carries no extras.
        iEditor.putString("filterid", _analyzerContext.getElement());
        iEditor.putString("filter", _analyzerContext.getElementName());

        if (_metrics != null) {
            for (String iId : _metrics.keySet()) {
                Metric iMetric = _metrics.get(iId);
                int iSelectedPosition = iMetric.getPosition();
                iEditor.putString("metric" + iSelectedPosition, iMetric.getName()).putString("metricid" + iSelectedPosition, iId);
            }
        }

        // commit() writes synchronously before onPause returns.
        iEditor.commit();
    }

    /**
     * Parses the "char" field of the "AT_get_AnalyseData_A2Result" entry. On a SOAP fault it shows
     * a toast through the handler and starts Home, then still reads whatever the handler has
     * parsed.
     */
    private List<AnalyzerItem> prepareData(HashMap<String, HashMap<String, String>> p_data) {
        try {
            _responseHandler.handle(p_data.get("AT_get_AnalyseData_A2Result").get("char"));
        } catch (SoapFaultException e2) {
            _message = getString(R.string.connection);
            _handler.post(_rShowMessage);
            startActivity(getUserInfoIntent(this, Home.class));
            e2.printStackTrace();
        }
        _dataAccessor.setRawdata(_responseHandler.getParsedData());
        List<AnalyzerItem> listAnalyzerItem = new ArrayList<AnalyzerItem>();

        // With no "Row" entry the list stays empty. When opened with "fromwuw", the screen returns
        // to Analyzer and finishes; otherwise _noData makes showData switch to the nodata layout.
        if (!_dataAccessor.containsKey("Row")) {
            boolean iFromWuW = getIntent().getBooleanExtra("fromwuw", false);
            if (iFromWuW) {
                startActivity(new Intent(AnalyzerDetail.this, Analyzer.class));
                backToAnalysis = true;
                finish();
            } else {
                _noData = true;
            }
        } else {

            // One item per known metric, with row attributes looked up by keys built from the
            // metric id; id "12" reads Metric12, Var12, VarInv12 and Rat12.
            for (String iMetricId : _metrics.keySet()) {
                AnalyzerItem analysisItem = new AnalyzerItem();
                analysisItem.setName(_metrics.get(iMetricId).getName());
                analysisItem.setMetric(_dataAccessor.getAttribute("Row", "Metric" + iMetricId));
                analysisItem.setVar(_dataAccessor.getAttribute("Row", "Var" + iMetricId));
                analysisItem.setInverse(_dataAccessor.getAttribute("Row", "VarInv" + iMetricId));
                analysisItem.setRatio(_dataAccessor.getAttribute("Row", "Rat" + iMetricId));
                analysisItem.setId(iMetricId);
                analysisItem.setPosition(_metrics.get(iMetricId).getPosition());
                analysisItem.setIdAnalysis(_analyzerContext.getAnalysisId());
                listAnalyzerItem.add(analysisItem);
                // The list is re-sorted after every add, so its final order is whatever
                // AnalyzerItem's ordering defines.
                Collections.sort(listAnalyzerItem);
            }
        }
        // The total variation of the current metric comes from the "Total" entry; showData parses
        // the number before "%".
        _totalVariation = _dataAccessor.getAttribute("Total", "Var" + _analyzerContext.getMetric());
        return listAnalyzerItem;
    }

    /**
     * Runs on a worker thread. It makes the tapped item's metric the current one, then picks the
     * range: 90 days if button b2 is visible, else 365 if b3 is visible, else 30. It requests 50
     * lines from that many days before the start date up to the end date.
     */
    private void reloadGraph(final int p_position) {
        Boolean iStopGraph = false;
        _loading = true;
        String iPeriod = "Custom";
        _analyzerContext.setMetric(_analyserAdapter.getItems().get(p_position).getId());
        String[] metric = new String[1];
        metric[0] = _analyzerContext.getMetric();
        int iDayCount = 30;
        try {

            Button iButton90 = (Button) findViewById(R.id.b2);
            if (iButton90.getVisibility() == View.VISIBLE) {
                iDayCount = 90;
            } else {
                Button iButton365 = (Button) findViewById(R.id.b3);
                if (iButton365.getVisibility() == View.VISIBLE) {
                    iDayCount = 365;
                }
            }

            requestGraph(_analyzerContext.getSiteId(), _analyzerContext.getAnalysisId(), getPreviousDay(iDayCount), _analyzerContext.getEndDate(), "50",
                    metric, _page, iPeriod, getPhoneLanguage(), _analyzerContext.getElement());
        } catch (ClientProtocolException e1) {
            _error = getString(R.string.connection);
            postError();
            _thread.interrupt();
        } catch (SoapFaultException e1) {

            _handler.post(new Runnable() {
                public void run() {
                    hideGraph();
                }
            });
            iStopGraph = true;
        } catch (IOException e1) {
            _error = getString(R.string.connection);
            postError();
            _thread.interrupt();

        } catch (noInternetConnectionException e1) {
            _error = getString(R.string.connection);
            postError();
            _thread.interrupt();
        }

        // After a connection error updateGraph still runs; it hides the progress bar and
        // redisplays the previous bitmap, because _bitmapGraph was not reassigned.
        if (!iStopGraph) {
            _handler.post(new Runnable() {
                public void run() {
                    updateGraph();
                }
            });
        }
    }

    /**
     * Needs _metrics loaded, since its size is passed as a string to the all-metrics request. It
     * then tags the analysis, builds _items from the response and sets _dataChanged so that
     * showData refreshes the adapter.
     */
    protected void requestDefaultAnalyzerData() throws ClientProtocolException, SoapFaultException, IOException, noInternetConnectionException {
        _webServiceCaller.requestAnalyzerDataAllMetrics(_analyzerContext.getSiteId(), _analyzerContext.getAnalysisId(), _analyzerContext.getStartDate(),
                _analyzerContext.getEndDate(), _metrics.size() + "", _page, getPeriodForAPI(), getPhoneLanguage(), _analyzerContext.getElement());
        tag(_analyzerContext.getAnalysisId());
        HashMap<String, HashMap<String, String>> data = _webServiceCaller.getResponseHandler().getParsedData();
        _items = prepareData(data);

        _dataChanged = true;
    }

    /**
     * Maps the French period labels to API names, so "Mois" becomes "Month". Any other value, such
     * as an already English "Day", is passed through unchanged.
     */
    protected final String getPeriodForAPI() {

        String period = _analyzerContext.getPeriod();
        if (period.equals("Jour")) {
            period = "Day";
        } else if (period.equals("Mois")) {
            period = "Month";
        } else if (period.equals("Semaine")) {
            period = "Week";
        } else if (period.equals("Trimestre")) {
            period = "Quarter";
        } else if (period.equals("Ann\u00e9e")) {
            period = "Year";
        }
        return period;
    }

    /**
     * In realtime mode it only posts hideGraph and leaves _bitmapGraph untouched; otherwise it
     * fetches the graph and decodes it into _bitmapGraph for a later showGraph or updateGraph.
     */
    protected void requestGraph(String p_siteId, String p_analysisId, String p_startDate, String p_endDate, String pLineCount, String[] pMetric, int p_page,
                                String pPeriod, String pLanguage, String pElement) throws ClientProtocolException, SoapFaultException, IOException,
            noInternetConnectionException {

        // if realtime selected then hide the graph
        SharedPreferences iPrefs = getSharedPreferences("analyzer", Context.MODE_PRIVATE);
        boolean isRealTime = iPrefs.getBoolean("realtime", false);

        if (isRealTime) {
            _handler.post(new Runnable() {
                public void run() {
                    hideGraph();
                }
            });
        } else {
            _webServiceCaller.requestAnalyzerGraph(p_siteId, p_analysisId, p_startDate, p_endDate, pLineCount, pMetric, p_page, pPeriod, pLanguage, pElement,
                    null);
            _bitmapGraph = prepareGraph(_webServiceCaller.getResponseHandler().getParsedData());
        }

    }
    /**
     * Display a message.
     *
     * @param p_message
     */
    @Override
    protected void showMessage(String p_message) {
        Toast.makeText(this, p_message, Toast.LENGTH_LONG).show();
    }

    /**
     * If the current site id is missing from _sites, it loads mobile sites first and, if still
     * missing, analyzer sites. It then fills the header with "category : name site" and the period
     * and element.
     */
    private void updateContext() throws ClientProtocolException, SoapFaultException, IOException, noInternetConnectionException {
        if (_sites.get(_analyzerContext.getSiteId()) == null) {
            requestMobileSite();
            if (_sites.get(_analyzerContext.getSiteId()) == null) {
                requestAnalyzerSite();
            }
        }

        TextView viewContext = (TextView) findViewById(R.id.contextparent);

        viewContext.setText(_analysis.get(_analyzerContext.getAnalysisId()).getCategory() + " : " + _analysis.get(_analyzerContext.getAnalysisId()).getName()
                + " " + _sites.get(_analyzerContext.getSiteId()).getName());
        // The header text is scaled horizontally by the factor resize returns, so it fits on one
        // line.
        viewContext.setTextScaleX(resize(viewContext, 0.6f));

        TextView iDates = (TextView) findViewById(R.id.contextdates);
        iDates.setText(getPeriodVs(false) + " | " + getString(R.string.element) + " : " + _analyzerContext.getElementName());
        iDates.setTextScaleX(resize(iDates, 0.6f));

        // initialize the graph's buttons
        initGraphButtons();
    }

    /**
     * Called after reloadGraph; it clears the loading flag, hides the progress bar and shows the
     * current bitmap.
     */
    protected void updateGraph() {
        _loading = false;
        _progress.setVisibility(View.INVISIBLE);

        ImageView imv = (ImageView) findViewById(R.id.graphique);
        imv.setImageBitmap(_bitmapGraph);
        imv.setVisibility(View.VISIBLE);
        imv.invalidate();
    }

    protected void showGraph() {

        if (!_noData) {
            closeDialog();
            Button iButton = (Button) findViewById(R.id.b1);
            // For the year period the range buttons are hidden; the b1 null check covers layouts
            // without them.
            if (iButton != null && _analyzerContext.getPeriod().equals(getString(R.string.year))) {
                hideAllGraphButtons();
            }
            if (_progress != null) {
                _progress.setVisibility(View.INVISIBLE);
            }
            _loading = false;

            ImageView imv = (ImageView) findViewById(R.id.graphique);
            imv.setImageBitmap(_bitmapGraph);

            // if in portrait
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // The portrait lock set by _rOrientation is released only when the realtime grid
                // is absent or gone; in realtime mode the screen stays in portrait.
                if (_gridViewRealtime == null || _gridViewRealtime.getVisibility() == View.GONE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
    }

    protected void showData() throws ClientProtocolException, SoapFaultException, IOException, noInternetConnectionException {
        closeDialog();

        // Switching to the nodata layout removes the contextdates view, so the rest of this method
        // is skipped.
        if (_noData) {
            setContentView(R.layout.nodata);
        }
        if (findViewById(R.id.contextdates) != null) {
            // set analysis
            updateContext();
            // The adapter is refilled only when no orientation change is flagged.
            if (!_orientationChanged) {
                _orientationChanged = false;
                try {
                    // A total like "12.5%" gives 12.5; a null or unparsable value sets 0.
                    _analyserAdapter.setTotal(Float.parseFloat(_totalVariation.split("%")[0]));
                } catch (Exception e) {
                    _analyserAdapter.setTotal(0.0f);
                }
                // New data replaces the adapter's list. An empty adapter list is also filled from
                // _items, which covers the first display.
                if (_dataChanged) {
                    // set adapter with the items retrieved
                    _analyserAdapter.getItems().clear();
                    _analyserAdapter.getItems().addAll(_items);
                    _analyserAdapter.notifyDataSetChanged();
                }
                if (_analyserAdapter.getItems().isEmpty()) {
                    _analyserAdapter.getItems().addAll(_items);
                    _analyserAdapter.notifyDataSetChanged();

                }
            }
            initFavouriteButton();
            // Tapping a row highlights it and starts reloadGraph on a new thread. That thread is
            // kept in the listener's own _thread field, not in the activity's.
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                private Thread _thread;

                public void onItemClick(AdapterView<?> p_arg0, View p_arg1, int p_pos, long p_arg3) {
                    _analyserAdapter.setSelectedPosition(p_pos);
                    _analyserAdapter.notifyDataSetChanged();

                    final int position = p_pos;
                    _thread = new Thread() {
                        @Override
                        public void run() {

                            reloadGraph(position);
                        }
                    };
                    _progress.setVisibility(View.VISIBLE);

                    _thread.start();
                }
            });
            resizeListView();

        }
    }

    /**
     * Finds the analysis with the given id and, when its label is non-null and differs from the
     * last one sent, sends a page tag "label::Item_details". The tag carries the client number
     * from the "profile" preferences, or "0" when none is stored.
     */
    private void tag(final String pAnalyseId) {
        List<Analysis> lAllAnalyse = new ArrayList<Analysis>();

        lAllAnalyse.addAll(_analysis.values());
        for (int i = 0; i < lAllAnalyse.size(); i++) {

            Analysis iAnalysis = lAllAnalyse.get(i);
            if (iAnalysis.getId().equals(pAnalyseId)) {
                if ((iAnalysis.getLabelTag() != null && !iAnalysis.getLabelTag().equals(_lastLabelTag))) {
                    // The tracker is re-initialised before every send, replacing the instance
                    // onCreate created.
                    AnalyzerDetail.attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);

                    ATParams atp = new ATParams();

                    atp.setPage(iAnalysis.getLabelTag() + "::" + "Item_details");

                    atp.put("an", getSharedPreferences("profile", Context.MODE_PRIVATE).getString("numClient",
                            "0"));

                    // send tag
                    atp.xt_sendTag();
                    // Remembering the label stops the same analysis from being tagged again on
                    // each reload.
                    _lastLabelTag = iAnalysis.getLabelTag();
                }
                break;
            }

        }

    }
}
