/*
 * Starts the Spring context with headless mode off, since Spring Boot otherwise sets AWT headless
 * and no window could open, then hands the PDF loading and diff services from the context to the
 * main window.
 */
package dev.elletia.app;

import dev.elletia.app.service.PdfDiffService;
import dev.elletia.app.service.PdfService;
import dev.elletia.app.ui.MainFrame;

import javax.swing.SwingUtilities;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class PdfDiffApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = new SpringApplicationBuilder(PdfDiffApplication.class)
                .headless(false)
                .run(args);

        PdfService pdfService = context.getBean(PdfService.class);
        PdfDiffService diffService = context.getBean(PdfDiffService.class);

        // The window is built and shown on the Swing event thread, as Swing requires, and main
        // returns while it stays open.
        SwingUtilities.invokeLater(() -> new MainFrame(pdfService, diffService).setVisible(true));
    }
}
