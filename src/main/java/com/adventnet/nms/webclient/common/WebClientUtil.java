package com.adventnet.nms.webclient.common;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.severity.SeverityInfo;

/**
 * Helpers of the web client pages.
 */
public class WebClientUtil
{
    /** The severity name of a severity value such as "1"; null when it is not a known value. */
    public static String getStringStatus(String value)
    {
        try
        {
            return SeverityInfo.getInstance().getName(Integer.parseInt(value.trim()));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** The user's client parameter from the table ClientParameters, null when it is not set. */
    public static String getClientParameter(String userName, String paramName)
    {
        return (String) OpManagerDBUtil.queryValue("SELECT PARAMVALUE FROM ClientParameters WHERE USERNAME = ? AND PARAMNAME = ?",
                new Object[] {userName, paramName});
    }
}
