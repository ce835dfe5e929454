package com.adventnet.nms.topodb;

/**
 * What devices and groups of the topology share: the name and whether it is managed.
 */
public class ManagedObject
{
    private final String name;
    private final boolean managed;

    protected ManagedObject(String name, boolean managed)
    {
        this.name = name;
        this.managed = managed;
    }

    public String getName()
    {
        return name;
    }

    public boolean getManaged()
    {
        return managed;
    }
}
