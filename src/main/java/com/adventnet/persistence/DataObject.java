package com.adventnet.persistence;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The rows read by DataAccess, by table.
 */
public class DataObject
{
    private final Hashtable tables = new Hashtable();

    void addRow(String tableName, Row row)
    {
        Vector rows = (Vector) tables.get(tableName.toUpperCase());
        if (rows == null) {
            rows = new Vector();
            tables.put(tableName.toUpperCase(), rows);
        }
        rows.add(row);
    }

    public boolean isEmpty()
    {
        return tables.isEmpty();
    }

    /** The first row of the table, or null when there is none. */
    public Row getRow(String tableName)
    {
        Vector rows = (Vector) tables.get(tableName.toUpperCase());
        return rows == null ? null : (Row) rows.get(0);
    }
}
