/*
 * Drives the "publish" command against servers on the local loopback interface. One server is a
 * JDK HttpServer that records the method, path, content type and body of a request. Another is a
 * port that was opened and then closed, so nothing listens on it. The third is a small FTP
 * responder that accepts logins only on its first connection. Each test opens a short document,
 * gets the modal publish dialog from show, fills its boxes and fields on the event thread and
 * presses a button, then polls from the test thread for the effect. Servers are stopped and the
 * document closed in finally blocks, so a failed assertion leaves neither behind.
 */
package com.zalbenix.xmleditor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.model.DocumentContexts;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The "publish" command sends the current document to a web server with HTTP PUT; the server is
 * one on this machine that records the request.
 */
public class PublishDialogTest {

    /** Runs the menu action and returns the modal publish dialog it shows. */
    static PublishDialog show() throws Exception {
        // The dialog is modal, so the action is queued with invokeLater rather than run and waited
        // on; the test thread then finds the dialog by scanning windows.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ActionRegistry.getAction("publish").actionPerformed(null);
            }
        });
        // Up to 100 tries 50 ms apart, about five seconds. It returns the first showing
        // PublishDialog, or null if none appears.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof PublishDialog && windows[j].isShowing())
                    return (PublishDialog) windows[j];
        }
        return null;
    }

    @Test
    public void httpPutSendsTheDocumentToTheNamedResourceInTheSelectedEncodingOnlyWhenPublishIsPressed() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        final String[] request = new String[3];
        // Port 0 lets the system pick a free port, read back later through getAddress. The handler
        // writes into request from the server's thread, and the test thread reads it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The body is read byte by byte until end of stream, so the whole document is kept
            // before the response goes out.
            for (int c; (c = in.read()) != -1;)
                body.write(c);
            request[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            request[1] = exchange.getRequestHeaders().getFirst("Content-Type");
            // Decoding as ISO-8859-1 matches the encoding picked in the dialog, so the é in the
            // title compares equal only if the document was sent in that encoding.
            request[2] = body.toString("ISO-8859-1");
            // A length of -1 sends status 201 with no response body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        try {
            XPathDialogTest.open(editor, "memo.xml", "<memo><title>Publish me, caf\u00e9</title></memo>");
            final String host = "http://127.0.0.1:" + server.getAddress().getPort();
            final PublishDialog cancelled = show();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Server and file are set in the first dialog, which is then cancelled. The
                    // second dialog sets neither, yet its request goes to docs/memo.xml on this
                    // server, so it starts with these values.
                    cancelled.serverBox.setSelectedItem(host);
                    cancelled.fileBox.setSelectedItem("docs/memo.xml");
                    cancelled.cancelButton.doClick();
                }
            });
            final PublishDialog publish = show();
            // Nothing has arrived after Cancel, so cancelling sends no request.
            assertEquals(null, request[0]);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    publish.protocolBox.setSelectedItem("HTTP PUT");
                    publish.encodingBox.setSelectedItem("ISO-8859-1");
                    publish.okButton.doClick();
                }
            });
            // The request arrives off the test thread, so this waits up to five seconds for a body
            // to be recorded.
            for (int i = 0; i < 100 && request[2] == null; i++)
                Thread.sleep(50);
            assertEquals("PUT /docs/memo.xml", request[0]);
            // The whole header value is compared, so it must be exactly text/xml even though
            // ISO-8859-1 was selected.
            assertEquals("text/xml", request[1]);
            assertTrue(request[2], request[2].indexOf("<title>Publish me, caf\u00e9</title>") >= 0);
        } finally {
            server.stop(0);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor.closeDoc(DocumentContexts.getSelectedId());
                }
            });
        }
    }

    /** Index of a component among its parent's, that is its row in the label or field column. */
    static int row(Component c) {
        return Arrays.asList(c.getParent().getComponents()).indexOf(c);
    }

    @Test
    public void eachFieldSitsBesideItsLabel() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        XPathDialogTest.open(editor, "memo.xml", "<memo><title>Publish me</title></memo>");
        final PublishDialog publish = show();
        try {
            // Each label and its field have the same index in their own parents, so labels and
            // fields sit in two parallel column containers, added in the same order.
            assertEquals(row(publish.protocolLabel), row(publish.protocolBox));
            assertEquals(row(publish.serverLabel), row(publish.serverBox));
            assertEquals(row(publish.fileLabel), row(publish.fileBox));
            assertEquals(row(publish.userNameLabel), row(publish.userNameField));
            assertEquals(row(publish.passwordLabel), row(publish.passwordField));
            assertEquals(row(publish.encodingLabel), row(publish.encodingBox));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    publish.cancelButton.doClick();
                    editor.closeDoc(DocumentContexts.getSelectedId());
                }
            });
        }
    }

    @Test
    public void aServerThatCannotBeReachedIsReported() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        // Binding port 0 and then closing the socket gives a port that was just free and now has
        // no listener, so a connection to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String host = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        XPathDialogTest.open(editor, "memo.xml", "<memo><title>Publish me</title></memo>");
        try {
            final PublishDialog publish = show();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    publish.serverBox.setSelectedItem(host);
                    publish.fileBox.setSelectedItem("docs/memo.xml");
                    publish.protocolBox.setSelectedItem("HTTP PUT");
                    publish.okButton.doClick();
                }
            });
            JDialog message = null;
            // Looks for any showing JDialog that holds a JOptionPane, which is how the failure is
            // reported, waiting up to five seconds.
            for (int i = 0; i < 100 && message == null; i++) {
                Thread.sleep(50);
                Window[] windows = Window.getWindows();
                for (int j = 0; j < windows.length; j++)
                    if (windows[j] instanceof JDialog && windows[j].isShowing()
                            && XMLEditorFixture.find(((JDialog) windows[j]).getContentPane(), JOptionPane.class, null) != null)
                        message = (JDialog) windows[j];
            }
            assertTrue("no message", message != null);
            final JDialog shown = message;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Disposing the message closes it without pressing one of its buttons.
                    shown.dispose();
                }
            });
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor.closeDoc(DocumentContexts.getSelectedId());
                }
            });
        }
    }

    /**
     * An FTP server on this machine at port 21 that allows one session per user: the publish
     * login is accepted, the second login, the one to browse the server, is refused.
     */
    @Test
    public void anFtpServerThatRefusesTheBrowsingLoginIsReported() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        // Port 21 is the FTP default, and the dialog is given a host with no port. A backlog of 2
        // allows for the two control connections, one to publish and one to browse.
        ServerSocket server = new ServerSocket(21, 2, InetAddress.getByName("127.0.0.24"));
        new Thread(() -> {
            // n counts accepted connections. Only the first, n == 0, gets its login accepted; each
            // connection is served on its own thread.
            for (int n = 0; !server.isClosed(); n++) {
                final boolean first = n == 0;
                try {
                    Socket control = server.accept();
                    new Thread(() -> {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "US-ASCII"));
                            Writer out = new OutputStreamWriter(control.getOutputStream(), "US-ASCII");
                            out.write("220 ready\r\n");
                            out.flush();
                            for (String line; (line = in.readLine()) != null;) {
                                String command = line.split(" ")[0];
                                // The reply depends only on the first word of the line. USER
                                // always gets 331. On any later connection every other command
                                // gets 530. On the first, PASS gets 230, PWD reports the root
                                // directory and anything else gets 502.
                                out.write((command.equals("USER") ? "331 password"
                                        : !first ? "530 only one session per user"
                                        : command.equals("PASS") ? "230 logged in"
                                        : command.equals("PWD") ? "257 \"/\"" : "502 not implemented") + "\r\n");
                                out.flush();
                            }
                        } catch (IOException e) {
                        }
                    }).start();
                } catch (IOException e) {
                }
            }
        }).start();
        XPathDialogTest.open(editor, "memo.xml", "<memo><title>Publish me</title></memo>");
        try {
            final PublishDialog publish = show();
            // The windows already open are noted, so the message found below must be a new dialog
            // and not one left from earlier.
            List<Window> before = Arrays.asList(Window.getWindows());
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    publish.protocolBox.setSelectedItem("FTP PUT");
                    publish.serverBox.setSelectedItem("127.0.0.24");
                    publish.userNameField.setText("ann");
                    publish.passwordField.setText("secret");
                    publish.okButton.doClick();
                }
            });
            JDialog message = null;
            for (int i = 0; i < 100 && message == null; i++) {
                Thread.sleep(50);
                Window[] windows = Window.getWindows();
                for (int j = 0; j < windows.length; j++)
                    if (!before.contains(windows[j]) && windows[j] instanceof JDialog && windows[j].isShowing()
                            && XMLEditorFixture.find(((JDialog) windows[j]).getContentPane(), JOptionPane.class, null) != null)
                        message = (JDialog) windows[j];
            }
            assertTrue("no message", message != null);
            final JDialog shown = message;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shown.dispose();
                }
            });
        } finally {
            // Closing the socket makes isClosed true and the blocked accept throw, which ends the
            // accept loop.
            server.close();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor.closeDoc(DocumentContexts.getSelectedId());
                }
            });
        }
    }
}
