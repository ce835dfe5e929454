/*
 * Reads polls from the PolledData table over the shared connection pool. getPollsForAgent builds
 * tab-separated keys for one agent, and getPolledData splits such a key to load one row by its
 * trailing ID.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The polls read from the table PolledData. A key is "NAME\tAGENT\tID"; the ID after the last tab
 * names the row.
 */
public class PollAPIImpl implements PollAPI
{
    public PollAPIImpl()
    {
    }

    public Vector getPollsForAgent(String agent) throws SQLException
    {
        Vector keys = new Vector();
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT ID, NAME, AGENT FROM PolledData WHERE AGENT = ? ORDER BY ID");
        try {
            stmt.setString(1, agent);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // A row with NAME CPU, AGENT sw1 and ID 7 gives the key "CPU\tsw1\t7", and the
                // keys come in ascending ID order.
                keys.add(rs.getString("NAME") + "\t" + rs.getString("AGENT") + "\t" + rs.getLong("ID"));
            }
        }
        finally {
            stmt.close();
        }
        return keys;
    }

    public PolledData getPolledData(String key) throws SQLException
    {
        long id;
        try {
            // Only the text after the last tab is parsed, so "CPU\tsw1\t7" gives 7. A key with no
            // tab is parsed whole, because lastIndexOf gives -1 and the substring then starts at
            // 0.
            id = Long.parseLong(key.substring(key.lastIndexOf('\t') + 1));
        }
        catch (NumberFormatException e) {
            // A trailing part that is not a number is treated as no such poll, the same as a
            // missing row.
            return null;
        }
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT ID, POLICYNAME, PERIOD, OID, PROTOCOL FROM PolledData WHERE ID = ?");
        try {
            stmt.setLong(1, id);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return new PolledData(rs.getLong("ID"), rs.getString("POLICYNAME"), rs.getInt("PERIOD"),
                        rs.getString("OID"), rs.getString("PROTOCOL"));
            }
            return null;
        }
        finally {
            stmt.close();
        }
    }
}
