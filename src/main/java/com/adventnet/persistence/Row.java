package com.adventnet.persistence;

import java.util.Hashtable;

/**
 * One row of a DataObject: its values by column name.
 */
public class Row
{
    private final Hashtable values;

    Row(Hashtable values)
    {
        this.values = values;
    }

    public Object get(String columnName)
    {
        return values.get(columnName.toUpperCase());
    }
}
