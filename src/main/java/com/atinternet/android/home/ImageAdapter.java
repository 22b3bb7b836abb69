package com.atinternet.android.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.android.R;

/**
 * Adapter that display for the grid view containing the main menu the buttons
 * Each buttons have two fields: a text and a picture
 * Some pictures will be the same but they are used for different functionnality.
 */
public class ImageAdapter extends BaseAdapter {
	
	/**
	 *  flag to indicate if the mobile button is present or not
	 */
	
	public boolean ShowMobileButton;
	
	private LayoutInflater _layoutInflater;

	/**
	 * Buttons pictures and texts
	 */
	private Integer[] _buttonsImages = {R.drawable.homeweb,
			R.drawable.homeobserver,R.drawable.homebuzzwatcher,R.drawable.homecontact,R.drawable.homefavourites};
	
	private Integer[] _buttonsMobileImages={R.drawable.homeweb,R.drawable.homemobile,R.drawable.homebuzzwatcher,R.drawable.homeobserver,R.drawable.homecontact,
			R.drawable.homefavourites};

	private Integer[] _buttonsTexts = {R.string.analyzer, R.string.observer,R.string.buzzwatcher,R.string.contact,R.string.favourites};
	
	private Integer[] _buttonsMobileTexts={R.string.analyzer, R.string.analyzer,R.string.buzzwatcher,R.string.observer,R.string.contact,R.string.favourites};
	
	
	private Context _context;

	public ImageAdapter(Context p_context) {
		_context = p_context;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return ShowMobileButton?_buttonsMobileImages.length:_buttonsImages.length;
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}
	/* 
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layout;

		if (convertView == null) {
			_layoutInflater = LayoutInflater.from(_context);
			layout = (LinearLayout) _layoutInflater.inflate(R.layout.gridimg,
					parent, false);
		} else {
			layout = (LinearLayout) convertView;
		}

		ImageView imageView=(ImageView)layout.findViewById(R.id.img);
		
		if (ShowMobileButton)
			imageView.setImageResource(_buttonsMobileImages[position]);
		else
			imageView.setImageResource(_buttonsImages[position]);
		
		TextView textView=(TextView)layout.findViewById(R.id.txt);
		if (ShowMobileButton)
		{textView.setText(_buttonsMobileTexts[position]);}
		else
			textView.setText(_buttonsTexts[position]);
		 
		 TextView txtNx=(TextView)layout.findViewById(R.id.nx);
		 
		if(textView.getText().equals("Contact") || textView.getText().equals("Favourites")|| textView.getText().equals("Favoris")){
			txtNx.setText("");}
		else
			{txtNx.setText("NX");}
		
		
		
		return layout;
	}
	

}
