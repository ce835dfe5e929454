package com.adventnet.nms.topodb;

import java.sql.SQLException;

/**
 * The topology: devices and groups by name.
 */
public interface TopoAPI
{
    /**
     * The device (an OpManagerObject) or the group (a ManagedGroupObject) of that name, or null
     * when there is none.
     */
    ManagedObject getByName(String name) throws SQLException;
}
