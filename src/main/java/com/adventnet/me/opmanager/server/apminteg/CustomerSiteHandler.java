package com.adventnet.me.opmanager.server.apminteg;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Restricts the lists of the service-provider edition to the devices of the signed-in user.
 */
public class CustomerSiteHandler
{
    /** The device names the signed-in user (session userName) may see, from UserResources. */
    public static Vector filterResourceIds(HttpServletRequest request)
    {
        Vector resources = new Vector();
        String userName = (String) request.getSession().getAttribute("userName");
        if (userName == null) {
            return resources;
        }
        try {
            PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                    "SELECT RESOURCENAME FROM UserResources WHERE USERNAME = ? ORDER BY RESOURCENAME");
            try {
                stmt.setString(1, userName);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    if (rs.getString(1) != null) {
                        resources.add(rs.getString(1));
                    }
                }
            }
            finally {
                stmt.close();
            }
        }
        catch (SQLException e) {
            NmsLogMgr.MISCERR.fail("Exception while getting the resources of " + userName, e);
        }
        return resources;
    }

    /** The SQL condition "column IN ('a','b')" on the resources; "" when there are none. */
    public static String getCondition(String column, Vector resourceIds)
    {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return "";
        }
        StringBuffer condition = new StringBuffer(column).append(" IN (");
        for (int i = 0; i < resourceIds.size(); i++) {
            if (i > 0) {
                condition.append(",");
            }
            condition.append("'").append(resourceIds.get(i).toString().replaceAll("'", "''")).append("'");
        }
        return condition.append(")").toString();
    }
}
