/*
 * Shows a single-choice list of source filters under one heading row, lets the user toggle them,
 * and hands the chosen ids on to BuzzWatcher. onCreate sends a page tag, builds the rows from the
 * buzzanalysis preferences and the ids saved in buzzFilter, and wires the button that starts
 * BuzzWatcher. onPause writes the adapter's checked ids back to buzzFilter as checked0, checked1
 * and so on, and getFilters reads them on the next start. getBuzzIntent joins the same ids into
 * typesource before BuzzWatcher opens.
 */
package com.atinternet.android.buzzwatcher.filter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.atinternet.android.R;
import com.atinternet.android.buzzwatcher.BuzzActivity;
import com.atinternet.android.buzzwatcher.BuzzWatcher;
import com.atinternet.android.home.ATLogin;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.atinternet.tag.ATTag.OfflineMode;

import java.util.Vector;

public class BuzzFilter extends BuzzActivity{
	private BuzzFilterAdapter _buzzFilterAdapter;
	private ListView _listView;
	public static ATTag attag = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzzfilter);
		attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, OfflineMode.OfflineModeRequired);
		ATParams atp = new ATParams();
        atp.setPage("Buzzwatcher::Filters");
        atp.put("an",getSharedPreferences("profile", MODE_PRIVATE).getString("numClient", "0"));
        atp.xt_sendTag();
		_listView = getListView();
		// The adapter must exist before getFilters runs, because getFilters fills the adapter's
		// rows and checked list through it.
		_buzzFilterAdapter = new BuzzFilterAdapter(this,new Vector<String[]>());
		getFilters();
		_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_listView.setAdapter(_buzzFilterAdapter);
		Button b = (Button) findViewById(R.id.filter_button);
		b.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				startActivity(getBuzzIntent());
			}
		});
	}
	/**
	 * Row 0 is always the "cat" heading. Each filter row is {"", label, id, "true"/"false"}, where
	 * the last field says whether that id was saved as checked, or is "true" when none was saved.
	 */
	private void getFilters(){
		SharedPreferences pref = getSharedPreferences("buzzFilter",MODE_PRIVATE);
		SharedPreferences context = getSharedPreferences("buzzanalysis", MODE_PRIVATE);
		Vector<String[]> v = new Vector<String[]>();
		String[] s = {"cat",getString(R.string.channel)};
		v.add(s);
		Vector<String> checked = new Vector<String>();
		// Saved ids are read from checked0 upward, and the scan stops at the first missing index.
		// The ids must therefore be stored without gaps, as onPause writes them.
		for(int i=0;pref.contains("checked"+i);i++){
			checked.add(pref.getString("checked"+i, null));
		}
		// No saved ids, whether on a first visit or after an empty selection, shows every row
		// checked.
		if(checked.isEmpty()){
			_buzzFilterAdapter.checkAll();
		}
		for(int i=0;context.contains("filter"+i);i++){
			String s2[]={"",context.getString("filter"+i, null),context.getString("filterid"+i, null),""+(checked.isEmpty() || checked.contains(context.getString("filterid"+i, null)))};
			v.add(s2);
			// The checked ids enter the checked list here, not only when their rows are drawn, so
			// rows never scrolled into view stay in the selection.
			if(s2[3].equals("true"))_buzzFilterAdapter.getCheckedFilter().add(s2[2]);
		}
		_buzzFilterAdapter.addAllFilters(v);
	}
	@Override
	public void onPause(){
		super.onPause();
		SharedPreferences pref = getSharedPreferences("buzzFilter", MODE_PRIVATE);
		Editor editor = pref.edit();
		int i=0;
		// Keys checked0 up to one less than the count of non-heading rows are removed first, so
		// ids left from a larger earlier selection do not come back. That count is also stored as
		// size.
		for(String[] s:_buzzFilterAdapter.getFilters()){
			if(!s[0].equals("cat")){
				editor.remove("checked"+i);
				i++;
			}
		}
		editor.putInt("size", i);
		i=0;
		// Ids are rewritten from index 0 in the checked list's order, which keeps the gap-free run
		// that getFilters expects.
		for(String s:_buzzFilterAdapter.getCheckedFilter()){
			editor.putString("checked"+i, s);
			i++;
		}
		editor.commit();

	}
	protected Intent getBuzzIntent() {
		Intent i = new Intent(this, BuzzWatcher.class);
		SharedPreferences pref = getSharedPreferences("buzzanalysis", MODE_PRIVATE);
		String filter="";
		// The countdown adds a dash after every id but the last. For ids a, b and c the result is
		// a-b-c. An empty selection stores an empty string.
		int size = _buzzFilterAdapter.getCheckedFilter().size();
		for(String s : _buzzFilterAdapter.getCheckedFilter()){
			if(size>=2){
				filter = filter.concat(s+"-");
			}
			else{
				filter = filter.concat(s);
			}
			size--;
		}

		pref.edit().putString("typesource", filter).commit();



		return i;
	}
}
