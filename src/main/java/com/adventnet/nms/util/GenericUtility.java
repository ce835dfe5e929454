package com.adventnet.nms.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Permission checks of the users.
 */
public class GenericUtility
{
    /**
     * Whether the user may perform the operation: a row of UserPermissions for the user and the
     * operation. A user of a domain is named "domain\\user" there.
     */
    public static boolean isAuthorized(String userName, String domainName, String operation)
    {
        boolean authorized = false;
        try
        {
            PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                    "SELECT 1 FROM UserPermissions WHERE USERNAME = ? AND OPERATION = ?");
            try
            {
                stmt.setString(1, OpManagerUtil.getInstance().getUserNameWithDomainName(userName, domainName));
                stmt.setString(2, operation);
                ResultSet rs = stmt.executeQuery();
                authorized = rs.next();
                rs.close();
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            NmsLogMgr.MISCERR.fail("Unable to check the permission " + operation + " of " + userName, e);
        }
        return authorized;
    }
}
