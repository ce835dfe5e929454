<%@ page contentType="application/rss+xml;charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="functions.jspf" %><%--
  The alarm RSS feed (RSS 2.0) from FEEDDETAILS: one item for the alarm, a "deleted" item for an unknown
  alarm, no item when the feed is switched off.
--%><?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0"><channel>
<title><%= h(NmsUtil.GetString("webclient.fault.rss.title")) %></title>
<link><%= h(request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + "/fault/AlarmView.do") %></link>
<description><%= h(NmsUtil.GetString("webclient.fault.rss.description")) %></description>
<%
    Map feed = (Map) request.getAttribute("FEEDDETAILS");
    if (feed != null && "DELETED".equals(feed.get("ALARMDELETED"))) {
%><item><title><%= h(NmsUtil.GetString("webclient.fault.rss.deleted")) %></title><description><%= h(NmsUtil.GetString("webclient.fault.rss.deleted")) %></description></item>
<%
    } else if (feed != null) {
%><item>
<title><%= h("[" + feed.get("severityname") + "] " + feed.get("displayname") + ": " + feed.get("message")) %></title>
<link><%= h(feed.get("alarmurl")) %></link>
<guid isPermaLink="true"><%= h(feed.get("alarmurl")) %></guid>
<category><%= h(feed.get("category")) %></category>
<description><%= h(NmsUtil.GetString("webclient.fault.alarm.message") + ": " + feed.get("message") + "\n"
    + NmsUtil.GetString("webclient.fault.alarm.severity") + ": " + feed.get("severityname") + " (" + feed.get("severityint") + ")\n"
    + NmsUtil.GetString("Category") + ": " + feed.get("category") + "\n"
    + NmsUtil.GetString("webclient.fault.rss.device") + ": " + feed.get("displayname") + " " + feed.get("deviceurl") + "\n"
    + NmsUtil.GetString("webclient.fault.rss.generatedat") + ": " + feed.get("generatedat")) %></description>
</item>
<%
    }
%></channel></rss>
