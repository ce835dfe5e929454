/*
 * Wraps one SQL string and prepares it lazily on the shared ConnectionPool connection;
 * RelationalAPI.returnPreparedStatement calls close to release the statement.
 */
package com.adventnet.management.transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement fetched by its id from NmsUtil.relapi; it is prepared on first use.
 */
public class PreparedStatementWrapper
{
    private final String sql;
    private PreparedStatement stmt = null;

    public PreparedStatementWrapper(String sql)
    {
        this.sql = sql;
    }

    public PreparedStatement getPreparedStatement() throws SQLException
    {
        // The statement stays bound to whichever connection was open at the first call.
        if (stmt == null) {
            stmt = ConnectionPool.getInstance().getConnection().prepareStatement(sql);
        }
        return stmt;
    }

    void close()
    {
        try {
            if (stmt != null) {
                stmt.close();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
