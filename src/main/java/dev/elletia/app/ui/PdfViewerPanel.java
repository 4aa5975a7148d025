/*
 * Shows two PDF documents one at a time in a Swing card layout, each in its own vertical scroll
 * pane whose view is a DocumentPanel. Pages are rendered once to bitmaps at RENDER_DPI on a
 * SwingWorker, then painted stacked vertically and scaled by a per-document zoom, with diff
 * highlights drawn as underlines. Each document keeps its own zoom, current page and scroll
 * offset, which are saved before a toggle or zoom change and reapplied after layout through
 * invokeLater. Callers pass documents with setDocuments and then call showDocumentA or
 * showDocumentB. Because a non-empty image cache is reused, resetDocumentState must clear it
 * before a replaced document will render.
 */
package dev.elletia.app.ui;

import dev.elletia.app.model.PdfDocument;
import dev.elletia.app.service.PdfDiffService;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfViewerPanel extends JPanel {

    /**
     * Pages are rasterized once at this resolution and zoom only rescales the cached bitmaps; it
     * also sets the highlight scale in paintComponent (96 / 72 = 1.333 pixels per unit at zoom 1).
     */
    private static final float RENDER_DPI = 96f;
    /**
     * Both setZoom and fitWidth clamp the zoom to this range.
     */
    private static final double MIN_ZOOM = 0.5;
    private static final double MAX_ZOOM = 3.0;
    private static final double ZOOM_STEP = 0.1;
    /**
     * The margin and gap must match in getPreferredSize, paintComponent, findCurrentPage and
     * findPageTop, or the scroll-to-page mapping drifts from what is drawn.
     */
    private static final int PAGE_GAP = 24;
    private static final int PAGE_TOP_MARGIN = 20;

    private PdfDocument documentA;
    private PdfDocument documentB;
    /**
     * The list is indexed by page number and shared by both documents; each PageDiff carries
     * separate highlight lists for A and B.
     */
    private List<PdfDiffService.PageDiff> diffPages = Collections.emptyList();

    /**
     * Selects both the visible card and which set of per-document fields the public methods read
     * and write.
     */
    private boolean showingDocumentA = true;

    /**
     * Zoom, page and scroll are kept separately per document so each one returns to its own view
     * after a toggle.
     */
    private double zoomA = 1.0;
    private double zoomB = 1.0;

    private int pageA = 0;
    private int pageB = 0;

    private int scrollA = 0;
    private int scrollB = 0;

    /**
     * An empty list means not rendered yet or the render failed; showDocumentA/B render again in
     * that case, and DocumentPanel paints the empty state.
     */
    private List<BufferedImage> pageImagesA = new ArrayList<BufferedImage>();
    private List<BufferedImage> pageImagesB = new ArrayList<BufferedImage>();

    /**
     * Holds the running render; cancelRenderA/B cancel it and null the field before a new one
     * starts.
     */
    private SwingWorker<List<BufferedImage>, Void> renderWorkerA;
    private SwingWorker<List<BufferedImage>, Void> renderWorkerB;

    private final JPanel cardsPanel;
    private final CardLayout cardLayout;

    private final JScrollPane scrollPaneA;
    private final JScrollPane scrollPaneB;

    private final DocumentPanel documentPanelA;
    private final DocumentPanel documentPanelB;

    private PageStatusListener pageStatusListener;

    public PdfViewerPanel() {
        setOpaque(false);
        setDoubleBuffered(true);
        setLayout(new BorderLayout());

        cardLayout = new CardLayout();
        cardsPanel = new JPanel(cardLayout);
        cardsPanel.setOpaque(false);

        documentPanelA = new DocumentPanel(true);
        documentPanelB = new DocumentPanel(false);

        scrollPaneA = createScrollPane(documentPanelA);
        scrollPaneB = createScrollPane(documentPanelB);

        cardsPanel.add(scrollPaneA, "A");
        cardsPanel.add(scrollPaneB, "B");

        add(cardsPanel, BorderLayout.CENTER);

        cardLayout.show(cardsPanel, "A");

        // Swing gives a mouse event to the deepest component under the pointer that has mouse
        // listeners, not to its parents, so every layer that can lie under the pointer gets its
        // own double-click listener.
        installDoubleClickListener(this);
        installDoubleClickListener(cardsPanel);

        installDoubleClickListener(scrollPaneA);
        installDoubleClickListener(scrollPaneA.getViewport());
        installDoubleClickListener(documentPanelA);

        installDoubleClickListener(scrollPaneB);
        installDoubleClickListener(scrollPaneB.getViewport());
        installDoubleClickListener(documentPanelB);

        // Only the visible document records scroll changes, so scroll-bar adjustments on the
        // hidden pane, such as a reset to 0, do not overwrite its saved position.
        scrollPaneA.getVerticalScrollBar().addAdjustmentListener(e -> {
            if (showingDocumentA) {
                scrollA = e.getValue();
                updatePageStatus();
            }
        });

        scrollPaneB.getVerticalScrollBar().addAdjustmentListener(e -> {
            if (!showingDocumentA) {
                scrollB = e.getValue();
                updatePageStatus();
            }
        });
    }

    /**
     * Horizontal scrolling is off because DocumentPanel's preferred width follows the viewport
     * width; pages wider than that are drawn from x = 0 and clipped on the right.
     */
    private JScrollPane createScrollPane(Component component) {
        JScrollPane pane = new JScrollPane(component);
        pane.setBorder(null);
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);
        pane.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        );
        pane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
        );
        pane.getVerticalScrollBar().setUnitIncrement(24);
        pane.getVerticalScrollBar().setBlockIncrement(500);
        return pane;
    }

    /**
     * Only stores the references and diff pages; nothing is rendered, reset or repainted here. A
     * null diffResult leaves an empty list, so no highlights are drawn.
     */
    public void setDocuments(
            PdfDocument documentA,
            PdfDocument documentB,
            PdfDiffService.DiffResult diffResult
    ) {
        this.documentA = documentA;
        this.documentB = documentB;
        this.diffPages = diffResult == null
                ? Collections.<PdfDiffService.PageDiff>emptyList()
                : diffResult.getPages();
    }
    /**
     * Pushes the current status at once so the new listener does not wait for the next scroll.
     */
    public void setPageStatusListener(PageStatusListener listener) {
        this.pageStatusListener = listener;
        updatePageStatus();
    }

    /**
     * Does nothing without a document A. Renders lazily the first time; otherwise only reapplies
     * the saved position, which is itself deferred until after layout.
     */
    public void showDocumentA() {
        if (documentA == null) {
            return;
        }

        showingDocumentA = true;
        cardLayout.show(cardsPanel, "A");

        if (pageImagesA.isEmpty()) {
            renderDocumentA();
        } else {
            restoreDocumentAPosition();
        }

        updatePageStatus();
        revalidate();
        repaint();
    }

    public void showDocumentB() {
        if (documentB == null) {
            return;
        }

        showingDocumentA = false;
        cardLayout.show(cardsPanel, "B");

        if (pageImagesB.isEmpty()) {
            renderDocumentB();
        } else {
            restoreDocumentBPosition();
        }

        updatePageStatus();
        revalidate();
        repaint();
    }

    /**
     * The outgoing document's position is saved first, even when the other document is missing and
     * the toggle then returns without switching.
     */
    public void toggleDocument() {
        saveCurrentScrollPosition();

        if (showingDocumentA) {
            if (documentB == null) {
                return;
            }
            showDocumentB();
        } else {
            if (documentA == null) {
                return;
            }
            showDocumentA();
        }
    }

    /**
     * Cancels any earlier render, then rasterizes every page off the event thread. done() runs on
     * the event thread and drops the result when cancelled or when documentA was replaced after
     * this worker started, compared by identity with the captured documentToRender.
     */
    private void renderDocumentA() {
        cancelRenderA();

        if (documentA == null) {
            return;
        }

        final PdfDocument documentToRender = documentA;

        renderWorkerA = new SwingWorker<List<BufferedImage>, Void>() {
            @Override
            protected List<BufferedImage> doInBackground() throws Exception {
                PDFRenderer renderer = new PDFRenderer(documentToRender.getDocument());
                List<BufferedImage> images = new ArrayList<BufferedImage>();

                int pageCount = documentToRender.getDocument().getNumberOfPages();
                for (int i = 0; i < pageCount; i++) {
                    // Cancellation is checked between pages, so a cancelled render stops after the
                    // current page; the partial list is then dropped by done().
                    if (isCancelled()) {
                        return images;
                    }

                    images.add(renderer.renderImageWithDPI(i, RENDER_DPI));
                }

                return images;
            }

            @Override
            protected void done() {
                if (isCancelled() || documentA != documentToRender) {
                    return;
                }

                try {
                    pageImagesA = get();
                    documentPanelA.revalidate();
                    documentPanelA.repaint();

                    // Restoring is deferred so the revalidate above can compute the new preferred
                    // size before the scroll bar value is clamped.
                    if (showingDocumentA) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                restoreDocumentAPosition();
                                updatePageStatus();
                            }
                        });
                    }
                } catch (Exception ignored) {
                    pageImagesA = new ArrayList<BufferedImage>();
                    documentPanelA.revalidate();
                    documentPanelA.repaint();
                }
            }
        };

        renderWorkerA.execute();
    }

    /**
     * Mirrors renderDocumentA for document B, using renderWorkerB, pageImagesB and the B fields.
     */
    private void renderDocumentB() {
        cancelRenderB();

        if (documentB == null) {
            return;
        }

        final PdfDocument documentToRender = documentB;

        renderWorkerB = new SwingWorker<List<BufferedImage>, Void>() {
            @Override
            protected List<BufferedImage> doInBackground() throws Exception {
                PDFRenderer renderer = new PDFRenderer(documentToRender.getDocument());
                List<BufferedImage> images = new ArrayList<BufferedImage>();

                int pageCount = documentToRender.getDocument().getNumberOfPages();
                for (int i = 0; i < pageCount; i++) {
                    if (isCancelled()) {
                        return images;
                    }

                    images.add(renderer.renderImageWithDPI(i, RENDER_DPI));
                }

                return images;
            }

            @Override
            protected void done() {
                if (isCancelled() || documentB != documentToRender) {
                    return;
                }

                try {
                    pageImagesB = get();
                    documentPanelB.revalidate();
                    documentPanelB.repaint();

                    if (!showingDocumentA) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                restoreDocumentBPosition();
                                updatePageStatus();
                            }
                        });
                    }
                } catch (Exception ignored) {
                    pageImagesB = new ArrayList<BufferedImage>();
                    documentPanelB.revalidate();
                    documentPanelB.repaint();
                }
            }
        };

        renderWorkerB.execute();
    }

    /**
     * Adds one step to the visible document's zoom; 1.0 becomes 1.1, and at 3.0 setZoom's clamp
     * keeps it at 3.0.
     */
    public void zoomIn() {
        setZoom(getCurrentZoom() + ZOOM_STEP);
    }

    public void zoomOut() {
        setZoom(getCurrentZoom() - ZOOM_STEP);
    }

    /**
     * Rounding absorbs floating-point drift, so a zoom of 1.1000000000000001 after repeated steps
     * still reports 110.
     */
    public int getZoomPercent() {
        return (int) Math.round(getCurrentZoom() * 100.0);
    }

    private double getCurrentZoom() {
        return showingDocumentA ? zoomA : zoomB;
    }

    /**
     * Ignored until the visible document has pages. The position is saved before the zoom changes
     * so the current page is measured at the old zoom, and the restore then maps it onto the new
     * layout.
     */
    public void setZoom(double requestedZoom) {
        if (getCurrentImages().isEmpty()) {
            return;
        }

        saveCurrentScrollPosition();

        double newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, requestedZoom));

        if (showingDocumentA) {
            zoomA = newZoom;
            documentPanelA.revalidate();
            documentPanelA.repaint();
            restoreDocumentAPosition();
        } else {
            zoomB = newZoom;
            documentPanelB.revalidate();
            documentPanelB.repaint();
            restoreDocumentBPosition();
        }

        updatePageStatus();
    }

    /**
     * Scales the widest page to the viewport minus 40 pixels of padding; a 840-pixel viewport and
     * an 816-pixel-wide page give 800 / 816 = 0.98. Returns early before layout, when the viewport
     * width is still 0.
     */
    public void fitWidth() {
        List<BufferedImage> images = getCurrentImages();
        if (images.isEmpty()) {
            return;
        }

        saveCurrentScrollPosition();

        JScrollPane pane = showingDocumentA ? scrollPaneA : scrollPaneB;
        int viewportWidth = pane.getViewport().getWidth();
        if (viewportWidth <= 0) {
            return;
        }

        int maxPageWidth = 0;
        for (BufferedImage image : images) {
            if (image != null) {
                maxPageWidth = Math.max(maxPageWidth, image.getWidth());
            }
        }

        if (maxPageWidth <= 0) {
            return;
        }

        int availableWidth = viewportWidth - 40;
        double newZoom = (double) availableWidth / maxPageWidth;
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));

        if (showingDocumentA) {
            zoomA = newZoom;
            documentPanelA.revalidate();
            documentPanelA.repaint();
            restoreDocumentAPosition();
        } else {
            zoomB = newZoom;
            documentPanelB.revalidate();
            documentPanelB.repaint();
            restoreDocumentBPosition();
        }

        updatePageStatus();
    }

    /**
     * Captures the raw scroll offset together with the page found at the current zoom;
     * restoreDocumentAPosition and restoreDocumentBPosition rely on that pair.
     */
    private void saveCurrentScrollPosition() {
        if (showingDocumentA) {
            scrollA = scrollPaneA.getVerticalScrollBar().getValue();
            pageA = findCurrentPage(pageImagesA, scrollA, zoomA);
        } else {
            scrollB = scrollPaneB.getVerticalScrollBar().getValue();
            pageB = findCurrentPage(pageImagesB, scrollB, zoomB);
        }
    }

    /**
     * Keeps the raw offset if it still falls on the saved page, else jumps to that page's top.
     * With 1056-pixel pages, offset 2000 at zoom 1 is page 1; at zoom 2 it falls on page 0, so the
     * target becomes 20 + 2112 + 24 = 2156.
     */
    private void restoreDocumentAPosition() {
        if (pageImagesA.isEmpty()) {
            return;
        }

        final int target = findCurrentPage(pageImagesA, scrollA, zoomA) == pageA
                ? scrollA
                : findPageTop(pageImagesA, pageA, zoomA);

        // Runs after layout so the maximum reflects the new preferred height; the value is clamped
        // to 0 through maximum minus visible amount.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int max = scrollPaneA.getVerticalScrollBar().getMaximum()
                        - scrollPaneA.getVerticalScrollBar().getVisibleAmount();
                int value = Math.max(0, Math.min(target, Math.max(0, max)));
                scrollPaneA.getVerticalScrollBar().setValue(value);

                documentPanelA.revalidate();
                documentPanelA.repaint();
                updatePageStatus();
            }
        });
    }

    /**
     * Same target choice and deferred clamp as restoreDocumentAPosition, applied to document B.
     */
    private void restoreDocumentBPosition() {
        if (pageImagesB.isEmpty()) {
            return;
        }

        final int target = findCurrentPage(pageImagesB, scrollB, zoomB) == pageB
                ? scrollB
                : findPageTop(pageImagesB, pageB, zoomB);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int max = scrollPaneB.getVerticalScrollBar().getMaximum()
                        - scrollPaneB.getVerticalScrollBar().getVisibleAmount();
                int value = Math.max(0, Math.min(target, Math.max(0, max)));
                scrollPaneB.getVerticalScrollBar().setValue(value);

                documentPanelB.revalidate();
                documentPanelB.repaint();
                updatePageStatus();
            }
        });
    }

    private List<BufferedImage> getCurrentImages() {
        return showingDocumentA ? pageImagesA : pageImagesB;
    }

    /**
     * Besides returning the visible page, this overwrites the saved scroll and page fields from
     * the live scroll bar.
     */
    private int findCurrentPage() {
        if (showingDocumentA) {
            scrollA = scrollPaneA.getVerticalScrollBar().getValue();
            pageA = findCurrentPage(pageImagesA, scrollA, zoomA);
            return pageA;
        }

        scrollB = scrollPaneB.getVerticalScrollBar().getValue();
        pageB = findCurrentPage(pageImagesB, scrollB, zoomB);
        return pageB;
    }

    /**
     * Walks the same layout that paintComponent draws and returns the first page whose bottom is
     * at or below the viewport top. With 1056-pixel pages at zoom 1, page 0 ends at 1076, so
     * offset 1080 in the gap gives page 1. Null images take no space; past the end the last
     * non-null page is returned, and 0 if none.
     */
    private int findCurrentPage(
            List<BufferedImage> images,
            int scrollY,
            double zoom
    ) {
        if (images.isEmpty()) {
            return 0;
        }

        int y = PAGE_TOP_MARGIN;
        int lastPage = 0;

        for (int pageIndex = 0; pageIndex < images.size(); pageIndex++) {
            BufferedImage image = images.get(pageIndex);

            if (image == null) {
                continue;
            }

            int pageHeight = (int) Math.round(image.getHeight() * zoom);
            int pageBottom = y + pageHeight;

            lastPage = pageIndex;

            if (scrollY <= pageBottom) {
                return pageIndex;
            }

            y += pageHeight + PAGE_GAP;
        }

        return lastPage;
    }

    /**
     * Sums the scaled heights and gaps of the pages before the given one, skipping nulls as the
     * painter does; page must be in 0..images.size().
     */
    private int findPageTop(List<BufferedImage> images, int page, double zoom) {
        int y = PAGE_TOP_MARGIN;
        for (int pageIndex = 0; pageIndex < page; pageIndex++) {
            BufferedImage image = images.get(pageIndex);
            if (image != null) {
                y += (int) Math.round(image.getHeight() * zoom) + PAGE_GAP;
            }
        }
        return y;
    }
    /**
     * Reports a 1-based page and the page count for the visible document, or 0 and 0 while it has
     * no document or no rendered pages.
     */
    private void updatePageStatus() {
        if (pageStatusListener == null) {
            return;
        }

        if (showingDocumentA) {
            if (documentA == null || pageImagesA.isEmpty()) {
                pageStatusListener.pageChanged(0, 0, true);
                return;
            }

            int page = findCurrentPage();
            pageStatusListener.pageChanged(page + 1, pageImagesA.size(), true);
        } else {
            if (documentB == null || pageImagesB.isEmpty()) {
                pageStatusListener.pageChanged(0, 0, false);
                return;
            }

            int page = findCurrentPage();
            pageStatusListener.pageChanged(page + 1, pageImagesB.size(), false);
        }
    }

    /**
     * Drops the cache and view state of one document so its next show renders again at zoom 1 from
     * the top. Document references and diffPages are left as they are.
     */
    public void resetDocumentState(boolean documentA) {
        if (documentA) {
            cancelRenderA();
            pageImagesA = new ArrayList<BufferedImage>();
            pageA = 0;
            scrollA = 0;
            zoomA = 1.0;
            scrollPaneA.getVerticalScrollBar().setValue(0);
            documentPanelA.revalidate();
            documentPanelA.repaint();
        } else {
            cancelRenderB();
            pageImagesB = new ArrayList<BufferedImage>();
            pageB = 0;
            scrollB = 0;
            zoomB = 1.0;
            scrollPaneB.getVerticalScrollBar().setValue(0);
            documentPanelB.revalidate();
            documentPanelB.repaint();
        }
    }

    /**
     * Only a left-button double click toggles; other buttons and single clicks pass through.
     */
    private void installDoubleClickListener(Component component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() == 2
                        && SwingUtilities.isLeftMouseButton(event)) {
                    toggleDocument();
                }
            }
        });
    }

    /**
     * cancel(true) may interrupt the worker thread; a worker already done is left alone, and the
     * field is cleared either way.
     */
    private void cancelRenderA() {
        if (renderWorkerA != null && !renderWorkerA.isDone()) {
            renderWorkerA.cancel(true);
        }
        renderWorkerA = null;
    }

    private void cancelRenderB() {
        if (renderWorkerB != null && !renderWorkerB.isDone()) {
            renderWorkerB.cancel(true);
        }
        renderWorkerB = null;
    }

    /**
     * Scrollable view for one document; it holds no page state of its own and reads the outer
     * panel's fields chosen by its flag.
     */
    private class DocumentPanel extends JPanel {
        private final boolean documentA;

        private DocumentPanel(boolean documentA) {
            this.documentA = documentA;
            setOpaque(false);
            setDoubleBuffered(true);
        }

        /**
         * Width follows the viewport, with 1000 before the first layout. Height is margin, each
         * page plus a gap, then margin, at least 600; three 1056-pixel pages at zoom 1 give 20 + 3
         * × 1080 + 20 = 3280.
         */
        @Override
        public Dimension getPreferredSize() {
            List<BufferedImage> images = documentA ? pageImagesA : pageImagesB;
            double currentZoom = documentA ? zoomA : zoomB;

            JScrollPane pane = documentA ? scrollPaneA : scrollPaneB;
            int viewportWidth = pane.getViewport().getWidth();
            if (viewportWidth <= 0) {
                viewportWidth = 1000;
            }

            if (images.isEmpty()) {
                return new Dimension(viewportWidth, 600);
            }

            int height = PAGE_TOP_MARGIN;
            for (BufferedImage image : images) {
                if (image != null) {
                    height += (int) Math.round(image.getHeight() * currentZoom) + PAGE_GAP;
                }
            }
            height += PAGE_TOP_MARGIN;

            return new Dimension(viewportWidth, Math.max(height, 600));
        }

        /**
         * Pages are drawn in the same order and spacing used by findCurrentPage, skipping those
         * above the clip and stopping at the first below it.
         */
        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);

            List<BufferedImage> images = documentA ? pageImagesA : pageImagesB;
            double currentZoom = documentA ? zoomA : zoomB;

            if (images.isEmpty()) {
                paintEmptyState(graphics);
                return;
            }

            Graphics2D g2 = (Graphics2D) graphics.create();
            g2.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR
            );
            g2.setRenderingHint(
                    RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_SPEED
            );
            g2.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON
            );

            Rectangle clip = g2.getClipBounds();
            int y = PAGE_TOP_MARGIN;
            // Highlight coordinates are scaled as 72-units-per-inch values onto the 96 DPI bitmap,
            // then by zoom.
            double coordinateScale = (RENDER_DPI / 72.0) * currentZoom;

            for (int pageIndex = 0; pageIndex < images.size(); pageIndex++) {
                BufferedImage image = images.get(pageIndex);

                if (image == null) {
                    continue;
                }

                int width = (int) Math.round(image.getWidth() * currentZoom);
                int height = (int) Math.round(image.getHeight() * currentZoom);

                // A page wholly above the clip is skipped, but y must still advance so later pages
                // land in the right place.
                if (y + height < clip.y) {
                    y += height + PAGE_GAP;
                    continue;
                }

                if (y > clip.y + clip.height) {
                    break;
                }

                // Pages are centred horizontally; one wider than the panel is pinned to the left
                // edge.
                int x = (getWidth() - width) / 2;
                if (x < 0) {
                    x = 0;
                }

                g2.drawImage(image, x, y, width, height, null);

                // Drawing order is bitmap, highlights, badge, then border, so markings stay above
                // the page image.
                paintHighlights(g2, pageIndex, x, y, coordinateScale);

                paintPageNumber(g2, pageIndex, x, y, width);

                g2.setColor(new Color(60, 65, 75));
                g2.setStroke(new BasicStroke(1f));
                g2.drawRect(x, y, width - 1, height - 1);

                y += height + PAGE_GAP;
            }

            g2.dispose();
        }
        /**
         * Draws a rounded "PAGE n" badge inset 10 pixels from the page's top-right corner, sized
         * from the font metrics plus 8 and 4 pixels of padding.
         */
        private void paintPageNumber(
                Graphics2D g2,
                int pageIndex,
                int pageX,
                int pageY,
                int pageWidth
        ) {
            String text = "PAGE " + (pageIndex + 1);

            Font font = new Font("SansSerif", Font.BOLD, 11);
            FontMetrics metrics = g2.getFontMetrics(font);

            int paddingX = 8;
            int paddingY = 4;
            int textWidth = metrics.stringWidth(text);
            int boxWidth = textWidth + paddingX * 2;
            int boxHeight = metrics.getHeight() + paddingY * 2;

            int x = pageX + pageWidth - boxWidth - 10;
            int y = pageY + 10;

            g2.setColor(new Color(15, 18, 24, 220));
            g2.fillRoundRect(x, y, boxWidth, boxHeight, 8, 8);

            g2.setColor(new Color(170, 180, 195));
            g2.drawRoundRect(x, y, boxWidth, boxHeight, 8, 8);

            g2.setFont(font);
            g2.setColor(Color.WHITE);
            g2.drawString(text, x + paddingX, y + paddingY + metrics.getAscent());
        }

        /**
         * Uses the diff entry with the same index as the drawn page; pages past the diff list get
         * none. Each highlight is an underline placed 15% of its height above its bottom: a
         * 12-unit height at scale 1.333 is 16 pixels, so the line sits at y + 14.
         */
        private void paintHighlights(
                Graphics2D g2,
                int pageIndex,
                int pageX,
                int pageY,
                double scale
        ) {
            if (pageIndex >= diffPages.size()) {
                return;
            }

            PdfDiffService.PageDiff pageDiff = diffPages.get(pageIndex);
            if (pageDiff == null) {
                return;
            }

            List<PdfDiffService.Highlight> highlights = documentA
                    ? pageDiff.getHighlightsA()
                    : pageDiff.getHighlightsB();

            if (highlights == null || highlights.isEmpty()) {
                return;
            }

            for (PdfDiffService.Highlight highlight : highlights) {
                if (highlight == null) {
                    continue;
                }

                Color color = getHighlightColor(highlight.getType());

                int x = pageX + (int) Math.round(highlight.getX() * scale);
                int y = pageY + (int) Math.round(highlight.getY() * scale);
                // Minimum sizes keep very small highlights visible after scaling.
                int width = Math.max(3, (int) Math.round(highlight.getWidth() * scale));
                int height = Math.max(4, (int) Math.round(highlight.getHeight() * scale));
                int lineY = y + height - Math.max(1, (int) Math.round(height * 0.15));

                g2.setColor(color);
                g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2.drawLine(x, lineY, x + width, lineY);
            }
        }

        /**
         * MODIFIED is green and DELETED is red; any other type, null included, is blue.
         */
        private Color getHighlightColor(PdfDiffService.HighlightType type) {
            if (type == PdfDiffService.HighlightType.MODIFIED) {
                return new Color(40, 220, 110);
            }

            if (type == PdfDiffService.HighlightType.DELETED) {
                return new Color(245, 70, 70);
            }

            return new Color(60, 145, 255);
        }

        /**
         * Fills its own background because the panels are non-opaque, then centres the prompt;
         * adding the ascent to the height before halving centres the text's visible glyphs
         * vertically.
         */
        private void paintEmptyState(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics.create();
            int width = getWidth();
            int height = getHeight();

            g2.setColor(new Color(20, 24, 32));
            g2.fillRect(0, 0, width, height);

            g2.setColor(new Color(110, 118, 130));
            g2.setFont(new Font("SansSerif", Font.BOLD, 15));
            String text = documentA ? "Select Document A" : "Select Document B";
            FontMetrics metrics = g2.getFontMetrics();
            int x = (width - metrics.stringWidth(text)) / 2;
            int y = (height + metrics.getAscent()) / 2;
            g2.drawString(text, x, y);
            g2.dispose();
        }
    }

    /**
     * Receives a 1-based current page, the page count and which document is shown, with 0 and 0
     * while nothing is rendered.
     */
    public interface PageStatusListener {
        void pageChanged(
                int currentPage,
                int totalPages,
                boolean documentA
        );
    }
}
