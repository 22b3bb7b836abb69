/*
 * Shared base for the buzz screens: on creation it first takes back the articles, page and no-data
 * flag handed over across a configuration change, then rebuilds the analysis context from the
 * "profile" and "buzzanalysis" preference files. Sites and filters are stored as numbered key
 * pairs and read until the first missing index. Missing analysis fields fall back to profile
 * defaults or fixed values, and a set "newperimeter" flag forces the keyword, category and
 * all-keywords fields back to those values. The options menu links four screens, marks the current
 * one with an "on" icon, and the intents it starts carry the current site id.
 */
package com.atinternet.android.buzzwatcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.atinternet.android.ATListActivity;
import com.atinternet.android.R;
import com.atinternet.android.buzzwatcher.filter.BuzzFilter;
import com.atinternet.android.buzzwatcher.keywords.BuzzKeywords;
import com.atinternet.android.buzzwatcher.perimeter.BuzzPerimeter;
import com.atinternet.android.data.BuzzAnalysis;
import com.atinternet.android.data.BuzzArticle;
import com.atinternet.android.data.BuzzOrientationData;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Base class for Buzz screens
 */
public class BuzzActivity extends ATListActivity {
	
	/**
	 * Page of results to request; it starts at 1 and is replaced by the page handed over after a
	 * configuration change.
	 */
	protected int _page = 1;
	protected ArrayList<String[]> _listFilters;
	protected Vector<BuzzArticle> _listArticles;
	protected Thread _thread;
	protected boolean _isOrientationChanged;
	protected boolean _isReady;
	protected boolean _waitingForMore = true;
	protected boolean _noData;
	/**
	 * Read from the "newperimeter" preference; when true, setEmptyToDefault overwrites keyword,
	 * category and all-keywords even if stored values exist.
	 */
	protected boolean _isNewPerimeter = false;
	protected boolean _isLoading;
	protected BuzzListAdapter _buzzListAdapter;
	protected BuzzAnalysis _buzzAnalysis;
	protected ProgressBar _progressBar;
	protected Handler _handler;
	protected Runnable _rUpdateContext;
	protected Runnable _rShowError;
	protected Runnable _rUpdateResults;
	protected Runnable _rOrientation;
	
