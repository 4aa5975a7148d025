/*
 * Checks that PdfService.load opens a PDF with its path, page count and information dates, and
 * that it rejects a file whose content is not a PDF even though its name ends in .pdf.
 */
package dev.elletia.app.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.elletia.app.TestPdfs;
import dev.elletia.app.model.PdfDocument;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfServiceTest {

    private final PdfService service = new PdfService();

    @TempDir
    Path dir;

    @Test
    void loadsPagesAndDatesOfTheFile() throws IOException {
        Path file = TestPdfs.write(dir.resolve("a.pdf"), "first page", "second page");

        PdfDocument document = service.load(file);

        assertEquals(file, document.getPath());
        assertEquals(2, document.getDocument().getNumberOfPages());
        // Comparing instants makes the check independent of the time zone on the returned
        // calendars.
        assertEquals(TestPdfs.CREATED.toInstant(), document.getMetadata().getCreationDate().toInstant());
        assertEquals(TestPdfs.MODIFIED.toInstant(), document.getMetadata().getModificationDate().toInstant());
        // The loaded PDDocument stays open after load, so the test closes it itself.
        document.getDocument().close();
    }

    @Test
    void refusesAFileThatIsNotAPdf() throws IOException {
        // The name looks like a PDF, but the bytes are plain text, so load must fail by content.
        Path file = Files.writeString(dir.resolve("notes.pdf"), "just some text");

        assertThrows(IOException.class, () -> service.load(file));
    }
}
