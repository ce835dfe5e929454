package com.adventnet.nms.store.relational;

import java.util.Arrays;
import java.util.Vector;

/**
 * The property names that the modules store.
 */
public class RelationalUtil
{
    private static final String[] ALERT_PROPERTIES = {"entity", "source", "displayName", "severity", "previousSeverity",
            "message", "category", "createTime", "modTime", "who", "groupName", "ownerName", "stage", "notes", "id"};
    private static final String[] EVENT_PROPERTIES = {"id", "entity", "source", "displayName", "severity", "category",
            "time", "text"};

    /** The property names of "AlertDB" or "EventDB"; null for any other module. */
    public static Vector getAllColumnsOfModule(String module)
    {
        if (module.equals("AlertDB")) {
            return new Vector(Arrays.asList(ALERT_PROPERTIES));
        }
        if (module.equals("EventDB")) {
            return new Vector(Arrays.asList(EVENT_PROPERTIES));
        }
        return null;
    }
}
