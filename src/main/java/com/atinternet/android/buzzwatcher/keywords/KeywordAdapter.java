/*
 * Lists one category's keywords for the dialog in BuzzKeywords. Position 0 is an "all keywords"
 * row, and each later position shows keyword position-1. The adapter holds the category id, the
 * highlighted position and the all-keywords flag; the dialog's click listener sets these, and
 * getBuzzIntent reads them.
 */
package com.atinternet.android.buzzwatcher.keywords;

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

public class KeywordAdapter extends BaseAdapter {

	private Context _context;
	private LayoutInflater _layoutInflater;
	private Vector<String[]> _keywords;
	private String _categoryId;
	protected boolean _allKeywords;
	/**
	 * Highlighted list position, where -1 matches no row and 0 is the all-keywords row.
	 */
	private int _checked;

	public KeywordAdapter(Context p_context, Vector<String[]> p_keywords,String p_categoryId){
		_context = p_context;
		_keywords = p_keywords;
		_layoutInflater =  LayoutInflater.from(_context);
		_categoryId = p_categoryId;
	}
	public int getCount() {
		// One extra row for all keywords.
		return _keywords.size()+1;
	}
	public Object getItem(int position) {
		return _keywords.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int p_position, View p_convertView, ViewGroup p_parent) {
		RelativeLayout layoutItem = (RelativeLayout) _layoutInflater.inflate(R.layout.perimeteritem,p_parent, false);
		TextView nom = (TextView) layoutItem.findViewById(R.id.perimetertext);

		if(_checked==p_position){
			nom.setTextColor(Color.argb(255, 236, 137, 2));
		}
		else nom.setTextColor(Color.WHITE);

		// Position 2 shows keyword index 1.
		if(p_position==0)nom.setText(_context.getString(R.string.allkw));
		else nom.setText(_keywords.get(p_position-1)[0]);
		return layoutItem;
	}	
	public Vector<String[]> getKeywords() {
		return _keywords;
	}
	public boolean isAllKeywords() {
		return _allKeywords;
	}

	public void setAllKeywords(boolean p_allKeywords) {
		_allKeywords = p_allKeywords;
	}
	public void check(int p_position) {
		_checked = p_position;
	}
	public String getCategoryId() {
		return _categoryId;
	}
}
