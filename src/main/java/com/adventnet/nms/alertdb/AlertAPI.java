package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.TimeoutException;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The alarm store: reads the alarms with their notes and history, and changes them. A change needs
 * the alarm checked out (checkOut or checkOutIfAvailable) and is followed by unlock.
 */
public interface AlertAPI
{
    /** The properties of the alarm (entity, source, severity, message, ...), null when there is none. */
    Properties getPropertiesOfObject(String entity) throws RemoteException;

    /** The entities of the alarms whose properties equal all the given ones (e.g. groupName). */
    Vector getObjectNamesWithProps(Properties props) throws RemoteException;

    /** The notes of the alarm as AlertAnnotation objects, oldest first. */
    Vector getAnnotation(String entity) throws RemoteException;

    /** The recorded changes of the alarm as AlertHistory objects, oldest first. */
    Vector getHistory(String entity) throws RemoteException;

    /** Adds a note of the user to the alarm; FaultException when the alarm does not exist. */
    void updateNotes(String entity, String userName, String notes) throws RemoteException, FaultException;

    /** The alarm, null when there is none. */
    Alert getAlert(String entity) throws RemoteException;

    /**
     * Locks the alarm for a change, waiting up to timeout seconds for another lock to go;
     * null when the alarm does not exist.
     */
    Alert checkOut(String entity, int timeout) throws RemoteException, TimeoutException;

    /** Locks the alarm without waiting (TimeoutException when it is locked); null when it does not exist. */
    Alert checkOutIfAvailable(String entity) throws RemoteException, TimeoutException;

    /** Releases the lock of a checked-out alarm; a null alarm is ignored. */
    void unlock(Alert alert) throws RemoteException, FaultException;

    /** Acknowledges the alarm: WHO becomes the user. */
    void pickUpAlert(Alert alert, String userName, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException;

    /** Unacknowledges the alarm: WHO becomes 'Unacknowledge'. */
    void unPickAlert(Alert alert, String userName, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException;

    /** Clears the alarm: its severity becomes Clear and the old one is kept as the previous severity. */
    void clearAlert(Alert alert, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException;

    /** Removes the alarm with its notes and history. */
    void deleteAlert(Alert alert, boolean addHistory)
        throws AccessDeniedException, UserTransactionException, FaultException;
}
