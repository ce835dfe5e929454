package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.PureServerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers of the pages: user names, links, URL and SQL LIKE escaping, category names.
 */
public class OpManagerUtil
{
    /** An http or https URL; a trailing punctuation mark is not part of it. */
    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"']*[^\\s<>\"'.,;:!?)]");
    private static OpManagerUtil handle = null;

    private OpManagerUtil()
    {
    }

    public static synchronized OpManagerUtil getInstance()
    {
        if (handle == null)
        {
            handle = new OpManagerUtil();
        }
        return handle;
    }

    /** "user" when the domain is null or empty, else "domain\\user". */
    public String getUserNameWithDomainName(String userName, String domainName)
    {
        if (domainName == null || domainName.equals(""))
        {
            return userName;
        }
        return domainName + "\\" + userName;
    }

    /** The message with each http/https URL turned into a link opening in a new window. */
    public String getUrlString(String message)
    {
        if (message == null)
        {
            return null;
        }
        Matcher m = URL.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            // Single quotes: the caller turns double quotes of the message into &quot;.
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href='" + m.group() + "' target='_blank'>" + m.group() + "</a>"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The value URL-encoded (UTF-8) for use as a link parameter. */
    public String encodeStringforWeb(String str)
    {
        try
        {
            return str == null ? null : URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The CATEGORYNAME whose MAPDISPLAY is the display name, else the display name itself. */
    public String getCategoryName(String displayName)
    {
        String category = (String) OpManagerDBUtil.queryValue("SELECT CATEGORYNAME FROM CategoryDefinition WHERE MAPDISPLAY = ?",
                new Object[] {displayName});
        return category != null ? category : displayName;
    }

    /**
     * The value for a quoted SQL LIKE pattern ('%value%'): quotes doubled, and the LIKE wildcards
     * and escape character escaped so the value matches only literally.
     */
    public String encodeString(String str)
    {
        return str == null ? null : replaceBackSlashChar(str).replace("'", "''");
    }

    /**
     * The value for a quoted SQL LIKE pattern whose quotes the caller doubles: the LIKE escape
     * character and the wildcards % and _ are escaped. PostgreSQL and MySQL escape with a
     * backslash (MySQL string literals take one more level of backslashes), MSSQL with brackets.
     */
    public String replaceBackSlashChar(String str)
    {
        if (str == null)
        {
            return null;
        }
        String dbName = PureServerUtils.getDatabaseName();
        if (dbName.equals("MSSQL"))
        {
            return str.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]");
        }
        String escaped = str.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        if (dbName.equals("MYSQL"))
        {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped;
    }
}
