/*
 * Holds one page of buzz articles and its page number; the setter keeps the given Vector itself,
 * not a copy, so later changes to it show here.
 */
package com.atinternet.android.data;

import java.util.Vector;

/**
 * This class stores a page of buzz articles.
 */
public class BuzzOrientationData
{

    private Vector<BuzzArticle> _listArticles;
    private int                 _page;
    /**
     * Public and never read or written in this class.
     */
    public boolean              _isNoData;

    public int getPage()
    {
        return _page;
    }

    public void setPage(int p_page)
    {
        this._page = p_page;
    }

    public Vector<BuzzArticle> getListArticles()
    {
        return _listArticles;
    }

    public void setListArticles(Vector<BuzzArticle> p_listArticles)
    {
        this._listArticles = p_listArticles;
    }

}
