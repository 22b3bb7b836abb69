/*
 * Binds the messages of one ticket's conversation to rows of the dialog layout, one row per
 * message. getView reuses recycled rows and picks the background and the "sent by" label from
 * whether the state contains "response". It bolds text the client has not yet read and renders
 * each body as HTML with links made clickable. getPeriod turns the server timestamp into a date in
 * the user's system date format for the title.
 */
package com.atinternet.android.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.android.R;
import com.atinternet.android.data.Message;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class dialogAdapter extends BaseAdapter
{
	private Context _context;
	private Vector<Message>	_messages;
	private LayoutInflater _layoutInflater;
	
	public dialogAdapter(Context context, Vector<Message> messages) {
		super();
		this._context = context;
		this._messages = messages;
		this._layoutInflater = LayoutInflater.from(this._context);
	}

	public int getCount() {
		return this._messages.size();
	}

	public Object getItem(int position) {
		return this._messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layoutItem;
		TextView title, message;
		
		// Recycled rows are reused as is, so background, title, typeface and text are all
		// overwritten below.
		if (convertView == null) {
			layoutItem = (RelativeLayout) this._layoutInflater.inflate(R.layout.dialog, parent, false);
		} else {
			layoutItem = (RelativeLayout) convertView;
		}
		title = (TextView)layoutItem.findViewById(R.id.title);
		// Padding values are in pixels, set on every bind because recycled rows go through the
		// same path.
		title.setPadding(5, 0, 0, 0);
		message = (TextView)layoutItem.findViewById(R.id.message);
		message.setPadding(5, 0, 0, 5);
		// getState must not be null. A case-insensitive "response" anywhere in the state, such as
		// "Response", marks a reply from the other side with the lighter grey and the atsend
		// label; any other state is treated as the user's own message.
		if (this._messages.get(position).getState().toLowerCase().contains("response")) {
			layoutItem.setBackgroundColor(Color.rgb(120, 120, 120));
			title.setText(getPeriod(this._messages.get(position).getSentDate()) + " " + _context.getString(R.string.atsend));
		} else {
			layoutItem.setBackgroundColor(Color.rgb(96, 96, 96));
			title.setText(getPeriod(this._messages.get(position).getSentDate()) + " " + _context.getString(R.string.yousend));
		}
		// Both branches set the typeface, so a recycled row does not keep bold text from an unread
		// message.
		if (!this._messages.get(position).isReadByClient()) {
			message.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			message.setTypeface(Typeface.DEFAULT);
		}
		if (this._messages.get(position).getText() != null) {
			// The HTML is converted to styled text first, then Linkify scans that text for web
			// addresses, email addresses, phone numbers and map addresses and makes them
			// clickable.
			message.setText(Html.fromHtml(this._messages.get(position).getText()));
			Linkify.addLinks(message, Linkify.ALL);
		} else {
			// A message with no text clears the view, so a recycled row does not show an earlier
			// body.
			message.setText("");
		}
		return layoutItem;
	}
	
	/**
	 * Parsing follows TicketAdapter, and a failure or a missing date likewise shows today's date.
	 * The output uses the user's system date format rather than the locale's medium format.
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
        DateFormat format = android.text.format.DateFormat.getDateFormat(_context);
        return format.format(c.getTime());
    }
}
