package com.adventnet.nms.alertdb;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One alarm: a row of the table Alert, as read by AlertAPIImpl.
 */
public class Alert
{
    String entity;
    String source;
    String displayName;
    String message;
    String category;
    int severity;
    String who;
    long modTime;

    /** Reads the alarm from the current row of a "SELECT * FROM Alert" result. */
    Alert(ResultSet rs) throws SQLException
    {
        entity = rs.getString("ENTITY");
        source = rs.getString("SOURCE");
        displayName = rs.getString("DISPLAYNAME");
        message = rs.getString("MMESSAGE");
        category = rs.getString("CATEGORY");
        severity = rs.getInt("SEVERITY");
        who = rs.getString("WHO");
        modTime = rs.getLong("MODTIME");
    }

    public String getEntity()
    {
        return entity;
    }

    public String getSource()
    {
        return source;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getMessage()
    {
        return message;
    }

    public String getCategory()
    {
        return category;
    }

    public int getSeverity()
    {
        return severity;
    }

    /** The user who acknowledged the alarm, or "Unacknowledge". */
    public String getWho()
    {
        return who;
    }

    /** The time of the last change, in epoch milliseconds. */
    public long getModTime()
    {
        return modTime;
    }
}
