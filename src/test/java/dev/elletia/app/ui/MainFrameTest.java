/*
 * Drives the main window's file card for document A through its TransferHandler. Each test builds
 * a fresh frame on the event thread, finds the card by the "DOCUMENT A" label among its
 * descendants, and disposes the frame afterwards. One test imports a real PDF as a file list and
 * expects the card to show the file name. The other offers plain text and expects a refusal.
 */
package dev.elletia.app.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elletia.app.TestPdfs;
import dev.elletia.app.model.FileCard;
import dev.elletia.app.service.PdfDiffService;
import dev.elletia.app.service.PdfService;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainFrameTest {

    @TempDir
    Path dir;

    private MainFrame frame;
    private FileCard cardA;

    @BeforeEach
    void openFrame() throws Exception {
        // invokeAndWait makes the frame and card fields set before any test method runs.
        SwingUtilities.invokeAndWait(() -> {
            frame = new MainFrame(new PdfService(), new PdfDiffService());
            // The cast assumes a card is found; a frame without that label would leave cardA null.
            cardA = (FileCard) find(frame, c -> c instanceof FileCard && texts(c).contains("DOCUMENT A"));
        });
    }

    @AfterEach
    void closeFrame() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    @Test
    void droppedPdfOpensOnItsCard() throws Exception {
        File file = TestPdfs.write(dir.resolve("dropped.pdf"), "dropped text").toFile();
        // Offers only the file-list flavor and returns the single file whatever flavor is asked
        // for.
        Transferable files = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                return List.of(file);
            }
        };

        assertTrue(drop(files));
        // A successful import shows the file's name in one of the card's labels.
        assertTrue(texts(cardA).contains("dropped.pdf"));
    }

    @Test
    void dropWithoutFilesIsRefused() throws Exception {
        // A StringSelection offers only string flavors, so the handler must return false and leave
        // the card's labels unchanged.
        assertFalse(drop(new StringSelection("not a file")));
        assertFalse(texts(cardA).contains("not a file"));
    }

    private boolean drop(Transferable transferable) throws Exception {
        // A one-element array lets the lambda store the result; invokeAndWait returns only after
        // it is written.
        boolean[] imported = new boolean[1];
        SwingUtilities.invokeAndWait(() -> imported[0] = cardA.getTransferHandler()
                .importData(new TransferHandler.TransferSupport(cardA, transferable)));
        return imported[0];
    }

    /**
     * Depth-first, parent before children; returns the first match or null when nothing matches.
     */
    private static Component find(Container root, Predicate<Component> test) {
        for (Component child : root.getComponents()) {
            if (test.test(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of this component and every descendant label in tree order, including
     * labels whose text is null.
     */
    private static List<String> texts(Component component) {
        List<String> texts = new ArrayList<>();
        if (component instanceof JLabel) {
            texts.add(((JLabel) component).getText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }
}
