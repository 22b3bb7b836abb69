/*
 * Shows one web-analytics analysis for a site: a scrollable list of result rows, a total with a
 * coloured variation arrow, a context header and a graph. onCreate starts a worker thread that
 * fetches the analysis list, sites, metrics and the first data page through the web-service
 * caller, then posts Runnables to a main-thread Handler, because views can only be touched there.
 * prepareData turns each reply into AnalyzerItem rows and sets the shared total fields and the
 * _noData/_noMoreData flags that createTotal, showData and the scroll loader read. Scrolling
 * fetches further pages on new threads, guarded by _loading. onPause saves the current context and
 * the cached lists to the "analyzer" preferences.
 */
package com.atinternet.android.analyzer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.atinternet.android.webservice.DataAccessor;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

/**
 * The _-prefixed fields and helpers used here without being declared (_items, _handler,
 * _analyzerContext, showLoadingDialog and others) are inherited from AnalyzerActivity and shared
 * between the UI thread and the loader threads.
 */
public class Analyzer extends AnalyzerActivity{

	/**
	 * Title progress bar: onScroll shows it when a further page is requested, and addItems hides
	 * it once that page is appended.
	 */
	private ProgressBar _progressBar;
	
	/**
	 * Posted by the scroll loader thread after a page arrives, so the adapter is appended on the
	 * UI thread.
	 */
	private Runnable _rAddItems;
	
	/**
	 * Set in prepareData when the first row's VarInv attribute for the current metric equals
	 * "True"; createTotal passes it to variation() to swap which sign counts as good.
	 */
	private boolean _isTotalInverse;

    /**
     * Label of the last page tag sent by tag(), so requesting the same analysis again does not
     * send a duplicate tag.
     */
    private String _lastLabelTag;
    
    /**
     * Set by prepareData when a page after the first has no Row; once true, onScroll stops
     * requesting pages, and nothing in this class resets it.
     */
    private boolean _noMoreData = false;

    /**
     * Static, so the instance is shared by every Analyzer; onCreate and tag() both reassign it.
     */
    public static ATTag attag = null;
  
    @Override
    public Object onRetainNonConfigurationInstance() {
       // Android hands this snapshot to the instance recreated after a configuration change such
       // as rotation, so loaded data can be reused instead of fetched again.
       return createOrientationData();
    }
    
    /**
     * Fills the total header from _total, _totalMetric and _totalVariation, which prepareData
     * sets. When _total is null (no rows have been parsed yet), the whole total layout is hidden
     * instead. It must run on the UI thread, which is why onCreate posts it and addItems calls it
     * directly.
     */
    private void createTotal(){
    	
    	TextView txtTotal = (TextView) findViewById(R.id.totalelements);
    	if (_total != null) {
    		
    		txtTotal.setText(_total + " | " +_totalMetric);
    		
    		// resize text if wider than its parent
    		txtTotal.setTextScaleX(resize(txtTotal,0.75f));
    		
    		TextView txtVariation = (TextView) findViewById(R.id.totalvar);
    		txtVariation.setText(_totalVariation);
    		ImageView imgVariation = (ImageView) findViewById(R.id.varimg);
    		
    		// NaN is kept when parsing fails, and variation() then returns null, so no arrow is
    		// drawn.
    		float totalVariation = Float.NaN;
    		
    		try {
    			// Example: "12,5%" becomes "12.5%", the split on "%" leaves "12.5", and the result
    			// is 12.5f; a null or non-numeric string falls into the empty catch.
    			totalVariation = Float.parseFloat(_totalVariation.replace(",", ".").split("%")[0]);
    		}catch (Exception e) {}
    		
    		// When there is no data, the arrow and the text colour are left unchanged.
    		if (!_noData) {
    			
    			Integer resImg = variation(_isTotalInverse, totalVariation, txtVariation);
    			if (resImg != null) {
    				imgVariation.setImageResource(resImg);
    			}
    		}
    	}else {
    		findViewById(R.id.totallayout).setVisibility(View.GONE);
    	}

    }

