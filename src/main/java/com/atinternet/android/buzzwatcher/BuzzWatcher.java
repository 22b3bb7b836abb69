/*
 * Fetches pages of articles from a web service on worker threads and shows them in a list, adding
 * each new page when the user scrolls to the end. onCreate sends a page tag, sets up the shared
 * state and calls requestArticles, whose worker runs prepareBuzzView: type sources are loaded when
 * needed, then prepareArticles requests one page and prepareData turns the response into articles.
 * Workers never touch views; they post the Runnables built in initHandler to _handler, which runs
 * them on the UI thread. _listArticles holds the latest fetched page, and _page counts the pages
 * requested. _isLoading, _isReady, _waitingForMore and _noData let the scroll listener and the
 * workers agree on when a page is appended or fetched. onPause and
 * onRetainNonConfigurationInstance save the perimeter, the filters and the list for the next
 * instance.
 */
package com.atinternet.android.buzzwatcher;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.atinternet.android.BuzzDialog;
import com.atinternet.android.FullScreenDialog;
import com.atinternet.android.R;
import com.atinternet.android.data.BuzzArticle;
import com.atinternet.android.data.BuzzOrientationData;
import com.atinternet.android.home.ATLogin;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

/**
 * Activity responsible to query and display the data from Buzzwatcher
 */
public class BuzzWatcher extends BuzzActivity
{
    /**
     * Static and set again by ATTag.init each time a tag is sent, in onCreate and in
     * onCreateDialog.
     */
    public static ATTag attag = null;
    /**
     * Classical onCreate Method we sent a tag here and fill our ListView
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each creation, including one after a rotation, sends one page tag; the "numClient" value
        // from the "profile" preferences is sent under "an", or "0" when it is missing.
        attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE,ATTag.OfflineMode.OfflineModeRequired);
        ATParams atp = new ATParams();
        atp.setPage("Buzzwatcher::Media_coverage");
        atp.put("an",this.getSharedPreferences("profile", MODE_PRIVATE).getString("numClient","0"));
        atp.xt_sendTag();
        // Android only accepts window features requested before setContentView, so this call must
        // stay above it.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        _listArticles = new Vector<BuzzArticle>();
        getStateChangeData();
        setContentView(R.layout.buzzlist);
        _progressBar = (ProgressBar) findViewById(R.id.progress_small);
        getContext();
        // Both calls must come before requestArticles, because its worker uses _webServiceCaller
        // and posts the Runnables created in initHandler.
        initWebServiceCaller();
        initHandler();

        // The adapter keeps this vector object. Each later fetch assigns a fresh vector to
        // _listArticles, so new rows reach the adapter only through the addAll calls in
        // updateResultsInUi and in the scroll listener.
        _buzzListAdapter = new BuzzListAdapter(this, this._listArticles);

        requestArticles();
    }

    /**
     * Prepare a thread to query the buzz articles online
     */
    private void requestArticles()
    {
        _thread = new Thread()
        {
            public void run()
            {
                // After a rotation (_isOrientationChanged set), the list handed over is shown and
                // nothing is fetched, unless that list is empty and no-data was not flagged. For
                // example, a rotation with 20 articles retained skips the request and only posts
                // the two UI updates below.
                if(!BuzzWatcher.this._isOrientationChanged || (BuzzWatcher.this._listArticles.isEmpty() && !BuzzWatcher.this._noData))
                {
                    // Locks the screen to portrait while the request runs; updateResultsInUi
                    // switches back to sensor orientation.
                    _handler.post(_rOrientation);
                    try
                    {
                        // On any of the exceptions below, _listArticles keeps its previous value,
                        // and _error holds the text that showError will display.
                        _listArticles = prepareBuzzView();
                    }
                    catch(ClientProtocolException e)
                    {
                        _error = getString(R.string.connection);
                        _handler.post(_rShowError);
                    }
                    catch(SoapFaultException e)
                    {
                        // The fault message is read from the caller's last parsed response, which
                        // replaces the data held by the shared _dataAccessor.
                        _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
                        _error = _dataAccessor.getChar("faultstring");
                        _handler.post(_rShowError);
                    }
                    catch(noInternetConnectionException e)
                    {
                        _error = getString(R.string.connection);
                        _handler.post(_rShowError);
                    }
                    catch(IOException e)
                    {
                        _error = getString(R.string.connection);
                        _handler.post(_rShowError);
                    }
                }
                // Posted whatever the outcome, so the dialog is closed and the orientation lock
                // released even after an error. The handler runs these in the order posted, so the
                // context is shown before the list is updated.
                _handler.post(_rUpdateContext);
                _handler.post(_rUpdateResults);
            }
        };
        // The loading dialog is opened on the UI thread before the worker starts;
        // updateResultsInUi closes it.
        showLoadingDialog();
        _thread.start();
    }

