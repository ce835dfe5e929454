/*
 * Checks the event list page against events written straight into EventTable. It covers
 * newest-first order, severity names, paging, sorting, entity filtering, the empty and
 * unknown-view pages, and the unsolicited traps view. events numbers its rows with a PostgreSQL
 * generate_series insert, so each text msgNN ties back to time T + NN seconds. assertRows can then
 * pin a page by its first and last rows and the first row left out. fmt is also used by the other
 * test classes to render expected times.
 */
package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The event list at /fault/NetworkEvent.do.
 */
public class EventListTest extends WebTestSupport
{
    /**
     * Fixed base time in epoch milliseconds, so the expected times are the same on every run.
     */
    private static final long T = 1700000000000L;

    /**
     * Renders a time as the pages show it, in the JVM's default time zone, which the embedded
     * server shares.
     */
    static String fmt(long time)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** n events of the type and severity: entity entI, source devI, text msgII, time T + I s. */
    private static void events(int n, String type, int severity) throws Exception
    {
        // i runs from 0 to n - 1, and lpad pads the text to two digits (msg00 to msg29 for n =
        // 30), so a contains check on msg07 never matches msg17.
        sql("INSERT INTO EventTable (ENTITY, SOURCE, DISPLAYNAME, SEVERITY, CATEGORY, TTIME, TEXT, EVENTTYPE) "
                + "SELECT 'ent' || i, 'dev' || i, 'dev' || i, ?, 'Router', ? + i * 1000, 'msg' || lpad(i::text, 2, '0'), ? "
                + "FROM generate_series(0, ? - 1) i", severity, T, type, n);
    }

    private static void assertRows(String page, int newest, int oldest, int absent)
    {
        // newest must come before oldest on the page, oldest must be shown and absent must not be,
        // which fixes both ends of a page.
        assertTrue(page, page.indexOf(String.format("msg%02d", newest)) < page.indexOf(String.format("msg%02d", oldest)));
        assertTrue(page, page.contains(String.format("msg%02d", oldest)));
        assertFalse(page, page.contains(String.format("msg%02d", absent)));
    }

    @Test
    public void showsTheNewestEventsWithSeverityNamesAndTimes() throws Exception
    {
        // Severity 1 shows as Critical and 6 as Info; the later Link up row must come first.
        sql("INSERT INTO EventTable (ENTITY, SEVERITY, TTIME, TEXT) VALUES ('e1', 1, ?, 'Link down'), ('e2', 6, ?, 'Link up')",
                T, T + 60000);
        String page = get("/fault/NetworkEvent.do");
        assertTrue(page, page.contains("<td>Info</td><td>" + fmt(T + 60000) + "</td><td>Link up</td></tr><tr><td>Critical</td><td>"
                + fmt(T) + "</td><td>Link down</td>"));
    }

