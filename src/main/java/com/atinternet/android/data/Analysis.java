package com.atinternet.android.data;

/**
 * This class contains information about an analysis
 */
public class Analysis
{
    /**
     * All fields stay null, and the position 0, until a setter is called. No setter checks or
     * trims its value.
     */
    private String _labelTag;
    private String _name;
    private String _id;

    /**
     * Plain int position with no range check. This class does not order by it, unlike
     * AnalyzerItem.
     */
    private int _position;

    /**
     * Category of this analysis
     */
    private String _category;

    /**
     * @return The category of this analysis
     */
    public String getCategory()
    {
        // Null when no category has been set.
        return _category;
    }

    /**
     * @param p_category
     *            The category of this analysis
     */
    public void setCategory(String p_category)
    {
        _category = p_category;
    }

    /**
     * @return the _label_tag
     */
    public String getLabelTag()
    {
        return _labelTag;
    }

    /**
     * @param p_labelTag
     *            The p_label_tag to set
     */
    public void setLabelTag(String p_labelTag)
    {
        this._labelTag = p_labelTag;
    }

    /**
     * @return the _name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @param p_name
     *            The p_name to set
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
     * @param p_id
     *            The p_id to set
     */
    public void setId(String p_id)
    {
        this._id = p_id;
    }

    /**
     * @return The position of the element
     */
    public int getPosition()
    {
        return _position;
    }

    /**
     * @param p_position
     *            The position of the element
     */
    public void setPosition(int p_position)
    {
        this._position = p_position;
    }
}
