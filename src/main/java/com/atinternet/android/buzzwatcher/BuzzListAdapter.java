/*
 * Maps a vector of buzz articles to list rows. The adapter holds the caller's vector itself, and
 * getListArticles returns that same object, so count and items follow later changes to it. getView
 * reuses a recycled row when one is given, otherwise inflates buzzlistitem, then fills in the
 * title, type icon, author, and the occurrence and view counts.
 */
package com.atinternet.android.buzzwatcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.android.R;
import com.atinternet.android.data.BuzzArticle;

import java.util.Vector;

/**
 * List adapter for buzz articles
 */
public class BuzzListAdapter extends BaseAdapter {
	
	private Context _context;
	private Vector<BuzzArticle> _listArticles;
	private LayoutInflater _layoutInflater;

	public BuzzListAdapter(Context context, Vector<BuzzArticle> listArticles) {
		_context = context;
		_listArticles = listArticles;
		_layoutInflater = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return _listArticles.size();
	}

	@Override
	public Object getItem(int position) {
		return _listArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when articles are inserted or removed.
		return position;
	}
	
	public Vector<BuzzArticle> getListArticles() {
		return _listArticles;
	}

	/**
	 * Inflates elements of list item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layoutItem;
		// A recycled row keeps its old texts until they are set below, which is why every branch
		// writes each view.
		if (convertView == null) {
			layoutItem = (RelativeLayout) _layoutInflater.inflate(R.layout.buzzlistitem, parent, false);
		} else {
			layoutItem = (RelativeLayout) convertView;
		}
		TextView nom = (TextView) layoutItem.findViewById(R.id.articlename);
		ImageView tag = (ImageView) layoutItem.findViewById(R.id.articletype);
		TextView preview = (TextView) layoutItem.findViewById(R.id.articlpreview);
		TextView buzzview = (TextView) layoutItem.findViewById(R.id.buzzview);
		TextView buzzview2 =(TextView) layoutItem.findViewById(R.id.buzzmetric2);
		BuzzArticle item = _listArticles.get(position);
		// The title comes from getRetombe, and the article chooses its own type icon resource.
		nom.setText(_listArticles.get(position).getRetombe());
		tag.setImageResource(item.chooseIcon());
		preview.setText(item.getAuthor());
		// Counts are strings compared as text, so they must not be null. A count of "0" empties the
		// text view, so a recycled row shows no count of the article it showed before.
		if (!item.getNbocc().equals("0")) {
			buzzview.setText(item.getNbocc() + " " + buzzview.getContext().getString(R.string.occur));
		} else {
			buzzview.setText("");
		}
		if (!item.getNbview().equals("0")) {
			// Only the exact text "1" takes the singular label; any other nonzero text, such as
			// "2" or "01", takes the plural.
			if (item.getNbview().equals("1")) {
				buzzview2.setText(item.getNbview() + " " + buzzview.getContext().getString(R.string.view));
			} else {
				buzzview2.setText(item.getNbview() + " " + buzzview.getContext().getString(R.string.views));
			}			
		} else {
			buzzview2.setText("");
		}
		return layoutItem;
	}

}
