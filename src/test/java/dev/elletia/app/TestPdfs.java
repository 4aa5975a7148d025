/*
 * Gives the service and UI tests real PDF files to load. write saves one page per string with
 * PDFBox, and the two constant dates are stamped into the document information so a test can
 * compare them with what a loader reads back.
 */
package dev.elletia.app;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Writes small PDFs for the tests: one line of text a page, with fixed dates.
 */
public final class TestPdfs {

    /**
     * Months are zero-based Calendar constants; both moments are fixed in UTC, so their toInstant
     * values match on any machine time zone.
     */
    public static final Calendar CREATED = utc(2024, Calendar.MARCH, 5, 9, 30);
    public static final Calendar MODIFIED = utc(2025, Calendar.JANUARY, 20, 17, 45);

    private TestPdfs() {
    }

    /**
     * Overwrites the file and returns the same path so a call can sit inside load; with no
     * strings, no page is added.
     */
    public static Path write(Path file, String... pages) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage();
                document.addPage(page);
                // try-with-resources finishes each page's content stream before the next page
                // starts and before save.
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    // Offsets are in PDF points from the lower-left corner: one inch from the left
                    // edge, near the top of the default letter-size page.
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            document.getDocumentInformation().setCreationDate(CREATED);
            document.getDocumentInformation().setModificationDate(MODIFIED);
            document.save(file.toFile());
        }
        return file;
    }

    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear drops the current time the calendar was created with, so seconds and milliseconds
        // end up zero.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }
}
