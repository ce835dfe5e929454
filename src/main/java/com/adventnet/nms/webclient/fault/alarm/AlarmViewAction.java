/*
 * Serves the alarm list page as a Struts action. It gathers paging, sort, filter and search values
 * from the request, session and form, and turns them into SQL condition strings. It hands those to
 * getDataForAlert, which runs a count query and a paged select for the current database and
 * returns one Properties per alarm row. execute then fills in missing display names and note
 * icons, stores rows, permissions and paging values as request attributes, and picks a forward for
 * the IPSLA, virtual-device, export or plain list view. An empty result or any exception while
 * querying leads instead to a message page. The private helpers build quoted IN lists, severity
 * codes, time ranges and entity pattern conditions, and getDataForAlert joins all criteria with
 * AND in the order they were added.
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.me.opmanager.server.apminteg.CustomerSiteHandler;
import com.adventnet.me.opmanager.server.apminteg.IT360Util;
import com.adventnet.me.opmanager.server.util.MailServerHandler;
import com.adventnet.me.opmanager.server.util.OpManagerChartUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.XLUtil;
import com.adventnet.me.opmanager.webclient.fault.util.OpManagerFaultUtil;
import com.adventnet.me.opmanager.webclient.util.OpManagerWebClientUtil;
import com.adventnet.me.opmanager.webclient.util.WebClientReportUtil;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedGroupObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.webclient.common.WebClientUtil;
import com.manageengine.opmanager.webclient.common.util.VIWebClientUtil;
import com.me.opmanager.extranet.remote.services.noc.DistributedNocUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * Holds no fields; every value lives in locals or in request and session attributes, which matters
 * because Struts reuses one Action instance across concurrent requests.
 */
