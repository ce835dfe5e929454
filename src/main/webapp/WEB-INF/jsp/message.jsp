<%@ include file="top.jspf" %><%-- One page for every message forward: the messages are printed by top.jspf. --%>
<% if (request.getAttribute("actionURL") != null) { %>
<p><a href="<%= h(request.getAttribute("actionURL")) %>"<%= request.getAttribute("target") != null ? " target=\"" + h(request.getAttribute("target")) + "\"" : "" %>><%= h(request.getAttribute("msgForUrl")) %></a></p>
<% } %>
<%@ include file="bottom.jspf" %>
