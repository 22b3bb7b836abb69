/*
 * Binds a vector of tickets to rows of the ticket list, one row per ticket with its date, id and a
 * coloured state label. getView reuses recycled rows and formats the server timestamp as a medium
 * locale date through getPeriod. _txtState is shared between getView and setStateText: getView
 * points it at the current row's state view just before setStateText writes to it. Rows with new
 * messages are drawn in bold, and setRead clears that flag and redraws the list.
 */
package com.atinternet.android.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.android.R;
import com.atinternet.android.data.Ticket;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class TicketAdapter extends BaseAdapter
{
	/**
	 * Holds only the state view of the row currently being bound, so setStateText must be called
	 * after getView assigns it.
	 */
	private TextView _txtState;
	private Context _context;
	private Vector<Ticket>	_tickets;
	private LayoutInflater _layoutInflater;
	
	public TicketAdapter(Context context, Vector<Ticket> tickets) {
		super();
		this._context = context;
		this._tickets = tickets;
		this._layoutInflater = LayoutInflater.from(this._context);
	}

	public int getCount() {
		return this._tickets.size();
	}

	public Object getItem(int position) {
		return this._tickets.get(position);
	}

	/**
	 * Ids are row positions, so they follow the order of the vector rather than ticket identity.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layoutItem;
		TextView date,id;
		// A recycled row is reused as is, so every view in it is overwritten below to avoid
		// showing data from another ticket.
		if (convertView == null) {
			layoutItem = (RelativeLayout) this._layoutInflater.inflate(
				R.layout.ticketitem, parent, false);
		} else {
			layoutItem = (RelativeLayout) convertView;
		}
		date = (TextView)layoutItem.findViewById(R.id.ticketdate);
		id = (TextView)layoutItem.findViewById(R.id.ticketid);
		_txtState = (TextView)layoutItem.findViewById(R.id.ticketstate);
		date.setText(getPeriod(this._tickets.get(position).getDate()));
		id.setText(this._tickets.get(position).getId());
		setStateText(this._tickets.get(position).getState());
		// Both typefaces are set explicitly because a recycled row may still be bold from an
		// earlier ticket.
		if (this._tickets.get(position).hasNewMessage()) {
			date.setTypeface(Typeface.DEFAULT_BOLD);
			id.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			date.setTypeface(Typeface.DEFAULT);
			id.setTypeface(Typeface.DEFAULT);
		} 
		return layoutItem;
	}
	
	/**
	 * The server timestamp is expected as "yyyy-MM-dd'T'HH:mm:ss" in the device time zone, with no
	 * zone suffix. If parsing fails or the date is missing, c keeps the current time, so today's
	 * date is shown.
	 */
	protected String getPeriod(String date) {
    	SimpleDateFormat sdf = new SimpleDateFormat();
    	sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
        Calendar c = Calendar.getInstance();
        try {
			if (date != null)
				c.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	// The display format uses the medium style of the app's configured locale, so the same
    	// parsed date reads differently in English and French.
    	SimpleDateFormat displayFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, this._context.getResources().getConfiguration().locale);
    	return displayFormat.format(c.getTime());
    }

	private void setStateText(String p_state) {
		// p_state must not be null. Matching is case-insensitive and tried in order: "Answered" or
		// "RESPONSE" gives the green answered label; anything containing "partial", even
		// "partially read", gives orange; "unread" contains "read" and so shows red in progress
		// like "read"; any other value, including an empty one, shows grey deleted.
		if (p_state.toLowerCase().equals("answered") || p_state.toLowerCase().equals("response")) {
			_txtState.setText(_context.getString(R.string.answered));
			_txtState.setTextColor(Color.rgb(105, 202, 105));
		} else if (p_state.toLowerCase().contains("partial")) {
			_txtState.setText(_context.getString(R.string.partialyanswered));
			_txtState.setTextColor(Color.rgb(255,159,60));
		} else if (p_state.toLowerCase().contains("read")) {
			_txtState.setText(_context.getString(R.string.inprogress));
			_txtState.setTextColor(Color.rgb(255, 73, 73));
		} else {
			_txtState.setText(_context.getString(R.string.deleted));
			_txtState.setTextColor(Color.rgb(176, 176, 176));
		}
	}
	
	/**
	 * This sets hasNewMessage to false for the row and redraws the list, so that row's date and id
	 * are no longer drawn in bold.
	 */
	public void setRead(int p_position) {
		_tickets.get(p_position).setHasNewMessage(false);
		notifyDataSetChanged();
	}
}