	/***
	 * Return variation arrow
	 * @param p_isTotalInverse if inverse metric or not
	 * @param p_totalVariation variation
	 * @param p_txtVariation variation textview
	 * @return
	 */
	public Integer variation(boolean p_isTotalInverse, float p_totalVariation, TextView p_txtVariation) {
		
        // Null means no arrow: the caller then keeps the previous image, and the text colour is
        // not touched.
        Integer arrow = null;
        if (Float.isNaN(p_totalVariation)) {
            arrow = null;
        } else if ((p_totalVariation > 0 && !p_isTotalInverse) || (p_totalVariation < 0 && p_isTotalInverse)) {
            // The magnitude picks the drawable: below 10 uses the "2" image, 10 or more uses the
            // "1" image, for both colours.
            if (Math.abs(p_totalVariation) < 10) {
                p_txtVariation.setTextColor(Color.rgb(0, 128, 0));
                arrow = R.drawable.variationverte2;
            } else {
                p_txtVariation.setTextColor(Color.rgb(0, 128, 0));
                arrow = R.drawable.variationverte1;
            }
        } else {
            if (Math.abs(p_totalVariation) < 10) {
                p_txtVariation.setTextColor(Color.rgb(255, 0, 0));
                arrow = R.drawable.variationrouge2;
            } else {
                p_txtVariation.setTextColor(Color.rgb(255, 0, 0));
                arrow = R.drawable.variationrouge1;
            }
        }
		return arrow;
	}
	
