<%@ include file="top.jspf" %><%
    // One page for every alarm-list forward; the filters are carried on in the paging and sort links.
    String viewId = val(request.getAttribute("viewId"));
    Map carry = new LinkedHashMap();
    if (!viewId.equals("")) {
        carry.put("viewId", viewId);
    }
    if (!val(request.getAttribute("displayName")).equals("")) {
        carry.put("displayName", val(request.getAttribute("displayName")));
    }
    String[] params = {"entity", "severity", "category", "source", "objectName", "mapname", "isFromIpsla", "monitorType", "viAlarms"};
    for (int i = 0; i < params.length; i++) {
        if (request.getParameter(params[i]) != null) {
            carry.put(params[i], request.getParameter(params[i]));
        }
    }
    String[] kept = {"sitefilter", "timefilter", "alertSource", "alarmMessage", "alertStatus", "alertTechnician", "alarmCategory"};
    for (int i = 0; i < kept.length; i++) {
        if (!val(request.getAttribute(kept[i])).equals("")) {
            carry.put(kept[i], val(request.getAttribute(kept[i])));
        }
    }
    StringBuilder q = new StringBuilder("/fault/AlarmView.do?");
    for (Iterator it = carry.entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        q.append(u(e.getKey())).append('=').append(u(e.getValue())).append('&');
    }
    String base = q.toString();
    int len = ((Integer) request.getAttribute("viewLength")).intValue();
    // The rows start where the action starts the page: FROM_INDEX rounded down to a whole page.
    int from = Integer.parseInt(val(request.getAttribute("startIndex"))) / len * len;
    long total = ((Long) request.getAttribute("RECORDS")).longValue();
    String orderBy = val(request.getAttribute("orderByColumn"));
    boolean asc = "true".equals(request.getAttribute("isAscending"));
    String sort = (orderBy.equals("") ? "" : "&orderByColumn=" + u(orderBy)) + "&isAscending=" + asc;
    List headers = list(request.getAttribute("headerList"));
    List rows = list(request.getAttribute("viewData"));
%>
<h2><%= h(NmsUtil.GetString("webclient.fault.alarm.pagetitle")) %> <%= h(request.getAttribute("displayName")) %></h2>
<form method="get" action="/fault/AlarmView.do">
<input type="hidden" name="doSearch" value="true"><%
    for (Iterator it = carry.entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        if (!Arrays.asList(kept).contains(e.getKey())) {
            %><input type="hidden" name="<%= h(e.getKey()) %>" value="<%= h(e.getValue()) %>"><%
        }
    }
    String[] fields = {"alertSource", "alarmMessage", "alertStatus", "alertTechnician", "alarmCategory"};
    for (int i = 0; i < fields.length; i++) {
        %> <%= h(NmsUtil.GetString("webclient.fault.alarmlist.search." + fields[i])) %> <input type="text" name="<%= fields[i] %>" value="<%= h(val(request.getAttribute(fields[i]))) %>" size="12"><%
    }
%>
<select name="timefilter"><%
    Map filters = (Map) request.getAttribute("filterVal");
    for (Iterator it = filters.entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        %><option value="<%= h(e.getValue()) %>"<%= e.getValue().equals(request.getAttribute("timefilter")) ? " selected" : "" %>><%= h(e.getKey()) %></option><%
    }
%></select>
<select name="viewLength"><%= lengthOptions(request.getAttribute("PAGE_LENGTHS"), len) %></select><%
    Map sites = (Map) request.getAttribute("siteVal");
    if (sites != null) {
        %> <select name="sitefilter"><%
        for (Iterator it = new TreeSet(sites.values()).iterator(); it.hasNext();) {
            Object site = it.next();
            %><option<%= site.equals(request.getAttribute("sitefilter")) ? " selected" : "" %>><%= h(site) %></option><%
        }
        %></select><%
    }
