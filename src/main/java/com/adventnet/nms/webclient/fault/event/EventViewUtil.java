package com.adventnet.nms.webclient.fault.event;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.fe.event.EventFE;
import com.adventnet.nms.fe.event.EventSessionBean;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.common.StatusIconConfigurationPopulator;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/** This class performs the actual data fetching from the FE Layer
 */
public class EventViewUtil 
{	
    /**
     * Shared through the single instance. It stays null while the event module is not initialized,
     * because that failure is only logged; getInstance then tries again.
     */
    private static EventSessionBean eventSession =  null;
    private static EventViewUtil handle = null;
    /**
     * Upper bound on rows read by fetchEventData.
     */
    private static int MAX_EVENTSCOUNT=1000;

    private EventViewUtil(){

	 if(eventSession == null){

	    try{
		 eventSession  = EventFE.getEventSession();
	    }
	    catch(ModuleNotInitializedException e){
		 NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingeventsession"),e);
	    }
	}
    }
    /** Returns an event handle, creates one if don't exist
    * @Returns EventViewUtil object handle
    */ 
    public static EventViewUtil getInstance(){

	    // Not synchronized, so concurrent first calls may each construct an instance. The
	    // constructor fetches a session only while eventSession is still null.
	    if( handle == null || eventSession == null )
	    {
		    handle = new EventViewUtil();
	    }
	    return( handle );
    } 
    /** This method forwards the arguments to FE Layer to get the
     * applicable Events. After that, some custom properties are
     * added to the fetched Events 
     * @param viewId Event View Id
     * @param viewLength Number of Events to be fetched
     * @param fromIndex Start index for fetching Events
     * @param orderByColumn Event Table property by which the Events are to be sorted
     * @param isAscending Sorting order, i.e its Ascending or descending
     * @param userName Name of the loggedIn user
     * @param domainName NetClient domainName of the user
     * @param criteria Criteria specified while fetching records
     * @see com.adventnet.nms.fe.event.EventFE
     * @see com.adventnet.nms.fe.common.ViewData
     */
    public ViewData fetchEventViewData(String viewId,String viewLength,String fromIndex,String orderByColumn,String isAscending,String userName,String domainName,Properties criteria )
                           throws CustomViewException    {

    		// orOperation is passed as false.
    		return fetchEventViewData(viewId,viewLength,fromIndex,orderByColumn,isAscending,userName,domainName,criteria,false);
    }

    
    public ViewData fetchEventViewData(String viewId,String viewLength,String fromIndex,String orderByColumn,String isAscending,String userName,String domainName,
                                        Properties criteria, boolean orOperation )
                           throws CustomViewException    {

        // viewLength and fromIndex must be numeric strings, or parseInt throws
        // NumberFormatException.
        ViewData viewData = getData(viewId,Integer.parseInt(viewLength),Integer.parseInt(fromIndex),orderByColumn,isAscending,userName,domainName,criteria,orOperation);
        Vector data = null;
        // getData returns null after a RemoteException. That null is returned to the caller
        // unchanged.
        if(viewData!= null)
        {
            data = viewData.getData();
        }
	    if(data != null )
	    {
            customizeViewProperties(userName,data);
	    }
	    return viewData;
    }

    /**
     * Rewrites each row in place for display. A row that fails is logged, keeps any changes
     * already made, and the loop goes on.
     */
    private void customizeViewProperties( String userName,Vector viewCollection)
    {
	    Properties eventProps = null;
	    for(int i=0;i<viewCollection.size();i++)		{
	        try{
	            eventProps  = (Properties)viewCollection.elementAt(i);
	            // Must run before severity is replaced below, since the icon lookup needs the raw
	            // value.
	            eventProps.setProperty("imgsrc",getStatusImage(eventProps.getProperty("severity")));
		    eventProps.setProperty("severity",WebClientUtil.getStringStatus(eventProps.getProperty("severity")));
		    String time = eventProps.getProperty("time");
		    if(time != null){
		    	eventProps.setProperty("time",ReportUtil.getInstance().formatDefaultTime(Long.parseLong(time)));
		    }
	        }
	        catch(Exception e)
	        {
	            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.propertycustomization"),e);
	        }
	    }
    }

