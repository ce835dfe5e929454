package com.adventnet.me.opmanager.server.eventdb;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * The web alarms of the users (table WebAlarms): alarms a "Web Alarm" notification profile
 * raised for them.
 */
public class WebAlarm
{
    /**
     * The web alarms of the user, newest first: Properties source, message, severity (name), who,
     * category, modTime (formatted), entity and muted. A customer user (isCustomer "true") sees
     * only its own rows, as every user does.
     */
    public Vector getWebAlarmsDetails(String userId, String isCustomer) throws SQLException
    {
        Vector webAlarms = new Vector();
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement("SELECT SOURCE, MESSAGE, SEVERITY, WHO, CATEGORY, MODTIME, ENTITY, MUTED FROM WebAlarms WHERE USERID = ? ORDER BY MODTIME DESC");
        ResultSet rs = null;
        try
        {
            stmt.setString(1, userId);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                Properties props = new Properties();
                props.setProperty("source", value(rs.getString(1)));
                props.setProperty("message", value(rs.getString(2)));
                props.setProperty("severity", NmsUtil.GetString(SeverityInfo.getInstance().getName(rs.getInt(3))));
                props.setProperty("who", value(rs.getString(4)));
                props.setProperty("category", NmsUtil.GetString(value(rs.getString(5))));
                props.setProperty("modTime", ReportUtil.getInstance().formatDefaultTime(rs.getLong(6)));
                props.setProperty("entity", value(rs.getString(7)));
                props.setProperty("muted", String.valueOf(rs.getBoolean(8)));
                webAlarms.add(props);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            stmt.close();
        }
        return webAlarms;
    }

    /**
     * Deletes the web alarms of these entities for the user, or for every user when userId is "all".
     */
    public void deleteWebAlarmEntries(String userId, ArrayList entities) throws SQLException
    {
        update("DELETE FROM WebAlarms", userId, entities);
    }

    /**
     * Mutes the web alarms of these entities for the user, or for every user when userId is "all".
     */
    public void muteWebAlarms(String userId, ArrayList entities) throws SQLException
    {
        update("UPDATE WebAlarms SET MUTED = TRUE", userId, entities);
    }

    private void update(String sql, String userId, ArrayList entities) throws SQLException
    {
        boolean allUsers = "all".equals(userId);
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(sql + " WHERE ENTITY = ?" + (allUsers ? "" : " AND USERID = ?"));
        try
        {
            for(int i = 0; i < entities.size(); i++)
            {
                stmt.setString(1, ((String)entities.get(i)).trim());
                if(!allUsers)
                {
                    stmt.setString(2, userId);
                }
                stmt.executeUpdate();
            }
        }
        finally
        {
            stmt.close();
        }
    }

    private String value(String str)
    {
        return str != null ? str : "";
    }
}
