package com.atinternet.android.data;

/**
 * This class stores all the information about a site.
 */
public class Site {

    /**
     * Name and id are not validated. Position is an int defaulting to 0 and is not used for
     * ordering in this class.
     */
    private String _name;
    private String _id;

    private int _position;

    /**
     * @return the name
     */
    public String getName() {
        return this._name;
    }

    /**
     * @param p_name the name to set
     */
    public void setName(String p_name) {
        this._name = p_name;
    }

    /**
     * @return the id
     */
    public String getId() {
        return this._id;
    }

    /**
     * @param p_id the id to set
     */
    public void setId(String p_id) {
        this._id = p_id;
    }

    /**
     * @return The position of the element
     */
    public int getPosition() {
        return _position;
    }

    /**
     * @param p_position The position of the element
     */
    public void setPosition(int p_position) {
        this._position = p_position;
    }
}
