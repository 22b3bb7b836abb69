package com.atinternet.android.data;

import android.graphics.Bitmap;

import java.util.Date;

public class ObserverData
{

    /**
     * Dates are stored as given. java.util.Date is mutable, so changes the caller makes after
     * setting show up here.
     */
    private Date            _dateStartPeriod;
    private Date            _dateEndPeriod;
    private Date            _lastRefresh;
    /**
     * Only these four gauge and value bitmaps decide isEmpty.
     */
    private Bitmap          _leftGauge;
    private Bitmap          _rightGauge;
    private Bitmap          _leftValue;
    private Bitmap          _rightValue;
    /**
     * isEmpty does not check the loading time, page weight, object count and error count bitmaps.
     * Any of them can be null while isEmpty returns false.
     */
    private Bitmap          _loadingTime;
    private Bitmap          _pageWeight;
    private Bitmap          _objectCount;
    private Bitmap          _errorCount;

    /**
     * Null until setMonitor is called. getMonitor returns it as stored.
     */
    private ObserverMonitor _observerMonitor;

    private String          _siteUrl;
    /**
     * Defaults to 0 until set, and is not checked against any monitor list here.
     */
    private int             _monitorPosition;

    /**
     * @return the _dateStartPeriod
     */
    public Date getDateStartPeriod()
    {
        return _dateStartPeriod;
    }

    /**
     * @param p_dateStartPeriod
     *            The _dateStartPeriod to set
     */
    public void setDateStartPeriod(Date p_dateStartPeriod)
    {
        this._dateStartPeriod = p_dateStartPeriod;
    }

    /**
     * @return the _dateEndPeriod
     */
    public Date getDateEndPeriod()
    {
        return _dateEndPeriod;
    }

    /**
     * @param p_dateEndPeriod
     *            The _dateEndPeriod to set
     */
    public void setDateEndPeriod(Date p_dateEndPeriod)
    {
        this._dateEndPeriod = p_dateEndPeriod;
    }

    /**
     * @return the _leftGauge
     */
    public Bitmap getLeftGauge()
    {
        return _leftGauge;
    }

    /**
     * @param p_leftGauge
     *            The _leftGauge to set
     */
    public void setLeftGauge(Bitmap p_leftGauge)
    {
        this._leftGauge = p_leftGauge;
    }

    /**
     * @return the _rightGauge
     */
    public Bitmap getRightGauge()
    {
        return _rightGauge;
    }

    /**
     * @param p_rightGauge
     *            The _rightGauge to set
     */
    public void setRightGauge(Bitmap p_rightGauge)
    {
        this._rightGauge = p_rightGauge;
    }

    /**
     * @return the _leftValue
     */
    public Bitmap getLeftValue()
    {
        return _leftValue;
    }

    /**
     * @param p_leftValue
     *            The _leftValue to set
     */
    public void setLeftValue(Bitmap p_leftValue)
    {
        this._leftValue = p_leftValue;
    }

    /**
     * @return the _rightValue
     */
    public Bitmap getRightValue()
    {
        return _rightValue;
    }

    /**
     * @param p_rightValue
     *            The _rightValue to set
     */
    public void setRightValue(Bitmap p_rightValue)
    {
        this._rightValue = p_rightValue;
    }

    /**
     * @return the _loadingTime
     */
    public Bitmap getLoadingTime()
    {
        return _loadingTime;
    }

    /**
     * @param p_loadingTime
     *            The _loadingTime to set
     */
    public void setLoadingTime(Bitmap p_loadingTime)
    {
        this._loadingTime = p_loadingTime;
    }

    /**
     * @return the _pageWeight
     */
    public Bitmap getPageWeight()
    {
        return _pageWeight;
    }

    /**
     * @param p_pageWeight
     *            The _pageWeight to set
     */
    public void setPageWeight(Bitmap p_pageWeight)
    {
        this._pageWeight = p_pageWeight;
    }

    /**
     * @return the _objectCount
     */
    public Bitmap getObjectCount()
    {
        return _objectCount;
    }

    /**
     * @param p_objectCount
     *            The _objectCount to set
     */
    public void setObjectCount(Bitmap p_objectCount)
    {
        this._objectCount = p_objectCount;
    }

    /**
     * @return the _errorCount
     */
    public Bitmap getErrorCount()
    {
        return _errorCount;
    }

    /**
     * @param p_errorCount
     *            The _errorCount to set
     */
    public void setErrorCount(Bitmap p_errorCount)
    {
        this._errorCount = p_errorCount;
    }

    /**
     * @return the _lastRefresh
     */
    public Date getLastRefresh()
    {
        return _lastRefresh;
    }

    /**
     * @param p_lastRefresh
     *            The _lastRefresh to set
     */
    public void setLastRefresh(Date p_lastRefresh)
    {
        this._lastRefresh = p_lastRefresh;
    }

    /**
     * @return the _observerMonitor
     */
    public ObserverMonitor getMonitor()
    {
        return _observerMonitor;
    }

    /**
     * @param p_observerMonitor
     *            The _observerMonitor to set
     */
    public void setMonitor(ObserverMonitor p_observerMonitor)
    {
        this._observerMonitor = p_observerMonitor;
    }

    /**
     * Website monitored
     * 
     * @param p_siteUrl
     *            The _siteUrl to set
     */
    public void setSiteUrl(String p_siteUrl)
    {
        this._siteUrl = p_siteUrl;
    }

    public String getSiteUrl()
    {
        return this._siteUrl;
    }

    public void setMonitorPosition(int p_monitorPosition)
    {
        _monitorPosition = p_monitorPosition;
    }

    public int getMonitorPosition()
    {
        return _monitorPosition;
    }

    /**
     * Check if the four elements (left value, right value, left gauge, right gauge) are all set.
     * 
     * @return True if one of these bitmaps is null
     */
    public boolean isEmpty()
    {
        // Returns true as soon as any one of the four bitmaps is null. It returns false only when
        // all four are set.
        return (_rightGauge != null && _leftGauge != null && _leftValue != null && _rightValue != null) ? false : true;
    }
}
