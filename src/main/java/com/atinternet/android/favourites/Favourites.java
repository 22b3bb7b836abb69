/*
 * Shows the current login's saved analyzer favourites as a list and sends a tracking tag on open.
 * onCreate reads the "favMode" preference, fetches matching rows from FavouritesDataBase and
 * copies them into a FavouritesAdapter. A long press offers deleting one row or clearing
 * everything; each deletion updates the database first, then the adapter's live Vector. A tap
 * stores the favourite's identifiers in the "analyzer" preferences and records its mode, then
 * opens Analyzer or AnalyzerDetail.
 */
package com.atinternet.android.favourites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.atinternet.android.R;
import com.atinternet.android.analyzer.Analyzer;
import com.atinternet.android.analyzer.AnalyzerActivity;
import com.atinternet.android.analyzer.AnalyzerDetail;
import com.atinternet.android.home.ATLogin;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.util.Vector;

/**
 * This class allows creating an Activity showing the "Favourites" screen<br>
 * This screen contains shortcuts for Analyzer data
 */
@SuppressWarnings("unused")
public class Favourites extends AnalyzerActivity {

    /**
     * Static, so every instance and any other class reading it share the last tag initialised in
     * onCreate.
     */
    public static ATTag attag = null;

    /**
     * Menu item ids that onContextItemSelected switches on. They must stay distinct from other ids
     * handled on this screen.
     */
    public static final int CONTEXTMENU_DELETEITEM = 13;
    public static final int CONTEXTMENU_DELETEALL = 14;

    private FavouritesAdapter _favouritesAdapter;
    private FavouritesDataBase _favouritesDataBase;


