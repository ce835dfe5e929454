package com.adventnet.me.opmanager.server.apminteg;

import com.adventnet.me.opmanager.webclient.util.OpManagerWebClientUtil;

import java.util.Arrays;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Restricts the lists of the service-provider edition to the devices of the signed-in user.
 */
public class CustomerSiteHandler
{
    /** The device names the signed-in user (session userName) may see, from UserResources. */
    public static Vector filterResourceIds(HttpServletRequest request)
    {
        String sources = OpManagerWebClientUtil.getInstance().getSources((String) request.getSession().getAttribute("userName"),
                (String) request.getSession().getAttribute("domainName"));
        return sources == null ? new Vector() : new Vector(Arrays.asList(sources.split(",")));
    }

    /** The SQL condition "column IN ('a','b')" on the resources; "" when there are none. */
    public static String getCondition(String column, Vector resourceIds)
    {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return "";
        }
        StringBuffer condition = new StringBuffer(column).append(" IN (");
        for (int i = 0; i < resourceIds.size(); i++) {
            if (i > 0) {
                condition.append(",");
            }
            condition.append("'").append(resourceIds.get(i).toString().replaceAll("'", "''")).append("'");
        }
        return condition.append(")").toString();
    }
}
