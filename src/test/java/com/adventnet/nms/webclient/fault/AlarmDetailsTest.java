/*
 * Drives the alarm details page over HTTP against seeded tables and checks the HTML and XML it
 * returns. Each test inserts rows with the inherited sql, alarm and code helpers, then fetches the
 * page with get and looks for expected fragments. The tests cover what the page shows, the links
 * it builds for threshold, trap, event log and syslog alarms, and the acknowledge, unacknowledge,
 * clear and delete operations. They also cover running a notification profile against a local
 * GreenMail server, and a plugin section that depends on a licence add-on.
 */
package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The alarm details page, its operations and links, and the notification test.
 */
public class AlarmDetailsTest extends AlarmTestBase
{
    /**
     * Query prefix for the details page; each test appends the alarm entity and any further
     * parameters.
     */
    private static final String PROPS = "/fault/AlarmActions.do?methodCall=alarmProperties&entity=";
    /**
     * JUnit builds a new instance for each test method, so all alarms and events within one test
     * share this single timestamp.
     */
    private final long now = System.currentTimeMillis();

    /**
     * On failure the message carries the missing text and the whole page. Each expected text has
     * its ampersands turned into &amp; first, because the page escapes & in links, so callers can
     * write plain query strings.
     */
    private static void assertShows(String page, String... texts)
    {
        for (String text : texts) {
            assertTrue(text + " in " + page, page.contains(text.replace("&", "&amp;")));
        }
    }

    /**
     * Inserts an event with fixed severity 2 and category Router; a null eventType gives an
     * ordinary event.
     */
    private static void event(String entity, String source, String text, String eventType, long time) throws Exception
    {
        sql("INSERT INTO EventTable (ENTITY, SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, EVENTTYPE) VALUES (?, ?, 2, 'Router', ?, ?, ?)",
                entity, source, time, text, eventType);
    }

    @Test
    public void showsThePropertiesNotesAndEventsOfTheAlarm() throws Exception
    {
        // The message holds a newline, which the page is expected to render as <br>.
        alarm("a1", "router1", 1, "CPU high\nfan slow", "Router", now);
        sql("INSERT INTO AlertAnnotation (ENTITY, WHO, NOTES, MODTIME) VALUES ('a1', 'bob', 'checked the fan', ?)", now);
        event("a1", "router1", "CPU at 95%", null, now);
        // An event of another entity, there only to prove that the page lists nothing but the
        // events of the alarm shown.
        event("a9", "router1", "Other alarm event", null, now);
        String page = get(PROPS + "a1");
        assertShows(page, "<td>CPU high<br>fan slow</td>", "<td>Critical</td>", "<td>bob</td>", "checked the fan",
                "CPU at 95%", "operation=Ack&action=true", "name=\"notes\"");
        assertFalse(page.contains("Other alarm event"));

        // The printer-friendly view keeps the content but must drop the operation links and the
        // notes form.
        page = get(PROPS + "a1&printerFriendly=true");
        assertShows(page, "CPU high", "checked the fan", "CPU at 95%");
        assertFalse(page, page.contains("operation=Ack") || page.contains("name=\"notes\""));

        // An unknown entity must yield a message on the page rather than an error.
        page = get(PROPS + "gone");
        assertShows(page, "The alarm does not exist.");
    }

