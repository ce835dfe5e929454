package com.adventnet.nms.fe.common;

/**
 * The properties of one custom view.
 */
public class CustomViewProperties
{
    private String viewName = null;

    public CustomViewProperties(String viewName)
    {
        this.viewName = viewName;
    }

    /** The display name of the view. */
    public String getViewName()
    {
        return viewName;
    }
}
