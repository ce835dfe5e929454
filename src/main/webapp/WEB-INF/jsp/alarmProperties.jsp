<%@ include file="top.jspf" %><%-- One page for every alarm-property forward: the alarm, its links, notes, events and test actions. --%><%
    Properties prop = (Properties) request.getAttribute("prop");
    String entity = val(request.getAttribute("entity"));
    String self = "/fault/AlarmActions.do?methodCall=alarmProperties&entity=" + u(entity);
    boolean printable = request.getAttribute("printerFriendly") != null;
    if (prop == null) {
        %><p class="failure"><%= h(NmsUtil.GetString("webclient.fault.alarm.notfound")) %></p><%
    } else {
%>
<h2><%= h(NmsUtil.GetString("webclient.fault.alarm.details")) %>: <%= h(prop.getProperty("displayName")) %></h2>
<% if (!printable) { %>
<p><a href="<%= h(self + "&operation=Ack&action=true") %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.ack")) %></a>
| <a href="<%= h(self + "&operation=UnAck&action=false") %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.unack")) %></a>
| <a href="<%= h(self + "&operation=Clear") %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.clear")) %></a>
| <a href="<%= h(self + "&operation=Delete") %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.delete")) %></a>
| <a href="<%= h(self + "&printerFriendly=true") %>"><%= h(NmsUtil.GetString("webclient.fault.alarm.printerfriendly")) %></a></p>
<% } %>
<table border="1" cellpadding="3"><%
    for (Iterator it = new TreeSet(prop.keySet()).iterator(); it.hasNext();) {
        Object key = it.next();
        String value = h(prop.get(key));
        if ("message".equals(key)) {
            // The action has already turned line breaks into <BR> and quotes into &quot;.
            value = value.replace("&lt;BR&gt;", "<br>").replace("&amp;quot;", "&quot;");
        }
        %><tr><th align="left"><%= h(key) %></th><td><%= value %></td></tr><%
    }
%></table>
<ul><%
    String[][] links = {
        {"editThreshold", "webclient.fault.alarm.link.editThreshold"}, {"testLink", "webclient.fault.alarm.link.testLink"},
        {"editEventLogRule", "webclient.fault.alarm.link.editEventLogRule"}, {"editSysLogRule", "webclient.fault.alarm.link.editSysLogRule"},
        {"editProcThreshold", "webclient.fault.alarm.link.editProcThreshold"}, {"showDown", "webclient.fault.alarm.link.showDown"},
        {"mapurl", "webclient.fault.alarm.link.mapurl"}, {"rightPanelLink", "webclient.rightpanel.vialarms"}};
    for (int i = 0; i < links.length; i++) {
        if (request.getAttribute(links[i][0]) != null) {
            %><li><a href="<%= h(request.getAttribute(links[i][0])) %>"><%= h(NmsUtil.GetString(links[i][1])) %></a></li><%
        }
    }
    if (request.getAttribute("manageUnmanage") != null && request.getAttribute("actionDisplay") != null) {
        %><li><a href="<%= h(request.getAttribute("manageUnmanage")) %>"><%= h(request.getAttribute("actionDisplay")) %></a></li><%
    }
    String[][] texts = {
        {"EVENTLOGRULENAME", "webclient.fault.alarm.eventlogrule"}, {"SYSLOGRULENAME", "webclient.fault.alarm.syslogrule"},
        {"trapName", "webclient.fault.alarm.trapname"}, {"parserID", "webclient.fault.alarm.trapparser"},
        {"vendorName", "webclient.fault.alarm.vendor"}, {"ipAddress", "webclient.fault.alarm.ipaddress"}};
    for (int i = 0; i < texts.length; i++) {
        if (request.getAttribute(texts[i][0]) != null) {
            %><li><%= h(NmsUtil.GetString(texts[i][1])) %>: <%= h(request.getAttribute(texts[i][0])) %></li><%
        }
    }
    if (request.getAttribute("testURL") != null) {
        %><li><%= h(NmsUtil.GetString("webclient.fault.alarm.testurl")) %>: <%= h(request.getAttribute("DisplayName")) %></li><%
    }
%></ul>
<% } %>
<h3><%= h(NmsUtil.GetString("webclient.fault.alarm.notes.title.view")) %></h3>
<%@ include file="notesTable.jspf" %>
<% if (!printable && prop != null) { %>
<form method="post" action="/fault/AlarmActions.do"><input type="hidden" name="methodCall" value="alarmProperties"><input type="hidden" name="addNote" value="true">
<input type="hidden" name="entity" value="<%= h(entity) %>"><input type="text" name="notes" size="40"> <input type="submit" value="<%= h(NmsUtil.GetString("webclient.fault.alarmlist.addnote")) %>"></form>
<% } %>
<% if (request.getAttribute("eventViewData") != null) { %>
<h3><%= h(NmsUtil.GetString("webclient.fault.eventlist.pagetitle")) %></h3>
<%= table(request.getAttribute("eventHeaderList"), request.getAttribute("eventViewData")) %>
<% } %>
<% if (request.getAttribute("pluginEventData") != null) { %>
<h3><%= h(NmsUtil.GetString("webclient.fault.pluginevents.title")) %></h3>
<%= table(request.getAttribute("pluginEventHeaderList"), request.getAttribute("pluginEventData")) %>
<% } %>
<% if (!printable && Boolean.TRUE.equals(request.getAttribute("showTestActions")) && request.getAttribute("profilesNotEmpty") != null) { %>
<h3><%= h(NmsUtil.GetString("webclient.fault.testaction.title")) %></h3>
<ul><%
    List profiles = list(request.getAttribute("profileList"));
    for (int i = 0; i < profiles.size(); i++) {
        Properties type = (Properties) profiles.get(i);
        List defs = list(type.get("list"));
        for (int j = 0; j < defs.size(); j++) {
            Properties def = (Properties) defs.get(j);
            %><li><%= h(type.getProperty("title")) %>: <a href="<%= h(self + "&profileId=" + u(def.getProperty("profileId"))) %>"><%= h(def.getProperty("profileName")) %></a></li><%
        }
    }
%></ul>
<% } %>
<%@ include file="bottom.jspf" %>
