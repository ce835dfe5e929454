package com.adventnet.me.opmanager.webclient.common;

import javax.servlet.http.HttpServletRequest;

/**
 * Prepares the right panel of the virtual-device alarm pages: the request attribute
 * rightPanelLink, the link back to the list of virtual-device alarms.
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
        request.setAttribute("rightPanelLink", "/fault/AlarmView.do?viewId=ActiveAlarms&category=VirtualDevice&viAlarms=yes");
    }
}
