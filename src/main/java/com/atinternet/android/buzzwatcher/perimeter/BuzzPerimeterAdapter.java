/*
 * Binds a vector of site names to rows inflated from perimeteritem, one row per name, with the
 * position as item id. It keeps the caller's vector reference, not a copy. The row whose position
 * equals _selected gets orange text and every other row white.
 */
package com.atinternet.android.buzzwatcher.perimeter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.android.R;

import java.util.Vector;

public class BuzzPerimeterAdapter extends BaseAdapter {
    private Context             _context;
    private LayoutInflater 	_layoutInflater;
    private Vector<String>      _siteNames;
    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted.
     */
    private int 		_selected = -1;
    
    public BuzzPerimeterAdapter(Context context, Vector<String> siteNames) {
	_context = context;
	_siteNames = siteNames;
	_layoutInflater = LayoutInflater.from(_context);
    }

    public int getCount() {
        return _siteNames.size();
    }

    public Object getItem(int position) {
        return _siteNames.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView is reused as is. That is why the text colour is set in both branches
     * below, so a reused row never keeps an old highlight.
     */
    public View getView(int position, final View convertView, final ViewGroup parent) {
	final RelativeLayout layoutItem;

	// (1) Create item layout
	if (convertView == null) {
            layoutItem = (RelativeLayout) _layoutInflater.inflate(R.layout.perimeteritem, parent, false);
	} else {
            layoutItem = (RelativeLayout) convertView;
	}

	// (2) Set TextView with site name
	final TextView nom = (TextView) layoutItem.findViewById(R.id.perimetertext);
	nom.setText(_siteNames.get(position));
	
	if (position == _selected)
	    nom.setTextColor(Color.argb(255, 236, 137, 2));
	else
	    nom.setTextColor(Color.WHITE);

	return layoutItem;
    }
    
    /**
     * Only stores the index; rows already drawn keep their colour until getView runs for them
     * again.
     */
    public void setSelected(int selected) {
	_selected = selected;
    }
    
    public int getSelected() {
	return _selected;
    }
}
