/*
 * Keeps one JDBC connection in a process-wide singleton, opened lazily from the NmsUtil settings
 * db.url, db.user and db.password. getConnection replaces the connection whenever it is null or
 * closed, then runs the schema.sql classpath resource on the new one.
 */
package com.adventnet.management.transaction;

import com.adventnet.nms.util.NmsUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

/**
 * Hands out the database connection of the web client. Callers close their statements, never the
 * connection. The schema is applied when the first connection is made.
 */
public class ConnectionPool
{
    private static ConnectionPool handle = null;
    private Connection connection = null;

    private ConnectionPool()
    {
    }

    public static synchronized ConnectionPool getInstance()
    {
        if (handle == null) {
            handle = new ConnectionPool();
        }
        return handle;
    }

    /**
     * Synchronized so that two threads cannot both open and set up a connection at the same time.
     */
    public synchronized Connection getConnection() throws SQLException
    {
        // A closed connection is replaced here, so the schema script runs again on each
        // replacement, not only on the first connection.
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(NmsUtil.getParameter("db.url"), NmsUtil.getParameter("db.user"),
                    NmsUtil.getParameter("db.password"));
            applySchema(connection);
        }
        return connection;
    }

    private void applySchema(Connection con) throws SQLException
    {
        InputStream in = ConnectionPool.class.getResourceAsStream("/schema.sql");
        // The \A delimiter makes next() return the whole resource as one string.
        String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Statement stmt = con.createStatement();
        try {
            // The script is split at a semicolon that ends a line, so a semicolon in the middle of
            // a line stays inside its statement.
            for (String sql : schema.split(";\\s*\\n")) {
                // Pieces that are blank or contain only -- comment lines are skipped; for example,
                // "-- init\n" strips to "" and is never executed.
                if (sql.replaceAll("(?m)^\\s*--.*$", "").trim().length() > 0) {
                    stmt.execute(sql);
                }
            }
        }
        finally {
            stmt.close();
        }
    }
}
