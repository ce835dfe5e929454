package com.adventnet.nms.alertdb;

import java.util.Properties;

/**
 * One recorded change of an alarm: a row of the table AlertHistory.
 */
public class AlertHistory
{
    private final String entity;
    private final int severity;
    private final String ownerName;
    private final String notes;
    private final long modTime;

    AlertHistory(String entity, int severity, String ownerName, String notes, long modTime)
    {
        this.entity = entity;
        this.severity = severity;
        this.ownerName = ownerName;
        this.notes = notes;
        this.modTime = modTime;
    }

    /** The time of the change, in epoch milliseconds. */
    public long getModTime()
    {
        return modTime;
    }

    /** The user who made the change, or null when it is not known. */
    public String getOwnerName()
    {
        return ownerName;
    }

    public String getNotes()
    {
        return notes;
    }

    /**
     * The keys entity, severity (the value after the change), ownerName, notes and modTime (epoch
     * milliseconds); a missing value is left out.
     */
    public Properties getProperties()
    {
        Properties props = new Properties();
        if (entity != null)
        {
            props.setProperty("entity", entity);
        }
        props.setProperty("severity", String.valueOf(severity));
        if (ownerName != null)
        {
            props.setProperty("ownerName", ownerName);
        }
        if (notes != null)
        {
            props.setProperty("notes", notes);
        }
        props.setProperty("modTime", String.valueOf(modTime));
        return props;
    }
}
