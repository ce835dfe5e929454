/*
 * Downloads the alarm list of AlarmView.do as a PDF and as an .xls workbook, and mails it as a PDF
 * attachment through a local GreenMail server. The files are read back with the PDF text extractor
 * and Apache POI. fetch stores the response content type in the type field, which each test checks
 * right after the call. twoAlarms seeds one Critical and one Attention alarm for both tests.
 */
package com.adventnet.nms.webclient.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.util.IOUtils;
import org.junit.Test;

/**
 * The alarm list as a PDF / .xls download and mailed as a PDF.
 */
public class AlarmExportTest extends WebTestSupport
{
    /**
     * Content type of the most recent fetch; it only holds a meaningful value after fetch has
     * returned.
     */
    private String type;

    /**
     * Reads the body as raw bytes, since PDF and xls content must not pass through any character
     * decoding.
     */
    private byte[] fetch(String query) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/fault/AlarmView.do?" + query).openConnection();
        type = con.getContentType();
        InputStream in = con.getInputStream();
        try {
            return IOUtils.toByteArray(in);
        }
        finally {
            in.close();
        }
    }

    private static String pdfText(byte[] pdf) throws Exception
    {
        // Checks the %PDF signature first, so that an HTML page returned by mistake fails with a
        // clear message instead of a parser exception.
        assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
        return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
    }

    private void twoAlarms() throws Exception
    {
        long now = System.currentTimeMillis();
        alarm("a1", "router1", 1, "Interface down", "Router", now);
        // The second alarm is one second older and has severity 3, so severity filters can pick
        // either alarm alone.
        alarm("a2", "switch1", 3, "Fan failure", "Switch", now - 1000);
    }

    @Test
    public void downloadsThePdfAndXlsOfTheList() throws Exception
    {
        twoAlarms();
        String text = pdfText(fetch("viewAs=PDF"));
        assertTrue(type, type.startsWith("application/pdf"));
        assertTrue(text, text.contains("router1") && text.contains("Interface down") && text.contains("Fan failure")
                && text.contains("Attention"));

        // severity=1 keeps only a1. getLastRowNum is zero-based, so 3 means four rows, with rows 0
        // to 2 coming before the single data row at index 3.
        byte[] xls = fetch("viewAs=XLS&severity=1");
        assertTrue(type, type.startsWith("application/vnd.ms-excel"));
        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls));
        HSSFSheet sheet = book.getSheetAt(0);
        assertEquals(3, sheet.getLastRowNum());
        HSSFRow row = sheet.getRow(3);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            cells.append(row.getCell(i).getStringCellValue()).append('|');
        }
        // The first five cells of the data row hold source, message, severity name, owner and
        // category, in that order.
        assertEquals("router1|Interface down|Critical|Unassigned|Router|", cells.toString());
        book.close();

        // With no matching alarms the PDF request falls back to an HTML page that names the
        // device.
        String page = new String(fetch("viewAs=PDF&source=nodev"), "UTF-8");
        assertTrue(type.startsWith("text/html") && page.contains("There are no alarms for the device nodev."));
    }

    @Test
    public void mailsThePdfThroughThePrimaryMailServer() throws Exception
    {
        twoAlarms();
        // Without a MailServer row, the email request answers with the plain text NoMailServer.
        assertEquals("NoMailServer", get("/fault/AlarmView.do?viewAs=EMAIL"));
        ServerSocket socket = new ServerSocket(0);
        int smtpPort = socket.getLocalPort();
        socket.close();
        sql("INSERT INTO MailServer (SERVERNAME, PORT, EMAILID, FROMEMAILID) VALUES ('127.0.0.1', ?, 'ops@example.com', 'nms@example.com')",
                smtpPort);
        // Once a mail server is configured, the list page shows its address.
        assertTrue(get("/fault/AlarmView.do").contains("(ops@example.com)"));
        GreenMail mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
        mail.start();
        try {
            // severity=3 keeps only switch1. The sender is expected to be FROMEMAILID, not
            // EMAILID.
            assertEquals("Success", get("/fault/AlarmView.do?viewAs=EMAIL&severity=3&toEmailid=boss@example.com"));
            MimeMessage[] received = mail.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("boss@example.com", received[0].getAllRecipients()[0].toString());
            assertEquals("nms@example.com", received[0].getFrom()[0].toString());
            // Body part 1 of the multipart message is expected to be the PDF attachment.
            BodyPart part = ((MimeMultipart) received[0].getContent()).getBodyPart(1);
            assertTrue(part.getFileName().endsWith(".pdf"));
            String text = pdfText(IOUtils.toByteArray(part.getInputStream()));
            assertTrue(text, text.contains("switch1") && !text.contains("router1"));
        }
        finally {
            mail.stop();
        }
        // After GreenMail stops, nothing listens on the port, so sending must report a text
        // starting with Failure.
        assertTrue(get("/fault/AlarmView.do?viewAs=EMAIL").startsWith("Failure"));
    }
}
