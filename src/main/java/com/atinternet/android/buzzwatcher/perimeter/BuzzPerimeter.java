/*
 * Shows the sites stored in the "buzzanalysis" preferences as a single-choice list, sends a
 * "Buzzwatcher::Site_selection" page tag, and highlights the site whose id equals the launching
 * intent's "current" extra. onCreate calls getSiteMenu first because it fills the parallel name
 * and id vectors and _position, which the adapter then reads. A click records the chosen site's id
 * in preferences and opens BuzzWatcher.
 */
package com.atinternet.android.buzzwatcher.perimeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.atinternet.android.R;
import com.atinternet.android.buzzwatcher.BuzzActivity;
import com.atinternet.android.buzzwatcher.BuzzWatcher;
import com.atinternet.android.home.ATLogin;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.util.Vector;

public class BuzzPerimeter extends BuzzActivity {
    /* Tag */
    public static ATTag attag = null;
    
    /* UI */
    private ListView                        _listView;
    private Vector<String>                  _listNames;
    private Vector<String>                  _listId;
    private BuzzPerimeterAdapter            adapter;

    /* Data */
    private int                             _position = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.optionlist);
	
	// Tag init
    attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);

    ATParams atp = new ATParams();
    atp.setPage("Buzzwatcher::Site_selection");
    atp.put("an", this.getSharedPreferences("profile", MODE_PRIVATE).getString("numClient", "0"));
    atp.xt_sendTag();

	_listView = getListView();
	_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	_listView.setTextFilterEnabled(true);
	
	// Must come before the adapter is built; until it runs, _listNames is null and _position is
	// still -1.
	getSiteMenu();
	
	adapter = new BuzzPerimeterAdapter(this, _listNames);
	adapter.setSelected(_position);
	_listView.setAdapter(adapter);
	_listView.setItemChecked(adapter.getSelected(), true);
	
	// Update list view on item selected
	_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		_listView.setItemChecked(position, true);
		adapter.setSelected(position);
		startActivity(getBuzzIntent(position));
	    }
	});
    }
   
    
    // Update menu data (_listNames and _listId) for list view
    private void getSiteMenu() {
	_listNames = new Vector<String>();
	_listId = new Vector<String>();
	
	SharedPreferences context = this.getSharedPreferences("buzzanalysis", MODE_PRIVATE);
	
	// The launching intent must carry extras with a "current" string, since current is
	// dereferenced in the loop below.
	String current = this.getIntent().getExtras().getString("current");
	
	int i = 0;
	// Get number of sites
	while (context.contains("buzzsitelabel" + i)) {
	    _listNames.add(context.getString("buzzsitelabel" + i, null));
	    _listId.add(context.getString("buzzsiteid" + i, null));
	    
	    // If several ids match, the last one wins; if none match, _position stays -1.
	    if (current.equals(_listId.get(i)))
		_position = i;
	    
	    i++;
	}
    }
    
    protected Intent getBuzzIntent(int position) {
	Intent i = new Intent(this, BuzzWatcher.class);
	
	SharedPreferences context = this.getSharedPreferences("buzzanalysis", MODE_PRIVATE);
	
	// The new intent carries no extras; the chosen site travels through preferences. commit writes
	// synchronously, so the values are stored before the activity is started.
	context.edit().putString("siteid", _listId.get(position)).putBoolean("newperimeter", true).commit();
	
	return i;
    }
}
