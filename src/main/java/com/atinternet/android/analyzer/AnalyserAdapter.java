/*
 * Adapts a list of AnalyzerItem rows to a list view. getView inflates or reuses a row layout,
 * fills its text fields, and shows or hides the variation views depending on the "realtime" flag
 * in the "analyzer" preferences. It then turns the item's variation string into a number with
 * handleParsing and passes it to variation. variation colours the shared _textViewVariation field
 * and returns the arrow drawable. Because variation writes to that field, it must run after
 * getView (or setTextViewVariation) has pointed the field at the current row's view.
 */
package com.atinternet.android.analyzer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.android.R;
import com.atinternet.android.data.AnalyzerItem;

import java.util.List;

public class AnalyserAdapter extends BaseAdapter{

	
	/**
	 * Holds the variation view of the row most recently bound; variation() colours whatever view
	 * this field references.
	 */
	protected LayoutInflater _layoutInflater;
	protected List<AnalyzerItem> _items;
	protected TextView _textViewVariation;
	/**
	 * Reference value that each row's variation is compared against to choose orange (small, same
	 * sign) or green/red (large or opposite sign) arrows.
	 */
	protected float _totalVariation;
	protected int _selectedPosition=-1;
	protected Context _context;
	
	
	public AnalyserAdapter(Context p_context,List<AnalyzerItem> p_items,float p_total){
		_context=p_context;
		_items = p_items;
		_layoutInflater=LayoutInflater.from(_context);
		_totalVariation = p_total;
	}

	public AnalyserAdapter(List<AnalyzerItem> p_items, float p_total){
		_items = p_items;
		_totalVariation= p_total;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int p_position) {
		return _items.get(p_position);
	}

	@Override
	public long getItemId(int p_position) {
		// The position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return p_position;
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		RelativeLayout layoutItem;
		
		
	    // Reuses a recycled row when one is offered, so every view below is reset explicitly
	    // rather than relying on fresh inflation.
	    if (p_convertView == null) {
	        layoutItem = (RelativeLayout)_layoutInflater.inflate(R.layout.analyzeritem, p_parent, false);
	    } else {
	        layoutItem = (RelativeLayout)p_convertView;
	    }
	    
	    
	   _textViewVariation=(TextView)layoutItem.findViewById(R.id.var);
	   ImageView imgVariation=(ImageView)layoutItem.findViewById(R.id.varimg);
	   ImageView icon=(ImageView)layoutItem.findViewById(R.id.iconcolor);
	   
	   // The preference is read on every bind, so toggling "realtime" takes effect on the next
	   // redraw without rebuilding the adapter.
	   SharedPreferences settings = _context.getSharedPreferences("analyzer", Context.MODE_PRIVATE);
    	boolean realtime=settings.getBoolean("realtime", false);
	    
		if(realtime){
	    	imgVariation.setVisibility(View.GONE);
	    	_textViewVariation.setVisibility(View.GONE);
	    }
	    else{
	    	imgVariation.setVisibility(View.VISIBLE);
	    	_textViewVariation.setVisibility(View.VISIBLE);
	    }
	    
	    
	    // Only the first three rows get a graph icon; other rows clear it so a recycled row does
	    // not keep an old icon.
	    switch(p_position)
	    {
	    case 0:
	    	  	icon.setImageResource(R.drawable.graph0);
		    	
	    	break;
	    case 1:
	    	icon.setImageResource(R.drawable.graph1);
	    	break;
	    case 2:
	    	icon.setImageResource(R.drawable.graph2);
	    	break;
	    default:
	    	icon.setImageDrawable(null);
	    	break;
	    }
	    
	    TextView metric=(TextView)layoutItem.findViewById(R.id.metric);
	    metric.setText(_items.get(p_position).getMetric());
	    TextView txtItemName = (TextView)layoutItem.findViewById(R.id.itemname);
        txtItemName.setText(_items.get(p_position).getName());
        _textViewVariation.setText(_items.get(p_position).getVar());

        //cas ou c'est pas un row classique
        String idAnalysis = _items.get(p_position).getIdAnalysis();
        TextView txtRatio = (TextView)layoutItem.findViewById(R.id.ratio);

        // The ratio is always blanked for analysis ids "196" and "1032"; for other ids it is
        // blanked only when the item has no ratio.
        if (idAnalysis.equals("196")||idAnalysis.equals("1032"))
            txtRatio.setText("");
        else{
            if(_items.get(p_position).getRatio()!=null){
                txtRatio.setText(_items.get(p_position).getRatio());
            }
            else{
                txtRatio.setText("");
             }
        }

       

	    //	================FLECHE VARIATION===============
	    
	    float var=handleParsing(p_position);
	 	
	    Integer arrow=variation(var,_items.get(p_position).getInverse().equals("True"));
	  
	    if(arrow!=null)
	 	{
	 	imgVariation.setImageResource(arrow);
	 	}
	    else{
	    	// Clearing the image keeps a recycled row from showing a stale arrow when variation
	    	// returns null.
	    	imgVariation.setImageDrawable(null);
	    }
	 	
	   return layoutItem;
	     
	 	
		
	}
	
	

