/*
 * Covers three endpoints: the RSS item for one alarm, the plugin events of one series within one
 * second, and the live chart page that hands out the user's API key. getWith sets server settings
 * as system properties around a single request, which works because the server runs in this JVM.
 * It clears them afterwards so other tests see the defaults. key scrapes the key from the chart
 * page so tests can compare it with the APIKeys table.
 */
package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The alarm RSS feed, the plugin events of a second, the live chart API key.
 */
public class FeedAndPluginTest extends WebTestSupport
{
    /** The page with these settings (name, value, ...) as system properties, which are cleared after. */
    private String getWith(String path, String... settings) throws Exception
    {
        // settings are name/value pairs; an odd count fails on the missing value.
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        try {
            return get(path);
        }
        finally {
            // Clearing happens in finally, so the settings never outlive this request, even when
            // it throws.
            for (int i = 0; i < settings.length; i += 2) {
                System.clearProperty(settings[i]);
            }
        }
    }

    @Test
    public void feedGivesTheAlarmWithLinksFromTheRssSettings() throws Exception
    {
        // The entity holds a space and a slash, so the feed must carry it URL-encoded in its
        // links.
        alarm("if 1/2", "router1", 2, "CPU high", "Router", 1700000000000L);
        // The link host and port come from the public_alias_name and rss.port settings; severity 2
        // shows as Trouble (2).
        String feed = getWith("/fault/AlarmsRss.do?entity=if+1%2F2", "public_alias_name", "nms.example", "rss.port", "9090");
        assertTrue(feed, feed.startsWith("<?xml") && feed.contains("<title>[Trouble] router1: CPU high</title>")
                && feed.contains("<link>http://nms.example:9090/fault/AlarmActions.do?methodCall=alarmProperties&amp;entity=if+1%2F2</link>")
                && feed.contains("Status: Trouble (2)")
                && feed.contains("Device: router1 http://nms.example:9090/devices/objectdetails.do?requestid=SNAPSHOT&amp;name=router1")
                && feed.contains("Generated at: " + EventListTest.fmt(1700000000000L)));

        // An unknown entity still gives an item, saying the alarm has been deleted.
        feed = get("/fault/AlarmsRss.do?entity=gone");
        assertTrue(feed, feed.contains("<item><title>The alarm has been deleted.</title>"));
        // With enableRSS false the feed is an empty channel with no items.
        feed = getWith("/fault/AlarmsRss.do?entity=if+1%2F2", "enableRSS", "false");
        assertTrue(feed, feed.contains("</channel></rss>"));
        assertFalse(feed.contains("<item>"));
    }

    @Test
    public void listsThePluginEventsOfThatSecondAndType() throws Exception
    {
        // The request time is in seconds while TTIME is in milliseconds: rows at second * 1000 and
        // second * 1000 + 999 fall in that second, and + 1000 falls in the next.
        long second = 1700000000L;
        sql("INSERT INTO EventTable (ENTITY, SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, EVENTTYPE) VALUES "
                + "('e1', 'srv1', 1, 'Server', ?, 'cpu at 99', 'CPU_PLUGIN'), ('e2', 'srv2', 3, 'Server', ?, 'cpu at 80', 'CPU_PLUGIN'), "
                + "('e3', 'srv3', 1, 'Server', ?, 'next second', 'CPU_PLUGIN'), ('e4', 'srv4', 1, 'Server', ?, 'memory', 'MEM_PLUGIN'), "
                + "('e5', 'srv5', 1, 'Server', ?, 'sys msg', 'Syslog')",
                second * 1000, second * 1000 + 999, second * 1000 + 1000, second * 1000, second * 1000);
        // Only the CPU_PLUGIN rows of that second appear, with the plugin column showing CPU;
        // severity 3 shows as Attention.
        String page = get("/fault/RCAEvent.do?methodCall=listPluginEvents&time=" + second + "&seriesName=CPU_PLUGIN");
        String time = EventListTest.fmt(second * 1000);
        assertTrue(page, page.contains("<th>Status</th><th>Date/Time</th><th>Device</th><th>Plugin</th><th>Message</th><th>Category</th>"));
        assertTrue(page, page.contains("<tr><td>Critical</td><td>" + time + "</td><td>srv1</td><td>CPU</td><td>cpu at 99</td><td>Server</td></tr>"));
        assertTrue(page, page.contains("<tr><td>Attention</td><td>" + time + "</td><td>srv2</td><td>CPU</td><td>cpu at 80</td><td>Server</td></tr>"));
        assertFalse(page.contains("next second") || page.contains("memory"));
        // A series without the _PLUGIN suffix, such as Syslog, lists its events with the name
        // unchanged.
        page = get("/fault/RCAEvent.do?methodCall=listPluginEvents&time=" + second + "&seriesName=Syslog");
        assertTrue(page, page.contains("<td>srv5</td><td>Syslog</td><td>sys msg</td>"));
        // A time or series name carrying extra SQL text must match nothing, so no CPU rows are
        // listed.
        page = get("/fault/RCAEvent.do?methodCall=listPluginEvents&time=" + second + "+OR+1%3D1&seriesName=CPU_PLUGIN");
        assertFalse(page, page.contains("cpu at"));
        page = get("/fault/RCAEvent.do?methodCall=listPluginEvents&time=" + second + "&seriesName=X_PLUGIN'+OR+'1'%3D'1");
        assertFalse(page, page.contains("cpu at"));
    }

    private String key() throws Exception
    {
        // The key is at least 16 word characters inside the apiKey span; a page without the span
        // fails the test.
        Matcher m = Pattern.compile("<span id=\"apiKey\">(\\w{16,})</span>").matcher(get("/fault/RCAEvent.do?methodCall=showLiveChart"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void liveChartGivesTheUsersStoredApiKey() throws Exception
    {
        String key = key();
        // A second visit returns the same key, and only one row is stored for the user.
        assertEquals(key, key());
        assertEquals("1," + key + ";", WebAlarmsTest.rows("SELECT USERID, APIKEY FROM APIKeys"));
    }

    @Test
    public void liveChartKeepsAValidKeyAndReplacesAnExpiredOneOfTheDomainUser() throws Exception
    {
        // User 1's key carries -1 in the third column and must be kept; user 8's carries 1000 and
        // must be replaced.
        sql("INSERT INTO APIKeys VALUES (1, 'storedkey0123456789', -1), (8, 'oldkey0123456789', 1000)");
        // Two users share the name op; password b selects user 8 in the corp domain, so that
        // user's key is the one renewed.
        sql("INSERT INTO UserPasswordTable (USERID, USERNAME, DOMAINNAME, PASSWORD) VALUES (7, 'op', '', 'a'), (8, 'op', 'corp', 'b')");
        assertEquals("storedkey0123456789", key());
        signIn("op", "b");
        String key = key();
        assertFalse(key.equals("oldkey0123456789"));
        assertEquals("1,storedkey0123456789;8," + key + ";", WebAlarmsTest.rows("SELECT USERID, APIKEY FROM APIKeys ORDER BY 1"));
    }
}
