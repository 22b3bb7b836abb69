/*
 * Lets the user pick a keyword category and then a keyword within it, and stores the choice for
 * BuzzWatcher. The category and keyword lists come either from the buzzKeyword preferences cached
 * for the same site id or from a web service call on a worker thread. That thread reports back to
 * the UI thread through a Handler and three Runnables. Tapping a category opens a per-category
 * keyword dialog, and tapping a keyword writes ak, cat and kw into buzzanalysis and starts
 * BuzzWatcher. onPause caches the lists and both selections, so a later visit to the same site
 * skips the download.
 */
package com.atinternet.android.buzzwatcher.keywords;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.atinternet.android.BuzzDialog;
import com.atinternet.android.R;
import com.atinternet.android.buzzwatcher.BuzzActivity;
import com.atinternet.android.buzzwatcher.BuzzWatcher;
import com.atinternet.android.home.ATLogin;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.SpecialReponseHandler;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.atinternet.tag.ATTag.OfflineMode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

public class BuzzKeywords extends BuzzActivity {

	/**
	 * Maps each category label to its keywords, each a {label, id} pair. It is filled together
	 * with _categories, which keeps {label, id} pairs for categories in first-seen order.
	 */
	private HashMap<String, Vector<String[]>> _keywords = new HashMap<String, Vector<String[]>>();
	private Vector<String[]> _categories = new Vector<String[]>();
	/**
	 * Keyword position in its dialog, where 0 is all keywords and -1 is none. Static so
	 * CategoryAdapter can reset the category, and both values are saved in onPause.
	 */
	public static int _checkedKeyword;
	public static int _checkedCategory;
	private Thread _thread;
	/**
	 * Set once the activity is finishing, so the worker posts no UI update after that.
	 */
	private boolean _finished;
	private String _siteId;
	private ListView _listView;
	private Dialog _alertDialog;
	private CategoryAdapter _categoryAdapter;
	private KeywordAdapter _keywordAdapter;
	public static ATTag attag = null; 
	private Handler _handler;
	private Runnable _rUpdateResults;
	private Runnable _rOrientation;
	private Runnable _rShowError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzzkeywords);
		attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, OfflineMode.OfflineModeRequired);
		ATParams atp = new ATParams();
		atp.setPage("Buzzwatcher::Keywords_categories_selection");
		atp.put("an",getSharedPreferences("profile", MODE_PRIVATE).getString("numClient", "0"));
		atp.xt_sendTag();
		_handler = new Handler();
		_listView  = getListView();


		_rUpdateResults = new Runnable() {
			public void run() { updateResultsInUi(); 
			}
		};

		_rShowError = new Runnable() {
			public void run() { showError(); 
			}
		};

		_rOrientation = new Runnable() {
			public void run() { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			}
		};


		_siteId = getSharedPreferences("buzzKeyword", MODE_PRIVATE).getString("siteid", "");
		// Cached lists are used only when they were saved for the same site id this screen was
		// opened with.
		if(_siteId.equals(getIntent().getExtras().getString("siteid"))){
			loadPref();
		}
		// With no cached categories, the download runs on a worker thread while a loading dialog
		// is shown.
		if(_categories==null || _categories.isEmpty()){
			_siteId = getIntent().getExtras().getString("siteid");
			_thread  = new Thread(){
				@Override
				public void run() {
					// Orientation is locked to portrait on the UI thread during the download, and
					// updateResultsInUi releases the lock.
					_handler.post(_rOrientation);

					try {
						getKeywords();
					} catch (ClientProtocolException e) {
						_error = getString(R.string.connection);
						_handler.post(_rShowError);
					} catch (IOException e) {
						_error = getString(R.string.connection);
						_handler.post(_rShowError);
					}

					// The update also runs after an error, using whatever lists were built.
					if (!_finished) _handler.post(_rUpdateResults);
				}
			};
			showLoadingDialog();
			_thread.start();	
		}
	}

	private void getKeywords() throws ClientProtocolException,IOException {
		_webServiceCaller.setResponseHandler(new SpecialReponseHandler());
		// Keyword fields are read under the XBuzzMotCle node, and category fields under its
		// Categorie child.
		Vector<String> prefix0 = new Vector<String>(); prefix0.add("XBuzzMotCle");Vector<String> prefix1 = new Vector<String>(); prefix1.add("XBuzzMotCle");prefix1.add("Categorie");
		try {
			_webServiceCaller.requestBuzzKeyword(_siteId, getPhoneLanguage());
		} catch (noInternetConnectionException e) {
			_error = getString(R.string.connection);
			_handler.post(_rShowError);
		} catch (SoapFaultException e) {
			_error = getString(R.string.connection);
			_handler.post(_rShowError);
		}
		// Parsing still runs after a caught network or fault error, using whatever data the
		// response handler holds.
		_dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
		if (_dataAccessor.containsKey(new Vector<String>(), "XBuzzMotCle")) {
			HashMap<String, Boolean> m = new HashMap<String, Boolean>();
			Vector<String[]> v = new Vector<String[]>();
			Integer size = _webServiceCaller.getResponseHandler().getNodesSizes().get("XBuzzMotCle");
			if (size != null) {
				// Node 0 uses unsuffixed keys and node i the suffix i-1, hence the inclusive
				// bound. For example, size 2 reads "Libelle", "Libelle0" and "Libelle1".
				for (int i=0; i <= size; i++){
					String keyLibelle = "Libelle"+(i-1);
					String keyIdCatMc = "IdCatMc"+(i-1);
					String keyIdMot = "IdMot"+(i-1);
					if (i==0){
						keyLibelle = "Libelle";
						keyIdCatMc = "IdCatMc";
						keyIdMot = "IdMot";				
					}
					String[] catbuffer = {_dataAccessor.getChar(prefix1,keyLibelle), _dataAccessor.getChar(prefix1,keyIdCatMc)};
					String[] s1 = {_dataAccessor.getChar(prefix0,keyLibelle), _dataAccessor.getChar(prefix0,keyIdMot)};
					// Rows that share a category label go into one keyword list, and each new
					// label adds a category entry. Labels A, B, A give two categories, with A
					// holding two keywords.
					if(m.containsKey(catbuffer[0])){
						v = _keywords.get(catbuffer[0]);		
					}
					else{
						_categories.add(catbuffer);
						m.put(catbuffer[0], true);
						v = new Vector<String[]>();
					}
					v.add(s1);
					_keywords.put(catbuffer[0], v);

				}
			}
		}
	}

	private void loadPref() {
		SharedPreferences pref = getSharedPreferences("buzzKeyword", MODE_PRIVATE);
		int i=0;
		// Categories are read from category0 upward until the first missing index, which matches
		// the gap-free numbering onPause writes.
		while(pref.contains("category"+i)){ 
			String s [] = {pref.getString("category"+i, null),pref.getString("catid"+i, null)};
			_categories.add(s);
			i++;
		}
		i=0;
		while(pref.contains("keyword"+i)){
			// Each keyword is stored as "category:keyword". The part before the colon picks the
			// list the keyword joins, and the part after is its label.
			String[] s0 = pref.getString("keyword"+i, null).split(":");
			Vector<String[]> v = _keywords.get(s0[0]);
			if(v==null)v= new  Vector<String[]>();
			String[] s = {s0[1],pref.getString("keywordid"+i, null)};
			v.add(s);
			_keywords.put(s0[0], v);
			i++;
		}
		_checkedCategory = pref.getInt("checkedcat", 0);
		// -1 leaves no keyword highlighted when a dialog opens.
		_checkedKeyword = pref.getInt("checkedkey", -1);
		// Called directly on the UI thread, since no download is needed.
		updateResultsInUi();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, OfflineMode.OfflineModeRequired);
		ATParams atp = new ATParams();
		// The dialog id is the tapped category position, so ids 1 to 3 are the first three
		// categories and each gets its own page name.
		if(id == 1){
          	atp.setPage("Buzzwatcher::Keywords_brand_selection");        
		}
		else if(id == 2){
          atp.setPage("Buzzwatcher::Keywords_competitor_selection");        
		}
		else if(id == 3){
          atp.setPage("Buzzwatcher::Keywords_business_selection");        
		}
		else {
          atp.setPage("Buzzwatcher::Keywords_other_selection");        
		}
         atp.put("an",getSharedPreferences("profile", MODE_PRIVATE).getString("numClient", "0"));
        
         atp.xt_sendTag();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.keywordslist,(ViewGroup) findViewById(R.layout.buzzkeywords));
		ListView keywordListView = (ListView) layout.findViewById(R.id.keywordlist);
		// The category index is id minus 1, because position 0 of the category list is the
		// all-keywords row.
		_keywordAdapter = new KeywordAdapter(this, _keywords.get(_categories.get(id-1)[0]),_categoryAdapter.getCategories().get(id-1)[1]);
		// Only the dialog of the selected category restores its highlighted keyword; every other
		// dialog highlights nothing.
		if(id == _categoryAdapter.getChecked()){
			_keywordAdapter.check(_checkedKeyword);
		}
		else _keywordAdapter.check(-1);

		keywordListView.setAdapter(_keywordAdapter);
		keywordListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {			
				_checkedKeyword = arg2;
				// Dialogs are cached per category, so the tapped dialog's own adapter is the one
				// getBuzzIntent reads, not the one of the dialog created last.
				_keywordAdapter = (KeywordAdapter) arg0.getAdapter();
				// Position 0 is the all-keywords row, and any other position selects keyword
				// pos-1.
				if(arg2==0){
					_keywordAdapter.setAllKeywords(true);
				}
				else _keywordAdapter.setAllKeywords(false);
				startActivity(getBuzzIntent(arg2));

			}	

		});

		_alertDialog = new BuzzDialog(this, KEYWORD_MENU_ID);
		_alertDialog.setContentView(layout);
		_alertDialog.setCanceledOnTouchOutside(true);
		// The dialog window is stretched to fill the screen in both directions.
		ViewGroup.LayoutParams params = _alertDialog.getWindow().getAttributes();
		params.height = LayoutParams.FILL_PARENT;
		params.width = LayoutParams.FILL_PARENT;
		_alertDialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
		return _alertDialog;
	}
	protected Intent getBuzzIntent(int pos) {
		Intent i = new Intent(this, BuzzWatcher.class);
		SharedPreferences context = getSharedPreferences("buzzanalysis", MODE_PRIVATE);
		SharedPreferences.Editor editor = context.edit();
		// The all-keywords choice stores the category id with kw 0, and a single keyword stores
		// its own id with cat 0. Tapping position 3 stores the id of keyword index 2.
		if(_keywordAdapter.isAllKeywords()){
			editor.putString("ak", "True").putString("cat", _keywordAdapter.getCategoryId()).putString("kw", "0");
		}
		else {
			editor.putString("ak", "False").putString("cat", "0").putString("kw", _keywordAdapter.getKeywords().get(pos-1)[1]);
		}
		editor.commit();
		return i;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Interrupting does not wait for the worker, so it may still be alive at the check below.
		if(_thread!=null)_thread.interrupt();
		// A screen being closed gets no UI update from a load that ends later.
		if(isFinishing())_finished = true;
		// Lists still being filled are neither read here nor cached as complete.
		if(_thread!=null && _thread.isAlive())return;
		SharedPreferences pref = getSharedPreferences("buzzKeyword", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Clearing first drops keys left from a longer earlier list, so the scans in loadPref stop
		// where the new list ends.
		editor.clear();
		int i=0;
		int j=0;
		// Categories and keywords get separate counters. A with k1 and k2 plus B with k3 gives
		// category0 A, category1 B, keyword0 A:k1, keyword1 A:k2 and keyword2 B:k3.
		for(String[] s:_categories){
			editor.putString("category"+i, s[0]).putString("catid"+i, s[1]);
			i++;
			if(_keywords.get(s[0])!=null)
				for(String[] s1:_keywords.get(s[0])){
					editor.putString("keyword"+j,s[0].concat(":"+s1[0])).putString("keywordid"+j, s1[1]);
					j++;
				}
		}
		editor.putInt("checkedcat", _checkedCategory).putInt("checkedkey", _checkedKeyword).putString("siteid", _siteId).commit();
	}

	private void updateResultsInUi() {
		closeDialog();
		// Each call builds a new adapter over the same _categories vector and applies the saved
		// selection to it.
		_categoryAdapter = new CategoryAdapter(this,_categories);
		_categoryAdapter.setChecked(_checkedCategory);
		_listView.setAdapter(_categoryAdapter);
		_categoryAdapter.notifyDataSetChanged();
		_listView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View v,
					int pos, long arg3) {
				_checkedCategory = pos;
				// The position becomes the dialog id that onCreateDialog reads.
				showDialog(pos);
			}

		});
		// Releases the portrait lock set for the download, if it is still in place.
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

}