	/**
	 * Parses the variation text into a float, returning 0 for null, empty or unparseable text. For
	 * example, "<12,5%" loses its leading "<", then its last character, and the comma becomes a
	 * dot, giving 12.5.
	 */
	public float handleParsing(int p_position)
	{
		float f=0;
		
		try{
			String strVar=_items.get(p_position).getVar();
		if(strVar==null||strVar.equals(""))
		{
			f=0;
		}
		else{
			// < > A SAUTER PAR SUBSTRING POUR PERMETTRE LE PARSE FLOAT
			if(strVar.startsWith("<") || strVar.startsWith(">"))
			strVar = _items.get(p_position).getVar().substring(1);
			// Assumes a one-character suffix; a text of just "<" makes substring throw, which the
			// catch turns into 0.
			f=Float.parseFloat(strVar.substring(0,strVar.length()-1).replace(",","."));
			
			
		}
		
		}
		catch(Exception e){
			
		}
		
		return f;
	}
	
	/**
	 * Maps a variation to an arrow drawable id and sets the text colour to match; inverse swaps
	 * which sign counts as favourable.
	 */
	public Integer variation(float var,boolean inverse){
		
    	Integer returnedRes=null;;
    	
    	
    	//cas zero
    	if(var==0){
    		// Exact zero gets black text and no arrow.
    		_textViewVariation.setTextColor(Color.rgb(0, 0, 0));
    		returnedRes=null;
    	}
    	//Cas petite variation
    	else{
    		// Small case: smaller magnitude than the total and same sign. With total 20 and var 5,
    		// the ratio is 0.25 > 0, so this branch is taken; not inverse and |5| < 10 gives
    		// variationorange3.
    		if(Math.abs(var) < Math.abs(_totalVariation) && (var/_totalVariation) > 0){
    			
    			if((var > 0 && !inverse) || (var < 0 && inverse)){
    				if(Math.abs(var) < 10){
    					_textViewVariation.setTextColor(Color.rgb(225, 155, 56));
    					returnedRes=R.drawable.variationorange3;
    				}
    				else{
    					_textViewVariation.setTextColor(Color.rgb(225, 155, 56));
    					returnedRes=R.drawable.variationorange1;
    				}
    			}
    			else{
    				if(Math.abs(var) < 10){
    					_textViewVariation.setTextColor(Color.rgb(225, 155, 56));
    					returnedRes=R.drawable.variationorange4;
    				}
    				else{
    					_textViewVariation.setTextColor(Color.rgb(225, 155, 56));
    					returnedRes=R.drawable.variationorange2;
    				}
    			}
    			
    		}
    		//cas grande variation
    		else{
    			// Reached when the variation is at least as large as the total or has the opposite
    			// sign. With total 20 and var -5 (not inverse), the result is red with
    			// variationrouge2.
    			if((var > 0 && !inverse) || (var < 0 && inverse)){
    				if(Math.abs(var) < 10){
    					_textViewVariation.setTextColor(Color.rgb(0, 128, 0));
    					returnedRes=R.drawable.variationverte2;
    				}
    				else{
    					_textViewVariation.setTextColor(Color.rgb(0, 128, 0));
    					returnedRes=R.drawable.variationverte1;
    				}
    			}
    			else{
    				if(Math.abs(var) < 10){
    					_textViewVariation.setTextColor(Color.rgb(255, 0, 0));
    					returnedRes=R.drawable.variationrouge2;
    				}
    				else{
    					_textViewVariation.setTextColor(Color.rgb(255, 0, 0));
    					returnedRes=R.drawable.variationrouge1;
    				}
    			}
    		}
    	}   	
    	return returnedRes;
	}
	public List<AnalyzerItem> getItems(){
		return _items;
	}


    public void setSelectedPosition(int p_selectedPosition){
    	_selectedPosition = p_selectedPosition;  
    }
    
    public void setTotal(float p_totalVariation){
    	_totalVariation = p_totalVariation;  
    }

    public void setTextViewVariation(TextView p_textViewVariation){
      _textViewVariation = p_textViewVariation;  
  }

  }
