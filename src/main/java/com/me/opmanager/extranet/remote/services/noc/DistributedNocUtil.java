package com.me.opmanager.extranet.remote.services.noc;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * The customers (sites) of a central server, from CustomerInfo.
 */
public class DistributedNocUtil
{
    private static DistributedNocUtil handle = null;

    private DistributedNocUtil()
    {
    }

    public static synchronized DistributedNocUtil getInstance()
    {
        if (handle == null) {
            handle = new DistributedNocUtil();
        }
        return handle;
    }

    /** Every customer: CUSTOMERID (Long) to CUSTOMERNAME; empty when they cannot be read. */
    public Hashtable getAllCustomersFromDB()
    {
        Hashtable customers = new Hashtable();
        try {
            PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                    "SELECT CUSTOMERID, CUSTOMERNAME FROM CustomerInfo");
            try {
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    if (rs.getString("CUSTOMERNAME") != null) {
                        customers.put(Long.valueOf(rs.getLong("CUSTOMERID")), rs.getString("CUSTOMERNAME"));
                    }
                }
            }
            finally {
                stmt.close();
            }
        }
        catch (SQLException e) {
            NmsLogMgr.MISCERR.fail("Exception while getting the customers", e);
        }
        return customers;
    }

    /** The CUSTOMERID of the customer of that name, 0 when there is none. */
    public Long getCustomerID(String customerName)
    {
        try {
            PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                    "SELECT CUSTOMERID FROM CustomerInfo WHERE CUSTOMERNAME = ?");
            try {
                stmt.setString(1, customerName);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    return Long.valueOf(rs.getLong(1));
                }
            }
            finally {
                stmt.close();
            }
        }
        catch (SQLException e) {
            NmsLogMgr.MISCERR.fail("Exception while getting the id of the customer " + customerName, e);
        }
        return Long.valueOf(0);
    }
}
