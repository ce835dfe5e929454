package com.adventnet.me.appmanager;

import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the integrated application-monitoring server of the alarm actions done here.
 */
public class AppManagerRequestUtil
{
    /**
     * Sends the action (e.g. ClearAlarm, PickupAlarm, UnpickupAlarm), the user and the alarm's entity
     * as an HTTP GET to the URL of the setting appmanager.url; does nothing when it is empty or
     * unset. Throws when the call fails.
     */
    public static void alarmActions(String action, String user, String entity) throws IOException
    {
        String baseUrl = NmsUtil.getParameter("appmanager.url");
        if(baseUrl == null || baseUrl.trim().equals(""))
        {
            return;
        }
        baseUrl = baseUrl.trim();
        String url = baseUrl + (baseUrl.indexOf('?') >= 0 ? "&" : "?")
            + "action=" + URLEncoder.encode(action != null ? action : "", "UTF-8")
            + "&user=" + URLEncoder.encode(user != null ? user : "", "UTF-8")
            + "&entity=" + URLEncoder.encode(entity != null ? entity : "", "UTF-8");
        HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
        try
        {
            con.setRequestMethod("GET");
            con.setConnectTimeout(3000);
            con.setReadTimeout(5000);
            int code = con.getResponseCode();
            if(code != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("The application-monitoring server answered " + code + " to " + action + " of " + entity);
            }
            InputStream in = con.getInputStream();
            while(in.read() != -1)
            {
            }
            in.close();
        }
        finally
        {
            con.disconnect();
        }
    }
}
