package com.adventnet.nms.util;

import com.adventnet.management.transaction.RelationalAPI;
import com.adventnet.nms.alertdb.AlertAPIImpl;
import com.adventnet.nms.poll.PollAPIImpl;
import com.adventnet.nms.topodb.TopoAPIImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Settings, messages, database access and the APIs of the web client.
 */
public class NmsUtil
{
    private static final Properties settings = loadSettings();
    private static final ResourceBundle messages = ResourceBundle.getBundle("messages");
    private static final Hashtable apis = new Hashtable();

    public static final RelationalAPI relapi = new RelationalAPI();

    /** The installation folder, ending with a separator; exports go to its temp folder. */
    public static final String AIM_ROOT = initRoot();

    private static Properties loadSettings()
    {
        Properties props = new Properties();
        try {
            InputStream in = NmsUtil.class.getResourceAsStream("/nms.properties");
            props.load(in);
            in.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return props;
    }

    private static String initRoot()
    {
        String root = new File(getParameter("AIM_ROOT")).getAbsolutePath() + File.separator;
        new File(root + "temp").mkdirs();
        return root;
    }

    /** A setting: the system property of that name, else the settings file. */
    public static String getParameter(String name)
    {
        return System.getProperty(name, settings.getProperty(name));
    }

    /** The message for the key, or the key itself when the bundle has none. */
    public static String GetString(String key)
    {
        try {
            return messages.getString(key);
        }
        catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * The role of this server: always 0, the primary server. The Central role of a session only
     * switches the customer columns of the alarm list on.
     */
    public static int getServerRole()
    {
        return 0;
    }

    /** One instance each of AlertAPI, TopoAPI and PollAPI; null for any other name. */
    public static synchronized Object getAPI(String name)
    {
        Object api = apis.get(name);
        if (api == null) {
            if (name.equals("AlertAPI")) {
                api = new AlertAPIImpl();
            }
            else if (name.equals("TopoAPI")) {
                api = new TopoAPIImpl();
            }
            else if (name.equals("PollAPI")) {
                api = new PollAPIImpl();
            }
            else {
                return null;
            }
            apis.put(name, api);
        }
        return api;
    }
}
