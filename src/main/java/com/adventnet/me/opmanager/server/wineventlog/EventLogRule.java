package com.adventnet.me.opmanager.server.wineventlog;

/**
 * A Windows event-log rule: a row of EventLogRules.
 */
public class EventLogRule
{
    private final String name;
    private final int logFile;

    EventLogRule(String name, int logFile)
    {
        this.name = name;
        this.logFile = logFile;
    }

    public String getName()
    {
        return name;
    }

    /** The LOGFILEID of the event-log file the rule watches. */
    public int getLogFile()
    {
        return logFile;
    }
}