    /**
     * On android activity creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favourites);
        attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);
        ATParams atp = new ATParams();
        atp.setPage("Bookmark");
        // Sends the "numClient" profile value, or "0" when it was never stored.
        atp.put("an", this.getSharedPreferences("profile", Context.MODE_PRIVATE).getString("numClient", "0"));
        atp.xt_sendTag();
        // Open the DB
        this._favouritesDataBase = new FavouritesDataBase(this);
        SQLiteDatabase database = this._favouritesDataBase.getWritableDatabase();
        // The default of 2 loads both desktop and mobile favourites, because getAnalyzerFavourites
        // adds the isMobile filter only for other modes.
        int mode = this.getSharedPreferences("favourites", Context.MODE_PRIVATE).getInt("favMode", 2);
        SQLiteCursor favouritesCursor = (SQLiteCursor) FavouritesDataBase.getAnalyzerFavourites(database, this._user.getLogin(), mode);
        // formatData closes the cursor in both branches, so it must not be used afterwards.
        this._favouritesAdapter = this.formatData(favouritesCursor);
        /* SET THE ADAPTER */
        ListView analyzerFavList = (ListView) findViewById(R.id.analyzerfavlist);
        analyzerFavList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.favmenu);
                menu.add(0, CONTEXTMENU_DELETEITEM, 0, R.string.delete);
                menu.add(0, CONTEXTMENU_DELETEALL, 0, R.string.clearfav);
            }
        });
        analyzerFavList.setAdapter(this._favouritesAdapter);
        analyzerFavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's Vector, which stays in step with the list
                // after deletions because both are changed together.
                startActivity(getAnalyzerIntent(position));
            }
        });
    }


    /**
     * On android menu item selected
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        switch (menuItem.getItemId()) {
            case CONTEXTMENU_DELETEITEM:
                // Rows are laid out by formatData, so indices 1, 3, 5 and 7 are siteid,
                // analysisid, metricid and filterid. That matches the argument order of
                // FavouritesDataBase.remove.
                Vector<String> item = this._favouritesAdapter.getItems().get(menuInfo.position);
                FavouritesDataBase.remove(this._favouritesDataBase.getWritableDatabase(), this._user.getLogin(), item.get(1), item.get(3), item.get(5), item.get(7));
                // Removed from memory only after the SQL delete, so a failing delete leaves the
                // list unchanged.
                this._favouritesAdapter.getItems().remove(menuInfo.position);
                this._favouritesAdapter.notifyDataSetChanged();
                break;
            case CONTEXTMENU_DELETEALL:
                // clear drops and recreates the analyzer, buzzwatcher and observer tables, so it
                // removes every login's favourites, not just the current one.
                FavouritesDataBase.clear(this._favouritesDataBase.getWritableDatabase());
                this._favouritesAdapter.getItems().removeAllElements();
                this._favouritesAdapter.notifyDataSetChanged();
                break;
        }
        // Returns true for any item id, which also consumes ids this switch does not handle.
        return true;
    }

    /**
     * Format the data for adaptation
     */
    private FavouritesAdapter formatData(SQLiteCursor cursor) {
        // An empty result still produces an adapter, with an empty Vector, so the list view always
        // has one.
        if (cursor.getCount() == 0) {
            cursor.close();
            return new FavouritesAdapter(this, new Vector<Vector<String>>());
        } else {
            // The do-while reads the current row before advancing, so the cursor must be placed on
            // the first row here.
            cursor.moveToFirst();
            Vector<Vector<String>> favourites = new Vector<Vector<String>>();
            do {
                Vector<String> fav = new Vector<String>();
                // Each row holds nine strings whose order must match the index constants in
                // FavouritesAdapter.
                fav.add(cursor.getString(cursor.getColumnIndex("site")));
                fav.add(cursor.getString(cursor.getColumnIndex("siteid")));
                fav.add(cursor.getString(cursor.getColumnIndex("analysis")));
                fav.add(cursor.getString(cursor.getColumnIndex("analysisid")));
                fav.add(cursor.getString(cursor.getColumnIndex("metric")));
                fav.add(cursor.getString(cursor.getColumnIndex("metricid")));
                fav.add(cursor.getString(cursor.getColumnIndex("filter")));
                fav.add(cursor.getString(cursor.getColumnIndex("filterid")));
                // The integer flag becomes "0" or "1", which getAnalyzerIntent compares against
                // "0".
                fav.add(cursor.getInt(cursor.getColumnIndex("isMobile")) + "");
                favourites.add(fav);
            } while (cursor.moveToNext());
            cursor.close();
            return new FavouritesAdapter(this, favourites);
        }
    }

    /**
     * On android activity paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the helper on every pause. The context menu later gets the database again through
        // getWritableDatabase.
        this._favouritesDataBase.close();
    }


    /**
     * Get the intent used to redirect the activity
     *
     * @param position Item position in the list
     * @return an intent redirecting to Analyzer when the favourite has no element filter, to AnalyzerDetail otherwise
     */
    @SuppressLint("CommitPrefEdits")
    protected Intent getAnalyzerIntent(int position) {
        // commit writes synchronously, so the values are stored before the returned intent starts
        // the next activity.
        this.getSharedPreferences("analyzer", Context.MODE_PRIVATE).edit().putBoolean("realtime", false).putBoolean("newSite", true).putString("site", this._favouritesAdapter.getSiteId(position)).putString("analysis", this._favouritesAdapter.getAnalysisId(position)).putString("filterid", this._favouritesAdapter.getElementId(position)).putString("filter", this._favouritesAdapter.getElementName(position)).putString("metric", this._favouritesAdapter.getMetricId(position)).commit();
        // Saves this favourite's kind as the mode for the next time the screen opens. After
        // tapping a mobile favourite, favMode becomes 1, so only rows with isMobile=1 are listed
        // until it changes again.
        if (this._favouritesAdapter.getIsMobile(position).equals("0")) {
            this.getSharedPreferences("favourites", Context.MODE_PRIVATE).edit().putInt("favMode", 0).commit();
        } else {
            this.getSharedPreferences("favourites", Context.MODE_PRIVATE).edit().putInt("favMode", 1).commit();
        }
        // An empty filterid means the favourite has no element filter, so it opens Analyzer; any
        // other value opens AnalyzerDetail.
        return (this._favouritesAdapter.getElementId(position).equals("")) ? new Intent(this, Analyzer.class) : new Intent(this, AnalyzerDetail.class);
    }
}
