package com.manageengine.opmanager.vservers.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

/**
 * Reads the monitored data stores of the virtual infrastructure (VIDataStore).
 */
public class VMMonitorDBUtil
{
    /** The name of the data store of that id, or null when there is none. */
    public static String getDataStoreName(Long dataStoreId)
    {
        return (String) OpManagerDBUtil.queryValue("SELECT NAME FROM VIDataStore WHERE ID = ?", new Object[] {dataStoreId});
    }
}
