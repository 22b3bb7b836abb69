package com.atinternet.android.data;

import android.graphics.Bitmap;

import java.util.List;

/**
 * This class holds the graph, the items and the totals of a page of an analysis
 * 
 * @see AnalyzerItem
 */
public class AnalyzerOrientationData
{
    /**
     * May be null until setItems is called. isEmpty treats null the same as an empty list.
     */
    private List<AnalyzerItem> _items;
    /**
     * Holds the caller's bitmap reference. This class never copies or recycles it.
     */
    private Bitmap             _bitmap;

    private int                _page;
    /**
     * Totals stay strings, kept as received. No parsing happens here.
     */
    private String             _total;
    private String             _totalMetric;
    private String             _totalVar;

    /**
     * @return The bitmap of the graph
     */
    public Bitmap getBitmap()
    {
        return _bitmap;
    }

    /**
     * 
     * @param p_bitmap
     *            The bitmap of the graph
     */
    public void setBitmap(Bitmap p_bitmap)
    {
        this._bitmap = p_bitmap;
    }

    /**
     * @return The list of the analyzer items
     * @see AnalyzerItem
     */
    public List<AnalyzerItem> getItems()
    {
        return _items;
    }

    /**
     * @param p_items
     *            The list of the analyzer items
     * @see AnalyzerItem
     */
    public void setItems(List<AnalyzerItem> p_items)
    {
        // Stores the given list itself, so later additions by the caller are visible through
        // getItems.
        this._items = p_items;
    }

    /**
     * 
     * @return The number of the page where the elements are available
     */
    public int getPage()
    {
        return _page;
    }

    /**
     * 
     * @param p_page
     *            The number of the page where the elements are available
     */
    public void setPage(int p_page)
    {
        this._page = p_page;
    }

    /**
     * 
     * @return The total
     */
    public String getTotal()
    {
        return _total;
    }

    /**
     * 
     * @param p_total
     *            The total
     */
    public void setTotal(String p_total)
    {
        this._total = p_total;
    }

    /**
     * 
     * @return The total metric
     */
    public String getTotalMetric()
    {
        return _totalMetric;
    }

    /**
     * 
     * @param p_totalMetric
     *            The total metric
     */
    public void setTotalMetric(String p_totalMetric)
    {
        this._totalMetric = p_totalMetric;
    }

    /**
     * 
     * @return The total var
     */
    public String getTotalVar()
    {
        return _totalVar;
    }

    /**
     * 
     * @param p_totalVar
     *            The total var
     */
    public void setTotalVar(String p_totalVar)
    {
        this._totalVar = p_totalVar;
    }

    /**
     * Check if the _items list is empty
     * 
     * @return True if the list is empty
     */
    public boolean isEmpty()
    {
        // The null check comes first so that an unset list counts as empty instead of throwing.
        if (_items == null || _items.isEmpty())
            return true;
        return false;
    }
}
