/*
 * Wraps one java.util.logging logger per module name. fail records a message and its throwable at
 * SEVERE level.
 */
package com.adventnet.nms.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The error logs of the modules.
 */
public class NmsLogMgr
{
    /**
     * Shared constants, each bound to the logger named after it.
     */
    public static final NmsLogMgr MISCERR = new NmsLogMgr("MISCERR");
    public static final NmsLogMgr ALERTERR = new NmsLogMgr("ALERTERR");
    public static final NmsLogMgr EVENTERR = new NmsLogMgr("EVENTERR");

    private final Logger logger;

    private NmsLogMgr(String name)
    {
        logger = Logger.getLogger(name);
    }

    public void fail(String message, Throwable t)
    {
        logger.log(Level.SEVERE, message, t);
    }
}
