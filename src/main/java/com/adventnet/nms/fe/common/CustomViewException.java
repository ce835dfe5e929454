package com.adventnet.nms.fe.common;

/**
 * Thrown when a custom view cannot be found or read.
 */
public class CustomViewException extends Exception
{
    public CustomViewException(String message)
    {
        super(message);
    }
}
