package com.adventnet.nms.util;

public class PureServerUtils
{
    /** POSTGRESQL, MYSQL or MSSQL, from the setting db.kind. */
    public static String getDatabaseName()
    {
        return NmsUtil.getParameter("db.kind").toUpperCase();
    }
}
