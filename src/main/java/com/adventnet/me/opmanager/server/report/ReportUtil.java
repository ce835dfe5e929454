package com.adventnet.me.opmanager.server.report;

import com.adventnet.nms.util.PureServerUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time formatting of the reports and pages, and the paged event queries.
 */
public class ReportUtil
{
    /** The default date-time pattern; a formatted time parses back with getDefaultDateTimeformat. */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static ReportUtil handle = null;

    private ReportUtil()
    {
    }

    public static synchronized ReportUtil getInstance()
    {
        if (handle == null)
        {
            handle = new ReportUtil();
        }
        return handle;
    }

    /** The time (epoch milliseconds) in the default pattern. */
    public String formatDefaultTime(long time)
    {
        return getDefaultDateTimeformat().format(new Date(time));
    }

    public String formatDefaultTime(Date date)
    {
        return getDefaultDateTimeformat().format(date);
    }

    /** A new format of the default pattern (SimpleDateFormat is not thread-safe). */
    public DateFormat getDefaultDateTimeformat()
    {
        return new SimpleDateFormat(DEFAULT_PATTERN);
    }

    /**
     * The final query of rows fromIndex (0-based, inclusive) to toIndex (exclusive) of the event
     * query, newest first, in the dialect of the database. The query may start with
     * "SELECT limitPrefix": on MSSQL that token becomes "TOP toIndex", elsewhere it is removed.
     * The count query, the paging mode and the last argument are not needed to build it.
     */
    public static String getDynamicEventTableQuery(String countQuery, int pageMode, int fromIndex, int toIndex,
                                                   Object unused, String query)
    {
        String dbName = PureServerUtils.getDatabaseName();
        int from = Math.max(fromIndex, 0);
        int count = Math.max(toIndex - from, 0);
        String token = "(?i)^(\\s*SELECT\\s+)limitPrefix";
        String orderBy = " ORDER BY TTIME DESC, ID DESC";
        if (dbName.equals("MSSQL"))
        {
            return query.replaceFirst(token, "$1TOP " + Math.max(toIndex, 0) + " ") + orderBy;
        }
        String sql = query.replaceFirst(token, "$1") + orderBy;
        if (dbName.equals("MYSQL"))
        {
            return sql + " LIMIT " + from + ", " + count;
        }
        return sql + " LIMIT " + count + " OFFSET " + from;
    }
}
