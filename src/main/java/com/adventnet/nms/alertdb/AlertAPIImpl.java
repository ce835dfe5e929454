/*
 * Reads and changes alarms held in the tables Alert, AlertAnnotation and AlertHistory, through
 * statements built by prepare and execute. Changes follow one order. checkOut records the
 * handed-out Alert in the in-memory locks table, and setWho, clearAlert and deleteAlert check
 * through checkLocked that this very object is passed in. They then update the row, copy the
 * change into the object and may append a history row, and unlock removes the entry and wakes
 * waiting check-outs. The lock table belongs to each instance, so only callers sharing an instance
 * see each other's locks.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TimeoutException;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The alarm store over the tables Alert, AlertAnnotation and AlertHistory. The locks of
 * checked-out alarms are kept in memory: entity -> the Alert handed out by the check-out.
 */
public class AlertAPIImpl implements AlertAPI
{
    /** Property key -> column of the table Alert. */
    private static final String[][] KEYS = {
        {"entity", "ENTITY"}, {"source", "SOURCE"}, {"displayName", "DISPLAYNAME"}, {"severity", "SEVERITY"},
        {"previousSeverity", "PREVIOUSSEVERITY"}, {"message", "MMESSAGE"}, {"category", "CATEGORY"},
        {"createTime", "CREATETIME"}, {"modTime", "MODTIME"}, {"who", "WHO"}, {"groupName", "GROUPNAME"},
        {"id", "ID"}, {"notes", "NOTES"}, {"stage", "STAGE"}, {"ownerName", "OWNERNAME"},
        {"ALARMCODE", "ALARMCODE"}, {"EVENTTYPE", "EVENTTYPE"}
    };
    /** The property keys of numeric columns. */
    private static final String NUMERIC_KEYS = ",severity,previousSeverity,createTime,modTime,id,";

    /**
     * Also the monitor that checkOut waits on and unlock notifies. An entry stays until unlock,
     * even after deleteAlert has removed the row.
     */
    private final Hashtable locks = new Hashtable();

    public AlertAPIImpl()
    {
    }

