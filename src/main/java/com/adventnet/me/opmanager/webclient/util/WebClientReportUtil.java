/*
 * Builds and sends one mail with a report file attached, then writes the outcome to the caller's
 * writer. getInstance hands out one shared instance. sendReportInMail takes recipient, subject and
 * body from the request, falling back to the mail properties and localized defaults.
 * MailServerHandler then creates and sends the message.
 */
package com.adventnet.me.opmanager.webclient.util;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.me.opmanager.server.util.MailServerHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;

/**
 * Mails the reports of the web client.
 */
public class WebClientReportUtil
{
    /**
     * Created on the first getInstance call and reused after that; the class holds no other state.
     */
    private static WebClientReportUtil handle = null;

    private WebClientReportUtil()
    {
    }

    /**
     * Synchronized so that two first calls at the same moment cannot each create an instance.
     */
    public static synchronized WebClientReportUtil getInstance()
    {
        if(handle == null)
        {
            handle = new WebClientReportUtil();
        }
        return handle;
    }

    /**
     * Mails the file as an attachment through the mail server of mailProps to the request's
     * toEmailid (else the server's emailid), with the request's emailSubject and emailMessage (else
     * the defaults), and writes "Success" or "Failure: reason" to out.
     */
    public void sendReportInMail(Properties mailProps, HttpServletRequest request, PrintWriter out, String file)
    {
        try
        {
            String to = request.getParameter("toEmailid");
            // A blank or whitespace-only parameter counts as missing, so "  " also falls back to
            // the server's emailid.
            if(to == null || to.trim().equals(""))
            {
                to = mailProps.getProperty("emailid");
            }
            String subject = request.getParameter("emailSubject");
            if(subject == null || subject.trim().equals(""))
            {
                subject = NmsUtil.GetString("webclient.reports.default.mailsubject");
            }
            String text = request.getParameter("emailMessage");
            if(text == null || text.trim().equals(""))
            {
                text = NmsUtil.GetString("webclient.reports.default.mailmessage");
            }

            MimeMessage msg = MailServerHandler.getInstance().createMessage(mailProps);
            // InternetAddress.parse accepts a comma-separated list, so one field can name several
            // recipients.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            msg.setSubject(subject, "UTF-8");
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(text, "UTF-8");
            MimeBodyPart filePart = new MimeBodyPart();
            filePart.attachFile(new File(file));
            // The text part is added before the file, so mail readers show the message above the
            // attachment.
            MimeMultipart content = new MimeMultipart();
            content.addBodyPart(textPart);
            content.addBodyPart(filePart);
            msg.setContent(content);
            MailServerHandler.getInstance().send(mailProps, msg);
            out.print("Success");
        }
        catch(Exception e)
        {
            // Every exception ends here, from parsing the address to reading the file or sending;
            // the writer gets the exception's message after "Failure: ".
            e.printStackTrace();
            out.print("Failure: " + e.getMessage());
        }
        // Flushed after both success and failure so the result text reaches the caller.
        out.flush();
    }
}