	/***
	 * Create Analysis Activity
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Create ATTag
        attag = ATTag.init(this,ATLogin.SUBDOMAIN,ATLogin.SITEID,ATLogin.SUBSITE);
        attag.setOfflineMode(ATTag.OfflineMode.OfflineModeRequired);
        _isDetail = false;

        _dataBase = new FavouritesDataBase(this);
		setContentView(R.layout.analyzer);
		
		this._progressBar = (ProgressBar) findViewById(R.id.progressTitle);
		_progress = (ProgressBar) findViewById(R.id.progress_small);
		
		// Restores data and context before the worker thread starts; that thread only fetches the
		// analyses, metrics, items and graph that are still null afterwards.
		getStateChangeData();
		
		getSavedPreference();
					
		// Must run before the grid listener and the worker thread are set up, since both post
		// _handler and the Runnables created here.
		initRunnables();
		
        // The realtime grid exists only in some layouts. When it does, a tap reloads everything
        // scrolled in so far as a single first page.
        _gridViewRealtime = (GridView) findViewById(R.id.refresh);
        if (_gridViewRealtime != null) {
            _gridViewRealtime.setClickable(true);
            _gridViewRealtime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {

                    _thread = new Thread() {
                        public void run() {
                            try {
                                // Asks for _totalLineCount lines on page 1, so one request covers
                                // every row that scrolling has loaded.
                                requestDefaultAnalyzerData(_totalLineCount, 1);
                            }
                            catch (ClientProtocolException e) {
                                _error = getString(R.string.connection);
                                postError();
                                interrupt();
                            }
                            catch (SoapFaultException e) {
                                // On a SOAP fault the parsed fault reply is loaded into the
                                // accessor, so its faultstring can be shown as the error.
                                _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler()
                                        .getParsedData());
                                _error = _dataAccessor.getChar("faultstring");
                                postError();
                                interrupt();
                            }
                            catch (IOException | noInternetConnectionException e) {
                                _error = getString(R.string.connection);
                                postError();
                                interrupt();
                            }

                            // Also reached after a caught failure, because the catch blocks do not
                            // return, so showData still closes the loading dialog.
                            _handler.post(_rShowData);
                        };
                    };
                    showLoadingDialog();
                    _thread.start();
                }
            });
            resizeListView();
        }

		_thread = new Thread(){
			public void run() {
				// The analysis list is fetched only if nothing was restored; without it nothing
				// else can run, hence the return after posting the error.
				if (_analysis == null) {
					try {
						requestAnalyzerAnalysis();
					} catch (Exception e1) {
						e1.printStackTrace();
						_error = getString(R.string.connection);
						postError();
						return;
					}
				}
		
				// An analysis id that is not in the fetched list is replaced with "196" when that
				// one is available.
				if (!_analysis.containsKey(_analyzerContext.getAnalysisId())) {
					if (_analysis.containsKey("196")) {
						_analyzerContext.setAnalysisId("196");
					}else {
						_analysis.entrySet().iterator().next().getKey();
					}
				}
		
				// If the id is still unknown, the first analysis in the map's value order is used.
				// Metric "0" is set so that the metric step below picks a default, and a toast is
				// posted to the UI thread.
				if (!_analysis.containsKey(_analyzerContext.getAnalysisId())) {
			
					ArrayList<Analysis> allAna = new ArrayList<Analysis>();
					allAna.addAll(_analysis.values());
					Analysis firstAnalysis = allAna.get(0);
					_analyzerContext.setAnalysisId(firstAnalysis.getId());
					_analyzerContext.setMetric("0");
			
					_handler.post(new Runnable() {
				
						@Override
						public void run() {
							Toast.makeText(
									getApplicationContext(), 
									getString(R.string.analysisunavailable), 
									Toast.LENGTH_LONG).show();
					
						}
					});
				}

				// These analyses open the detail of their first row directly
                String analyseId = _analyzerContext.getAnalysisId();
                if (analyseId.equals("196") || analyseId.equals("1032")) {
                    String[] metric = {"0"};
                    try {
                        setEmptyFieldToDefault();
                        // Fixed request for these analyses: 50 lines, metric "0", page 1.
                        _webServiceCaller.requestAnalyzerData(_analyzerContext.getSiteId(), analyseId,
                                _analyzerContext.getStartDate(), _analyzerContext.getEndDate(), "50", metric,
                                1, getPeriodForAPI(), getPhoneLanguage(), "");
						// Create ATTag
                        tag(analyseId);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        _error = getString(R.string.connection);
                        postError();
                        return;
                    }

                    HashMap<String, HashMap<String, String>> data = _webServiceCaller.getResponseHandler().getParsedData();
                    DataAccessor dataAccessor = new DataAccessor();
                    dataAccessor.setRawdata(data);
                    // The result is a markup string; the text after the first "Row" holds the
                    // first row's attributes.
                    String a2Result = dataAccessor.getChar("AT_get_AnalyseData_A2Result");

                    if (a2Result.contains("Row")) {
                        String rowLine = a2Result.split("Row")[1];

                        // character 34 is the double quote
                        byte[] c = new byte[1];
                        c[0] = 34;

                        String strQuoteMark = new String(c);
                        // Splitting on the quote character puts the quoted values at the odd
                        // indices. Example: ` ID1="42" Dim1="Home"` splits into [" ID1=", "42", "
                        // Dim1=", "Home", ...], so filterid is "42" and filter is "Home", which
                        // assumes the ID attribute comes before the name.
                        String[] quoteMarkSplit = rowLine.split(strQuoteMark);
                        final String filterid = quoteMarkSplit[1];
                        final String filter = quoteMarkSplit[3];

                        // Metric "1" is set before the detail intent is built; the activity is
                        // started from the UI thread.
                        _analyzerContext.setMetric("1");
                        _handler.post(new Runnable() {

                            @Override
                            public void run() {
                                startActivity(getDetailIntent(filter, filterid));
                            }
                        });
                    }
                }
				try{
					// The screen is locked to portrait while loading unless this is a rotation
					// restore; showGraph later hands orientation back to the sensor.
					if (!_orientationChanged) {
						
						_handler.post(_rOrientation);
					}
					
					setEmptyFieldToDefault();
					
					
					// When the layout has no total view, only the graph part below runs.
					if (findViewById(R.id.totalelements) != null) {
						// Request metrics & sites in a thread
						final int favMode = getSharedPreferences("favourites", Activity.MODE_PRIVATE).getInt("favMode", 0);
						
						// Check favourite mobile
						if (favMode == 1) {
							requestMobileSite();
							
						}else {
							requestAnalyzerSite();
						}
						
						if (_metrics == null) {
							requestAnalyzerMetric();
						}
						
						// "0" means no metric has been chosen. Metric "1" is preferred when it
						// exists; otherwise _defaultMetric is used.
						if (_analyzerContext.getMetric().equals("0")){
							if (_metrics.containsKey("1")){
								_analyzerContext.setMetric("1");
							} else {
								_analyzerContext.setMetric(_defaultMetric);
							}
						}
						
						// Get items
						if (_items == null || _items.isEmpty()) {
							requestDefaultAnalyzerData(_lineCount, _page);
						}
					
						//Update context view
						_handler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									updateContext();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						});
						
						//Show data
						_handler.post(_rShowData);
						
						//Add progress in graph area
						_handler.post(_rShowGraphProgress);
						
						
					}
					//Request graph
					if (_bitmapGraph == null) {
						if (_analyzerContext.getPeriod().equals(getString(R.string.day))) {
							ShowGraph(30);
						}
						else if (_analyzerContext.getPeriod().equals(getString(R.string.week))) {
							ShowGraph(1);
						}
						else if (_analyzerContext.getPeriod().equals(getString(R.string.month))) {
							ShowGraph(1);
						}	
						else if (_analyzerContext.getPeriod().equals(getString(R.string.quarter))) {
							ShowGraph(1);
						}
						else if (_analyzerContext.getPeriod().equals(getString(R.string.year))) {
							ShowGraph(0);
						}
					}else if (_orientationChanged) {
						_handler.post(_rShowGraph);
					}

					// The total is built only once rows exist, since prepareData sets its fields.
					if (findViewById(R.id.totalelements) != null && !_noData) {
						_handler.post(new Runnable() {
							
							@Override
							public void run() {
								createTotal();
								
							}
						});
					}
					
				}catch (ClientProtocolException e) {
					_error = getString(R.string.connection);
					postError();
					interrupt();
				}
				catch (SoapFaultException e) {
					// Unlike the other handlers, this one does not call interrupt(); in every case
					// the error is shown through postError.
					_dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
					_error = _dataAccessor.getChar("faultstring");
					postError();
				}
				catch (IOException | noInternetConnectionException e) {
					_error = getString(R.string.connection);
					postError();
					interrupt();
				}
			}
		};
		
		// Data Loading
		showLoadingDialog();
		_thread.start();

		// The adapter starts with a total of 0f; showData later sets the real total and copies
		// _items into the adapter's own list.
		this._analyserAdapter = new AnalyserAdapter(this, _items,0f);
		setListAdapter(_analyserAdapter);
	}
	
	private void initRunnables() {
		// The Handler is created on the UI thread, so everything posted to it runs there; the
		// background threads use it for all view work.
		_handler = new Handler();
		_rShowGraph = new Runnable() {
			
			@Override
			public void run() {
				showGraph();
			}
		};
		
		_rShowData = new Runnable() {
			
			@Override
			public void run() {
				showData();
			}
		};
		
		_rShowMessage = new Runnable() {
			
			@Override
			public void run() {
				showMessage(_message);
			}
		};
		
		_rShowGraphProgress = new Runnable() {
			
			@Override
			public void run() {
				// Makes the small spinner in the graph area visible while the graph loads.
				_progress.setVisibility(View.VISIBLE);
			}
		};
		
		_rShowError = new Runnable() {
			
			@Override
			public void run() {
				showError();
			}
		};
		
		_rAddItems = new Runnable() {
			
			@Override
			public void run() {
				addItems();
			}
		};
		
		_rOrientation = new Runnable() {
			
			@Override
			public void run() {
				// Posted before the data requests so the screen stays in portrait while loading.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		};
	}
	
	/***
	 * Prepare data regarding to reply from webservice
	 * @return
	 */
	private Vector<AnalyzerItem> prepareData(HashMap<String, HashMap<String, String>> p_data){

        // The outer reply carries the analysis result as a nested string; _responseHandler parses
        // that string, and the accessor is then pointed at the parsed content. On a SOAP fault the
        // error is posted and the user info screen is opened, while parsing continues with
        // whatever the handler holds.
        _dataAccessor.setRawdata(p_data);

        try {

            _responseHandler.handle(_dataAccessor.getChar("AT_get_AnalyseData_A2Result"));

        }
        catch (SoapFaultException e) {
            _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
            _error = _dataAccessor.getChar("faultstring");
            postError();

            startActivity(getUserInfoIntent(Analyzer.this, Home.class));
        }


        _dataAccessor.setRawdata(_responseHandler.getParsedData());

        Vector<AnalyzerItem> vectorAnalyzerItems = new Vector<AnalyzerItem>();

        // No Row on page 1 means _noData (showData switches to the nodata layout). On a later page
        // it means _noMoreData. Either way an empty vector is returned.
        if (!_dataAccessor.containsKey("Row")) {

            if (_page == 1) {
                _noData = true;
            }
            else {
                _noMoreData = true;
            }

        }
        else {
        	
            // Rows are keyed "Row", "Row1", ... "Row"+size, so the inclusive loop builds size+1
            // items. Example: size 2 reads Row, Row1 and Row2.
            Integer size = _responseHandler.getNodesSizes().get("Row");
            String[] top3 = new String[3];
            if(size != null){
                for(int i = 0; i <= size; i++) {
                    String keyRow = "Row"+i;
                    
                    if (i==0) {
                    	keyRow ="Row";	
                    }
                    
                    AnalyzerItem analysisItem = new AnalyzerItem();
                    analysisItem.setName(_dataAccessor.getAttribute(keyRow, "Dim1"));
                    analysisItem.setId(_dataAccessor.getAttribute(keyRow, "ID1"));
                    // Attribute names carry the current metric id; with metric "1" this reads
                    // Metric1, Var1, VarInv1 and Rat1.
                    analysisItem.setMetric(_dataAccessor.getAttribute(keyRow, "Metric" + _analyzerContext.getMetric()));
                    analysisItem.setVar(_dataAccessor.getAttribute(keyRow, "Var" + _analyzerContext.getMetric()));
                    analysisItem.setInverse(_dataAccessor.getAttribute(keyRow, "VarInv" + _analyzerContext.getMetric()));
                    analysisItem.setRatio(_dataAccessor.getAttribute(keyRow, "Rat" + _analyzerContext.getMetric()));
                    analysisItem.setIdAnalysis(_analyzerContext.getAnalysisId());
                    vectorAnalyzerItems.add(analysisItem);

                    // Ids of the first three rows are stored as the context's top 3; with fewer
                    // rows the remaining slots stay null.
                    if (i<=2) {
                        top3[i]=analysisItem.getId();
                    }
                }
            }

            // Formatting total metric
        	 String metric = _dataAccessor.getAttribute("Total", "Metric" + _analyzerContext.getMetric());
             // The metric title is read from the element named after the metric, for example
             // "Metric1", and follows the total value.
             String title = _dataAccessor.getChar("Metric" + _analyzerContext.getMetric());
             _totalMetric = metric + " " + title;
             _totalVariation = _dataAccessor.getAttribute("Total", "Var" + _analyzerContext.getMetric());
             // The inverse flag comes from the first row, not from the Total element.
             _isTotalInverse = "True".equals(_dataAccessor.getAttribute("Row", "VarInv" + _analyzerContext.getMetric()));
             
             // Formatting total
             Integer elementsCount = size + 1;
             // Example: size 0 gives one element and the singular word; size 4 gives "5" with the
             // plural word.
             if(elementsCount==1)
            	 _total = getString(R.string.total) + " : " + elementsCount + " " + getString(R.string.element); 
             else _total = getString(R.string.total) + " : " + elementsCount + " " + getString(R.string.elements);
             
             _analyzerContext.setTop3(top3);
        }
        return vectorAnalyzerItems;
    }
	
