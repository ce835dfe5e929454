package com.adventnet.nms.webclient.fault;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads single values back from the test database.
 */
public abstract class AlarmTestBase extends WebTestSupport
{
    /** The first column of the first row as a string, or null when there is no row. */
    protected static String value(String sql, Object... params) throws Exception
    {
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        ResultSet rs = stmt.executeQuery();
        String result = rs.next() ? rs.getString(1) : null;
        stmt.close();
        return result;
    }

    protected static void code(String entity, String alarmCode, String eventType) throws Exception
    {
        sql("UPDATE Alert SET ALARMCODE = ?, EVENTTYPE = ? WHERE ENTITY = ?", alarmCode, eventType, entity);
    }
}
