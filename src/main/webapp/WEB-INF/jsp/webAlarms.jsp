<%@ include file="top.jspf" %><%-- The signed-in user's web alarms: headerList x WebAlarms, with delete and mute of the ticked ones. --%><%
    List headers = list(request.getAttribute("headerList"));
    List rows = list(request.getAttribute("WebAlarms"));
%>
<h2><%= h(NmsUtil.GetString("webclient.fault.webalarms.title")) %></h2>
<form id="web" method="post" action="/fault/WebAlarms.do"><input type="hidden" name="selectedEntity" value="">
<table border="1" cellpadding="3"><tr><th></th><%
    for (int i = 0; i < headers.size(); i++) {
        %><th><%= h(NmsUtil.GetString("webclient.fault.column." + headers.get(i))) %></th><%
    }
%></tr><%
    for (int r = 0; r < rows.size(); r++) {
        Properties row = (Properties) rows.get(r);
        %><tr><td><input type="checkbox" name="sel" value="<%= h(row.getProperty("entity")) %>"></td><%
        for (int i = 0; i < headers.size(); i++) {
            %><td><%= h(row.getProperty(String.valueOf(headers.get(i)))) %></td><%
        }
        %></tr><%
    }
%></table>
<p><label><input type="checkbox" name="user" value="all"> <%= h(NmsUtil.GetString("webclient.fault.webalarms.allusers")) %></label>
<button type="button" onclick="act('deleteWebAlarms')"><%= h(NmsUtil.GetString("webclient.fault.alarmlist.delete")) %></button>
<button type="button" onclick="act('muteWebAlarms')"><%= h(NmsUtil.GetString("webclient.fault.webalarms.mute")) %></button></p>
</form>
<script>
// Joins the ticked web alarms into the comma list the action reads, then posts with the chosen operation.
function act(name) {
    var c = document.querySelectorAll('input[name=sel]:checked'), s = [];
    for (var i = 0; i < c.length; i++) s.push(c[i].value);
    if (s.length == 0) return;
    var f = document.getElementById('web');
    f.selectedEntity.value = s.join(',');
    f.setAttribute('action', '/fault/WebAlarms.do?' + name + '=true');
    f.submit();
}
</script>
<%@ include file="bottom.jspf" %>
