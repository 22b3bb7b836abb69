package com.atinternet.android.data;

import java.util.Vector;

/**
 * This class stores ids and labels of sites.
 */
public class Sites
{
    /**
     * Labels and ids are two separate vectors stored by reference. Nothing here keeps their sizes
     * or order in step.
     */
    private Vector<String> _labels;
    private Vector<String> _ids;

    /**
     * @return the _labels
     */
    public Vector<String> getLabelsSites()
    {
        return _labels;
    }

    /**
     * Labels of the sites
     * 
     * @param p_labels
     *            the labels to set
     */
    public void setLabelsSites(Vector<String> p_labels)
    {
        this._labels = p_labels;
    }

    /**
     * 
     * @return the _ids
     */
    public Vector<String> getIdsSites()
    {
        return _ids;
    }

    /**
     * Ids of the sites
     * 
     * @param p_ids
     *            the ids to set
     */
    public void setIdsSites(Vector<String> p_ids)
    {
        this._ids = p_ids;
    }
}
