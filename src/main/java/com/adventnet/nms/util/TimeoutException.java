/*
 * Checked exception that holds just a message and no cause.
 */
package com.adventnet.nms.util;

public class TimeoutException extends Exception
{
    public TimeoutException(String message)
    {
        super(message);
    }
}
