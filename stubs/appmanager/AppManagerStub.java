/*
 * Stand-in for the integrated application-monitoring server, for trying the web client out.
 * It receives the alarm-action calls of AppManagerRequestUtil (an HTTP GET with the query
 * parameters action, user and entity), logs each one to stdout and answers 200.
 *
 * Run:  java stubs/appmanager/AppManagerStub.java 9091
 * then set appmanager.url=http://127.0.0.1:9091/alarmAction (nms.properties or -Dappmanager.url=...).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppManagerStub
{
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9091;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", AppManagerStub::handle);
        server.start();
        System.out.println("Application-monitoring stand-in listening on port " + port);
    }

    private static void handle(HttpExchange exchange)
    {
        try
        {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            System.out.println(new Date() + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " action=" + params.get("action") + " user=" + params.get("user") + " entity=" + params.get("entity"));
            byte[] body = "OK".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String query) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        if(query == null)
        {
            return params;
        }
        for(String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if(eq > 0)
            {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
