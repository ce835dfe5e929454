package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lookups of devices, traps and users in the database.
 */
public class OpManagerDBUtil
{
    private static OpManagerDBUtil handle = null;

    private OpManagerDBUtil()
    {
    }

    public static synchronized OpManagerDBUtil getInstance()
    {
        if (handle == null)
        {
            handle = new OpManagerDBUtil();
        }
        return handle;
    }

    /** The MOID (a Long) of the device the alarm is raised on, or null when there is none. */
    public Object getMoIDForEntity(String entity)
    {
        Object moId = queryValue("SELECT ManagedObject.MOID FROM Alert JOIN ManagedObject ON ManagedObject.NAME = Alert.SOURCE WHERE Alert.ENTITY = ?",
                new Object[] {entity});
        return moId == null ? null : Long.valueOf(((Number) moId).longValue());
    }

    /** The display name of the device, or null when there is none. */
    public String getDisplayName(String name)
    {
        return (String) queryValue("SELECT DISPLAYNAME FROM ManagedObject WHERE NAME = ?", new Object[] {name});
    }

    /** The number of Info-severity traps in EventTable: the rows of the UnsolicitedTraps view. */
    public long getTotalTrapsCount()
    {
        Object count = queryValue("SELECT COUNT(*) FROM EventTable WHERE EVENTTYPE = 'Trap' AND SEVERITY = ?",
                new Object[] {Integer.valueOf(SeverityInfo.getInstance().getInfo())});
        return count == null ? 0 : ((Number) count).longValue();
    }

    /** The IP address of the device, or null when there is none. */
    public static String getIPAddress(String name)
    {
        return (String) queryValue("SELECT IPADDRESS FROM ManagedObject WHERE NAME = ?", new Object[] {name});
    }

    /** The USERID of the user in UserPasswordTable (a null domain is the empty one), -1 when none. */
    public static long getUserIdIfExistsInUserPasswordTable(String userName, String domainName)
    {
        Object userId = queryValue("SELECT USERID FROM UserPasswordTable WHERE USERNAME = ? AND COALESCE(DOMAINNAME, '') = ?",
                new Object[] {userName, domainName == null ? "" : domainName});
        return userId == null ? -1 : ((Number) userId).longValue();
    }

    /** The first column of the first row, null when there is no row or the query fails. */
    public static Object queryValue(String sql, Object[] params)
    {
        Object value = null;
        try
        {
            PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(sql);
            try
            {
                for (int i = 0; i < params.length; i++)
                {
                    stmt.setObject(i + 1, params[i]);
                }
                ResultSet rs = stmt.executeQuery();
                if (rs.next())
                {
                    value = rs.getObject(1);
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
            NmsLogMgr.MISCERR.fail("Unable to run the query " + sql, e);
        }
        return value;
    }
}
