/*
 * Checks the alarm list page AlarmView.do: paging, sorting, and filters by source, severity,
 * category, entity, view, group and map. It also covers the search form, time filters, site
 * columns for a central server, customer users, IPSLA views, the service-provider count and the
 * empty-result messages. Each test seeds Alert rows through alarm and sql, then reads the listed
 * entities with ids. ids scrapes the value of each sel checkbox in page order, so every expected
 * string encodes both which alarms appear and in what order.
 */
package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.apminteg.IT360Util;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The alarm list at /fault/AlarmView.do.
 */
public class AlarmListTest extends WebTestSupport
{
    /**
     * A fresh instance per test gives each test its own timestamp; alarms are made older by
     * subtracting from it.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void listsTheAlarmsWithSeverityNames() throws Exception
    {
        alarm("a1", "router1", 1, "Interface down", "Router", now);
        alarm("a2", "switch1", 5, "Back up", "Switch", now - 1000);
        String page = get("/fault/AlarmView.do");
        assertTrue(page, page.contains("router1") && page.contains("Critical") && page.contains("Interface down"));
        page = get("/fault/AlarmView.do?viewId=ActiveAlarms");
        assertTrue(page.contains("router1"));
        assertFalse(page.contains("switch1"));

        sql("UPDATE Alert SET DISPLAYNAME = NULL, MMESSAGE = NULL, OWNERNAME = NULL WHERE ENTITY = 'a1'");
        // Nulling the display name, message and owner must not drop or break the row, so both
        // alarms must still be listed.
        assertEquals("a1,a2", ids(""));
    }

    /** The entities of the listed rows, in page order. */
    private String ids(String query) throws Exception
    {
        // Each listed row carries a checkbox named sel whose value is the entity; the group
        // captures that value.
        Matcher m = Pattern.compile("name=\"sel\" value=\"([^\"]*)\"").matcher(get("/fault/AlarmView.do?" + query));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            sb.append(sb.length() > 0 ? "," : "").append(m.group(1));
        }
        return sb.toString();
    }

    /**
     * Form-encodes the value as UTF-8, so characters such as %, ' and \ reach the server as typed.
     */
    private static String enc(String s) throws Exception
    {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void pagesAndSorts() throws Exception
    {
        // Alarm ai gets source dev(6-i) and is i seconds old, so by time the order is a1 to a5 and
        // by source it is the reverse. The messages give message order a5, a2, a4, a1, a3.
        String[] msgs = {"m3", "m1", "m4", "m2", "m0"};
        for (int i = 1; i <= 5; i++) {
            alarm("a" + i, "dev" + (6 - i), 2, msgs[i - 1], "Router", now - i * 1000);
        }
        // The expectations fit a zero-based start index rounded down to a multiple of viewLength.
        // With viewLength 2, FROM_INDEX 2 and 3 both show rows 3 to 4 (a3, a4), 4 shows a5 alone,
        // and doSearch=true goes back to the first page.
        assertEquals("a3,a4", ids("viewLength=2&FROM_INDEX=2"));
        assertTrue(get("/fault/AlarmView.do?viewLength=2&FROM_INDEX=3").contains("3 - 4 / 5"));
        assertEquals("a5", ids("viewLength=2&FROM_INDEX=4"));
        assertEquals("a1,a2", ids("viewLength=2&FROM_INDEX=4&doSearch=true"));
        assertEquals("a5,a4,a3,a2,a1", ids("orderByColumn=source&isAscending=true"));
        assertEquals("a5,a2,a4,a1,a3", ids("orderByColumn=message&isAscending=true"));
        // Descending by message with three rows: m4, m3, m2, which are a3, a1, a4.
        assertEquals("a3,a1,a4", ids("orderByColumn=message&isAscending=false&viewLength=3"));
    }

    @Test
    public void filtersBySourceSeverityCategoryEntityViewGroupAndMap() throws Exception
    {
        alarm("e1", "r1", 1, "m", "Router", now);
        alarm("e2", "r2", 2, "m", "Switch", now - 1000);
        alarm("e3", "r3", 5, "m", "Router", now - 2000);
        // The concatenation gives e1 and e3 syslog-style codes. The syslog view is still expected
        // to list only e1, leaving out e3, which has severity 5.
        sql("UPDATE Alert SET ALARMCODE = 'SYSLOG-ALARM-' || ENTITY WHERE ENTITY <> 'e2'");
        sql("UPDATE Alert SET ALARMCODE = 'EVENTLOG-ALARM-1' WHERE ENTITY = 'e2'");
        // Business view BV holds r2 and r3, and map Map1 holds r1; objectName and mapname filter
        // through these memberships.
        sql("INSERT INTO GroupTable (NAME, MEMBERNAME) VALUES ('BV', 'r2'), ('BV', 'r3'), ('Map1', 'r1')");
        assertEquals("e2", ids("source=r2"));
        assertEquals("e1,e3", ids("source=r1,r3"));
        assertEquals("e1,e3", ids("severity=1,5"));
        assertEquals("e1,e3", ids("category=Router"));
        assertEquals("e3", ids("category=Router&severity=5"));
        assertEquals("e2,e3", ids("entity=e2,e3"));
        assertEquals("e1", ids("viewId=SyslogAlarms"));
        assertEquals("e2", ids("viewId=EventLogAlarms"));
        assertEquals("e2,e3", ids("objectName=BV"));
        assertEquals("e1", ids("mapname=Map1"));
        assertTrue(get("/fault/AlarmView.do?mapname=Map1").contains("<td>Map1</td>"));
    }

    @Test
    public void searchFormMatchesEachField() throws Exception
    {
        alarm("e1", "router-core", 1, "Link down on port 1", "Router", now);
        alarm("e2", "switch-edge", 3, "Fan failure", "Switch", now - 1000);
        sql("UPDATE Alert SET WHO = 'admin' WHERE ENTITY = 'e1'");
        // Gives category Switch the display name Access Gear, which the search matches and the
        // page shows.
        sql("INSERT INTO CategoryDefinition VALUES ('Switch', 'Access Gear')");
        // Each search field matches a case-insensitive substring: CORE finds router-core, and crit
        // or ATT match severity names. zzz matches nothing.
        assertEquals("e1", ids("doSearch=true&alertSource=CORE"));
        assertEquals("e2", ids("doSearch=true&alarmMessage=fan"));
        assertEquals("e1", ids("doSearch=true&alertStatus=crit"));
        assertEquals("e2", ids("doSearch=true&alertStatus=ATT"));
        assertEquals("", ids("doSearch=true&alertStatus=zzz"));
        assertEquals("e1", ids("doSearch=true&alertTechnician=adm"));
        assertEquals("e2", ids("doSearch=true&alarmCategory=Access+Gear"));
        // Two fields are combined with AND: e matches both sources, but only e1 is Critical.
        assertEquals("e1", ids("doSearch=true&alertSource=e&alertStatus=crit"));
        assertTrue(get("/fault/AlarmView.do?doSearch=true&alarmCategory=Access+Gear").contains("<td>Access Gear</td>"));
    }

    @Test
    public void searchValuesMatchOnlyLiterally() throws Exception
    {
        // The messages come in pairs, so treating a value as a wildcard would match an extra row:
        // "100% sure" vs "100 sure", "a_b" vs "axb", and the backslash path vs "c:temp". Source x4
        // holds a quote.
        String[] msgs = {"100% sure", "100 sure", "a_b", "axb", "it's", "c:\\temp", "c:temp"};
        for (int i = 0; i < msgs.length; i++) {
            alarm("x" + i, i == 4 ? "o'hare" : "h" + i, 2, msgs[i], "Router", now - i * 1000);
        }
        // The doubled quote stores o'neil_x. The search l_x must match it literally and must not
        // match lax through _ as a wildcard.
        sql("UPDATE Alert SET WHO = 'o''neil_x' WHERE ENTITY = 'x4'");
        sql("UPDATE Alert SET WHO = 'lax' WHERE ENTITY = 'x3'");
        // Each case lists the field, the typed value and the entities expected; % as technician
        // must match nobody.
        String[][] cases = {{"alarmMessage", "%", "x0"}, {"alarmMessage", "_", "x2"}, {"alarmMessage", "it's", "x4"},
                {"alarmMessage", "c:\\t", "x5"}, {"alertSource", "o'h", "x4"}, {"alertTechnician", "l_x", "x4"},
                {"alertTechnician", "%", ""}, {"source", "o'hare", "x4"}};
        for (String[] c : cases) {
            assertEquals(c[0] + "=" + c[1], c[2], ids("doSearch=true&" + c[0] + "=" + enc(c[1])));
        }
    }

    @Test
    public void timeFilterLeavesOutOlderAlarms() throws Exception
    {
        // Start of today in the default time zone.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long day = 24L * 3600 * 1000;
        alarm("t1", "d1", 2, "m", "Router", now - 1000);
        alarm("t2", "d2", 2, "m", "Router", now - day / 12);
        // t2 is two hours old, t3 is noon yesterday (half a day before midnight), and t4 is 40
        // days old.
        alarm("t3", "d3", 2, "m", "Router", midnight.getTimeInMillis() - day / 2);
        alarm("t4", "d4", 2, "m", "Router", now - 40 * day);
        assertEquals("t1", ids("timefilter=onehour"));
        assertEquals("t1,t2", ids("timefilter=fourhours"));
        // Only the ends of the list are checked, because t2, two hours old, falls on yesterday
        // when the test runs before 02:00.
        assertTrue(ids("timefilter=Today").startsWith("t1") && !ids("timefilter=Today").contains("t3"));
        assertTrue(ids("timefilter=Yesterday").endsWith("t3") && !ids("timefilter=Yesterday").contains("t1"));
        assertEquals("t1,t2,t3", ids("timefilter=Last_30_Days"));
        // Last_30_Days drops t4 at 40 days; doSearch with timefilter=all brings it back.
        assertEquals("t1,t2,t3,t4", ids("doSearch=true&timefilter=all"));
    }

    @Test
    public void centralRoleShowsAndFiltersSites() throws Exception
    {
        // The serverRole property puts the page into central mode; it is cleared in finally so
        // later tests run in the normal role.
        System.setProperty("serverRole", "Central");
        try {
            signIn("admin", "admin");
            sql("INSERT INTO CustomerInfo VALUES (1, 'Acme'), (2, 'Beta'), (3, 'Gamma')");
            // SITEID ties r1 to Acme and r2 to Beta; Gamma has no devices and only appears as a
            // filter option.
            sql("INSERT INTO ManagedObject (NAME, SITEID) VALUES ('r1', 1), ('r2', 2)");
            alarm("c1", "r1", 1, "m", "Router", now);
            alarm("c2", "r2", 1, "m", "Router", now - 1000);
            String page = get("/fault/AlarmView.do");
            assertTrue(page, page.contains("orderByColumn=customerName") && page.contains("<td>Acme</td>")
                    && page.contains("<td>Beta</td>") && page.contains("<option>Gamma</option>"));
            assertEquals("c1", ids("sitefilter=Acme"));
            assertEquals("c2", ids("siteID=2"));
            // An unknown or non-numeric siteID and the sitefilter value Site must all leave the
            // list unfiltered.
            assertEquals("c1,c2", ids("siteID=9"));
            assertEquals("c1,c2", ids("siteID=x"));
            assertEquals("c1,c2", ids("sitefilter=Site"));
            // Descending by customer name puts Beta before Acme.
            assertEquals("c2,c1", ids("orderByColumn=customerName&isAscending=false"));
            assertTrue(get("/fault/AlarmView.do?sitefilter=Gamma").contains("There are no alarms to show."));
        }
        finally {
            System.clearProperty("serverRole");
        }
    }

    @Test
    public void customerUserSeesOnlyItsDevices() throws Exception
    {
        // A customer user whose resources are r1 and r3 may see alarms only from those sources.
        sql("INSERT INTO UserPasswordTable (USERID, USERNAME, PASSWORD, ISCUSTOMER) VALUES (4201, 'cust', 'pw', true)");
        sql("INSERT INTO UserResources VALUES ('cust', 'r1'), ('cust', 'r3')");
        alarm("u1", "r1", 1, "m", "Router", now);
        alarm("u2", "r2", 1, "m", "Router", now - 1000);
        alarm("u3", "r3", 1, "m", "Router", now - 2000);
        signIn("cust", "pw");
        assertEquals("u1,u3", ids(""));
        // The resource limit combines with the request filters: u2 is asked for but still left
        // out.
        assertEquals("u3", ids("severity=1&entity=u2,u3"));
        // With no resources left, the customer must see no alarms at all, not every alarm.
        sql("DELETE FROM UserResources");
        assertTrue(get("/fault/AlarmView.do").contains("There are no alarms to show."));
    }

    @Test
    public void ipslaViewListsOnlyIpslaAlarms() throws Exception
    {
        alarm("IPSLA_ECHO_1", "r1", 1, "m", "Router", now);
        alarm("IPSLA_VOIP_1", "r2", 1, "m", "Router", now - 1000);
        alarm("r3_Status", "r3", 1, "m", "Router", now - 2000);
        // Only entities starting with the given monitorType are kept; the VOIP and status alarms
        // drop out.
        assertEquals("IPSLA_ECHO_1", ids("isFromIpsla=yes&monitorType=IPSLA_ECHO&viewId=ActiveAlarms"));
    }

    @Test
    public void serviceProviderRowsMatchTheCount() throws Exception
    {
        // A static flag switches on the service-provider edition; it is reset in finally so it
        // cannot leak into other tests.
        IT360Util.isSPEdition = true;
        try {
            sql("INSERT INTO CategoryDefinition VALUES ('Router', 'Router')");
            sql("INSERT INTO UserResources VALUES ('admin', 'r1')");
            alarm("s1", "r1", 1, "m", "Router", now);
            alarm("s2", "r2", 1, "m", "Router", now - 1000);
            assertEquals("s1", ids(""));
            // The count line must agree with the single row that admin, limited to r1, can see.
            assertTrue(get("/fault/AlarmView.do").contains("1 - 1 / 1"));
        }
        finally {
            IT360Util.isSPEdition = false;
        }
    }

    @Test
    public void emptyResultNamesTheFilter() throws Exception
    {
        alarm("e1", "r1", 1, "m", "Router", now);
        sql("INSERT INTO GroupTable (NAME, MEMBERNAME) VALUES ('BVX', 'r9')");
        // Each case pairs a query with its expected message. The page must also show no rows and
        // offer a link back to the view of all alarms.
        String[][] cases = {{"source=nodev", "There are no alarms for the device nodev."},
                {"category=Printer", "There are no alarms of the category Printer."},
                {"category=Router&severity=2", "There are no Trouble alarms of the category Router."},
                {"objectName=BVX", "There are no alarms for the business view BVX."},
                {"viewId=SyslogAlarms", "There are no alarms to show."}};
        for (String[] c : cases) {
            String page = get("/fault/AlarmView.do?" + c[0]);
            assertTrue(c[0] + ": " + page, page.contains(c[1]) && !page.contains("name=\"sel\"")
                    && page.contains("/fault/AlarmView.do?viewId=Alerts"));
        }
    }
}
