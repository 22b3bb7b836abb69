/*
 * Shows the category list for BuzzKeywords with one extra first row. Position 0 is an "all
 * keywords" radio button, and each later position shows category position-1. The row whose
 * position equals _checked is drawn in orange, and category rows also get a check mark. Switching
 * the radio on resets the shared selection to 0, writes an all-keywords choice into buzzanalysis
 * and starts BuzzWatcher. Taps on category rows are handled by the list's click listener in
 * BuzzKeywords.
 */
package com.atinternet.android.buzzwatcher.keywords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.android.R;
import com.atinternet.android.buzzwatcher.BuzzWatcher;

import java.util.Vector;

public class CategoryAdapter extends BaseAdapter {

	private Context _context;
	private LayoutInflater _layoutInflater;
	private Vector<String[]> _categories;
	/**
	 * List position of the selected row, with 0 meaning the all-keywords row. BuzzKeywords sets it
	 * from _checkedCategory.
	 */
	private int _checked=0;
	
	public CategoryAdapter(Context context, Vector<String[]> categories){
		_context = context;
		_categories = categories;
		_layoutInflater =  LayoutInflater.from(_context);
	}
	public int getCount() {
		// One more than the number of categories, to make room for the all-keywords row.
		return _categories.size()+1;
	}
	public Object getItem(int position) {
		return _categories.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View p_convertView, ViewGroup p_parent) {
		RelativeLayout layoutItem ;
		if(position==0){
			 layoutItem = (RelativeLayout) _layoutInflater.inflate(R.layout.radiobuttonitem,p_parent, false);
			 TextView nom = (TextView) layoutItem.findViewById(R.id.checktext);
			 RadioButton box = (RadioButton) layoutItem.findViewById(R.id.checked);
			 nom.setText(_context.getString(R.string.allkw));
			if(_checked==0){
				nom.setTextColor(Color.argb(255, 236, 137, 2));
				box.setChecked(true);
			}
			else nom.setTextColor(Color.WHITE);
			// Attached after setChecked, so drawing a selected row does not fire it; only a user
			// switching the radio on does.
			box.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						BuzzKeywords._checkedCategory=0;
						_checked = 0;
						_context.startActivity(getBuzzIntent());
					}
				}
			});
		}
		else {
		 layoutItem = (RelativeLayout) _layoutInflater.inflate(R.layout.perimeteritem,p_parent, false);
		 TextView nom = (TextView) layoutItem.findViewById(R.id.perimetertext);
		if(_checked==position){
			nom.setTextColor(Color.argb(255, 236, 137, 2));
			ImageView check = (ImageView) layoutItem.findViewById(R.id.check);
			check.setVisibility(View.VISIBLE);
			// The check mark takes the row's own background drawable.
			check.setBackgroundDrawable(layoutItem.getBackground());
		}
		else nom.setTextColor(Color.WHITE);
		// Position 1 shows category 0.
		nom.setText(_categories.get(position-1)[0]);
		}

		return layoutItem;
	}	
	protected Intent getBuzzIntent() {
		Intent i = new Intent(_context, BuzzWatcher.class);
		SharedPreferences context = _context.getSharedPreferences("buzzanalysis", Context.MODE_PRIVATE);
		// Unlike the all-keywords choice in a keyword dialog, cat is stored as 0 here rather than
		// as a category id.
		context.edit().putString("ak", "True").putString("kw", "0").putString("cat", "0").commit();
		return i; 
	}

	public Vector<String[]> getCategories() {
		return _categories;
	}
	public int getChecked() {
		return _checked;
	}
	public void setChecked(int p_checked) {
		_checked = p_checked;
	}
}
