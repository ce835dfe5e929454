/*
 * Drives the alarm actions of the web client through HTTP requests on the embedded server, then
 * checks both the returned page and the Alert rows. Each test seeds alarms with the inherited
 * helpers and calls an action with a comma-separated selectedEntity list. It then reads columns
 * back with value. The tests cover bulk clear, pick-up, unpick and delete, refusal for a user
 * lacking the permission, partial failure when one alarm is held, and acknowledge/unacknowledge
 * with its history rows.
 */
package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.util.NmsUtil;

import org.junit.Test;

/**
 * The operations of the alarm list and acknowledging.
 */
public class AlarmOperationsTest extends AlarmTestBase
{
    /**
     * Every list action is this dispatcher URL followed by the method name and the selected
     * entities.
     */
    private static final String OPS = "/fault/AlarmViewDispatch.do?methodCall=";
    private static final String DENIED = "Sorry ! You are not authorized to perform this operation";

    /**
     * Seeds one severity-1 alarm from router1 per entity, with message "Down " plus the entity, so
     * the page text shows which alarms are still listed.
     */
    private static void alarms(String... entities) throws Exception
    {
        for (String e : entities) {
            alarm(e, "router1", 1, "Down " + e, "Router", System.currentTimeMillis());
        }
    }

    /**
     * WHO reads "admin" once the admin has picked the alarm up and "Unacknowledge" when nobody
     * holds it.
     */
    private static String who(String entity) throws Exception
    {
        return value("SELECT WHO FROM Alert WHERE ENTITY = ?", entity);
    }

    @Test
    public void clearPickUpUnpickAndDeleteTheSelectedAlarms() throws Exception
    {
        alarms("a1", "a2", "a3");
        String page = get(OPS + "clearAlarm&selectedEntity=a1,a2");
        assertTrue(page, page.contains("The alarms have been cleared.") && page.contains("Down a3"));
        // Clearing sets severity 5 on the selected alarms only; a3 was not selected and keeps
        // severity 1.
        assertEquals("5", value("SELECT SEVERITY FROM Alert WHERE ENTITY = 'a2'"));
        assertEquals("1", value("SELECT SEVERITY FROM Alert WHERE ENTITY = 'a3'"));

        page = get(OPS + "pickUpAlarm&selectedEntity=a1,a2");
        assertTrue(page, page.contains("The alarms have been picked up."));
        assertEquals("admin", who("a1"));
        assertEquals("admin", who("a2"));

        page = get(OPS + "unPickAlarm&selectedEntity=a2");
        assertTrue(page, page.contains("The alarms have been unpicked."));
        assertEquals("Unacknowledge", who("a2"));
        assertEquals("admin", who("a1"));

        // After deleting a1 and a3 only a2 remains, so the count is 1 and a2 is still listed.
        page = get(OPS + "deleteAlarm&selectedEntity=a1,a3");
        assertTrue(page, page.contains("The alarms have been deleted.") && page.contains("Down a2"));
        assertFalse(page.contains("Down a1"));
        assertEquals("1", value("SELECT COUNT(*) FROM Alert"));
    }

    @Test
    public void aUserWithoutThePermissionIsRefused() throws Exception
    {
        alarms("a1");
        // The user op gets only the Clear Alerts permission, so each of the other three actions
        // must be refused.
        sql("INSERT INTO UserPasswordTable (USERID, USERNAME, PASSWORD) VALUES (50, 'op', 'secret')");
        sql("INSERT INTO UserPermissions (USERNAME, OPERATION) VALUES ('op', 'Clear Alerts')");
        signIn("op", "secret");
        for (String method : new String[] {"deleteAlarm", "pickUpAlarm", "unPickAlarm"}) {
            String page = get(OPS + method + "&selectedEntity=a1");
            assertTrue(method + page, page.contains(DENIED));
        }
        // The refused pick-up left WHO unchanged.
        assertEquals("Unacknowledge", who("a1"));
        String page = get(OPS + "clearAlarm&selectedEntity=a1");
        assertFalse(page, page.contains(DENIED));
        assertEquals("5", value("SELECT SEVERITY FROM Alert WHERE ENTITY = 'a1'"));
    }

    @Test
    public void anAlarmHeldByAnotherOperationFailsOnTheResponsePage() throws Exception
    {
        alarms("a1", "a2");
        AlertAPI api = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        // Checking a2 out holds it, so the pick-up below cannot take it; the finally block unlocks
        // it even if the request throws, so the lock never reaches later tests.
        Alert held = api.checkOut("a2", 0);
        String page;
        try {
            page = get(OPS + "pickUpAlarm&selectedEntity=a1,a2");
        }
        finally {
            api.unlock(held);
        }
        // The response page splits the result: a1 is listed as done and a2 as failed with the
        // checked-out message, and the database agrees.
        assertTrue(page, page.contains("Pick up alarms") && page.contains("Done for these alarms:<")
                && page.contains("<li>a1</li>") && page.contains("Failed for these alarms:")
                && page.contains("<td>a2</td><td>Operation failed: The alarm a2 is checked out by another operation</td>"));
        assertEquals("admin", who("a1"));
        assertEquals("Unacknowledge", who("a2"));

        // One unknown entity in the list fails the whole delete: the count stays 2, so a1 is not
        // removed either.
        page = get(OPS + "deleteAlarm&selectedEntity=gone,a1");
        assertTrue(page, page.contains("The alarm does not exist."));
        assertEquals("2", value("SELECT COUNT(*) FROM Alert"));
    }

    @Test
    public void acknowledgeTwiceThenUnacknowledge() throws Exception
    {
        alarms("a1");
        String ack = "/fault/AlarmActions.do?methodCall=ackUnAckAlarm&selectedEntity=a1&action=";
        String page = get(ack + "true");
        assertTrue(page, page.contains("The alarm has been acknowledged."));
        assertEquals("admin", who("a1"));
        page = get(ack + "true");
        assertTrue(page, page.contains("The alarm is already acknowledged."));
        page = get(ack + "false");
        assertTrue(page, page.contains("The alarm has been unacknowledged."));
        assertEquals("Unacknowledge", who("a1"));
        page = get(ack + "false");
        assertTrue(page, page.contains("The alarm is already unacknowledged."));
        // Only the two real state changes write history; the repeated acknowledge and
        // unacknowledge add none, giving two rows.
        assertEquals("2", value("SELECT COUNT(*) FROM AlertHistory WHERE ENTITY = 'a1'"));
    }
}
