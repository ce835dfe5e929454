<%@ include file="top.jspf" %><%-- The plugin events of one time and type: pluginEventHeaderList x pluginEventData. --%>
<h2><%= h(NmsUtil.GetString("webclient.fault.pluginevents.title")) %></h2>
<%= table(request.getAttribute("pluginEventHeaderList"), request.getAttribute("pluginEventData")) %>
<%@ include file="bottom.jspf" %>
