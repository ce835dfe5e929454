package com.manageengine.opmanager.vservers.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

/**
 * Names of the virtual-infrastructure entities (VIEntity).
 */
public class VIEntityUtil
{
    /** The name of the entity of that id, or null when there is none. */
    public static String getEnityNameFromID(String entityId)
    {
        return (String) OpManagerDBUtil.queryValue("SELECT NAME FROM VIEntity WHERE ENTITYID = ?", new Object[] {entityId});
    }
}
