/*
 * Builds the main window for comparing two PDF documents: a header with two file cards, the shared
 * viewer in the centre, and a bottom bar with a colour legend, page status and zoom controls.
 * Choosing a file through the dialog and dropping one onto a card both end in loadDocument. That
 * method loads the file through PdfService, closes the document it replaces, recomputes the diff
 * once both slots hold a document, and hands everything to the viewer. The viewer reports page
 * changes back through a listener that rewrites the status and zoom labels.
 */
package dev.elletia.app.ui;

import dev.elletia.app.model.FileCard;
import dev.elletia.app.model.PdfDocument;
import dev.elletia.app.service.PdfDiffService;
import dev.elletia.app.service.PdfService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainFrame extends JFrame {

    /**
     * Turns a path into a PdfDocument; only loadDocument calls it.
     */
    private final PdfService pdfService;

    private final PdfDiffService diffService;

    private final PdfViewerPanel viewer;

    private final FileCard cardA;

    private final FileCard cardB;

    /**
     * Created in createBottomBar rather than in the constructor, which is why the page listener
     * checks it for null.
     */
    private JLabel statusLabel;

    private JLabel zoomLabel;

    /**
     * Open document for slot A, or null until the first successful load; it is closed when a new
     * one replaces it.
     */
    private PdfDocument documentA;

    private PdfDocument documentB;

    /**
     * Null unless both slots are filled; it is cleared on every load and then recomputed if
     * possible.
     */
    private PdfDiffService.DiffResult diff;

    /**
     * Parent folder of the last file picked in the chooser; dropped files do not update it.
     */
    private Path lastSelectedDirectory;

    public MainFrame(PdfService pdfService, PdfDiffService diffService) {
        this.pdfService = pdfService;
        this.diffService = diffService;

        setTitle("PDF Diff");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(1000, 700));
        setSize(1400, 900);
        setLocationRelativeTo(null);
        getContentPane().setBackground(new Color(15, 18, 24));

        this.viewer = new PdfViewerPanel();
        this.cardA = new FileCard("DOCUMENT A", new Color(55, 110, 180));
        this.cardB = new FileCard("DOCUMENT B", new Color(110, 75, 180));

        // The viewer and both cards must exist before this call, because buildUI places them into
        // panels.
        buildUI();

        viewer.setPageStatusListener(new PdfViewerPanel.PageStatusListener() {
            @Override
            public void pageChanged(int page, int count, boolean isA) {
                if (statusLabel == null) {
                    return;
                }

                // The flag picks the slot name, so page 3 of 10 in the second document reads
                // "DOCUMENT B  ·  PAGE 3 / 10".
                String documentName = isA ? "DOCUMENT A" : "DOCUMENT B";
                statusLabel.setText(documentName + "  ·  PAGE " + page + " / " + count);

                if (zoomLabel != null) {
                    zoomLabel.setText(viewer.getZoomPercent() + "%");
                }
            }
        });

        setupFileCardClick(cardA, true);
        setupFileCardClick(cardB, false);
        setupFileCardDrop(cardA, true);
        setupFileCardDrop(cardB, false);
    }

    /**
     * The new root panel replaces the content pane, so it sets the dark background again itself.
     */
    private void buildUI() {
        JPanel root = new JPanel(new BorderLayout(0, 12));
        root.setBorder(BorderFactory.createEmptyBorder(16, 16, 12, 16));
        root.setBackground(new Color(15, 18, 24));

        root.add(createHeader(), BorderLayout.NORTH);
        root.add(viewer, BorderLayout.CENTER);
        root.add(createBottomBar(), BorderLayout.SOUTH);

        setContentPane(root);
    }

    private JPanel createHeader() {
        JPanel header = new JPanel(new BorderLayout(20, 0));
        header.setOpaque(false);

        JPanel brand = new JPanel(new BorderLayout(10, 0));
        brand.setOpaque(false);

        JLabel logo = new JLabel("◈");
        logo.setFont(new Font("SansSerif", Font.BOLD, 28));
        logo.setForeground(new Color(100, 170, 255));

        JLabel title = new JLabel("PDF DIFF");
        title.setFont(new Font("SansSerif", Font.BOLD, 20));
        title.setForeground(Color.WHITE);

        brand.add(logo, BorderLayout.WEST);
        brand.add(title, BorderLayout.CENTER);

        // A one-row, two-column grid gives both cards equal width, with A on the left and B on the
        // right.
        JPanel cards = new JPanel(new GridLayout(1, 2, 12, 0));
        cards.setOpaque(false);
        cards.add(cardA);
        cards.add(cardB);

        header.add(brand, BorderLayout.WEST);
        header.add(cards, BorderLayout.CENTER);

        return header;
    }

    private JPanel createBottomBar() {
        JPanel bar = new JPanel(new BorderLayout());
        bar.setOpaque(false);

        JPanel legend = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 0));
        legend.setOpaque(false);
        // These labels only describe the highlight colours; they do not set the colours the viewer
        // paints.
        legend.add(createLegendLabel("MODIFIED", new Color(40, 220, 110)));
        legend.add(createLegendLabel("DELETED", new Color(245, 70, 70)));
        legend.add(createLegendLabel("ADDED", new Color(60, 145, 255)));

        // Placeholder in the same format that pageChanged writes, shown until the viewer reports a
        // page.
        statusLabel = new JLabel("DOCUMENT A  ·  PAGE 0 / 0");
        statusLabel.setForeground(new Color(180, 188, 200));
        statusLabel.setFont(new Font("SansSerif", Font.BOLD, 11));

        JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        center.setOpaque(false);
        center.add(statusLabel);

        JPanel zoom = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        zoom.setOpaque(false);

        JButton minus = createButton("−");
        JButton plus = createButton("+");
        JButton fit = createButton("FIT WIDTH");
        zoomLabel = new JLabel("100%");
        zoomLabel.setForeground(Color.WHITE);

        // Each zoom action updates the label straight after the viewer call instead of waiting for
        // a page-change event.
        minus.addActionListener(e -> {
            viewer.zoomOut();
            zoomLabel.setText(viewer.getZoomPercent() + "%");
        });

        plus.addActionListener(e -> {
            viewer.zoomIn();
            zoomLabel.setText(viewer.getZoomPercent() + "%");
        });

        fit.addActionListener(e -> {
            viewer.fitWidth();
            zoomLabel.setText(viewer.getZoomPercent() + "%");
        });

        zoom.add(minus);
        zoom.add(zoomLabel);
        zoom.add(plus);
        zoom.add(fit);

        bar.add(legend, BorderLayout.WEST);
        bar.add(center, BorderLayout.CENTER);
        bar.add(zoom, BorderLayout.EAST);

        return bar;
    }

    private JLabel createLegendLabel(String text, Color color) {
        JLabel label = new JLabel("● " + text);
        label.setFont(new Font("SansSerif", Font.BOLD, 11));
        label.setForeground(color);
        return label;
    }

    private JButton createButton(String text) {
        JButton button = new JButton(text);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.setForeground(Color.WHITE);
        button.setBackground(new Color(35, 40, 50));
        button.setFont(new Font("SansSerif", Font.BOLD, 11));
        return button;
    }

    /**
     * Only a left click opens the chooser; right and middle clicks are ignored.
     */
    private void setupFileCardClick(JPanel card, boolean isA) {
        card.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        card.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    openFileChooser(isA);
                }
            }
        });
    }

    private void setupFileCardDrop(JPanel card, boolean isA) {
        card.setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(TransferSupport support) {
                // Any file list is accepted, whatever its extension, so a non-PDF file reaches
                // pdfService.load and its failure surfaces through showError.
                return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @Override
            public boolean importData(TransferSupport support) {
                if (!canImport(support)) {
                    return false;
                }

                try {
                    List<?> files = (List<?>) support.getTransferable()
                            .getTransferData(DataFlavor.javaFileListFlavor);
                    // Only the first dropped file is used. An empty list makes get(0) throw, and
                    // the catch below reports that as an error.
                    loadDocument(((File) files.get(0)).toPath(), isA);
                    return true;
                }
                catch (Exception ex) {
                    showError(ex);
                    return false;
                }
            }
        });
    }

    private void openFileChooser(boolean isA) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(isA ? "Select Document A" : "Select Document B");
        chooser.setFileFilter(new FileNameExtensionFilter("PDF files", "pdf"));

        // The remembered folder is used only while it still exists as a directory; otherwise the
        // chooser opens at its default location.
        if (lastSelectedDirectory != null 
                && lastSelectedDirectory.toFile().isDirectory()) {
            chooser.setCurrentDirectory(lastSelectedDirectory.toFile());
        }

        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            Path path = chooser.getSelectedFile().toPath();
            // getParent returns null for a root path, and the null check above then skips
            // restoring a folder.
            lastSelectedDirectory = path.getParent();
            loadDocument(path, isA);
        }
    }

    /**
     * The new file is loaded before anything else changes, so a failed load leaves the previous
     * document open and shown. Only after that does the code reset that slot in the viewer, close
     * the old document, store the new one and update the card.
     */
    private void loadDocument(Path path, boolean isA) {
        try {
            PdfDocument doc = pdfService.load(path);
            if (isA) {
                viewer.resetDocumentState(true);
                closeDocument(documentA);
                documentA = doc;
                cardA.setFile(documentA);
            }
            else {
                viewer.resetDocumentState(false);
                closeDocument(documentB);
                documentB = doc;
                cardB.setFile(documentB);
            }

            // The diff is cleared first so that with one slot still empty the viewer receives
            // null. If compare throws, the new document is already stored, setDocuments is
            // skipped, and control jumps to showError.
            diff = null;
            if (documentA != null && documentB != null) {
                diff = diffService.compare(documentA, documentB);
            }

            viewer.setDocuments(documentA, documentB, diff);
            // After a load, the viewer switches to the slot that was just filled.
            if (isA) {
                viewer.showDocumentA();
            }
            else {
                viewer.showDocumentB();
            }
        }
        catch (Exception ex) {
            showError(ex);
        }
    }

    /**
     * A null document means the slot was empty, as on its first load, so there is nothing to
     * close.
     */
    private void closeDocument(PdfDocument document) {
        if (document == null) {
            return;
        }

        try {
            document.getDocument().close();
        } catch (Exception e) {
            // A failure while closing the replaced document is ignored.
        }
    }

    /**
     * Falls back to the exception's simple class name when the message is null or blank. For
     * example, an exception without a message shows "NullPointerException".
     */
    private void showError(Exception ex) {
        String message = ex.getMessage();
        if (message == null || message.trim().isEmpty()) {
            message = ex.getClass().getSimpleName();
        }

        JOptionPane.showMessageDialog(this, message, "PDF Diff", JOptionPane.ERROR_MESSAGE);
    }
}
