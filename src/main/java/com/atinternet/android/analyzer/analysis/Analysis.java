/*
 * Activity showing a two-level analysis menu: categories in the main list, and the chosen
 * category's analyses in a full-screen dialog. The menu is built from indexed "analysisparent",
 * "analysis" and "analysisid" entries in the "analyzer" preferences, read until an index is
 * missing, with "Ergonomie" and "Usability" categories skipped. The highlighted category and
 * analysis come either from a "current" intent extra matched while building the menu, or from
 * positions this activity saved in onPause. Picking an analysis stores its id in the "analyzer"
 * preferences, starts Analyzer and finishes this activity.
 */
package com.atinternet.android.analyzer.analysis;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.atinternet.android.AnalysisDialog;
import com.atinternet.android.FullScreenDialog;
import com.atinternet.android.R;
import com.atinternet.android.analyzer.Analyzer;
import com.atinternet.android.analyzer.AnalyzerActivity;
import com.atinternet.android.buzzwatcher.perimeter.BuzzPerimeterAdapter;
import com.atinternet.android.home.ATLogin;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.util.HashMap;
import java.util.Vector;

/**
 * Activity analysis allowing to choose an analysis from an exhaustive list
 *
 */
public class Analysis extends AnalyzerActivity 
{
	/** ListView to display analysis*/
	private ListView _analysisView;
	/** ListView to display categories*/
	private ListView _categoryView;
	/** Analyses grouped by category */
	private HashMap<String, Vector<String>> _items = new HashMap<String, Vector<String>>();
	/** hashmap associating a corresponding id to analysis */
	private HashMap<String, String> _analysis = new HashMap<String, String>();
	/** string vector containing categories */
	private Vector<String> _parents = new Vector<String>();
    /** adapters for both analysis and parents listviews */
    private BuzzPerimeterAdapter _categoryAdapter, _analysisAdapter;
    /** integer identifying currently selected parent */
    private int _current;
    /** Analysis page tracker **/
    public static ATTag attag = null;
    /** Currently selected analysis name*/
    private String _currentAnalysis;
    /** Position of the currently selected analysis within its category*/
    protected int _selectedAnalysis = -1; 

    /**
     * Order matters: _current and _selectedAnalysis must be settled, either from saved preferences
     * or by getAnalysisMenu matching _currentAnalysis, before the category adapter receives
     * setSelected(_current).
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.analysismenu);
       	
        // Sends the first-level menu page tag, with "an" set to the client number from the
        // "profile" preferences, defaulting to "0".
        attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);
        ATParams atp = new ATParams();
        atp.setPage("Analyzer::Menu_level_1");
        atp.put("an",getSharedPreferences("profile", MODE_PRIVATE).getString("numClient","0"));
        atp.xt_sendTag();
      
        //Gets currently selected analysis
        _currentAnalysis = null;
        // When the extra is present the saved positions are ignored, so _current stays 0 and
        // _selectedAnalysis stays -1 unless getAnalysisMenu finds the named analysis.
        if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("current"))
        {	
        	_currentAnalysis = getIntent().getExtras().getString("current");
        }
        else
        {
        	_current = getPreferences(MODE_PRIVATE).getInt("current", -1);
        	_selectedAnalysis = getPreferences(MODE_PRIVATE).getInt("selectedAnalysis", -1);
        }
        
        //Get the menu content
        getAnalysisMenu();
        
		_categoryAdapter  = new BuzzPerimeterAdapter(this,_parents);
    
		_categoryAdapter.setSelected(_current);
		_categoryView = getListView();
	    _categoryView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_categoryView.setAdapter(_categoryAdapter);
	    
		_categoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		      @Override
		      public void onItemClick(AdapterView<?> parent, final View view,
		          int position, long id) 
		      {
		    	  // The category position is used as the dialog id, so onCreateDialog receives it
		    	  // as id. Managed dialogs are created once per id, so reopening a category within
		    	  // this activity reuses the earlier dialog.
		    	  _current = position;
		    	  showDialog(position);
		      }

		    });
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
       
    	// Sends the second-level menu page tag each time a dialog is built.
    	attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);
        ATParams atp = new ATParams();
        atp.setPage("Analyzer::Menu_level_2");
        atp.put("an",getSharedPreferences("profile", MODE_PRIVATE).getString("numClient","0"));
        atp.xt_sendTag();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
  
        View layout = inflater.inflate(R.layout.keywordslist,(ViewGroup) findViewById(R.layout.analysismenu));
        _analysisView = (ListView)layout.findViewById(R.id.keywordlist);
        final ImageView img = (ImageView)layout.findViewById(R.id.headerbuzzlist);
        img.setImageResource(R.drawable.headanalyzer);
        
      	// Lists the analyses of the category at index id, using the same Vector that _items holds.
      	_analysisAdapter = new BuzzPerimeterAdapter(this,_items.get(_parents.get(id)));
    	// The analysis is highlighted only when this dialog belongs to the category marked as
    	// selected.
    	if(id==_categoryAdapter.getSelected())
    	{
			_analysisAdapter.setSelected(_selectedAnalysis);
    	}
        _analysisView.setAdapter(_analysisAdapter);
        final FullScreenDialog alertDialog = new AnalysisDialog(this);
		// Both dimensions are set to fill the parent, so the dialog covers the screen.
		WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
    	params.height=ViewGroup.LayoutParams.FILL_PARENT;
    	params.width=ViewGroup.LayoutParams.FILL_PARENT;
		alertDialog.setContentView(layout);
		alertDialog.getWindow().setAttributes(params);
        _analysisView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) 
				{
					// Recorded before leaving so that onPause saves it. getA2Intent also persists
					// the analysis id, and finish() removes the menu from the back stack.
					_selectedAnalysis = position;
					startActivity(getA2Intent(position));
					finish();
					
				}
			
		});
        
		return alertDialog;
    }

	/**
	 * Builds the exhaustive analysis menu from the stored preferences
	 */

