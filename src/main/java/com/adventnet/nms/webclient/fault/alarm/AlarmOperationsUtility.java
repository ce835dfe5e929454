/*
 * Wraps the alert API for the web client's alarm pages. It reads an alarm's properties and
 * reshapes them for display, lists the other alarms of its group, and runs pick, unpick, clear and
 * delete. It also serves note updates, history, annotations and a merged timeline. One shared
 * instance holds two AlertAPI handles from the same lookup: alertSession serves reads and note
 * updates, and apiHandle serves the check-out operations and is fetched again if it is null. Each
 * check-out operation acts on the checked-out alert, unlocks it in a finally block and reports the
 * outcome as a string.
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertHistory;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.webclient.common.StatusIconConfigurationPopulator;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public class AlarmOperationsUtility
{
	/** Holds the handle of alarm list session we encapsulated */
	private AlertAPI alertSession = null;
	/**
	 * Created on the first successful getInstance call and returned on every later one.
	 */
	private static AlarmOperationsUtility handle = null;
	/**
	 * Maps a severity value, held as a string, to its icon. It is read once in the constructor and
	 * used by customizeTheProperties for both the current and the previous severity.
	 */
	private Properties statusVsIcon = null;
	/**
	 * Second AlertAPI handle, used by pick, unpick, clear and delete. Unlike alertSession,
	 * checkApiInitialized fetches it again whenever it is null.
	 */
	private AlertAPI apiHandle =  null;
	
	/**
	 * Private constructor for initializing the API handle
	 */
	private AlarmOperationsUtility ()
	{
		// In a fresh instance the field is still null, so the lookup always runs; a failed lookup
		// is logged and leaves the field null.
		if ( alertSession == null )
		{
			// get a handle to the alarmlist session
			try
			{
				alertSession = ( AlertAPI ) NmsUtil.getAPI ( "AlertAPI" );
			}
			catch ( Exception e )
			{
				NmsLogMgr.MISCERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmlist.exception.gettingalertsessio" ), e );
			}
		}

		// The populator instance is obtained before the static status-to-icon configuration is
		// read, and the returned instance itself is not kept.
		StatusIconConfigurationPopulator.getInstance();
		statusVsIcon = StatusIconConfigurationPopulator.getStatusVsIconConfiguration();
		// This second lookup is outside any try block. An exception here propagates out of the
		// constructor and out of getInstance, which leaves handle null, so the next getInstance
		// call builds a new instance.
		apiHandle = ( AlertAPI ) NmsUtil.getAPI ( "AlertAPI" );
		
		if(apiHandle == null)
		{
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Unable to Get the AlertAPI handle from the AlarmOperationsUtility"),null);
		}
	}
	
	/**
	 *returns an instance of the AlarmOperationsUtility bean 
	 */
	public static AlarmOperationsUtility getInstance()
	{
		if(handle == null)
		{
			handle = new AlarmOperationsUtility();
		}
		return handle;
	}
	/**
	 * Returns true when apiHandle is usable, fetching it once more if it is still null. Each
	 * check-out operation calls this first and returns the fixed string API_NOT_INITIALIZED on
	 * false, without touching the alert.
	 */
	private boolean checkApiInitialized()
	{
		boolean status = true;
		if (apiHandle== null)
		{
			apiHandle= (AlertAPI) NmsUtil.getAPI ( "AlertAPI" ) ;
			if(apiHandle== null)
			{
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Unable to Get the AlertAPI handle from the AlarmOperationsUtility"),null);
				status =  false;
			}
		}
		return status;
	}
	/**
	 * returns the AlertProperties for the given alarm/alarmInst
	 */
	public Properties getAlertProperties(String userName,String entity)
	{
		// Stays null if the lookup throws. A RemoteException is logged and any other exception is
		// only printed, so callers must handle a null result.
		Properties rawData = null;

		try
		{
			rawData = alertSession.getPropertiesOfObject(entity);
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.gettingalertproperties" ), re );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return rawData;		
	}

	/**
	 * customize the properties and return the changed property object
	 */
	public Properties customizeTheProperties(String userName,Properties custProp)
	{
		// createTime and modTime are removed and put back as formatted text, so both must hold
		// decimal long strings, otherwise Long.parseLong throws out of this method.
		custProp.setProperty("createTime",ReportUtil.getInstance().formatDefaultTime(Long.parseLong((String)(custProp.remove("createTime")))));
		custProp.setProperty("modTime",ReportUtil.getInstance().formatDefaultTime(Long.parseLong((String)(custProp.remove("modTime")))));
		// A null or empty previous-severity label is shown as a dash.
		String previousSeverity = custProp.getProperty("stringpreviousseverity");
		if( (previousSeverity == null) || (previousSeverity.equals("")))
		{
			custProp.setProperty("stringpreviousseverity","-");
		}		
		String groupName = custProp.getProperty("groupName");
		if( groupName == null)
		{
			custProp.setProperty("groupName","-");
		}
		// who is renamed to owner, with a dash when it is absent.
		String who = (String)custProp.remove("who");
		if ( who == null )
		{
			custProp.setProperty("owner","-");
		}
		else
		{
			custProp.setProperty("owner",who);
		}
		// previousSeverity holds a severity key whose icon goes to prestatusImg. A missing key and
		// the value "-1" both give "-", and any other value is looked up in statusVsIcon.
		String previousSeverityImg = (String)custProp.remove("previousSeverity");
		if(previousSeverityImg != null)
		{
			if(!previousSeverityImg.equals("-1"))
			{
				custProp.setProperty("prestatusImg",statusVsIcon.getProperty(previousSeverityImg));
			}
			else
			{
				custProp.setProperty("prestatusImg","-");
			}
		}
		else
		{
			custProp.setProperty("prestatusImg","-");
		}
		// These keys are dropped from the result. The caller's object is changed in place and is
		// the same object that is returned.
		custProp.remove("id");
		custProp.remove("notes");
		custProp.remove("stage");
		
		// severity is removed and replaced by its icon under currentstatusImg.
		custProp.setProperty("currentstatusImg",statusVsIcon.getProperty((String)custProp.remove("severity")));
		return custProp;
	}

	/**
	 * returns a property object which contains alarms other than this alarm
	 * of the same group
	 */

	public Properties getOtherFailures(String userName,String entity, String groupName)
	{
		// Maps each other object name in the group to a small Properties holding its severity
		// label and message. If an exception occurs, the entries gathered so far are still
		// returned, possibly none.
		Properties failures = new Properties();
		Properties resultProp = null;
		Properties toGet = new Properties(); // props to pass the group name to get the other failures
		toGet.put ( "groupName", groupName );

		try
		{
			Vector resultVector = alertSession.getObjectNamesWithProps(toGet); // gets all the failures of that group
			// skip the current entity from being displayed
			resultVector.remove(entity); // remove the current entity by equating the objectname which is the alarmInstID
			int size = resultVector.size();
			for(int i=0;i<size;i++)
			{
				resultProp = alertSession.getPropertiesOfObject((String)resultVector.elementAt(i));
				Properties otherFailures = new Properties();
				// remove is used to read each value, and the fetched property set is not kept
				// after the pass.
				otherFailures.setProperty("severity",(String)resultProp.remove("stringseverity"));
				otherFailures.setProperty("message",(String)resultProp.remove("message"));
				failures.put(resultVector.elementAt(i),otherFailures);
			}
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.MISCERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.gettingotherfailures" ), re );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return failures;
	}
	
	/**
	 * check out the specified alarm and pick it up if its possible
	 * returns "true" if success and a failure message otherwise
	 */
	public String pickTheAlert(String userName,String entity)
	{
		if(!checkApiInitialized())
		{
			return "API_NOT_INITIALIZED";
		}
		
		Alert alertToPick= null;
		// The status stays "true" unless a catch block replaces it, including when nothing could
		// be checked out.
		String pickUpStatus = "true";
		try
		{
			// When the check-out returns null, no pick is attempted and the status remains "true".
			alertToPick = apiHandle.checkOutIfAvailable(entity);
			if(alertToPick != null)
			{
				apiHandle.pickUpAlert(alertToPick,userName,true);
			}
		}
		catch ( AccessDeniedException ade )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.pickingalarm" ), ade );
			// Each failure message is the localized prefix followed by the exception's own
			// message, so callers detect success only by comparing with "true".
			pickUpStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ade.getMessage();
		}
		catch ( UserTransactionException ute )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.pickingalarm" ), ute );
			pickUpStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ute.getMessage();
		}
		catch ( TimeoutException toe )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.pickingalarm" ), toe );
			pickUpStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+toe.getMessage();
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.pickingalarm" ), re );
			pickUpStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+re.getMessage();
		}
		catch ( FaultException fe )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.pickingalarm" ), fe );
			pickUpStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+fe.getMessage();
		}
		finally
		{
			// unlock runs on every path past the initialization check, including when the
			// check-out returned null or threw. Its exceptions are swallowed so they cannot
			// replace the status being returned.
			try
			{
				apiHandle.unlock(alertToPick);
			}
			catch (RemoteException re)
			{
				// unlock failures are ignored
			}
			catch (FaultException fe)
			{
				// unlock failures are ignored
			}
		}
		return pickUpStatus;
	}

	/**
	 * check out the specified alarm and unpick it if its possible
	 * returns "true" if success and a failure message otherwise
	 */
	public String unPickTheAlert(String userName,String entity)
	{
		// Same sequence as pickTheAlert, with unPickAlert in place of pickUpAlert: the same
		// initialization check, check-out, status strings and unlock in finally.
		if(!checkApiInitialized())
		{
			return "API_NOT_INITIALIZED";
		}
				
		Alert alertToUnpick = null;
		String unPickStatus = "true";
		try
		{
			alertToUnpick = apiHandle.checkOutIfAvailable(entity);
			if(alertToUnpick != null)
			{
				apiHandle.unPickAlert(alertToUnpick,userName,true);
			}
				
		}
		catch ( AccessDeniedException ade )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.unpickingalarm" ), ade );
			unPickStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ade.getMessage();
		}
		catch ( UserTransactionException ute )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.unpickingalarm" ), ute );
			unPickStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ute.getMessage();
		}
		catch ( FaultException fe )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.unpickingalarm" ), fe );
			unPickStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+fe.getMessage();
		}
		catch ( TimeoutException toe )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.unpickingalarm" ), toe );
			unPickStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+toe.getMessage();
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.unpickingalarm" ), re );
			unPickStatus = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+re.getMessage();
		}
		finally
		{
			try
			{
				apiHandle.unlock(alertToUnpick);
			}
			catch (RemoteException re)
			{
				// unlock failures are ignored
			}
			catch (FaultException fe)
			{
				// unlock failures are ignored
			}
		}
		return unPickStatus;
	}

	/**
	 * clear the specified alarm
	 * returns "true" if success and a failure message otherwise
	 */

	public String clearTheAlert(String userName,String entity)
	{
		if(!checkApiInitialized())
		{
			return "API_NOT_INITIALIZED";
		}
		
		Alert alertToClear = null;
		String status = "true";
		try
		{
			// Uses checkOut with a second argument of 5 rather than checkOutIfAvailable. A null
			// result skips the clear and leaves the status "true".
			alertToClear = apiHandle.checkOut(entity,5);
			if(alertToClear != null)
			{
				apiHandle.clearAlert(alertToClear,true);
			}
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.clearingalarm" ), re );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+re.getMessage();
		}
		catch ( FaultException fe )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.clearingalarm" ), fe );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+fe.getMessage();
		}
		catch ( TimeoutException toe )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.clearingalarm" ), toe );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+toe.getMessage();
		}
		catch ( AccessDeniedException ade )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.clearingalarm" ), ade );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ade.getMessage();
		}
		catch ( UserTransactionException ute )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.clearingalarm" ), ute );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ute.getMessage();
		}
		finally
		{
			try
			{
				apiHandle.unlock(alertToClear);
			}
			catch (RemoteException re)
			{
				// unlock failures are ignored
			}
			catch (FaultException fe)
			{
				// unlock failures are ignored
			}
			
		}
		return status;
	}

	/**
	 * delete the specified alarm
	 * returns "true" if success and a failure message otherwise
	 */
	public String deleteTheAlert(String userName,String entity)
	{
		if(!checkApiInitialized())
		{
			return "API_NOT_INITIALIZED";
		}
				
		String status = "true";
		
		Alert alertToDelete = null;
		
		try
		{
			// Same check-out pattern as pick. The alert object is still passed to unlock after
			// deleteAlert has run.
			alertToDelete = apiHandle.checkOutIfAvailable(entity);
			if(alertToDelete != null)
			{
				apiHandle.deleteAlert(alertToDelete,true);
			}
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.deletingalarm" ), re );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+re.getMessage();
		}
		catch ( FaultException fe )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.deletingalarm" ), fe );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+fe.getMessage();
		}
		catch ( TimeoutException toe )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.deletingalarm" ), toe );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+toe.getMessage();
		}
		catch ( AccessDeniedException ade )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.deletingalarm" ), ade );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ade.getMessage();
		}
		catch ( UserTransactionException ute )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.deletingalarm" ), ute );
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ute.getMessage();
		}
		finally
		{
			try
			{
				apiHandle.unlock(alertToDelete);
			}
			catch (RemoteException re)
			{
				// unlock failures are ignored
			}
			catch (FaultException fe)
			{
				// unlock failures are ignored
			}
		}
		return status;
	}

	/**
	 * sets the given annotation to this alarm returns true if successful
	 * false if not
	 */

	public boolean setAlertAnnotation(String userName,String entity, String notes)
	{
		// Becomes true only when updateNotes returns without throwing. This goes through
		// alertSession and does not check out or unlock the alert.
		boolean alertAnnotated = false;

		try
		{
			alertSession.updateNotes ( entity, userName, notes );
			alertAnnotated = true;
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.updatingnotes" ), re );
		}

		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return alertAnnotated;
	}

	/**
	 * returns a vector of properties each containing the properties of an 
	 * annotation
	 */
	
	public Vector getAlertAnnotationNotes(String userName,String entity)
	{
		// Returns one Properties per annotation, in the reverse of the order getAnnotation gives
		// them, with notes made HTML-ready and modTime formatted. A failed or null lookup yields
		// an empty vector.
		Vector annotationVector = null;
		Vector retVect = new Vector();
		try
		{
			annotationVector = alertSession.getAnnotation(entity);
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.gettingannotation" ), re );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		if(annotationVector == null)
		{
			return retVect;
		}
		int size = annotationVector.size();
		int i;
				// Walking from the last index down reverses the order. Each element must be an
				// AlertAnnotation whose modTime property parses as a long.
				for(i=(size-1) ; i>=0 ;i--)
		{
			AlertAnnotation altan =  (AlertAnnotation) annotationVector.elementAt(i);
			Properties annProp = altan.getProperties();
			String annotation ="";
			// Notes are escaped before the "<br>" tags are added, so those tags stay live markup
			// while user text cannot add its own. Example: "a<b\nc" becomes "a&lt;b<br>c".
			String notes = escapeHtml(annProp.getProperty("notes"));
			
			// Turn the line breaks of the notes into <br> tags

			if(notes.indexOf("\n") == -1)
			{
					annotation = notes;	
			}
			else
			{
				// Each pass cuts the text at its first newline and appends that piece plus a <br>
				// tag.
				while (notes.indexOf("\n") != -1)
				{
					int j = notes.indexOf("\n");
					String modStr = notes.substring(0,j);
					annotation = annotation + modStr + "<br>";
					notes = notes.substring(j+1,notes.length());
				}
				// The text after the last newline is appended once, with no trailing tag.
				annotation = annotation + notes;
			}
			
			annProp.setProperty("notes",annotation);
			// The annotation's own property set is edited and added to the result.
			annProp.setProperty("modTime",ReportUtil.getInstance().formatDefaultTime(Long.parseLong(annProp.getProperty("modTime"))));
			retVect.addElement(annProp);
			
		}
 
		return retVect; 
	}

	/**
	 * returns a vector of properties, each containg the properties of 
	 * each single alert history
	 */
	
	public Vector getAlertHistory(String userName,String entity)
	{
		// Returns one Properties per history record, in the reverse of the order getHistory gives
		// them, with only modTime rewritten as formatted text. A failed or null lookup yields an
		// empty vector.
		Vector historyVec = null;
		Vector returnHis = new Vector();
		
		try
		{
			historyVec = alertSession.getHistory(entity);
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.gettinghistory" ), re );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		if(historyVec == null)
		{
			return returnHis;
		}
		
		int size = historyVec.size();
		int i;
		for(i=(size-1) ; i>=0;i--)
		{
			AlertHistory altHistory = (AlertHistory) historyVec.elementAt(i);
			Properties hisProp = altHistory.getProperties();
			hisProp.setProperty("modTime",ReportUtil.getInstance().formatDefaultTime(Long.parseLong(hisProp.getProperty("modTime"))));
			returnHis.addElement(hisProp);
		}
		return returnHis ;
	}
	
	public Vector getAlertMergedNotes(String userName,String entity)
	{
		Vector historyVector = null;
		Vector annotationVector = null;
		
		// Both lookups share one try block. If the history call throws, neither list is used and
		// the result is empty; if only the annotation call throws, the history records are merged
		// alone.
		try
		{
			historyVector = alertSession.getHistory(entity);	
			annotationVector = alertSession.getAnnotation(entity);
		}
		catch ( RemoteException re )
		{
			NmsLogMgr.ALERTERR.fail ( NmsUtil.GetString ( "webclient.fault.alarmdetails.exception.gettingannotationandhistory" ), re );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
				
		Vector returnVector = new Vector();

		// These start as zero-length arrays so that an absent or empty list contributes nothing to
		// the merge.
		long[] historyTimeModified = new long[0] ;
		String[] historyWho = new String[0];
		String[] historyNotes = new String[0];
		
		long[] annotationTimeModified = new long[0];
		String[] annotationWho = new String[0]; 
		String[] annotationNotes = new String[0] ;

		int noOfHistoryElements = 0;
		int noOfAnnotationElements = 0;
		
		if((historyVector != null)&&(historyVector.size()>0))
		{
			noOfHistoryElements = historyVector.size();
			historyTimeModified = new long[noOfHistoryElements];
			historyWho = new String[noOfHistoryElements];
			historyNotes = new String[noOfHistoryElements];

			for(int i = 0; i < noOfHistoryElements;i++)
			{
				AlertHistory altHistory = (AlertHistory) historyVector.elementAt(i);
				historyTimeModified[i] = altHistory.getModTime();
				// History records carry no author here, so who is shown as a dash.
				historyWho[i] = "-";
				
				historyNotes[i] = altHistory.getNotes();	
			}
		}
		
		if(annotationVector != null && annotationVector.size() > 0)
		{
			noOfAnnotationElements = annotationVector.size();
			annotationTimeModified = new long[noOfAnnotationElements];
			annotationWho = new String[noOfAnnotationElements]; 
			annotationNotes = new String[noOfAnnotationElements];

			for(int j = 0;j<noOfAnnotationElements;j++)
			{
				AlertAnnotation altan =  (AlertAnnotation) annotationVector.elementAt(j);
				annotationTimeModified[j] = altan.getModTime();
				annotationWho [j]= altan.getWho();
				annotationNotes[j] = altan.getNotes();
			}
		}

		// The total is the combined count, and each merged array holds exactly one slot per
		// record.
		int total = noOfHistoryElements + noOfAnnotationElements;

		long[] timeMerged = new long[total];
		String[] whoMerged = new String[total];
		String[] notesMerged = new String[total] ;
	
		int i =0;
		int j = 0;
		int k = 0;

		//*************************
		// Merging the two vectors
		//*************************

		while(i+j < total)
		{
			// Two-pointer merge by modification time: i indexes history, j indexes annotations,
			// and i+j is the next output slot. The smaller time goes first. On a tie the history
			// entry wins, because only a strictly greater history time selects the annotation. The
			// output is ascending only if each input list already is. Example: history [10, 30]
			// and annotations [20] fill the slots as 10, 20, 30.
			if( ((i < noOfHistoryElements)) && ((j < noOfAnnotationElements )))
			{
				if(historyTimeModified[i] > annotationTimeModified[j])
				{
					timeMerged[i+j] = annotationTimeModified[j];
					whoMerged[i+j] = annotationWho[j];
					notesMerged[i+j] = annotationNotes[j];
					j++;
				}
				else
				{
					timeMerged[i+j] = historyTimeModified[i];
					whoMerged[i+j] = historyWho[i];
					notesMerged[i+j] = historyNotes[i]; 
					i++;
				}
			}
			else
			{
				// Once one list is used up, the rest of the other is copied in order. Each pass
				// advances exactly one index, so the loop ends after total passes.
				if(i >= noOfHistoryElements)
				{
					if(j < noOfAnnotationElements )
					{
						timeMerged[i+j] = annotationTimeModified[j];
						whoMerged[i+j] = annotationWho[j];
						notesMerged[i+j] = annotationNotes[j];
						j++;
					}
				}
				else
				{
					if(j >= noOfAnnotationElements && (i < noOfHistoryElements))
					{
						timeMerged[i+j] = historyTimeModified[i];
						whoMerged[i+j] = historyWho[i];
						notesMerged[i+j] = historyNotes[i]; 
						i++;
					}
				}
			}
		}

		//*************************************************
		//Adding the merged entries, newest first,
		//into a single properties vector
		//*************************************************
				
		for(k=total-1 ;k >= 0;k--)
		{
			// Reading from the last slot down gives newest first. With the example above, the
			// entries come out as 30, 20, 10.
			Properties mergedNotes = new Properties();
			long modTime = timeMerged[k];

			mergedNotes.setProperty("modTime",ReportUtil.getInstance().formatDefaultTime(modTime));
			mergedNotes.setProperty("who",whoMerged[k]);
		
			// Escaping comes before the newline conversion so the inserted <br> tags stay markup.
			// Example: "x & y\nz" becomes "x &amp; y<br>z".
			String notes = escapeHtml(notesMerged[k]);
			String modStr = "";

			String newlineMarker = "<br>";
			if(notes.indexOf("\n") == -1)
			{
				modStr = notes;
			}
			else
			{
				while (notes.indexOf("\n") != -1)
				{
					int newlineIdx = notes.indexOf("\n");
					String line = notes.substring(0,newlineIdx);
					modStr = modStr + line + newlineMarker;
					notes = notes.substring(newlineIdx+1,notes.length());
				}
				modStr = modStr + notes;
			}
			mergedNotes.setProperty("notes",modStr);
			returnVector.addElement(mergedNotes);
		}

		return returnVector;
	}

	/**
	 * encodes the HTML special characters of the given text
	 */
	private static String escapeHtml(String text)
	{
		// Replaces &, <, >, the double quote and the single quote with entities and copies every
		// other character unchanged. Because & is handled in the same single pass, existing entity
		// text such as &lt; is escaped again to &amp;lt;.
		if (text == null)
		{
			return null;
		}
		// Sized to the input length as a starting capacity. It grows as entities are appended,
		// e.g. "a<b" becomes "a&lt;b", six characters from three.
		StringBuffer buf = new StringBuffer(text.length());
		for (int n = 0; n < text.length(); n++)
		{
			char c = text.charAt(n);
			switch (c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