%>
<input type="submit" value="<%= h(NmsUtil.GetString("webclient.fault.alarmlist.search")) %>">
</form>
<p><%= h(NmsUtil.GetString("webclient.fault.alarmlist.records")) %> <%= total == 0 ? 0 : from + 1 %> - <%= Math.min(total, (long) from + len) %> / <%= total %>
<% if (from > 0) { %> <a href="<%= h(base + "viewLength=" + len + "&FROM_INDEX=" + Math.max(0, from - len) + sort) %>">&lt;&lt; <%= h(NmsUtil.GetString("webclient.fault.alarmlist.previous")) %></a><% } %>
<% if (from + len < total) { %> <a href="<%= h(base + "viewLength=" + len + "&FROM_INDEX=" + (from + len) + sort) %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.next")) %> &gt;&gt;</a><% } %>
| <a href="<%= h(base + "viewLength=" + len + "&FROM_INDEX=" + from + sort + "&viewAs=PDF") %>">PDF</a>
| <a href="<%= h(base + "viewLength=" + len + "&FROM_INDEX=" + from + sort + "&viewAs=XLS") %>">XLS</a>
<% if (request.getAttribute("MailServerAvailable") != null) { %>| <a href="<%= h(base + "viewLength=" + len + "&FROM_INDEX=" + from + sort + "&viewAs=EMAIL") %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.email")) %></a> (<%= h(request.getAttribute("toEmailid")) %>)<% } %></p>
<form id="ops" method="post" action="/fault/AlarmViewDispatch.do">
<input type="hidden" name="viewId" value="<%= h(viewId) %>"><input type="hidden" name="selectedEntity" value="">
<table border="1" cellpadding="3"><tr><th></th><%
    for (int i = 0; i < headers.size(); i++) {
        String col = String.valueOf(headers.get(i));
        boolean nextAsc = col.equals(orderBy) ? !asc : false;
        %><th><a href="<%= h(base + "viewLength=" + len + "&FROM_INDEX=0&orderByColumn=" + u(col) + "&isAscending=" + nextAsc) %>"><%= h(NmsUtil.GetString("webclient.fault.column." + col)) %></a><%= col.equals(orderBy) ? (asc ? " &uarr;" : " &darr;") : "" %></th><%
    }
%><th></th></tr><%
    for (int r = 0; r < rows.size(); r++) {
        Properties row = (Properties) rows.get(r);
        %><tr><td><input type="checkbox" name="sel" value="<%= h(row.getProperty("entity")) %>"></td><%
        for (int i = 0; i < headers.size(); i++) {
            %><td><%= h(row.getProperty(String.valueOf(headers.get(i)))) %></td><%
        }
        %><td><a href="/fault/AlarmActions.do?methodCall=alarmProperties&amp;entity=<%= h(u(row.getProperty("entity"))) %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.details")) %></a></td></tr><%
    }
%></table>
<p><% if (Boolean.TRUE.equals(request.getAttribute("permittedToClearAlert"))) { %><button type="button" onclick="op('/fault/AlarmViewDispatch.do?methodCall=clearAlarm')"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.clear")) %></button><% } %>
<% if (Boolean.TRUE.equals(request.getAttribute("permittedToDeleteAlert"))) { %><button type="button" onclick="op('/fault/AlarmViewDispatch.do?methodCall=deleteAlarm')"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.delete")) %></button><% } %>
<% if (Boolean.TRUE.equals(request.getAttribute("permittedToPickup"))) { %><button type="button" onclick="op('/fault/AlarmViewDispatch.do?methodCall=pickUpAlarm')"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.pickup")) %></button>
<button type="button" onclick="op('/fault/AlarmViewDispatch.do?methodCall=unPickAlarm')"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.unpick")) %></button><% } %>
<button type="button" onclick="op('/fault/AlarmActions.do?methodCall=ackUnAckAlarm&action=true')"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.ack")) %></button>
<button type="button" onclick="op('/fault/AlarmActions.do?methodCall=ackUnAckAlarm&action=false')"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.unack")) %></button>
<input type="text" name="notes" size="30"> <button type="button" onclick="op('/fault/AlarmActions.do?methodCall=addNote&addNote=true', true)"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.addnote")) %></button></p>
</form>
<script>
// Joins the ticked alarms into the comma list the actions read, then posts the form to the operation.
function op(url, forNote) {
    var c = document.querySelectorAll('input[name=sel]:checked'), s = [];
    for (var i = 0; i < c.length; i++) s.push(c[i].value);
    if (s.length == 0) return;
    var f = document.getElementById('ops');
    f.selectedEntity.value = s.join(',');
    f.setAttribute('action', forNote ? url + '&entity=' + encodeURIComponent(s.join(',')) : url);
    f.submit();
}
</script>
<%@ include file="bottom.jspf" %>
