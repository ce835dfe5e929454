/*
 * Computes the start and end, in epoch milliseconds, of a named time window for the graphs and the
 * alarm time filter, and returns them as the strings startTime and endTime in a Properties object.
 * One lazily created instance is shared, and the method keeps no state between calls. Relative
 * windows subtract fixed multiples of an hour or a day from now. Calendar windows count back from
 * local midnight of the current day.
 */
package com.adventnet.me.opmanager.server.util;

import java.util.Calendar;
import java.util.Properties;

/**
 * Time ranges of the graphs and the alarm list time filter.
 */
public class OpManagerChartUtil
{
    /**
     * Created on the first call to getInstance; the synchronized getter keeps concurrent first
     * calls from making two instances.
     */
    private static OpManagerChartUtil handle = null;

    private OpManagerChartUtil()
    {
    }

    public static synchronized OpManagerChartUtil getInstance()
    {
        if(handle == null)
        {
            handle = new OpManagerChartUtil();
        }
        return handle;
    }

    /**
     * startTime and endTime (epoch ms strings) of the filter: onehour, twohours, fourhours,
     * sixhours, eighthours, twelvehours, twfourhours, Today, Yesterday, Last_7_Days, Last_30_Days,
     * Last_90_Days, thisweek, thismonth. Any other filter covers all time up to now.
     */
    public Properties getTimeForGraph(String filter)
    {
        long now = System.currentTimeMillis();
        // One hour is 3,600,000 ms; the L suffix keeps the products below in long arithmetic.
        long hour = 60L * 60 * 1000;
        long day = 24 * hour;
        // An unknown or null filter keeps start at 0 (the epoch), so the window runs from the
        // beginning of time up to now.
        long start = 0;
        long end = now;
        // Today's local midnight in the default time zone, the base of the Today, Yesterday,
        // thisweek and thismonth windows.
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        if("onehour".equals(filter))
        {
            start = now - hour;
        }
        else if("twohours".equals(filter))
        {
            start = now - 2 * hour;
        }
        else if("fourhours".equals(filter))
        {
            start = now - 4 * hour;
        }
        else if("sixhours".equals(filter))
        {
            start = now - 6 * hour;
        }
        else if("eighthours".equals(filter))
        {
            start = now - 8 * hour;
        }
        else if("twelvehours".equals(filter))
        {
            start = now - 12 * hour;
        }
        else if("twfourhours".equals(filter))
        {
            start = now - 24 * hour;
        }
        else if("Today".equals(filter))
        {
            start = midnight.getTimeInMillis();
        }
        else if("Yesterday".equals(filter))
        {
            // End is one millisecond before today's midnight, so Yesterday and Today never share
            // an instant.
            end = midnight.getTimeInMillis() - 1;
            // Calendar arithmetic steps back one calendar day, which respects daylight-saving
            // changes, unlike subtracting 24 hours.
            midnight.add(Calendar.DATE, -1);
            start = midnight.getTimeInMillis();
        }
        else if("Last_7_Days".equals(filter))
        {
            // The day-based windows subtract whole 24-hour blocks from now, so they end at the
            // current time rather than at midnight.
            start = now - 7 * day;
        }
        else if("Last_30_Days".equals(filter))
        {
            start = now - 30 * day;
        }
        else if("Last_90_Days".equals(filter))
        {
            start = now - 90 * day;
        }
        else if("thisweek".equals(filter))
        {
            // Days since the locale's first weekday; e.g. first day Sunday (1) and today Wednesday
            // (4) gives (4-1+7)%7 = 3, and Monday-first (2) on a Sunday (1) gives 6.
            int daysIntoWeek = (midnight.get(Calendar.DAY_OF_WEEK) - midnight.getFirstDayOfWeek() + 7) % 7;
            midnight.add(Calendar.DATE, -daysIntoWeek);
            start = midnight.getTimeInMillis();
        }
        else if("thismonth".equals(filter))
        {
            midnight.set(Calendar.DAY_OF_MONTH, 1);
            start = midnight.getTimeInMillis();
        }
        Properties timeProps = new Properties();
        timeProps.setProperty("startTime", String.valueOf(start));
        timeProps.setProperty("endTime", String.valueOf(end));
        return timeProps;
    }
}
