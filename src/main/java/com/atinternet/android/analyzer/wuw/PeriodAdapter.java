package com.atinternet.android.analyzer.wuw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/** 
 * Class PeriodAdapter allows to select a specific start or end date 
 *	
 */
public class PeriodAdapter extends ArrayAdapter<Date>
{
	/** Vector of date containing all displayable dates */
	Vector<Date> _items = new Vector<Date>();
	/** Contains application context */
	private Context _context;
	/** Used to inflate layouts from XML */
	protected LayoutInflater _layoutInflater;

	/**
	 * Default constructor 
	 * 
	 * @param items Vector of dates to display
	 * @param context Contains application context
	 */
	public PeriodAdapter(Vector<Date> items,Context context) 
	{
		// The closed spinner shows the simple item layout and the open list shows the dropdown
		// layout. The overrides below read _items directly.
		super(context, android.R.layout.simple_spinner_item, items);
		super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_items = items;
		_context = context;
		_layoutInflater = LayoutInflater.from(_context);
	}

	/**
	 * Gets number of elements in the list
	 * 
	 * @return number of elements
	 */
	@Override
	public int getCount() 
	{
		return _items.size();
	}

	/**
	 * Gets item at position 
	 * 
	 * @return Date corresponding to specified position
	 */	
	@Override
	public Date getItem(int position)
	{
		return _items.get(position);
	}

	/**
	 * Gets item id at position
	 * 
	 * @param position in the list
	 * @return id of item at specified position
	 */
	@Override
	public long getItemId(int position) 
	{
		// The id is only the index, so it changes if the vector is reordered.
		return position;
	}

	/**
	 * Gets a View for the period spinner
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return View for the period spinner
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView layoutItem;
		 //reuse existing view
        if (convertView == null) 
        {
        	layoutItem = (TextView) _layoutInflater.inflate(android.R.layout.simple_spinner_item, parent,false);
        }
        else
        {
        	layoutItem = (TextView) convertView;
        } 
        
        // Medium date style in the locale of the current resources configuration, created anew for
        // each row.
        DateFormat sdf =  DateFormat.getDateInstance(DateFormat.MEDIUM, _context.getResources().getConfiguration().locale);
        layoutItem.setText(sdf.format(_items.get(position)));
        return layoutItem;
	}

	/**
	 * Gets a View for the list belonging to the period spinner
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return View for the list belonging to the period spinner
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		
		TextView layoutItem;
		 //reuse existing view
        if (convertView == null) 
        {
        	layoutItem = (TextView) _layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent,false);
        }
        else
        {
        	layoutItem = (TextView) convertView;
        }
        // The cast assumes the factory returns a SimpleDateFormat. The output matches the closed
        // spinner text.
        SimpleDateFormat sdf =  (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, _context.getResources().getConfiguration().locale);
        layoutItem.setText(sdf.format(_items.get(position)));
        return layoutItem;
	}
}
