package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.OpmThreadLocal;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * <p>
 * This class is responsible for all the actions functionality available in the
 * Alarm view. Each action available will have single methods mapped with it.
 * </p>
 */

public class AlarmViewDispatchAction extends DispatchAction {

    /**
     * This method is responsible for clearing the selected alarms in the alarm
     * view. The selected alarms come as a comma separated list. If any alarm
     * could not be cleared, the successful and failed alarms are set in the
     * request and the "responsePage" forward is returned; otherwise the
     * "viewAlarm" forward is returned.
     */
    public ActionForward clearAlarm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        try {
            //getting current user's name to perform actions on this.
            String userName = (String) request.getSession().getAttribute(
                "userName");
            String domainName = (String) request.getSession().getAttribute(
                "domainName");
            String entity = request.getParameter("selectedEntity");

            /*
             * To identify from which alert view this action is get called and
             * that want to return to the same view. So always set a request
             * object with name viewId where the identity of the view will be
             * stored.
             */

            String viewId = request.getParameter("viewId");
            request.setAttribute("viewId", viewId);

            // This name is used only for the notification after each successful clear.
            String username_apm = OpManagerUtil.getInstance()
                    .getUserNameWithDomainName(userName, domainName);
            String clearStatus = "";
            Hashtable failure = new Hashtable();
            ArrayList success = new ArrayList();
            // viewId is set before this check so the unauthorized return still goes back to the
            // calling view.
            if (!GenericUtility.isAuthorized(userName, domainName,
                    "Clear Alerts")) {
                request
                        .setAttribute("unauthorized",
                                "Sorry ! You are not authorized to perform this operation");
                return (mapping.findForward("viewAlarm"));
            }
            // A null selectedEntity makes this throw, and the catch below then forwards to
            // viewAlarm with the failure message. Empty tokens are skipped, so "a,,b" acts on a
            // and b. An empty list sets the success message with nothing cleared.
            StringTokenizer tokenize = new StringTokenizer(entity, ",");
            while (tokenize.hasMoreTokens()) {
                String tempEntity = tokenize.nextToken();
                Properties returnProp = AlarmOperationsUtility.getInstance()
                        .getAlertProperties(userName, tempEntity);
                if (returnProp == null || returnProp.size() == 0) {
                    // An alarm with no properties ends the whole request here. Later ids are not
                    // processed, earlier ones stay cleared, and neither success nor failure is set
                    // in the request.
                    return (mapping.findForward("viewProp"));
                }
                Properties customizedValue = AlarmOperationsUtility
                        .getInstance().customizeTheProperties(userName,
                                returnProp);
                clearStatus = AlarmViewUtil.getInstance()
                        .actionForClearOrDeleteAlarm(
                                customizedValue.getProperty("source"),
                                tempEntity, "Clear", userName);
                if (!clearStatus.equals("true")) {
                    // Any status other than the exact string "true" is kept as the failure reason.
                    // A repeated id is processed again, and its later status replaces the earlier
                    // one.
                    failure.put(tempEntity, clearStatus);
                } else {
                    success.add(tempEntity);
                    try {
                        // This is only reached for cleared alarms. Its exception is printed and
                        // ignored, so the alarm still counts as cleared and the loop goes on.
                        AppManagerRequestUtil.alarmActions("ClearAlarm",username_apm, tempEntity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }//while ends
            if (!failure.isEmpty()) {
                // On this path "success" holds the list of ids, while on full success it holds a
                // message string, so the page must handle both.
                request.setAttribute("success", success);
                request.setAttribute("failure", failure);
                // methodCall is passed on as process so the response page can tell which operation
                // produced the lists.
                String cal = request.getParameter("methodCall");
                request.setAttribute("process", cal);
                return mapping.findForward("responsePage");
            }
            String operationStatus = NmsUtil
                    .GetString("webclient.fault.alarm.clear.status.success");
            request.setAttribute("success", operationStatus);
        } catch (Exception e) {
            // Any exception lands here and the method falls through to viewAlarm with the failure
            // message, possibly after some alarms were already cleared.
            e.printStackTrace();
            request.setAttribute("failure", NmsUtil.GetString("webclient.fault.alarm.clear.status.failure"));
        } finally {
            // This runs on every exit from the try, including the unauthorized and viewProp
            // returns, so the thread-local is removed whichever forward is taken. pickUpAlarm and
            // unPickAlarm have no such block.
            OpmThreadLocal.remove();
        }
        return mapping.findForward("viewAlarm");
    }

    /**
     * This method is responsible for deleting the selected alarms in the alarm
     * view. The selected alarms come as a comma separated list. If any alarm
     * could not be deleted, the successful and failed alarms are set in the
     * request and the "responsePage" forward is returned; otherwise the
     * "viewAlarm" forward is returned.
     */
    public ActionForward deleteAlarm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            //getting current user's name to perform actions on this.
            String userName = (String) request.getSession().getAttribute(
                    "userName");
            String domainName = (String) request.getSession().getAttribute(
                    "domainName");
            String entity = request.getParameter("selectedEntity");

            /*
             * To identify from which alert view this action is get called and
             * that want to return to the same view. So always set a request
             * object with name viewId where the identity of the view will be
             * stored.
             */

            String viewId = request.getParameter("viewId");
            request.setAttribute("viewId", viewId);

            String deleteStatus = "";
            Hashtable failure = new Hashtable();
            ArrayList success = new ArrayList();
            if (!GenericUtility.isAuthorized(userName, domainName,
                    "Delete Alerts")) {
                request
                        .setAttribute("unauthorized",
                                "Sorry ! You are not authorized to perform this operation");
                return (mapping.findForward("viewAlarm"));
            }
            // Empty tokens are skipped, and a null selectedEntity throws into the catch below.
            StringTokenizer tokenize = new StringTokenizer(entity, ",");
            while (tokenize.hasMoreTokens()) {
                String tempEntity = tokenize.nextToken();
                Properties returnProp = AlarmOperationsUtility.getInstance()
                        .getAlertProperties(userName, tempEntity);
                if (returnProp == null || returnProp.size() == 0) {
                    // As in clearAlarm, this abandons the remaining ids, and alarms already
                    // deleted stay deleted.
                    return (mapping.findForward("viewProp"));
                }
                Properties customizedValue = AlarmOperationsUtility
                        .getInstance().customizeTheProperties(userName,
                                returnProp);
                deleteStatus = AlarmViewUtil.getInstance()
                        .actionForClearOrDeleteAlarm(
                                customizedValue.getProperty("source"),
                                tempEntity, "Delete", userName);
                if (!deleteStatus.equals("true")) {
                    // A repeated id overwrites its earlier failure reason.
                    failure.put(tempEntity, deleteStatus);
                } else {
                    success.add(tempEntity);
                }
            }//while ends
            // Here "success" is the id list, and on full success it is a message string.
            if (!failure.isEmpty()) {
                request.setAttribute("success", success);
                request.setAttribute("failure", failure);
                String cal = request.getParameter("methodCall");
                request.setAttribute("process", cal);
                return mapping.findForward("responsePage");
            }
            String operationStatus = NmsUtil
                    .GetString("webclient.fault.alarm.delete.status.success");
            request.setAttribute("success", operationStatus);
        } catch (Exception ex) {
            // Any exception forwards to viewAlarm with the failure message, possibly after some
            // alarms were already deleted.
            ex.printStackTrace();
            request.setAttribute("failure", NmsUtil.GetString("webclient.fault.alarm.delete.status.failure"));
        } finally {
            // This clears the thread-local on every return path, including the early ones.
            OpmThreadLocal.remove();
        }
        return mapping.findForward("viewAlarm");
    }

