package com.adventnet.me.opmanager.ipsla;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Links of the IP SLA (probe) pages.
 */
public class IPSLADBUtil
{
    /**
     * The link to the path-echo map of the probe at that time, under the key "url".
     */
    public static Map getPathEchoMapUrl(String displayName, long millis, String probeId)
    {
        Map urlMap = new HashMap();
        urlMap.put("url", "/ipsla/PathEchoMap.do?probeId=" + encode(probeId) + "&displayName=" + encode(displayName)
                + "&time=" + millis);
        return urlMap;
    }

    private static String encode(String value)
    {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }
}
