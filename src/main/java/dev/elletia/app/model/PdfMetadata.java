package dev.elletia.app.model;

import java.time.OffsetDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Simple holder for PDF metadata that is shown in the UI.
 */
@Data
@AllArgsConstructor
public class PdfMetadata {

    /**
     * Null when the PDF's information dictionary lacks the date.
     */
    private OffsetDateTime creationDate;
    private OffsetDateTime modificationDate;
}
