package com.adventnet.nms.webclient.common;

import com.adventnet.nms.util.NmsLogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The status icon of each severity value, read from the data file severity.data (value,name,icon).
 */
public class StatusIconConfigurationPopulator
{
    private static StatusIconConfigurationPopulator handle = null;
    private static final Properties statusVsIcon = loadIcons();

    private StatusIconConfigurationPopulator()
    {
    }

    public static synchronized StatusIconConfigurationPopulator getInstance()
    {
        if (handle == null)
        {
            handle = new StatusIconConfigurationPopulator();
        }
        return handle;
    }

    private static Properties loadIcons()
    {
        Properties icons = new Properties();
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    StatusIconConfigurationPopulator.class.getResourceAsStream("/severity.data"), "UTF-8"));
            try
            {
                String line;
                while ((line = in.readLine()) != null)
                {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#"))
                    {
                        continue;
                    }
                    String[] fields = line.split(",");
                    icons.setProperty(fields[0].trim(), fields[2].trim());
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            NmsLogMgr.MISCERR.fail("Unable to read the status icons from severity.data", e);
        }
        return icons;
    }

    /** The icon path of the severity value (e.g. "1"), or null for an unknown value. */
    public String getStatusImage(String value)
    {
        return value == null ? null : statusVsIcon.getProperty(value.trim());
    }

    /** A copy of the table severity value -> icon path. */
    public static Properties getStatusVsIconConfiguration()
    {
        return (Properties) statusVsIcon.clone();
    }
}
