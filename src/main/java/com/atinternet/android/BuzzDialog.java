package com.atinternet.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.atinternet.android.buzzwatcher.BuzzActivity;
import com.atinternet.android.buzzwatcher.BuzzWatcher;

/**
 * Menu dialog for buzz screens, listing report, perimeter, filter and keywords after the home
 * item, with the item matching _menuItemId drawn with its "on" icon. Choices start screens through
 * intents from the BuzzActivity owner. A BuzzWatcher owner stays open under the filter and keyword
 * screens, and report only dismisses the dialog, while other owners are finished.
 */
public class BuzzDialog extends FullScreenDialog {

	/**
	 * Id of the current item, compared with the REPORT, SITE, FILTER and KEYWORD ids. Any other
	 * value leaves every icon in its off state.
	 */
	private int _menuItemId;
	
	public BuzzDialog(Context context, int menuItemId) {
		super(context);
		_menuItemId = menuItemId;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem menuItem = menu.add(0, ATActivity.REPORT_MENU_ID, 0, _context.getString(R.string.report));
		if(_menuItemId == ATActivity.REPORT_MENU_ID)
			menuItem.setIcon(R.drawable.analysison);
		else
			menuItem.setIcon(R.drawable.analysis);
		
		menuItem = menu.add(0, ATActivity.SITE_MENU_ID, 0, _context.getString(R.string.perimeter));
		if(_menuItemId == ATActivity.SITE_MENU_ID)
			menuItem.setIcon(R.drawable.siteson);
		else
			menuItem.setIcon(R.drawable.sites);
		
		menuItem = menu.add(0, ATActivity.FILTER_MENU_ID, 0, _context.getString(R.string.filter));
		if(_menuItemId == ATActivity.FILTER_MENU_ID)
			menuItem.setIcon(R.drawable.filteron);
		else
			menuItem.setIcon(R.drawable.filter);
		
		menuItem = menu.add(0, ATActivity.KEYWORD_MENU_ID, 0, _context.getString(R.string.keywords));
		if(_menuItemId == ATActivity.KEYWORD_MENU_ID)
			menuItem.setIcon(R.drawable.keywordon);
		else
			menuItem.setIcon(R.drawable.keyword);
		
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		BuzzActivity activity = (BuzzActivity)getOwnerActivity();
		boolean retour = true;
		switch (item.getItemId()) {
		// Perimeter finishes the owner whatever its type, a BuzzWatcher included.
		case ATActivity.SITE_MENU_ID:
			_context.startActivity(activity.getPerimeterIntent(_context));
			getOwnerActivity().finish();
			break;
		case ATActivity.REPORT_MENU_ID:
			// For a BuzzWatcher, report closes only this dialog. Elsewhere it leaves the screen.
			if(getOwnerActivity() instanceof BuzzWatcher)
				dismiss();
			else
				getOwnerActivity().finish();
			break;
		case ATActivity.FILTER_MENU_ID:
			_context.startActivity(activity.getFilterIntent(_context));
			if(!(getOwnerActivity() instanceof BuzzWatcher))
				getOwnerActivity().finish();
			break;
		case ATActivity.KEYWORD_MENU_ID:
			_context.startActivity(activity.getKeywordIntent(_context));
			if(!(getOwnerActivity() instanceof BuzzWatcher))
				getOwnerActivity().finish();
			break;
		// Item 0 arrives here after super has handled it.
		default : retour = false;
		}
		
		return retour;
	}

}