	private void getAnalysisMenu() 
	{
		// Maps each category name to its index in _parents, in first-seen order. Example: entries
		// 0:(A,x), 1:(B,y), 2:(A,z) give _parents [A,B] and _items A=[x,z], B=[y]; if the current
		// analysis is z, then _current=0 and _selectedAnalysis=1.
		HashMap<String,Integer> catLink = new HashMap<String, Integer>();
		int j = 0;
		SharedPreferences pref = getSharedPreferences("analyzer", MODE_PRIVATE);

		// Indices must be contiguous: the first missing "analysisparentN" key ends the loop.
		for(int i = 0; pref.contains("analysisparent"+i);i++)
		{
			if(!pref.getString("analysisparent"+i,null).equals("Ergonomie")&&!pref.getString("analysisparent"+i,null).equals("Usability"))
			{
				if(!catLink.containsKey(pref.getString("analysisparent"+i,null)))
				{					
					_parents.add(pref.getString("analysisparent"+i,null));
					catLink.put(pref.getString("analysisparent"+i,null),j);
					Vector<String> categoryAnalysis = new Vector<String>();								
					categoryAnalysis.add(pref.getString("analysis"+i,null));
					
					//get current analysis icon position of the tree
					if(pref.getString("analysis"+i,null).equals(_currentAnalysis))
					{
						_current = j;
						_selectedAnalysis = 0;
					}
					_items.put(pref.getString("analysisparent"+i,null), categoryAnalysis);
					j++;
				}
				else
				{
					_items.get(pref.getString("analysisparent"+i,null)).add(pref.getString("analysis"+i,null));		
				
					//get current analysis icon position of the tree
					if(pref.getString("analysis"+i,null).equals(_currentAnalysis))
					{
						_current = catLink.get(pref.getString("analysisparent"+i,null));
						_selectedAnalysis = _items.get(pref.getString("analysisparent"+i,null)).size()-1;
					}
				}			
				// The lookup key is the category name immediately followed by the analysis name,
				// and the value is the analysis id.
				_analysis.put(pref.getString("analysisparent"+i,null)+pref.getString("analysis"+i,null), pref.getString("analysisid"+i,null));					

			}
		}
	}
    
    
	/** Creates analysis page intent storing analysis preferences */
	protected Intent getA2Intent(int position) 
	{
		// Rebuilds the same category-plus-analysis key, so it relies on the category adapter's
		// item at _current converting to the category name.
		String idAnalyse = _analysis.get(_categoryAdapter.getItem(_current).toString()+_items.get(_parents.get(_current)).get(position));
		Intent intent = new Intent(this,Analyzer.class);
        // Stores the id, resets metric to "0" and flags a new analysis. commit() writes
        // synchronously before Analyzer is started.
        getSharedPreferences("analyzer", MODE_PRIVATE).edit().putString("analysis",idAnalyse).putString("metric","0").putBoolean("newAnalysis",true).commit();
        return intent; 
	}
	

	/**
	 * Gets period for API request 
	 * 
	 * @return period using english nomenclature
	 */
	
	protected final String getPeriodForAPI () 
	{
		// French period names are mapped to their English API names; any other value, including
		// names already in English, is returned unchanged.
		String periodForAPI = _analyzerContext.getPeriod();
		if (periodForAPI.equals("Jour"))
		{
			periodForAPI = "Day";
		}
		else if (periodForAPI.equals("Mois"))
		{
			periodForAPI = "Month";
		}
		else if (periodForAPI.equals("Semaine"))
		{
			periodForAPI = "Week";
		}
		else if (periodForAPI.equals("Trimestre"))
		{
			periodForAPI = "Quarter";
		}
		else if (periodForAPI.equals("Ann\u00e9e"))
		{
			periodForAPI = "Year";
		}
		return periodForAPI;
	}

@Override
protected void onPause()
{
	super.onPause();
	// Saved in this activity's own preferences and read back by onCreate when no "current" extra
	// is given.
	getPreferences(MODE_PRIVATE).edit().putInt("current",_current).putInt("selectedAnalysis",_selectedAnalysis).commit();
}
	

}
