/*
 * Reads Windows event-log settings over pooled JDBC connections. A rule is read by its id, and the
 * table of log files is read into a map from id to file name. A rule stores only the LOGFILEID of
 * its file, so the name is found through getLogFileProperties. Each method closes its statement in
 * a finally block and passes SQLException to the caller.
 */
package com.adventnet.me.opmanager.server.wineventlog;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads the Windows event-log rules (EventLogRules) and log files (EventLogFiles).
 */
public class EventLogDBUtil
{
    /**
     * Created lazily under the synchronized getInstance.
     */
    private static EventLogDBUtil handle = null;

    private EventLogDBUtil()
    {
    }

    public static synchronized EventLogDBUtil getInstance()
    {
        if (handle == null) {
            handle = new EventLogDBUtil();
        }
        return handle;
    }

    /** The rule of that id, or null when there is none. */
    public EventLogRule getRuleObject(int ruleId) throws SQLException
    {
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT NAME, LOGFILEID FROM EventLogRules WHERE RULEID = ?");
        try {
            stmt.setInt(1, ruleId);
            ResultSet rs = stmt.executeQuery();
            // RULEID is expected to be unique, so only the first row is read.
            if (rs.next()) {
                return new EventLogRule(rs.getString("NAME"), rs.getInt("LOGFILEID"));
            }
            return null;
        }
        finally {
            stmt.close();
        }
    }

    /** The log files: LOGFILEID (as a string) to the file NAME. */
    public Properties getLogFileProperties() throws SQLException
    {
        Properties logFiles = new Properties();
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT LOGFILEID, NAME FROM EventLogFiles");
        try {
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // Rows with a null NAME are skipped, because Properties.setProperty throws
                // NullPointerException on a null value.
                if (rs.getString("NAME") != null) {
                    // The key is the id in decimal, e.g. 3 becomes "3", so callers look it up with
                    // String.valueOf(rule.getLogFile()).
                    logFiles.setProperty(String.valueOf(rs.getInt("LOGFILEID")), rs.getString("NAME"));
                }
            }
        }
        finally {
            stmt.close();
        }
        return logFiles;
    }
}
