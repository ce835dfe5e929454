/*
 * Checked exception with only a message, thrown for missing or not-checked-out alarms.
 */
package com.adventnet.nms.fault;

public class FaultException extends Exception
{
    public FaultException(String message)
    {
        super(message);
    }
}
