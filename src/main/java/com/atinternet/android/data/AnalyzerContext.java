package com.atinternet.android.data;

/**
 * This class holds the parameters of an analysis being displayed (site, analysis, period, metric, element)
 */
public class AnalyzerContext
{
    /**
     * Every parameter is kept as a string, dates included. No format is checked or parsed here, so
     * callers must agree on one.
     */
    private String   _metric;
    private String   _element;
    private String   _startDate;
    private String   _endDate;
    private String   _elementName;
    /**
     * The graph bounds are held apart from the start and end dates, so setting one pair leaves the
     * other unchanged.
     */
    private String   _startGraph;
    private String   _endGraph;
    private String   _siteId;
    private String   _analysisId;
    private String   _period;
    /**
     * Nothing here enforces the length of this array.
     */
    private String[] _top3;

    /**
     * @return the _startGraph
     */
    public String getStartGraph()
    {
        return _startGraph;
    }

    /**
     * @param p_startGraph
     *            The p_startGraph to set
     */
    public void setStartGraph(String p_startGraph)
    {
        this._startGraph = p_startGraph;
    }

    /**
     * @return the _endGraph
     */
    public String getEndGraph()
    {
        return _endGraph;
    }

    /**
     * @param p_endGraph
     *            The p_endGraph to set
     */
    public void setEndGraph(String p_endGraph)
    {
        this._endGraph = p_endGraph;
    }

    /**
     * @return the _siteId
     */
    public String getSiteId()
    {
        return _siteId;
    }

    /**
     * @param p_siteId
     *            The p_siteId to set
     */
    public void setSiteId(String p_siteId)
    {
        this._siteId = p_siteId;
    }

    /**
     * @return the _analysisId
     */
    public String getAnalysisId()
    {
        return _analysisId;
    }

    /**
     * @param p_analysisId
     *            The p_analysisId to set
     */
    public void setAnalysisId(String p_analysisId)
    {
        this._analysisId = p_analysisId;
    }

    /**
     * @return the _startDate
     */
    public String getStartDate()
    {
        return _startDate;
    }

    /**
     * @param p_startDate
     *            The p_startDate to set
     */
    public void setStartDate(String p_startDate)
    {
        this._startDate = p_startDate;
    }

    /**
     * @return the _endDate
     */
    public String getEndDate()
    {
        return _endDate;
    }

    /**
     * @param p_endDate
     *            The p_endDate to set
     */
    public void setEndDate(String p_endDate)
    {
        this._endDate = p_endDate;
    }

    /**
     * @return the _period
     */
    public String getPeriod()
    {
        return _period;
    }

    /**
     * @param p_period
     *            The p_period to set
     */
    public void setPeriod(String p_period)
    {
        this._period = p_period;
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
     * @return the _element
     */
    public String getElement()
    {
        return _element;
    }

    /**
     * @param p_element
     *            The p_element to set
     */
    public void setElement(String p_element)
    {
        this._element = p_element;
    }

    /**
     * @return the _elementName
     */
    public String getElementName()
    {
        return _elementName;
    }

    /**
     * @param p_elementName
     *            The p_elementName to set
     */
    public void setElementName(String p_elementName)
    {
        this._elementName = p_elementName;
    }

    /**
     * @return the _top3
     */
    public String[] getTop3()
    {
        // Returns the stored array itself, so changes the caller makes to it alter this context.
        return _top3;
    }

    /**
     * @param p_top3
     *            The p_top3 to set
     */
    public void setTop3(String[] p_top3)
    {
        // Keeps a reference to the caller's array rather than a copy. Later writes to that array
        // show up here.
        this._top3 = p_top3;
    }
}