    @Test
    public void pagesSortsAndFiltersTheEvents() throws Exception
    {
        events(30, "Threshold", 2);
        String page = get("/fault/NetworkEvent.do");
        // 30 events at the default 25 per page: page one runs from msg29 down to msg05, and msg04
        // is the first left out.
        assertTrue(page, page.contains("Records 1 - 25 / 30 (pages: 2)"));
        assertRows(page, 29, 5, 4);
        // Rows 11 to 20 in newest-first order are msg19 down to msg10.
        page = get("/fault/NetworkEvent.do?viewLength=10&FROM_INDEX=10");
        assertTrue(page, page.contains("Records 11 - 20 / 30 (pages: 3)"));
        assertRows(page, 19, 10, 9);
        assertFalse(page.contains("msg20"));
        // A start index past the end lands on the last page, records 26 to 30 at the default size,
        // whose previous-page link starts at 0.
        page = get("/fault/NetworkEvent.do?FROM_INDEX=95");
        assertRows(page, 4, 0, 5);
        assertTrue(page, page.contains("Records 26 - 30 / 30") && page.contains("FROM_INDEX=0&amp;TO_INDEX=25"));

        // An unknown sort column falls back to Date/Time, here ascending, so msg00 to msg09 come
        // first.
        page = get("/fault/NetworkEvent.do?viewLength=10&orderByColumn=nosuch&isAscending=true");
        assertTrue(page, page.contains("Date/Time</a> &uarr;"));
        assertRows(page, 0, 9, 10);
        // Sorting by source compares text, so dev10 follows dev1 directly; severity 2 shows as
        // Trouble.
        page = get("/fault/NetworkEvent.do?viewId=AllEvents&viewLength=3&orderByColumn=source&isAscending=true");
        assertTrue(page, page.contains("<td>Trouble</td><td>" + fmt(T) + "</td><td>dev0</td><td>msg00</td><td>Router</td></tr><tr>"
                + "<td>Trouble</td><td>" + fmt(T + 1000) + "</td><td>dev1</td><td>msg01</td><td>Router</td></tr><tr>"
                + "<td>Trouble</td><td>" + fmt(T + 10000) + "</td><td>dev10</td>"));
        assertTrue(page.contains("Source</a> &uarr;"));

        // The entity filter matches ent7 exactly and does not match ent17.
        page = get("/fault/NetworkEvent.do?entity=ent7");
        assertTrue(page, page.contains("Records 1 - 1 / 1 (pages: 1)") && page.contains("msg07"));
        assertFalse(page.contains("msg17"));
    }

    @Test
    public void unknownViewAndNoEventsGiveTheMessagePage() throws Exception
    {
        // With no events the message page links to modifying the Events view.
        String page = get("/fault/NetworkEvent.do");
        assertTrue(page, page.contains("There are no events to show.")
                && page.contains("/fault/invokeEventCV.do?viewId=Events&amp;displayName=Network+Events&amp;actionToPerform=modify"));
        events(1, "Threshold", 1);
        page = get("/fault/NetworkEvent.do?viewId=Nope&displayName=My+View");
        assertTrue(page, page.contains("The view My View does not exist.")
                && page.contains("href=\"/mainLayout.do?action=/fault/NetworkEvent.do&amp;selectedNode=Events\" target=\"_top\""));
    }

    @Test
    public void unsolicitedTrapsListsOnlyTheInfoTrapsWithTheirTotal() throws Exception
    {
        // Only Trap events of severity 6 (Info) count: the critical trap and the Syslog message
        // added below are left out, leaving 55.
        events(55, "Trap", 6);
        sql("INSERT INTO EventTable (SOURCE, SEVERITY, TTIME, TEXT, EVENTTYPE) VALUES ('x', 1, ?, 'critTrap', 'Trap'), "
                + "('x', 6, ?, 'sysMsg', 'Syslog')", T + 99000, T + 99000);
        String page = get("/fault/NetworkEvent.do?viewId=UnsolicitedTraps");
        assertTrue(page, page.contains("Records 1 - 50 / 55") && page.contains("<td>dev54</td><td>Info</td><td>Router</td><td>"
                + fmt(T + 54000) + "</td><td>msg54</td>"));
        assertRows(page, 54, 5, 4);
        assertFalse(page.contains("critTrap") || page.contains("sysMsg"));
        // The page carries a next-page link and the current page number 1 as a hidden field.
        assertTrue(page, page.contains("FROM_INDEX=50&amp;TO_INDEX=75") && page.contains("name=\"PAGE_NUMBER\" value=\"1\""));
        page = get("/fault/NetworkEvent.do?viewId=UnsolicitedTraps&PAGE_NUMBER=1&isAscending=false&viewLength=100");
        assertTrue(page, page.contains("Records 1 - 55 / 55") && page.contains("<option selected>100</option>"));
        // Page 3 at 25 per page holds the five oldest, msg04 down to msg00.
        assertRows(get("/fault/NetworkEvent.do?viewId=UnsolicitedTraps&viewLength=25&PAGE_NUMBER=3&FROM_INDEX=50"), 4, 0, 5);
    }
}
