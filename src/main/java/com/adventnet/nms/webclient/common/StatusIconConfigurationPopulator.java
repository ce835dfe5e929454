package com.adventnet.nms.webclient.common;

import com.adventnet.nms.severity.SeverityInfo;

import java.util.Properties;

/**
 * The status icon of each severity value, as SeverityInfo read it from the data file severity.data.
 */
public class StatusIconConfigurationPopulator
{
    private static StatusIconConfigurationPopulator handle = null;
    private static final Properties statusVsIcon = SeverityInfo.getInstance().getIcons();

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
