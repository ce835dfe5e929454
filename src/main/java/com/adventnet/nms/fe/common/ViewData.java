package com.adventnet.nms.fe.common;

import java.util.Vector;

/**
 * One page of a custom view: its rows, the count of all matching rows and the property sorted on.
 */
public class ViewData
{
    private Vector data = null;
    private long totalLength = 0;
    private String orderBy = null;

    public ViewData(Vector data, long totalLength, String orderBy)
    {
        this.data = data;
        this.totalLength = totalLength;
        this.orderBy = orderBy;
    }

    /** The rows of the page, each a Properties. */
    public Vector getData()
    {
        return data;
    }

    /** The count of all rows that match the view, not only those of the page. */
    public long getTotalLength()
    {
        return totalLength;
    }

    /** The property the rows were actually sorted on. */
    public String getOrderBy()
    {
        return orderBy;
    }
}
