package com.adventnet.me.opmanager.ipsla;

import com.adventnet.me.opmanager.server.util.OpManagerUtil;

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
        OpManagerUtil util = OpManagerUtil.getInstance();
        urlMap.put("url", "/ipsla/PathEchoMap.do?probeId=" + util.encodeStringforWeb(probeId) + "&displayName="
                + util.encodeStringforWeb(displayName) + "&time=" + millis);
        return urlMap;
    }
}
