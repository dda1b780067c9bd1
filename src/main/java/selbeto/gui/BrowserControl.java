/*
 * Opens a URL in a browser. It uses java.awt.Desktop where it can browse, and otherwise runs
 * xdg-open. Every failure, whether an exception or a nonzero exit of xdg-open, ends in noBrowser,
 * which reports on standard output and the main window's status line.
 */
package selbeto.gui;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the system's browser.
 */
public class BrowserControl {

    /**
     * Opens the URL in the system's browser (through xdg-open where Java has no desktop
     * support). Where there is none, the status window says so.
     */
    public static void displayURL(final String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                final Process p = Runtime.getRuntime().exec(new String[] {"xdg-open", url});
                // A separate thread waits for the exit code of xdg-open, so displayURL returns at
                // once. An interruption of that wait is ignored.
                new Thread() {
                    public void run() {
                        try {
                            if (p.waitFor() != 0) noBrowser(url, "xdg-open failed");
                        } catch (InterruptedException e) {
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            noBrowser(url, e.getMessage());
        }
    }

    private static void noBrowser(String url, String reason) {
        System.out.println("No web browser to open " + url + ": " + reason);
        MainFrame.writeToStatus("No web browser to open " + url + " (" + reason + ").");
    }
}