    @Test
    public void buildsTheLinksOfThresholdTrapAndRuleAlarms() throws Exception
    {
        // Seeds the device, its vendor row and the polled data whose ID 101 and NAME make up the
        // entity 101_CPUUtilization. The test expects the edit-monitor and graph links to carry
        // the OS, policy, period, OID and protocol of these rows.
        sql("INSERT INTO ManagedObject (NAME, DNSNAME, OS, SYSOID, MANAGED) VALUES ('router1', 'router1.example.com', 'Linux', '.1.3.6.1.4.1.9', TRUE)");
        sql("INSERT INTO OIDData (OID, VENDORNAME) VALUES ('.1.3.6.1.4.1.9', 'Cisco')");
        sql("INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME, PERIOD, OID, PROTOCOL) VALUES (101, 'CPUUtilization', 'router1', 'CPUMonitor', 300, '.1.3.6.1.2.1', 'SNMP')");
        alarm("101_CPUUtilization", "router1", 2, "CPU above threshold", "Router", now);
        // A THRESHOLD-UP_ alarm code marks this alarm as a threshold alarm.
        code("101_CPUUtilization", "THRESHOLD-UP_CPUUtilization", "Threshold");
        String page = get(PROPS + "101_CPUUtilization");
        assertShows(page, "/map/EditMonitor.do?requestid=EDIT&deviceName=router1&operation=modify&policyName=CPUMonitor"
                + "&pollinterval=300&oid=.1.3.6.1.2.1&protocol=SNMP&polledName=CPUUtilization&os=Linux&fromPage=Alarms",
                "/devices/testMonitorLinks.do?requestid=MONITOR&deviceName=router1&os=Linux&policyName=CPUMonitor&graphName=CPUUtilization",
                "<td>router1.example.com</td>", "Vendor: Cisco",
                "<a href=\"/devices/manageUnmanage.do?keys=router1&managed=false\">Unmanage</a>");

        // A trap alarm whose code names the parser linkDown; the page should show the parser id 7.
        // Its source switch9 has no ManagedObject row, so neither a vendor line nor an unmanage
        // link may appear.
        sql("INSERT INTO TrapParsers (PARSERID, NAME) VALUES (7, 'linkDown')");
        alarm("trap1", "switch9", 3, "Link down", "Switch", now);
        code("trap1", "TRAP_linkDown", "Trap");
        page = get(PROPS + "trap1");
        assertShows(page, "Trap: linkDown", "Trap processor: 7");
        assertFalse(page, page.contains("manageUnmanage") || page.contains("Vendor:"));

        sql("INSERT INTO EventLogFiles (LOGFILEID, NAME) VALUES (2, 'Security')");
        sql("INSERT INTO EventLogRules (RULEID, NAME, LOGFILEID) VALUES (5, 'Logon failure', 2)");
        alarm("ev1", "server1", 2, "Logon failed", "Server", now);
        // The number after EVENTLOG-ALARM_ is rule 5, which leads to the rule name and, through
        // LOGFILEID 2, to the log file name used in the edit link.
        code("ev1", "EVENTLOG-ALARM_5", "EventLog");
        assertShows(get(PROPS + "ev1"), "Event log rule: Logon failure",
                "/admin/EventLogRulesFromAlarm.do?operation=modify&logFileID=2&ruleID=5&logFile=Security&fromPage=Alarms");

        sql("INSERT INTO SYSLOGRULESLIST (RULEID, RULENAME) VALUES (9, 'Auth failure')");
        alarm("sl1", "server1", 2, "Auth failed", "Server", now);
        // Rule 8 has no SYSLOGRULESLIST row, so for sl2 the page must fall back to the general
        // rules page and show no rule name.
        code("sl1", "SYSLOG-ALARM_9", "Syslog");
        alarm("sl2", "server1", 2, "Kernel panic", "Server", now);
        code("sl2", "SYSLOG-ALARM_8", "Syslog");
        assertShows(get(PROPS + "sl1"), "Syslog rule: Auth failure",
                "/admin/SysLogRules.do?operation=modify&ruleid=9&methodCall=modifyRule&fromPage=Alarms");
        page = get(PROPS + "sl2");
        assertShows(page, "/admin/SysLogRules.do?methodCall=showPage");
        assertFalse(page.contains("Syslog rule:"));
    }

    @Test
    public void acknowledgesUnacknowledgesClearsAndDeletesFirst() throws Exception
    {
        alarm("a1", "router1", 1, "Interface down", "Router", now);
        alarm("a2", "router2", 2, "Still here", "Router", now);
        // Acknowledging records the signed-in user, admin, as the owner in Alert.WHO.
        String page = get(PROPS + "a1&operation=Ack&action=true");
        assertShows(page, "The alarm has been acknowledged.", "<th align=\"left\">owner</th><td>admin</td>");
        assertEquals("admin", value("SELECT WHO FROM Alert WHERE ENTITY = 'a1'"));

        // Unacknowledging stores the literal word Unacknowledge in WHO, not a user name.
        page = get(PROPS + "a1&operation=UnAck&action=false");
        assertShows(page, "The alarm has been unacknowledged.", "<td>Unacknowledge</td>");
        assertEquals("Unacknowledge", value("SELECT WHO FROM Alert WHERE ENTITY = 'a1'"));

        // After a clear the table holds severity 5, while the page is still expected to contain
        // both a Clear entry and the text Critical.
        page = get(PROPS + "a1&operation=Clear");
        assertShows(page, "The alarms have been cleared.", "<td>Clear</td>", "<td>Critical</td>");
        assertEquals("5", value("SELECT SEVERITY FROM Alert WHERE ENTITY = 'a1'"));

        // Redirects are not followed, so the 302 status and its Location header pointing at the
        // active alarm view can be checked directly.
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + PROPS + "a1&operation=Delete").openConnection();
        con.setInstanceFollowRedirects(false);
        assertEquals(302, con.getResponseCode());
        assertTrue(con.getHeaderField("Location"), con.getHeaderField("Location").contains("/fault/AlarmView.do?viewId=ActiveAlarms"));
        assertNull(value("SELECT ENTITY FROM Alert WHERE ENTITY = 'a1'"));
        assertEquals("a2", value("SELECT ENTITY FROM Alert"));