	/***
	 * Backup data when activity is paused
	 */
	
	@Override
	protected void onPause() {
		super.onPause();
		// The favourites database is closed here.
		_dataBase.close();
		
		// The running loader thread is interrupted when the activity pauses.
		if (_thread != null) {
			_thread.interrupt();
		}
		
		// "realtime" is read from the stored preferences, not from the editor. Since clear() is
		// applied before the puts at commit, that value survives while everything else is
		// rewritten.
		SharedPreferences pref = getSharedPreferences("analyzer", Activity.MODE_PRIVATE);
	   
    	SharedPreferences.Editor editor = pref.edit()
    	.clear()
    	.putBoolean("realtime", pref.getBoolean("realtime", false))
    	.putString("login", _user.getLogin())
    	.putString("analysis", _analyzerContext.getAnalysisId())
    	.putString("site",_analyzerContext.getSiteId())
    	.putString("startdate",_analyzerContext.getStartDate())
    	.putString("enddate",_analyzerContext.getEndDate())
    	.putString("period",_analyzerContext.getPeriod())
    	.putString("metric", _analyzerContext.getMetric());

    	// Each list is saved under keys suffixed with the item's position, for example analysis3,
    	// analysisid3 and analysisLabelTag3; items that share a position overwrite each other.
    	if (_analysis != null) {
	    	for (String s : _analysis.keySet()) {
	    		Analysis analysis = _analysis.get(s);
	    		int analysisPosition = analysis.getPosition();
	    		editor.putString("analysis" + analysisPosition,analysis.getName());
	    		editor.putString("analysisparent" + analysisPosition,analysis.getCategory());
	    		editor.putString("analysisid" + analysisPosition,s);
	    		editor.putString("analysisLabelTag" + analysisPosition, analysis.getLabelTag());
	    	}
    	}
    	
    	if (_sites != null) {
	    	for (String s : _sites.keySet()) {
	    		Site site = _sites.get(s);
	    		int sitePosition = site.getPosition();
	    		editor.putString("site" + sitePosition,site.getName());
	    		editor.putString("siteid" + sitePosition,s);
	    	}
    	}
    	
    	if (_metrics != null) {
	    	for (String s : _metrics.keySet()) {
	    		Metric metric = _metrics.get(s);
	    		int metricPosition = metric.getPosition();
	    		editor.putString("metric" + metricPosition, metric.getName());
	    		editor.putString("metricid" + metricPosition, s);
	    	}
    	}
    	// commit() writes synchronously before onPause returns.
    	editor.commit();
	}
	