public class AlarmViewAction
    extends Action
{

    /**
     * Returns the chosen forward, or null after an email reply has been written straight to the
     * response. Although CustomViewException is declared, the whole query step sits inside a catch
     * of Exception that turns any failure there into a message page.
     */
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CustomViewException {
        Vector data = null;
        // Defaults to the all-alarms view. A viewId parameter replaces it further down, and a
        // viewId request attribute replaces that in turn, because it is applied afterwards.
        String viewId = "Alerts";
        StringBuffer urlStr = new StringBuffer();
        String displayName = "";
        // userName and domainName come from the session and feed the permission checks, the
        // customer source restriction and the per-user column and annotation lookups.
        String userName = (String)request.getSession().getAttribute("userName");
        String domainName = (String)request.getSession().getAttribute("domainName");
        String tempviewId = request.getParameter("viewId");
        String tempdisplayName = "";
        // The display name is URL-decoded as UTF-8 only when isURLEncoded is exactly "true";
        // otherwise the raw parameter is used, and it may be null.
        if(request.getParameter("isURLEncoded") != null && request.getParameter("isURLEncoded").equals("true"))
            tempdisplayName = URLDecoder.decode(request.getParameter("displayName"), "UTF-8");
        else
            tempdisplayName = request.getParameter("displayName");
        // Values an earlier action stored as request attributes override the matching parameters,
        // because they are applied after them further down.
        String tempviewIdAtt = (String)request.getAttribute("viewId");
        String tempdisplayAtt = (String)request.getAttribute("displayName");
        String objectName = request.getParameter("objectName");
        String isFromIpsla = request.getParameter("isFromIpsla");
        // viewLength, FROM_INDEX and isAscending default further down to "25", "0" and "false"
        // when absent; orderByColumn may stay null, which getDataForAlert reads as sorting by
        // modification time.
        String viewLength = request.getParameter("viewLength");
        String startIndex = request.getParameter("FROM_INDEX");
        String orderByColumn = request.getParameter("orderByColumn");
        String isAscending = request.getParameter("isAscending");
        String entity = request.getParameter("entity");
        String category = request.getParameter("category");
        String severity = request.getParameter("severity");
        String source = request.getParameter("source");
        // viAlarms "yes" and isFromIpsla "yes" select the virtual-device and IPSLA variants. Both
        // reduce the time filter to "all", skip loading the customer list on the Central role, and
        // end at their own forwards.
        String viAlarms = request.getParameter("viAlarms");
        String sitefilter = request.getParameter("sitefilter");
        boolean isSiteAvailable = false;
        // serverRole must be in the session, since it is dereferenced directly further down; the
        // value "Central" turns on the site filter and the customer column.
        String serverRole = (String)request.getSession().getAttribute("serverRole");
        DynaValidatorForm dtForm = (DynaValidatorForm)actionForm;
        if(dtForm == null)
            dtForm = new DynaValidatorForm();
        // Search fields bound from the form; each non-blank one becomes a substring match or a
        // code list in the criteria step. viewAs selects PDF, XLS or EMAIL output instead of the
        // list page.
        String alertSource = (String)dtForm.get("alertSource");
        String alarmMessage = (String)dtForm.get("alarmMessage");
        String stringSeverity = (String)dtForm.get("alertStatus");
        String alertTechnician = (String)dtForm.get("alertTechnician");
        String alarmCategory = (String)dtForm.get("alarmCategory");
        String viewAs = (String)dtForm.get("viewAs");
        String doSearch = (String)dtForm.get("doSearch");
        // A new search restarts at the first page, since the previous offset may lie past the end
        // of the narrower result.
        if(doSearch != null && doSearch.equals("true"))
            startIndex = "0";
        Properties mailProperties;
        // Mail attributes are set only when a primary mail server is configured. mailProperties
        // stays in scope for the EMAIL export, which replies "NoMailServer" when it is null.
        if((mailProperties = MailServerHandler.getInstance().getPrimaryMailServer()) != null)
        {
            request.setAttribute("toEmailid", mailProperties.getProperty("emailid"));
            request.setAttribute("fromEmailid", mailProperties.getProperty("fromemailid"));
            request.setAttribute("emailSubject", NmsUtil.GetString("webclient.reports.default.mailsubject"));
            request.setAttribute("emailMessage", NmsUtil.GetString("webclient.reports.default.mailmessage"));
            request.setAttribute("MailServerAvailable", "true");
        }
        // LinkedHashMap keeps insertion order, so the time options keep the order written here;
        // keys are localized labels and values are the codes passed to addTimeFilterToCriteria.
        LinkedHashMap filterProp = new LinkedHashMap();
        if(!"yes".equals(isFromIpsla) && !"yes".equals(viAlarms))
        {
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.all"), "all");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.onehour"), "onehour");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.twohours"), "twohours");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.fourhours"), "fourhours");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.sixhours"), "sixhours");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.eighthours"), "eighthours");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.twelvehours"), "twelvehours");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.twfourhours"), "twfourhours");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.today"), "Today");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.yesterday"), "Yesterday");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.last7days"), "Last_7_Days");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.last30days"), "Last_30_Days");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.last90days"), "Last_90_Days");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.thisweek"), "thisweek");
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.thismonth"), "thismonth");
        } else
        {
            // IPSLA and virtual-device views offer only the "all" option.
            filterProp.put(NmsUtil.GetString("webclient.fault.alarmlist.filter.all"), "all");
        }
        request.setAttribute("filterVal", filterProp);
        String timefilter = request.getParameter("timefilter");
        // Resolution order is the timefilter parameter, then the form field, then "all"; the
        // literal text "null" is treated like a missing parameter.
        if(timefilter == null || timefilter.equals("null") || timefilter.equals(""))
        {
            timefilter = (String)dtForm.get("timefilter");
            if(timefilter == null || timefilter.equals(""))
                timefilter = "all";
        }
        request.setAttribute("timefilter", timefilter);
        if(serverRole.equals("Central"))
        {
            // custList maps customer IDs, as Long keys, to the site names used as sitefilter
            // values. IPSLA and virtual-device requests use an empty table instead of reading
            // every customer.
            Hashtable custList = null;
            if(!"yes".equals(isFromIpsla) && !"yes".equals(viAlarms))
                custList = DistributedNocUtil.getInstance().getAllCustomersFromDB();
            else
                custList = new Hashtable(5);
            String custID = request.getParameter("siteID");
            // Without a sitefilter, a purely numeric siteID other than "0" is looked up in
            // custList. For example siteID "12" missing from the table, "0" and "abc" all fall
            // back to the generic Site label, which means no site restriction.
            if(sitefilter == null || sitefilter.equals("null"))
                if(custID != null && !custID.equals("0") && custID.matches("\\d+"))
                    sitefilter = (String)custList.getOrDefault(new Long(custID), NmsUtil.GetString("webclient.mapdata.view.Site"));
                else
                    sitefilter = NmsUtil.GetString("webclient.mapdata.view.Site");
            // Any value other than the generic Site label marks a real site, which later adds a
            // ManagedObject.SITEID condition to the query.
            if(!sitefilter.equals(NmsUtil.GetString("webclient.mapdata.view.Site")))
                isSiteAvailable = true;
            // The generic label goes in as an extra entry with a String key beside the Long keys,
            // so siteVal also carries the unfiltered choice.
            custList.put(NmsUtil.GetString("webclient.mapdata.view.Site"), NmsUtil.GetString("webclient.mapdata.view.Site"));
            request.setAttribute("siteVal", custList);
            request.setAttribute("sitefilter", sitefilter);
        }
        // customerId stays 0 unless a sitefilter is set. It is resolved from the site name even
        // outside the Central role, and is also passed to the virtual-device count lookup.
        Long customerId = new Long("0");
        if(sitefilter != null)
            customerId = DistributedNocUtil.getInstance().getCustomerID(sitefilter);
        // isCustomer "true" limits the list to the sources returned for this user, but any
        // non-null value routes the request through the URL-criteria branch.
        String customerFilter = (String)request.getSession().getAttribute("isCustomer");
        String pageTitleBundle = null;
        String pageTitleArg[] = null;
        // Allowed page sizes; the first entry, 25, is the default length, and the whole array is
        // stored as PAGE_LENGTHS.
        String pageLength[] = {
            "25", "50", "75", "100", "150", "200", "500", "1000"
        };
        if(tempviewId != null)
            viewId = tempviewId;
        if(tempviewIdAtt != null)
            viewId = tempviewIdAtt;
        if(tempdisplayName != null)
            displayName = tempdisplayName;
        if(tempdisplayAtt != null)
            displayName = tempdisplayAtt;
        if(viewLength == null)
            viewLength = pageLength[0];
        if(startIndex == null)
            startIndex = "0";
        if(isAscending == null)
            isAscending = "false";
        if(viewId == null)
            viewId = (String)dtForm.get("viewId");
        // Query string of the current view state, values appended as they are; the URL filters and
        // orderByColumn are appended later when they apply.
        urlStr.append("viewId=" + viewId + "&displayName=" + displayName + "&viewLength=" + viewLength + "&FROM_INDEX=" + startIndex + "&isAscending=" + isAscending);
        request.setAttribute("viewId", viewId);
        request.setAttribute("displayName", displayName);
        ActionMessages actionMsg = new ActionMessages();
        try
        {
            Vector allCriteria = new Vector();
            Vector viewData = new Vector();
            // PostgreSQL's ilike makes the substring searches case-insensitive; every other
            // database gets plain like.
            String equalCond = PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")?"ilike":"like";
            // Each text field becomes a contains-match on its column, in the form
            // Alert.DISPLAYNAME like '%value%', where value is the trimmed text after
            // escapeDbDelimeters.
            if(alertSource != null && !alertSource.trim().equals(""))
                allCriteria.add(" Alert.DISPLAYNAME " + equalCond + " '%" + escapeDbDelimeters(alertSource) + "%'");
            if(alarmMessage != null && !alarmMessage.trim().equals(""))
                allCriteria.add(" Alert.MMESSAGE " + equalCond + " '%" + escapeDbDelimeters(alarmMessage) + "%'");
            if(stringSeverity != null && !stringSeverity.trim().equals(""))
            {
                // getSeverityValue never returns an empty string, so a severity term always adds
                // this condition; an unmatched term yields "-1", which is none of the five codes
                // mapped there.
                String possibleSeverity = getSeverityValue(stringSeverity.trim());
                if(!possibleSeverity.equals(""))
                    allCriteria.add(" Alert.SEVERITY IN(" + possibleSeverity + ")");
            }
            if(alertTechnician != null && !alertTechnician.trim().equals(""))
            {
                // Technician names are matched through a subquery on ALERT.WHO; the term is
                // trimmed, passed through replaceBackSlashChar and has its single quotes doubled.
                String technicianSearchCriteria = "SELECT WHO FROM ALERT WHERE WHO " + equalCond + " '%" + replaceBackSlashChar(alertTechnician) + "%'";
                allCriteria.add(" Alert.WHO IN (" + technicianSearchCriteria + ")");
            }
            if(alarmCategory != null && !alarmCategory.trim().equals(""))
            {
                // The category label typed into the form is first mapped to a stored category
                // name, then matched as a substring.
                String catKey = OpManagerUtil.getInstance().getCategoryName(alarmCategory.trim());
                allCriteria.add(" Alert.CATEGORY " + equalCond + " '%" + escapeDbDelimeters(catKey) + "%'");
            }
            // Any filter other than "all" appends an inclusive MODTIME range computed for that
            // period.
            if(!timefilter.equals("all"))
                allCriteria = addTimeFilterToCriteria(allCriteria, timefilter);
            // URL-driven filters take this branch. It also sets the page-title bundle and
            // arguments for the empty-result message, and later blocks overwrite earlier ones, so
            // objectName wins over source, source over site and site over category.
            if(source != null || entity != null || severity != null || category != null || !isEmpty(objectName) || customerFilter != null)
            {
                Properties criteria = new Properties();
                if(entity != null)
                {
                    // parseValue turns a comma list such as "a, b" into 'a','b' with quotes
                    // escaped, so each parameter becomes an IN list.
                    allCriteria.add("entity IN(" + parseValue(entity) + ")");
                    urlStr.append("&entity=" + entity);
                    criteria.setProperty("entity", entity);
                }
                if(severity != null)
                {
                    allCriteria.add(" Alert.SEVERITY IN(" + parseValue(severity) + ")");
                    urlStr.append("&severity=" + severity);
                    criteria.setProperty("severity", severity);
                }
                if(category != null)
                {
                    allCriteria.add(" Alert.CATEGORY IN(" + parseValue(category) + ")");
                    urlStr.append("&category=" + category);
                    criteria.setProperty("category", category);
                    // A single severity value, one without a comma, puts both the severity name
                    // and the category into the empty message, e.g. severity "1" with category
                    // "Router"; several severities or none use the category-only message.
                    if(severity != null && severity.indexOf(",") == -1)
                    {
                        pageTitleBundle = "webclient.fault.alarmlist.accpanel.nodata";
                        pageTitleArg = (new String[] {
                            SeverityInfo.getInstance().getName(Integer.parseInt(severity)), category
                        });
                    } else
                    {
                        pageTitleBundle = "webclient.fault.alarmlist.category.nodata";
                        pageTitleArg = (new String[] {
                            NmsUtil.GetString(category)
                        });
                    }
                }
                // The site restriction is added here and in the final else branch only; the IPSLA
                // branch builds its own from the siteID parameter.
                if(isSiteAvailable)
                {
                    allCriteria.add(" ManagedObject.SITEID ='" + customerId + "'");
                    urlStr.append("&customerName=" + sitefilter);
                    criteria.setProperty("customerName", sitefilter);
                    pageTitleBundle = "webclient.fault.alarmlist.site.nodata";
                    pageTitleArg = (new String[] {
                        sitefilter
                    });
                }
                if(source != null)
                {
                    allCriteria.add("Alert.SOURCE IN (" + parseValue(source) + ")");
                    urlStr.append("&source=" + source);
                    criteria.setProperty("source", source);
                    pageTitleBundle = "webclient.fault.alarmlist.device.nodata";
                    pageTitleArg = (new String[] {
                        source
                    });
                }
                // A business view named by objectName is expanded into the names of its member
                // sources.
                if(objectName != null)
                {
                    pageTitleBundle = "webclient.fault.alarmlist.businessview.nodata";
                    pageTitleArg = (new String[] {
                        objectName
                    });
                    urlStr.append("&objectName=" + objectName);
                    criteria.setProperty("objectName", objectName);
                    // Criterion count before the lookup, so the check after it can tell whether a
                    // member condition was added.
                    int criteriaCount = allCriteria.size();
                    try
                    {
                        TopoAPI topo = (TopoAPI)NmsUtil.getAPI("TopoAPI");
                        ManagedGroupObject gObj = (ManagedGroupObject)topo.getByName(objectName.trim());
                        if(gObj != null)
                        {
                            String members[] = gObj.getGroupMembers();
                            int length = members.length;
                            String sourceString = "";
                            if(members != null && length > 0)
                            {
                                // Members are joined with commas, e.g. {"r1", "r2"} gives "r1,r2",
                                // which parseValue then splits and quotes into an IN list.
                                for(int i = 0; i < length; i++)
                                    if(i == length - 1)
                                        sourceString += members[i];
                                    else
                                        sourceString += members[i] + ",";

                                if(!sourceString.equals(""))
                                    allCriteria.add("Alert.SOURCE IN (" + parseValue(sourceString) + ")");
                            }
                        }
                    }
                    catch(Exception xpp)
                    {
                        // A lookup failure is only logged, and the request goes on without a
                        // member condition.
                        System.err.println("Exception while fetching group Object... " + xpp);
                        xpp.printStackTrace();
                    }
                    // A business view that is not found or has no members shows no alarms
                    if(allCriteria.size() == criteriaCount && !isEmpty(objectName))
                        allCriteria.add(" 1 = 0 ");
                }
                // Customer users get a source restriction only when neither source nor objectName
                // already narrows the list; a null source list ends the request on the
                // empty-result message page.
                if(source == null && isEmpty(objectName) && customerFilter != null && customerFilter.equals("true"))
                {
                    Vector sourceList = new Vector();
                    String srcStr = OpManagerWebClientUtil.getInstance().getSources(userName, domainName);
                    if(srcStr == null)
                    {
                        formEmpty(pageTitleBundle, pageTitleArg, actionMsg, request, viewId);
                        request.setAttribute("Alarms", "true");
                        return actionMapping.findForward("messagePage");
                    }
                    allCriteria.add("Alert.SOURCE IN (" + parseValue(srcStr) + ")");
                }
                // The applied URL filters are kept as urlProp, alongside the query string
                // collected in urlStr.
                request.setAttribute("urlProp", criteria);
                viewData = getDataForAlert(request, viewId, viewLength, startIndex, orderByColumn, isAscending, userName, allCriteria);
            } else
            if(isFromIpsla != null && isFromIpsla.equals("yes"))
            {
                // IPSLA rows are chosen by entity prefix, e.g. monitorType "IPSLA_VOIP" gives
                // ENTITY like 'IPSLA_VOIP_%'; the form and URL criteria collected above are not
                // used on this path, and monitorType must be present since it is dereferenced.
                String monitorType = request.getParameter("monitorType");
                Vector entities = new Vector();
                entities.add("ENTITY like '" + escapeSqlLiteral(monitorType) + "_%' ");
                // For IPSLA_ECHO a second condition is added; getDataForAlert joins the conditions
                // with AND, so a row must satisfy both.
                if(monitorType.equals("IPSLA_ECHO"))
                    entities.add("ENTITY like 'IPSLA_%' AND ENTITY not like 'IPSLA_VOIP_%'");
                // On the Central role the siteID parameter is passed to getCustomerID as a
                // customer name and turned into a SITEID condition; "0" means no site.
                String customerName = request.getParameter("siteID");
                if(customerName != null && !customerName.equals("0") && serverRole.equals("Central"))
                {
                    Long siteID = DistributedNocUtil.getInstance().getCustomerID(customerName);
                    entities.add("  ManagedObject.SITEID ='" + siteID + "'");
                }
                viewData = getDataForAlert(request, viewId, viewLength, startIndex, orderByColumn, isAscending, userName, entities);
                request.setAttribute("IpslaAjaxRequest", "yes");
                request.setAttribute("monitorType", monitorType);
            } else
            {
                if(isSiteAvailable)
                    allCriteria.add("  ManagedObject.SITEID ='" + customerId + "'");
                // Plain list path: form search, time filter and, when a real site was chosen, the
                // SITEID condition.
                viewData = getDataForAlert(request, viewId, viewLength, startIndex, orderByColumn, isAscending, userName, allCriteria);
            }
            // Concatenating "" stores a null form field as the text "null".
            request.setAttribute("alertSource", alertSource + "");
            request.setAttribute("alarmMessage", alarmMessage + "");
            request.setAttribute("alertStatus", stringSeverity + "");
            request.setAttribute("alertTechnician", alertTechnician + "");
            request.setAttribute("alarmCategory", alarmCategory + "");
            data = viewData;
            // An empty result builds the message through formEmpty and picks a message forward by
            // the IPSLA and virtual-device flags, so no list attributes are set on this path.
            if(data.isEmpty())
            {
                formEmpty(pageTitleBundle, pageTitleArg, actionMsg, request, viewId);
                // IPSLA empty results choose by origin: from the home view, IPSLA_ECHO gets the
                // RTT message page and every other type the VoIP page; otherwise the general IPSLA
                // message page.
                if(isFromIpsla != null && isFromIpsla.equals("yes"))
                {
                    String monitorType = request.getParameter("monitorType");
                    request.setAttribute("isFromIpsla", isFromIpsla);
                    String isFromHome = request.getParameter("isFromHome");
                    if(isFromHome != null && isFromHome.equals("yes"))
                    {
                        request.setAttribute("isFromHome", "yes");
                        if(monitorType.equals("IPSLA_ECHO"))
                        {
                            return actionMapping.findForward("rttmessagePage");
                        } else
                        {
                            return actionMapping.findForward("voipmessagePage");
                        }
                    } else
                    {
                        return actionMapping.findForward("ipslamessagePage");
                    }
                }
                if("yes".equals(viAlarms))
                {
                    request.setAttribute("viAlarms", "yes");
                    request.setAttribute("divName", "vmHome");
                    // Device counts, looked up for customerId, which is 0 when no site was chosen,
                    // are attached only when the map is non-null and non-empty.
                    Map viDevicesCountMap = VIWebClientUtil.getVIDevicesCount(customerId);
                    if(viDevicesCountMap != null && !viDevicesCountMap.isEmpty())
                        request.setAttribute("viDevCount", viDevicesCountMap);
                    String viewFor = request.getParameter("viewfor");
                    // Only the viewfor value "alarmWithVIDashboardHome" uses the variant combined
                    // with the VM home; any other value or none uses the plain virtual-device
                    // message page.
                    if(viewFor != null && viewFor.equals("alarmWithVIDashboardHome"))
                    {
                        request.setAttribute("noAlarms", "noAlarms");
                        return actionMapping.findForward("viAlarmMsgPageWithVMHome");
                    } else
                    {
                        return actionMapping.findForward("viAlarmMessagePage");
                    }
                } else
                {
                    request.setAttribute("Alarms", "true");
                    return actionMapping.findForward("messagePage");
                }
            }
            // Rows without a display name take the one stored for their source, or else the source
            // itself, e.g. source "sw-1" with no stored name shows "sw-1".
            for(int i = 0; i < data.size(); i++)
            {
                Properties prop = (Properties)data.get(i);
                if((prop.getProperty("displayName") == null || prop.getProperty("displayName").equals("")) && prop.getProperty("source") != null)
                {
                    String dispName = OpManagerDBUtil.getInstance().getDisplayName(prop.getProperty("source"));
                    if(dispName != null && !dispName.equals(""))
                        prop.setProperty("displayName", dispName);
                    else
                        prop.setProperty("displayName", prop.getProperty("source"));
                }
                data.set(i, prop);
            }

            // Sets each row's noteImage to one of two icons, depending on whether the user has any
            // annotations for that row's entity.
            getAnnotationCount(userName, data);
        }
        catch(Exception cve)
        {
            String msg = NmsUtil.GetString("The {0} view does not exist");
            String forward = "messagePage";
            String modifyUrl = "/mainLayout.do?action=/fault/AlarmView.do&selectedNode=Alerts";
            request.setAttribute("actionURL", modifyUrl);
            request.setAttribute("target", "_top");
            request.setAttribute("msgForUrl", NmsUtil.GetString("webclient.fault.alarmlist.noview.message"));
            ActionMessage message = new ActionMessage(msg);
            actionMsg.add("message", message);
            request.setAttribute("org.apache.struts.action.ACTION_MESSAGE", actionMsg);
            request.setAttribute("Alarms", "true");
            return actionMapping.findForward(forward);
        }
        // Column keys for the view; on the Central role the four built-in views also get
        // customerName, matching the CustomerInfo.CUSTOMERNAME column that getDataForAlert selects
        // for that role.
        List headerVec = AlarmViewUtil.getOrderedHeaderList(viewId);
        if(serverRole.equalsIgnoreCase("Central") && (viewId.equals("ActiveAlarms") || viewId.equals("EventLogAlarms") || viewId.equals("SyslogAlarms") || viewId.equals("Alerts")))
            headerVec.add("customerName");

        // Each permission is checked once here and stored below as a Boolean attribute.
        boolean authorizeAc = GenericUtility.isAuthorized(userName, domainName, "Clear Alerts");
        boolean authorizeAd = GenericUtility.isAuthorized(userName, domainName, "Delete Alerts");
        boolean authorizeAv = GenericUtility.isAuthorized(userName, domainName, "Get Alert Details");
        boolean authorizeAa = GenericUtility.isAuthorized(userName, domainName, "Alert Pickup");
        // A chosen sort column is stored for the page and appended to urlStr, so the recorded
        // query string keeps the same order.
        if(orderByColumn != null)
        {
            request.setAttribute("orderByColumn", orderByColumn);
            urlStr.append("&orderByColumn=" + orderByColumn);
        }
        String pageTitle = NmsUtil.GetString("webclient.fault.alarm.pagetitle");
        request.setAttribute("pageTitle", pageTitle);
        String isAssign = WebClientUtil.getClientParameter(userName, "ASSIGN_ALERT");
        request.setAttribute("isAssign", isAssign);
        request.setAttribute("isAscending", isAscending);
        // viewLength parses here because getDataForAlert has already parsed it on every path that
        // reaches this line.
        request.setAttribute("viewLength", new Integer(viewLength));
        request.setAttribute("startIndex", startIndex);
        request.setAttribute("permittedToViewAlert", new Boolean(authorizeAv));
        request.setAttribute("permittedToDeleteAlert", new Boolean(authorizeAd));
        request.setAttribute("permittedToClearAlert", new Boolean(authorizeAc));
        request.setAttribute("permittedToPickup", new Boolean(authorizeAa));
        request.setAttribute("headerList", headerVec);
        request.setAttribute("viewData", data);
        request.setAttribute("PAGE_LENGTHS", pageLength);
        request.setAttribute("CUSTOMIZE_COLUMNS_ACTION", "AlarmColumnCustomizer.do");
        request.setAttribute("urlStr", urlStr.toString());
        // IPSLA lists forward by origin as in the empty case; the action attribute reloads this
        // action through invokeAjaxURL into the chosen div, ipslaHome for IPSLA_VOIP and
        // ipslaWANHome for any other type.
        if(isFromIpsla != null && isFromIpsla.equals("yes"))
        {
            String monitorType = request.getParameter("monitorType");
            String divname = "ipslaWANHome";
            if(monitorType.equals("IPSLA_VOIP"))
                divname = "ipslaHome";
            request.setAttribute("action", "javascript:invokeAjaxURL('/fault/AlarmView.do?&isFromIpsla=yes&viewId=ActiveAlarms&monitorType=" + monitorType + "','" + divname + "','true');");
            request.setAttribute("isFromIpsla", "yes");
            request.setAttribute("divName", divname);
            String isFromHome = request.getParameter("isFromHome");
            if(isFromHome != null && isFromHome.equals("yes"))
            {
                request.setAttribute("isFromHome", "yes");
                if(monitorType.equals("IPSLA_ECHO"))
                    return actionMapping.findForward("rttAlarmHome");
                else
                    return actionMapping.findForward("voipAlarmHome");
            } else
            {
                return actionMapping.findForward("ipslaAlarmView");
            }
        }
        // Virtual-device lists get a Delete Object permission flag and an action that reloads the
        // active VirtualDevice alarms into vmHome; viewfor chooses the forward as in the empty
        // case.
        if("yes".equals(viAlarms))
        {
            String divName = "vmHome";
            request.setAttribute("authorize", GenericUtility.isAuthorized(userName, domainName, "Delete Object"));
            request.setAttribute("viAlarms", "yes");
            request.setAttribute("divName", divName);
            request.setAttribute("action", "javascript:invokeAjaxURL('/fault/AlarmView.do?viewId=ActiveAlarms&category=VirtualDevice&viAlarms=yes','" + divName + "','true');");
            String viewFor = request.getParameter("viewfor");
            if(viewFor != null && viewFor.equals("alarmWithVIDashboardHome"))
                return actionMapping.findForward("viAlarmHomeWithVMHome");
            else
                return actionMapping.findForward("viAlarmHome");
        }
        // viewAs triggers an export. The six column headings and the title are shared by all three
        // formats, and the title falls back to the active-alarm label when displayName is empty.
        if(viewAs != null)
        {
            String fHeadingArray[] = {
                NmsUtil.GetString("webclient.fault.alarm.source"), NmsUtil.GetString("webclient.fault.alarm.message"), NmsUtil.GetString("webclient.fault.alarm.severity"), NmsUtil.GetString("webclient.fault.alarm.operator"), NmsUtil.GetString("Category"), NmsUtil.GetString("webclient.fault.alarm.modTime")
            };
            String headerName = !displayName.equals("") ? displayName : NmsUtil.GetString("webclient.tab.activealarm");
            // toSendPdfFileName is the server-side file under AIM_ROOT's temp folder and
            // toSavePdfFileName the name handed to saveFile with the response; each format appends
            // its own extension to both.
            String toSendPdfFileName = NmsUtil.AIM_ROOT + "temp" + File.separator + "Alarms_" + "_" + OpManagerWebClientUtil.getInstance().getDateString();
            String toSavePdfFileName = "Alarms_" + OpManagerWebClientUtil.getInstance().getDateString();
            // PDF and XLS are written to the temp file and then sent through the response by
            // XLUtil.saveFile with their content type; a failure is only logged, and the showPDF
            // forward is returned either way.
            if(viewAs.equals("PDF") && !data.isEmpty())
            {
                toSendPdfFileName = toSendPdfFileName + ".pdf";
                toSavePdfFileName = toSavePdfFileName + ".pdf";
                try
                {
                    PDFUtil pdfUtil = new PDFUtil();
                    pdfUtil.getAlarmsPDF(toSendPdfFileName, data, fHeadingArray, headerName);
                    XLUtil.saveFile(toSendPdfFileName, toSavePdfFileName, response, "application/pdf");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return actionMapping.findForward("showPDF");
            }
            if(viewAs.equals("XLS") && !data.isEmpty())
            {
                toSendPdfFileName = toSendPdfFileName + ".xls";
                toSavePdfFileName = toSavePdfFileName + ".xls";
                try
                {
                    XLUtil xl_editor = new XLUtil();
                    xl_editor.createAlarmsXLSFile(toSendPdfFileName, data, fHeadingArray, headerName);
                    XLUtil.saveFile(toSendPdfFileName, toSavePdfFileName, response, "application/vnd.ms-excel");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return actionMapping.findForward("showPDF");
            }
            // EMAIL renders the PDF and, when a primary mail server exists, hands it to
            // sendReportInMail with the response writer, returning null because the reply is
            // already written. With no server, or when rendering or sending throws, the writer
            // gets "NoMailServer" instead.
            if(viewAs.equals("EMAIL"))
            {
                toSendPdfFileName = toSendPdfFileName + ".pdf";
                toSavePdfFileName = toSavePdfFileName + ".pdf";
                PrintWriter out = response.getWriter();
                try
                {
                    PDFUtil pdfUtil = new PDFUtil();
                    pdfUtil.getAlarmsPDF(toSendPdfFileName, data, fHeadingArray, headerName);
                    out = response.getWriter();
                    if(mailProperties != null)
                    {
                        WebClientReportUtil.getInstance().sendReportInMail(mailProperties, request, out, toSendPdfFileName);
                        return null;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                out.print("NoMailServer");
                out.flush();
                out.close();
                return null;
            }
        }
        // A global MOALIAS setting of "true" adds the AliasEntry flag for the list page.
        if(NmsUtil.getParameter("MOALIAS") != null && NmsUtil.getParameter("MOALIAS").equals("true"))
            request.setAttribute("AliasEntry", "true");
        // Default path: the plain alarm list, with AlarmView.do as its action.
        request.setAttribute("action", "AlarmView.do");
        return actionMapping.findForward("alarmView");
    }

    /**
     * Changes the given Date in place through its local-time setters and returns that same object,
     * so the caller's reference sees the new hour, minute and second.
     */
    public Date setDate(Date dt, int hr, int min, int sec)
    {
        dt.setHours(hr);
        dt.setMinutes(min);
        dt.setSeconds(sec);
        return dt;
    }

    /**
     * For each row, asks for the user's annotations on the row's entity and picks the note icon:
     * the "mt" image when there are none or the lookup returns null, the plain one otherwise. Rows
     * are changed in place.
     */
    private void getAnnotationCount(String userName, Vector vec)
    {
        for(int i = 0; i < vec.size(); i++)
        {
            Properties alarmProp = (Properties)vec.get(i);
            Vector ann = null;
            String moEntity = alarmProp.getProperty("entity");
            // One lookup per row, so a page of 100 rows makes 100 annotation calls.
            ann = OpManagerFaultUtil.getInstance().getAnnotation(userName, moEntity);
            if(ann == null || ann.size() == 0)
                alarmProp.setProperty("noteImage", "/webclient/fault/images/alarm_actionaddnotemt.gif");
            else
                alarmProp.setProperty("noteImage", "/webclient/fault/images/alarm_actionaddnote.gif");
        }

    }

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    private boolean isEmpty(String str)
    {
        boolean isempty = false;
        if(str == null || str.equals(""))
            isempty = true;
        return isempty;
    }

    /**
     * Adds the empty-result message to actionMsg and stores it under the Struts ACTION_MESSAGE
     * key; without a bundle the generic no-data key is used as is.
     */
    private void formEmpty(String pageTitleBundle, String pageTitleArg[], ActionMessages actionMsg, HttpServletRequest request, String viewId)
    {
        ActionMessage message = null;
        if(pageTitleBundle == null)
        {
            message = new ActionMessage("webclient.fault.alarmlist.nodata");
        } else
        {
            // The bundle text is formatted with pageTitleArg, so a {0} in it is replaced by e.g.
            // "router1"; the formatted text replaces pageTitleBundle, which therefore stays
            // non-null for the test below.
            pageTitleBundle = MessageFormat.format(NmsUtil.GetString(pageTitleBundle), pageTitleArg);
            message = new ActionMessage(pageTitleBundle);
        }
        actionMsg.add("message", message);
        request.setAttribute("org.apache.struts.action.ACTION_MESSAGE", actionMsg);
        // The link back to the unfiltered Alerts view is offered when a filter-specific message
        // was used or when the view is not Alerts.
        if(pageTitleBundle != null || !viewId.equals("Alerts"))
        {
            String modifyUrl = "/fault/AlarmView.do?viewId=Alerts";
            request.setAttribute("actionURL", modifyUrl);
            request.setAttribute("OpManagerURL", modifyUrl);
            request.setAttribute("msgForUrl", NmsUtil.GetString("webclient.common.messagepage.modifycv"));
        }
    }

    /**
     * Builds and runs two statements: a COUNT over the filtered rows, stored as RECORDS, and a
     * paged select. The view's own conditions come first, then each criterion in order, all joined
     * with AND; rows get the per-user view properties when the result is non-null.
     */
    private Vector getDataForAlert(HttpServletRequest request, String viewId, String viewLength, String startIndex, String orderByColumn, String isAscending, String userName, Vector criteria)
    {
        Vector viewData = null;
        // The alias is looked up before orderByColumn is checked, so it is fetched even when the
        // column is null and then left unused.
        String orderByColumnAlias = AlarmViewUtil.getInstance().getColumnAlias(orderByColumn);
        String serverRole = (String)request.getSession().getAttribute("serverRole");
        String query = "";
        String baseSelect = "";
        // With a mapname parameter, rows are joined to GroupTable and its NAME replaces the
        // category column in the select; serverRole is also cleared before executeAndGetData.
        String mapName = request.getParameter("mapname");
        if(mapName != null)
            baseSelect = " SELECT Alert.SOURCE , Alert.SEVERITY , Alert.WHO , GroupTable.NAME , Alert.MODTIME , Alert.MMESSAGE , Alert.DISPLAYNAME , Alert.ENTITY , Alert.OWNERNAME ";
        else
            baseSelect = " SELECT Alert.SOURCE , Alert.SEVERITY , Alert.WHO , COALESCE(CategoryDefinition.MAPDISPLAY,Alert.CATEGORY) , Alert.MODTIME , Alert.MMESSAGE , Alert.DISPLAYNAME , Alert.ENTITY , Alert.OWNERNAME ";
        String baseFromClause = "";
        String baseWhereCondition = "";
        String orderBy = " ORDER BY ";
        String orderByForQuery = "";
        String limit = " LIMIT ";
        String dbName = PureServerUtils.getDatabaseName();
        // The offset is rounded down to a page boundary, e.g. startIndex 60 with viewLength 25
        // gives quotient 2 and offset 50; both must be numeric and viewLength positive.
        int startIndexInt = Integer.parseInt(startIndex);
        int viewLengthInt = Integer.parseInt(viewLength);
        int quotient = startIndexInt / viewLengthInt;
        if(mapName != null)
        {
            baseFromClause += " FROM Alert INNER JOIN GroupTable ON GroupTable.MEMBERNAME=Alert.SOURCE ";
            serverRole = null;
        } else
        if(serverRole.equals("Central"))
        {
            // On the Central role the whole FROM with its joins to ManagedObject and CustomerInfo
            // is kept in baseWhereCondition and baseFromClause is left empty; every query below
            // concatenates the two in that order, so the text comes out the same, and the join
            // text holds no WHERE for appendWhereCondition to see.
            baseSelect += ", CustomerInfo.CUSTOMERNAME ";
            baseFromClause = "";
            baseWhereCondition = " FROM Alert LEFT JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME=Alert.CATEGORY LEFT JOIN ManagedObject ON ManagedObject.NAME = Alert.SOURCE LEFT JOIN CustomerInfo ON CustomerInfo.CUSTOMERID = ManagedObject.SITEID ";
        } else
        if(IT360Util.isSPEdition)
            baseFromClause += " FROM Alert JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME=Alert.CATEGORY";
        else
            baseFromClause += " FROM Alert LEFT JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME=Alert.CATEGORY";
        // ActiveAlarms, EventLogAlarms and SyslogAlarms drop severity 5 rows, the latter two also
        // filtering by ALARMCODE prefix; any other viewId, such as Alerts, adds no view condition.
        if(viewId.equals("ActiveAlarms"))
        {
            baseWhereCondition = appendWhereCondition(baseWhereCondition);
            baseWhereCondition += " Alert.SEVERITY != 5 ";
        } else
        if(viewId.equals("EventLogAlarms"))
        {
            baseWhereCondition = appendWhereCondition(baseWhereCondition);
            baseWhereCondition += " Alert.SEVERITY != 5 AND Alert.ALARMCODE LIKE 'EVENTLOG-ALARM-%' ";
        } else
        if(viewId.equals("SyslogAlarms"))
        {
            baseWhereCondition = appendWhereCondition(baseWhereCondition);
            baseWhereCondition += " Alert.SEVERITY != 5 AND Alert.ALARMCODE LIKE 'SYSLOG-ALARM-%' ";
        }
        // Each criterion is appended as is, the first after WHERE and the rest after AND.
        if(criteria != null)
            for(Iterator itr = criteria.iterator(); itr.hasNext();)
            {
                baseWhereCondition = appendWhereCondition(baseWhereCondition);
                baseWhereCondition += (String)itr.next();
            }

        // The map restriction is appended with AND, so it relies on an earlier condition having
        // already supplied the WHERE.
        if(mapName != null)
            baseWhereCondition += " AND GroupTable.NAME IN('" + escapeSqlLiteral(mapName) + "') ";
        String result = "";
        String baseCriteriaForFilteredData = "";
        String sourceStringValue = "Alert.SOURCE";
        // getCondition builds a condition on Alert.SOURCE from the resource IDs allowed for this
        // request; when it is non-blank, appendWhereCondition supplies the WHERE or AND it needs,
        // and the count, MySQL and PostgreSQL queries append it.
        if(IT360Util.isSPEdition)
        {
            result = CustomerSiteHandler.getCondition(sourceStringValue, CustomerSiteHandler.filterResourceIds(request)) + " ";
            if(!result.trim().equals(""))
                baseCriteriaForFilteredData = appendWhereCondition(baseWhereCondition);
            else
                baseCriteriaForFilteredData = baseWhereCondition;
        } else
        {
            baseCriteriaForFilteredData = baseWhereCondition;
        }
        // The count shares the FROM and WHERE text of the paged query but has no ordering or
        // limit.
        String countQuery = "SELECT COUNT(*) " + baseFromClause + baseCriteriaForFilteredData + result;
        Long countQueryInt = AlarmViewUtil.getInstance().executeAndGetCount(countQuery);
        request.setAttribute("RECORDS", countQueryInt);
        // No sort column means newest-first or oldest-first by MODTIME; customerName sorts on
        // CustomerInfo, anything else on the Alert column named by its alias.
        if(orderByColumn == null)
            orderByForQuery = " Alert.MODTIME ";
        else
        if(orderByColumn.equalsIgnoreCase("customerName"))
            orderByForQuery = " CustomerInfo." + orderByColumnAlias;
        else
            orderByForQuery = " Alert." + orderByColumnAlias;
        if(dbName.equalsIgnoreCase("MSSQL"))
        {
            // No LIMIT/OFFSET here: the requested page is selected through nested TOP subqueries
            String baseWhereConditionForMSSQL = baseWhereCondition;
            String order = "";
            // Sort direction and its opposite; Boolean.parseBoolean treats anything but "true", in
            // any case, as descending.
            if(Boolean.parseBoolean(isAscending))
                order = " ASC ";
            else
                order = " DESC ";
            String reverseOrder = "";
            if(Boolean.parseBoolean(isAscending))
                reverseOrder = " DESC ";
            else
                reverseOrder = " ASC ";
            int startIndexForMSSQL = 0;
            Long topLimit = new Long(0L);
            // Window size for the nested TOP queries, e.g. startIndex 60 and viewLength 25 give
            // 75. With 60 matching rows, 75 exceeds the count, so topLimit is 60 % 25 = 10 rows
            // for the last page; otherwise it is a full page of 25.
            startIndexForMSSQL = quotient * viewLengthInt + viewLengthInt;
            if(startIndexForMSSQL > countQueryInt.longValue())
                topLimit = Long.valueOf(countQueryInt.longValue() % viewLengthInt);
            else
                topLimit = new Long(viewLengthInt);
            baseWhereCondition = appendWhereCondition(baseWhereCondition);
            // The inner query keeps the first window rows in the requested order, with ENTITY
            // breaking ties; the middle one takes the last topLimit of those by reversing that
            // order, sorting by the bare column name because the alias T1 hides the table prefix;
            // the outer query selects rows whose ENTITY is among them and restores the requested
            // order.
            baseWhereCondition += " Alert.ENTITY IN ( SELECT TOP " + topLimit + " ENTITY FROM ( SELECT TOP " + startIndexForMSSQL + " Alert.ENTITY , " + orderByForQuery + baseFromClause + baseWhereConditionForMSSQL + orderBy + orderByForQuery + order + " , Alert.ENTITY " + order + ") AS T1 " + orderBy + orderByForQuery.substring(orderByForQuery.indexOf(".") + 1) + reverseOrder + " , ENTITY " + reverseOrder + " ) " + orderBy + orderByForQuery + order + " , Alert.ENTITY " + order;
            query = baseSelect + baseFromClause + baseWhereCondition;
        } else
        if(dbName.equalsIgnoreCase("MYSQL"))
        {
            // MySQL takes LIMIT offset , count, e.g. LIMIT 50 , 25 for the third page of 25.
            limit += " " + quotient * viewLengthInt + " , " + viewLengthInt;
            if(Boolean.parseBoolean(isAscending))
                orderBy += orderByForQuery + " ASC ";
            else
                orderBy += orderByForQuery + " DESC ";
            query = baseSelect + baseFromClause + baseCriteriaForFilteredData + result + orderBy + limit;
        } else
        if(dbName.equalsIgnoreCase("POSTGRESQL"))
        {
            // PostgreSQL puts the count first, e.g. LIMIT 25 OFFSET 50 for the same page.
            limit += " " + viewLengthInt + " OFFSET " + quotient * viewLengthInt;
            if(Boolean.parseBoolean(isAscending))
                orderBy += orderByForQuery + " ASC ";
            else
                orderBy += orderByForQuery + " DESC ";
            query = baseSelect + baseFromClause + baseCriteriaForFilteredData + result + orderBy + limit;
        }
        // serverRole is null for map queries and the session role otherwise.
        viewData = AlarmViewUtil.getInstance().executeAndGetData(serverRole, query);
        if(viewData != null)
            AlarmViewUtil.getInstance().customizeViewProperties(userName, viewData);
        return viewData;
    }

    /**
     * Adds WHERE the first time and AND afterwards, decided only by whether the text already
     * contains "WHERE"; e.g. "" becomes " WHERE " and " WHERE a=1" becomes " WHERE a=1 AND ".
     */
    private String appendWhereCondition(String baseWhereCondition)
    {
        if(baseWhereCondition.indexOf("WHERE") == -1)
            baseWhereCondition += " WHERE ";
        else
            baseWhereCondition += " AND ";
        return baseWhereCondition;
    }

    /**
     * Turns a comma-separated value into a quoted IN list, e.g. "r1, r2" gives 'r1','r2' with each
     * token trimmed and escaped; null or blank input gives "".
     */
    private String parseValue(String value)
    {
        if(value == null || value.trim().equals(""))
            return "";
        StringTokenizer tok = new StringTokenizer(value, ",");
        String criteria = "";
        while(tok.hasMoreTokens())
        {
            String oneStr = escapeSqlLiteral(tok.nextToken().trim());
            criteria += ",'" + oneStr + "'";
        }

        // Drops the leading comma left by the first token.
        criteria = criteria.substring(1, criteria.length());
        return criteria;
    }

    // Makes a value safe to place between single quotes in an SQL literal
    private String escapeSqlLiteral(String str)
    {
        // null passes through unchanged.
        if(str == null)
            return null;
        String escaped = str.replace("'", "''");
        // MySQL treats a backslash inside a string literal as an escape character by default, so
        // backslashes are doubled there as well.
        if(PureServerUtils.getDatabaseName().equalsIgnoreCase("MYSQL"))
            escaped = escaped.replace("\\", "\\\\");
        return escaped;
    }

    /**
     * Builds one bracketed group from the comma-separated entity property: each value becomes SQL
     * through getSqlForOneToken, joined with OR, or with AND when the value starts with "&&". For
     * example "a*,&&!b" gives WHERE ((Alert.Entity LIKE 'a%') AND (Alert.Entity != 'b')), ignoring
     * extra spaces.
     */
    private String getValueForIPSLA(String baseWhereCondition, Properties criteria)
    {
        baseWhereCondition = appendWhereCondition(baseWhereCondition);
        String propVal = criteria.getProperty("entity");
        String value[] = parseValueEntity(propVal);
        String criteriaString = "(";
        String oneCriteriaStr = null;
        for(int i = 0; i < value.length; i++)
        {
            String operate = " OR ";
            if(value[i].startsWith("&&"))
            {
                value[i] = value[i].substring(2);
                operate = " AND ";
            }
            oneCriteriaStr = getSqlForOneToken("Alert", "Entity", value[i]);
            criteriaString = addSqlForOneCriteria(criteriaString, operate, oneCriteriaStr);
        }

        criteriaString = criteriaString + ")";
        return baseWhereCondition + criteriaString;
    }

    private String[] parseValueEntity(String value)
    {
        // Tokens are trimmed, so "a\, b,c" yields "a,b" and "c"; a trailing backslash on the last
        // token is kept, since no token follows it.
        StringTokenizer tok = new StringTokenizer(value, ",");
        Vector values = new Vector();
        while(tok.hasMoreTokens())
        {
            String oneStr = tok.nextToken().trim();
            // a trailing backslash escapes the comma, so the next token belongs to this value
            while(oneStr.endsWith("\\") && tok.hasMoreTokens())
            {
                oneStr = oneStr.substring(0, oneStr.length() - 1);
                oneStr = oneStr + ",";
                oneStr = oneStr + tok.nextToken().trim();
            }
            values.add(oneStr);
        }

        String retArray[] = vectToStrArray(values);
        return retArray;
    }

    /**
     * Copies the elements in order; each must be a String or the cast throws ClassCastException.
     */
    private String[] vectToStrArray(Vector vect)
    {
        int size = vect.size();
        String retArr[] = new String[size];
        for(int i = 0; i < size; i++)
            retArr[i] = (String)vect.elementAt(i);

        return retArr;
    }

    /**
     * Converts one filter token into a bracketed condition on Alert.Entity: "&&" splits it into
     * AND-joined parts, a leading "!" negates, "<between>" gives a range, "*" gives a LIKE pattern
     * and anything else an equality.
     */
    private String getSqlForOneToken(String tableName, String propName, String tokenValue)
    {
        String criteriaString = "(";
        String operate = " OR ";
        String operator = "";
        boolean isNot = false;
        // Each "&&" segment is handled by a recursive call, e.g. "a*&&!b" gives ((Alert.Entity
        // LIKE 'a%') AND (Alert.Entity != 'b')).
        int index = tokenValue.indexOf("&&");
        if(index != -1)
        {
            String token;
            for(operate = " AND "; true; tokenValue = tokenValue.substring(index + 2))
            {
                index = tokenValue.indexOf("&&");
                if(index == -1)
                    index = tokenValue.length();
                token = tokenValue.substring(0, index);
                String oneCriteriaStr = getSqlForOneToken(tableName, propName, token);
                criteriaString = addSqlForOneCriteria(criteriaString, operate, oneCriteriaStr);
                // The loop ends after the last segment, and also when "&&" is the final text, so
                // "a&&" yields only the condition for a.
                if(tokenValue.length() <= index + 2)
                    break;
            }

            criteriaString = criteriaString + ")";
            return criteriaString;
        }
        // "!" turns LIKE into NOT LIKE and = into !=; it has no effect on a between range.
        if(tokenValue.startsWith("!"))
        {
            tokenValue = tokenValue.substring(1);
            isNot = true;
        }
        // The whole token, prefix included, goes on to getSqlForOneCriteria, which strips
        // "<between>" itself.
        if(tokenValue.startsWith("<between>"))
            operator = "BETWEEN";
        else
        if((!tokenValue.startsWith("<") || !tokenValue.endsWith(">")) && tokenValue.indexOf("*") != -1)
        {
            // A '*' outside a <...> wrapper makes a LIKE pattern, each '*' becoming '%', e.g.
            // "ro*" gives LIKE 'ro%'.
            if(isNot)
                operator = " NOT LIKE ";
            else
                operator = " LIKE ";
            tokenValue = replaceChar(tokenValue, '*', '%');
        } else
        {
            // Angle brackets mark an exact value, so "<a*b>" is compared with = against the
            // literal a*b rather than used as a pattern.
            if(tokenValue.startsWith("<") && tokenValue.endsWith(">"))
                tokenValue = tokenValue.substring(1, tokenValue.length() - 1);
            if(isNot)
                operator = " != ";
            else
                operator = " = ";
        }
        String oneCriteriaStr = null;
        oneCriteriaStr = getSqlForOneCriteria(tableName, propName, operator, tokenValue);
        criteriaString = addSqlForOneCriteria(criteriaString, operate, oneCriteriaStr);
        criteriaString = criteriaString + ")";
        return criteriaString;
    }

    /**
     * The column is always tableName plus "Entity", whatever propKey holds. Between values take
     * the form "<between>low and high", and either bound may be missing.
     */
    private String getSqlForOneCriteria(String tableName, String propKey, String operator, String value)
    {
        String ENCLOSER = "'";
        String retString = "";
        String propValue = value;
        String propValue2 = "";
        if(operator.equals("BETWEEN"))
        {
            retString = "(";
            // Trace for "<between>10and20": "and" sits at index 11, so the low bound is "10" and
            // the high bound "20", giving (Alert.Entity >= '10' AND Alert.Entity <= '20'); the
            // high bound is taken only when at least two characters follow "and".
            if(propValue.indexOf("and") > -1 && propValue.length() > propValue.indexOf("and") + 4)
                propValue2 = propValue.substring(value.indexOf("and") + 3).trim();
            if(propValue.indexOf("and") > -1)
                propValue = propValue.substring("<between>".length(), propValue.indexOf("and")).trim();
            else
                propValue = propValue.substring("<between>".length()).trim();
            if(!propValue.equals(""))
                retString = retString + tableName + "." + "Entity" + " >= " + ENCLOSER + propValue + ENCLOSER;
            if(!propValue2.equals(""))
                if(retString.equals("("))
                    retString = retString + tableName + "." + "Entity" + " <= " + ENCLOSER + propValue2 + ENCLOSER;
                else
                    retString = retString + " AND " + tableName + "." + "Entity" + " <= " + ENCLOSER + propValue2 + ENCLOSER;
            retString = retString + ")";
        } else
        if(operator.indexOf("LIKE") != -1)
            retString = tableName + "." + "Entity" + " " + operator + " " + ENCLOSER + propValue + ENCLOSER;
        else
            retString = tableName + "." + "Entity" + " " + operator + " " + ENCLOSER + propValue + ENCLOSER;
        return retString;
    }

    /**
     * Appends a condition to an open group, with no operator before the first one; null, blank or
     * "()" conditions are skipped, e.g. "(" plus "x" gives "(x", then " OR " plus "y" gives "(x OR
     * y".
     */
    private String addSqlForOneCriteria(String criteriaString, String operate, String oneCriteriaStr)
    {
        if(oneCriteriaStr == null || oneCriteriaStr.trim().equals("") || oneCriteriaStr.trim().equals("()"))
            return criteriaString;
        if(criteriaString.equals("("))
            criteriaString = criteriaString + oneCriteriaStr;
        else
            criteriaString = criteriaString + operate + oneCriteriaStr;
        return criteriaString;
    }

    /**
     * Used to turn the user's '*' wildcard into SQL's '%'.
     */
    private String replaceChar(String str, char oldChar, char newChar)
    {
        return str.replace(oldChar, newChar);
    }

    /**
     * Maps a search term to a comma list of severity codes by matching it against each localized
     * label: 5 Clear, 4 Service Down, 3 Attention, 2 Trouble, 1 Critical. The term goes into the
     * pattern as is, so regex metacharacters in it keep their regex meaning.
     */
    private String getSeverityValue(String searchString)
    {
        String toRet = "";
        String severities[] = {
            NmsUtil.GetString("Clear") + "=5", NmsUtil.GetString("Service Down") + "=4", NmsUtil.GetString("Attention") + "=3", NmsUtil.GetString("Trouble") + "=2", NmsUtil.GetString("Critical") + "=1"
        };
        // Matches, ignoring case, any label containing the term and captures the code after "=".
        Pattern pattern = Pattern.compile(".*" + searchString + ".*\\=(.*)", Pattern.CASE_INSENSITIVE);
        for(int i = 0; i < severities.length; i++)
        {
            Matcher m = pattern.matcher(severities[i]);
            if(m.find())
                toRet = toRet + m.group(1) + ",";
        }

        int strLen = toRet.length();
        // A term matching the labels for Trouble and Critical gives "2,1"; with no match the
        // result is "-1".
        toRet = strLen > 0 ? toRet.substring(0, strLen - 1) : "-1";
        return toRet;
    }

    /**
     * Returns a quoted comma list of the user names containing the search term, ignoring case,
     * plus the unassigned label; an empty string when nothing matches.
     */
    private String getTechnicianNames(String searchString)
    {
        String toRet = "";
        Vector userNamesVector = OpManagerWebClientUtil.getInstance().getAllUsers();
        userNamesVector.add(NmsUtil.GetString("webclient.admin.customgraphs.association.unassigned"));
        // Because of the surrounding ".*", group 0 is the whole user name, not just the matched
        // part.
        Pattern pattern = Pattern.compile(".*" + searchString + ".*", Pattern.CASE_INSENSITIVE);
        for(int i = 0; i < userNamesVector.size(); i++)
        {
            Matcher m = pattern.matcher((String)userNamesVector.get(i));
            if(m.find())
            {
                String matcher = m.group(0);
                // The localized unassigned label is replaced by the stored value "Unacknowledge".
                matcher = matcher.equals(NmsUtil.GetString("webclient.admin.customgraphs.association.unassigned")) ? "Unacknowledge" : matcher;
                toRet = toRet + "'" + matcher + "',";
            }
        }

        int strLen = toRet.length();
        toRet = strLen > 0 ? toRet.substring(0, strLen - 1) : toRet;
        return toRet;
    }

    private Vector addTimeFilterToCriteria(Vector criteria, String timefilter)
    {
        // The chart helper resolves a filter code such as "onehour" or "Last_7_Days" to startTime
        // and endTime properties.
        Properties timePrp = OpManagerChartUtil.getInstance().getTimeForGraph(timefilter);
        String startTime = timePrp.getProperty("startTime");
        String endTime = timePrp.getProperty("endTime");
        // Both ends are inclusive and inserted without quotes, matching MODTIME as a numeric
        // column; the same vector is changed and returned.
        criteria.add(" Alert.MODTIME >= " + startTime + " AND Alert.MODTIME <= " + endTime);
        return criteria;
    }

    private String escapeDbDelimeters(String str)
    {
        // The value is trimmed before encoding, so callers must pass a non-null string, which they
        // do by checking for null first.
        return OpManagerUtil.getInstance().encodeString(str.trim());
    }

    private String replaceBackSlashChar(String str)
    {
        // Doubles single quotes after the backslash handling, so a name such as O'Neil fits
        // between the quotes of the LIKE literal.
        return OpManagerUtil.getInstance().replaceBackSlashChar(str.trim()).replace("'", "''");
    }
}
