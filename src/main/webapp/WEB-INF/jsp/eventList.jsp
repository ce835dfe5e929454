<%@ include file="top.jspf" %><%-- The event list: headerList x viewData, with paging and sorting links. --%><%
    String base = "/fault/NetworkEvent.do?viewId=" + u(request.getAttribute("viewId")) + "&displayName=" + u(request.getAttribute("displayName"))
        + (request.getParameter("entity") != null ? "&entity=" + u(request.getParameter("entity")) : "");
    int len = ((Integer) request.getAttribute("viewLength")).intValue();
    int from = Integer.parseInt(val(request.getAttribute("startIndex")));
    long total = ((Long) request.getAttribute("RECORDS")).longValue();
    String orderBy = val(request.getAttribute("orderByColumn"));
    boolean asc = "true".equals(request.getAttribute("isAscending"));
    String sort = (orderBy.equals("") ? "" : "&orderByColumn=" + u(orderBy)) + "&isAscending=" + asc + "&viewLength=" + len;
    List headers = list(request.getAttribute("headerList"));
    List rows = list(request.getAttribute("viewData"));
%>
<h2><%= h(request.getAttribute("pageTitle")) %>: <%= h(request.getAttribute("displayName")) %></h2>
<p><%= h(NmsUtil.GetString("webclient.fault.alarmlist.records")) %> <%= total == 0 ? 0 : from + 1 %> - <%= Math.min(total, (long) from + rows.size()) %> / <%= total %><%
    if (request.getAttribute("PAGENUMBER") != null) {
        %> (<%= h(NmsUtil.GetString("webclient.fault.eventlist.pages")) %> <%= h(request.getAttribute("PAGENUMBER")) %>)<%
    }
    if (from > 0) {
        %> <a href="<%= h(base + sort + "&FROM_INDEX=" + Math.max(0, from - len) + "&TO_INDEX=" + Math.max(len, from)) %>">&lt;&lt; <%= h(NmsUtil.GetString("webclient.fault.alarmlist.previous")) %></a><%
    }
    if (from + len < total) {
        %> <a href="<%= h(base + sort + "&FROM_INDEX=" + (from + len) + "&TO_INDEX=" + (from + 2 * len)) %>"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.next")) %> &gt;&gt;</a><%
    }
%></p>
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