	/***
	 * Request analysis 
	 * @param p_lineCount
	 * @param p_page
	 * @throws ClientProtocolException
	 * @throws SoapFaultException
	 * @throws IOException
	 * @throws noInternetConnectionException
	 */
	protected void requestDefaultAnalyzerData(int p_lineCount, int p_page) throws ClientProtocolException, SoapFaultException, IOException, noInternetConnectionException {
			// Sets _loading so the scroll listener starts no parallel request; showData, showGraph
			// and addItems clear it. Any request error is thrown to the calling thread.
			String[] metric = {_analyzerContext.getMetric()};
			_loading = true;
			_webServiceCaller.requestAnalyzerData(
                    _analyzerContext.getSiteId(),
                    _analyzerContext.getAnalysisId(),
                    _analyzerContext.getStartDate(),
                    _analyzerContext.getEndDate(),
                    ""+p_lineCount,
                    metric, p_page,
                    getPeriodForAPI(),
                    getPhoneLanguage(),
                    "");
			
			// Create ATTag
            tag(_analyzerContext.getAnalysisId());
			
			HashMap<String, HashMap<String, String>> data = _webServiceCaller.getResponseHandler().getParsedData();
			// _items is replaced by this page only. addItems appends it to the adapter, while
			// _dataChanged makes showData replace the adapter's list.
			_items = prepareData(data);
			_dataChanged = true;
	}
	
