package com.adventnet.nms.fe.event;

import com.adventnet.nms.fe.common.ModuleNotInitializedException;

/**
 * Entry point of the event front end: hands out the one event session.
 */
public class EventFE
{
    private static EventSessionBean eventSession = null;

    /** The event session, created on the first call. */
    public static synchronized EventSessionBean getEventSession() throws ModuleNotInitializedException
    {
        if (eventSession == null) {
            eventSession = new EventSessionBeanImpl();
        }
        return eventSession;
    }
}
