package com.atinternet.android.contact;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.atinternet.android.ATListActivity;
import com.atinternet.android.R;

/**
 * Cette activité permet d'avoir la meme liste d'options
 * dans ses différentes classes filles.
 * 
 * @see android.app.Activity 
 *
 */
public class ContactActivity extends ATListActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);

	// The ids must match the cases in onOptionsItemSelected. The highlighted icon marks the
	// current screen.
	MenuItem item = menu.add(Menu.NONE, TICKETLIST_ID, Menu.NONE, getString(R.string.listmail));
	if (this instanceof Contact)
	    item.setIcon(R.drawable.contacton);
	else
	    item.setIcon(R.drawable.contact);
	
	item = menu.add(Menu.NONE, WRITE_TICKET_ID, Menu.NONE, getString(R.string.write));
	if (this instanceof WriteMessage)
	    item.setIcon(R.drawable.ticketon);
	else
	    item.setIcon(R.drawable.ticket);

	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	super.onOptionsItemSelected(item);

	switch (item.getItemId()) {
	case TICKETLIST_ID: {
	    // Screens other than Contact close themselves, since Contact is already shown.
	    if (!(this instanceof Contact))
		finish();
	    return true;
	}
	case WRITE_TICKET_ID: {
	    startActivity(new Intent(this, WriteMessage.class));

	    // Screens other than Contact close after opening WriteMessage, so they do not stay below
	    // it.
	    if (!(this instanceof Contact))
		finish();

	    return true;
	}
	}
	
	return false;
    }
}
