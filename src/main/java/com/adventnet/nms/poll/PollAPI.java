package com.adventnet.nms.poll;

import java.sql.SQLException;
import java.util.Vector;

/**
 * The polls (monitors) of the devices.
 */
public interface PollAPI
{
    /**
     * The keys of the polls of the agent (device), one per poll: "NAME\tAGENT\tID".
     */
    Vector getPollsForAgent(String agent) throws SQLException;

    /** The poll of a key from getPollsForAgent, or null when there is none. */
    PolledData getPolledData(String key) throws SQLException;
}
