/*
 * Resolves a topology name by looking first in ManagedObject for a device and, only when no device
 * matches, in GroupTable for a group. It returns an OpManagerObject or a ManagedGroupObject. The
 * two lookups run as separate statements on connections from the shared pool.
 */
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The topology read from the tables ManagedObject (devices) and GroupTable (groups).
 */
public class TopoAPIImpl implements TopoAPI
{
    public TopoAPIImpl()
    {
    }

    public ManagedObject getByName(String name) throws SQLException
    {
        if (name == null) {
            // A null name matches nothing, so both queries are skipped.
            return null;
        }
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT MOID, NAME, DNSNAME, OS, MANAGED FROM ManagedObject WHERE NAME = ?");
        try {
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                // The first matching device wins, so a name that is both a device and a group
                // comes back as the device.
                return new OpManagerObject(rs.getLong("MOID"), rs.getString("NAME"), rs.getString("DNSNAME"),
                        rs.getString("OS"), rs.getBoolean("MANAGED"));
            }
        }
        finally {
            stmt.close();
        }

        stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT MEMBERNAME FROM GroupTable WHERE NAME = ? ORDER BY MEMBERNAME");
        try {
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            boolean found = false;
            Vector members = new Vector();
            while (rs.next()) {
                // A group row with a null member still shows that the group exists, so a group
                // with only null members comes back with an empty member array.
                found = true;
                if (rs.getString(1) != null) {
                    members.add(rs.getString(1));
                }
            }
            // No GroupTable rows at all means the name is neither a device nor a group.
            if (!found) {
                return null;
            }
            String[] memberArray = new String[members.size()];
            members.copyInto(memberArray);
            return new ManagedGroupObject(name, memberArray);
        }
        finally {
            stmt.close();
        }
    }
}
