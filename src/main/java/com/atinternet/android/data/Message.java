package com.atinternet.android.data;

/**
 * This class contains all information about messages in a ticket
 * 
 * @see Ticket#getMessages()
 */
public class Message
{
    private String _id;
    /**
     * Position is a string here, unlike the int position of the other data classes.
     */
    private String _position;
    private String _state;
    private String _text;
    private String _sentDate;
    private boolean _readByClient;

    /**
     * @return the id
     */
    public String getId()
    {
        return _id;
    }

    /**
     * @param p_id
     *            The id to set
     */
    public void setId(String p_id)
    {
        this._id = p_id;
    }

    /**
     * @param p_isRead
     *            "true" if the message was read by the client
     */
    public void setReadByClient(String p_isRead)
    {
        // Only the exact, case-sensitive string "true" sets the flag. Any other value clears it,
        // and null throws NullPointerException.
        _readByClient = (p_isRead.equals("true")) ? true : false;
    }

    public boolean isReadByClient()
    {
        return _readByClient;
    }

    /**
     * Boolean counterpart to the string overload above. Both write the same field.
     */
    public void setReadByClient(boolean p_readByClient)
    {
        _readByClient = p_readByClient;
    }

    /**
     * @return the sentDate
     */
    public String getSentDate()
    {
        return _sentDate;
    }

    /**
     * @param p_sentDate
     *            The sentDate to set
     */
    public void setSentDate(String p_sentDate)
    {
        this._sentDate = p_sentDate;
    }

    /**
     * @return the _position
     */
    public String getPosition()
    {
        return _position;
    }

    /**
     * @param p_position
     *            The position to set
     */
    public void setPosition(String p_position)
    {
        this._position = p_position;
    }

    /**
     * @return the text
     */
    public String getText()
    {
        return _text;
    }

    /**
     * @param p_text
     *            The text to set
     */
    public void setText(String p_text)
    {
        this._text = p_text;
    }

    /**
     * @return the state
     */
    public String getState()
    {
        return _state;
    }

    /**
     * @param p_state
     *            The state to set
     */
    public void setState(String p_state)
    {
        this._state = p_state;
    }
}
