<%@ include file="top.jspf" %><%-- The event list: headerList x viewData, with paging and sorting links. --%><%
    String base = "/fault/NetworkEvent.do?viewId=" + u(request.getAttribute("viewId")) + "&displayName=" + u(request.getAttribute("displayName"))
        + (request.getParameter("entity") != null ? "&entity=" + u(request.getParameter("entity")) : "");
    int len = ((Integer) request.getAttribute("viewLength")).intValue();
    int from = Integer.parseInt(val(request.getAttribute("startIndex")));
    long total = ((Long) request.getAttribute("RECORDS")).longValue();
    List rows = list(request.getAttribute("viewData"));
    // A start past the end is moved back by the event session: the rows are the last ones.
    if (from >= total && total > 0) {
        from = (int) total - rows.size();
    }
    String orderBy = val(request.getAttribute("orderByColumn"));
    boolean asc = "true".equals(request.getAttribute("isAscending"));
    String sort = (orderBy.equals("") ? "" : "&orderByColumn=" + u(orderBy)) + "&isAscending=" + asc + "&viewLength=" + len;
    List headers = list(request.getAttribute("headerList"));
%>
<h2><%= h(request.getAttribute("pageTitle")) %>: <%= h(request.getAttribute("displayName")) %></h2>
<p><%= h(NmsUtil.GetString("webclient.fault.alarmlist.records")) %> <%= total == 0 ? 0 : from + 1 %> - <%= Math.min(total, (long) from + rows.size()) %> / <%= total %><%
    if (request.getAttribute("PAGENUMBER") != null) {
        %> (<%= h(NmsUtil.GetString("webclient.fault.eventlist.pages")) %> <%= h(request.getAttribute("PAGENUMBER")) %>)<%
    }
    if (from > 0) {
        %> <a href="<%= h(base + sort + "&FROM_INDEX=" + Math.max(0, from - len) + "&TO_INDEX=" + Math.max(len, from)) %>">&lt;&lt; <%= h(NmsUtil.GetString("webclient.fault.alarmlist.previous")) %></a><%
    }
    // Next starts after the rows shown (the trap view may show more than one page length).
    if (from + rows.size() < total) {
        %> <a href="<%= h(base + sort + "&FROM_INDEX=" + (from + rows.size()) + "&TO_INDEX=" + (from + rows.size() + len)) %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.next")) %> &gt;&gt;</a><%
    }
%></p>
<form method="get" action="/fault/NetworkEvent.do"><input type="hidden" name="viewId" value="<%= h(request.getAttribute("viewId")) %>"><input type="hidden" name="displayName" value="<%= h(request.getAttribute("displayName")) %>"><%
    if (request.getParameter("entity") != null) {
        %><input type="hidden" name="entity" value="<%= h(request.getParameter("entity")) %>"><%
    }
    if (!orderBy.equals("")) {
        %><input type="hidden" name="orderByColumn" value="<%= h(orderBy) %>"><%
    }
    if ("UnsolicitedTraps".equals(request.getAttribute("viewId"))) {
        // PAGE_NUMBER 1 makes the trap view fetch one page of the chosen length.
        %><input type="hidden" name="PAGE_NUMBER" value="1"><%
    }
%><input type="hidden" name="isAscending" value="<%= asc %>">
<select name="viewLength" onchange="this.form.submit()"><%= lengthOptions(request.getAttribute("PAGE_LENGTHS"), len) %></select></form>
<table border="1" cellpadding="3"><tr><%
    for (int i = 0; i < headers.size(); i++) {
        String col = String.valueOf(headers.get(i));
        %><th><a href="<%= h(base + "&viewLength=" + len + "&orderByColumn=" + u(col) + "&isAscending=" + (col.equals(orderBy) ? !asc : false)) %>"><%= h(NmsUtil.GetString("webclient.fault.column." + col)) %></a><%= col.equals(orderBy) ? (asc ? " &uarr;" : " &darr;") : "" %></th><%
    }
%></tr><%
    for (int r = 0; r < rows.size(); r++) {
        Properties row = (Properties) rows.get(r);
        %><tr><%
        for (int i = 0; i < headers.size(); i++) {
            %><td><%= h(row.getProperty(String.valueOf(headers.get(i)))) %></td><%
        }
        %></tr><%
    }
%></table>
<%@ include file="bottom.jspf" %>
