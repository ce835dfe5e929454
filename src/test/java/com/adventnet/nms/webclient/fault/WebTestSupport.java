/*
 * Base for the web tests: starts one embedded Jetty per JVM that serves the web app from
 * src/main/webapp on a loopback port. It also resets the test database before every test. A
 * default CookieManager keeps the session cookie, so after signIn every get, post and download
 * runs as that user until the next signIn. sql and alarm write through the connection pool the app
 * also uses, and read records each response code in status.
 */
package com.adventnet.nms.webclient.fault;

import com.adventnet.management.transaction.ConnectionPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the web app in an embedded Jetty on the test database, as `mvn jetty:run` does, and talks
 * to it over HTTP as the signed-in default user. Each test starts from empty data tables.
 */
public abstract class WebTestSupport
{
    /**
     * Data tables emptied before each test; the user tables are trimmed separately so admin
     * survives.
     */
    private static final String[] TABLES = {"Alert", "AlertAnnotation", "AlertHistory", "EventTable",
            "CategoryDefinition", "CustomerInfo", "ManagedObject", "GroupTable", "OIDData", "PolledData",
            "TrapParsers", "SYSLOGRULESLIST", "EventLogFiles", "EventLogRules", "VIEntity", "VIDataStore",
            "UserResources", "ClientParameters", "MailServer", "NotificationProfiles", "WebAlarms", "APIKeys"};
    /**
     * Shared by all subclasses; non-null means the server is already running.
     */
    private static Server server = null;
    protected static int port;
    /**
     * HTTP status of the last request made by this test instance.
     */
    protected int status;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // @BeforeClass runs once per test class, so this check makes the server start only once
        // per JVM.
        if (server != null) {
            return;
        }
        // HttpURLConnection stores and sends cookies only when a default handler is set; this
        // keeps the signed-in session across requests.
        CookieHandler.setDefault(new CookieManager());
        server = new Server();
        // No port is set, so the connector takes a free one, which is read after start.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // Annotation scanning is placed before the jetty-web.xml step so annotated servlets and
        // listeners are registered.
        Configuration.ClassList.setServerDefault(server).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Classes load from the test classpath first, so the web app and the tests share one
        // connection pool and one set of system properties.
        webapp.setParentLoaderPriority(true);
        // Among container jars only the apache-jsp ones are scanned, which JSP support needs.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(webapp);
        server.start();
        port = connector.getLocalPort();
    }

    @Before
    public void cleanDataAndSignIn() throws Exception
    {
        Statement stmt = ConnectionPool.getInstance().getConnection().createStatement();
        for (String table : TABLES) {
            stmt.execute("DELETE FROM " + table);
        }
        // Keeps admin and its permissions, since every test signs in as admin first.
        stmt.execute("DELETE FROM UserPasswordTable WHERE USERNAME <> 'admin'");
        stmt.execute("DELETE FROM UserPermissions WHERE USERNAME <> 'admin'");
        stmt.close();
        signIn("admin", "admin");
    }

    protected void signIn(String user, String password) throws Exception
    {
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // Old cookies are dropped first so the new session replaces the previous one; the form is
        // not URL-encoded, so the name and password must not contain &, = or %.
        post("/signin", "userName=" + user + "&password=" + password);
    }

    /** Runs an SQL statement with the given parameters on the test database. */
    protected static void sql(String sql, Object... params) throws Exception
    {
        PreparedStatement stmt = ConnectionPool.getInstance().getConnection().prepareStatement(sql);
        // Parameters bind in order to the placeholders, counting from 1.
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        stmt.execute();
        stmt.close();
    }

    /** Puts an alarm in: entity, source, severity, message, category, modTime (ms). */
    protected static void alarm(String entity, String source, int severity, String message, String category, long modTime)
            throws Exception
    {
        // The source also serves as display name, and modTime as the creation time.
        sql("INSERT INTO Alert (ENTITY, SOURCE, DISPLAYNAME, SEVERITY, MMESSAGE, CATEGORY, CREATETIME, MODTIME) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", entity, source, source, severity, message, category, modTime, modTime);
    }

    protected String get(String path) throws Exception
    {
        // Response bodies are decoded as UTF-8.
        return new String(download(path), "UTF-8");
    }

    protected byte[] download(String path) throws Exception
    {
        return read((HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection());
    }

    protected String post(String path, String form) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        con.setDoOutput(true);
        // The body is sent as is, so callers must encode the form values themselves.
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = con.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new String(read(con), "UTF-8");
    }

    private byte[] read(HttpURLConnection con) throws Exception
    {
        status = con.getResponseCode();
        // Error responses carry their body on the error stream, which can be null; then an empty
        // array is returned.
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
