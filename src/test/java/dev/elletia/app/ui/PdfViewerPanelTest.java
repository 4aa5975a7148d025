/*
 * Exercises PdfViewerPanel in a real 1000×800 frame with document A (two pages) and document B
 * (three pages). A page status listener stores the latest page, page count and side in volatile
 * fields, and awaitStatus polls them from the test thread while flushing the Swing event queue,
 * because rendering finishes asynchronously. The tests cover toggling between documents, zoom
 * steps and bounds, fit to width, the page number reported while scrolling, and keeping the
 * current page on screen when zooming.
 */
package dev.elletia.app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elletia.app.TestPdfs;
import dev.elletia.app.model.PdfDocument;
import dev.elletia.app.service.PdfService;

import java.awt.Container;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfViewerPanelTest {

    /**
     * The page width in pixels that fitWidth is expected to match at 100% zoom.
     */
    private static final int PAGE_WIDTH = 816;

    @TempDir
    Path dir;

    private JFrame frame;
    private PdfViewerPanel viewer;
    /**
     * The listener runs on the event thread and the test thread reads these fields; each update
     * swaps in a whole new array so page and count are seen together.
     */
    private volatile int[] status;
    private volatile boolean statusForA;

    @BeforeEach
    void openViewer() throws Exception {
        PdfService pdfService = new PdfService();
        PdfDocument a = pdfService.load(TestPdfs.write(dir.resolve("a.pdf"), "one", "two"));
        PdfDocument b = pdfService.load(TestPdfs.write(dir.resolve("b.pdf"), "one", "two", "three"));

        SwingUtilities.invokeAndWait(() -> {
            viewer = new PdfViewerPanel();
            viewer.setPageStatusListener((page, count, isA) -> {
                status = new int[] {page, count};
                statusForA = isA;
            });
            frame = new JFrame();
            frame.add(viewer);
            frame.setSize(1000, 800);
            frame.setVisible(true);
            viewer.setDocuments(a, b, null);
            viewer.showDocumentA();
        });
        // The count of 2 for side A means the first document has been laid out.
        awaitStatus(s -> statusForA && s[1] == 2);
        // The rendered pages' position is restored two events later; let it land before scrolling.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterEach
    void closeViewer() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    @Test
    void rendersThePagesAndTogglesBetweenDocuments() throws Exception {
        // Each toggle switches sides; the count tells which document is shown, 3 for B and 2 for
        // A.
        SwingUtilities.invokeAndWait(() -> viewer.toggleDocument());
        awaitStatus(s -> !statusForA && s[1] == 3);

        SwingUtilities.invokeAndWait(() -> viewer.toggleDocument());
        awaitStatus(s -> statusForA && s[1] == 2);
    }

    @Test
    void zoomMovesInStepsWithinItsBounds() throws Exception {
        // Zoom moves in 10-point steps: 100 to 110, then down twice to 90.
        SwingUtilities.invokeAndWait(() -> viewer.zoomIn());
        assertEquals(110, viewer.getZoomPercent());
        SwingUtilities.invokeAndWait(() -> viewer.zoomOut());
        SwingUtilities.invokeAndWait(() -> viewer.zoomOut());
        assertEquals(90, viewer.getZoomPercent());

        // Thirty steps overshoot both ends, so zoom must stop at 300 at the top and 50 at the
        // bottom.
        for (int i = 0; i < 30; i++) {
            SwingUtilities.invokeAndWait(() -> viewer.zoomIn());
        }
        assertEquals(300, viewer.getZoomPercent());
        for (int i = 0; i < 30; i++) {
            SwingUtilities.invokeAndWait(() -> viewer.zoomOut());
        }
        assertEquals(50, viewer.getZoomPercent());
    }

    @Test
    void fitWidthFitsThePageToTheViewport() throws Exception {
        SwingUtilities.invokeAndWait(() -> viewer.fitWidth());

        int viewportWidth = scrollPaneA().getViewport().getWidth();
        // The viewport less a 40-pixel margin, as a percent of the page width: a 960-pixel
        // viewport gives 920 × 100 / 816 ≈ 112.7, rounded to 113.
        assertEquals(Math.round((viewportWidth - 40) * 100.0 / PAGE_WIDTH), viewer.getZoomPercent());
    }

    @Test
    void statusNamesThePageOnScreen() throws Exception {
        SwingUtilities.invokeAndWait(() -> scrollPaneA().getVerticalScrollBar().setValue(0));
        awaitStatus(s -> s[0] == 1 && s[1] == 2);

        // 1200 pixels down, the status should name page 2 of 2.
        SwingUtilities.invokeAndWait(() -> scrollPaneA().getVerticalScrollBar().setValue(1200));
        awaitStatus(s -> s[0] == 2 && s[1] == 2);
    }

    @Test
    void zoomKeepsThePageOnScreen() throws Exception {
        SwingUtilities.invokeAndWait(() -> scrollPaneA().getVerticalScrollBar().setValue(1200));
        awaitStatus(s -> s[0] == 2);

        // At 300% the same page sits much lower in the scaled view, so the scroll value must rise
        // past 3000 while the status still names page 2.
        SwingUtilities.invokeAndWait(() -> viewer.setZoom(3.0));
        awaitStatus(s -> s[0] == 2 && scrollPaneA().getVerticalScrollBar().getValue() > 3000);
    }

    /**
     * Relies on the panel's first child holding document A's scroll pane as its own first child.
     */
    private JScrollPane scrollPaneA() {
        Container cards = (Container) viewer.getComponent(0);
        return (JScrollPane) cards.getComponent(0);
    }

    /**
     * Polls for up to ten seconds; each round drains pending events with an empty invokeAndWait
     * and then sleeps 20 ms. A null status means no update has arrived yet.
     */
    private void awaitStatus(Predicate<int[]> expected) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (status == null || !expected.test(status)) {
            assertTrue(System.currentTimeMillis() < deadline, "page status never came");
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(20);
        }
    }
}
