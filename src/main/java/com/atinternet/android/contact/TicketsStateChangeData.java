package com.atinternet.android.contact;

import com.atinternet.android.data.Ticket;

import java.util.Vector;

/**
 * 
 *Provides information shared between the activity Tickets and its dialog
 */
public class TicketsStateChangeData {
	/**
	 * The vector is stored as given, so both sides see the same instance. It is null until
	 * setTickets is called.
	 */
	private Vector<Ticket> _tickets;
	
	/**
	 * Return a vector of tickets 
	 * @return All the tickets of the user
	 */
	public Vector<Ticket> getTickets() {
		return _tickets;
	}
	
	/**
	 * Set the tickets of the user
	 * @param p_tickets All the tickets of the user
	 */
	public void setTickets(Vector<Ticket> p_tickets) {
		this._tickets = p_tickets;
	}
}
