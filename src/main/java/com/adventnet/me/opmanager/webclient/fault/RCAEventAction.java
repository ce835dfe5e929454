/*
 * Struts dispatch action for root-cause-analysis event views, where the request's dispatch
 * parameter picks one of two handlers. One loads the plugin events for a requested time and
 * series, together with the ordered column headers, into request attributes for the event list
 * page. The other looks up the session user's id and gets an API key for the live chart page.
 */
package com.adventnet.me.opmanager.webclient.fault;

import com.adventnet.me.opmanager.server.api.APIKeyGenerator;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.webclient.fault.alarm.AlarmViewUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class RCAEventAction extends DispatchAction {

    public ActionForward listPluginEvents(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String eventTime = request.getParameter("time");
        String pluginName = request.getParameter("seriesName");
        // The time and series name are passed through as raw strings, with no check or parsing, so
        // the API utility sees exactly what the request carried.
        request.setAttribute("pluginEventData", APIUtil.getInstance().getPluginEventList(eventTime, pluginName));
        // Headers come from the "PluginEventsList" view definition and are exposed as an array, in
        // the same order that view defines.
        request.setAttribute("pluginEventHeaderList", AlarmViewUtil.getOrderedHeaderList("PluginEventsList").toArray());
        request.setAttribute("separatePage", "true");
        return mapping.findForward("listPluginEvents");
    }

    public ActionForward showLiveChart(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The user id is resolved from the session's user and domain names, and the resulting key
        // is handed to the chart page as a request attribute.
        String apiKey = new APIKeyGenerator().checkAndGenerateApiKey(OpManagerDBUtil.getUserIdIfExistsInUserPasswordTable((String) request.getSession().getAttribute("userName"), (String) request.getSession().getAttribute("domainName")), -1L);
        request.setAttribute("apiKey", apiKey);
        return mapping.findForward("showChart");
    }
}
