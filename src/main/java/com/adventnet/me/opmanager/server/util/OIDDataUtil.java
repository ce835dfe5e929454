package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the vendor of a device from its system OID (ManagedObject.SYSOID in OIDData).
 */
public class OIDDataUtil
{
    private static OIDDataUtil handle = null;

    private OIDDataUtil()
    {
    }

    public static synchronized OIDDataUtil getInstance()
    {
        if (handle == null) {
            handle = new OIDDataUtil();
        }
        return handle;
    }

    /** The vendor of the device, or null when the device or its OID is unknown. */
    public String getVendorName(String deviceName)
    {
        try {
            PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                    "SELECT OIDData.VENDORNAME FROM ManagedObject INNER JOIN OIDData ON OIDData.OID = ManagedObject.SYSOID"
                    + " WHERE ManagedObject.NAME = ?");
            try {
                stmt.setString(1, deviceName);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
            finally {
                stmt.close();
            }
        }
        catch (SQLException e) {
            NmsLogMgr.MISCERR.fail("Exception while getting the vendor of " + deviceName, e);
        }
        return null;
    }
}
