/*
 * Adds a device's numeric MOID, DNS name and operating system, fixed at construction, to the name
 * and managed flag that it passes to the ManagedObject constructor.
 */
package com.adventnet.me.opmanager.topodb;

import com.adventnet.nms.topodb.ManagedObject;

/**
 * A device of the topology: one row of ManagedObject.
 */
public class OpManagerObject extends ManagedObject
{
    private final long moID;
    private final String dnsName;
    private final String os;

    public OpManagerObject(long moID, String name, String dnsName, String os, boolean managed)
    {
        super(name, managed);
        this.moID = moID;
        this.dnsName = dnsName;
        this.os = os;
    }

    public long getMoID()
    {
        return moID;
    }

    public String getDnsName()
    {
        return dnsName;
    }

    public String getOS()
    {
        return os;
    }
}