    private ViewData getData(String viewId,int viewLength,int fromIndex,String orderByColumn,String isAscending,String userName,String domainName,Properties criteriaProps,boolean orOperation )
                      throws CustomViewException {
        
        ViewData viewData = null;
        ViewCriteria viewCriteria = null;
        try {
            viewCriteria = getViewCriteria(userName,domainName,viewId,viewLength,fromIndex,orderByColumn,isAscending,criteriaProps,orOperation);
            // A RemoteException is logged and gives null. A CustomViewException is logged and
            // rethrown so the caller can show its message.
            viewData = eventSession.getData(viewCriteria);
            return viewData;
        }catch(RemoteException e) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingdata"),e);
            return null;
        }
        catch(CustomViewException cve) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("webclient.fault.eventlist.exception.gettingdata"),cve);
                throw cve;
           }
    }

    protected ViewCriteria getViewCriteria(String userName,String domainName,String viewId,int viewLength,int startIndex,String orderByColumn,String isAscending,Properties criteria,boolean orOperation) {

        ViewCriteria viewCriteria = new ViewCriteria(userName,domainName,viewId);
        viewCriteria.setViewLength(viewLength);
        viewCriteria.setFromIndex(startIndex);
        viewCriteria.setOrderbyColumn(orderByColumn);
        viewCriteria.setCriteria(criteria);
        // new Boolean(String) is true only for "true", ignoring case. A null or any other text
        // gives descending order.
        viewCriteria.setAscendingOrder(new Boolean(isAscending));
        viewCriteria.setAdjustFromIndex(true);
        viewCriteria.setPerformOR(orOperation);
        return viewCriteria;
    }

    /** The Properties present in Event Table are obtained from RelationalUtil
     * @see com.adventnet.nms.store.relational.RelationalUtil
     */ 
    public Properties getAllPropertyKeys()
    {
            Properties prop = new Properties();
            // Each column name maps to itself. ownerName is never in the result, and removing an
            // absent key does nothing.
            Vector columns = RelationalUtil.getAllColumnsOfModule("EventDB");
            if(columns != null)
            {
                int size = columns.size();
                for(int i=0;i<size;i++)
                {
                    prop.setProperty((String)columns.elementAt(i),(String)columns.elementAt(i));
                }
            }
            prop.remove("ownerName");
            return prop;
    }

    /** returns the icon images for the different possible severities
     * @Returns imgSrc String of the different Severity Events
     */
    private String getStatusImage ( String severity)
    {
	String img = null;
	// A null severity gives a null image.
	if(severity != null)	{
	    img = StatusIconConfigurationPopulator.getInstance().getStatusImage(severity);
	}
	return img;
    }

    /** This method returns the DisplayName for the event custom view id obtained form FE.
     * @param userName Name of the loggedIn user
     * @Returns displayName String Event View displayName 
     */  
    public String getDisplayName(String userName,String viewId)
           throws  CustomViewException
    {
    	// Lookup failures are logged, not thrown, so the caller gets "" in that case.
    	String displayName = "";
    	try{
    		CustomViewProperties viewProps = eventSession.getViewProperties(userName,viewId);
    		displayName = viewProps.getViewName();
    	}catch(RemoteException rme){
    		NmsLogMgr.EVENTERR.fail("Exception In EventViewUtil while getting displayName: ",rme);
    	}
    	catch(CustomViewException cve){
    		NmsLogMgr.EVENTERR.fail("Exception In EventViewUtil while getting displayName: ",cve);
    	}
    	
    	return displayName;
    }
	
	/** This method runs the given query and returns the Trap records,
	* at most MAX_EVENTSCOUNT of them
	* @param sqlQry SQL Query used to fetch the Trap records
	* @param userName Name of the loggedIn user
	* @Returns eventHistory Vector containing Trap records
	*/ 
	public Vector fetchEventData(String sqlQry,String userName){
		
		Vector eventHistory=new Vector();
		Statement stat = null;
		ResultSet rs = null;
		try{
			// Columns are read by position. The query must select SOURCE, SEVERITY, CATEGORY,
			// TTIME, TEXT, ID, ENTITY, DISPLAYNAME in that order.
			stat = NmsUtil.relapi.query(sqlQry, true);
			rs = stat.getResultSet();
			int eventsCount=0;
			while(rs.next()){
				Properties eventProps = new Properties();
				eventProps.setProperty("entity",rs.getString(7));
				eventProps.setProperty("category",rs.getString(3));
				eventProps.setProperty("source",rs.getString(1));
				eventProps.setProperty("displayName",rs.getString(8));
				// TTIME must parse as a long. Otherwise the exception ends the read, keeping the
				// rows already added.
				eventProps.setProperty("time",ReportUtil.getInstance().formatDefaultTime(Long.parseLong(rs.getString(4))));
				eventProps.setProperty("text",rs.getString(5));
				eventProps.setProperty("id",rs.getString(6));
				// The icon is looked up by the severity string, and the name below by its int
				// value.
				eventProps.setProperty("imgsrc",StatusIconConfigurationPopulator.getInstance().getStatusImage(rs.getString(2)));
				eventProps.setProperty("severity",SeverityInfo.getInstance().getName(rs.getInt(2)));
				eventHistory.addElement(eventProps);
				eventsCount++;
				// Reading stops at MAX_EVENTSCOUNT (1000) rows, whatever the query returns.
				if(eventsCount==MAX_EVENTSCOUNT){
					break;
				}
			}
		}catch (Exception exp) {
			// Any failure is logged and the rows gathered so far are returned. The result is never
			// null.
			OpManagerLogger.printErr(1, "EventViewUtil --> Problem in fetching Event entries , tables might be empty.", exp);
		} finally {
			// ResultSet and Statement are closed in separate try blocks, so a failure closing one
			// does not skip the other.
			try{
				if( rs != null )
					rs.close();
			} catch(Exception exp) {}
			try {
				if( stat != null ) {
					stat.close();
				}
			}
			catch(Exception exp) {}

		}
		return eventHistory;	
	}
}
