package com.atinternet.android;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.atinternet.android.analyzer.analysis.Analysis;
import com.atinternet.android.favourites.Favourites;

/**
 * Menu dialog for an Analysis screen. Besides the inherited home item it offers report, analysis,
 * wuw and favourites, and each choice starts the matching screen and finishes the owner. Report
 * only finishes the owner.
 */
public class AnalysisDialog extends FullScreenDialog {

	public AnalysisDialog(Context context) {
		super(context);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ATActivity.REPORT_MENU_ID, 0, _context.getString(R.string.report)).setIcon(R.drawable.analysis);
		menu.add(0, ATActivity.ANALYSIS_MENU_ID, 0, _context.getString(R.string.analysis)).setIcon(R.drawable.reporton);
		menu.add(0, ATActivity.WUW_MENU_ID, 0, _context.getString(R.string.wuw)).setIcon(R.drawable.wuw);
		menu.add(0, ATActivity.FAV_MENU_ID, 0, _context.getString(R.string.favourites)).setIcon(R.drawable.favoris);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// The owner must be an Analysis. The super call first casts it to ATListActivity, so it
		// must satisfy both types.
		Analysis activity = (Analysis)getOwnerActivity();
		boolean retour = true;
		switch(item.getItemId()){
			case ATActivity.ANALYSIS_MENU_ID : 
				_context.startActivity(activity.getAnalysisIntent());
				getOwnerActivity().finish();
			break;
			case ATActivity.WUW_MENU_ID : 
				_context.startActivity(activity.getWuwIntent());
				getOwnerActivity().finish();
			break;
			case ATActivity.FAV_MENU_ID : 
				_context.startActivity(new Intent(_context, Favourites.class));
				getOwnerActivity().finish();
			break;
			case ATActivity.REPORT_MENU_ID : 
				getOwnerActivity().finish();
			break;
			// Item 0 also lands here, and super has already started Home for it.
			default : retour = false;
		}
		return retour;
	}

}
