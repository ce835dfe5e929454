package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.fault.alarm.AlarmOperationsUtility;

import java.util.Properties;
import java.util.Vector;

/**
 * Alarm operations of the server side, the system settings the alarm pages read, and the RSS
 * settings.
 */
public class OpManagerServerUtil
{
    /** The system settings: ALARMMESSAGELENGTH. */
    public static Properties systemSettingsProps = loadSystemSettings();

    public OpManagerServerUtil()
    {
    }

    private static Properties loadSystemSettings()
    {
        Properties props = new Properties();
        String length = NmsUtil.getParameter("ALARMMESSAGELENGTH");
        if (length != null)
        {
            props.setProperty("ALARMMESSAGELENGTH", length.trim());
        }
        return props;
    }

    /** Adds the user's note to the alarm; true when it was added. */
    public static boolean updateNotes(String userName, String entity, String notes)
    {
        return AlarmOperationsUtility.getInstance().setAlertAnnotation(userName, entity, notes);
    }

    /**
     * Acknowledges or unacknowledges alarms. p.get("alarms") is a Vector of Properties with entity,
     * Acknowledge ("true" or "false") and who. False when an alarm does not exist, already is in the
     * asked state (acknowledged: WHO is not 'Unacknowledge') or could not be changed; the others
     * are still changed.
     */
    public static boolean updateAlertsDB(Properties p)
    {
        Vector alarms = (Vector) p.get("alarms");
        AlertAPI api = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        boolean result = true;
        for (int i = 0; i < alarms.size(); i++)
        {
            Properties alarm = (Properties) alarms.elementAt(i);
            String entity = alarm.getProperty("entity");
            boolean acknowledge = "true".equals(alarm.getProperty("Acknowledge"));
            String who = alarm.getProperty("who");
            Alert alert = null;
            try
            {
                alert = api.checkOut(entity, 5);
                if (alert == null)
                {
                    result = false;
                    continue;
                }
                boolean acknowledged = alert.getWho() != null && !alert.getWho().equals("Unacknowledge");
                if (acknowledged == acknowledge)
                {
                    result = false;
                }
                else if (acknowledge)
                {
                    api.pickUpAlert(alert, who, true);
                }
                else
                {
                    api.unPickAlert(alert, who, true);
                }
            }
            catch (Exception e)
            {
                NmsLogMgr.ALERTERR.fail("Unable to change the acknowledgement of the alarm " + entity, e);
                result = false;
            }
            finally
            {
                try
                {
                    api.unlock(alert);
                }
                catch (Exception e)
                {
                    NmsLogMgr.ALERTERR.fail("Unable to unlock the alarm " + entity, e);
                }
            }
        }
        return result;
    }

    /** Clears ("Clear") or deletes ("Delete") the alarm; true when that succeeded. */
    public boolean actionForClearOrDeleteAlarm(String source, String entity, String operationType, String userName)
    {
        String status = null;
        if ("Clear".equals(operationType))
        {
            status = AlarmOperationsUtility.getInstance().clearTheAlert(userName, entity);
        }
        else if ("Delete".equals(operationType))
        {
            status = AlarmOperationsUtility.getInstance().deleteTheAlert(userName, entity);
        }
        return "true".equals(status);
    }

    /** The message cut to ALARMMESSAGELENGTH characters; a null message stays null. */
    public static String trimAlarmMessage(String message)
    {
        String length = systemSettingsProps.getProperty("ALARMMESSAGELENGTH");
        if (message == null || length == null)
        {
            return message;
        }
        int max = Integer.parseInt(length);
        return message.length() > max ? message.substring(0, max) : message;
    }

    /** The RSS settings: enableRSS and public_alias_name. */
    public Properties loadRSSPropertiesFile()
    {
        Properties props = new Properties();
        String[] keys = {"enableRSS", "public_alias_name"};
        for (int i = 0; i < keys.length; i++)
        {
            String value = NmsUtil.getParameter(keys[i]);
            if (value != null)
            {
                props.setProperty(keys[i], value.trim());
            }
        }
        return props;
    }

    /** The base URL of the RSS links, e.g. http://host:8080, from the settings rss.protocol and rss.port. */
    public String getRSSServerURL(String host)
    {
        String protocol = NmsUtil.getParameter("rss.protocol");
        String port = NmsUtil.getParameter("rss.port");
        if (protocol == null || protocol.trim().equals(""))
        {
            protocol = "http";
        }
        String url = protocol.trim() + "://" + host;
        if (port != null && !port.trim().equals(""))
        {
            url += ":" + port.trim();
        }
        return url;
    }
}
