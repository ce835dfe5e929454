<%@ include file="top.jspf" %><%-- The notes page after addNote; with several alarms there is no single note list. --%>
<h2><%= h(NmsUtil.GetString("webclient.fault.alarm.notes.title.view")) %>: <%= h(request.getAttribute("entity")) %></h2>
<%@ include file="notesTable.jspf" %>
<form method="post" action="/fault/AlarmActions.do"><input type="hidden" name="methodCall" value="addNote"><input type="hidden" name="addNote" value="true">
<input type="hidden" name="entity" value="<%= h(request.getAttribute("entity")) %>"><input type="text" name="notes" size="40"> <input type="submit" value="<%= h(NmsUtil.GetString("webclient.fault.alarmlist.addnote")) %>"></form>
<% if (request.getAttribute("entity") != null && !String.valueOf(request.getAttribute("entity")).contains(",")) { %>
<p><a href="/fault/AlarmActions.do?methodCall=alarmProperties&amp;entity=<%= h(u(request.getAttribute("entity"))) %>"><%= h(NmsUtil.GetString("webclient.fault.alarm.details")) %></a></p>
<% } %>
<%@ include file="bottom.jspf" %>
