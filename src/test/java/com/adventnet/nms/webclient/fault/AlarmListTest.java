package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1: the alarm list at /fault/AlarmView.do.
 */
public class AlarmListTest extends WebTestSupport
{
    @Test
    public void listsTheAlarmsWithSeverityNames() throws Exception
    {
        long now = System.currentTimeMillis();
        alarm("a1", "router1", 1, "Interface down", "Router", now);
        alarm("a2", "switch1", 5, "Back up", "Switch", now - 1000);
        String page = get("/fault/AlarmView.do");
        assertTrue(page, page.contains("router1") && page.contains("Critical") && page.contains("Interface down"));
        page = get("/fault/AlarmView.do?viewId=ActiveAlarms");
        assertTrue(page.contains("router1"));
        assertFalse(page.contains("switch1"));
    }
}
