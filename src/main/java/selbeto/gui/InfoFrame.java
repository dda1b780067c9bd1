/*
 * Shows a text in a read-only, scrolling editor pane inside a 600 by 500 window placed at 50, 50.
 * It picks HTML or plain text by looking for a tag in the text.
 */
package selbeto.gui;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A window that shows a text: HTML (build information, gene information) or plain text (scoring
 * information).
 */
public class InfoFrame extends JFrame {
    private JEditorPane textPane;

    public InfoFrame(String title, String text) {
        super(title);
        // a text with tags is HTML, although the build information has no <html> around it
        String type = text.matches("(?s).*<[a-zA-Z][^>]*>.*") ? "text/html" : "text/plain";
        textPane = new JEditorPane(type, text);
        textPane.setEditable(false);
        getContentPane().add(new JScrollPane(textPane));
        setBounds(50, 50, 600, 500);
    }

    /**
     * Scrolls back to the start of the text.
     */
    public void cursorToTop() {
        // Moving the caret to 0 scrolls the pane back to the first line.
        textPane.setCaretPosition(0);
    }
}
