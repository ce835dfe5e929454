<% response.sendRedirect("/fault/AlarmView.do"); %>
