package com.adventnet.nms.webclient.common;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A plain sign-in stand-in of the web client, not a real authentication service. GET /signin shows
 * the form, a POST of userName and password to /signin checks them against UserPasswordTable and
 * fills the session attributes the actions read (userName, domainName, userId, serverRole, and
 * isCustomer for a customer user only); /signout ends the session. Any other request without a
 * signed-in session is sent to /signin, which returns to the asked URL afterwards.
 */
public class SignInFilter implements Filter
{
    private static final String FORM = "/WEB-INF/jsp/signin.jsp";

    /** Opens the database once so the schema is applied at start-up; a database that is down is only logged. */
    public void init(FilterConfig config)
    {
        try
        {
            ConnectionPool.getInstance().getConnection();
        }
        catch(Exception e)
        {
            System.err.println("Sign-in: the database is not reachable at start-up: " + e);
        }
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;
        String path = request.getRequestURI().substring(request.getContextPath().length());
        if(path.equals("/signout"))
        {
            HttpSession session = request.getSession(false);
            if(session != null)
            {
                session.invalidate();
            }
            response.sendRedirect(request.getContextPath() + "/signin");
            return;
        }
        if(path.equals("/signin"))
        {
            if(request.getMethod().equals("POST") && signIn(request))
            {
                String from = request.getParameter("from");
                // Only a path of this server is followed, never another host.
                if(from == null || !from.startsWith("/") || from.startsWith("//"))
                {
                    from = "/fault/AlarmView.do";
                }
                response.sendRedirect(request.getContextPath() + from);
                return;
            }
            if(request.getMethod().equals("POST"))
            {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                request.setAttribute("failure", NmsUtil.GetString("webclient.signin.failed"));
            }
            request.getRequestDispatcher(FORM).forward(request, response);
            return;
        }
        HttpSession session = request.getSession(false);
        if(session == null || session.getAttribute("userName") == null)
        {
            String asked = path + (request.getQueryString() != null ? "?" + request.getQueryString() : "");
            response.sendRedirect(request.getContextPath() + "/signin?from=" + URLEncoder.encode(asked, "UTF-8"));
            return;
        }
        chain.doFilter(req, res);
    }

    /** Checks the name and password; on success starts a new session holding the user's attributes. */
    private boolean signIn(HttpServletRequest request)
    {
        String userName = request.getParameter("userName");
        String password = request.getParameter("password");
        if(userName == null || password == null)
        {
            return false;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = ConnectionPool.getInstance().getConnection().prepareStatement("SELECT USERID, DOMAINNAME, ISCUSTOMER FROM UserPasswordTable WHERE USERNAME = ? AND PASSWORD = ?");
            ps.setString(1, userName);
            ps.setString(2, password);
            rs = ps.executeQuery();
            if(!rs.next())
            {
                return false;
            }
            HttpSession old = request.getSession(false);
            if(old != null)
            {
                old.invalidate();
            }
            HttpSession session = request.getSession(true);
            session.setAttribute("userName", userName);
            session.setAttribute("domainName", rs.getString("DOMAINNAME") != null ? rs.getString("DOMAINNAME") : "");
            session.setAttribute("userId", String.valueOf(rs.getLong("USERID")));
            session.setAttribute("serverRole", NmsUtil.getParameter("serverRole"));
            if(rs.getBoolean("ISCUSTOMER"))
            {
                session.setAttribute("isCustomer", "true");
            }
            return true;
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
                if(ps != null)
                {
                    ps.close();
                }
            }
            catch(SQLException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void destroy()
    {
    }
}
