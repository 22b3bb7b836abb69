package com.atinternet.android.data;

/**
 * This class stores the information about an observer monitor
 * 
 * @see ObserverData#getMonitor()
 * @see ObserverData#setMonitor(ObserverMonitor)
 */
public class ObserverMonitor
{
    /**
     * All values are strings stored as given. No id or type is checked here.
     */
    private String _monitorId;
    private String _monitorName;
    private String _monitorType;
    private String _siteName;
    private String _siteId;

    /**
     * @return the _monitorId
     */
    public String getMonitorId()
    {
        return _monitorId;
    }

    /**
     * @param p_monitorId
     *            The _monitorId to set
     */
    public void setMonitorId(String p_monitorId)
    {
        this._monitorId = p_monitorId;
    }

    /**
     * @return the _monitorName
     */
    public String getMonitorName()
    {
        return _monitorName;
    }

    /**
     * @param p_monitorName
     *            The _monitorName to set
     */
    public void setMonitorName(String p_monitorName)
    {
        this._monitorName = p_monitorName;
    }

    /**
     * @return the _monitorType
     */
    public String getMonitorType()
    {
        return _monitorType;
    }

    /**
     * @param p_monitorType
     *            The _monitorType to set
     */
    public void setMonitorType(String p_monitorType)
    {
        this._monitorType = p_monitorType;
    }

    /**
     * @return the _siteName
     */
    public String getSiteName()
    {
        return _siteName;
    }

    /**
     * @param p_siteName
     *            The _siteName to set
     */
    public void setSiteName(String p_siteName)
    {
        this._siteName = p_siteName;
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
     *            The _siteId to set
     */
    public void setSiteId(String p_siteId)
    {
        this._siteId = p_siteId;
    }
    

    @Override
    public String toString()
    {
        // List widgets that show an object through toString, such as ArrayAdapter, display the
        // monitor name. The name is null until setMonitorName is called.
        return _monitorName;
    }
}