    public Properties getPropertiesOfObject(String entity) throws RemoteException
    {
        try
        {
            PreparedStatement stmt = prepare("SELECT * FROM Alert WHERE ENTITY = ?", new Object[] {entity});
            try
            {
                ResultSet rs = stmt.executeQuery();
                // No row for the entity gives null rather than an empty Properties.
                if (!rs.next())
                {
                    return null;
                }
                Properties props = new Properties();
                // Each column listed in KEYS becomes a property under its key, and columns holding
                // SQL NULL are left out.
                for (int i = 0; i < KEYS.length; i++)
                {
                    String value = rs.getString(KEYS[i][1]);
                    if (value != null)
                    {
                        props.setProperty(KEYS[i][0], value);
                    }
                }
                // A missing previous severity is reported as "-1", so the key is present whenever
                // an alarm is found.
                if (props.getProperty("previousSeverity") == null)
                {
                    props.setProperty("previousSeverity", "-1");
                }
                // The numeric severities are also given as names from SeverityInfo; each name key
                // is added only when getName returns a non-null name.
                String name = severityName(props.getProperty("severity"));
                if (name != null)
                {
                    props.setProperty("stringseverity", name);
                }
                name = severityName(props.getProperty("previousSeverity"));
                if (name != null)
                {
                    props.setProperty("stringpreviousseverity", name);
                }
                return props;
            }
            finally
            {
                // Closing the statement also closes its result set, on the return paths and when
                // reading throws.
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            throw new RemoteException("Unable to read the alarm " + entity, e);
        }
    }

    public Vector getObjectNamesWithProps(Properties props) throws RemoteException
    {
        StringBuffer sql = new StringBuffer("SELECT ENTITY FROM Alert");
        Vector values = new Vector();
        // Each property becomes one equality test joined by AND, e.g. {groupName=g, severity=1}
        // gives "SELECT ENTITY FROM Alert WHERE GROUPNAME = ? AND SEVERITY = ? ORDER BY ID", with
        // the tests in the Hashtable's enumeration order. An empty Properties gives no WHERE and
        // so lists every entity.
        for (Enumeration e = props.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            String column = columnOf(key);
            if (column == null)
            {
                // An unknown key is refused before any statement runs, so only column names from
                // KEYS reach the SQL text.
                throw new RemoteException("Unknown alarm property " + key);
            }
            sql.append(values.isEmpty() ? " WHERE " : " AND ").append(column).append(" = ?");
            String value = String.valueOf(props.get(key));
            // Keys in NUMERIC_KEYS are bound as Long. The commas around the key make it match only
            // a whole entry of the list, never part of a longer key.
            values.add(NUMERIC_KEYS.indexOf("," + key + ",") != -1 ? (Object) Long.valueOf(value) : value);
        }
        // Sorted by the ID column so repeated calls list the same alarms in the same order.
        sql.append(" ORDER BY ID");
        Vector entities = new Vector();
        try
        {
            PreparedStatement stmt = prepare(sql.toString(), values.toArray());
            try
            {
                ResultSet rs = stmt.executeQuery();
                while (rs.next())
                {
                    entities.add(rs.getString(1));
                }
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            throw new RemoteException("Unable to find the alarms", e);
        }
        return entities;
    }

    public Vector getAnnotation(String entity) throws RemoteException
    {
        Vector annotations = new Vector();
        try
        {
            // Sorting by MODTIME and then ID keeps notes added in the same millisecond in a stable
            // order.
            PreparedStatement stmt = prepare("SELECT WHO, NOTES, MODTIME FROM AlertAnnotation WHERE ENTITY = ? ORDER BY MODTIME, ID",
                    new Object[] {entity});
            try
            {
                ResultSet rs = stmt.executeQuery();
                while (rs.next())
                {
                    annotations.add(new AlertAnnotation(rs.getString(1), rs.getString(2), rs.getLong(3)));
                }
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            throw new RemoteException("Unable to read the notes of the alarm " + entity, e);
        }
        return annotations;
    }

    public Vector getHistory(String entity) throws RemoteException
    {
        Vector history = new Vector();
        try
        {
            PreparedStatement stmt = prepare("SELECT ENTITY, SEVERITY, OWNERNAME, NOTES, MODTIME FROM AlertHistory WHERE ENTITY = ? ORDER BY MODTIME, ID",
                    new Object[] {entity});
            try
            {
                ResultSet rs = stmt.executeQuery();
                while (rs.next())
                {
                    history.add(new AlertHistory(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getLong(5)));
                }
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            throw new RemoteException("Unable to read the history of the alarm " + entity, e);
        }
        return history;
    }

    public void updateNotes(String entity, String userName, String notes) throws RemoteException, FaultException
    {
        // Existence is checked by a separate read before the insert; adding a note needs no
        // check-out.
        if (getAlert(entity) == null)
        {
            throw new FaultException("No alarm with the entity " + entity);
        }
        try
        {
            // The note is stamped with the current time, which getAnnotation sorts on.
            execute("INSERT INTO AlertAnnotation (ENTITY, WHO, NOTES, MODTIME) VALUES (?, ?, ?, ?)",
                    new Object[] {entity, userName, notes, Long.valueOf(System.currentTimeMillis())});
        }
        catch (SQLException e)
        {
            throw new RemoteException("Unable to add the note to the alarm " + entity, e);
        }
    }

    public Alert getAlert(String entity) throws RemoteException
    {
        try
        {
            PreparedStatement stmt = prepare("SELECT * FROM Alert WHERE ENTITY = ?", new Object[] {entity});
            try
            {
                ResultSet rs = stmt.executeQuery();
                return rs.next() ? new Alert(rs) : null;
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            throw new RemoteException("Unable to read the alarm " + entity, e);
        }
    }

    public Alert checkOut(String entity, int timeout) throws RemoteException, TimeoutException
    {
        // The deadline is fixed once before waiting, so several wake-ups share one budget. With
        // timeout 5, a waiter woken after 3 seconds while the alarm is still locked waits at most
        // 2 seconds more.
        long end = System.currentTimeMillis() + timeout * 1000L;
        synchronized (locks)
        {
            // A loop rather than a single test, because notifyAll wakes every waiter; those that
            // find the entity locked again go back to waiting.
            while (locks.containsKey(entity))
            {
                long left = end - System.currentTimeMillis();
                // Testing left before waiting keeps wait from getting 0, which would mean waiting
                // without limit. A timeout of 0 therefore fails at once when the alarm is locked.
                if (left <= 0)
                {
                    throw new TimeoutException("The alarm " + entity + " is checked out by another operation");
                }
                try
                {
                    locks.wait(left);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag before turning the interruption into a
                    // TimeoutException.
                    Thread.currentThread().interrupt();
                    throw new TimeoutException("Interrupted while waiting for the alarm " + entity);
                }
            }
            // The row is read while holding the monitor, so no other check-out can take the same
            // entity between the read and the put. A missing alarm returns null and records no
            // lock.
            Alert alert = getAlert(entity);
            if (alert != null)
            {
                locks.put(entity, alert);
            }
            return alert;
        }
    }

    public Alert checkOutIfAvailable(String entity) throws RemoteException, TimeoutException
    {
        // Timeout 0 means no waiting: the deadline check in checkOut throws at once when the alarm
        // is locked.
        return checkOut(entity, 0);
    }

    public void unlock(Alert alert) throws RemoteException, FaultException
    {
        if (alert == null)
        {
            return;
        }
        synchronized (locks)
        {
            // Compared by identity: only the object checkOut returned can release the lock, not
            // another Alert read for the same entity.
            if (locks.get(alert.getEntity()) != alert)
            {
                throw new FaultException("The alarm " + alert.getEntity() + " is not checked out");
            }
            locks.remove(alert.getEntity());
            // Wakes every thread waiting in checkOut; each one re-checks the table for its own
            // entity.
            locks.notifyAll();
        }
    }

    public void pickUpAlert(Alert alert, String userName, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException
    {
        // WHO becomes the user, and the history row names the user as owner with the localized
        // acknowledged note.
        setWho(alert, userName, userName, MessageFormat.format(NmsUtil.GetString("webclient.fault.alarm.history.acknowledged"),
                new Object[] {userName}), addHistory);
    }

    public void unPickAlert(Alert alert, String userName, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException
    {
        // The literal "Unacknowledge" is stored in WHO, while the acting user still goes into the
        // history row.
        setWho(alert, "Unacknowledge", userName, MessageFormat.format(NmsUtil.GetString("webclient.fault.alarm.history.unacknowledged"),
                new Object[] {userName}), addHistory);
    }

    /** An alarm already cleared is left as it is. */
    public void clearAlert(Alert alert, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException
    {
        // The lock is checked before the already-cleared test, so even a clear that changes
        // nothing needs the alarm checked out.
        checkLocked(alert);
        int clear = SeverityInfo.getInstance().getValue("Clear");
        if (alert.getSeverity() == clear)
        {
            return;
        }
        long now = System.currentTimeMillis();
        // PREVIOUSSEVERITY is set first: MySQL assigns from left to right.
        update(alert, "UPDATE Alert SET PREVIOUSSEVERITY = SEVERITY, SEVERITY = ?, MODTIME = ? WHERE ENTITY = ?",
                new Object[] {Integer.valueOf(clear), Long.valueOf(now), alert.getEntity()});
        // The object changes only after the row did, so it matches the stored row; addHistory then
        // records the new Clear severity from it, with no owner name.
        alert.severity = clear;
        alert.modTime = now;
        if (addHistory)
        {
            addHistory(alert, null, NmsUtil.GetString("webclient.fault.alarm.history.cleared"), now);
        }
    }

    /** The history goes with the alarm, so addHistory records nothing here. */
    public void deleteAlert(Alert alert, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException
    {
        checkLocked(alert);
        Object[] params = {alert.getEntity()};
        // The Alert row goes first; when it is already gone, update throws FaultException and the
        // notes and history stay untouched.
        update(alert, "DELETE FROM Alert WHERE ENTITY = ?", params);
        try
        {
            // These run as separate statements after the row delete, so a failure here leaves the
            // Alert row already removed. The lock entry remains, so callers still call unlock.
            execute("DELETE FROM AlertAnnotation WHERE ENTITY = ?", params);
            execute("DELETE FROM AlertHistory WHERE ENTITY = ?", params);
        }
        catch (SQLException e)
        {
            throw transactionException("Unable to delete the notes of the alarm " + alert.getEntity(), e);
        }
    }

    /**
     * Shared by pickUpAlert and unPickAlert: who is the value stored in WHO, and userName is the
     * history owner. The row, then the object, then the optional history change, in that order.
     */
    private void setWho(Alert alert, String who, String userName, String notes, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException
    {
        checkLocked(alert);
        long now = System.currentTimeMillis();
        update(alert, "UPDATE Alert SET WHO = ?, MODTIME = ? WHERE ENTITY = ?",
                new Object[] {who, Long.valueOf(now), alert.getEntity()});
        alert.who = who;
        alert.modTime = now;
        if (addHistory)
        {
            addHistory(alert, userName, notes, now);
        }
    }

    /** The alarm must be checked out, and the given Alert be the one handed out. */
    private void checkLocked(Alert alert) throws AccessDeniedException
    {
        // Rejects an entity with no entry and any Alert object other than the one checkOut gave
        // out, throwing AccessDeniedException before any SQL runs.
        if (locks.get(alert.getEntity()) != alert)
        {
            throw new AccessDeniedException("The alarm " + alert.getEntity() + " is not checked out");
        }
    }

    /** Runs a change of the alarm's row; FaultException when the row is gone. */
    private void update(Alert alert, String sql, Object[] params) throws UserTransactionException, FaultException
    {
        int count;
        try
        {
            count = execute(sql, params);
        }
        catch (SQLException e)
        {
            throw transactionException("Unable to change the alarm " + alert.getEntity(), e);
        }
        // An update count of 0 means no row matched the entity, which is reported as a fault
        // rather than as a database error.
        if (count == 0)
        {
            throw new FaultException("No alarm with the entity " + alert.getEntity());
        }
    }

    private void addHistory(Alert alert, String ownerName, String notes, long modTime) throws UserTransactionException
    {
        try
        {
            // Takes the severity from the Alert object, so callers change that object before
            // calling; the timestamp is the same one written to MODTIME.
            execute("INSERT INTO AlertHistory (ENTITY, SEVERITY, OWNERNAME, NOTES, MODTIME) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {alert.getEntity(), Integer.valueOf(alert.getSeverity()), ownerName, notes, Long.valueOf(modTime)});
        }
        catch (SQLException e)
        {
            throw transactionException("Unable to record the history of the alarm " + alert.getEntity(), e);
        }
    }

    private static UserTransactionException transactionException(String message, SQLException cause)
    {
        // Puts the cause's text into the message and keeps the SQLException as the cause.
        UserTransactionException e = new UserTransactionException(message + ": " + cause.getMessage());
        e.initCause(cause);
        return e;
    }

    private static String columnOf(String key)
    {
        // Linear search over KEYS, returning null for an unknown key; getObjectNamesWithProps
        // turns that null into a RemoteException.
        for (int i = 0; i < KEYS.length; i++)
        {
            if (KEYS[i][0].equals(key))
            {
                return KEYS[i][1];
            }
        }
        return null;
    }

    private static String severityName(String value)
    {
        // Passes null through, so a missing severity column gives no name.
        return value == null ? null : SeverityInfo.getInstance().getName(Integer.parseInt(value));
    }

    /** The statement with its parameters set; the caller closes it. */
    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException
    {
        // Takes a connection from ConnectionPool for each statement; parameters are bound with
        // setObject at 1-based positions in array order.
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
        {
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }

    private static int execute(String sql, Object[] params) throws SQLException
    {
        PreparedStatement stmt = prepare(sql, params);
        try
        {
            // Returns the update count, which update uses to detect a missing row; the statement
            // is closed whether or not executeUpdate throws.
            return stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }
}
