/*
 * Runs one equality query on a table and collects every matching row into a DataObject. Column
 * names are upper-cased so that Row lookups ignore case.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Reads the rows of one table that match a criteria.
 */
public class DataAccess
{
    public static DataObject get(String tableName, Criteria criteria) throws SQLException
    {
        DataObject dataObject = new DataObject();
        // Table and column names come from the caller's code; the value is a parameter.
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(
                "SELECT * FROM " + tableName + " WHERE " + criteria.getColumn().getColumnName() + " = ?");
        try {
            stmt.setObject(1, criteria.getValue());
            ResultSet rs = stmt.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Hashtable values = new Hashtable();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // SQL NULL columns are left out of the row, so Row.get returns null for them,
                    // just as it does for an unknown column.
                    if (rs.getObject(i) != null) {
                        values.put(meta.getColumnName(i).toUpperCase(), rs.getObject(i));
                    }
                }
                // A query with no matches adds no table, which leaves the DataObject empty.
                dataObject.addRow(tableName, new Row(values));
            }
        }
        finally {
            // The statement is closed even when reading a row throws.
            stmt.close();
        }
        return dataObject;
    }
}
