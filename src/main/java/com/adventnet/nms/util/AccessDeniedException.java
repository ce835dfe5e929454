/*
 * Checked exception that carries only a message text.
 */
package com.adventnet.nms.util;

public class AccessDeniedException extends Exception
{
    public AccessDeniedException(String message)
    {
        super(message);
    }
}
