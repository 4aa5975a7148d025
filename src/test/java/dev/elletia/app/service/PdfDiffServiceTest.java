/*
 * Checks the diff service against PDFs built by TestPdfs: a changed, shortened and lengthened
 * document, two identical documents, and one long line that differs by a single leading letter.
 * Each test loads both files with PdfService, calls compare, and reads the per-page highlight
 * lists for sides A and B. The services are created directly, with no Spring context.
 */
package dev.elletia.app.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elletia.app.TestPdfs;
import dev.elletia.app.service.PdfDiffService.DiffResult;
import dev.elletia.app.service.PdfDiffService.Highlight;
import dev.elletia.app.service.PdfDiffService.HighlightType;
import dev.elletia.app.service.PdfDiffService.PageDiff;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfDiffServiceTest {

    private final PdfService pdfService = new PdfService();
    private final PdfDiffService diffService = new PdfDiffService();

    @TempDir
    Path dir;

    @Test
    void marksChangedRemovedAndAddedText() throws IOException {
        Path a = TestPdfs.write(dir.resolve("a.pdf"),
                "First page stays", "The quick brown fox jumps over the lazy dog");
        Path b = TestPdfs.write(dir.resolve("b.pdf"),
                "First page stays", "The quick red fox jumps over the dog today", "A new page");

        DiffResult diff = diffService.compare(pdfService.load(a), pdfService.load(b));

        List<PageDiff> pages = diff.getPages();
        // B has three pages and A two, so the result covers the longer document.
        assertEquals(3, pages.size());
        // Index 1 is the second page, where "brown" became "red", "lazy" was dropped and "today"
        // was added.
        List<HighlightType> typesA = types(pages.get(1).getHighlightsA());
        List<HighlightType> typesB = types(pages.get(1).getHighlightsB());
        assertTrue(typesA.contains(HighlightType.MODIFIED));
        assertTrue(typesB.contains(HighlightType.MODIFIED));
        assertTrue(typesA.contains(HighlightType.DELETED));
        assertFalse(typesA.contains(HighlightType.ADDED));
        assertTrue(typesB.contains(HighlightType.ADDED));
        assertFalse(typesB.contains(HighlightType.DELETED));
        // MODIFIED highlights on A name their counterpart page in B, here the same second page.
        assertTrue(pages.get(1).getHighlightsA().stream()
                .filter(highlight -> highlight.getType() == HighlightType.MODIFIED)
                .allMatch(highlight -> highlight.getTargetPage() == 1));

        assertTrue(pages.get(0).getHighlightsA().isEmpty());
        assertTrue(pages.get(0).getHighlightsB().isEmpty());

        // The third page exists only in B, so A has nothing to mark and every B highlight is an
        // addition.
        assertTrue(pages.get(2).getHighlightsA().isEmpty());
        List<HighlightType> extra = types(pages.get(2).getHighlightsB());
        assertFalse(extra.isEmpty());
        assertTrue(extra.stream().allMatch(HighlightType.ADDED::equals));
    }

    @Test
    void identicalDocumentsHaveNoHighlight() throws IOException {
        Path a = TestPdfs.write(dir.resolve("a.pdf"), "Same text", "On two pages");
        Path b = TestPdfs.write(dir.resolve("b.pdf"), "Same text", "On two pages");

        DiffResult diff = diffService.compare(pdfService.load(a), pdfService.load(b));

        assertEquals(2, diff.getPages().size());
        for (PageDiff page : diff.getPages()) {
            assertTrue(page.getHighlightsA().isEmpty());
            assertTrue(page.getHighlightsB().isEmpty());
        }
    }

    @Test
    void largePageKeepsMatchingAfterAnUnmatchedWord() throws IOException {
        // 25 letters repeated 60 times make one 1500-character line with no spaces; A differs only
        // by a leading "z".
        String text = "abcdefghijklmnopqrstuvwxy".repeat(60);
        Path a = TestPdfs.write(dir.resolve("a.pdf"), "z" + text);
        Path b = TestPdfs.write(dir.resolve("b.pdf"), text);

        PageDiff page = diffService.compare(pdfService.load(a), pdfService.load(b)).getPages().get(0);

        // Only the extra letter may be marked as deleted, and the remaining 1500 characters must
        // still match, so B has no highlight at all.
        assertEquals(1, page.getHighlightsA().size());
        assertEquals(HighlightType.DELETED, page.getHighlightsA().get(0).getType());
        assertTrue(page.getHighlightsB().isEmpty());
    }

    /**
     * Keeps the order and duplicates of the highlights, so tests can check whether a type is
     * present.
     */
    private static List<HighlightType> types(List<Highlight> highlights) {
        return highlights.stream().map(Highlight::getType).collect(Collectors.toList());
    }
}
