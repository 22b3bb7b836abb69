/*
 * Displays observer results for one monitor picked from a spinner: gauge and value images, and for
 * IESpiderMonitor monitors extra metric images, all downloaded from URLs in a web-service reply,
 * plus the period dates and site details. Worker threads fetch the monitor list when none is
 * cached in the "observer" preferences, then fetch the current monitor's data. They hand off to
 * the UI thread by posting runnables on a Handler that either render the data or show an error.
 * _data, _currentMonitor, _currentPos, _loading and _orientationChanged are shared between those
 * threads and the UI callbacks. The monitor list goes to preferences in onPause and is read back
 * in onCreate, while the fetched data and selection pass to the next instance across a
 * configuration change.
 */
package com.atinternet.android.observer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.atinternet.android.ATActivity;
import com.atinternet.android.R;
import com.atinternet.android.data.ObserverData;
import com.atinternet.android.data.ObserverMonitor;
import com.atinternet.android.home.ATLogin;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.atinternet.tag.ATTag.OfflineMode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

/**
 * Android Observer
 * 
 */
public class Observer extends ATActivity {
	/**
	 * Latest parsed observer result. After a configuration change it also carries the chosen
	 * monitor and position, which are handed to the next instance.
	 */
	private ObserverData _data;
	/**
	 * Backing list of the spinner adapter, so monitors appended later appear once the adapter is
	 * notified.
	 */
	private Vector<ObserverMonitor> _monitors;
	private ObserverMonitor _currentMonitor;
	private Handler _handler;
	private Runnable _rShowData;
	private Runnable _rShowError;
	private Runnable _rOrientation;
	private Thread _requestThread;
	/**
	 * _orientationChanged is true only when a retained ObserverData was restored. It holds back
	 * new requests until showData resets it.
	 */
	private boolean _orientationChanged, _loading = false;
	/**
	 * Index in _monitors of _currentMonitor. It is compared with spinner positions to skip
	 * reloading the monitor already shown.
	 */
	private int _currentPos;
	private Spinner _monitor;
	private ArrayAdapter<ObserverMonitor> _monitorAdapter;
	public static ATTag attag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.observer);
		// Static, so the tag instance initialised here is shared by every Observer instance and
		// any other class reading Observer.attag.
		attag = ATTag.init(this, ATLogin.SUBDOMAIN,ATLogin.SITEID, ATLogin.SUBSITE, OfflineMode.OfflineModeRequired);
		ATParams atp = new ATParams();
		atp.setPage("Observer");
		// Client number from the "profile" preferences, or "0" when none is stored.
		atp.put("an", this.getSharedPreferences("profile", Context.MODE_PRIVATE)
				.getString("numClient", "0"));
		atp.xt_sendTag();
		// The Handler and runnables must exist before any worker thread below posts to them. The
		// saved monitor list must be loaded before the adapter wraps it.
		initRunnables();
		getSavedData();
		getOrientationChangedData();
		_monitor = (Spinner) findViewById(R.id.monitorspinner);
		if (_monitor != null) {
			_monitorAdapter = new ArrayAdapter<ObserverMonitor>(this,
					android.R.layout.simple_spinner_item, _monitors);
			_monitorAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_monitor.setAdapter(_monitorAdapter);
		}

		ImageButton refresh = (ImageButton) findViewById(R.id.refresh);
		if (refresh != null) {
			refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_requestThread = new Thread() {
						@Override
						public void run() {
							try {
								// Short-circuit keeps isEmpty from being called while
								// _orientationChanged is false; _data may be null then. A
								// restored, non-empty result is shown without asking the server
								// again.
								if (!_orientationChanged || _data.isEmpty()) {
									requestObserverData();
									_handler.post(_rShowData);
								}
							} catch (ClientProtocolException e) {
								_error = getString(R.string.connection);
								_handler.post(_rShowError);
							} catch (SoapFaultException e) {
								// A SOAP fault leaves its parsed reply in the response handler;
								// reloading it into the accessor lets the fault text be shown as
								// the error.
								_dataAccessor.setRawdata(_webServiceCaller
										.getResponseHandler().getParsedData());
								_error = _dataAccessor
										.getChar("faultstring");
								_handler.post(_rShowError);
							} catch (IOException e) {
								_error = getString(R.string.connection);
								_handler.post(_rShowError);
							} catch (noInternetConnectionException e) {
								_error = getString(R.string.connection);
								_handler.post(_rShowError);
							}
						}

					};
					// The dialog is shown even when no thread starts: _loading is set by
					// requestObserverData while its request runs, so a tap during a load does not
					// start a second request.
					showLoadingDialog();
					if (!_loading)
						_requestThread.start();
				}

			});
		}
		if (_monitor != null) {
			_monitor.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					final int pos = position;
					// Compares ids rather than positions. The listener also fires when showData
					// calls setSelection, and reselecting the monitor already shown then starts no
					// request.
					if (!_currentMonitor.getMonitorId().equals(_monitorAdapter.getItem(pos).getMonitorId())) {
						_requestThread = new Thread() {
							@Override
							public void run() {
								// Checked again on the worker thread. During a restore after
								// rotation, the spinner's initial selection event must not replace
								// the retained data.
								if (pos != _currentPos && !_orientationChanged) {
									_currentPos = pos;
									_currentMonitor = _monitorAdapter
											.getItem(pos);
									try {
										requestObserverData();
										_handler.post(_rShowData);
									} catch (ClientProtocolException e) {
										_error = getString(R.string.connection);
										_handler.post(_rShowError);
									} catch (SoapFaultException e) {
										_dataAccessor
												.setRawdata(_webServiceCaller
														.getResponseHandler()
														.getParsedData());
										_error = _dataAccessor
												.getChar("faultstring");
										_handler.post(_rShowError);
									} catch (IOException e) {
										_error = getString(R.string.connection);
										_handler.post(_rShowError);
									} catch (noInternetConnectionException e) {
										_error = getString(R.string.connection);
										_handler.post(_rShowError);
									}
								}
							}

						};
						showLoadingDialog();
						if (!_loading)
							_requestThread.start();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
		}
		// _orientationChanged is only true when getOrientationChangedData found retained data, so
		// isEmpty is never called on null here.
		if (_orientationChanged && !_data.isEmpty())
			showData();
		else
			getObserverData();

	}

	private void getOrientationChangedData() {
		// Returns whatever onRetainNonConfigurationInstance of the previous instance gave back, or
		// null on a fresh start.
		_data = (ObserverData) getLastNonConfigurationInstance();
		if (_data != null) {
			_currentMonitor = _data.getMonitor();
			_currentPos = _data.getMonitorPosition();
			_orientationChanged = true;
		}

	}

	private void getObserverData() {
		_requestThread = new Thread() {
			@Override
			public void run() {
				try {
					// Holds the screen in portrait while the load runs; showData switches back to
					// sensor orientation when it finishes.
					_handler.post(_rOrientation);
					// The list restored from preferences is reused as is, so the server is asked
					// for monitors only when nothing was saved.
					if (_monitors.isEmpty()) {
						_webServiceCaller.requestObserverMonitors();
						processMonitorData(_webServiceCaller
								.getResponseHandler().getParsedData());
					}
					String defaultMonitorId = "", obsDefaultMonitorId = "";
					SharedPreferences observer = getSharedPreferences(
							"observer", Context.MODE_PRIVATE);
					if (observer.contains("monitorid")) {
						obsDefaultMonitorId = defaultMonitorId = observer
								.getString("monitorid", null);
					}
					// Defaults to the first monitor; with none at all there is nothing to show, and
					// the error screen says so.
					if (_monitors.isEmpty()) {
						_error = getString(R.string.productcheck);
						_handler.post(_rShowError);
						return;
					}
					_currentPos = 0;
					_currentMonitor = _monitors.elementAt(0);
					// Falls back to position 0 when no id is saved or none matches. The loop keeps
					// the last match: with ids a, b, c and a saved "b", it ends at position 1.
					if (obsDefaultMonitorId != null
							& !defaultMonitorId.equals("")) {
						for (int i = 0; i < _monitors.size(); i++) {
							ObserverMonitor m = _monitors.elementAt(i);
							if (m.getMonitorId().equals(defaultMonitorId)) {
								_currentPos = i;
								_currentMonitor = m;
							}
						}
					}
					// Runs on this worker thread because the parsing that follows downloads images
					// over the network.
					requestObserverData();
					_handler.post(_rShowData);
				} catch (ClientProtocolException e) {
					_error = getString(R.string.connection);
					_handler.post(_rShowError);
				} catch (SoapFaultException e) {
					_dataAccessor.setRawdata(_webServiceCaller
							.getResponseHandler().getParsedData());
					_error = _dataAccessor.getChar("faultstring");
					_handler.post(_rShowError);
				} catch (IOException e) {
					_error = getString(R.string.connection);
					_handler.post(_rShowError);
				} catch (noInternetConnectionException e) {
					_error = getString(R.string.connection);
					_handler.post(_rShowError);
				}

			}

		};
		showLoadingDialog();
		_requestThread.start();
	}

	/**
	 * Runs on a request thread; it sets _loading before the call so taps and selections made
	 * meanwhile start nothing, and clears it when the call ends, failed or not.
	 */
	protected void requestObserverData() throws ClientProtocolException,
			IOException, noInternetConnectionException, SoapFaultException {
		_loading = true;
		try {
			// The request is keyed by the current monitor's site id, monitor id and type, plus the
			// phone language. The reply is turned into a new _data by prepareObsData.
			_webServiceCaller.requestObserverData(_currentMonitor.getSiteId(),
					_currentMonitor.getMonitorId(),
					_currentMonitor.getMonitorType(), getPhoneLanguage());
			prepareObsData(_webServiceCaller.getResponseHandler().getParsedData());
		} finally {
			_loading = false;
		}
	}

	/**
	 * Builds a new ObserverData only when the reply holds an AT_get_DataObserverResult entry;
	 * otherwise the previous _data stays in place.
	 */
	protected void prepareObsData(
			HashMap<String, HashMap<String, String>> parsedData) {
		_dataAccessor.setRawdata(parsedData);
		if (_dataAccessor.containsKey("AT_get_DataObserverResult")) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			_data = new ObserverData();
			// Each getImage call downloads synchronously, so this method must not run on the UI
			// thread. A failed download leaves that image null and posts the error screen.
			_data.setLeftGauge(getImage(_dataAccessor.getAttribute(
					"AT_get_DataObserverResult", "PerfGaugeUrl")));
			_data.setLeftValue(getImage(_dataAccessor.getAttribute(
					"AT_get_DataObserverResult", "PerfValueUrl")));
			_data.setRightGauge(getImage(_dataAccessor.getAttribute(
					"AT_get_DataObserverResult", "DispGaugeUrl")));
			_data.setRightValue(getImage(_dataAccessor.getAttribute(
					"AT_get_DataObserverResult", "DispValueUrl")));
			_data.setSiteUrl(_dataAccessor.getAttribute(
					"AT_get_DataObserverResult", "MonitorSiteUrl"));
			// A date that fails to parse is left unset on the new ObserverData; showData later
			// formats these dates.
			try {
				_data.setDateStartPeriod(sdf.parse(_dataAccessor.getAttribute(
						"AT_get_DataObserverResult", "DateStartPeriod")));
			} catch (ParseException e) {
			}
			try {
				_data.setDateEndPeriod(sdf.parse(_dataAccessor.getAttribute(
						"AT_get_DataObserverResult", "DateEndPeriod")));
			} catch (ParseException e) {
			}
			// Only IESpiderMonitor replies carry the extra metric images and the last-refresh
			// time; showData shows the matching rows only for that type too.
			if (_currentMonitor.getMonitorType().equals("IESpiderMonitor")) {
				_data.setLoadingTime(getImage(_dataAccessor.getAttribute(
						"AT_get_DataObserverResult", "LoadingTimeUrl")));
				_data.setPageWeight(getImage(_dataAccessor.getAttribute(
						"AT_get_DataObserverResult", "PageWeightUrl")));
				_data.setObjectCount(getImage(_dataAccessor.getAttribute(
						"AT_get_DataObserverResult", "ObjectCountUrl")));
				_data.setErrorCount(getImage(_dataAccessor.getAttribute(
						"AT_get_DataObserverResult", "ObjectErrorCountUrl")));
				try {
					_data.setLastRefresh(sdf.parse(_dataAccessor.getAttribute(
							"AT_get_DataObserverResult", "DateLastRefresh")));
				} catch (ParseException e) {
				}
			}
		}
	}

	/**
	 * Picks the first monitor as current when none is set; with an empty list the current monitor
	 * stays null.
	 */
	protected void setEmptyFieldToDefault() {
		if (_currentMonitor == null && !_monitors.isEmpty()) {
			_currentMonitor = _monitors.get(0);
		}
	}

	/**
	 * Appends to _monitors without clearing it. In this class it is called only when the list is
	 * empty.
	 */
	protected void processMonitorData(
			HashMap<String, HashMap<String, String>> parsedData) {
		_dataAccessor.setRawdata(parsedData);
		if (_dataAccessor.containsKey("ObserverMonitor")) {
			ObserverMonitor monitor = new ObserverMonitor();
			monitor.setMonitorId(_dataAccessor.getAttribute("ObserverMonitor",
					"MonitorId"));
			monitor.setMonitorName(_dataAccessor.getAttribute(
					"ObserverMonitor", "MonitorLibelle"));
			monitor.setMonitorType(_dataAccessor.getAttribute(
					"ObserverMonitor", "MonitorType"));
			monitor.setSiteName(_dataAccessor.getAttribute("ObserverMonitor",
					"MonitorSiteName"));
			monitor.setSiteId(_dataAccessor.getAttribute("ObserverMonitor",
					"MonitorSiteId"));
			_monitors.add(monitor);
			int i = 1;
			// Entries after the first are keyed ObserverMonitor1, ObserverMonitor2 and so on. The
			// loop stops at the first missing index, so keys ObserverMonitor, ObserverMonitor1 and
			// ObserverMonitor3 yield two monitors.
			while (_dataAccessor.containsKey("ObserverMonitor" + String.valueOf(i))) {
				monitor = new ObserverMonitor();
				monitor.setMonitorId(_dataAccessor.getAttribute(
						"ObserverMonitor" + String.valueOf(i), "MonitorId"));
				monitor.setMonitorName(_dataAccessor.getAttribute(
						"ObserverMonitor" + String.valueOf(i), "MonitorLibelle"));
				monitor.setMonitorType(_dataAccessor.getAttribute(
						"ObserverMonitor" + String.valueOf(i), "MonitorType"));
				monitor.setSiteName(_dataAccessor.getAttribute(
						"ObserverMonitor" + String.valueOf(i), "MonitorSiteName"));
				monitor.setSiteId(_dataAccessor.getAttribute(
						"ObserverMonitor" + String.valueOf(i), "MonitorSiteId"));
				_monitors.add(monitor);
				i++;
			}
		}

	}

	private void getSavedData() {
		SharedPreferences observer = getSharedPreferences("observer",
				Context.MODE_PRIVATE);
		// Always a fresh list, so onCreate starts from the saved state only. Reading stops at the
		// first index with no monitorname entry, matching the sequential keys onPause writes.
		_monitors = new Vector<ObserverMonitor>();
		if (observer.contains("monitorname0")) {
			int i = 0;
			while (observer.contains("monitorname" + String.valueOf(i))) {
				ObserverMonitor m = new ObserverMonitor();
				m.setMonitorId(observer.getString("monitorid" + String.valueOf(i),
						null));
				m.setMonitorName(observer.getString("monitorname" + String.valueOf(i),
						null));
				m.setMonitorType(observer.getString("monitortype" + String.valueOf(i),
						null));
				m.setSiteId(observer.getString("siteid" + String.valueOf(i),
						null));
				m.setSiteName(observer.getString("sitename" + String.valueOf(i),
						null));
				_monitors.add(m);
				i++;
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Interrupts the running request thread, if any, before the activity leaves the
		// foreground.
		if (_requestThread != null)
			_requestThread.interrupt();
		SharedPreferences observer = getSharedPreferences("observer",
				Context.MODE_PRIVATE);
		Editor e = observer.edit();
		// Clearing first removes entries from a longer earlier list. Without it, getSavedData
		// would read stale monitors past the new count.
		e.clear();
		int i = 0;
		for (ObserverMonitor m : _monitors) {
			e.putString("monitorid" + String.valueOf(i), m.getMonitorId())
					.putString("monitorname" + String.valueOf(i),
							m.getMonitorName())
					.putString("monitortype" + String.valueOf(i),
							m.getMonitorType())
					.putString("siteid" + String.valueOf(i), m.getSiteId())
					.putString("sitename" + String.valueOf(i), m.getSiteName());
			i++;
		}

		// commit writes synchronously, so the list is stored before the next onCreate reads it.
		e.commit();

	}

	private void initRunnables() {
		// Created on the UI thread in onCreate, so the runnables posted by worker threads run
		// there and may touch views.
		_handler = new Handler();
		_rOrientation = new Runnable() {

			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			}

		};
		_rShowData = new Runnable() {
			@Override
			public void run() {
				showData();

			}
		};
		_rShowError = new Runnable() {
			@Override
			public void run() {
				showError();
			}
		};
	}

	/**
	 * Must run on the UI thread; worker threads reach it through _rShowData.
	 */
	protected void showData() {
		ImageView rightGauge = (ImageView) findViewById(R.id.rightgauge);
		ImageView leftGauge = (ImageView) findViewById(R.id.leftgauge);
		leftGauge.setImageBitmap(_data.getLeftGauge());
		rightGauge.setImageBitmap(_data.getRightGauge());
		ImageView leftValue, rightValue;
		leftValue = (ImageView) findViewById(R.id.leftvalue);
		rightValue = (ImageView) findViewById(R.id.rightvalue);
		rightValue.setImageBitmap(_data.getRightValue());
		leftValue.setImageBitmap(_data.getLeftValue());
		// txtcontext1 exists only in the layout with the detailed table. Its absence selects the
		// branch that sizes the gauges from the display instead.
		if (findViewById(R.id.txtcontext1) != null) {
			TextView context = (TextView) findViewById(R.id.txtcontext1);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			context.setText("Monitoring | "
					+ dateFormat.format(_data.getDateStartPeriod()) + " "
					+ getString(R.string.from) + " "
					+ timeFormat.format(_data.getDateStartPeriod()) + " "
					+ getString(R.string.to) + " "
					+ timeFormat.format(_data.getDateEndPeriod()));
			// Both context lines get their horizontal text scale from resize with the same 0.8125
			// factor.
			context.setTextScaleX(resize(context, 0.8125f));
			context = (TextView) findViewById(R.id.txtcontext2);
			context.setText(_currentMonitor.getSiteName() + " | "
					+ _data.getSiteUrl());

			context.setTextScaleX(resize(context, 0.8125f));
			_monitorAdapter.notifyDataSetChanged();
			// Realigns the spinner with the monitor just loaded. The selection listener's id check
			// keeps this from starting another request.
			_monitor.setSelection(_currentPos);
			TableRow tr1 = (TableRow) findViewById(R.id.obsrow1);
			TableRow tr2 = (TableRow) findViewById(R.id.obsrow2);
			TableRow tr3 = (TableRow) findViewById(R.id.obsrow3);
			TableRow tr4 = (TableRow) findViewById(R.id.obsrow4);
			TableRow tr5 = (TableRow) findViewById(R.id.obsrow5);
			TableRow tr6 = (TableRow) findViewById(R.id.nodata);

			if (_currentMonitor.getMonitorType().equals("IESpiderMonitor")) {
				tr6.setVisibility(View.GONE);
				tr1.setVisibility(View.VISIBLE);
				tr2.setVisibility(View.VISIBLE);
				tr3.setVisibility(View.VISIBLE);
				tr4.setVisibility(View.VISIBLE);
				tr5.setVisibility(View.VISIBLE);

				ImageView loadingTime, pageweight, nbObject, nbError;
				TextView lastRefresh;
				lastRefresh = (TextView) findViewById(R.id.lastrefresh);
				loadingTime = (ImageView) findViewById(R.id.loadingtimevalue);
				pageweight = (ImageView) findViewById(R.id.pageweightvalue);
				nbObject = (ImageView) findViewById(R.id.objectnbvalue);
				nbError = (ImageView) findViewById(R.id.errornbvalue);
				loadingTime.setImageBitmap(_data.getLoadingTime());
				pageweight.setImageBitmap(_data.getPageWeight());
				nbObject.setImageBitmap(_data.getObjectCount());
				nbError.setImageBitmap(_data.getErrorCount());
				lastRefresh.setText(getString(R.string.lastrefresh)
						+ " "
						+ timeFormat.format(_data.getLastRefresh()).substring(
								0, 5));
			} else {
				tr6.setVisibility(View.VISIBLE);
				tr1.setVisibility(View.GONE);
				tr2.setVisibility(View.GONE);
				tr3.setVisibility(View.GONE);
				tr4.setVisibility(View.GONE);
				tr5.setVisibility(View.GONE);
			}
		} else {
			// Multiplication comes before the integer division. On a 480-pixel-high,
			// 800-pixel-wide display each gauge gets 480*200/320 = 300 pixels of height and 800/2
			// = 400 of width.
			LayoutParams params = leftGauge.getLayoutParams();
			Display display = getWindowManager().getDefaultDisplay();
			params.height = display.getHeight() * 200 / 320;
			params.width = display.getWidth() / 2;
			leftGauge.setLayoutParams(params);
			params = rightGauge.getLayoutParams();
			params.height = display.getHeight() * 200 / 320;
			params.width = display.getWidth() / 2;
			rightGauge.setLayoutParams(params);
			params = leftValue.getLayoutParams();
			// The value images take an eighth of each dimension: 480/8 = 60 high and 800/8 = 100
			// wide on the same display.
			params.height = display.getHeight() * 1 / 8;
			params.width = display.getWidth() * 1 / 8;
			leftValue.setLayoutParams(params);
			params = rightValue.getLayoutParams();
			params.height = display.getHeight() * 1 / 8;
			params.width = display.getWidth() * 1 / 8;
			rightValue.setLayoutParams(params);

		}
		// Releases the portrait lock set by _rOrientation; an orientation requested elsewhere is
		// left as it is.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		closeDialog();
		// Cleared after the first render, so refresh taps and spinner selections start requests
		// again.
		_orientationChanged = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		super.onRetainNonConfigurationInstance();
		// An empty ObserverData is still returned so the chosen monitor and position survive a
		// rotation that happens before any data arrives.
		if (_data == null)
			_data = new ObserverData();
		_data.setMonitor(_currentMonitor);
		_data.setMonitorPosition(_currentPos);
		return _data;
	}

	/**
	 * Returns null when the stream cannot be opened or decoded. An IOException also posts the
	 * error screen, so one failing image replaces the display with the connection error.
	 */
	protected Bitmap getImage(String imageUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageUrl);
			InputStream is = url.openStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException e) {
			_error = getString(R.string.connection);
			_handler.post(_rShowError);
		}
		return bitmap;
	}

}
