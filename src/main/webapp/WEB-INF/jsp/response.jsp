<%@ include file="top.jspf" %><%-- The outcome of an operation on several alarms: "success" is the list of done alarms, "failure" maps alarm -> reason. --%>
<h2><%= h(NmsUtil.GetString("webclient.fault.response.title." + request.getAttribute("process"))) %></h2>
<% if (request.getAttribute("success") instanceof Collection) { %>
<p><%= h(NmsUtil.GetString("webclient.fault.response.succeeded")) %></p>
<ul><% for (Iterator it = ((Collection) request.getAttribute("success")).iterator(); it.hasNext();) { %><li><%= h(it.next()) %></li><% } %></ul>
<% } %>
<% if (request.getAttribute("failure") instanceof Map) { %>
<p><%= h(NmsUtil.GetString("webclient.fault.response.failed")) %></p>
<table border="1" cellpadding="3"><%
    for (Iterator it = ((Map) request.getAttribute("failure")).entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        %><tr><td><%= h(e.getKey()) %></td><td><%= h(NmsUtil.GetString(String.valueOf(e.getValue()))) %></td></tr><%
    }
%></table>
<% } %>
<p><a href="/fault/AlarmView.do<%= val(request.getAttribute("viewId")).equals("") ? "" : "?viewId=" + h(u(request.getAttribute("viewId"))) %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.noview.message")) %></a></p>
<%@ include file="bottom.jspf" %>
