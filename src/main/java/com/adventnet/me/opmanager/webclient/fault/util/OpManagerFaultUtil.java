/*
 * Serves the fault pages: it reads alarm annotations and history through a shared AlertAPI and
 * builds SQL queries over EventTable, turning each record into a Properties map for display.
 * Static methods call getInstance only for its side effect, because the private constructor is
 * what fills the static alertSession. The event queries escape their inputs into literals and
 * build a count query with the same WHERE clause. Both go to ReportUtil.getDynamicEventTableQuery
 * with 0 and MAX_EVENTSCOUNT, and each result row is mapped by column position into one Properties
 * element. Most failures are printed and swallowed, so callers see null or a partly filled Vector
 * rather than an exception.
 */
package com.adventnet.me.opmanager.webclient.fault.util;

import com.adventnet.me.opmanager.server.dynamictables.EventTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.webclient.common.StatusIconConfigurationPopulator;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * The constructor is private, so getInstance is the only way an instance comes into being; static
 * and instance methods alike read the static alertSession.
 */
public class OpManagerFaultUtil
{
    /**
     * Static, so shared by every caller. It is set only by the constructor, which the static
     * methods below run through getInstance before using it.
     */
    private static AlertAPI alertSession = null;
    /**
     * Set by the first getInstance call and returned unchanged by every later one.
     */
    private static OpManagerFaultUtil handle = null;
    /**
     * Passed as the fourth argument to getDynamicEventTableQuery by all four event queries, right
     * after the 0 argument.
     */
    private static int MAX_EVENTSCOUNT = 1000;

    /**
     * The lookup runs only while alertSession is still null. If it fails, the error is logged and
     * the field stays null; later static calls then hit a NullPointerException inside their own
     * try blocks and return null.
     */
    private OpManagerFaultUtil()
    {
        if (alertSession == null) {
            try {
                alertSession = (AlertAPI) NmsUtil.getAPI("AlertAPI");
            }
        catch (Exception exc) {
                NmsLogMgr.MISCERR.fail(
                                       NmsUtil.GetString(
                                                         "webclient.fault.alarmlist.exception.gettingalertsessio"),
                                       exc);
        }
        }
    }

    /**
     * The static methods ignore the returned object and call this only so that alertSession has
     * been looked up.
     */
    public static OpManagerFaultUtil getInstance()
    {
        if (handle == null) {
            handle = new OpManagerFaultUtil();
        }
        return handle;
    }