        // Two URL alarms: one deleted through the redirecting path, the other with
        // iphoneAlarm=true, which must answer 200 instead of redirecting.
        alarm("55_Url", "web1_URL", 1, "URL down", "URL", now);
        alarm("56_Url", "web2_URL", 1, "URL down", "URL", now);
        con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + PROPS + "55_Url&operation=Delete").openConnection();
        con.setInstanceFollowRedirects(false);
        assertEquals(302, con.getResponseCode());
        get(PROPS + "56_Url&operation=Delete&iphoneAlarm=true");
        assertEquals(200, status);
        // string_agg joins every remaining entity, so the single value a2 proves that both URL
        // alarms and a1 are gone.
        assertEquals("a2", value("SELECT string_agg(ENTITY, ',') FROM Alert"));
    }

    @Test
    public void runsTheNotificationProfileAndListsTheTestableOnes() throws Exception
    {
        // Binding port 0 makes the system pick a free port; it is released again so that GreenMail
        // can listen on it.
        ServerSocket socket = new ServerSocket(0);
        int smtpPort = socket.getLocalPort();
        socket.close();
        GreenMail mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
        mail.start();
        try {
            alarm("a1", "router1", 1, "Interface down", "Router", now);
            // The MailServer row points outgoing mail at the local GreenMail port.
            sql("INSERT INTO MailServer (SERVERNAME, PORT, EMAILID, FROMEMAILID) VALUES ('127.0.0.1', ?, 'nms@example.com', 'nms@example.com')", smtpPort);
            // Three profiles of different types (email, web alarm, ticket); only the email one is
            // expected in the page's list of testable profiles.
            sql("INSERT INTO NotificationProfiles (PROFILEID, PROFILENAME, PROFILETYPE, TOADDRESS) VALUES (11, 'Mail ops', 'Email', 'ops@example.com')");
            sql("INSERT INTO NotificationProfiles (PROFILEID, PROFILENAME, PROFILETYPE, USERS) VALUES (12, 'Web ops', 'Web Alarm', 'admin')");
            sql("INSERT INTO NotificationProfiles (PROFILEID, PROFILENAME, PROFILETYPE) VALUES (13, 'Ticket ops', 'Log a Ticket')");

            // With profileId, the same URL runs that profile and answers with an XML result
            // instead of the page.
            String xml = get(PROPS + "a1&profileId=11");
            assertShows(xml, "<response>", "<result>The notification profile has been run.</result>");
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage sent = mail.getReceivedMessages()[0];
            assertEquals("ops@example.com", sent.getAllRecipients()[0].toString());
            assertTrue(sent.getSubject(), sent.getSubject().contains("router1"));
            assertTrue(((String) sent.getContent()).contains("Interface down"));

            sql("INSERT INTO UserPasswordTable (USERNAME, PASSWORD) VALUES ('oper', 'pw')");
            // Signed in as a second user, running the same profile is expected to fail.
            signIn("oper", "pw");
            assertShows(get(PROPS + "a1&profileId=11"), "<result>The notification profile could not be run.</result>");
            signIn("admin", "admin");
            // Back as admin, an unknown profile id 99 also fails; the count of one received
            // message confirms that neither failure sent mail.
            xml = get(PROPS + "a1&profileId=99");
            assertShows(xml, "<result>The notification profile could not be run.</result>");
            assertEquals(1, mail.getReceivedMessages().length);
            // The web alarm profile sends no mail; its effect shows up as the alarm message on
            // WebAlarms.do.
            assertShows(get(PROPS + "a1&profileId=12"), "<result>The notification profile has been run.</result>");
            assertShows(get("/fault/WebAlarms.do"), "Interface down");

            String page = get(PROPS + "a1");
            assertShows(page, "Email: <a href=\"/fault/AlarmActions.do?methodCall=alarmProperties&entity=a1&profileId=11\">Mail ops</a>");
            assertFalse(page, page.contains("Web ops") || page.contains("Ticket ops"));
        }
        finally {
            mail.stop();
        }
    }

    @Test
    public void thePluginEventSectionStaysOffWithoutTheLicence() throws Exception
    {
        alarm("a1", "router1", 1, "Interface down", "Router", now);
        // Plugin and application events, which the page must leave out while the add-on is off.
        event("p1", "router1", "Plugin CPU event", "CPU_PLUGIN", now);
        event("p2", "router1", "Application event", "Applications_Alarm", now);
        // Checks the precondition itself: if the add-on were enabled in this setup, the assertions
        // below would be testing the wrong case.
        assertFalse(LicenseUtil.getInstance().isAddonEnabled("RootCauseAnalysis"));
        String page = get(PROPS + "a1");
        assertShows(page, "Interface down");
        assertFalse(page, page.contains("Plugin events") || page.contains("Plugin CPU event") || page.contains("Application event"));
    }
}
