/*
 * Backs the filter list. Each row is a String array whose first field marks the heading ("cat"),
 * followed by label, id and a "true"/"false" checked flag. Toggling a row's button keeps the
 * shared checked-id list and that row's flag in step. BuzzFilter reads the list through
 * getCheckedFilter when it saves and when it builds its intent.
 */
package com.atinternet.android.buzzwatcher.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.atinternet.android.R;

import java.util.Vector;

public class BuzzFilterAdapter extends BaseAdapter {

	private Context _context;
	private LayoutInflater _layoutInflater;
	private Vector<String[]> _listFilters;
	private Vector<String> _checkedFilter;
	/**
	 * Set by checkAll and cleared by the first uncheck; after that, redrawn rows follow only their
	 * own flags.
	 */
	private boolean _checkAll;
	public BuzzFilterAdapter(Context context, Vector<String[]> listFilters){
		_context = context;
		_listFilters = listFilters;
		_layoutInflater =  LayoutInflater.from(_context);
		_checkedFilter = new Vector<String>();
	}
	public int getCount() {
		return _listFilters.size();
	}
	public Object getItem(int p_position) {
		return _listFilters.get(p_position);
	}
	public long getItemId(int p_position) {
		return p_position;
	}
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		final int pos = p_position;
		// A new row is inflated on every call, and the recycled view is not reused.
		RelativeLayout layout = (RelativeLayout) _layoutInflater.inflate(R.layout.checkboxlistitem,p_parent, false);
		View view = layout;
		TextView nom = (TextView) layout.findViewById(R.id.checktext);
		ToggleButton box = (ToggleButton) layout.findViewById(R.id.checked);
		// The listener is attached before setChecked below, so restoring a checked row runs it
		// too. The contains test keeps the id from being added twice.
		box.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					if(!_checkedFilter.contains(_listFilters.get(pos)[2]))_checkedFilter.add(_listFilters.get(pos)[2]);			
				}
				else{
					_checkedFilter.remove(_listFilters.get(pos)[2]);
					// Marking the row false keeps it unchecked when it is redrawn after scrolling.
					_listFilters.get(pos)[3]="false";
					_checkAll = false;
				}

			}


		});

		// The heading row returns a separate text view, and the toggle button built above is not
		// shown for it.
		if(_listFilters.get(p_position)[0].equals("cat")){		
			nom = (TextView) _layoutInflater.inflate(R.layout.textviewitem,p_parent, false);
			nom.setText(_listFilters.get(p_position)[1]);
			nom.setPadding(10, 2, 0, 0);
			view = nom;
		}
		else{
			if(_checkAll || _listFilters.get(pos)[3].equals("true"))box.setChecked(true);	
			nom.setText(_listFilters.get(p_position)[1]);
		}
		return view;
	}
	public void addAllFilters(Vector<String[]> p_listFilters){
		_listFilters.addAll(p_listFilters);
	}
	public Vector<String> getCheckedFilter() {
		return _checkedFilter;
	}
	public Vector<String[]> getFilters() {
		return _listFilters;
	}
	public void checkAll() {
		 _checkAll = true;
		
	}

}
