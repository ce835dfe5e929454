package com.adventnet.nms.fe.common;

/**
 * Thrown when a front-end module is asked for before it is ready.
 */
public class ModuleNotInitializedException extends Exception
{
    public ModuleNotInitializedException(String message)
    {
        super(message);
    }
}
