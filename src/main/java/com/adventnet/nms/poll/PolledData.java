/*
 * Holds one poll row as immutable values, read back through getters.
 */
package com.adventnet.nms.poll;

/**
 * One poll of a device: a row of PolledData.
 */
public class PolledData
{
    private final long id;
    private final String policyName;
    private final int period;
    private final String oid;
    private final String protocol;

    /**
     * This constructor is package-private, so code outside the package gets instances from
     * PollAPIImpl, which builds one per matching PolledData row.
     */
    PolledData(long id, String policyName, int period, String oid, String protocol)
    {
        this.id = id;
        this.policyName = policyName;
        this.period = period;
        this.oid = oid;
        this.protocol = protocol;
    }

    public long getId()
    {
        return id;
    }

    public String getPolicyName()
    {
        return policyName;
    }

    /** The poll interval. */
    public int getPeriod()
    {
        return period;
    }

    public String getOid()
    {
        return oid;
    }

    public String getProtocol()
    {
        return protocol;
    }
}
