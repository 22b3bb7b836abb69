/*
 * Renders each analyzer item of a detail list as a row showing its name, metric, variation text
 * and ratio, plus a selection icon and a variation arrow. The row whose id equals the metric
 * passed to the constructor becomes the selected row, and its icon is shown unless the "realtime"
 * flag in the "analyzer" preferences is true. Arrow and text colour follow the numeric variation
 * from handleParsing: bounce-rate rows get their own colour rules, and other rows use variation()
 * with the item's inverse flag.
 */
package com.atinternet.android.analyzer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.android.R;
import com.atinternet.android.data.AnalyzerItem;

import java.util.List;

public class DetailAdapter extends AnalyserAdapter
{

	/**
	 * Metric id compared with each item's id to find the row that gets the selection icon.
	 */
	private String _currentMetric;
	
	public DetailAdapter(Context context, List<AnalyzerItem> items,int total, String metric) 
	{
		super(context, items,total);

		_currentMetric = metric;
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the item's own stored position, not the list index.
		return _items.get(position).getPosition();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// The selection is found lazily: while it is still -1, each row being drawn is checked
		// against the metric. Once a match is set it stays fixed, and until the matching row is
		// drawn no icon is shown.
		if(_selectedPosition==-1)
		{
			if(_currentMetric.equals(_items.get(position).getId()))
			{
				_selectedPosition = position;
			}

		}
		RelativeLayout layoutItem;

		//reuse existing view
		if (convertView == null)
		{
			// attachToRoot is false because the list attaches the returned row itself.
			layoutItem = (RelativeLayout) _layoutInflater.inflate(R.layout.analyzerdetailitem, parent, false);

		}
		else
		{
			layoutItem = (RelativeLayout) convertView;
		} 

		ImageView icon = (ImageView)layoutItem.findViewById(R.id.iconcolor);
		// Read on every row, so a change to the realtime flag shows up on the next redraw.
		SharedPreferences prefs = _context.getSharedPreferences("analyzer", Context.MODE_PRIVATE);
		Boolean realtime = prefs.getBoolean("realtime", false);
		
		//sets icon for selected item
		if(position==_selectedPosition&&!realtime)
		{
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.INVISIBLE);
		}

		//get the views
		TextView txtName = (TextView)layoutItem.findViewById(R.id.itemname);
		ImageView imgVariation = (ImageView)layoutItem.findViewById(R.id.varimg);
		// Rebound for every row, so the inherited field always refers to the row currently being
		// drawn.
		_textViewVariation  = (TextView)layoutItem.findViewById(R.id.var);
		TextView txtRatio = (TextView)layoutItem.findViewById(R.id.ratio);
		TextView txtMetric = (TextView)layoutItem.findViewById(R.id.metric);


		txtMetric.setText(_items.get(position).getMetric());
		txtName.setText(_items.get(position).getName());
		// set value into TextView
		_textViewVariation.setText(_items.get(position).getVar());

		String idAnalysis = _items.get(position).getIdAnalysis();
		// Analyses "196" and "1032" show no ratio at all; the others show the item's ratio, or
		// "0%" when it is null.
		if (idAnalysis.equals("196") || idAnalysis.equals("1032"))
		{
			txtRatio.setText("");
		}
		else
		{
			if(_items.get(position).getRatio()!=null)
				txtRatio.setText(_items.get(position).getRatio()); //displays Ratio
			else
				txtRatio.setText("0%");
		}	
		// Numeric variation that drives the arrow and colour choices below.
		float var = handleParsing(position);

		//variation indicator
		String name = _items.get(position).getName();
		// For bounce rate a fall is good: for example -2 gives a green arrow, 3 gives a red arrow,
		// and 0 gives black text with no arrow. Both the French and English metric names are
		// matched.
		if((name.equals("Taux de rebond")||name.equals("Bounce rate")))
		{
			if(var==0)
			{
				_textViewVariation.setTextColor(Color.rgb(0, 0, 0));
				imgVariation.setImageDrawable(null);
			}

			else if(var<0)
			{
				imgVariation.setImageResource(R.drawable.fleche_verte2); //sets green arrow					
				_textViewVariation.setTextColor(Color.rgb(0, 128, 0)); //sets green color
			}
			else
			{
				imgVariation.setImageResource(R.drawable.fleche_rouge2); //sets red arrow
				_textViewVariation.setTextColor(Color.rgb(225, 0, 0)); //sets red color
			}
		}
		else // other metrics
		{

			// Stays null when the item has no inverse flag, which clears the arrow. Otherwise
			// variation() is told whether the flag equals exactly "True". Text colour is not set
			// on this branch.
			Integer arrow = null;
			if(_items.get(position)!=null && _items.get(position).getInverse()!=null)
			{
				arrow = variation(var,_items.get(position).getInverse().equals("True"));
			}
			if(arrow != null)
			{
				imgVariation.setImageResource(arrow);
			}
			else
			{
				imgVariation.setImageDrawable(null);
			}
		}
		return layoutItem;
	}
}
