/*
 * Builds a PDF of the alarm list: a bold title, then a table with one column per heading and one
 * row per alarm. Each row's cells come from XLUtil.getAlarmRowValues, so the PDF and Excel exports
 * put the same values under the same headings.
 */
package com.adventnet.me.opmanager.server.util;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Writes the alarm list as a PDF file.
 */
public class PDFUtil
{
    /**
     * Writes a PDF with the title and a table of the alarm rows (the Properties of the alarm list)
     * under the headings: Source, Message, Severity, Acknowledged By, Category, Date/Time.
     */
    public void getAlarmsPDF(String file, Vector rows, String[] headings, String title) throws Exception
    {
        // The path is made absolute so that a bare file name still has a parent directory to
        // create.
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        // Landscape A4 with 20-point margins gives the six columns more width.
        Document document = new Document(PageSize.A4.rotate(), 20, 20, 20, 20);
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            // The writer must be attached before open() so that the content added afterwards
            // reaches the stream.
            PdfWriter.getInstance(document, fos);
            document.open();
            document.add(new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
            document.add(new Paragraph(" "));
            PdfPTable table = new PdfPTable(headings.length);
            table.setWidthPercentage(100);
            // The first row is the header, which iText repeats at the top of each page the table
            // spans.
            table.setHeaderRows(1);
            Font headFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9);
            Font cellFont = FontFactory.getFont(FontFactory.HELVETICA, 8);
            for(int i = 0; i < headings.length; i++)
            {
                PdfPCell cell = new PdfPCell(new Phrase(headings[i], headFont));
                cell.setGrayFill(0.85f);
                table.addCell(cell);
            }
            for(int r = 0; r < rows.size(); r++)
            {
                String[] values = XLUtil.getAlarmRowValues((Properties)rows.get(r));
                for(int i = 0; i < headings.length; i++)
                {
                    // A row with fewer values than headings is padded with empty cells, so each
                    // row fills exactly one cell per column.
                    table.addCell(new Phrase(i < values.length ? values[i] : "", cellFont));
                }
            }
            document.add(table);
        }
        finally
        {
            // If creating the writer failed, the document was never opened and is not closed; the
            // file stream is closed in both cases.
            if(document.isOpen())
            {
                document.close();
            }
            fos.close();
        }
    }
}
