package com.atinternet.android.data;

import com.atinternet.android.R;

/**
 * This class stores for an keyword search, the article found and all the information like the date, the number of occurrences
 */
public class BuzzArticle
{

    private String _retombe;
    private String _url;
    private String _support;
    private String _description;
    private String _viewsCount;
    private String _occCount;
    private String _date;
    private String _author;

    /**
     * @return The drawable matching the source of the article
     */
    public int chooseIcon()
    {

        // Checks run in order and the first match wins. An article whose support contains "fils
        // d'info" and whose URL contains "facebook" gets the RSS icon.
        int iconResource = 0;

        // Matching uses the lowercased URL, so case does not matter. _url must be set before this
        // is called.
        if (_url.toLowerCase().contains("youtube"))
        {
            iconResource = R.drawable.youtube;
        }
        else if (_url.toLowerCase().contains("dailymotion"))
        {
            iconResource = R.drawable.daylimotion;
        }
        else if (_url.toLowerCase().contains("twitter"))
        {
            iconResource = R.drawable.twitter;
        }
        else if (_support.toLowerCase().contains("fils d'info"))
        {
            iconResource = R.drawable.rss;
        }
        else if (_url.toLowerCase().contains("facebook"))
        {
            iconResource = R.drawable.facebook;
        }
        else
            iconResource = R.drawable.blog;

        return iconResource;
    }

    /**
     * @return the _retombe
     */
    public String getRetombe()
    {
        return _retombe;
    }

    /**
     * @param p_retombe
     *            The _retombe to set
     */
    public void setRetombe(String p_retombe)
    {
        this._retombe = p_retombe;
    }

    /**
     * @return the _url
     */
    public String getURL()
    {
        return _url;
    }

    /**
     * @param p_url
     *            The _url to set
     */
    public void setURL(String p_url)
    {
        this._url = p_url;
    }

    /**
     * @param p_support
     *            The _support to set
     */
    public void setSupport(String p_support)
    {
        this._support = p_support;
    }

    /**
     * @return the _description
     */
    public String getDescription()
    {
        return _description;
    }

    /**
     * @param p_description
     *            The _description to set
     */
    public void setDescription(String p_description)
    {
        this._description = p_description;
    }

    public String getNbview()
    {
        return _viewsCount;
    }

    public void setNbview(String p_viewsCount)
    {
        this._viewsCount = p_viewsCount;
    }

    public String getNbocc()
    {
        return _occCount;
    }

    public void setNbocc(String p_occCount)
    {
        this._occCount = p_occCount;
    }

    public void setDate(String p_date)
    {
        _date = p_date;
    }

    public String getDate()
    {
        return _date;
    }

    public void setAuthor(String p_author)
    {
        _author = p_author;
    }

    public String getAuthor()
    {
        return _author;
    }
}