    /**
     * Init various Runnable needed in this Activity
     */
    private void initHandler()
    {
        // A Handler built without a Looper binds to the thread that creates it, which is the UI
        // thread here because initHandler runs from onCreate.
        _handler = new Handler();
        this._rUpdateResults = new Runnable()
        {
            public void run()
            {
                updateResultsInUi();
            }
        };
        this._rUpdateContext = new Runnable()
        {
            public void run()
            {
                updateContext();
            }
        };
        this._rShowError = new Runnable()
        {
            public void run()
            {
                showError();
            }
        };
        this._rOrientation = new Runnable()
        {
            public void run()
            {
                BuzzWatcher.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        };
    }

    /**
     * Update the context TextViews with information about the current buzz perimeter loaded
     */
    protected void updateContext()
    {
        TextView txtContext = (TextView)findViewById(R.id.buzzctx1);
        // Each site entry holds the label at index 0 and the id at index 1. If no id matches, both
        // text views keep their earlier text.
        for(String[] site : _user.getBuzzSites())
        {
            if(site[1].equals(this._buzzAnalysis.getSiteId()))
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                // applyPattern reads the fixed ASCII pattern letters, whatever the default locale.
                simpleDateFormat.applyPattern("yyyy-MM-dd");
                Date d = null;
                try
                {
                    // Only the part before "T" is parsed, e.g. "yyyy-MM-ddT00:00:00" becomes
                    // "yyyy-MM-dd". If parsing fails, d stays null and the date line is emptied.
                    d = simpleDateFormat.parse(_buzzAnalysis.getDate().split("T")[0]);
                }
                catch(ParseException e)
                {
                    e.printStackTrace();
                }
                // The long date follows the locale of the current configuration rather than the
                // pattern used for parsing.
                SimpleDateFormat longDateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG, this.getResources().getConfiguration().locale);
                txtContext.setText(site[0]);
                TextView txtDate = (TextView)findViewById(R.id.buzzctx2);
                txtDate.setText(d == null ? "" : longDateFormat.format(d));
                break;
            }
        }
    }

    /**
     * After processing the buzz datas update the ListView
     */
    protected void updateResultsInUi()
    {
        this._progressBar.setVisibility(View.INVISIBLE);
        this.setProgressBarIndeterminateVisibility(false);
        // _noData together with a page counter below 2 means the very first page came back without
        // rows, so the whole layout becomes the no-data screen. After later pages, the list stays
        // and only further paging stops.
        if(this._noData && this._page < 2)
        {
            this.setContentView(R.layout.nodata);
            closeDialog();
        }
        else
        {
            closeDialog();
            // _waitingForMore is set in onResume, and by the scroll listener when the user reaches
            // the end before a page is ready. The page just fetched is appended here directly
            // instead of waiting for the next scroll.
            if(this._waitingForMore)
            {
                this._waitingForMore = false;
                // Same test as in requestArticles. After a rotation with retained data nothing was
                // fetched, so nothing is appended and the rotation flag is only cleared.
                if(!this._isOrientationChanged || (this._listArticles.isEmpty() && !this._noData))
                {
                    this._buzzListAdapter.getListArticles().addAll(this._listArticles);
                    // This page is already shown, so _isReady is cleared; prepareMoreArticles then
                    // fetches the next page ahead and sets _isReady again when it is done.
                    this._isReady = false;
                    this._buzzListAdapter.notifyDataSetChanged();
                    prepareMoreArticles();
                }
                else
                {
                    this._isOrientationChanged = false;
                }
            }
        }
        // Releases the portrait lock set by _rOrientation.
        if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        this._isNewPerimeter = false;
    }

    /**
     * Query the server to load the typeSources corresponding to the type of source selected
     */
    protected void getTypesSources()
    {
        // This runs on the worker thread inside prepareBuzzView. Errors post a message and skip
        // the parsing below, so the filters and type source already known are kept.
        try
        {
            this._webServiceCaller.requestTypeSource(this._buzzAnalysis.getSiteId(), getPhoneLanguage());
        }
        catch(ClientProtocolException e)
        {
            this._error = getString(R.string.connection);
            this._handler.post(this._rShowError);
            return;
        }
        catch(SoapFaultException e)
        {
            this._dataAccessor.setRawdata(this._webServiceCaller.getResponseHandler().getParsedData());
            this._error = this._dataAccessor.getChar("faultstring");
            this._handler.post(this._rShowError);
            return;
        }
        catch(IOException e)
        {
            this._error = getString(R.string.connection); this._handler.post(this._rShowError); return;
        }
        catch(noInternetConnectionException e)
        {
            this._error = getString(R.string.connection); this._handler.post(this._rShowError); return;
        }
        this._dataAccessor.setRawdata(this._webServiceCaller.getResponseHandler().getParsedData());
        String s = "";
        this._listFilters = new ArrayList<String[]>();
        // The loop bound is inclusive: the stored node size is treated as the highest index. The
        // first node has no suffix, so a size of 2 reads TypeSource, TypeSource1 and TypeSource2
        // and builds s as "A-B-C" from their texts.
        for(int i = 0; i <= this._webServiceCaller.getResponseHandler().getNodesSizes().get("XBuzzTypeSource").intValue(); i++)
        {
            String typeSourceKey = "TypeSource" + i;
            String libelleKey = "Libelle" + i;
            if(i == 0)
            {
                typeSourceKey = "TypeSource";
                libelleKey = "Libelle";
                s = s.concat(this._dataAccessor.getChar(typeSourceKey));
            }
            else
            {
                s = s.concat("-");
                s = s.concat(this._dataAccessor.getChar(typeSourceKey));
            }
            // Each filter pairs the display label with the "char" attribute of the matching
            // TypeSource node.
            String filter[] = {
                    this._dataAccessor.getChar(libelleKey), this._dataAccessor.getAttribute(typeSourceKey, "char")
            };
            this._listFilters.add(filter);
        }

        // The joined list of all type sources is used only when no type source is set, so one
        // already chosen stays after a new perimeter is loaded.
        if(this._buzzAnalysis.getTypeSource() == null)
        {
            this._buzzAnalysis.setTypeSource(s);
        }
    }

    /**
     * Override of resume method to prepare the view
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // A new web service caller is set up on every resume, and the progress indicators are
        // hidden.
        this.initWebServiceCaller();
        this._progressBar.setVisibility(View.INVISIBLE);
        this.setProgressBarIndeterminateVisibility(false);
        this._isLoading = false;
        // With _waitingForMore set, the next updateResultsInUi appends its page directly.
        this._waitingForMore = true;
        // onPause pointed _listArticles at the adapter's own list; if _isReady stayed true, the
        // scroll listener would append that list to itself and double every row.
        this._isReady = false;
    }

    /**
     * Override of the start method to set Clickable the ListView and attach click and scroll listeners
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // The adapter and both listeners are attached again on every start.
        setListAdapter(this._buzzListAdapter);
        ListView listview = getListView();
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setTextFilterEnabled(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parentAdapterView, View v, int position, long id)
            {
                // The row position is used as the dialog id, and onCreateDialog indexes the
                // adapter list with it. Android builds a managed dialog once per id and then
                // reuses it.
                showDialog(position);
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                // True when the last row is visible. The first test rules out an empty list (0 < 0
                // is false). For example, with 20 rows, first visible 14 and 6 visible, 14 + 6 =
                // 20 triggers it.
                if(firstVisibleItem < totalItemCount
                        && firstVisibleItem + visibleItemCount == totalItemCount)
                {
                    // The server reported no more rows, so the spinners are hidden and no fetch
                    // starts.
                    if(BuzzWatcher.this._noData)
                    {
                        BuzzWatcher.this._progressBar.setVisibility(View.INVISIBLE);
                        BuzzWatcher.this.setProgressBarIndeterminateVisibility(false);
                    }
                    else
                    {
                        // A page fetched ahead is waiting. It is appended now, and the next page
                        // is fetched unless a worker is still loading.
                        if(_isReady)
                        {
                            BuzzWatcher.this._progressBar.setVisibility(View.INVISIBLE);
                            BuzzWatcher.this.setProgressBarIndeterminateVisibility(false);
                            _buzzListAdapter.getListArticles().addAll(_listArticles);
                            _isReady = false;
                            _buzzListAdapter.notifyDataSetChanged();
                            if(!_isLoading)
                            {
                                prepareMoreArticles();
                            }

                        }
                        else
                        {
                            // Nothing is ready yet, so the spinners are shown. _waitingForMore
                            // makes updateResultsInUi append the page as soon as the fetch ends.
                            BuzzWatcher.this.setProgressBarIndeterminateVisibility(true);
                            BuzzWatcher.this._progressBar.setVisibility(View.VISIBLE);
                            BuzzWatcher.this._waitingForMore = true;
                            if(!_isLoading)
                            {
                                prepareMoreArticles();
                            }
                        }
                    }

                }
            }
        });
        listview.scrollBy(0, 0);
    }

    /**
     * Override required to save our datas like the list, the page...
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Android calls this after onPause, which has pointed _listArticles at the adapter's full
        // list, so every row shown is handed to the next instance with the page counter and the
        // no-data flag.
        BuzzOrientationData data = new BuzzOrientationData();
        data.setListArticles(_listArticles);
        data.setPage(_page);
        data._isNoData = _noData;
        return data;
    }

    /**
     * Dialog which will display detailed information about an article
     *
     * @param p_id
     */
    @Override
    protected Dialog onCreateDialog(int p_id)
    {
        // Because Android builds a managed dialog only once per id, this detail tag is sent the
        // first time each row is opened, not on every opening.
        attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE,ATTag.OfflineMode.OfflineModeRequired);
        ATParams atp = new ATParams();
        atp.setPage("Buzzwatcher::Media_coverage_details");
        atp.put("an",this.getSharedPreferences("profile", MODE_PRIVATE).getString("numClient","0"));
        atp.xt_sendTag();
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.readarticle,
                (ViewGroup)findViewById(R.layout.buzzlist));
        ImageView type = (ImageView)view.findViewById(R.id.articletype);
        // p_id is the row position, so the article is read from the adapter's list, not from
        // _listArticles, which only holds the last page.
        type.setImageResource(this._buzzListAdapter.getListArticles().get(p_id).chooseIcon());
        TextView author = (TextView)view.findViewById(R.id.articleauthor);
        TextView content = (TextView)view.findViewById(R.id.articlecontent);
        TextView title = (TextView)view.findViewById(R.id.articletitle);
        TextView date = (TextView)view.findViewById(R.id.articledate);
        TextView link = (TextView)view.findViewById(R.id.articlelink);

        author.setText(this._buzzListAdapter.getListArticles().get(p_id).getAuthor());
        content.setText(this._buzzListAdapter.getListArticles().get(p_id).getDescription());
        title.setText(this._buzzListAdapter.getListArticles().get(p_id).getRetombe());
        date.setText(this._buzzListAdapter.getListArticles().get(p_id).getDate());
        link.setText(this._buzzListAdapter.getListArticles().get(p_id).getURL());

        //need to make sure Linkify is enabled for every TextView
        Linkify.addLinks(author, Linkify.ALL);
        Linkify.addLinks(content, Linkify.ALL);
        Linkify.addLinks(title, Linkify.ALL);
        Linkify.addLinks(date, Linkify.ALL);
        Linkify.addLinks(link, Linkify.ALL);

        // The dialog gets REPORT_MENU_ID, and its window is widened to fill the screen in both
        // directions.
        FullScreenDialog alertDialog = new BuzzDialog(this, REPORT_MENU_ID);
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

        wmlp.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        wmlp.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        alertDialog.setCanceledOnTouchOutside(true);//to quit the dialog by touching outside
        alertDialog.setContentView(view);
        alertDialog.getWindow().setAttributes(wmlp);

        return alertDialog;
    }

    /**
     * Load the next page of articles in a background thread
     */
    private void prepareMoreArticles()
    {
        _thread = new Thread()
        {
            public void run()
            {
                // A failed fetch leaves an empty page, so no article already shown is appended
                // again.
                _listArticles = new Vector<BuzzArticle>();
                try
                {
                    // The page string is built before prepareArticles raises _page, so the request
                    // asks for the counter's old value. For example, with _page at 1, page "1" is
                    // requested and _page becomes 2.
                    _listArticles = prepareArticles(_buzzAnalysis.getSiteId(),
                            _buzzAnalysis.getAllKeywords(), "" + _page, _buzzAnalysis.getTypeSource(),
                            _buzzAnalysis.getKeyword(), _buzzAnalysis.getCategory());
                }
                catch(ClientProtocolException e)
                {
                    _error = (getString(R.string.connection));
                    _handler.post(_rShowError);
                }
                catch(SoapFaultException e)
                {
                    _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
                    _error = (_dataAccessor.getChar("faultstring"));
                    _handler.post(_rShowError);
                }
                catch(noInternetConnectionException e)
                {
                    _error = (getString(R.string.connection)); _handler.post(_rShowError);
                }
                catch(IOException e)
                {
                    _error = (getString(R.string.connection)); _handler.post(_rShowError);
                }
                // These flags are set even after an error, so an empty page counts as ready and
                // the next scroll appends nothing before fetching again.
                _isLoading = false;
                _isReady = true;
                _handler.post(_rUpdateResults);
            }
        };
        // The loading flag is set before the thread starts, so a second scroll callback at the end
        // of the list starts no second fetch.
        _isLoading = true;
        _thread.start();

    }

    /**
     * When the activity is paused we interrupt the thread and save datas required
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // interrupt only sets the worker's interrupt flag, and its posts to _handler may still
        // arrive after the pause.
        if(this._thread != null)
        {
            this._thread.interrupt();
        }
        // A page fetched ahead and not shown yet is dropped below, so the page counter steps back
        // and the next scroll to the end fetches it again.
        if(this._isReady)
        {
            this._page--;
        }
        // Points _listArticles at every row shown, so onRetainNonConfigurationInstance hands over
        // the whole list.
        this._listArticles = this._buzzListAdapter.getListArticles();
        SharedPreferences pref = getSharedPreferences("buzzanalysis", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The perimeter is saved with "newperimeter" false, so it is treated as already loaded.
        editor.putBoolean("newperimeter", false).putString("siteid", this._buzzAnalysis.getSiteId())
                .putString("ak", this._buzzAnalysis.getAllKeywords()).putString("kw",
                this._buzzAnalysis.getKeyword()).putString("cat",
                this._buzzAnalysis.getCategory()).putString("typesource",
                this._buzzAnalysis.getTypeSource()).putString("date", this._buzzAnalysis.getDate());
        Vector<String[]> listSites = this._user.getBuzzSites();
        // Only the site count is stored. The filters are written as filter0/filterid0,
        // filter1/filterid1 and so on, and the sites as buzzsitelabelN/buzzsiteidN.
        editor.putInt("sitesize", listSites.size());
        int j = 0;
        for(String temp[] : this._listFilters)
        {
            editor.putString("filter" + j, temp[0]).putString("filterid" + j, temp[1]);
            j++;
        }
        j = 0;
        for(String temp[] : listSites)
        {
            editor.putString("buzzsitelabel" + j, temp[0]).putString("buzzsiteid" + j, temp[1]);
            j++;
        }
        editor.commit();
    }

    /**
     * Function which will prepare a buzz view through a series of subquery
     *
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws noInternetConnectionException
     * @throws SoapFaultException
     */
    private Vector<BuzzArticle> prepareBuzzView() throws ClientProtocolException, IOException,
            noInternetConnectionException, SoapFaultException
    {
        // Type sources are fetched when none is known yet or when the perimeter changed; errors
        // there are posted, and the article request still goes ahead.
        if(this._buzzAnalysis.getTypeSource() == null || this._isNewPerimeter)
        {
            getTypesSources();
        }
        return prepareArticles(this._buzzAnalysis.getSiteId(),
                this._buzzAnalysis.getAllKeywords(), "" + this._page,
                this._buzzAnalysis.getTypeSource(), this._buzzAnalysis.getKeyword(), this._buzzAnalysis.getCategory());
    }

    /**
     * Function to query the xml datas through the web service , parse it and send the data to prepareData()
     *
     * @param p_siteId
     * @param p_allKeywords
     * @param p_page
     * @param p_typeSource
     * @param p_keyword
     * @param p_keywordCategory
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws noInternetConnectionException
     * @throws SoapFaultException
     */
    private Vector<BuzzArticle> prepareArticles(String p_siteId, String p_allKeywords,
                                                String p_page, String p_typeSource, String p_keyword, String p_keywordCategory)
            throws ClientProtocolException, IOException, noInternetConnectionException,
            SoapFaultException
    {
        Calendar calendar = Calendar.getInstance();
        // The counter is raised before the request, so each call moves it forward by one, even
        // when the request fails.
        _page++;
        Date date = calendar.getTime();
        // Date counts years from 1900 and months from 0, hence the offsets. Day 7 becomes "07" and
        // month index 2 becomes "03", giving "yyyy-MM-ddT00:00:00" for today.
        int year = date.getYear() + 1900;
        String day = "";
        if(date.getDate() < 10)
        {
            day = "0" + date.getDate();
        }
        else
        {
            day = "" + date.getDate();
        }
        String month = "";
        if(date.getMonth() + 1 < 10)
        {
            month = "0" + (date.getMonth() + 1);
        }
        else
        {
            month = "" + (date.getMonth() + 1);
        }
        this._buzzAnalysis.setDate(year + "-" + month + "-" + day + "T00:00:00");
        // Start and end are both today at "Day" granularity, with LINE_COUNT rows per page and the
        // page given by p_page.
        this._webServiceCaller.requestBuzzData("0", getPhoneLanguage(), p_siteId,
                this._buzzAnalysis.getDate(), this._buzzAnalysis.getDate(), LINE_COUNT, p_page, "Day",
                p_allKeywords, p_typeSource, p_keywordCategory, p_keyword);
        return prepareData(this._webServiceCaller.getResponseHandler().getParsedData());
    }

    /**
     * Function to prepare the article list
     *
     * @param data
     * @return
     */
    private Vector<BuzzArticle> prepareData(HashMap<String, HashMap<String, String>> data)
    {
        // The SOAP envelope holds the result as a string, which _responseHandler parses a second
        // time into the rows read below.
        this._dataAccessor.setRawdata(data);
        try
        {
            // A SOAP fault posts an error and gives an empty page; the fault is not parsed as
            // articles, so it neither sets _noData nor stops paging.
            this._responseHandler.handle(this._dataAccessor.getChar("AT_get_AnalyseData_BuzzResult"));
        }
        catch(SoapFaultException e)
        {
            this._dataAccessor.setRawdata(this._webServiceCaller.getResponseHandler().getParsedData());
            this._error = this._dataAccessor.getChar("faultstring");
            this._handler.post(this._rShowError);
            // _thread is the worker running this call, so the fetch thread interrupts itself.
            this._thread.interrupt();
            return new Vector<BuzzArticle>();
        }
        this._dataAccessor.setRawdata(this._responseHandler.getParsedData());
        Vector<BuzzArticle> listArticles = new Vector<BuzzArticle>();
        // No "Row" key sets _noData, which stops paging in the scroll listener and, on the first
        // page, brings up the no-data layout.
        if(!this._dataAccessor.containsKey("Row"))
        {
            this._noData = true;
        }
        else
        {
            Integer size = this._responseHandler.getNodesSizes().get("Row");
            if(size != null)
            {
                // Inclusive bound as in getTypesSources: a size of 2 reads Row, Row1 and Row2. A
                // null size leaves the list empty without setting _noData.
                for(int i = 0; i <= size.intValue(); i++)
                {
                    String keyRow = "Row" + i;
                    if(i == 0)
                    {
                        keyRow = "Row";
                    }
                    BuzzArticle article = new BuzzArticle();
                    article.setRetombe(this._dataAccessor.getAttribute(keyRow, "Dim1"));
                    article.setAuthor(this._dataAccessor.getAttribute(keyRow, "Dim2"));
                    article.setDescription(this._dataAccessor.getAttribute(keyRow, "Dim4"));
                    article.setDate(this._dataAccessor.getAttribute(keyRow, "Dim6"));
                    article.setURL(this._dataAccessor.getAttribute(keyRow, "Dim7"));
                    article.setSupport(this._dataAccessor.getAttribute(keyRow, "Dim3"));
                    article.setNbocc(this._dataAccessor.getAttribute(keyRow, "Metric446"));
                    article.setNbview(this._dataAccessor.getAttribute(keyRow, "Metric456"));
                    listArticles.add(article);
                }
            }
        }
        return listArticles;
    }
}
