/*
 * Serves the web alarm page for the logged-in user. It can delete or mute the comma-separated
 * entities selected in the request before listing. The column headers are set first. Deletion and
 * muting then act either on all users' alarms or only on the caller's, and the alarm list is
 * fetched last so it shows those changes. Any error is printed and the same view is still
 * returned.
 */
package com.adventnet.me.opmanager.webclient.fault.alarm;

import com.adventnet.me.opmanager.server.eventdb.WebAlarm;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <code>WebAlarmsView</code> class which is used to populate the web alarms.
 */

public class WebAlarmsView extends Action {
	/**
	 * <code>execute</code> method is used to get all the details regarding the
	 * web alarms, optionally deleting or muting the selected ones first.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, CustomViewException {

		HttpSession session = request.getSession();
		try {
			WebAlarm wa = new WebAlarm();
			String userId = (String) session.getAttribute("userId");
			String userName = (String) session.getAttribute("userName");
			String domainName = (String) session.getAttribute("domainName");

			//This string tells whether the logged in user is a customer or not.
			String isCustomerLogin =(String) request.getSession().getAttribute("isCustomer");
			
			// Column keys in display order for the page's table.
			Vector headerVec = new Vector();
			headerVec.add("source");
			headerVec.add("message");
			headerVec.add("severity");
			headerVec.add("who");
			headerVec.add("category");
			headerVec.add("modTime");

			request.setAttribute("headerList", headerVec);

			String selectedEntity = request.getParameter("selectedEntity");

			// Delete and mute are independent flags. Both can run in one request, and the mute
			// message then replaces the delete message in "success".
			if (request.getParameter("deleteWebAlarms") != null && request.getParameter("deleteWebAlarms").equals("true")) {
				ArrayList entityNames = getEntityNameList(selectedEntity);
				// "all" is used only when the user parameter is "all" and the caller holds the
				// "Delete Alerts" permission. Otherwise the deletion quietly falls back to the
				// caller's own userId.
				if (request.getParameter("user") != null && request.getParameter("user").trim() != "" && "all".equals(request.getParameter("user")) && GenericUtility.isAuthorized(userName, domainName, "Delete Alerts")) {
					wa.deleteWebAlarmEntries("all", entityNames);
				} else {
					wa.deleteWebAlarmEntries(userId, entityNames);
				}
				String message = NmsUtil.GetString("webclient.fault.alarm.webalarm.status.success");
				request.setAttribute("success", message);
			}
			if (request.getParameter("muteWebAlarms") != null && request.getParameter("muteWebAlarms").equals("true")) {
				ArrayList entityNames = getEntityNameList(selectedEntity);
				// This works like the delete branch, but the check is the "Clear Alerts"
				// permission.
				if (request.getParameter("user") != null && request.getParameter("user").trim() != "" && "all".equals(request.getParameter("user")) && GenericUtility.isAuthorized(userName, domainName, "Clear Alerts")) {
					wa.muteWebAlarms("all", entityNames);
				} else {
					wa.muteWebAlarms(userId, entityNames);
				}
				String message = NmsUtil.GetString("webclient.fault.alarm.webalarm.mute.success");
				request.setAttribute("success", message);
			}
			// The list is loaded after any delete or mute, so it reflects them. The customer-login
			// flag is passed through as the raw session string.
			Vector webAlarms = wa.getWebAlarmsDetails(userId,isCustomerLogin);
			request.setAttribute("WebAlarms", webAlarms);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (mapping.findForward("webAlarmsView"));
	}

	/**
	 * Splits the selection on commas and skips empty tokens, so "e1,,e2" gives [e1, e2].
	 * selectedEntity must be non-null whenever a delete or mute is requested.
	 */
	private ArrayList getEntityNameList(String selectedEntity) {
		ArrayList entityNames = new ArrayList();
		StringTokenizer st = new StringTokenizer(selectedEntity, ",");
		while (st.hasMoreElements()) {
			String token = (String) st.nextElement();
			entityNames.add(token);
		}
		return entityNames;
	}
}
