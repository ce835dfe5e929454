<%@ include file="top.jspf" %><%-- The live chart page: the signed-in user's API key for the chart's data calls. --%>
<h2><%= h(NmsUtil.GetString("webclient.fault.livechart.title")) %></h2>
<p><%= h(NmsUtil.GetString("webclient.fault.livechart.apikey")) %>: <span id="apiKey"><%= h(request.getAttribute("apiKey")) %></span></p>
<%@ include file="bottom.jspf" %>
