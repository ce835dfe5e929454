package com.adventnet.nms.webclient.common;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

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
        String value = null;
        try
        {
            PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                    "SELECT PARAMVALUE FROM ClientParameters WHERE USERNAME = ? AND PARAMNAME = ?");
            try
            {
                stmt.setString(1, userName);
                stmt.setString(2, paramName);
                ResultSet rs = stmt.executeQuery();
                if (rs.next())
                {
                    value = rs.getString(1);
                }
                rs.close();
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            NmsLogMgr.MISCERR.fail("Unable to read the client parameter " + paramName, e);
        }
        return value;
    }
}
