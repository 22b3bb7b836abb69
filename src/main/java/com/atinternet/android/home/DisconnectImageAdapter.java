/*
 * Grid adapter that shows one cell per icon id given to the constructor, each inflated from the
 * gridimg layout with its two text views hidden so only the image shows. Items carry no data or
 * ids: getItem returns null and getItemId returns 0, so cells can be told apart only by position.
 */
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
 * Adapter to build the disconnect button of a grid.
 */
public class DisconnectImageAdapter extends BaseAdapter {
	/**
	 * Disconnect button icon.
	 */
	private Integer[] mThumbIds = { R.drawable.disconnect };
	/** Context instance. */
	private Context _context;
	/** Layout inflater. */
	private LayoutInflater _layoutInflater;

	/**
	 * Creates the adapter with the given icons.
	 */
	public DisconnectImageAdapter(Context p_context, Integer[] thumbs) {
		_context = p_context;
		// The given array replaces the default single-icon one, and getCount returns its length.
		mThumbIds = thumbs;
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			_layoutInflater = LayoutInflater.from(_context);
			layout = (LinearLayout) _layoutInflater.inflate(R.layout.gridimg,
					parent, false);
			ImageView imageView = (ImageView) layout.findViewById(R.id.img);
			imageView.setImageResource(mThumbIds[position]);
		} else {
			layout = (LinearLayout) convertView;
			ImageView imageView = (ImageView) layout.findViewById(R.id.img);
			imageView.setImageResource(mThumbIds[position]);
		}
		TextView tv = ((TextView) layout.findViewById(R.id.txt));
		// Both text views are hidden on every call, whether the cell was recycled or not.
		tv.setVisibility(TextView.GONE);
		TextView txtNx = ((TextView) layout.findViewById(R.id.nx));
		txtNx.setVisibility(TextView.GONE);
		return layout;
	}
}