	/***
	 * Get period
	 * @return String for API
	 */
	protected final String getPeriodForAPI() {
		// Maps the French period labels to the API names, for example "Semaine" becomes "Week";
		// any other value, including names that are already English, passes through unchanged.
		String periodForAPI = _analyzerContext.getPeriod();
		
		if (periodForAPI.equals("Jour")){
			periodForAPI = "Day";
		} else if (periodForAPI.equals("Mois")){
			periodForAPI = "Month";
		} else if (periodForAPI.equals("Semaine")){
			periodForAPI = "Week";
		} else if (periodForAPI.equals("Trimestre")){
			periodForAPI = "Quarter";
		} else if (periodForAPI.equals("Année")){
			periodForAPI = "Year";
		}
		return periodForAPI;
	}
	
	@Override
	protected void showMessage(String p_message) {
		Toast.makeText(this, p_message, Toast.LENGTH_LONG).show();
	}
	
	/***
	 * Update context
	 */
	private void updateContext() throws ClientProtocolException, SoapFaultException, IOException, noInternetConnectionException {
		TextView txtContext = (TextView) findViewById(R.id.contextparent);
		
		if (txtContext != null) {
			// Every lookup must find an entry for the current id; a missing analysis, site or
			// metric throws, and the Runnable that calls this catches it.
			txtContext.setText(_analysis.get(_analyzerContext.getAnalysisId()).getCategory() + " : " + _analysis.get(_analyzerContext.getAnalysisId()).getName() + " " +_sites.get(_analyzerContext.getSiteId()).getName());
			// resize text if wider than its parent
			txtContext.setTextScaleX(resize(txtContext,0.6f));
			
			TextView txtDates = (TextView) findViewById(R.id.contextdates);
			txtDates.setText(getPeriodVs(false) + " | " + getString(R.string.metric) + " : " +_metrics.get(_analyzerContext.getMetric()).getName());
			txtDates.setTextScaleX(resize(txtDates,0.7f));
		}
		//initialize graph buttons listener
		initGraphButtons();
	}
	