	protected static final String LINE_COUNT = "15";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores list state before getContext, which rereads preferences on every creation,
		// including after a rotation.
		getStateChangeData();
		getContext();
	}

	/**
	 * Fetch data in case of orientation changing or new device configuration
	 */
	protected void getStateChangeData() {
		// Null on a fresh start, so the fields keep their initial values: page 1, no articles, no
		// orientation change.
		BuzzOrientationData data = (BuzzOrientationData) getLastNonConfigurationInstance();
		if (data != null) {
			_listArticles = data.getListArticles();
			_page = data.getPage();
			_isOrientationChanged = true;
			_noData = data._isNoData;
		}
	}

	/**
	 * Fetches sites list, filter list and buzz analysis context
	 */
	protected void getContext() {
		SharedPreferences pref = getSharedPreferences("profile", MODE_PRIVATE);
		int i = 0;
		Vector<String[]> listSites = new Vector<String[]>();
		// Sites are numbered pairs buzzsitelabel0/buzzsiteid0, buzzsitelabel1/buzzsiteid1 and so
		// on; the loop stops at the first missing label, so with indexes 0 and 2 present and 1
		// missing, entry 2 is never read.
		while (pref.contains("buzzsitelabel" + i)) {
			String[] site = {
					pref.getString("buzzsitelabel" + i, null),
					pref.getString("buzzsiteid" + i, null)
			};
			listSites.add(site);
			i++;
		}
		_user.setBuzzSites(listSites);
		pref = getSharedPreferences("buzzanalysis", MODE_PRIVATE);
		i = 0;
		_listFilters = new ArrayList<String[]>();
		_isNewPerimeter = pref.getBoolean("newperimeter", false);
		// Filters use the same numbered scheme with filter/filterid keys; if filter0 is absent the
		// list stays empty.
		while (pref.contains("filter" + i)) {
			String[] filter = {
					pref.getString("filter" + i, null),
					pref.getString("filterid" + i, null)
			};
			_listFilters.add(filter);
			i++;
		}
		_buzzAnalysis = new BuzzAnalysis();
		_buzzAnalysis.setSiteid(pref.getString("siteid",  null));
		// Site id falls back to the profile's "defaultSiteBuzz", and setEmptyToDefault then tries
		// "defaultsite"; if all three are absent it stays null.
		if (_buzzAnalysis.getSiteId() == null) {
			_buzzAnalysis.setSiteid(getSharedPreferences("profile", MODE_PRIVATE).getString("defaultSiteBuzz", null));
		}
		_buzzAnalysis.setKeyword(pref.getString("kw", null));
		_buzzAnalysis.setCategory(pref.getString("cat", null));
		_buzzAnalysis.setTypeSource(pref.getString("typesource", null));
		_buzzAnalysis.setAllKeywords(pref.getString("ak", null));
		_buzzAnalysis.setDate(pref.getString("date", null));
		setEmptyToDefault();
	}

	/**
	 * Populates empty buzz analysis elements with default values
	 */
	protected void setEmptyToDefault() {
		SharedPreferences pref = getSharedPreferences("profile", MODE_PRIVATE);
		if (_buzzAnalysis.getSiteId() == null) _buzzAnalysis.setSiteid(pref.getString("defaultsite", null));
		// With _isNewPerimeter set these three fields are reset whatever was stored, e.g. a stored
		// kw of "12" becomes "0"; site id, type source and date are never reset here.
		if (_buzzAnalysis.getAllKeywords() == null || _isNewPerimeter) _buzzAnalysis.setAllKeywords("True");
		if (_buzzAnalysis.getCategory() == null || _isNewPerimeter) _buzzAnalysis.setCategory("0");
		if (_buzzAnalysis.getKeyword() == null || _isNewPerimeter) _buzzAnalysis.setKeyword("0");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item ids must match the cases in onOptionsItemSelected. The "on" icon marks the
		// screen currently shown.
		MenuItem menuItem = menu.add(0, REPORT_MENU_ID, 0, getString(R.string.report));
		if (this instanceof BuzzWatcher) menuItem.setIcon(R.drawable.analysison);
		else menuItem.setIcon(R.drawable.analysis);
		menuItem = menu.add(0, SITE_MENU_ID, 0, getString(R.string.perimeter));
		if (this instanceof BuzzPerimeter) menuItem.setIcon(R.drawable.siteson);
		else menuItem.setIcon(R.drawable.sites);
		menuItem = menu.add(0, FILTER_MENU_ID, 0, getString(R.string.filter));
		if (this instanceof BuzzFilter) menuItem.setIcon(R.drawable.filteron);
		else menuItem.setIcon(R.drawable.filter);
		menuItem = menu.add(0, KEYWORD_MENU_ID, 0, getString(R.string.keywords));
		if (this instanceof BuzzKeywords) menuItem.setIcon(R.drawable.keywordon);
		else menuItem.setIcon(R.drawable.keyword);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case SITE_MENU_ID:
			// Each navigation item starts its screen with FLAG_ACTIVITY_CLEAR_TOP and finishes the
			// current screen unless it is a BuzzWatcher, so a BuzzWatcher stays open underneath.
			startActivity(getPerimeterIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			if (!(this instanceof BuzzWatcher)) finish();
			break;
		case FILTER_MENU_ID:
			startActivity(getFilterIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			if (!(this instanceof BuzzWatcher)) finish();
			break;
		case KEYWORD_MENU_ID:
			startActivity(getKeywordIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			if (!(this instanceof BuzzWatcher)) finish();
			break;
		// The report item starts nothing: a non-BuzzWatcher screen just finishes, and on
		// BuzzWatcher itself the item does nothing but still counts as handled.
		case REPORT_MENU_ID:
			if (!(this instanceof BuzzWatcher)) finish();
			break;
		default:
			// Unknown ids return false; the superclass result from the earlier call is ignored
			// either way.
			result = false;
			break;
		}
		return result;
	}

	public Intent getFilterIntent(Context context) {
		return new Intent(context, BuzzFilter.class);
	}
	
	public Intent getPerimeterIntent(Context context) {
		// Sends the current site id, possibly null, under the extra key "current"; the keyword
		// intent sends the same id under "siteid".
		return new Intent(context, BuzzPerimeter.class).putExtra("current", _buzzAnalysis.getSiteId());
	}
	
	public Intent getKeywordIntent(Context context) {
		return new Intent(context, BuzzKeywords.class).putExtra("siteid", _buzzAnalysis.getSiteId());
	}
	
	
}
