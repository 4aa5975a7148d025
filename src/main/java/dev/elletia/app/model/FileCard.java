/*
 * A dark Swing card that stacks a small accent-colored title, a file line and a grey metadata
 * line, and shows a hand cursor. It starts with an open-or-drop prompt, and setFile replaces that
 * with the document's file name and its creation and modification dates.
 */
package dev.elletia.app.model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class FileCard extends JPanel {

    private final JLabel titleLabel;
    private final JLabel fileLabel;
    private final JLabel metadataLabel;

    public FileCard(String title, Color accent) {
        setLayout(new BorderLayout(12, 4));
        setBorder(new EmptyBorder(10, 14, 10, 14));
        setBackground(new Color(25, 29, 38));

        titleLabel = new JLabel(title);
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 10));
        titleLabel.setForeground(accent);

        fileLabel = new JLabel("Drop PDF here or click to open");
        fileLabel.setFont(new Font("SansSerif", Font.BOLD, 13));
        fileLabel.setForeground(Color.WHITE);

        metadataLabel = new JLabel("");
        metadataLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
        metadataLabel.setForeground(new Color(145, 150, 160));

        // The inner panel is not opaque, so the card's dark background shows behind the three
        // labels, which sit north, center and south with 3 pixels between them.
        JPanel text = new JPanel(new BorderLayout(0, 3));
        text.setOpaque(false);
        text.add(titleLabel, BorderLayout.NORTH);
        text.add(fileLabel, BorderLayout.CENTER);
        text.add(metadataLabel, BorderLayout.SOUTH);

        add(text, BorderLayout.CENTER);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void setFile(PdfDocument document) {
        Path path = document.getPath();
        // Needs a document whose path has a file name and whose metadata is not null; a root path
        // has no file name, and this line then throws.
        fileLabel.setText(path.getFileName().toString());

        PdfMetadata metadata = document.getMetadata();
        String created = format(metadata.getCreationDate());
        String modified = format(metadata.getModificationDate());
        metadataLabel.setText("Created: " + created + "    Modified: " + modified);
    }

    /**
     * A null date shows as a dash. Any other date is written as day.month.year and 24-hour time in
     * the date's own offset, with no conversion.
     */
    private String format(OffsetDateTime date) {
        if (date == null) {
            return "—";
        }
        return date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
    }
}
