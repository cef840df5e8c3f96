package com.zalbenix.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's web browser: through the desktop when Java can reach it, otherwise
 * with the platform's command (xdg-open, open, or url.dll on Windows).
 */
public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(url));
                return;
            } catch (URISyntaxException e) {
                throw new IOException(e.toString());
            }
        }
        String[] command;
        if (Encodings2.isWindows())
            command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        else if (Encodings2.isMacOSX())
            command = new String[] { "open", url };
        else
            command = new String[] { "xdg-open", url };
        Runtime.getRuntime().exec(command);
    }
}
