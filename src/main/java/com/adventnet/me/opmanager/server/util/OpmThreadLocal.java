package com.adventnet.me.opmanager.server.util;

/**
 * Values kept for the request being served on this thread; removed when an operation ends.
 */
public class OpmThreadLocal
{
    private static final ThreadLocal values = new ThreadLocal();

    public static void remove()
    {
        values.remove();
    }
}
