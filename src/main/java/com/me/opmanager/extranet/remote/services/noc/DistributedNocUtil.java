/*
 * Lists the customers (sites) of a central server and looks one up by name, both read straight
 * from the CustomerInfo table. A lazily created singleton hands out the one instance, and the
 * class keeps no field besides that instance, so each call works only from what the table holds at
 * that moment.
 */
package com.me.opmanager.extranet.remote.services.noc;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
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
    /**
     * The single instance, created on the first getInstance call and kept for the life of the
     * class.
     */
    private static DistributedNocUtil handle = null;

    private DistributedNocUtil()
    {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build
     * their own instance.
     */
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
                    // Rows with a null CUSTOMERNAME are skipped, because Hashtable rejects null
                    // values and put would throw.
                    if (rs.getString("CUSTOMERNAME") != null) {
                        customers.put(Long.valueOf(rs.getLong("CUSTOMERID")), rs.getString("CUSTOMERNAME"));
                    }
                }
            }
            finally {
                // Closing the statement in finally also closes its current result set, even when
                // reading a row fails partway.
                stmt.close();
            }
        }
        catch (SQLException e) {
            // A read failure is logged and whatever was collected so far is returned, so callers
            // get an empty or partial table rather than an exception.
            NmsLogMgr.MISCERR.fail("Exception while getting the customers", e);
        }
        return customers;
    }

    /** The CUSTOMERID of the customer of that name, 0 when there is none. */
    public Long getCustomerID(String customerName)
    {
        Object id = OpManagerDBUtil.queryValue("SELECT CUSTOMERID FROM CustomerInfo WHERE CUSTOMERNAME = ?", new Object[] {customerName});
        // The value is read through Number so any numeric column type works; a missing customer
        // gives 0L instead of null.
        return Long.valueOf(id == null ? 0 : ((Number) id).longValue());
    }
}
