package com.adventnet.nms.alertdb;

import java.util.Properties;

/**
 * One note added to an alarm: a row of the table AlertAnnotation.
 */
public class AlertAnnotation
{
    private final String who;
    private final String notes;
    private final long modTime;

    AlertAnnotation(String who, String notes, long modTime)
    {
        this.who = who;
        this.notes = notes;
        this.modTime = modTime;
    }

    public String getNotes()
    {
        return notes;
    }

    /** The time the note was added, in epoch milliseconds. */
    public long getModTime()
    {
        return modTime;
    }

    public String getWho()
    {
        return who;
    }

    /** The keys notes, modTime (epoch milliseconds) and who; a missing value is left out. */
    public Properties getProperties()
    {
        Properties props = new Properties();
        if (notes != null)
        {
            props.setProperty("notes", notes);
        }
        if (who != null)
        {
            props.setProperty("who", who);
        }
        props.setProperty("modTime", String.valueOf(modTime));
        return props;
    }
}
