package com.atinternet.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.atinternet.android.home.Home;

/**
 * Dialog drawn with a no-title-bar theme. It keeps the creating context to read strings and start
 * activities, and adds a home item with id 0 to its options menu.
 */
public class FullScreenDialog extends Dialog {

	protected Context _context;
	
	public FullScreenDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar);
		_context = context;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem menuItem = menu.add(0, 0, 0, _context.getString(R.string.home));
		menuItem.setIcon(R.drawable.home);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// The owner activity must be set and must be an ATListActivity. The cast runs for every
		// item, not only home.
		ATListActivity activity = (ATListActivity)getOwnerActivity();
		boolean retour = false;
		if(item.getItemId() == 0) {
			_context.startActivity(activity.getUserInfoIntent(_context, Home.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));
			retour = true;
		}
		return retour;
	}

}
