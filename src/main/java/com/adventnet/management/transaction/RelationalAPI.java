package com.adventnet.management.transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Runs queries on the connection of the ConnectionPool (NmsUtil.relapi).
 */
public class RelationalAPI
{
    private final Vector statements = new Vector();

    /** Registers the SQL and returns its id; nothing is prepared yet. */
    public synchronized int getPreparedStatementID(String sql)
    {
        statements.add(sql);
        return statements.size() - 1;
    }

    public PreparedStatementWrapper fetchPreparedStatement(int id)
    {
        return new PreparedStatementWrapper((String) statements.get(id));
    }

    public void returnPreparedStatement(PreparedStatementWrapper wrapper)
    {
        if (wrapper != null) {
            wrapper.close();
        }
    }

    public ResultSet executeQuery(PreparedStatement stmt) throws SQLException
    {
        return stmt.executeQuery();
    }

    /** The statement closes with the returned ResultSet. */
    public ResultSet query(String sql) throws SQLException
    {
        Statement stmt = ConnectionPool.getInstance().getConnection().createStatement();
        stmt.closeOnCompletion();
        return stmt.executeQuery(sql);
    }

    /** Runs the query and returns its statement, which the caller closes. */
    public Statement query(String sql, boolean returnStatement) throws SQLException
    {
        Statement stmt = ConnectionPool.getInstance().getConnection().createStatement();
        stmt.execute(sql);
        return stmt;
    }
}
