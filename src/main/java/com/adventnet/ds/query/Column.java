/*
 * Names a column by its table and column name; only the column name can be read back.
 */
package com.adventnet.ds.query;

public class Column
{
    private final String tableName;
    private final String columnName;

    public Column(String tableName, String columnName)
    {
        this.tableName = tableName;
        this.columnName = columnName;
    }


    public String getColumnName()
    {
        return columnName;
    }
}