    /**
     * This method is responsible for picking up the selected alarms in the
     * alarm view. The selected alarms come as a comma separated list. If any
     * alarm could not be picked up, the successful and failed alarms are set
     * in the request and the "responsePage" forward is returned; otherwise the
     * "viewAlarm" forward is returned.
     */
    public ActionForward pickUpAlarm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        //getting current user's name to perform actions on this.
        String userName = (String) request.getSession().getAttribute("userName");
        String domainName = (String) request.getSession().getAttribute(
                "domainName");
        String entity = request.getParameter("selectedEntity");

        /*
         * To identify from which alert view this action is get called and that
         * want to return to the same view. So always set a request object with
         * name viewId where the identity of the view will be stored.
         */

        String viewId = request.getParameter("viewId");
        request.setAttribute("viewId", viewId);

        String username_apm = OpManagerUtil.getInstance()
                .getUserNameWithDomainName(userName, domainName);
        String pickupStatus = "";
        Hashtable failure = new Hashtable();
        ArrayList success = new ArrayList();

        // Pickup and unpick are both gated by the "Alert Pickup" permission.
        if (GenericUtility.isAuthorized(userName, domainName, "Alert Pickup")) {
            // There is no try block in this method, so a null selectedEntity throws out to the
            // caller. Every id is attempted, since there is no early return inside the loop.
            StringTokenizer tokenize = new StringTokenizer(entity, ",");
            while (tokenize.hasMoreTokens()) {
                String tempEntity = tokenize.nextToken();
                pickupStatus = AlarmOperationsUtility.getInstance()
                        .pickTheAlert(userName, tempEntity);
                if (!pickupStatus.equals("true")) {
                    // Any status other than "true" is stored as the reason, and a repeated id
                    // keeps only its last status.
                    failure.put(tempEntity, pickupStatus);
                } else {
                    success.add(tempEntity);
                    try {
                        // A failed notification is printed and ignored, and the alarm stays
                        // counted as picked up.
                        AppManagerRequestUtil.alarmActions("PickupAlarm",username_apm, tempEntity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (!failure.isEmpty()) {
                request.setAttribute("success", success);
                request.setAttribute("failure", failure);
                String cal = request.getParameter("methodCall");
                request.setAttribute("process", cal);
                // Here "success" is the id list, and on full success it is a message string.
                return mapping.findForward("responsePage");
            }
            String operationStatus = NmsUtil
                    .GetString("webclient.fault.alarm.pickup.status.success");
            request.setAttribute("success", operationStatus);
            return mapping.findForward("viewAlarm");
        } else {
            request
                    .setAttribute("unauthorized",
                            "Sorry ! You are not authorized to perform this operation");
            return (mapping.findForward("viewAlarm"));
        }

    }

    /**
     * This method is responsible for un-picking the selected alarms in the
     * alarm view. The selected alarms come as a comma separated list. If any
     * alarm could not be un-picked, the successful and failed alarms are set
     * in the request and the "responsePage" forward is returned; otherwise the
     * "viewAlarm" forward is returned.
     */

    public ActionForward unPickAlarm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        //getting current user's name to perform actions on this.
        String userName = (String) request.getSession().getAttribute("userName");
        String domainName = (String) request.getSession().getAttribute(
                "domainName");
        String entity = request.getParameter("selectedEntity");

        /*
         * To identify from which alert view this action is get called and that
         * want to return to the same view. So always set a request object with
         * name viewId where the identity of the view will be stored.
         */

        String viewId = request.getParameter("viewId");
        request.setAttribute("viewId", viewId);

        String username_apm = OpManagerUtil.getInstance()
                .getUserNameWithDomainName(userName, domainName);
        String unPickStatus = "";
        Hashtable failure = new Hashtable();
        ArrayList success = new ArrayList();
        if (GenericUtility.isAuthorized(userName, domainName, "Alert Pickup")) {
            // As in pickUpAlarm, a null selectedEntity throws out of the method, and every id is
            // attempted.
            StringTokenizer tokenize = new StringTokenizer(entity, ",");
            while (tokenize.hasMoreTokens()) {
                String tempEntity = tokenize.nextToken();
                unPickStatus = AlarmOperationsUtility.getInstance()
                        .unPickTheAlert(userName, tempEntity);
                if (!unPickStatus.equals("true")) {
                    failure.put(tempEntity, unPickStatus);
                } else {
                    success.add(tempEntity);
                    try {
                        // A failed notification does not stop the loop or mark the alarm as
                        // failed.
                        AppManagerRequestUtil.alarmActions("UnpickupAlarm",username_apm, tempEntity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (!failure.isEmpty()) {
                request.setAttribute("success", success);
                request.setAttribute("failure", failure);
                String cal = request.getParameter("methodCall");
                request.setAttribute("process", cal);
                // Here "success" is the id list, and on full success it is a message string.
                return mapping.findForward("responsePage");
            }
            String operationStatus = NmsUtil
                    .GetString("webclient.fault.alarm.unpick.status.success");
            request.setAttribute("success", operationStatus);
            return mapping.findForward("viewAlarm");
        } else {
            request
                    .setAttribute("unauthorized",
                            "Sorry ! You are not authorized to perform this operation");
            return (mapping.findForward("viewAlarm"));
        }

    }
}
