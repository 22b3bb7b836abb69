package com.atinternet.android.data;

/**
 * This class stores the parameters of a buzz analysis.
 */
public class BuzzAnalysis
{
    /**
     * All parameters are plain strings, the date included, with no format check.
     */
    private String _siteId;
    /**
     * Kept apart from _keyword, so setting one never changes the other.
     */
    private String _allKeywords;
    private String _category;
    private String _typeSource;
    private String _keyword;
    private String _date;

    /**
     * @return the _siteId
     */
    public String getSiteId()
    {
        return _siteId;
    }

    /**
     * @param p_siteid
     *            The p_siteid to set
     */
    public void setSiteid(String p_siteid)
    {
        // The setter is spelled setSiteid while the getter is getSiteId. Both use the same field.
        this._siteId = p_siteid;
    }

    /**
     * @return the _keyword
     */
    public String getKeyword()
    {
        return this._keyword;
    }

    /**
     * @param p_keyword
     *            The keyword to set
     */
    public void setKeyword(String p_keyword)
    {
        this._keyword = p_keyword;
    }

    /**
     * @return the _type_source
     */
    public String getTypeSource()
    {
        return _typeSource;
    }

    /**
     * @param p_typeSource
     *            The type_source to set
     */
    public void setTypeSource(String p_typeSource)
    {
        this._typeSource = p_typeSource;
    }

    /**
     * @return the _allKeywords
     */
    public String getAllKeywords()
    {
        return _allKeywords;
    }

    /**
     * @param p_allKeywords
     *            The allKeywords to set
     */
    public void setAllKeywords(String p_allKeywords)
    {
        this._allKeywords = p_allKeywords;
    }

    /**
     * @return the _category
     */
    public String getCategory()
    {
        return _category;
    }

    /**
     * @param p_category
     *            The category to set
     */
    public void setCategory(String p_category)
    {
        this._category = p_category;
    }

    /**
     * 
     * @param p_date
     * 			  The date to set
     */
    public void setDate(String p_date){
    	this._date=p_date;
    }
    
    /**
     * 
     * @return The date 
     */
    public String getDate(){
    	return this._date;
    }
    
}
