package com.adventnet.me.opmanager.webclient.common;

import com.adventnet.nms.util.NmsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Prepares the right panel of the virtual-device alarm pages: for the request attribute
 * rightPanelKey (AlarmDetails or AlarmDetailsAjax) it sets the request attribute rightPanelLinks,
 * a Vector of Properties with "label" and "url".
 */
public class RightPanelController
{
    private static RightPanelController handle = null;

    private RightPanelController()
    {
    }

    public static synchronized RightPanelController getInstance()
    {
        if (handle == null) {
            handle = new RightPanelController();
        }
        return handle;
    }

    public void perform(HttpServletRequest request)
    {
        String key = (String) request.getAttribute("rightPanelKey");
        Vector links = new Vector();
        if ("AlarmDetails".equals(key) || "AlarmDetailsAjax".equals(key)) {
            String alarmUrl = "/fault/AlarmActions.do?methodCall=alarmProperties&entity=" + encode(request.getParameter("entity"))
                    + "&triggerFrom=" + encode(request.getParameter("triggerFrom"));
            if ("AlarmDetailsAjax".equals(key)) {
                alarmUrl += "&isAjax=yes";
            }
            links.add(link("webclient.rightpanel.acknowledge", alarmUrl + "&operation=Ack"));
            links.add(link("webclient.rightpanel.unacknowledge", alarmUrl + "&operation=UnAck"));
            links.add(link("webclient.rightpanel.clear", alarmUrl + "&operation=Clear"));
            links.add(link("webclient.rightpanel.delete", alarmUrl + "&operation=Delete"));
            links.add(link("webclient.rightpanel.vialarms", "/fault/AlarmView.do?viewId=ActiveAlarms&category=VirtualDevice&viAlarms=yes"));
        }
        request.setAttribute("rightPanelLinks", links);
    }

    private Properties link(String labelKey, String url)
    {
        Properties link = new Properties();
        link.setProperty("label", NmsUtil.GetString(labelKey));
        link.setProperty("url", url);
        return link;
    }

    private String encode(String value)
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
