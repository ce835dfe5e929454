<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="functions.jspf" %><!DOCTYPE html>
<%-- The form of the sign-in stand-in (SignInFilter): userName and password posted to /signin. --%>
<html><head><meta charset="UTF-8"><title><%= h(NmsUtil.GetString("webclient.signin.title")) %></title></head>
<body>
<h2><%= h(NmsUtil.GetString("webclient.signin.title")) %></h2>
<% if (request.getAttribute("failure") != null) { %><p class="failure"><%= h(request.getAttribute("failure")) %></p><% } %>
<form method="post" action="/signin">
<input type="hidden" name="from" value="<%= h(request.getParameter("from")) %>">
<p><%= h(NmsUtil.GetString("webclient.signin.username")) %> <input type="text" name="userName" value="<%= h(request.getParameter("userName")) %>"></p>
<p><%= h(NmsUtil.GetString("webclient.signin.password")) %> <input type="password" name="password"></p>
<p><input type="submit" value="<%= h(NmsUtil.GetString("webclient.signin.submit")) %>"></p>
</form>
</body></html>