	protected void showGraph() {
		// Nothing happens when there is no data, so the dialog stays for showData to close.
		if (!_noData) {
			closeDialog();
			if (_progress != null) {
				_progress.setVisibility(View.INVISIBLE);
			}
			
			_loading = false;
		    ImageView  imgGraph = (ImageView) findViewById(R.id.graphique);
		    imgGraph.setImageBitmap(_bitmapGraph);
		    
		    // The portrait lock from loading is released to the sensor, unless a visible realtime
		    // grid is on screen.
		    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && 
		    		(_gridViewRealtime == null || _gridViewRealtime.getVisibility() == View.GONE)) {
		    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}
	
	protected void showData() {
		closeDialog();
		_loading = false;
		
		if (_noData) {
			// After this layout swap the rest runs only if the new layout still has the total
			// view.
			setContentView(R.layout.nodata);
		}
		if (findViewById(R.id.totalelements) != null) {
			if (!_orientationChanged) {

				try { 
					// Here the string is split before the comma is replaced: "-3,2%" becomes
					// "-3,2" and then "-3.2". Any failure sets a total of 0.
					_analyserAdapter.setTotal(Float.parseFloat(_totalVariation.split("%")[0].replace(",", ".")));
				}
				catch (Exception e) {
					_analyserAdapter.setTotal(0f);
				}
				
				// New data replaces the adapter's contents; the empty check below refills the
				// adapter after a rotation, when the data is unchanged.
				if (_dataChanged) {
					_analyserAdapter.getItems().clear();
					_analyserAdapter.getItems().addAll(_items);
					_analyserAdapter.notifyDataSetChanged();
				}

				if (_analyserAdapter.getItems().isEmpty()) {
					_analyserAdapter.getItems().addAll(_items);
					_analyserAdapter.notifyDataSetChanged();
				}
			}
			
			// Reset so that later calls refresh the adapter again.
			_orientationChanged = false;
			
			//initialize favourite button listener
			initFavouriteButton();
			
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					
					// The clicked position indexes the adapter's own list, which opens the detail
					// for that row.
					AnalyzerItem item = _analyserAdapter.getItems().get(arg2);
					
					startActivity(getDetailIntent(item.getName(), item.getId()));
				}
			});
			
			
			
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    // Loading is skipped when every item fits on screen, when the first visible
                    // row is the last item, or when the visible window reaches the end. Example:
                    // first 30, visible 10, total 50 gives true and a load.
                    boolean showMore = true;
                    if (visibleItemCount == totalItemCount) {
                    	showMore = false;
                    }else if (firstVisibleItem + 1 == totalItemCount) {
                    	showMore = false;
                    }else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    	showMore = false;
                    }

                    // Together, _loading and _noMoreData keep at most one page request running and
                    // stop once the server has no more rows.
                    if (showMore && !_loading && !_noMoreData) {

                        _progressBar.setVisibility(View.VISIBLE);

                        _thread = new Thread() {
                            public void run() {
                                try {
                                	if (!_analyzerContext.getAnalysisId().equals("196") && !_analyzerContext.getAnalysisId().equals("1032")) {
	                                    // Page and _totalLineCount advance before the request, so
	                                    // a later realtime refresh covers all loaded rows.
	                                    // Example: _lineCount 20 adds 20 per page.
	                                    _page++;
	                                    _totalLineCount += _lineCount;
	                                    requestDefaultAnalyzerData(_lineCount, _page);
	                                    _handler.post(_rAddItems);
                                    } 
                                }
                                catch (ClientProtocolException e) {
                                    _error = getString(R.string.connection);
                                    postError();
                                    interrupt();
                                }
                                catch (SoapFaultException e) {
                                    _dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
                                    _error = _dataAccessor.getChar("faultstring");
                                    postError();
                                    interrupt();
                                }
                                catch (IOException | noInternetConnectionException e) {
                                    _error = getString(R.string.connection);
                                    postError();
                                    interrupt();
                                }
                            }
                        };
                        _thread.start();
                    }
                }
            });
			
			// A collection is requested after the list and its listeners are rebuilt.
			Runtime r = Runtime.getRuntime();
			r.gc();
		}		
	}
	
	protected void postError() {
		// Errors are always shown from the UI thread, whichever thread detects them.
		_handler.post(_rShowError);
	}
	
	protected void addItems() {
		_progressBar.setVisibility(View.GONE);
		_loading = false;
		// Appends only the latest page held in _items, then rebuilds the total from the fields
		// prepareData just set.
		_analyserAdapter.getItems().addAll(_items);
		_analyserAdapter.notifyDataSetChanged();
		createTotal();
	}

    private void tag(String analyseId) {
        // No tag is sent for "196" and "1032"; for the others, the matching analysis is found by a
        // linear search.
        if(!analyseId.equals("196") && !analyseId.equals("1032")) {
            ArrayList<Analysis> allAnalysis = new ArrayList<Analysis>();
            allAnalysis.addAll(_analysis.values());
            for (int i = 0; i < allAnalysis.size(); i++) {
                Analysis analysis = allAnalysis.get(i);
                if (analysis.getId().equals(analyseId)) {
                    // A tag is sent only when the label differs from the last one sent. The page
                    // name is the label plus "::Main_analysis", and "an" is the profile's
                    // numClient, or "0" when it is unset.
                    if (analysis.getLabelTag() != null && !analysis.getLabelTag().equals(_lastLabelTag)) {
                        // Create ATTag
                        attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);
                        ATParams atp = new ATParams();
                        atp.setPage(analysis.getLabelTag() + "::Main_analysis");
						atp.put("an",getSharedPreferences("profile", Activity.MODE_PRIVATE).getString("numClient", "0"));
                        atp.xt_sendTag();
                        _lastLabelTag = analysis.getLabelTag();
                    }
                    break;
                }
            }
        }else {
            return;
        }
    }

}
