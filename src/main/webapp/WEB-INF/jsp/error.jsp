<%@ include file="top.jspf" %>
<p class="failure"><%= h(NmsUtil.GetString("webclient.fault.error.noentity")) %></p>
<%@ include file="bottom.jspf" %>
