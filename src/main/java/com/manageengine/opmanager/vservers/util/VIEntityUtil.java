package com.manageengine.opmanager.vservers.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Names of the virtual-infrastructure entities (VIEntity).
 */
public class VIEntityUtil
{
    /** The name of the entity of that id, or null when there is none. */
    public static String getEnityNameFromID(String entityId) throws SQLException
    {
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT NAME FROM VIEntity WHERE ENTITYID = ?");
        try {
            stmt.setString(1, entityId);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally {
            stmt.close();
        }
    }
}
