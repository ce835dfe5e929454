/*
 * Adds notes to alarms through AlarmActions.do and checks the escaped output. It then calls
 * AlarmOperationsUtility directly for acknowledge, clear, notes, history, merged notes and the
 * other alarms of a group. Most expected orders are newest first, so short sleeps between
 * operations give each row its own timestamp.
 */
package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.webclient.fault.util.OpManagerFaultUtil;
import com.adventnet.nms.alertdb.AlertHistory;
import com.adventnet.nms.webclient.fault.alarm.AlarmOperationsUtility;

import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/**
 * Notes through the web, and notes and history for callers.
 */
public class AlarmNotesTest extends AlarmTestBase
{
    /**
     * Query prefix for adding notes; the entity list and form fields are appended.
     */
    private static final String NOTES = "/fault/AlarmActions.do?methodCall=addNote&entity=";

    /**
     * Each element of the returned vectors is a Properties; this reads one key of the i-th
     * element.
     */
    private static String prop(Vector v, int i, String key)
    {
        return ((Properties) v.get(i)).getProperty(key);
    }

    @Test
    public void addsTheNoteToEverySelectedAlarm() throws Exception
    {
        long now = System.currentTimeMillis();
        alarm("a1", "router1", 1, "Interface down", "Router", now);
        alarm("a2", "router2", 2, "Disk full", "Server", now);
        // %3C and %3E encode < and >; the note is stored raw and must appear escaped on the pages.
        String page = get(NOTES + "a1,a2&addNote=true&notes=Fan%20%3Creplaced%3E");
        assertTrue(page, page.contains("The notes have been added."));
        assertEquals("2", value("SELECT COUNT(*) FROM AlertAnnotation WHERE WHO = 'admin' AND NOTES = 'Fan <replaced>'"));

        page = get(NOTES + "a2");
        assertTrue(page, page.contains("<td>admin</td>") && page.contains("Fan &lt;replaced&gt;"));
        page = get("/fault/AlarmActions.do?methodCall=alarmProperties&entity=a1");
        assertTrue(page, page.contains("Fan &lt;replaced&gt;"));

        // With an unknown entity in the list the request reports failure, yet the note is still
        // stored once for a1.
        page = get(NOTES + "a1,gone&addNote=true&notes=Second");
        assertTrue(page, page.contains("The notes could not be added."));
        assertEquals("1", value("SELECT COUNT(*) FROM AlertAnnotation WHERE NOTES = 'Second' AND ENTITY = 'a1'"));
    }

    @Test
    public void historyAndNotesOfAnAlarmForCallers() throws Exception
    {
        alarm("a1", "router1", 1, "Interface down", "Router", System.currentTimeMillis());
        AlarmOperationsUtility ops = AlarmOperationsUtility.getInstance();
        assertEquals("true", ops.pickTheAlert("admin", "a1"));
        Thread.sleep(5);
        assertTrue(ops.setAlertAnnotation("admin", "a1", "first"));
        Thread.sleep(5);
        assertEquals("true", ops.clearTheAlert("admin", "a1"));
        Thread.sleep(5);
        assertTrue(ops.setAlertAnnotation("bob", "a1", "a<b\nc"));
        assertFalse(ops.setAlertAnnotation("admin", "gone", "x"));

        Vector history = ops.getAlertHistory("admin", "a1");
        // Only acknowledge and clear enter the history, not the notes, and they come newest first.
        assertEquals(2, history.size());
        assertEquals("Alarm cleared", prop(history, 0, "notes"));
        assertEquals("Acknowledged by admin", prop(history, 1, "notes"));
        // modTime is expected to be a formatted date, not a raw millisecond count.
        assertFalse(prop(history, 1, "modTime").matches("\\d+"));

        Vector notes = ops.getAlertAnnotationNotes("admin", "a1");
        assertEquals(2, notes.size());
        // Notes come back HTML-escaped with the newline turned into <br>, newest first.
        assertEquals("a&lt;b<br>c", prop(notes, 0, "notes"));
        assertEquals("bob", prop(notes, 0, "who"));
        assertEquals("first", prop(notes, 1, "notes"));

        Vector merged = ops.getAlertMergedNotes("admin", "a1");
        // Merged notes interleave notes and history newest first; history entries show - as who.
        String[][] expected = {{"bob", "a&lt;b<br>c"}, {"-", "Alarm cleared"}, {"admin", "first"}, {"-", "Acknowledged by admin"}};
        assertEquals(4, merged.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], prop(merged, i, "who"));
            assertEquals(expected[i][1], prop(merged, i, "notes"));
        }

        // The raw history holds AlertHistory objects oldest first, with the acknowledging user as
        // owner.
        Vector raw = OpManagerFaultUtil.getHistory("admin", "a1");
        assertEquals(2, raw.size());
        assertEquals("Acknowledged by admin", ((AlertHistory) raw.get(0)).getNotes());
        assertEquals("admin", ((AlertHistory) raw.get(0)).getOwnerName());
    }

    @Test
    public void otherFailuresAreTheOtherAlarmsOfTheGroup() throws Exception
    {
        long now = System.currentTimeMillis();
        String[][] alarms = {{"a1", "g1"}, {"a2", "g1"}, {"a3", "g1"}, {"a4", "g2"}};
        for (int i = 0; i < alarms.length; i++) {
            alarm(alarms[i][0], "router1", i + 1, "Down " + alarms[i][0], "Router", now);
            sql("UPDATE Alert SET GROUPNAME = ? WHERE ENTITY = ?", alarms[i][1], alarms[i][0]);
        }
        // a4 belongs to g2 and a1 is the alarm asked about, so only a2 and a3 remain. The result
        // is keyed by entity, with the severity name (3 gives Attention) and the message.
        Properties others = AlarmOperationsUtility.getInstance().getOtherFailures("admin", "a1", "g1");
        assertEquals(2, others.size());
        Properties a3 = (Properties) others.get("a3");
        assertEquals("Attention", a3.getProperty("severity"));
        assertEquals("Down a3", a3.getProperty("message"));
        assertTrue(others.containsKey("a2"));
    }
}