    /**
     * Returns the entity's annotations reshaped by customizeAlertAnnotations into Properties with
     * notes, modTime and who keys.
     */
    public static Vector getAnnotation(String userName, String entity)
    {
        Vector v = null;
        try {
            // An exception of the alarm store is caught here and the method returns null.
            getInstance();
            v = alertSession.getAnnotation(entity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so a ClassCastException or NullPointerException thrown while
        // reshaping reaches the caller instead of being printed.
        return customizeAlertAnnotations(userName, v);

    }
    /**
     * Unlike getAnnotation, the Vector from the alarm API is returned as is, without reshaping; it
     * is null when any exception occurs.
     */
    public static Vector getHistory(String userName, String entity)
    {
        Vector v = null;
        try {
            getInstance();
            v = alertSession.getHistory(entity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return v;

    }

    /**
     * Delegates to OpManagerServerUtil.updateNotes and returns its result unchanged.
     */
    public static boolean updateNotes(String userName, String entity,
                                      String notes)
    {
        return OpManagerServerUtil.updateNotes(userName, entity, notes);
    }

    /**
     * Returns the EventTable rows whose ENTITY equals the given value. Each row becomes Properties
     * keyed entity, category, source, time, text, id, imgsrc and severity.
     */
    public static Vector getData(String viewId, String userName, String entity)
    {
        Vector eventHistory = null;
        try {

            // Only MSSQL gets the limitPrefix token right after SELECT; the finished text is then
            // passed on to getDynamicEventTableQuery.
            String dbType = PureServerUtils.getDatabaseName();
            StringBuilder eventHistoryQry = new StringBuilder("SELECT ");
            if ((dbType.equals("MSSQL"))) {
                eventHistoryQry.append("limitPrefix ");
            }
            // The entity is escaped before quoting, so a value such as it's is written into the
            // query as 'it''s'.
            eventHistoryQry
                    .append("SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, ID, ENTITY FROM EventTable WHERE ENTITY  = \'"
                            + escapeSql(entity) + "\'");
            // The count query must keep the same WHERE clause as the row query; if one filter
            // changes, the other must change to match.
            String historyCntQry = "select count(*) from EventTable WHERE ENTITY  = \'"
                                   + escapeSql(entity) + "\'";
            String finalQry = ReportUtil.getDynamicEventTableQuery(
                                                                   historyCntQry,
                                                                   EventTableHandler.TABLE_COUNT_SNAPSHOT_PAGE,
                                                                   0,
                                                                   MAX_EVENTSCOUNT,
                                                                   null,
                                                                   eventHistoryQry
                                                                           .toString());
            // The Vector is created only after the query text is built. A failure before this
            // point returns null, while a failure while reading rows returns an empty or partly
            // filled Vector.
            eventHistory = new Vector();
            ResultSet rs = null;
            try {
                rs = NmsUtil.relapi.query(finalQry);
                while (rs.next()) {
                    Properties eventProps = new Properties();

                    // Columns are read by their position in the SELECT list: 1 SOURCE, 2 SEVERITY,
                    // 3 CATEGORY, 4 TTIME, 5 TEXT, 6 ID, 7 ENTITY. Reordering the list breaks this
                    // mapping. Properties rejects null values, so a NULL in any mapped column ends
                    // the loop.
                    eventProps.setProperty("entity", rs.getString(7));
                    eventProps.setProperty("category", rs.getString(3));
                    eventProps.setProperty("source", rs.getString(1));
                    // TTIME is read as text and parsed as a long. A NULL or non-numeric value
                    // throws, which stops the loop and keeps only the rows added so far.
                    eventProps.setProperty("time", ReportUtil.getInstance()
                            .formatDefaultTime(
                                               Long.parseLong(rs.getString(4))));
                    eventProps.setProperty("text", rs.getString(5));
                    eventProps.setProperty("id", rs.getString(6));
                    // The same SEVERITY column is read twice: as a string to pick the status
                    // image, and as an int for the severity name.
                    eventProps.setProperty("imgsrc",
                                           StatusIconConfigurationPopulator
                                                   .getInstance()
                                                   .getStatusImage(
                                                                   rs.getString(2)));
                    // The severity name from SeverityInfo is used as a key into NmsUtil.GetString
                    // to get the displayed text.
                    eventProps.setProperty("severity", NmsUtil.GetString(SeverityInfo.getInstance().getName(rs.getInt(2))));
                    
                    eventHistory.addElement(eventProps);
                }
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
            finally {

                // A failure while closing is ignored, so it cannot replace the rows already
                // collected.
                try {
                    if (rs != null)
                        rs.close();
                }
                catch (Exception exp2) {
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return eventHistory;
    }
    
    /**
     * Does the same as getData, but matches rows whose ENTITY equals either entity[0] or
     * entity[1]. Arguments after the second are ignored. With fewer than two, the index error is
     * caught by the outer catch and the method returns null.
     */
    public static Vector getDataForVms(String viewId, String userName, String... entity)
    {
        Vector eventHistory = null;
        try {

            String dbType = PureServerUtils.getDatabaseName();
            StringBuilder eventHistoryQry = new StringBuilder("SELECT ");
            if ((dbType.equals("MSSQL"))) {
                eventHistoryQry.append("limitPrefix ");
            }
            // Both values are escaped separately and joined with OR.
            eventHistoryQry
                    .append("SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, ID, ENTITY FROM EventTable WHERE ENTITY = \'"
                            + escapeSql(entity[0]) + "\' OR ENTITY = '" + escapeSql(entity[1]) + "' "+" ");
            // Uses the same two-value filter as the row query so that the count and the rows
            // agree.
            String historyCntQry = "select count(*) from EventTable WHERE ENTITY = \'"
                                   + escapeSql(entity[0]) + "\' OR ENTITY = '" + escapeSql(entity[1]) + "'";
            String finalQry = ReportUtil.getDynamicEventTableQuery(
                                                                   historyCntQry,
                                                                   EventTableHandler.TABLE_COUNT_SNAPSHOT_PAGE,
                                                                   0,
                                                                   MAX_EVENTSCOUNT,
                                                                   null,
                                                                   eventHistoryQry
                                                                           .toString());
            eventHistory = new Vector();
            ResultSet rs = null;
            try {
                rs = NmsUtil.relapi.query(finalQry);
                while (rs.next()) {
                    Properties eventProps = new Properties();

                    eventProps.setProperty("entity", rs.getString(7));
                    eventProps.setProperty("category", rs.getString(3));
                    eventProps.setProperty("source", rs.getString(1));
                    eventProps.setProperty("time", ReportUtil.getInstance()
                            .formatDefaultTime(
                                               Long.parseLong(rs.getString(4))));
                    eventProps.setProperty("text", rs.getString(5));
                    eventProps.setProperty("id", rs.getString(6));
                    eventProps.setProperty("imgsrc",
                                           StatusIconConfigurationPopulator
                                                   .getInstance()
                                                   .getStatusImage(
                                                                   rs.getString(2)));
                    // Localized in the same way as in getData.
                    eventProps.setProperty("severity", NmsUtil.GetString(SeverityInfo.getInstance().getName(rs.getInt(2))));
                    eventHistory.addElement(eventProps);
                }
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
            finally {

                try {
                    if (rs != null)
                        rs.close();
                }
                catch (Exception exp2) {
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return eventHistory;
    }
    /**
     * Returns event rows, not a number: events whose SOURCE is the device and whose EVENTTYPE
     * matches LIKE '%_PLUGIN' or equals Applications_Alarm. The row layout adds EVENTTYPE as
     * column 8.
     */
    public static Vector getPluginEventCountForDevice(String deviceName)
    {
        Vector eventHistory = null;
        try {

            String dbType = PureServerUtils.getDatabaseName();
            StringBuilder eventHistoryQry = new StringBuilder("SELECT ");
            if ((dbType.equals("MSSQL"))) {
                eventHistoryQry.append("limitPrefix ");
            }
            eventHistoryQry
                    .append("SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, ID, ENTITY, EVENTTYPE FROM EventTable WHERE SOURCE=\'"
                            + escapeSql(deviceName) + "\' and (EVENTTYPE LIKE '%_PLUGIN' or EVENTTYPE='Applications_Alarm')");
            String historyCntQry = "select count(*) from EventTable WHERE SOURCE=\'"
                                   + escapeSql(deviceName) + "\' and (EVENTTYPE LIKE '%_PLUGIN' or EVENTTYPE='Applications_Alarm')";
            String finalQry = ReportUtil.getDynamicEventTableQuery(
                                                                   historyCntQry,
                                                                   EventTableHandler.TABLE_COUNT_SNAPSHOT_PAGE,
                                                                   0,
                                                                   MAX_EVENTSCOUNT,
                                                                   null,
                                                                   eventHistoryQry
                                                                           .toString());
            eventHistory = new Vector();
            ResultSet rs = null;
            try {
                rs = NmsUtil.relapi.query(finalQry);
                while (rs.next()) {
                    Properties eventProps = new Properties();

                    eventProps.setProperty("entity", rs.getString(7));
                    eventProps.setProperty("category", rs.getString(3));
                    // SOURCE is stored under deviceName here, where getData uses the key source.
                    eventProps.setProperty("deviceName", rs.getString(1));
                    eventProps.setProperty("time", ReportUtil.getInstance()
                            .formatDefaultTime(
                                               Long.parseLong(rs.getString(4))));
                    eventProps.setProperty("text", rs.getString(5));
                    eventProps.setProperty("id", rs.getString(6));
                    eventProps.setProperty("imgsrc",
                                           StatusIconConfigurationPopulator
                                                   .getInstance()
                                                   .getStatusImage(
                                                                   rs.getString(2)));
                    // Severity becomes an HTML fragment with the name not localized. For example,
                    // severity 1 gives an img tag for /images/devices/status1.gif, then a
                    // non-breaking space, then the name.
                    eventProps.setProperty("severity", "<img src=\'/images/devices/status"+rs.getInt(2)+".gif\'>&nbsp;"+SeverityInfo.getInstance().getName(rs.getInt(2)));
                    String pluginName = rs.getString(8);
                    // Keeps the text before the first underscore of EVENTTYPE, so
                    // Applications_Alarm gives Applications. A type with no underscore makes
                    // indexOf return -1 and substring throw, which ends the loop.
                    eventProps.setProperty("pluginName", pluginName.substring(0, pluginName.indexOf("_")));
                    
                    eventHistory.addElement(eventProps);
                }
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
            finally {

                try {
                    if (rs != null)
                        rs.close();
                }
                catch (Exception exp2) {
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return eventHistory;
    }
    /**
     * Returns events whose TTIME divided by 1000, in whole seconds, equals time, and whose
     * EVENTTYPE equals pluginName exactly. For example, time 5 matches TTIME values 5000 through
     * 5999.
     */
    public static Vector getPluginEventList(String time, String pluginName)
    {
        Vector eventHistory = null;

        try {

            String dbType = PureServerUtils.getDatabaseName();
            // Each of the three branches below sets both the count query and the row query.
            String historyCntQry = null;
            StringBuilder eventHistoryQry = new StringBuilder("SELECT ");
            // The branch is chosen by database name: MSSQL, MYSQL, or the PostgreSQL-style extract
            // and date_trunc form for anything else.
            if ((dbType.equals("MSSQL"))) {
                // Unlike the other branches, this one puts limitPrefix in front of the column
                // list. toSqlNumber turns a non-numeric time such as abc into NULL, and a
                // comparison with NULL matches no rows.
                eventHistoryQry.append("limitPrefix SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, ID, ENTITY FROM EventTable WHERE DATEDIFF(s,"
                                       + "\'1970-01-01 00:00:00.000\'"
                                       + ",DATEADD(s,TTIME/1000,"
                                       + "\'01-01-1970 00:00:00.000\'"
                                       + "))="+toSqlNumber(time)+" and EVENTTYPE='"+escapeSql(pluginName)+"'");
                historyCntQry = "select count(*) from EventTable WHERE DATEDIFF(s,"
                        + "\'1970-01-01 00:00:00.000\'"
                        + ",DATEADD(s,TTIME/1000,"
                        + "\'01-01-1970 00:00:00.000\'"
                        + "))="+toSqlNumber(time)+" and EVENTTYPE='"+escapeSql(pluginName)+"'";
            }
            else if (dbType.equals("MYSQL")) {
                // Same filter as the other branches, written with MySQL's UNIX_TIMESTAMP and
                // FROM_UNIXTIME; DIV keeps whole seconds, as the comparison needs.
                eventHistoryQry
                        .append("SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, ID, ENTITY FROM EventTable WHERE UNIX_TIMESTAMP(FROM_UNIXTIME(TTIME DIV 1000))="+toSqlNumber(time)+" and EVENTTYPE='"+escapeSql(pluginName)+"'");
                historyCntQry = "select count(*) from EventTable WHERE UNIX_TIMESTAMP(FROM_UNIXTIME(TTIME DIV 1000))="+toSqlNumber(time)+" and EVENTTYPE='"+escapeSql(pluginName)+"'";
            }
            else {
                // This reaches whole seconds through to_timestamp and date_trunc, then compares
                // the epoch value with time.
                eventHistoryQry
                        .append("SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, ID, ENTITY FROM EventTable WHERE extract(epoch from (date_trunc(\'seconds\', to_timestamp(TTIME/1000))))="+toSqlNumber(time)+" and EVENTTYPE='"+escapeSql(pluginName)+"'");
                historyCntQry = "select count(*) from EventTable WHERE extract(epoch from (date_trunc(\'seconds\', to_timestamp(TTIME/1000))))="+toSqlNumber(time)+" and EVENTTYPE='"+escapeSql(pluginName)+"'";
            }
            String finalQry = ReportUtil.getDynamicEventTableQuery(
                                                                   historyCntQry,
                                                                   EventTableHandler.TABLE_COUNT_SNAPSHOT_PAGE,
                                                                   0,
                                                                   MAX_EVENTSCOUNT,
                                                                   null,
                                                                   eventHistoryQry
                                                                           .toString());
            eventHistory = new Vector();
            ResultSet rs = null;
            try {
                rs = NmsUtil.relapi.query(finalQry);
                while (rs.next()) {
                    Properties eventProps = new Properties();

                    eventProps.setProperty("entity", rs.getString(7));
                    eventProps.setProperty("category", rs.getString(3));
                    eventProps.setProperty("deviceName", rs.getString(1));
                    // Takes the part of the argument before its first underscore, so Foo_PLUGIN
                    // gives Foo. A name with no underscore is kept whole.
                    eventProps.setProperty("pluginName", pluginName.split("_")[0]);
                    eventProps.setProperty("time", ReportUtil.getInstance()
                            .formatDefaultTime(
                                               Long.parseLong(rs.getString(4))));
                    eventProps.setProperty("text", rs.getString(5));
                    eventProps.setProperty("id", rs.getString(6));
                    eventProps.setProperty("imgsrc",
                                           StatusIconConfigurationPopulator
                                                   .getInstance()
                                                   .getStatusImage(
                                                                   rs.getString(2)));
                    // Here the severity is the plain name from SeverityInfo, with no localization
                    // and no HTML.
                    eventProps.setProperty("severity", SeverityInfo.getInstance().getName(rs.getInt(2)));
                    eventHistory.addElement(eventProps);
                }
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
            finally {

                try {
                    if (rs != null)
                        rs.close();
                }
                catch (Exception exp2) {
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return eventHistory;
    }
    /**
     * A null input is returned as null. Every element is cast to AlertAnnotation, so any other
     * element type throws, and so does a null notes or who value when it is put into Properties.
     */
    private static Vector customizeAlertAnnotations(String userName, Vector v)
    {
        if (v == null)
            return v;
        Vector ret = new Vector();
        for (int i = 0; i < v.size(); i++) {
            AlertAnnotation ann = (AlertAnnotation) v.get(i);
            Properties p = new Properties();
            p.setProperty("notes", ann.getNotes());
            // The modification time is formatted with the same formatDefaultTime as the event
            // rows.
            p.setProperty("modTime", ReportUtil.getInstance().formatDefaultTime(
                                                                                 ann.getModTime()));
            p.setProperty("who", ann.getWho());
            ret.add(p);
        }
        return ret;
    }
    /**
     * Rewrites each Properties element in place. A failure on one element is logged and the loop
     * moves on to the next, leaving that element partly changed.
     */
    private static void customizeViewProperties(String userName,
                                                Vector viewCollection)
    {
        for (int i = 0; i < viewCollection.size(); i++) {
            try {
                Properties eventProps = (Properties) viewCollection
                        .elementAt(i);
                // imgsrc must be derived before severity is overwritten below, because both read
                // the original severity value. A missing severity gives a null image, which
                // Properties rejects, so that element goes to the catch unchanged.
                eventProps.setProperty("imgsrc",
                                       getStatusImage(eventProps
                                               .getProperty("severity")));
                eventProps.setProperty(
                                       "severity",
                                       WebClientUtil
                                               .getStringStatus(eventProps
                                                       .getProperty("severity")));
                // A missing time is left as it is; a present one must parse as a long or the
                // element goes to the catch.
                String time = eventProps.getProperty("time");
                if (time != null) {
                    eventProps.setProperty("time", ReportUtil.getInstance()
                            .formatDefaultTime(Long.parseLong(time)));
                }
            }
            catch (Exception ex) {
                NmsLogMgr.EVENTERR.fail(
                                        NmsUtil
                                                .GetString("webclient.fault.eventlist.exception.propertycustomization"),
                                        ex);
            }
        }
    }

    /**
     * Returns null for a null severity instead of calling the icon lookup.
     */
    private static String getStatusImage(String severity)
    {

        String img = null;
        if (severity != null) {
            img = StatusIconConfigurationPopulator.getInstance().getStatusImage(
                                                                                severity);
        }
        return img;
    }

    
    
    /**
     * Wraps the alarms under the key alarms and passes them to OpManagerServerUtil.updateAlertsDB.
     * Returns that result, or false if it throws. A null alarms value throws at the put, outside
     * the try.
     */
    public boolean updateAlerts(Vector alarms)
    {
        boolean result = true;
        Properties p = new Properties();
        p.put("alarms", alarms);
        try {
            result = OpManagerServerUtil.updateAlertsDB(p);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;

    }

    // Escapes a value for use inside a single-quoted SQL literal; null stays null.
    private static String escapeSql(String value)
    {
        // Example: it's becomes it''s for every database. A backslash is doubled only for MySQL,
        // where it is an escape character inside string literals.
        if (value == null)
            return null;
        String escaped = value;
        if ("MYSQL".equals(PureServerUtils.getDatabaseName())) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    // Passes a numeric value through unchanged; anything else becomes SQL NULL.
    private static String toSqlNumber(String value)
    {
        // Accepts an optional minus sign, digits and an optional fraction after trimming, so " 42
        // " becomes 42, while 1e5 or an empty string becomes NULL.
        if (value != null && value.trim().matches("-?\\d+(\\.\\d+)?"))
            return value.trim();
        return "NULL";
    }
}
