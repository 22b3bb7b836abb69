/*
 * A dialog with the platform's full-screen Theme that adds two menu entries: one returns to Home,
 * the other closes either the dialog or its owner activity, depending on the level passed in.
 */
package com.atinternet.android.data;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.atinternet.android.ATListActivity;
import com.atinternet.android.R;
import com.atinternet.android.home.Home;

public class FullScreenDialog extends Dialog
{
    private Context _context;
    private int     _level;

    public FullScreenDialog(Context p_context, int p_level)
    {
        super(p_context, android.R.style.Theme);
        _context = p_context;
        _level = p_level;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu p_menu)
    {
        super.onCreateOptionsMenu(p_menu);
        p_menu.add(0, 0, 0, _context.getString(R.string.home));
        // The home entry uses id 0, and onMenuItemSelected tells the two entries apart only by
        // that id.
        p_menu.add(0, ATListActivity.REPORT_MENU_ID, 0, _context.getString(R.string.report));
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int p_featureId, MenuItem p_menuItem)
    {
        super.onMenuItemSelected(p_featureId, p_menuItem);
        // The owner activity must be an ATListActivity, or this cast throws ClassCastException.
        ATListActivity activity = ((ATListActivity) getOwnerActivity());
        if (p_menuItem.getItemId() == 0)
            _context.startActivity(activity.getUserInfoIntent(_context, Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        else
        {
            // Any id other than 0, not only the report id, ends up here: above level 1 the owner
            // activity finishes, at level 1 or below only the dialog closes.
            if (_level > 1)
                activity.finish();
            else
                dismiss();
        }
        return true;
    }
}
