/*
 * Adapts a Vector of nine-string rows to a ListView. Each item shows the site, analysis, metric
 * and element names, and the id getters let the owning activity read the matching identifiers. The
 * adapter keeps the Vector it receives rather than a copy. Favourites edits it through getItems
 * and then calls notifyDataSetChanged, so the adapter and that list always share one set of rows.
 */
package com.atinternet.android.favourites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.atinternet.android.R;

import java.util.Vector;

/**
 * This class contains the Adapter used to display the Favourites ListView
 */
@SuppressWarnings("unused")
public class FavouritesAdapter extends BaseAdapter {

    protected LayoutInflater _layoutInflater;
    /**
     * Every inner Vector must have at least nine entries in the order given by the index constants
     * below, or the getters throw ArrayIndexOutOfBoundsException.
     */
    protected Vector<Vector<String>> _favourites;
    private Context _context;

    /**
     * Even indices hold display names and odd indices the matching identifiers, with the mobile
     * flag last at 8. Favourites.formatData fills rows in exactly this order.
     */
    private final static int SiteNameIndex = 0;
    private final static int SiteIdIndex = 1;
    private final static int AnalysisNameIndex = 2;
    private final static int AnalysisIdIndex = 3;
    private final static int MetricNameIndex = 4;
    private final static int MetricIdIndex = 5;
    private final static int ElementNameIndex = 6;
    private final static int ElementIdIndex = 7;
    private final static int IsMobileIndex = 8;


    /**
     * Construct the adapter with the context and Favourites Vector
     *
     * @param p_context
     * @param p_favourites
     */
    public FavouritesAdapter(Context p_context, Vector<Vector<String>> p_favourites) {
        this._context = p_context;
        // Kept by reference, so removals made through getItems change what getCount and getView
        // report.
        this._favourites = p_favourites;
        this._layoutInflater = LayoutInflater.from(this._context);
    }

    /**
     * Get the item count
     */
    public int getCount() {
        return this._favourites.size();
    }

    /**
     * Get item with index
     */
    public Object getItem(int position) {
        return this._favourites.get(position);
    }

    /**
     * Get item id
     */
    public long getItemId(int p_position) {
        // Uses the position as the id, so ids change when earlier rows are removed.
        return p_position;
    }

    /**
     * Get item view
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TableLayout layoutItem;
        // A recycled row view is reused when the list offers one; otherwise a new one is inflated,
        // without attaching it to the parent yet.
        if (convertView == null) {
            layoutItem = (TableLayout) this._layoutInflater.inflate(R.layout.favouritesitem, parent, false);
        } else {
            layoutItem = (TableLayout) convertView;
        }
        TextView site = (TextView) layoutItem.findViewById(R.id.favsite);
        TextView analysis = (TextView) layoutItem.findViewById(R.id.favanalysis);
        TextView metric = (TextView) layoutItem.findViewById(R.id.favmetric);
        TextView filter = (TextView) layoutItem.findViewById(R.id.favfilter);

        // Only the four name columns are shown; the identifiers and the mobile flag stay hidden.
        site.setText(this._favourites.get(position).get(FavouritesAdapter.SiteNameIndex));
        analysis.setText(this._favourites.get(position).get(FavouritesAdapter.AnalysisNameIndex));
        metric.setText(this._favourites.get(position).get(FavouritesAdapter.MetricNameIndex));
        filter.setText(this._favourites.get(position).get(FavouritesAdapter.ElementNameIndex));
        return layoutItem;
    }

    /**
     * Get the Vector containing the items
     */
    public Vector<Vector<String>> getItems() {
        // Returns the live Vector, so changes made by the caller take effect in this adapter at
        // once. The caller must then call notifyDataSetChanged.
        return this._favourites;
    }

    public String getSiteId(int p_position) {
        return this._favourites.get(p_position).get(FavouritesAdapter.SiteIdIndex);
    }

    public String getAnalysisId(int p_position) {
        return this._favourites.get(p_position).get(FavouritesAdapter.AnalysisIdIndex);
    }

    public String getMetricId(int p_position) {
        return this._favourites.get(p_position).get(FavouritesAdapter.MetricIdIndex);
    }

    public String getElementName(int p_position) {
        return this._favourites.get(p_position).get(FavouritesAdapter.ElementNameIndex);
    }

    public String getElementId(int p_position) {
        return this._favourites.get(p_position).get(FavouritesAdapter.ElementIdIndex);
    }

    /**
     * Returns "0" or "1" as built by formatData. Favourites compares it with "0" to choose between
     * desktop and mobile mode.
     */
    public String getIsMobile(int p_position) {
        return this._favourites.get(p_position).get(FavouritesAdapter.IsMobileIndex);
    }
}
