package com.atinternet.android.data;

/**
 * This class contains information about a metric
 */
public class Metric
{
    private String _name;
    private String _id;
    /**
     * Int position with no range check, defaulting to 0 until set. The name and id are not
     * validated.
     */
    private int _position;

    /**
     * @return the _name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @param p_name The _name to set
     */
    public void setName(String p_name)
    {
        this._name = p_name;
    }

    /**
     * @return the _id
     */
    public String getId()
    {
        return _id;
    }

    /**
     * @param p_id The _id to set
     */
    public void setId(String p_id)
    {
        this._id = p_id;
    }

    /**
     * @return The position of the metric
     */
    public int getPosition()
    {
        return _position;
    }

    /**
     * @param p_position The position of the metric
     */
    public void setPosition(int p_position)
    {
        this._position = p_position;
    }
}
