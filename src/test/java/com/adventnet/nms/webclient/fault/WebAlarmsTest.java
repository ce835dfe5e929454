/*
 * Tests the per-user web alarm list. It checks that only the signed-in user's rows are listed and
 * that delete and mute touch only that user's selected entities. It also checks that user=all
 * widens an action to every user only when the user has the rights. Rows are written directly into
 * WebAlarms, and rows dumps a query as one string so a whole table state is compared in a single
 * assertion.
 */
package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The signed-in user's web alarms at /fault/WebAlarms.do.
 */
public class WebAlarmsTest extends WebTestSupport
{
    /** The rows of the query as "a,b;c,d;". */
    static String rows(String sql) throws Exception
    {
        // Closing the statement at the end also closes its result set.
        Statement stmt = ConnectionPool.getInstance().getConnection().createStatement();
        ResultSet rs = stmt.executeQuery(sql);
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // A null column is written as the text null; PostgreSQL booleans come back as t or
                // f, as the assertions below expect.
                sb.append(i > 1 ? "," : "").append(rs.getString(i));
            }
            sb.append(";");
        }
        stmt.close();
        return sb.toString();
    }

    private static void webAlarm(String userId, String entity, long time) throws Exception
    {
        // The source encodes entity and user, e.g. src-a2-1, so the page shows whose row is
        // listed; severity 1 shows as Critical.
        sql("INSERT INTO WebAlarms (USERID, ENTITY, SOURCE, MESSAGE, SEVERITY, WHO, CATEGORY, MODTIME) VALUES (?, ?, ?, ?, 1, 'Unacknowledge', 'Router', ?)",
                userId, entity, "src-" + entity + "-" + userId, "msg-" + entity, time);
    }

    @Test
    public void listsTheSignedInUsersWebAlarms() throws Exception
    {
        webAlarm("1", "a1", 1700000000000L);
        webAlarm("1", "a2", 1700000060000L);
        webAlarm("2", "a3", 1700000000000L);
        String page = get("/fault/WebAlarms.do");
        // The newer a2 is listed before a1, and user 2's a3 does not appear at all.
        assertTrue(page, page.contains("<td>src-a2-1</td><td>msg-a2</td><td>Critical</td><td>Unacknowledge</td><td>Router</td><td>"
                + EventListTest.fmt(1700000060000L) + "</td></tr><tr><td><input type=\"checkbox\" name=\"sel\" value=\"a1\"></td><td>src-a1-1</td>"));
        assertFalse(page.contains("a3"));
    }

    @Test
    public void deletesAndMutesForTheUserOrForAll() throws Exception
    {
        for (String entity : new String[] {"a1", "a2", "a3", "a4"}) {
            webAlarm("1", entity, 1700000000000L);
            webAlarm("2", entity, 1700000000000L);
        }
        // Without user=all, delete and mute touch only user 1's rows, and user 2 keeps all four;
        // the action works both as a POST and as a GET.
        String page = post("/fault/WebAlarms.do?deleteWebAlarms=true", "selectedEntity=a1,a2");
        assertTrue(page, page.contains("The web alarms have been deleted.") && page.contains("src-a3-1"));
        assertFalse(page.contains("src-a1-1") || page.contains("src-a2-1"));
        page = get("/fault/WebAlarms.do?muteWebAlarms=true&selectedEntity=a3");
        assertTrue(page, page.contains("The web alarms have been muted."));
        assertEquals("1,a3;1,a4;2,a1;2,a2;2,a3;2,a4;", rows("SELECT USERID, ENTITY FROM WebAlarms ORDER BY 1, 2"));
        assertEquals("1,a3;", rows("SELECT USERID, ENTITY FROM WebAlarms WHERE MUTED"));

        get("/fault/WebAlarms.do?muteWebAlarms=true&user=all&selectedEntity=a4");
        get("/fault/WebAlarms.do?deleteWebAlarms=true&user=all&selectedEntity=a1,a3");
        // user=all muted a4 for both users and deleted a1 and a3 for both, leaving user 2's a2
        // unmuted.
        assertEquals("1,a4,t;2,a2,f;2,a4,t;", rows("SELECT USERID, ENTITY, MUTED FROM WebAlarms ORDER BY 1, 2"));
    }

    @Test
    public void allUsersTakesTheRights() throws Exception
    {
        // oper is given no permissions, so user=all must act on oper's own rows only.
        sql("INSERT INTO UserPasswordTable (USERID, USERNAME, PASSWORD) VALUES (4301, 'oper', 'pw')");
        for (String entity : new String[] {"a1", "a2"}) {
            webAlarm("1", entity, 1700000000000L);
            webAlarm("4301", entity, 1700000000000L);
        }
        signIn("oper", "pw");
        get("/fault/WebAlarms.do?muteWebAlarms=true&user=all&selectedEntity=a1");
        get("/fault/WebAlarms.do?deleteWebAlarms=true&user=all&selectedEntity=a2");
        // User 1's rows stay untouched, while oper's a1 is muted and oper's a2 deleted.
        assertEquals("1,a1,f;1,a2,f;4301,a1,t;", rows("SELECT USERID, ENTITY, MUTED FROM WebAlarms ORDER BY 1, 2"));
    }
}
