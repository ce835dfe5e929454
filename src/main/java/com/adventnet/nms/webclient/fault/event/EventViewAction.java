/*
 * Builds the request for the network event list page of a Struts application. It takes a view id
 * and display name from request attributes or parameters and fills in paging defaults. For the
 * "UnsolicitedTraps" view it reads informational trap rows through a paged SQL query. For any
 * other view it asks EventViewUtil for the custom view's data. An empty result or a missing custom
 * view forwards to "messagePage" with a message and a link; otherwise headers, totals, page count
 * and paging values go into request attributes and the request forwards to "eventView".
 */
package com.adventnet.nms.webclient.fault.event;

import com.adventnet.me.opmanager.server.dynamictables.EventTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.webclient.fault.alarm.AlarmViewUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class EventViewAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException, CustomViewException {

		ViewData viewData = null;
		Vector data = null;
		Object[] headerList = null ;
		String viewId = "Events";
		long total = 0l;
		String displayName="Network Events";
		String userName = (String)request.getSession().getAttribute("userName");
		String domainName = (String)request.getSession().getAttribute("domainName");

		int INFO_EVENT = SeverityInfo.getInstance().getInfo();

		String tempViewId = request.getParameter("viewId");
		String tempDisplayName = request.getParameter("displayName");
		String tempViewAtt = (String)request.getAttribute("viewId");
		String tempDisplayAtt = (String)request.getAttribute("displayName");

		String entity = request.getParameter("entity");
		String viewLength = request.getParameter("viewLength");
		String startIndex = request.getParameter("FROM_INDEX");
		String orderByColumn = request.getParameter("orderByColumn");
		String isAscending = request.getParameter("isAscending");
		String pageNumber=request.getParameter("PAGE_NUMBER");
		String[] list={"25","50","100","250","500"};

		// The attribute is checked after the parameter, so a non-empty viewId attribute overrides
		// a non-empty viewId parameter.
		if((tempViewId!=null) && (!tempViewId.equals(""))){
			viewId = tempViewId;
		}
		if((tempViewAtt!=null) && (!tempViewAtt.equals(""))){
			viewId = tempViewAtt;
		}
		// For the display name the order is reversed, so the parameter wins over the attribute.
		// Neither is checked for an empty string.
		if( tempDisplayAtt!=null ){
			displayName = tempDisplayAtt;
		}
		if( tempDisplayName!=null ){
			displayName = tempDisplayName;
		}
		// Missing paging parameters default to the smallest page size (25), the first row and
		// descending order.
		if(viewLength == null){
			viewLength = list[0];
		}
		if(startIndex == null){
			startIndex = "0";
		}
		if(isAscending == null){
			isAscending = "false";
		}

		// The chosen values are written back so the page and the message links below use the same
		// view.
		request.setAttribute("viewId", viewId);
		request.setAttribute("displayName", displayName);

		ActionMessages actionMsg = new ActionMessages();
		boolean isUnsolicitedTraps = false;
		if( viewId!=null && viewId.equals("UnsolicitedTraps") )	{
			isUnsolicitedTraps = true;
		}

		try{
			if( isUnsolicitedTraps ) {
				String dbType = PureServerUtils.getDatabaseName();
					String endIdx = request.getParameter("TO_INDEX");
					// endIndex comes from TO_INDEX when present, otherwise from PAGE_NUMBER times
					// viewLength (page 3 with length 25 gives 75). A parse failure falls back to
					// viewLength, and with neither parameter it stays 50.
					int endIndex = 50;
					try {
						if( endIdx != null && endIdx.length() > 0) {
							endIndex = Integer.parseInt(endIdx);
						}
						else if (pageNumber!=null && pageNumber.length()>0){
							endIndex =Integer.parseInt(pageNumber)*Integer.parseInt(viewLength);
						}
					} 
					catch (Exception ex) {
						endIndex = Integer.parseInt(viewLength);
					}
					int startIdx = Integer.parseInt(startIndex);
					StringBuilder eventHistoryQry=new StringBuilder("SELECT ");
					// The marker after SELECT is added only for MSSQL; the rest of the query is
					// the same for every database.
					if(dbType.equals("MSSQL")) {
						eventHistoryQry.append("limitPrefix");
					}
					// fetchEventData reads these columns by position (1 source, 2 severity, 4
					// time, 7 entity, 8 display name), so the column order must not change.
					eventHistoryQry.append(" SOURCE, SEVERITY, CATEGORY, TTIME, TEXT, ID, ENTITY , DISPLAYNAME FROM EventTable where EVENTTYPE='Trap' and SEVERITY="+INFO_EVENT);
					String historyCntQry = "select count(*) from EventTable where EVENTTYPE='Trap' and SEVERITY="+INFO_EVENT;
		            String finalQry = ReportUtil.getDynamicEventTableQuery(historyCntQry,EventTableHandler.TABLE_COUNT_SNAPSHOT_PAGE,startIdx, endIndex, null ,eventHistoryQry.toString());
					
					request.setAttribute("Alarms", true);
					data = EventViewUtil.getInstance().fetchEventData(finalQry,userName);
			}
			else {
				if(entity != null) {
					Properties criteria  = new Properties();
					criteria.setProperty("entity",entity);
					viewData = EventViewUtil.getInstance().fetchEventViewData(viewId,viewLength,startIndex,orderByColumn,isAscending, userName,domainName,criteria );
				}
				else {
					viewData = EventViewUtil.getInstance().fetchEventViewData(viewId,viewLength,startIndex,orderByColumn,isAscending, userName,domainName,null );
				}
				data = viewData.getData();
			}

			// With no rows the user is sent to the message page with a link to modify this custom
			// view, with the view id and display name URL-encoded.
			if(data.isEmpty () ){
				ActionMessage messageKey = new ActionMessage("webclient.fault.eventlist.nodata");
				actionMsg.add("message",messageKey);
				request.setAttribute("org.apache.struts.action.ACTION_MESSAGE",actionMsg);

				String modifyUrl = "/fault/invokeEventCV.do?viewId="+URLEncoder.encode(viewId, "UTF-8")+"&displayName="+URLEncoder.encode(displayName, "UTF-8")+"&actionToPerform=modify";
				request.setAttribute("actionURL",modifyUrl);
				request.setAttribute("msgForUrl",NmsUtil.GetString("webclient.common.messagepage.modifycv"));

				return mapping.findForward("messagePage");
			}
		}catch(CustomViewException cve){
			String message = cve.getMessage();
			// Only the "No Custom view found" message is replaced by a localized text holding the
			// display name, with a link that opens the default events view in the top frame. Other
			// exception messages are used unchanged as the message key.
			if(message.indexOf("No Custom view found with the id") != -1){
				Object args[] = {displayName};
				message = MessageFormat.format(NmsUtil.GetString("webclient.common.customview.nocustomview"),args);

				String modifyUrl = "/mainLayout.do?action=/fault/NetworkEvent.do&selectedNode=Events";
				request.setAttribute("actionURL",modifyUrl);
				request.setAttribute("target","_top");
				request.setAttribute("msgForUrl",NmsUtil.GetString("webclient.fault.eventlist.noview.message"));
			}
			ActionMessage messageKey = new ActionMessage(message);
			actionMsg.add("message",messageKey);
			request.setAttribute("org.apache.struts.action.ACTION_MESSAGE",actionMsg);
			return mapping.findForward("messagePage");
		}

		/************** Forward Arguments To The Page ***************/

		headerList = AlarmViewUtil.getOrderedHeaderList( viewId ).toArray();

		// In the trap view the total comes from a separate trap count call. Setting pageNumber to
		// "1" skips the page count computation below.
		if(isUnsolicitedTraps){
			total = OpManagerDBUtil.getInstance().getTotalTrapsCount();
			if(pageNumber== null){
				pageNumber ="1";
			}
		}
		else{
			// For custom views the total and the sort column come from the ViewData, so the page
			// shows the order the view actually used.
			total = viewData.getTotalLength();
			orderByColumn = viewData.getOrderBy();
		}

		if(orderByColumn!=null){
			request.setAttribute("orderByColumn",orderByColumn);
		}

		// The page count is total divided by viewLength, rounded up: a total of 120 with length 25
		// gives 4 with remainder 20, so 5 pages.
		if(pageNumber== null){
			long length = Long.parseLong(viewLength);
			long pageCount=total/length;
			long remainder=total%length;
			if(remainder!=0l)
				pageCount=pageCount+1;

			request.setAttribute("PAGENUMBER",String.valueOf(pageCount));
		}
		Properties defaultList = EventViewUtil.getInstance().getAllPropertyKeys();
		request.setAttribute("eventKeys",defaultList);

		String pageTitle = NmsUtil.GetString("webclient.fault.eventlist.pagetitle");
		request.setAttribute("pageTitle",pageTitle);

		request.setAttribute("RECORDS",new Long(total));

		request.setAttribute("isAscending",isAscending);
		// viewLength is stored as an Integer, while startIndex and isAscending stay strings as
		// received or defaulted.
		request.setAttribute("viewLength",new Integer(viewLength));
		request.setAttribute("startIndex",startIndex);
		request.setAttribute("headerList",headerList );
		request.setAttribute("viewData",data);

		request.setAttribute("action","NetworkEvent.do");
		request.setAttribute("PAGE_LENGTHS",list);
		request.setAttribute("CUSTOMIZE_COLUMNS_ACTION","EventColumnCustomizer.do");

		return mapping.findForward("eventView");
	}


}
