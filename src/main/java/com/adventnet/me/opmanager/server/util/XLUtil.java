package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Writes the alarm list as an Excel (.xls) file and streams files as downloads.
 */
public class XLUtil
{
    /**
     * Writes an .xls file with the title and a table of the alarm rows (the Properties of the alarm
     * list) under the headings: Source, Message, Severity, Acknowledged By, Category, Date/Time.
     */
    public void createAlarmsXLSFile(String file, Vector rows, String[] headings, String title) throws IOException
    {
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        HSSFWorkbook workbook = new HSSFWorkbook();
        try
        {
            HSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(title));
            HSSFFont bold = workbook.createFont();
            bold.setBold(true);
            HSSFCellStyle boldStyle = workbook.createCellStyle();
            boldStyle.setFont(bold);

            HSSFCell titleCell = sheet.createRow(0).createCell(0);
            titleCell.setCellValue(title);
            titleCell.setCellStyle(boldStyle);
            HSSFRow headRow = sheet.createRow(2);
            for(int i = 0; i < headings.length; i++)
            {
                HSSFCell cell = headRow.createCell(i);
                cell.setCellValue(headings[i]);
                cell.setCellStyle(boldStyle);
            }
            for(int r = 0; r < rows.size(); r++)
            {
                String[] values = getAlarmRowValues((Properties)rows.get(r));
                HSSFRow row = sheet.createRow(r + 3);
                for(int i = 0; i < headings.length && i < values.length; i++)
                {
                    row.createCell(i).setCellValue(values[i]);
                }
            }
            for(int i = 0; i < headings.length; i++)
            {
                // the message column is the wide one
                sheet.setColumnWidth(i, (i == 1 ? 60 : 20) * 256);
            }
            FileOutputStream fos = new FileOutputStream(file);
            try
            {
                workbook.write(fos);
            }
            finally
            {
                fos.close();
            }
        }
        finally
        {
            workbook.close();
        }
    }

    /**
     * Streams the file to the response as a download named downloadName.
     */
    public static void saveFile(String file, String downloadName, HttpServletResponse response, String contentType) throws IOException
    {
        File f = new File(file);
        response.setContentType(contentType);
        response.setHeader("Content-Disposition", "attachment; filename=\"" + downloadName + "\"");
        response.setContentLength((int)f.length());
        FileInputStream in = new FileInputStream(f);
        try
        {
            OutputStream out = response.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }
            out.flush();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The cells of one alarm row, in the order of the export headings: source, full message,
     * severity name, acknowledged by, category, formatted time.
     */
    static String[] getAlarmRowValues(Properties row)
    {
        String source = row.getProperty("displayName");
        if(source == null || source.equals(""))
        {
            source = row.getProperty("source", "");
        }
        String message = row.getProperty("tooltipmessage", row.getProperty("message", ""));
        String ackBy = row.getProperty("AckBy", row.getProperty("who", ""));
        return new String[] {source, message, row.getProperty("severity", ""), ackBy, row.getProperty("category", ""), row.getProperty("modTime", "")};
    }
}
