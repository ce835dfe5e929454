package com.adventnet.me.opmanager.server;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Looks up the notification profiles of the NotificationProfiles table.
 */
public class NotificationFilter
{
    private static NotificationFilter handle = null;

    private NotificationFilter()
    {
    }

    public static synchronized NotificationFilter getInstance()
    {
        if(handle == null)
        {
            handle = new NotificationFilter();
        }
        return handle;
    }

    /**
     * The action of the profile: its row as Properties (profileId, profileName, profileType,
     * toAddress, users; only the values that are set), or null when there is no such profile.
     */
    public Properties getFilterAction(String profileId) throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = ConnectionPool.getInstance().getConnection().prepareStatement("SELECT PROFILEID, PROFILENAME, PROFILETYPE, TOADDRESS, USERS FROM NotificationProfiles WHERE PROFILEID = ?");
            stmt.setLong(1, Long.parseLong(profileId.trim()));
            rs = stmt.executeQuery();
            if(!rs.next())
            {
                return null;
            }
            String[] keys = {"profileId", "profileName", "profileType", "toAddress", "users"};
            Properties action = new Properties();
            for(int i = 0; i < keys.length; i++)
            {
                String value = rs.getString(i + 1);
                if(value != null)
                {
                    action.setProperty(keys[i], value);
                }
            }
            return action;
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
    }
}
