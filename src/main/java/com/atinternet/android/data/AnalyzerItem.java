package com.atinternet.android.data;

/**
 * This class stores all the information about an item in an analysis
 * 
 * @see AnalyzerOrientationData#getItems()
 */
public class AnalyzerItem implements Comparable<AnalyzerItem>
{
    /**
     * _var, _ratio and _inverse are kept as strings, so no numeric sign or range is checked here.
     */
    private String _var;
    private String _name;
    private String _ratio;
    private String _inverse;
    private String _id;
    private String _idAnalysis;
    private String _metric;

    /**
     * Position drives compareTo. Changing it after sorting leaves a list out of order until it is
     * sorted again.
     */
    private int _position;

    /**
     * @return the _idAnalysis
     */
    public String getIdAnalysis()
    {
        return _idAnalysis;
    }

    /**
     * @param p_idAnalysis
     *            The p_idAnalysis to set
     */
    public void setIdAnalysis(String p_idAnalysis)
    {
        this._idAnalysis = p_idAnalysis;
    }

    /**
     * @return the _metric
     */
    public String getMetric()
    {
        return _metric;
    }

    /**
     * @param p_metric
     *            The p_metric to set
     */
    public void setMetric(String p_metric)
    {
        this._metric = p_metric;
    }

    /**
     * @return the _var
     */
    public String getVar()
    {
        return _var;
    }

    /**
     * @param p_var
     *            The p_var to set
     */
    public void setVar(String p_var)
    {
        this._var = p_var;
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
     * @return the _ratio
     */
    public String getRatio()
    {
        return _ratio;
    }

    /**
     * @param p_ratio
     *            The p_ratio to set
     */
    public void setRatio(String p_ratio)
    {
        this._ratio = p_ratio;
    }

    /**
     * @return the inverse
     */
    public String getInverse()
    {
        return _inverse;
    }

    /**
     * @param p_inverse
     *            The p_inverse to set
     */
    public void setInverse(String p_inverse)
    {
        this._inverse = p_inverse;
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

    /**
     * Orders items by ascending position: an item at 1 sorts before one at 3 because 1 - 3 is
     * negative. Equal positions give 0, so a stable sort such as Collections.sort keeps their
     * incoming order.
     */
    @Override
    public int compareTo(AnalyzerItem another)
    {
        return (this._position - another._position);
    }
}
