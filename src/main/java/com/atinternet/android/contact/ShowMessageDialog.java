package com.atinternet.android.contact;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.atinternet.android.ATActivity;
import com.atinternet.android.ATListActivity;
import com.atinternet.android.FullScreenDialog;
import com.atinternet.android.R;
import com.atinternet.android.home.Home;

/**
 * 
 * Provides the dialog to show the messages and write one to ATInternet
 */
public class ShowMessageDialog extends FullScreenDialog {

	protected String	_ticketId;	/** TicketId represent the ticket we will see the messages */ 
	protected String 	_language;	/** Atinternet language of the account */

	/** Constructor.
	 * This constructor call its father
	 * @param p_context Application context
	 * @param p_ticketId TicketId represent the ticket we will see the messages 
	 * @param p_language Atinternet language of the account
	 * */
	public ShowMessageDialog(Context p_context, String p_ticketId, String p_language) {
		super(p_context);
		this._ticketId = p_ticketId;
		this._language = p_language;
	}

	/**
	 * Build the option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu p_menu) {
		// These item ids must match the cases in onMenuItemSelected.
		p_menu.add(0, 0, 0, _context.getString(R.string.home)).setIcon(R.drawable.menu);
		p_menu.add(0, ATActivity.TICKETLIST_ID, 0, _context.getString(R.string.listmail)).setIcon(R.drawable.ticketon);
		p_menu.add(0, ATActivity.WRITE_TICKET_ID, 0, _context.getString(R.string.write)).setIcon(R.drawable.ticket);
		p_menu.add(0, ATActivity.REPLY_ID, 0, _context.getString(R.string.answer)).setIcon(R.drawable.reply);
		return true;
	}

	/**
	 * Called when an element menu is selected
	 */
	@Override
	public boolean onMenuItemSelected(int p_featureId, MenuItem p_menuItem) {
		ATListActivity activity;
		Intent intent;
		// The cast requires the dialog's owner activity to be an ATListActivity.
		activity = (ATListActivity) this.getOwnerActivity();

		switch (p_menuItem.getItemId()) {
		case 0:
			// CLEAR_TOP reuses a Home already in the task and drops the activities above it.
			this._context.startActivity(activity.getUserInfoIntent(this._context, Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case ATActivity.TICKETLIST_ID:
			this.dismiss();
			break;
		case ATActivity.WRITE_TICKET_ID:
			this._context.startActivity(new Intent(this._context, WriteMessage.class));
			this.dismiss();
			break;
		case ATActivity.REPLY_ID:
			intent = new Intent(this._context, ReplyTicket.class).putExtra("ticketid", this._ticketId).putExtra("language",this._language);
			// The reply is started from the owner activity with request code 1, so that activity
			// receives ReplyTicket's result (code 1, "msg" extra).
			activity.startActivityForResult(intent, 1);
			this.dismiss();
			break;
		}
		// Unhandled ids are also reported as consumed.
		return true;
	}
}
