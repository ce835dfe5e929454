package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Reads the mail server settings from the MailServer table.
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
}
