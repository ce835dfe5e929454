/*
 * Logs each message with its throwable at SEVERE on the java.util.logging logger named OpManager.
 */
package com.adventnet.me.opmanager.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OpManagerLogger
{
    private static final Logger logger = Logger.getLogger("OpManager");

    public static void printErr(int level, String message, Throwable t)
    {
        logger.log(Level.SEVERE, message, t);
    }
}
