package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.webclient.fault.util.OpManagerFaultUtil;

import java.util.Vector;

/**
 * Data calls of the API.
 */
public class APIUtil
{
    private static APIUtil handle = null;

    private APIUtil()
    {
    }

    public static synchronized APIUtil getInstance()
    {
        if(handle == null)
        {
            handle = new APIUtil();
        }
        return handle;
    }

    /**
     * The events of the plugin event type at the time (epoch seconds); see
     * OpManagerFaultUtil.getPluginEventList.
     */
    public Vector getPluginEventList(String time, String plugin)
    {
        return OpManagerFaultUtil.getPluginEventList(time, plugin);
    }
}
