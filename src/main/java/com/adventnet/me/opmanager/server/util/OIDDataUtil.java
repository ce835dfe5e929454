package com.adventnet.me.opmanager.server.util;

/**
 * Looks up the vendor of a device from its system OID (ManagedObject.SYSOID in OIDData).
 */
public class OIDDataUtil
{
    private static OIDDataUtil handle = null;

    private OIDDataUtil()
    {
    }

    public static synchronized OIDDataUtil getInstance()
    {
        if (handle == null) {
            handle = new OIDDataUtil();
        }
        return handle;
    }

    /** The vendor of the device, or null when the device or its OID is unknown. */
    public String getVendorName(String deviceName)
    {
        return (String) OpManagerDBUtil.queryValue("SELECT OIDData.VENDORNAME FROM ManagedObject INNER JOIN OIDData"
                + " ON OIDData.OID = ManagedObject.SYSOID WHERE ManagedObject.NAME = ?", new Object[] {deviceName});
    }
}
