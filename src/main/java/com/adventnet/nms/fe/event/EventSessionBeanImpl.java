/*
 * Serves pages of EventTable rows for the two known event views. getData checks the view id and
 * builds one WHERE clause from the criteria. It then counts the matching rows and, if asked, moves
 * the start index back onto the last page. Finally it selects one sorted page and turns each row
 * into a Properties keyed by the names in PROPERTIES.
 */
package com.adventnet.nms.fe.event;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The event views over EventTable. Both views, "Events" and "AllEvents", hold every event; they
 * differ only in the columns the page shows.
 */
class EventSessionBeanImpl implements EventSessionBean
{
    /** Row property names in the order they are selected, and their EventTable columns. */
    private static final String[] PROPERTIES = {"id", "entity", "source", "displayName", "severity", "category", "time", "text"};
    /**
     * Parallel to PROPERTIES: the same index pairs a property with its column. The SELECT lists
     * COLUMNS in this order, so result column i+1 is read as PROPERTIES[i].
     */
    private static final String[] COLUMNS = {"ID", "ENTITY", "SOURCE", "DISPLAYNAME", "SEVERITY", "CATEGORY", "TTIME", "TEXT"};

    /** The properties whose columns are numbers (BIGINT or INTEGER). */
    private static final String NUMERIC_PROPERTIES = ",id,severity,time,";

    /**
     * The sort property used when the requested one is null or not in PROPERTIES.
     */
    private static final String DEFAULT_ORDER = "time";

    EventSessionBeanImpl()
    {
    }

    public ViewData getData(ViewCriteria viewCriteria) throws RemoteException, CustomViewException
    {
        // Called only to reject an unknown view id before any query; the returned name is not
        // used.
        getViewName(viewCriteria.getViewId());

        String orderBy = viewCriteria.getOrderbyColumn();
        if (getColumn(orderBy) == null) {
            orderBy = DEFAULT_ORDER;
        }
        String direction = viewCriteria.isAscendingOrder() ? " ASC" : " DESC";

        StringBuilder where = new StringBuilder();
        Vector values = new Vector();
        Properties criteria = viewCriteria.getCriteria();
        if (criteria != null) {
            String join = viewCriteria.isPerformOR() ? " OR " : " AND ";
            // Read with propertyNames, so defaults of the Properties count too. Each criterion
            // becomes "COLUMN = ?" joined by OR or AND, e.g. {severity=1, source=x} with OR gives
            // " WHERE SEVERITY = ? OR SOURCE = ?" in enumeration order. No criteria gives no
            // WHERE.
            for (Enumeration e = criteria.propertyNames(); e.hasMoreElements();) {
                String property = (String) e.nextElement();
                String column = getColumn(property);
                if (column == null) {
                    throw new CustomViewException("Unknown event property " + property);
                }
                where.append(where.length() == 0 ? " WHERE " : join);
                where.append(column).append(" = ?");
                values.addElement(getValue(property, criteria.getProperty(property)));
            }
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = ConnectionPool.getInstance().getConnection();

            // The count and the page use the same WHERE text and values, so the total covers
            // exactly the rows being paged.
            stmt = con.prepareStatement("SELECT COUNT(*) FROM EventTable" + where);
            setValues(stmt, values);
            rs = stmt.executeQuery();
            rs.next();
            long total = rs.getLong(1);
            rs.close();
            // Closed here because stmt and rs are reused for the page query.
            stmt.close();

            int viewLength = viewCriteria.getViewLength();
            long fromIndex = viewCriteria.getFromIndex();
            if (viewCriteria.isAdjustFromIndex() && fromIndex >= total && viewLength > 0) {
                // Example: total 45, viewLength 20 and fromIndex 60 give ((45-1)/20)*20 = 40, the
                // start of the last page, which holds rows 40 to 44. With no rows the index
                // becomes 0, and without a page length nothing is adjusted.
                fromIndex = total == 0 ? 0 : ((total - 1) / viewLength) * viewLength;
            }

            StringBuilder select = new StringBuilder("SELECT ");
            for (int i = 0; i < COLUMNS.length; i++) {
                select.append(i == 0 ? "" : ", ").append(COLUMNS[i]);
            }
            select.append(" FROM EventTable").append(where);
            select.append(" ORDER BY ").append(getColumn(orderBy)).append(direction);
            // ID in the same direction breaks ties, so rows with equal sort values keep one order
            // from page to page.
            select.append(", ID").append(direction);
            if (viewLength > 0) {
                select.append(" LIMIT ?");
            }
            select.append(" OFFSET ?");

            stmt = con.prepareStatement(select.toString());
            setValues(stmt, values);
            // Placeholders are numbered with the criteria first, then LIMIT, then OFFSET. With two
            // criteria and length 20, index 3 gets 20 and index 4 the offset.
            int index = values.size() + 1;
            if (viewLength > 0) {
                stmt.setInt(index++, viewLength);
            }
            stmt.setLong(index, fromIndex);
            rs = stmt.executeQuery();

            Vector rows = new Vector();
            while (rs.next()) {
                Properties row = new Properties();
                for (int i = 0; i < PROPERTIES.length; i++) {
                    String value = rs.getString(i + 1);
                    // Null columns are left out of the row rather than stored as empty strings.
                    if (value != null) {
                        row.setProperty(PROPERTIES[i], value);
                    }
                }
                rows.addElement(row);
            }
            // Returns the sort property actually used, which differs from the request when it fell
            // back to time.
            return new ViewData(rows, total, orderBy);
        }
        catch (SQLException e) {
            throw new RemoteException("Could not read the events of the view " + viewCriteria.getViewId(), e);
        }
        finally {
            // Only the last result set and statement can still be open here. Close errors are
            // ignored so they do not replace the result or the original exception.
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException e) {
            }
        }
    }

    public CustomViewProperties getViewProperties(String userName, String viewId) throws RemoteException, CustomViewException
    {
        return new CustomViewProperties(getViewName(viewId));
    }

    /** The display name of an event view; CustomViewException for an unknown id. */
    private String getViewName(String viewId) throws CustomViewException
    {
        if ("Events".equals(viewId)) {
            return "Events";
        }
        if ("AllEvents".equals(viewId)) {
            return "All Events";
        }
        throw new CustomViewException("No Custom view found with the id " + viewId);
    }

    /** The EventTable column of a row property; null for an unknown or empty one. */
    private String getColumn(String property)
    {
        // getColumn(null) returns null because equals(null) is false, which sends a missing order
        // column to the default.
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (PROPERTIES[i].equals(property)) {
                return COLUMNS[i];
            }
        }
        return null;
    }

    /** The criteria value as its column's type: a Long for the numeric columns, else the String. */
    private Object getValue(String property, String value) throws CustomViewException
    {
        if (NUMERIC_PROPERTIES.indexOf("," + property + ",") == -1) {
            return value;
        }
        try {
            // Whitespace around the number is trimmed; "abc" for severity becomes a
            // CustomViewException instead of a database error.
            return Long.valueOf(value.trim());
        }
        catch (NumberFormatException e) {
            throw new CustomViewException("The event property " + property + " needs a number, not " + value);
        }
    }

    private void setValues(PreparedStatement stmt, Vector values) throws SQLException
    {
        for (int i = 0; i < values.size(); i++) {
            stmt.setObject(i + 1, values.elementAt(i));
        }
    }
}
