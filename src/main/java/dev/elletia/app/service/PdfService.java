/*
 * Opens a PDF file with PDFBox and returns it wrapped with its path and its creation and
 * modification dates, converted from Calendar to OffsetDateTime in the JVM's default zone.
 */
package dev.elletia.app.service;

import dev.elletia.app.model.PdfDocument;
import dev.elletia.app.model.PdfMetadata;

import java.io.IOException;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Calendar;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.springframework.stereotype.Service;

@Service
public class PdfService {

    public PdfDocument load(Path path) throws IOException {
        // When loadPDF cannot read a file, it throws an IOException that reaches the caller. The
        // opened document is handed on inside the result rather than closed here.
        PDDocument document = Loader.loadPDF(path.toFile());
        PDDocumentInformation info = document.getDocumentInformation();

        OffsetDateTime creationDate = convert(info.getCreationDate());
        OffsetDateTime modificationDate = convert(info.getModificationDate());

        PdfMetadata metadata = new PdfMetadata(creationDate, modificationDate);
        return new PdfDocument(path, document, metadata);
    }

    /**
     * A missing date stays null, and FileCard shows it as a dash.
     */
    private OffsetDateTime convert(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        return calendar.toInstant()
                .atZone(ZoneId.systemDefault())
                .toOffsetDateTime();
    }
}
