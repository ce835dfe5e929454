package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Reads the mail server settings from the MailServer table and sends mail through that server.
 */
public class MailServerHandler
{
    private static MailServerHandler handle = null;

    private MailServerHandler()
    {
    }

    public static synchronized MailServerHandler getInstance()
    {
        if(handle == null)
        {
            handle = new MailServerHandler();
        }
        return handle;
    }

    /**
     * The primary mail server (servername, port, emailid, fromemailid, username, password; only the
     * values that are set), or null when none is set.
     */
    public Properties getPrimaryMailServer()
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = ConnectionPool.getInstance().getConnection().prepareStatement("SELECT SERVERNAME, PORT, EMAILID, FROMEMAILID, USERNAME, PASSWORD FROM MailServer WHERE ISPRIMARY = ?");
            stmt.setBoolean(1, true);
            rs = stmt.executeQuery();
            if(!rs.next())
            {
                return null;
            }
            String[] keys = {"servername", "port", "emailid", "fromemailid", "username", "password"};
            Properties mailProps = new Properties();
            for(int i = 0; i < keys.length; i++)
            {
                String value = rs.getString(i + 1);
                if(value != null)
                {
                    mailProps.setProperty(keys[i], value);
                }
            }
            return mailProps;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /** A new message in a session on the mail server of mailProps, from its sender address. */
    public MimeMessage createMessage(Properties mailProps) throws MessagingException
    {
        Properties sessionProps = new Properties();
        sessionProps.setProperty("mail.smtp.host", mailProps.getProperty("servername"));
        sessionProps.setProperty("mail.smtp.port", mailProps.getProperty("port", "25"));
        sessionProps.setProperty("mail.smtp.connectiontimeout", "10000");
        sessionProps.setProperty("mail.smtp.timeout", "10000");
        String user = mailProps.getProperty("username");
        if(user != null && !user.equals(""))
        {
            sessionProps.setProperty("mail.smtp.auth", "true");
        }
        MimeMessage msg = new MimeMessage(Session.getInstance(sessionProps));
        msg.setFrom(new InternetAddress(mailProps.getProperty("fromemailid", mailProps.getProperty("emailid"))));
        msg.setSentDate(new Date());
        return msg;
    }

    /** Sends the message through the mail server of mailProps, signing in when a user name is set. */
    public void send(Properties mailProps, MimeMessage msg) throws MessagingException
    {
        String user = mailProps.getProperty("username");
        if(user != null && !user.equals(""))
        {
            Transport.send(msg, user, mailProps.getProperty("password", ""));
        }
        else
        {
            Transport.send(msg);
        }
    }
}
