package com.manageengine.opmanager.vservers.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the monitored data stores of the virtual infrastructure (VIDataStore).
 */
public class VMMonitorDBUtil
{
    /** The name of the data store of that id, or null when there is none. */
    public static String getDataStoreName(Long dataStoreId) throws SQLException
    {
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT NAME FROM VIDataStore WHERE ID = ?");
        try {
            stmt.setLong(1, dataStoreId.longValue());
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally {
            stmt.close();
        }
    }
}
