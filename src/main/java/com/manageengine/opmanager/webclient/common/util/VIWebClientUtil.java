package com.manageengine.opmanager.webclient.common.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Figures of the virtual-device pages.
 */
public class VIWebClientUtil
{
    /**
     * The number of virtual devices (ManagedObject rows of CATEGORY 'VirtualDevice') by device TYPE;
     * only those of that customer (SITEID) when customerId is not 0.
     */
    public static Map getVIDevicesCount(Long customerId) throws SQLException
    {
        boolean bySite = customerId != null && customerId.longValue() != 0;
        String sql = "SELECT TYPE, COUNT(*) FROM ManagedObject WHERE CATEGORY = ?";
        if (bySite) {
            sql += " AND SITEID = ?";
        }
        sql += " GROUP BY TYPE ORDER BY TYPE";
        Map counts = new LinkedHashMap();
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(sql);
        try {
            stmt.setString(1, "VirtualDevice");
            if (bySite) {
                stmt.setLong(2, customerId.longValue());
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                String type = rs.getString(1) == null ? "" : rs.getString(1);
                counts.put(type, Long.valueOf(rs.getLong(2)));
            }
        }
        finally {
            stmt.close();
        }
        return counts;
    }
}
