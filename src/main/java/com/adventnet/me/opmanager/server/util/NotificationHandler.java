/*
 * getProfiles groups the rows of NotificationProfiles by profile type through NmsUtil.relapi.
 * notify takes a profile row, as NotificationFilter.getFilterAction builds it, and dispatches on
 * its profileType. The mail path reads the primary server from MailServerHandler, formats a
 * localized subject and body with MessageFormat, and sends one message to the listed addresses.
 * The web path inserts one WebAlarms row per listed user on the ConnectionPool connection.
 * Failures come back as exceptions carrying localized texts from NmsUtil.GetString.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Lists the notification profiles and runs one of them for an alarm: an "Email" profile mails the
 * alarm through the primary mail server, a "Web Alarm" profile adds a web alarm for its users.
 */
public class NotificationHandler
{
    private static NotificationHandler handle = null;

    private NotificationHandler()
    {
    }

    /**
     * Synchronized so that concurrent first callers all share one instance.
     */
    public static synchronized NotificationHandler getInstance()
    {
        if(handle == null)
        {
            handle = new NotificationHandler();
        }
        return handle;
    }

    /**
     * One Properties per profile type present: "title" = the type, "list" = a Vector of that type's
     * profiles (Properties profileId, profileName, profileType).
     */
    public Vector getProfiles()
    {
        // LinkedHashMap keeps the types in first-seen order, which is the ORDER BY PROFILETYPE
        // order, so the groups come out sorted by type.
        LinkedHashMap byType = new LinkedHashMap();
        ResultSet rs = null;
        try
        {
            // The one-argument query closes its statement once this result set is closed, so
            // closing rs in finally releases both.
            rs = NmsUtil.relapi.query("SELECT PROFILEID, PROFILENAME, PROFILETYPE FROM NotificationProfiles ORDER BY PROFILETYPE, PROFILENAME");
            while(rs.next())
            {
                String type = rs.getString(3);
                // Rows without a type are left out of every group.
                if(type == null)
                {
                    continue;
                }
                Properties typeProp = (Properties)byType.get(type);
                if(typeProp == null)
                {
                    typeProp = new Properties();
                    typeProp.setProperty("title", type);
                    // The Vector is stored with put, not setProperty, because it is not a String;
                    // getProperty("list") would return null for it.
                    typeProp.put("list", new Vector());
                    byType.put(type, typeProp);
                }
                Properties profile = new Properties();
                profile.setProperty("profileId", rs.getString(1));
                // A null name becomes "" because Properties, as a Hashtable, rejects null values.
                profile.setProperty("profileName", rs.getString(2) != null ? rs.getString(2) : "");
                profile.setProperty("profileType", type);
                ((Vector)typeProp.get("list")).add(profile);
            }
        }
        catch(Exception e)
        {
            // Any failure is printed, and the groups read so far are still returned; for example,
            // an error on the third row leaves the first two rows grouped.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
            }
            catch(Exception e)
            {
            }
        }
        // The result is an empty Vector when there are no typed rows or the query fails before the
        // first row.
        return new Vector(byType.values());
    }

    /**
     * Runs the profile (filterAction, from NotificationFilter.getFilterAction) for the alarm.
     * Throws when the profile or the alarm is unknown, the type cannot be run, or the action fails.
     */
    public void notify(Properties filterAction, String profileId, Alert alert) throws Exception
    {
        // A null action means getFilterAction found no row; the profile id fills {0} of the
        // localized text.
        if(filterAction == null)
        {
            throw new Exception(MessageFormat.format(NmsUtil.GetString("webclient.notification.noprofile"), profileId));
        }
        if(alert == null)
        {
            throw new Exception(NmsUtil.GetString("webclient.notification.noalarm"));
        }
        // A missing type defaults to "", which falls through to the unsupported branch.
        String type = filterAction.getProperty("profileType", "");
        // Types are compared exactly, including case, so "email" is refused.
        if(type.equals("Email"))
        {
            sendAlarmMail(filterAction.getProperty("toAddress"), alert);
        }
        else if(type.equals("Web Alarm"))
        {
            addWebAlarms(filterAction.getProperty("users"), alert);
        }
        else
        {
            throw new Exception(MessageFormat.format(NmsUtil.GetString("webclient.notification.unsupportedtype"), type));
        }
    }

    private void sendAlarmMail(String toAddress, Alert alert) throws Exception
    {
        Properties mailProps = MailServerHandler.getInstance().getPrimaryMailServer();
        // Null covers both "no primary server" and a failed lookup, since getPrimaryMailServer
        // prints and swallows its errors.
        if(mailProps == null)
        {
            throw new Exception(NmsUtil.GetString("webclient.notification.nomailserver"));
        }
        if(toAddress == null || toAddress.trim().equals(""))
        {
            throw new Exception(NmsUtil.GetString("webclient.notification.noaddress"));
        }
        // A non-empty display name is preferred; a null or empty one falls back to the raw source.
        String source = alert.getDisplayName() != null && !alert.getDisplayName().equals("") ? alert.getDisplayName() : alert.getSource();
        String severity = NmsUtil.GetString(SeverityInfo.getInstance().getName(alert.getSeverity()));
        String time = ReportUtil.getInstance().formatDefaultTime(alert.getModTime());
        String subject = MessageFormat.format(NmsUtil.GetString("webclient.notification.mail.subject"), severity, source);
        // The body pattern receives {0} source, {1} message, {2} severity, {3} localized category
        // and {4} formatted time, so the resource text must use this order.
        String body = MessageFormat.format(NmsUtil.GetString("webclient.notification.mail.body"), source, alert.getMessage(), severity, NmsUtil.GetString(alert.getCategory()), time);

        MimeMessage msg = MailServerHandler.getInstance().createMessage(mailProps);
        // InternetAddress.parse splits a comma-separated list, so all recipients share one
        // message; a malformed address throws before anything is sent.
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
        // UTF-8 lets non-ASCII severity names and sources pass through in both subject and body.
        msg.setSubject(subject, "UTF-8");
        msg.setText(body, "UTF-8");
        MailServerHandler.getInstance().send(mailProps, msg);
    }

    private void addWebAlarms(String users, Alert alert) throws Exception
    {
        // A blank user list is refused before any row is written.
        if(users == null || users.trim().equals(""))
        {
            throw new Exception(NmsUtil.GetString("webclient.notification.nousers"));
        }
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement("INSERT INTO WebAlarms (USERID, ENTITY, SOURCE, MESSAGE, SEVERITY, WHO, CATEGORY, MODTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        try
        {
            StringTokenizer tok = new StringTokenizer(users, ",");
            while(tok.hasMoreTokens())
            {
                // Each comma-separated name is trimmed and resolved through OpManagerDBUtil, and
                // the returned id is stored as text.
                stmt.setString(1, String.valueOf(OpManagerDBUtil.getUserIdIfExistsInUserPasswordTable(tok.nextToken().trim(), null)));
                stmt.setString(2, alert.getEntity());
                stmt.setString(3, alert.getSource());
                stmt.setString(4, alert.getMessage());
                stmt.setInt(5, alert.getSeverity());
                stmt.setString(6, alert.getWho());
                stmt.setString(7, alert.getCategory());
                stmt.setLong(8, alert.getModTime());
                // Rows are inserted one user at a time; an exception stops the loop, leaving the
                // earlier users' inserts as already executed.
                stmt.executeUpdate();
            }
        }
        finally
        {
            // Only the statement is closed; the shared connection stays open for other callers.
            stmt.close();
        }
    }
}
