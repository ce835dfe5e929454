/*
 * Serves the web client's lookups of users and their devices, and makes time stamps for file
 * names. Each query method opens a statement or result set, collects the rows, prints any
 * exception, and releases what it opened through close in finally. Callers get the partial or
 * empty result instead of an exception.
 */
package com.adventnet.me.opmanager.webclient.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * User and device lookups of the web client.
 */
public class OpManagerWebClientUtil
{
    private static OpManagerWebClientUtil handle = null;

    private OpManagerWebClientUtil()
    {
    }

    public static synchronized OpManagerWebClientUtil getInstance()
    {
        if(handle == null)
        {
            handle = new OpManagerWebClientUtil();
        }
        return handle;
    }

    /**
     * The devices the user may see (UserResources), as a comma list, or null when none.
     */
    public String getSources(String user, String domain)
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuffer sources = new StringBuffer();
        try
        {
            stmt = ConnectionPool.getInstance().getConnection().prepareStatement("SELECT RESOURCENAME FROM UserResources WHERE USERNAME = ? ORDER BY RESOURCENAME");
            // Stored user names carry the domain, e.g. user admin in domain CORP is looked up as
            // CORP\admin, and a user with no domain by the bare name.
            stmt.setString(1, OpManagerUtil.getInstance().getUserNameWithDomainName(user, domain));
            rs = stmt.executeQuery();
            while(rs.next())
            {
                String name = rs.getString(1);
                // Blank names are dropped and the others trimmed; a comma goes only between
                // entries, giving e.g. "r1,r2".
                if(name != null && !name.trim().equals(""))
                {
                    if(sources.length() > 0)
                    {
                        sources.append(",");
                    }
                    sources.append(name.trim());
                }
            }
        }
        catch(Exception e)
        {
            // On failure the names gathered so far are still returned.
            e.printStackTrace();
        }
        finally
        {
            close(rs, stmt);
        }
        // No resources yields null, not an empty string.
        return sources.length() > 0 ? sources.toString() : null;
    }

    /**
     * The current time as a string usable in a file name, e.g. 2024-05-01_13-45-10-123.
     */
    public String getDateString()
    {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; the pattern
        // has no colons or spaces, so the result is usable in a file name.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());
    }

    /**
     * The names of all users.
     */
    public Vector getAllUsers()
    {
        Vector users = new Vector();
        ResultSet rs = null;
        try
        {
            // The query goes through NmsUtil.relapi, which hands back only a result set, so there
            // is no statement here to close.
            rs = NmsUtil.relapi.query("SELECT USERNAME FROM UserPasswordTable ORDER BY USERNAME");
            while(rs.next())
            {
                users.add(rs.getString(1));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            close(rs, null);
        }
        return users;
    }

    /**
     * Closes the result set before its statement and discards any exception from closing.
     */
    private void close(ResultSet rs, PreparedStatement stmt)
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
