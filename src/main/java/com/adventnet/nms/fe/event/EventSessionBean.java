package com.adventnet.nms.fe.event;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;

import java.rmi.RemoteException;

/**
 * The event views: pages of the events in EventTable and the properties of a view.
 */
public interface EventSessionBean
{
    /** The page of events the criteria ask for. */
    public ViewData getData(ViewCriteria viewCriteria) throws RemoteException, CustomViewException;

    /** The properties (display name) of the event view viewId. */
    public CustomViewProperties getViewProperties(String userName, String viewId) throws RemoteException, CustomViewException;
}
