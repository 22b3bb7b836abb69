package com.atinternet.android.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * This class contains a ticket
 */
public class Ticket implements Comparable<Ticket>
{

    private String _id;
    /**
     * Null until setMessages is called. add needs it set first, or it throws NullPointerException.
     */
    private Vector<Message> _messages;
    private String _date;
    private String _state;
    /**
     * Separate from _id. The two are set independently.
     */
    private String _ticketId;
    private boolean _hasNewMessage;
    
    /**
     * @return the id
     */
    public String getId()
    {
        return _id;
    }

    /**
     * @param p_id
     *            the new id to set
     */
    public void setId(String p_id)
    {
        this._id = p_id;
    }

    /**
     * @return the messages
     */
    public Vector<Message> getMessages()
    {
        return _messages;
    }

    /**
     * @param p_messages
     *            the _messages to set
     */
    public void setMessages(Vector<Message> p_messages)
    {
        this._messages = p_messages;
    }

    public void add(Message p_message)
    {
        this._messages.add(p_message);
    }

    public String getDate()
    {
        return _date;
    }

    public String getState()
    {
        return _state;
    }

    public void setDate(String p_date)
    {
        this._date = p_date;
    }

    public void setState(String p_state)
    {
        this._state = p_state;
    }

    public void setTicketId(String p_ticketId)
    {
        this._ticketId = p_ticketId;
    }

    public String getTicketId()
    {
        return this._ticketId;
    }

    /**
     * @param p_hasNew
     *            "true" if the ticket has a new message
     */
    public void setHasNewMessage(String p_hasNew)
    {
        // Only the exact, case-sensitive string "true" sets the flag. Null throws
        // NullPointerException.
        _hasNewMessage = (p_hasNew.equals("true")) ? true : false;
    }

    public boolean hasNewMessage()
    {
        return _hasNewMessage;
    }

    public void setHasNewMessage(boolean p_hasNewMessage)
    {
        _hasNewMessage = p_hasNewMessage;
    }

    /**
     * Orders tickets from the most recent date to the oldest.
     */
    @Override
    public int compareTo(Ticket another)
    {
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Parsing reads a year-month-day prefix, and trailing text such as a time is ignored.
        sdf.applyPattern("yyyy-MM-dd");

        // A date that is missing or lacks that prefix counts as the newest, as its row shows
        // today's date. Each date is read on its own, so one failure leaves the other read.
        Date date2 = new Date(Long.MAX_VALUE);
        Date date1 = new Date(Long.MAX_VALUE);

        try
        {
            if (another._date != null)
                date2 = sdf.parse(another._date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        try
        {
            if (this._date != null)
                date1 = sdf.parse(this._date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // The other ticket's date is compared against this one, reversing natural order so newer
        // dates come first.
        return date2.compareTo(date1);
    }
}
