/*
 * Builds the data for a single alarm's RSS feed item. It reads the RSS settings first, then looks
 * up the Alert row for the requested entity and fills a map that the "alarmfeed" view reads from
 * the FEEDDETAILS request attribute. Every path ends at that same forward, whether feeds are
 * disabled, the alarm is missing, or the query fails.
 */
package com.adventnet.me.opmanager.webclient.fault.alarm;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.severity.SeverityInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <code>AlarmsRssAction</code> class displays alarms RSS feed.
 * 
 * 
 * <code>AlarmsRssAction</code> class is used to fetch the details of the alarms
 * with the requested 'entity id' and sends to the RSS feed page.
 */

public class AlarmsRssAction extends Action {
	/**
	 * <code>execute</code> method is used to fetch the details of the alarms
	 * with the requested 'entity' and sends to the RSS feed page.
	 */

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, CustomViewException {

		OpManagerServerUtil opmServerUtil = new OpManagerServerUtil();
		Properties rssFeedProp = opmServerUtil.loadRSSPropertiesFile();
		String enableRSS = rssFeedProp.getProperty("enableRSS");
		// Only the exact value "false" disables feeds; a missing property leaves them on. When
		// disabled, the page is reached without FEEDDETAILS being set.
		if (enableRSS != null && enableRSS.equals("false")) {
			return mapping.findForward("alarmfeed");
		}
		String entity = request.getParameter("entity");

		ResultSet rs = null;
		PreparedStatement stmt = null;
		String host = rssFeedProp.getProperty("public_alias_name");
		String url = opmServerUtil.getRSSServerURL(host);
		try {
			// The entity is bound as a parameter rather than joined into the SQL text.
			String query = "select * from Alert where ENTITY=?";
			stmt = ConnectionPool.getInstance().getConnection().prepareStatement(query);
			stmt.setString(1, entity);
			rs = stmt.executeQuery();
			Map alarmsAttrMap = new HashMap(10);
			// Only the first matching row is used; any further rows for the same entity are
			// ignored.
			if (rs.next()) {
				int severity = rs.getInt("SEVERITY");
				// MODTIME is read as epoch milliseconds and formatted with the report module's
				// default time format.
				long modTime = rs.getLong("MODTIME");
				String dateStr = ReportUtil.getInstance().formatDefaultTime(new Date(modTime));

				alarmsAttrMap.put("message", rs.getString("MMESSAGE"));
				alarmsAttrMap.put("category", rs.getString("CATEGORY"));
				alarmsAttrMap.put("displayname", rs.getString("DISPLAYNAME"));
				alarmsAttrMap.put("severityname", SeverityInfo.getInstance().getName(severity));
				alarmsAttrMap.put("severityint", severity);
				// SOURCE is URL-encoded so the device name can be appended as a query value; for
				// example "core switch" becomes "core+switch".
				alarmsAttrMap.put("deviceurl", url + "/devices/objectdetails.do?requestid=SNAPSHOT&name=" + URLEncoder.encode(rs.getString("SOURCE")));
				alarmsAttrMap.put("generatedat", dateStr);

				// The raw entity has already been used by the query, so it is encoded only here,
				// for the link. For example, "a b,c" becomes "a+b%2Cc".
				entity = URLEncoder.encode(entity);

				alarmsAttrMap.put("alarmurl", url + "/fault/AlarmActions.do?methodCall=alarmProperties&entity=" + entity);
			} else {
				// With no matching row, the map holds only this marker, which the feed page can
				// use to show the alarm as deleted.
				alarmsAttrMap.put("ALARMDELETED", "DELETED");
			}
			request.setAttribute("FEEDDETAILS", alarmsAttrMap);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The result set and statement are closed in separate try blocks, so a failure closing
			// one still lets the other close.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception rse) {
				rse.printStackTrace();
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception stmte) {
				stmte.printStackTrace();
			}
		}

		return mapping.findForward("alarmfeed");
	}
}
