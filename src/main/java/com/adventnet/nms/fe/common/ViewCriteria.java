package com.adventnet.nms.fe.common;

import java.util.Properties;

/**
 * What a custom view is asked for: the view, the page (length and 0-based from index), the order and
 * the property criteria.
 */
public class ViewCriteria
{
    private String userName = null;
    private String domainName = null;
    private String viewId = null;
    private int viewLength = 0;
    private int fromIndex = 0;
    private String orderbyColumn = null;
    private boolean ascendingOrder = false;
    private Properties criteria = null;
    private boolean adjustFromIndex = false;
    private boolean performOR = false;

    public ViewCriteria(String userName, String domainName, String viewId)
    {
        this.userName = userName;
        this.domainName = domainName;
        this.viewId = viewId;
    }

    public String getViewId()
    {
        return viewId;
    }

    public int getViewLength()
    {
        return viewLength;
    }

    public void setViewLength(int viewLength)
    {
        this.viewLength = viewLength;
    }

    public int getFromIndex()
    {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex)
    {
        this.fromIndex = fromIndex;
    }

    public String getOrderbyColumn()
    {
        return orderbyColumn;
    }

    public void setOrderbyColumn(String orderbyColumn)
    {
        this.orderbyColumn = orderbyColumn;
    }

    public boolean isAscendingOrder()
    {
        return ascendingOrder;
    }

    public void setAscendingOrder(boolean ascendingOrder)
    {
        this.ascendingOrder = ascendingOrder;
    }

    /** Property name to value; null or empty for no criteria. */
    public Properties getCriteria()
    {
        return criteria;
    }

    public void setCriteria(Properties criteria)
    {
        this.criteria = criteria;
    }

    /** When true, a from index past the end moves back onto the start of the last page. */
    public boolean isAdjustFromIndex()
    {
        return adjustFromIndex;
    }

    public void setAdjustFromIndex(boolean adjustFromIndex)
    {
        this.adjustFromIndex = adjustFromIndex;
    }

    /** When true, the criteria are joined by OR, else by AND. */
    public boolean isPerformOR()
    {
        return performOR;
    }

    public void setPerformOR(boolean performOR)
    {
        this.performOR = performOR;
    }
}
