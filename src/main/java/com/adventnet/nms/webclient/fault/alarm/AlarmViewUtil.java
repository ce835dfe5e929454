/*
 * Builds the paged alarm list for the web client. getDataForAlert checks the sort column and the
 * criteria keys, then writes a count query and a page query in the SQL dialect of the configured
 * database. It runs them through executeAndGetCount and executeAndGetData, and
 * customizeViewProperties then rewrites each returned row's Properties into display form:
 * shortened text, severity names and icons, and formatted times. Criteria values have their quotes
 * doubled and their underscores escaped by escapeforSQL before they go into a LIKE clause. Column
 * headers per view come from a fixed map built once at class load, and getInstance hands out one
 * shared instance.
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.webclient.common.StatusIconConfigurationPopulator;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class AlarmViewUtil {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls cannot build
     * two instances.
     */
    private static AlarmViewUtil handle = null;
    /**
     * Filled once at class load; its lists come from Arrays.asList and are fixed-size, so
     * getOrderedHeaderList hands out copies.
     */
    private static final Map<String, List<String>> ALARMHEADERS = populateAlarmHeaders();
    /**
     * Matches one identifier segment: a letter or underscore, then letters, digits or underscores;
     * isColumnName applies it to each dot-separated part.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private AlarmViewUtil() {
    }

    public static synchronized AlarmViewUtil getInstance() {
        if (handle == null) {
            handle = new AlarmViewUtil();
        }
        return handle;
    }

    /**
     * Rewrites each row in place. Any exception is caught per row, so a bad row is logged and may
     * be left half-converted while the loop goes on to the next row.
     */
    void customizeViewProperties(String userName, Vector viewCollection) {
        for (int i = 0; i < viewCollection.size(); i++) {
            try {
                Properties alertProps = (Properties) viewCollection.elementAt(i);
                // A non-blank display name wins over the source name; either one is shortened to
                // at most 25 characters.
                if (alertProps.getProperty("displayName") != null && !alertProps.getProperty("displayName").trim().equals("")) {
                    alertProps.setProperty("sourceStr", checkStrSize(alertProps.getProperty("displayName")));
                } else {
                    alertProps.setProperty("sourceStr", checkStrSize(alertProps.getProperty("source")));
                }
                alertProps.setProperty("messageStr", checkStrSize(alertProps.getProperty("message")));
                // Must run before the severity is replaced on the next line, because the icon
                // lookup takes the raw severity value.
                alertProps.setProperty("imgsrc", getStatusImage(alertProps.getProperty("severity")));

                alertProps.setProperty("severity", WebClientUtil.getStringStatus(alertProps.getProperty("severity")));
                // The numeric status is looked up from the severity name that was just written,
                // not from the original value.
                alertProps.setProperty("status", String.valueOf(SeverityInfo.getInstance().getValue(alertProps.getProperty("severity"))));

                //AcknowledgeBY
                if (alertProps.getProperty("who").equals("Unacknowledge")) {
                    // A row nobody has acknowledged carries the literal "Unacknowledge" and is
                    // shown with the localized unassigned label.
                    alertProps.setProperty("AckBy", NmsUtil.GetString("webclient.admin.customgraphs.association.unassigned"));
                } else {
                    alertProps.setProperty("AckBy", alertProps.getProperty("who"));
                }
                String previousSeverity = alertProps.getProperty("previousSeverity");
                if (previousSeverity != null) {
                    // "-1" means there is no previous severity, so both its name and its icon are
                    // shown as "-".
                    if (previousSeverity.equals("-1")) {
                        alertProps.setProperty("previousSeverity", "-");
                        alertProps.setProperty("preimgsrc", "-");
                    } else {
                        alertProps.setProperty("previousSeverity", WebClientUtil.getStringStatus(previousSeverity));
                        //Previous Severity Image
                        alertProps.setProperty("preimgsrc", getStatusImage(previousSeverity));
                    }
                }
                String createTime = alertProps.getProperty("createTime");
                if (createTime != null) {
                    // The stored time must parse as a decimal long; a non-numeric value throws and
                    // is logged by the catch below.
                    alertProps.setProperty("createTime", ReportUtil.getInstance().formatDefaultTime(Long.parseLong(createTime)));
                }
                String modTime = alertProps.getProperty("modTime");
                if (modTime != null) {
                    alertProps.setProperty("modTime", ReportUtil.getInstance().formatDefaultTime(Long.parseLong(modTime)));
                }
            } catch (Exception e) {
                NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.propertycustomization"), e);
            }
        }
    }

    /**
     * Returns true only when every dot-separated part is an identifier, e.g. "Alert.SEVERITY"
     * passes but "SEVERITY DESC" or "Alert." fail; the -1 split limit keeps empty trailing parts
     * so they are rejected.
     */
    private static boolean isColumnName(String name) {
        if (name == null) {
            return false;
        }
        for (String part : name.split("\\.", -1)) {
            if (!COLUMN_NAME.matcher(part).matches()) {
                return false;
            }
        }
        return true;
    }

    private String checkStrSize(String s) {
        // Longer strings become their first 22 characters plus "...", e.g. a 30-character name
        // becomes exactly 25 characters; a null argument throws, which the caller catches per row.
        if (s.length() > 25) {
            s = s.substring(0, 22) + "...";
        }
        return s;
    }

    public static List getOrderedHeaderList(String viewID) {
        // An unknown view id makes the map return null, and the ArrayList constructor then throws
        // NullPointerException.
        return new ArrayList<>(ALARMHEADERS.get(viewID));
    }

    /**
     * Maps each AlertDB column name to itself and drops three keys; if no columns come back, the
     * result is empty.
     */
    public Properties getAllPropertyKeys() {
        Properties prop = new Properties();
        Vector columns = RelationalUtil.getAllColumnsOfModule("AlertDB");
        if (columns != null) {
            int size = columns.size();
            for (int i = 0; i < size; i++) {
                prop.setProperty((String) columns.elementAt(i), (String) columns.elementAt(i));
            }
        }
        prop.remove("ownerName");
        prop.remove("stage");
        prop.remove("mapName");
        return prop;
    }

    private String getStatusImage(String severity) {
        String img = null;
        if (severity != null) {
            img = StatusIconConfigurationPopulator.getInstance().getStatusImage(severity);
        }
        return img;
    }

    public String actionForClearOrDeleteAlarm(String source, String entity, String operationType, String userName) {
        return Boolean.toString(new OpManagerServerUtil().actionForClearOrDeleteAlarm( source, entity, operationType, userName));
    }
    
    /**
     * Turns a sort field into a column name: null or blank gives MODTIME, "message" in any case
     * gives MMESSAGE, and anything else is upper-cased, e.g. "severity" gives SEVERITY.
     */
    public String getColumnAlias(String orderBy) {
        if ((orderBy == null) || (orderBy.trim().equals(""))) {
            return "MODTIME";
        } else if (orderBy.equalsIgnoreCase("message")) {
            return "MMESSAGE" ;
        } else {
            return orderBy.toUpperCase();
        }
    }

    public Vector getDataForAlert(HttpServletRequest request, String viewId, String viewLength, String startIndex, String orderByColumn, String isAscending, Properties criteria) {
        // A sort column is kept only when it is a single identifier with no dot; anything else
        // falls back to the default MODTIME ordering.
        if (orderByColumn != null && (!isColumnName(orderByColumn) || orderByColumn.indexOf('.') != -1)) {
            orderByColumn = null;
        }
        String alertColumnForOrdering = getColumnAlias(orderByColumn);
        // The session must hold serverRole; "Central" adds the customer join and a tenth selected
        // column.
        String serverRole = (String) request.getSession().getAttribute("serverRole");
        String baseQuery = "";
        String baseSelect="";
        String baseFromClause="";
        String baseWhereCondition = "";
        String orderBy = " ORDER BY ";
        String orderByCol = "";
        String limit = " LIMIT ";
        String dbType = PureServerUtils.getDatabaseName();
        int startInd = Integer.parseInt(startIndex);
        int viewLen = Integer.parseInt(viewLength);
        // Rounds the start index down to a page boundary, e.g. startIndex 45 and viewLength 20
        // give quo 2, so the page starts at row 40; a view length of 0 throws ArithmeticException.
        int quo = startInd / viewLen;
        // In the Central role the FROM clause and its joins are held in baseWhereCondition while
        // baseFromClause stays empty, so the count query and later appends still carry the joins.
        if (serverRole.equals("Central")) {
            baseSelect = " SELECT Alert.SOURCE , Alert.SEVERITY , Alert.WHO , COALESCE(CategoryDefinition.MAPDISPLAY,Alert.CATEGORY) , Alert.MODTIME , Alert.MMESSAGE , Alert.DISPLAYNAME, Alert.ENTITY , Alert.OWNERNAME, CustomerInfo.CUSTOMERNAME ";
            baseFromClause = "";
            baseWhereCondition = " FROM Alert LEFT JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME=Alert.CATEGORY LEFT JOIN ManagedObject ON ManagedObject.NAME = Alert.SOURCE LEFT JOIN CustomerInfo ON CustomerInfo.CUSTOMERID = ManagedObject.SITEID ";
        } else {
            baseSelect = " SELECT Alert.SOURCE , Alert.SEVERITY , Alert.WHO , COALESCE(CategoryDefinition.MAPDISPLAY,Alert.CATEGORY) , Alert.MODTIME , Alert.MMESSAGE , Alert.DISPLAYNAME, Alert.ENTITY , Alert.OWNERNAME";
            baseFromClause += " FROM Alert LEFT JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME=Alert.CATEGORY";
        }
        // Only these three views filter out SEVERITY 5 and, for two of them, match an ALARMCODE
        // prefix; other view ids add no view filter.
        if (viewId.equals("ActiveAlarms")) {
            baseWhereCondition = appendWhereCondition(baseWhereCondition);
            baseWhereCondition += " Alert.SEVERITY != 5 ";
        } else if (viewId.equals("EventLogAlarms")) {
            baseWhereCondition = appendWhereCondition(baseWhereCondition);
            baseWhereCondition +=  " Alert.SEVERITY != 5 AND Alert.ALARMCODE LIKE 'EVENTLOG-ALARM-%' ";
        } else if (viewId.equals("SyslogAlarms")) {
            baseWhereCondition = appendWhereCondition(baseWhereCondition);
            baseWhereCondition +=  " Alert.SEVERITY != 5 AND Alert.ALARMCODE LIKE 'SYSLOG-ALARM-%' ";
        }
        if (criteria != null) {
            // Each key must pass isColumnName or the whole request fails with
            // IllegalArgumentException; keys may be qualified, such as Alert.SOURCE, and each
            // value is matched with LIKE.
            for (Map.Entry entry : criteria.entrySet()) {
                if (!isColumnName(String.valueOf(entry.getKey()))) {
                    throw new IllegalArgumentException("Invalid column name: " + entry.getKey());
                }
                baseWhereCondition = appendWhereCondition(baseWhereCondition);
                if (entry.getKey().equals("entType") && entry.getValue().equals("URL")) {
                    baseWhereCondition += " ENTITY like '%URL%'";
                } else {
                    baseWhereCondition += entry.getKey() + " like '" + escapeforSQL(entry.getValue()) + "'";
                }
            }
        }
        // Counts with the same joins and filters but no ordering or paging; the total goes to the
        // request as RECORDS.
        String countStr = "SELECT COUNT(*) " + baseFromClause + baseWhereCondition;
        Long count = executeAndGetCount(countStr);
        request.setAttribute("RECORDS", count);
        if (orderByColumn == null) {
            orderByCol = " Alert.MODTIME ";
        } else {
            // Sorting by customerName uses the CustomerInfo join, which exists only in the Central
            // role.
            if (orderByColumn.equalsIgnoreCase("customerName")) {
                orderByCol = " CustomerInfo." + alertColumnForOrdering;
            } else {
                orderByCol = " Alert." + alertColumnForOrdering;
            }
        }
        // MSSQL picks the page with nested TOP queries. With count 45, viewLen 20 and quo 2,
        // endIndex is 60, which exceeds 45, so topLimit is 45 % 20 = 5. The inner query takes the
        // first 60 rows in the requested order and the middle one takes the last 5 by sorting in
        // reverse. The outer query restores the requested order, and ENTITY breaks ties so both
        // sorts agree.
        if (dbType.equalsIgnoreCase("MSSQL")) {
            String tempWhere = baseWhereCondition;
            String tempOrder = "";
            if (Boolean.parseBoolean(isAscending)) {
                tempOrder = " ASC ";
            } else {
                tempOrder = " DESC ";
            }
            String revOrder = "";
            if (Boolean.parseBoolean(isAscending)) {
                revOrder = " DESC ";
            } else {
                revOrder = " ASC ";
            }
            int endIndex = 0;
            Long topLimit = 0L;
            endIndex = quo * viewLen + viewLen;
            if (endIndex > count) {
                topLimit = count % viewLen;
            } else {
                topLimit = new Long(viewLen);
            }
            // MSSQL has no LIMIT/OFFSET here, so the page is selected with nested TOP queries
            baseWhereCondition = appendWhereCondition(baseWhereCondition);
            // The middle query reads from derived table T1, which exposes bare column names, so
            // the table prefix is cut from orderByCol there.
            baseWhereCondition += " Alert.ENTITY IN ( SELECT TOP " + topLimit + " ENTITY FROM ( SELECT TOP " + endIndex + " Alert.ENTITY , " + orderByCol + 
                    baseFromClause + tempWhere + orderBy + orderByCol + 
                    tempOrder + " , Alert.ENTITY " + tempOrder + ") AS T1 " + orderBy + orderByCol.substring(orderByCol.indexOf(".") + 1) + 
                    revOrder + " , ENTITY " + revOrder + " ) " + orderBy + orderByCol + tempOrder + " , Alert.ENTITY " + tempOrder;
            baseQuery = baseSelect + baseFromClause + baseWhereCondition;
        } else if (dbType.equalsIgnoreCase("MYSQL")) {
            // MySQL takes LIMIT offset, count; quo 2 and viewLen 20 give LIMIT 40 , 20.
            limit += " " + quo * viewLen + " , " + viewLen;
            if (Boolean.parseBoolean(isAscending)) {
                orderBy += orderByCol + " ASC ";
            } else {
                orderBy += orderByCol + " DESC ";
            }           
            baseQuery = baseSelect + baseFromClause + baseWhereCondition + orderBy + limit;
        } else if (dbType.equalsIgnoreCase("POSTGRESQL")) {
            // PostgreSQL takes LIMIT count OFFSET offset; quo 2 and viewLen 20 give LIMIT 20
            // OFFSET 40.
            limit += " " + viewLen + " OFFSET " + quo * viewLen;
            if (Boolean.parseBoolean(isAscending)) {
                orderBy += orderByCol + " ASC ";
            } else {
                orderBy += orderByCol + " DESC ";
            }
            baseQuery = baseSelect + baseFromClause + baseWhereCondition + orderBy + limit;
        }
        // For any other database name baseQuery stays empty and is passed on as is.
        Vector data = executeAndGetData(serverRole, baseQuery);
        if (data != null) {
            customizeViewProperties("admin", data);
        }
        return data;
    }

    /**
     * Doubles single quotes and escapes each underscore so it matches literally in LIKE: "[_]" on
     * MSSQL and "\_" elsewhere, e.g. "a_b'c" becomes "a\_b''c". The -1 split limit keeps a
     * trailing empty token, so "a_" becomes "a\_" once the final extra escape is cut off. Percent
     * signs still act as wildcards.
     */
    public String escapeforSQL(Object text) {
        String quotedText = String.valueOf(text).replace("'", "''");
        String[] tokens = quotedText.split("_", -1);
        String returnStr = "";
        String dbType = PureServerUtils.getDatabaseName();
        String escapeString = "\\_";
        if (dbType.equalsIgnoreCase("MSSQL")) {
            escapeString = "[_]";
        }
        for (String token : tokens) {
            returnStr += token + escapeString;
        }
        returnStr = returnStr.substring(0, returnStr.length() - escapeString.length());
        return returnStr;
    }

    /**
     * Reads columns by position, so their order must follow the SELECT list in getDataForAlert;
     * column 10 is read only in the Central role, where that list has the extra CustomerInfo
     * column. On an exception the trace is printed and the rows read so far are returned.
     */
    public Vector executeAndGetData(String serverRole, String sqlStr) {
        Vector retVector = new Vector();
        ResultSet rs = null;
        try {
            rs = NmsUtil.relapi.query(sqlStr);
            while (rs.next()) {
                Properties props = new Properties();
                props.setProperty("source", rs.getString(1));
                props.setProperty("severity", rs.getString(2));
                props.setProperty("who", rs.getString(3));
                // The category value is passed through NmsUtil.GetString before it is stored.
                props.setProperty("category", NmsUtil.GetString(rs.getString(4)));
                props.setProperty("modTime", rs.getString(5));
                // The list shows the trimmed message, while the tooltip keeps the full text.
                // A null message, display name or owner is shown empty.
                String message = rs.getString(6);
                message = message != null ? message : "";
                props.setProperty("message", OpManagerServerUtil.trimAlarmMessage(message));
                props.setProperty("tooltipmessage", message);
                String displayName = rs.getString(7);
                props.setProperty("displayName", displayName != null ? displayName : "");
                props.setProperty("entity", rs.getString(8));
                String ownerName = rs.getString(9);
                props.setProperty("ownerName", ownerName != null ? ownerName : "");
                if (serverRole != null && serverRole.equals("Central")) {
                    String customer = rs.getString(10);
                    // A missing customer is shown as the literal text "NULL".
                    customer = customer != null ? customer : "NULL";
                    props.setProperty("customerName", customer);
                }
                retVector.add(props);
            }
        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        return retVector;
    }

    public String appendWhereCondition(String baseWhereCondition) {
        // Looks for "WHERE" anywhere in the string: "" becomes " WHERE ", while " WHERE x" becomes
        // " WHERE x AND ".
        if (baseWhereCondition.indexOf("WHERE") == -1) {
            baseWhereCondition += " WHERE ";
        } else {
            baseWhereCondition += " AND ";
        }
        return baseWhereCondition;
    }

    /**
     * Keeps the first column of the last row read; an empty result or a failed query gives 0.
     */
    public Long executeAndGetCount(String sqlStr) {
        ResultSet rs = null;
        Long count = new Long(0);
        try {
            rs = NmsUtil.relapi.query(sqlStr);
            while (rs.next()) {
                count = rs.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Keys are view ids; Alerts and the three alarm views share the same six columns.
     */
    private static Map<String, List<String>> populateAlarmHeaders() {
        Map<String, List<String>> alarmHeaders = new HashMap<>();
        alarmHeaders.put("Events", Arrays.asList("severity", "time", "text"));
        alarmHeaders.put("UnsolicitedTraps", Arrays.asList("displayName", "severity", "category", "time", "text"));
        alarmHeaders.put("Alerts", Arrays.asList("source", "message", "severity", "who", "category", "modTime"));
        alarmHeaders.put("ActiveAlarms", Arrays.asList("source", "message", "severity", "who", "category", "modTime"));
        alarmHeaders.put("EventLogAlarms", Arrays.asList("source", "message", "severity", "who", "category", "modTime"));
        alarmHeaders.put("SyslogAlarms", Arrays.asList("source", "message", "severity", "who", "category", "modTime"));
        alarmHeaders.put("PluginEvents", Arrays.asList("severity", "time", "pluginName", "text"));
        alarmHeaders.put("AllEvents",Arrays.asList("severity", "time", "source","text","category"));
        alarmHeaders.put("PluginEventsList",Arrays.asList("severity", "time", "deviceName","pluginName","text","category"));
        return alarmHeaders;
    }
   
}
