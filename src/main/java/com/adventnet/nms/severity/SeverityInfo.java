package com.adventnet.nms.severity;

import com.adventnet.nms.util.NmsLogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The severities of alarms and events, read from the data file severity.data (value,name,icon).
 */
public class SeverityInfo
{
    private static SeverityInfo handle = null;
    private final Hashtable valueVsName = new Hashtable();
    private final Hashtable nameVsValue = new Hashtable();
    private final Properties valueVsIcon = new Properties();

    private SeverityInfo()
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    SeverityInfo.class.getResourceAsStream("/severity.data"), "UTF-8"));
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
                    Integer value = Integer.valueOf(fields[0].trim());
                    valueVsName.put(value, fields[1].trim());
                    nameVsValue.put(fields[1].trim(), value);
                    valueVsIcon.setProperty(fields[0].trim(), fields[2].trim());
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            NmsLogMgr.MISCERR.fail("Unable to read the severities from severity.data", e);
        }
    }

    public static synchronized SeverityInfo getInstance()
    {
        if (handle == null)
        {
            handle = new SeverityInfo();
        }
        return handle;
    }

    /** The name of the severity value, or null for an unknown value. */
    public String getName(int value)
    {
        return (String) valueVsName.get(Integer.valueOf(value));
    }

    /** The value of the severity name, or -1 for an unknown (or null) name. */
    public int getValue(String name)
    {
        Integer value = name == null ? null : (Integer) nameVsValue.get(name);
        return value == null ? -1 : value.intValue();
    }

    /** The value of the Info severity. */
    public int getInfo()
    {
        return getValue("Info");
    }

    /** The status icon path of each severity value, e.g. "1" -> /images/status1.gif. */
    public Properties getIcons()
    {
        return valueVsIcon;
    }
}
