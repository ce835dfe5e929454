/*
 * Struts dispatch action behind the alarm detail pages: adding notes, acknowledging or
 * unacknowledging alarms, showing one alarm's properties, and running a notification profile as a
 * test. alarmProperties is the main path. It loads and customizes the alert's properties, may run
 * performOperation and then reload them, builds a comma-separated "Level" string, and calls
 * appendLevel to add link attributes before choosing a forward. performOperation reports whether
 * an acknowledge or unacknowledge succeeded through two per-thread flags, which alarmProperties
 * resets before use and reads afterwards. handleNotes and handleAckUnAck are shared by the public
 * entry points.
 */
package com.adventnet.me.opmanager.webclient.fault.alarm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.opmanager.ipsla.IPSLADBUtil;
import com.adventnet.me.opmanager.server.NotificationFilter;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.syslog.SysLogDBUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.NotificationHandler;
import com.adventnet.me.opmanager.server.util.OIDDataUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.OpmThreadLocal;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogRule;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.webclient.common.RightPanelController;
import com.adventnet.me.opmanager.webclient.fault.util.OpManagerFaultUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.fault.alarm.AlarmOperationsUtility;
import com.adventnet.nms.webclient.fault.alarm.AlarmViewUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.manageengine.opmanager.vservers.util.VIEntityUtil;
import com.manageengine.opmanager.vservers.util.VMMonitorDBUtil;
import com.me.opmanager.extranet.remote.services.common.model.RegionalServerInfo;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class OpManagerAlarmAction extends DispatchAction {
    /**
     * Statement id registered once when the class loads. alarmProperties fetches the statement
     * from the pool by this id and returns it after the query on "_Url" entities.
     */
    private static int prepareStmtForGetParentObj=NmsUtil.relapi.getPreparedStatementID("select PARENTOBJ from PolledData where ID=?");
    // Per request: one action instance serves every request, each on its own thread
    private final ThreadLocal<Boolean> acknowledged = ThreadLocal.withInitial(() -> false);
    /**
     * Set to true only by performOperation after a successful UnAck, and reset at the start of
     * alarmProperties like acknowledged.
     */
    private final ThreadLocal<Boolean> unacknowledged = ThreadLocal.withInitial(() -> false);
    /**
     * Splits text in which every underscore has already become "_#", so it cuts at the first "_-1"
     * of the original entity.
     */
    static final Pattern SPLIT_HASH    =   Pattern.compile("_#-1");
    static final Pattern REPLACE_UNDERSCORE    =   Pattern.compile("_");
    
    /**
     * Records or lists notes for the entity parameter through handleNotes, then forwards to the
     * view named by the forward parameter, or to "addNote" when that parameter is missing or
     * empty.
     */
    public ActionForward addNote(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
    {
		String entity=request.getParameter("entity");
		// handleNotes dereferences the entity parameter, so a missing entity goes to the error
		// view before that call.
		if(entity==null)
		{
			return mapping.findForward("error");
		}
        handleNotes(request);
        String forward = request.getParameter("forward");
        // A non-empty forward is also stored as a request attribute so the target view can read
        // it.
        if(forward != null && ! forward.equals("")){
            request.setAttribute("forward", forward);
        }
        else{
            forward = "addNote";
        }
        
        return mapping.findForward(forward);
    }

     /**
      * selectedEntity may hold several comma-separated entities. An action value of "true" means
      * acknowledge and any other value means unacknowledge, and action must not be null. Success
      * and failure messages are both stored under the "success" attribute.
      */
     public ActionForward ackUnAckAlarm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
     {
	
		String selectedEntity = request.getParameter("selectedEntity"); 		
		String viewId  = request.getParameter("viewId");
        request.setAttribute("viewId",viewId);
		String action = request.getParameter("action");
		String userName = (String)request.getSession().getAttribute("userName");
		String domainName = (String)request.getSession().getAttribute("domainName");
		String mess = null;
		// handleAckUnAck returns false when updateAlerts reports no change, which the messages
		// treat as the alarm already being in the requested state.
		if(!handleAckUnAck(selectedEntity, action, userName,domainName))
		{
			if(action.equals("true"))
			{
				mess = NmsUtil.GetString("webclient.fault.alarm.acknowledge.status.failure.alreadyacknowledged");
			}
			else
			{
				mess = NmsUtil.GetString("webclient.fault.alarm.unacknowledge.status.failure.alreadyunacknowledged");
			}
            request.setAttribute("success",mess);
        }
        else {
            // The external alarm call is made only after a successful update, with the user name
            // joined to its domain. Its exceptions are printed and do not change the message.
            String username_apm =OpManagerUtil.getInstance().getUserNameWithDomainName(userName, domainName);
            if(action.equals("true"))
            {
                mess = NmsUtil.GetString("webclient.fault.alarm.acknowledge.status.success");
                try{
					AppManagerRequestUtil.alarmActions("PickupAlarm", username_apm, selectedEntity);
				}catch(Exception ex){
					ex.printStackTrace();
				}
            }
            else
            {
                mess = NmsUtil.GetString("webclient.fault.alarm.unacknowledge.status.success");
                try{
					AppManagerRequestUtil.alarmActions("UnpickupAlarm", username_apm, selectedEntity);
				}catch(Exception ex){
					ex.printStackTrace();
				}
            }

                    request.setAttribute("success",mess);

            }


	// webalarms=true selects the web alarms view; otherwise the alarm list view is used.
	if(request.getParameter("webalarms")!=null && request.getParameter("webalarms").equals("true")) {
		return mapping.findForward("webAlarms");
	}
	return mapping.findForward("viewAlarm");
    }
     
     

    /**
     * Builds the alarm detail page for the entity parameter. An optional operation is applied
     * first, and the alert is then reloaded. The three permission flags are stored for the page
     * whatever path follows.
     */
    public ActionForward alarmProperties(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {
      String deviceName=request.getParameter("source");
      request.setAttribute("deviceName",deviceName);
      request.setAttribute("name",deviceName);
	  String userName = (String)request.getSession().getAttribute("userName");
      String domainName = (String)request.getSession().getAttribute("domainName");
     request.setAttribute("showTestActions", GenericUtility.isAuthorized(userName,domainName,"TestActions"));
     request.setAttribute("showExecuteWorkflow", GenericUtility.isAuthorized(userName,domainName,"ExecuteWorkflow"));
     request.setAttribute("showManageUnManage", GenericUtility.isAuthorized(userName,domainName,"ManageUnManage"));
    // A profile id means a test action: run it and answer with XML
      try {
    	  String profileId = request.getParameter("profileId");
          String entity = request.getParameter("entity");
          // The test action runs only when the user holds the TestActions permission and
          // testAction reports success. Otherwise the error message is returned.
          if(profileId != null && !profileId.equals("")){
        	  String message;
        	  boolean result = GenericUtility.isAuthorized(userName,domainName,"TestActions") && testAction(entity, profileId);
        	  if(result)
        		  message = NmsUtil.GetString("webclient.fault.testaction.successmsg");
        	  else
        		  message = NmsUtil.GetString("webclient.fault.testaction.errormsg");
        	  
          		response.setContentType("text/xml;charset=UTF-8");
	    		PrintWriter out   = response.getWriter();
	    		
	    		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
	    		out.println("<response>");
	    		out.println("<result>"+message+"</result>");
	    		out.println("</response>");
        	  
	    		out.flush();
        	  
	    		// Returning null tells Struts the response is already written, so no forward
	    		// happens.
	    		return null;
        	  
          }
    	  // Keeps every notification profile except the two titles skipped below. profilesNotEmpty
    	  // is set when at least one kept profile has a non-empty "list" vector. A profile whose
    	  // title or list is missing throws, and the catch then skips the rest of this block.
    	  Vector notifications = NotificationHandler.getInstance().getProfiles();
			Vector list = new Vector();
			for (Enumeration e = notifications.elements(); e.hasMoreElements();) {
				Properties notifProp = (Properties) e.nextElement();
				if(notifProp.getProperty("title").equals("Log a Ticket") || notifProp.getProperty("title").equals("Web Alarm"))
					continue;
				list.add(notifProp);
				Vector def = (Vector)notifProp.get("list");
				if(def.size()>0) { request.setAttribute("profilesNotEmpty", "true"); }
			}
			request.setAttribute("profileList", list);  	
          request.setAttribute("entity",entity);
      }
      catch(Exception e){
          e.printStackTrace();
      }
      // Pooled request threads keep ThreadLocal values, so both flags are cleared before
      // performOperation can set them for this request.
      acknowledged.set(false);
      unacknowledged.set(false);
      String entity = request.getParameter("entity");
      String isfromIpsla = request.getParameter("isfromIpsla");
	  String triggerFrom = request.getParameter("triggerFrom");
	  String isAjax = request.getParameter("isAjax");
      String isIphoneClient = request.getParameter("iphoneAlarm");
      Properties customizedValue = null;
      if(entity == null){
         return mapping.findForward("error");
      }
      handleNotes(request);
      Properties p = null;
      StringBuffer level = new StringBuffer();
      // No alert for this user and entity leads to the plain property view without a "prop"
      // attribute.
      Properties returnProp = AlarmOperationsUtility.getInstance().getAlertProperties(userName, entity);
      if(returnProp == null || returnProp.size() == 0){
    	  return mapping.findForward("viewProp");
      }
      customizedValue = AlarmOperationsUtility.getInstance().customizeTheProperties(userName, returnProp);
      // Entities containing either of these two markers get a flag attribute and the IP address of
      // their source device.
      if(entity.contains("DeviceExpert Change Management") || entity.contains("DeviceExpert Operation Failure")){
          try{
              request.setAttribute("DeviceExpert", "true"); 
              request.setAttribute("ipAddress",OpManagerDBUtil.getIPAddress(customizedValue.getProperty("source")));
          }
              catch(Exception e){
                  e.printStackTrace();
          }
          
      }else if(entity.endsWith("_URL_Poll")){
    	  String sourceStr=customizedValue.getProperty("source");
    	  customizedValue.put("parentObj",sourceStr);
    	  if(sourceStr.endsWith("_URL"))
    	      customizedValue.put("entType","Url");
      }else if(entity.endsWith("_Url")){
          // The text before the trailing "_Url" is a PolledData id, e.g. "1234_Url" gives 1234. A
          // non-numeric prefix throws NumberFormatException here, outside any catch.
          int length=entity.length();
          long pollId=Long.parseLong(entity.substring(0,length-4));
          PreparedStatementWrapper ps=NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetParentObj);
		  ResultSet rs=null;
	      try{
	            PreparedStatement preparedStmt = ps.getPreparedStatement();
	            preparedStmt.setLong(1, pollId);
	            rs=NmsUtil.relapi.executeQuery(preparedStmt);
	            if(rs.next()){
	            	customizedValue.put("parentObj",rs.getString(1));
	            }
	        }
	       catch(Exception e){
	            e.printStackTrace();
	        }finally{
	                  if(rs!=null)
		        	  try{  rs.close(); }catch(Exception e){}
	        }
	       // The statement goes back to the pool after the try block whether or not the query
	       // failed. The result set is closed in the finally clause.
	       NmsUtil.relapi.returnPreparedStatement(ps);
	       customizedValue.put("entType","Url");
      }
      // Stored as a Boolean with put, since setProperty accepts only strings.
      customizedValue.put("isDeviceAvailable",OpManagerDBUtil.getInstance().getMoIDForEntity(entity) != null);
      customizeAlarmMessage(customizedValue);
      
      String operation = request.getParameter("operation");
      // The level starts with "2" after a successful Ack or "3" after a successful UnAck in this
      // request. The alert is then read again because the operation may have changed or removed
      // it.
      if(operation != null){
          performOperation(request, customizedValue);
        if(request.getParameter("operation").equals("Ack") && acknowledged.get()) {
            level.append("2");
        } else if(request.getParameter("operation").equals("UnAck") && unacknowledged.get()) {
            level.append("3");
        }
      
        returnProp = AlarmOperationsUtility.getInstance().getAlertProperties(userName, entity);
        // The reloaded properties lack the parent object added earlier, so URL alarms get it again
        // from the previous source.
        if(returnProp != null && "Url".equals(customizedValue.getProperty("entType"))){
    	  String sourceStr = customizedValue.getProperty("source");
    	  returnProp.setProperty("parentObj",sourceStr);
    	  if(sourceStr.endsWith("_URL"))
    		  returnProp.setProperty("entType","Url");
       }
        
        // An alert that no longer exists, for example after Delete, cannot be shown. Desktop
        // clients are sent to the device snapshot or an alarm list, and mobile clients are
        // forwarded.
        if(returnProp == null || returnProp.size() == 0){
            if(isIphoneClient == null || !isIphoneClient.equals("true"))
            {
                try{
                        // deviceName comes from the "source" request parameter read at the top of
                        // the method.
                        if(deviceName!=null && !deviceName.equals("")){
                                return mapping.findForward("devicesnapshot");
                        }
                        else if("viAlarmsTab".equals(triggerFrom)){
				response.sendRedirect("/fault/AlarmView.do?viewId=ActiveAlarms&category=VirtualDevice&viAlarms=yes");	
				return null;								
                        }
                        else{
				response.sendRedirect("/fault/AlarmView.do?viewId=ActiveAlarms&selectedTab=Alarms View");
				return null;
                        }
				}
				catch(Exception e){
					e.printStackTrace();
				}
            }
            else
            {
            // The mobile alarm list lives under a path prefixed by the User-Agent value stored in
            // the session.
            RequestDispatcher dispatcher;
            try{
                HttpSession session = request.getSession();
                String agent = (String) session.getAttribute("User-Agent");
	              dispatcher = request.getRequestDispatcher("/" + agent + "/AlarmView.do?viewId=ActiveAlarms&selectedTab=Alarms View");
                  dispatcher.forward(request,response);
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            return null;
            }
        }
        customizedValue = AlarmOperationsUtility.getInstance().customizeTheProperties(userName, returnProp);
      }      
      
      // The owner decides the first level digit only when no operation succeeded in this request.
      // Then ",1" is added unless severity is Clear, and ",4" unless the category is Desktop.
      // Example: an unacknowledged Critical server alarm gives "3,1,4", an acknowledged Clear
      // Desktop alarm gives "2", and a successful Ack on a Major server alarm gives "2,1,4".
      String owner = customizedValue.getProperty("owner");
      if (!acknowledged.get() && !unacknowledged.get()){
    	  if (owner == null || owner.equals("Unacknowledge")) {
    		  level.append("3");
    	  } else {
    		  level.append("2");
    	  }
      }
      if(!customizedValue.getProperty("stringseverity").equals("Clear")){
          level.append(",1");
      }
      if (!customizedValue.getProperty("category").equals("Desktop")) {
          level.append(",4");
      }
      // appendLevel contributes request attributes for the page's links. Its boolean result is not
      // used here.
      appendLevel(mapping, request, customizedValue, level);
      p = customizedValue;
      request.setAttribute("Level", level.toString());
      // status holds the numeric severity value that SeverityInfo maps from the severity name.
      p.setProperty("status",String.valueOf(SeverityInfo.getInstance().getValue(customizedValue.getProperty("stringseverity"))));
      request.setAttribute("prop",p);
               
      // The mobile client gets only the details view, without event data.
      if(isIphoneClient != null && isIphoneClient.equals("true"))
      {
          request.setAttribute("entity", entity);
          return mapping.findForward("viewAlarmDetails");
      }
            
      if(NmsUtil.getParameter("MOALIAS")!= null && (NmsUtil.getParameter("MOALIAS")).equals("true"))
    	  request.setAttribute("AliasEntry", "true");
      if("yes".equals(isAjax)) { request.setAttribute("rightPanelKey","AlarmDetailsAjax"); }
      else {request.setAttribute("rightPanelKey","AlarmDetails"); }
      request.setAttribute("source", p.getProperty("source"));
      request.setAttribute("eventHeaderList", AlarmViewUtil.getOrderedHeaderList("Events").toArray());      
      // Virtual device alarms look up events with the entity rewritten by actionsForShowingEvents,
      // which can be null when the entity does not start with "1_" or the rewrite fails.
      if (p.getProperty("category").equalsIgnoreCase("VirtualDevice"))
      {
         String entityStr = actionsForShowingEvents(entity);
         request.setAttribute("eventViewData",OpManagerFaultUtil.getInstance().getDataForVms("Events", userName, entityStr,entity));
      }
      else
          request.setAttribute("eventViewData", OpManagerFaultUtil.getInstance().getData("Events", userName, entity));
      // Plugin event data is added on a server whose role is not zero, or when the
      // RootCauseAnalysis add-on is licensed.
      if(NmsUtil.getServerRole()!=0 || LicenseUtil.getInstance().isAddonEnabled("RootCauseAnalysis"))
      {
        request.setAttribute("pluginEventData", OpManagerFaultUtil.getInstance().getPluginEventCountForDevice(p.getProperty("source")));      
        request.setAttribute("pluginEventHeaderList", AlarmViewUtil.getOrderedHeaderList("PluginEvents").toArray());
      }
        // modTime is parsed with the default report date-time format, and its milliseconds are
        // used to look up the path map URL.
        if(isfromIpsla != null &&  isfromIpsla.equals("yes") ) {
                  request.setAttribute("isFromIpsla",isfromIpsla);
                 DateFormat sdf = ReportUtil.getInstance().getDefaultDateTimeformat();                  
                 Date fromDate = null;
                 try{
                 fromDate = sdf.parse(p.getProperty("modTime"));
                 }catch(Exception ex){
                         ex.printStackTrace();
                 }				
                 long millis = fromDate.getTime();
                 String probeId = "";
                 String fwdString = "";
                 // The probe id sits between a fixed prefix and the last underscore.
                 // "IPSLA_VOIP_25_2" and "IPSLA_ECHO_25_2" skip 11 characters and give "25". Any
                 // other entity skips 6, so "IPSLA_25_3" gives "25".
                 if (entity.indexOf("IPSLA_VOIP") != -1){
                   probeId = entity.substring(11, entity.lastIndexOf('_'));
                   fwdString = "voipPropWithHome";
                 }
                 else  {
                         if (entity.indexOf("IPSLA_ECHO") != -1){ 
                                probeId = entity.substring(11, entity.lastIndexOf('_'));
                         }
                         else {
                                 probeId = entity.substring(6, entity.lastIndexOf('_'));
                         }
                         fwdString = "rttPropWithHome";

                 }
                 Map urlmap = IPSLADBUtil.getPathEchoMapUrl(p.getProperty("displayName"),  millis, probeId);
                 request.setAttribute("mapurl",urlmap.get("url"));
                 // An entity ending in "3" adds the Traceroute flag for the view.
                 if(p.getProperty("entity").endsWith("3")) {
                         request.setAttribute("Traceroute","yes");
                 }
                 String isFromDashboard = request.getParameter("isFromDashboard");
                 if(isFromDashboard!= null && isFromDashboard.equals("yes")){
                         request.setAttribute("showAlarmWithEvents","yes");
                         return mapping.findForward(fwdString);
                 }
                  return mapping.findForward("ipslaViewProp");
          }
	  // Both virtualization views check the Delete Object permission and run the right panel
	  // controller before forwarding.
	  if("viDashboard".equals(triggerFrom)) {
		request.setAttribute("authorize", GenericUtility.isAuthorized(userName,domainName,"Delete Object"));	
		request.setAttribute("triggerFrom",triggerFrom);
		RightPanelController.getInstance().perform(request);
		return mapping.findForward("viAlarmPopUp");		
	  }
          else if("viAlarmsTab".equals(triggerFrom)) {
                request.setAttribute("authorize", GenericUtility.isAuthorized(userName,domainName,"Delete Object"));
                request.setAttribute("triggerFrom",triggerFrom);
		request.setAttribute("isAjax","yes");
		RightPanelController.getInstance().perform(request);
                return mapping.findForward("viAlarmDetails");
          }
          // After a Delete the alarm list is shown, since the detail page would describe a removed
          // alarm.
          String oper = request.getParameter("operation");
          if(oper != null && oper.equals("Delete")){
            return mapping.findForward("viewAlarm");
          }
          else{
            String printerFriendly = request.getParameter("printerFriendly");
            if(printerFriendly != null && printerFriendly.equals("true")){
                request.setAttribute("printerFriendly",printerFriendly);
                return mapping.findForward("viewreadOnlyProp");
            }	      
            return mapping.findForward("viewProp");
        }
    }
	/**
	 * Sets the entity, source, severity and methodCall attributes from the request parameters,
	 * saves a note when one is submitted, and lists existing notes for a single entity. The entity
	 * parameter must not be null.
	 */
	private void handleNotes( HttpServletRequest request )
	{
		String entity=request.getParameter("entity");
		request.setAttribute("entity",entity);
                HttpSession session = request.getSession();
		String userName = OpManagerUtil.getInstance().getUserNameWithDomainName((String)session.getAttribute("userName"), (String) session.getAttribute("domainName"));
		//if add button has been clicked .
		String notes = request.getParameter("notes");
		if(request.getParameter("addNote")!= null && notes != null)
		{
			boolean bUpdateStatus = true;
			// Every comma-separated entity is updated even after one fails, and a single failure
			// switches the result to the failure message.
			for(String sEntity : entity.split(",")){
				if( !OpManagerServerUtil.updateNotes(userName,sEntity, notes)){
					bUpdateStatus = false;
				}
			}
			if(bUpdateStatus)
				request.setAttribute("success",NmsUtil.GetString("webclient.fault.alarm.notes.success"));
			else
				request.setAttribute("failure",NmsUtil.GetString("webclient.fault.alarm.notes.failure"));
		}

		// Notes are listed only for a single entity. A multi-entity selection sets no noteProp
		// attribute.
		if(!entity.contains(","))  {
			Properties p = new Properties();
			// Get list of notes and append the title 
			Vector annotations = OpManagerFaultUtil.getInstance().getAnnotation(userName,entity);

			// With no notes, noteProp is an empty Properties object without a title.
			if(annotations != null && annotations.size() > 0 ){ 
				p.setProperty("title",NmsUtil.GetString("webclient.fault.alarm.notes.title.view"));
				p.put("collection",annotations);
			}       
			request.setAttribute("noteProp",p);
		}
		request.setAttribute("methodCall",request.getParameter("methodCall"));
		request.setAttribute("source",request.getParameter("source"));
		request.setAttribute("severity",request.getParameter("severity"));
	}

	/**
	 * Applies Clear, Delete, Ack or UnAck to the entity parameter and stores the outcome message
	 * under "success". Any other operation value leaves no message. Exceptions are printed and
	 * swallowed.
	 */
	private void performOperation(HttpServletRequest request, Properties customizedValue){
		try{
			String operation = request.getParameter("operation");
			String userName = (String)request.getSession().getAttribute("userName");
			String domainName = (String)request.getSession().getAttribute("domainName");
			String source = customizedValue.getProperty("source");
			String entity = request.getParameter("entity");
			String message = null;
			String action = request.getParameter("action");
			String username_apm =OpManagerUtil.getInstance().getUserNameWithDomainName(userName, domainName);
			if(operation.equals("Clear")){
				// actionForClearOrDeleteAlarm signals success with the string "true". Only a
				// successful Clear is also passed to the external alarm call.
				String status = AlarmViewUtil.getInstance().actionForClearOrDeleteAlarm(source,entity,"Clear",OpManagerUtil.getInstance().getUserNameWithDomainName(userName, domainName));
				if(status.equals("true")) {
					message = NmsUtil.GetString("webclient.fault.alarm.clear.status.success");
					try{
						AppManagerRequestUtil.alarmActions("ClearAlarm", username_apm, entity);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				else {
					message = NmsUtil.GetString("webclient.fault.alarm.clear.status.failure");
				}
			}
			else if(operation.equals("Delete")) {
				String status = AlarmViewUtil.getInstance().actionForClearOrDeleteAlarm(source,entity,"Delete",OpManagerUtil.getInstance().getUserNameWithDomainName(userName, domainName));
				if(status.equals("true")) {
					message = NmsUtil.GetString("webclient.fault.alarm.delete.status.success");
				}
				else {
					message = NmsUtil.GetString("webclient.fault.alarm.delete.status.failure");
				}
			}
			else if(operation.equals("Ack")) {
				// The acknowledge value sent is the request's action parameter, not a value
				// implied by the operation name. The owner below is set whether or not the update
				// succeeded.
				if(handleAckUnAck(entity, action, userName,domainName)){
					acknowledged.set(true);
					message = NmsUtil.GetString("webclient.fault.alarm.acknowledge.status.success");
					try{
						AppManagerRequestUtil.alarmActions("PickupAlarm", username_apm, entity);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				
				}
				else
					message = NmsUtil.GetString("webclient.fault.alarm.acknowledge.status.failure");
				customizedValue.setProperty("owner",userName);				
			}
			else if(operation.equals("UnAck"))
			{
				if(handleAckUnAck(entity, action, userName,domainName)){
					unacknowledged.set(true);
					message = NmsUtil.GetString("webclient.fault.alarm.unacknowledge.status.success");
					try{
						AppManagerRequestUtil.alarmActions("UnpickupAlarm", username_apm, entity);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				else
					message = NmsUtil.GetString("webclient.fault.alarm.unacknowledge.status.failure");
				// After UnAck the owner reads "Unacknowledge", which alarmProperties maps to level
				// "3" when no flag is set.
				customizedValue.setProperty("owner","Unacknowledge");
			}   
			if(message != null)
				request.setAttribute("success",message);
		}catch(Exception e){
			e.printStackTrace();
		}
        finally{
            // Clears the per-thread data that the alarm utilities keep, so a pooled thread does
            // not carry it into the next request.
            OpmThreadLocal.remove();
        }
	}

	/**
	 * Builds one update per comma-separated entity, each with the entity, the Acknowledge value
	 * and the user joined to its domain, and sends them all in one updateAlerts call whose result
	 * is returned. StringTokenizer skips empty tokens, so "a,,b" yields two updates and an empty
	 * string yields none.
	 */
	private boolean handleAckUnAck(String selectedEntity, String action, String userName,String domainName){

		StringTokenizer stringtokenizer = new StringTokenizer(selectedEntity, ",");
		Vector vector = new Vector();
		userName = OpManagerUtil.getInstance().getUserNameWithDomainName(userName, domainName);
                 while(stringtokenizer.hasMoreTokens()){
                 Properties properties = new Properties();
                 String token = stringtokenizer.nextToken();
                 properties.put("entity", token);
                 properties.put("Acknowledge", action);
                 properties.put("who", userName);
                 vector.addElement(properties);
                 }
                 return OpManagerFaultUtil.getInstance().updateAlerts(vector);
         }

    /**
     * Prepares the alarm message for display: links, line breaks, backslashes and quotes.
     */
    private void customizeAlarmMessage(Properties alertProp){
    	String message = alertProp.getProperty("message");
    	if(message==null)
    		return;
      	
      	// Messages that already contain "href" are not run through link conversion, which would
      	// wrap existing anchors again.
      	if(!message.contains("href"))
        	message =  OpManagerUtil.getInstance().getUrlString(message);
      	
      	message = Pattern.compile("\\n").matcher(message).replaceAll("<BR>");
      	// Double every backslash
      	message = Pattern.compile("\\\\").matcher(message).replaceAll("\\\\\\\\");
      	// Escaping double quotes keeps the message from ending a double-quoted value in the page.
      	message = message.replaceAll("\"","&quot;");
      	alertProp.setProperty("message",message);

    }

    /**
     * Adds request attributes that drive the alarm page's links, chosen by the alarm code and
     * event type. Any sendMail=true request runs testAction with the profileId parameter, and that
     * result is returned; otherwise the result is false.
     */
    private boolean appendLevel(ActionMapping mapping, HttpServletRequest request, Properties p, StringBuffer sbuf){

        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		PollAPI papi = (PollAPI) NmsUtil.getAPI("PollAPI");
        OpManagerObject opmObj = null;
        String urlDisplayname = "";
        boolean flag = false;
        String ac = p.getProperty("ALARMCODE");
        String eventtype = p.getProperty("EVENTTYPE");
        String os = "";
        String newPolledName="";
        String entity = p.getProperty("entity");

        // URL alarms skip the device lookup, so opmObj stays null and no DNS name or vendor is set
        // for them.
        if(entity.indexOf("_URL_Poll") == -1 && entity.indexOf("_Url") == -1){
            try{
                Object mObj = topo.getByName(p.getProperty("source"));
	            if (mObj instanceof OpManagerObject){
					opmObj = (OpManagerObject)mObj;
					p.setProperty("dnsName",opmObj.getDnsName());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
        }
        //Setting Trap Mapping
        try{
    	        if(eventtype != null && eventtype.trim().equalsIgnoreCase("Trap"))
    			{
            	        try{
    		        		// The trap name is the alarm code after its first five characters,
    		        		// e.g. "abcdeFoo_Bar" gives "Foo_Bar". An underscore in the name marks
    		        		// it as coming from a MIB.
    		        		String trapName = ac.substring(5,ac.length());
            	        	String isFromMib= "false";
		        		if(trapName.indexOf("_") != -1){
                				isFromMib = "true";
                		}
                        request.setAttribute("isFromMib",isFromMib);
                		request.setAttribute("trapName",trapName);
    
                		// When a trap parser with that exact name exists, its id and an edit flag
                		// are added so the page can link to it.
                		DataObject dataObject = DataAccess.get("TrapParsers", new Criteria(new Column("TrapParsers", "NAME"),trapName, Criteria.EQUAL));
                		if(!dataObject.isEmpty())
                		{
					Long pid = (Long)dataObject.getRow("TrapParsers").get("PARSERID");
					request.setAttribute("parserID",pid);
					request.setAttribute("editTrapProcessor","true");
                		}
				}
				catch(Exception excep)
				{
					excep.printStackTrace();
				}
				}
                if(eventtype != null && ac != null && eventtype.indexOf("Threshold")!= -1 ){
                    // Threshold codes for URLs get a URL test link instead of a polled-name
                    // lookup.
                    if(ac.indexOf("THRESHOLD-UP_Url") == -1 && ac.indexOf("THRESHOLD-DOWN_Url") == -1){
                      try{
                          if(opmObj != null) {
                             os = opmObj.getOS();
                             int indexOfAlarmCode = -1 ;
                             newPolledName = p.getProperty("ALARMCODE");
                             // The polled name starts one character after the threshold marker,
                             // whose length is 12 or 14. Example: "THRESHOLD-UP_CPUUtilization"
                             // gives index 0+12=12 and substring(13), which is "CPUUtilization".
                             // When opmObj is null the name keeps the whole alarm code.
                             if(ac.indexOf("THRESHOLD-DOWN") != -1 || ac.indexOf("THRESHOLD-UP") != -1){
                               indexOfAlarmCode = (ac.indexOf("THRESHOLD-UP") == -1 ? (ac.indexOf("THRESHOLD-DOWN")+14) : (ac.indexOf("THRESHOLD-UP")+12) );
                             } else if(ac.indexOf("THRESHOLD_DOWN") != -1 || ac.indexOf("THRESHOLD_UP") != -1){
                               indexOfAlarmCode = (ac.indexOf("THRESHOLD_UP") == -1 ? (ac.indexOf("THRESHOLD_DOWN")+14) : (ac.indexOf("THRESHOLD_UP")+12) );
                             }
                             if(indexOfAlarmCode != -1){
                             newPolledName = newPolledName.substring(indexOfAlarmCode+1,newPolledName.length());
                             }
                          }
                        } catch(Exception e){
                             e.printStackTrace();
                        }
                      
                   }else{
                      request.setAttribute("testURL","true");
                      request.setAttribute("DisplayName",p.getProperty("displayName"));
                      urlDisplayname = p.getProperty("displayName");
                   }

                   try{
                       // On the URL branch newPolledName stays empty, which every poll name
                       // contains. In both branches only the PolledData whose id equals the
                       // entity's text before its first underscore is used, e.g. entity "5012_x"
                       // matches id 5012.
                       Vector polledNames = papi.getPollsForAgent(p.getProperty("source"));                     
                       Enumeration e = polledNames.elements();
                       while(e.hasMoreElements()){
                          String nxt= e.nextElement().toString();
                          if(nxt.indexOf(newPolledName) != -1){
                          boolean pdFlag = false;
                          PolledData pd = papi.getPolledData(nxt);
                          String pdId = String.valueOf(pd.getId());
                          String policy = pd.getPolicyName();
                          String tempEntity = entity.substring(0,entity.indexOf("_") == -1 ? entity.length() : entity.indexOf("_"));
                          if(tempEntity.equals(pdId)){
                            pdFlag = true;
                          }
                          if(pdFlag){
                          // Polls with this policy get no test or edit threshold links.
                          if(!policy.equals("OpManagerUrlStatusPoll")){
                            if(newPolledName.indexOf("\\") != -1) {
                                newPolledName = OpManagerUtil.getInstance().encodeStringforWeb(newPolledName);
                            }
                              request.setAttribute("testLink","/devices/testMonitorLinks.do?requestid=MONITOR&deviceName="+p.getProperty("source")+
                                    "&os="+os+
                                    "&policyName="+pd.getPolicyName()+
                                    "&graphName="+newPolledName);

                                String editThreshold = "/map/EditMonitor.do?requestid=EDIT&deviceName="+p.getProperty("source")+
                                        "&operation=modify"+
                                        "&policyName="+pd.getPolicyName()+
                                        "&pollinterval="+pd.getPeriod()+
                                        "&oid="+pd.getOid()+
                                        "&protocol="+pd.getProtocol()+
                                        "&polledName="+newPolledName+"&os="+os;

                                String adEditThreshold = "/map/EditMonitor.do?requestid=EDIT&deviceName="+p.getProperty("source")+
                                        "&operation=modify"+
                                        "&policyName="+pd.getPolicyName()+
                                        "&polledName="+newPolledName+
                                        "&oid="+pd.getOid();
                                // Hyphenated threshold codes get the full edit link with interval
                                // and protocol. Underscore-style codes get the short link.
                                String editThresholdURL = (ac.indexOf("THRESHOLD-DOWN") == -1 && ac.indexOf("THRESHOLD-UP") == -1 ? adEditThreshold : editThreshold);
                                request.setAttribute("editThreshold",editThresholdURL+"&fromPage=Alarms");
                          }
                        }
                      }
                     }
                   }catch(Exception e){
                        e.printStackTrace();
                  }
                }else if(eventtype == null && ac != null && (ac.indexOf("URL-DOWN")!= -1 || ac.indexOf("URL-UP")!= -1)){
                    request.setAttribute("testURL","true");
                    request.setAttribute("DisplayName",entity.substring(0,entity.indexOf("_URL_Poll")));
                    urlDisplayname = entity.substring(0,entity.indexOf("_URL_Poll"));
                }else if(ac != null && ac.indexOf("ProcessMonitor")!= -1 && ac.indexOf("ProcessMonitor_0_")== -1){
                  long procId = Long.parseLong(entity.substring(entity.lastIndexOf("_")+1));
                  request.setAttribute("editProcThreshold","/map/EditProcesses.do?devicename="+p.getProperty("source")+
                          "&viewAs=edit&id="+procId+"&fromPage=Alarms");
                }else if(ac != null && ac.indexOf("EVENTLOG-ALARM") != -1 )
                {
                    // The rule id follows the last underscore of the alarm code. A missing rule
                    // falls back to the general rules page.
                    int eventRuleId = Integer.parseInt(ac.substring(ac.lastIndexOf("_")+1));
                    EventLogRule ruleObj = EventLogDBUtil.getInstance().getRuleObject(eventRuleId);
                    if(ruleObj!=null)
                    {
			request.setAttribute("EVENTLOGRULENAME",ruleObj.getName());
			int logFileID = ruleObj.getLogFile();
			Properties logFileProps = EventLogDBUtil.getInstance().getLogFileProperties();
			// Log file names are keyed by their numeric id as a string.
			String logFile = logFileProps.getProperty(logFileID+"");
			request.setAttribute("editEventLogRule","/admin/EventLogRulesFromAlarm.do?operation=modify&logFileID="+logFileID+"&ruleID="+eventRuleId+"&logFile="+logFile+"&fromPage=Alarms");
                    }
                    else
                      request.setAttribute("editEventLogRule","/admin/EventLogRules.do");

                }
                else if(ac != null && ac.indexOf("SYSLOG-ALARM") != -1 )
                {
                    // The syslog rule id is parsed the same way. A rule object without a
                    // SYSLOGRULESLIST row links to the rules list page.
                    long sysLogRuleId = Long.parseLong(ac.substring(ac.lastIndexOf("_")+1));
                    DataObject ruleDO = SysLogDBUtil.getInstance().getSysLogRuleObjectToModify(sysLogRuleId);
                    try
                    {
                        if(ruleDO != null && ruleDO.getRow("SYSLOGRULESLIST")!= null )
                        {
                            request.setAttribute("SYSLOGRULENAME",ruleDO.getRow("SYSLOGRULESLIST").get("RULENAME"));
                            request.setAttribute("editSysLogRule","/admin/SysLogRules.do?operation=modify&ruleid="+sysLogRuleId+"&methodCall=modifyRule&fromPage=Alarms");
                        }
                        else
                        {
                            request.setAttribute("editSysLogRule","/admin/SysLogRules.do?methodCall=showPage&selectedTab=admin&selectedNode=SyslogRules&viewId=SyslogRules&displayName=Syslog Rules");
                        }
                    }
                    catch(Exception e)
                    {
                        System.err.println("Error while getting the first value of SyslogRuleList");
                        e.printStackTrace();
                    }
                }
        }catch(Exception e){
                    e.printStackTrace();
        }

        try{
                // URL alarms resolve the "<displayName>_URL" object instead of the source. The
                // link offers the opposite of the current state: a managed device gets
                // managed=false with the unmanage label. A null device leaves the link ending in
                // "managed=" and sets no actionDisplay.
                ManagedObject device = topo.getByName(p.getProperty("source"));
                if(!urlDisplayname.equals("")){
                      device = topo.getByName(urlDisplayname+"_URL");
                }
                StringBuffer manageUnmanageURL = new StringBuffer("/devices/manageUnmanage.do?keys=");
                if(!urlDisplayname.equals("")){
                    manageUnmanageURL.append(urlDisplayname+"_URL&managed=");
                }else{
                manageUnmanageURL.append(p.getProperty("source")+"&managed=");
                }
                        if(device != null)
                        {
                        String action = device.getManaged() ? "false" :"true";
                        String actionDisplay = device.getManaged() ? NmsUtil.GetString("webclient.action.unmanage") : NmsUtil.GetString("webclient.action.manage");
                                manageUnmanageURL.append(action);
                        request.setAttribute("actionDisplay",actionDisplay);
                    }
                    request.setAttribute("manageUnmanage",manageUnmanageURL.toString());
                    String downTime = "";
                            if((Object) device instanceof RegionalServerInfo)
                               request.setAttribute("probe","true");
                    // The availability report link points at the same device or URL object used
                    // for the manage link.
                    downTime = (urlDisplayname.equals("") ? "/reports/deviceAvailability.do?deviceName="+p.getProperty("source")+"&period=4" :
                            "/reports/deviceAvailability.do?deviceName="+urlDisplayname+"_URL&period=4");
                                request.setAttribute("showDown",downTime);
            }catch(Exception e){
             e.printStackTrace();
        }


        // The vendor name is available only when the source resolved to the topology object type
        // checked at the top of this method.
        if(opmObj != null){
            String vendor = OIDDataUtil.getInstance().getVendorName(opmObj.getName());
            request.setAttribute("vendorName",vendor);
        }

        String mail = request.getParameter("sendMail");
    	String profileId = request.getParameter("profileId");
        if(mail !=null && mail !="" ){
      	  if(mail.equals("true")){
                flag = testAction(entity,profileId);
	}
        }

        return flag;
   }
    
    /**
     * Sends the alert for entity through the notification profile's filter action. A failed alert
     * lookup leaves the alert null and the notification is still attempted. The result is true
     * only when notify does not throw.
     */
    public boolean testAction(String entity,String profileId){

        NotificationHandler notifHandler = NotificationHandler.getInstance();
        boolean flag = false;
        Alert alt = null;
 	AlertAPI alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        try{
        alt = alertAPI.getAlert(entity);
        }
        catch(Exception e){
        e.printStackTrace();
        }
        try{
            notifHandler.notify(NotificationFilter.getInstance().getFilterAction(profileId), profileId, alt);
            flag = true;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return flag;
}

/**
 * For entities starting with "1_", returns the entity cut at its first "_-1", with underscores
 * marked as "_#" and the trailing id replaced by a name. Other entities give null, and any
 * exception also gives null. Example: "1_cpu_77_-1_abc" becomes "1_#cpu_#77_#-1_#abc", is cut to
 * "1_#cpu_#77", and returns "1_#cpu_#" followed by the name for id 77.
 */
private static String actionsForShowingEvents(String entity)
{
    String oldEntity        =           null;
    String entityID         =           null;
    String entityName     =           null;
    String[] splitTokens    =           null;
    int length              =           0;
    try
    {
                    if(!entity.startsWith("1_"))
                    {
                        return null;
                    }
                    Matcher mat = REPLACE_UNDERSCORE.matcher(entity); // mark every underscore as "_#" so the entity can be split on "_#-1"
                    StringBuffer sb = new StringBuffer();
                    while(mat.find())
                    {
                        mat.appendReplacement(sb,"_#");
                    }
                    mat.appendTail(sb);
                    oldEntity = sb.toString();
                    splitTokens =  SPLIT_HASH.split(oldEntity);
                    if(splitTokens != null )
                    {
                        oldEntity = splitTokens[0];
                    }
                    // length becomes the index just after the last '#', so entityID is the text
                    // from there to the end, e.g. 8 and "77" in the example above.
                    entityID            =           oldEntity.substring( length = oldEntity.lastIndexOf('#')+1);
                    StringBuilder builder   =           new StringBuilder(oldEntity);
                    // Deleting one character and then replacing from the same index to the end
                    // replaces the whole id with the name.
                    builder.deleteCharAt(length);
                    if(oldEntity.contains("dsStatsFreespace"))
                    {
                        // Datastore free-space entities resolve their id as a datastore. Others
                        // use the virtualization entity lookup. A non-numeric id makes
                        // Long.valueOf throw, and the method then returns null.
                        entityName  =   VMMonitorDBUtil.getDataStoreName(Long.valueOf(entityID));
                    }
                    else
                        entityName  =   VIEntityUtil.getEnityNameFromID(entityID);
                    // When no name is found the id itself is kept, so the text ends as it began.
                    if(entityName==null)
                    {
                        entityName=entityID;
                    }
                    builder.replace(length,builder.length(),entityName);
                    return builder.toString();
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
        return null;
    }
}
}
