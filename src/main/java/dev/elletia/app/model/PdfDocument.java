/*
 * Holds a loaded PDFBox document with the path it came from and the dates read from it. PdfService
 * builds it, FileCard reads its path and metadata, and PdfDiffService extracts text from the
 * document.
 */
package dev.elletia.app.model;

import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {

    private final Path path;
    private final PDDocument document;
    private final PdfMetadata metadata;

    public PdfDocument(Path path, PDDocument document, PdfMetadata metadata) {
        this.path = path;
        this.document = document;
        this.metadata = metadata;
    }

    public Path getPath() {
        return path;
    }

    public PDDocument getDocument() {
        return document;
    }

    public PdfMetadata getMetadata() {
        return metadata;
    }
}
