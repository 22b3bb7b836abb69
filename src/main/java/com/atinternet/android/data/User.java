/*
 * Holds one signed-in account's state: its login and password, a remember flag, four access flags,
 * default analysis, site and monitor identifiers, and a list of buzz sites stored as string
 * arrays. The setters store exactly what they receive, and the getters hand back the stored
 * references. The only logic is containsNullValue, which decides whether the profile is complete
 * enough to use. The buzz site list starts out empty rather than null, and that emptiness check
 * depends on it.
 */
package com.atinternet.android.data;

import java.util.Vector;

@SuppressWarnings("unused")
public class User {

    private String _login;
    private String _password;
    private boolean _remember;
    private boolean _canAccessToAnalyzer;
    private boolean _canAccessToMobile;
    private boolean _canAccessToBuzz;
    private boolean _canAccessToObserver;
    private String _defaultAnalysis;
    private String _defaultAnalysisMobile;
    private String _defaultSiteAnalyzer;
    private String _defaultSiteMobile;
    private String _defaultSiteBuzz;
    private String _defaultObserverMonitorId;
    /**
     * Each entry is a String array, and this class never reads inside one. Only whether the list
     * is empty matters here.
     */
    private Vector<String[]> _buzzSites;

    public User() {
        // Starting with an empty Vector lets containsNullValue call isEmpty without a null check,
        // as long as setBuzzSites is never given null.
        this._buzzSites = new Vector<String[]>();
    }

    public String getLogin() {
        return _login;
    }

    public void setLogin(String p_login) {
        this._login = p_login;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String p_password) {
        this._password = p_password;
    }

    public boolean getRemember() {
        return _remember;
    }

    public void setRemember(boolean p_remember) {
        this._remember = p_remember;
    }

    public boolean getCanAccessToAnalyzer() {
        return _canAccessToAnalyzer;
    }

    public void setCanAccessToAnalyzer(boolean p_canAccessToAnalyzer) {
        this._canAccessToAnalyzer = p_canAccessToAnalyzer;
    }

    public boolean getCanAccessToMobile() {
        return _canAccessToMobile;
    }

    public void setCanAccessToMobile(boolean p_canAccessToMobile) {
        this._canAccessToMobile = p_canAccessToMobile;
    }

    public boolean getCanAccessToBuzz() {
        return _canAccessToBuzz;
    }

    public void setCanAccessToBuzz(boolean p_canAccessToBuzz) {
        this._canAccessToBuzz = p_canAccessToBuzz;
    }

    public boolean getCanAccessToObserver() {
        return _canAccessToObserver;
    }

    public void setCanAccessToObserver(boolean p_canAccessToObserver) {
        this._canAccessToObserver = p_canAccessToObserver;
    }

    public String getDefaultAnalysis() {
        return _defaultAnalysis;
    }

    public void setDefaultAnalysis(String p_defaultAnalysis) {
        this._defaultAnalysis = p_defaultAnalysis;
    }

    public String getDefaultAnalysisMobile() {
        return _defaultAnalysisMobile;
    }

    public void setDefaultAnalysisMobile(String p_defaultAnalysisMobile) {
        this._defaultAnalysisMobile = p_defaultAnalysisMobile;
    }

    public String getDefaultSiteAnalyzer() {
        return _defaultSiteAnalyzer;
    }

    public void setDefaultSiteAnalyzer(String p_defaultSiteAnalyzer) {
        this._defaultSiteAnalyzer = p_defaultSiteAnalyzer;
    }

    public String getDefaultSiteMobile() {
        return _defaultSiteMobile;
    }

    public void setDefaultSiteMobile(String p_defaultSiteMobile) {
        this._defaultSiteMobile = p_defaultSiteMobile;
    }

    public String getDefaultSiteBuzz() {
        return _defaultSiteBuzz;
    }

    public void setDefaultSiteBuzz(String p_defaultSiteBuzz) {
        this._defaultSiteBuzz = p_defaultSiteBuzz;
    }

    public String getDefaultObserverMonitorId() {
        return _defaultObserverMonitorId;
    }

    public void setDefaultObserverMonitorId(String p_defaultObserverMonitorId) {
        this._defaultObserverMonitorId = p_defaultObserverMonitorId;
    }

    /**
     * Returns the live Vector, so callers that add to it change this user's list directly.
     */
    public Vector<String[]> getBuzzSites() {
        return _buzzSites;
    }

    /**
     * Stores the given Vector without copying it. Later changes the caller makes to that Vector
     * show up in this user.
     */
    public void setBuzzSites(Vector<String[]> p_buzzSites) {
        this._buzzSites = p_buzzSites;
    }

    // Return true if a needed value is null IE : null default site, null default analysis, no buzz site while buzz is accessible
    public boolean containsNullValue() {
        // Only the analyzer defaults and the buzz list are checked; the mobile defaults and the
        // observer monitor id may still be null. Because the || short-circuits, the buzz list is
        // read only when buzz access is true. For example, with both defaults set, buzz access
        // true and no sites, this returns true; with buzz access false, the same empty list gives
        // false.
        return this._defaultAnalysis == null || this._defaultSiteAnalyzer == null || (this._canAccessToBuzz && this._buzzSites.isEmpty());
    }

}
