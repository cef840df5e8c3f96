/*
 * Tests EntityBroker resolving entities from files, the test catalog, an HTTP server on this
 * machine and a scripted FTP server, and saving over FTP. Every broker comes with a freshly
 * initialized CatalogManager; the FTP tests point the broker's FTP resolver at a one-session
 * server thread that serves bytes from a map, refuses every upload and records its name in the
 * static stores list, which the test of upload targets clears first.
 */
package com.zalbenix.xml.entityresolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.xml.catalog.CatalogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.xml.sax.InputSource;

public class EntityBrokerTest {

    static File local(String name) throws Exception {
        return new File(EntityBrokerTest.class.getResource("/com/zalbenix/xml/" + name).toURI());
    }

    static EntityBroker broker() throws Exception {
        AbstractProperties settings = new AbstractProperties() {};
        settings.setProperty("xml.catalog.files", local("catalog.xml").getPath());
        // Initializing again on each call gives every test the same catalog; the broker is made
        // from only the catalog and settings.
        CatalogManager.initialize(settings);
        return EntityBroker.createBroker(null, null, null, CatalogManager.getInstance(), settings);
    }

    static String firstLine(InputSource source) throws Exception {
        return new BufferedReader(new InputStreamReader(source.getByteStream())).readLine();
    }

    /** The file names of the uploads that the FTP server was asked for. */
    static final List<String> stores = new Vector<>();

    /** An FTP server on this machine for one session: it sends the files of the map and refuses uploads. */
    static ServerSocket ftpServer(Map<String, byte[]> files) throws IOException {
        // Port 0 lets the system choose a free port, which brokerFor hands to the FTP resolver;
        // the socket listens on loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread session = new Thread(() -> {
            // Takes one connection; readLine returns null when the client closes it, ending the
            // thread.
            try (Socket control = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "US-ASCII"));
                Writer out = new OutputStreamWriter(control.getOutputStream(), "US-ASCII");
                out.write("220 ready\r\n");
                out.flush();
                String[] port = null;
                for (String line; (line = in.readLine()) != null;) {
                    // The first word is the command and the trimmed rest its argument: RETR
                    // /memo.xml gives RETR and /memo.xml.
                    String command = line.split(" ")[0], argument = line.substring(command.length()).trim(), reply;
                    switch (command) {
                    case "USER": reply = "331 password"; break;
                    case "PASS": reply = "230 logged in"; break;
                    // Only active mode is handled: PORT sends six comma-separated numbers, four
                    // address bytes and two port bytes.
                    case "PORT": port = argument.split(","); reply = "200 ok"; break;
                    case "RETR":
                        out.write("150 sending\r\n");
                        out.flush();
                        // The data port is high byte times 256 plus low byte: 4,1 gives 1025.
                        try (Socket data = new Socket(String.join(".", port[0], port[1], port[2], port[3]),
                                Integer.parseInt(port[4]) * 256 + Integer.parseInt(port[5]))) {
                            // Closing the data socket marks the end of the file, so an empty array
                            // arrives as an empty file.
                            data.getOutputStream().write(files.get(argument));
                        }
                        reply = "226 sent";
                        break;
                    // Each upload is recorded before being refused with 550.
                    case "STOR": stores.add(argument); reply = "550 not enough privileges"; break;
                    default: reply = "502 not implemented";
                    }
                    out.write(reply + "\r\n");
                    out.flush();
                }
            } catch (IOException e) {
            }
        });
        session.setDaemon(true);
        session.start();
        return server;
    }

    static EntityBroker brokerFor(ServerSocket ftp) throws Exception {
        EntityBroker broker = broker();
        ((FtpEntityResolver) broker.findResolverByMethod("FTP")).ftp.setDefaultPort(ftp.getLocalPort());
        return broker;
    }

    @Test
    public void resolvesFilesAndCatalogMappedIds() throws Exception {
        EntityBroker broker = broker();
        String dtd = local("memo.dtd").toURI().toString();
        InputSource byFile = broker.resolveEntity(null, dtd);
        assertEquals(dtd, byFile.getSystemId());
        assertEquals("<!ELEMENT memo (to+, from, subject?, (para | note)*, sign)>", firstLine(byFile));
        // The catalog maps this public ID to the local DTD, so the same system ID and content come
        // back.
        InputSource byCatalog = broker.resolveEntity("-//Test//DTD Memo//EN", "http://nowhere.example/memo.dtd");
        assertEquals(dtd, byCatalog.getSystemId());
        assertEquals("<!ELEMENT memo (to+, from, subject?, (para | note)*, sign)>", firstLine(byCatalog));
    }

    @Test
    public void resolvesHttpIdsFromAServerOnThisMachine() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<!ELEMENT note EMPTY>".getBytes();
            // Only /note.dtd answers 200; other paths get 404 with the same body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/note.dtd") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/note.dtd";
            InputSource source = broker().resolveEntity(null, url);
            assertEquals(url, source.getSystemId());
            assertEquals("<!ELEMENT note EMPTY>", firstLine(source));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anEmptyFtpFileIsResolved() throws Exception {
        try (ServerSocket server = ftpServer(Map.of("/empty.dtd", new byte[0]))) {
            InputSource source = brokerFor(server).resolveEntity(null, "ftp://u:p@127.0.0.1/empty.dtd");
            // A zero-byte file resolves to a stream already at end of input, not to null.
            assertEquals(-1, source.getByteStream().read());
        }
    }

    @Test
    public void anFtpUploadTheServerRefusesFailsTheSave() throws Exception {
        try (ServerSocket server = ftpServer(Map.of("/memo.xml", "<memo/>".getBytes()))) {
            EntityBroker broker = brokerFor(server);
            DelegatingInputSource source = (DelegatingInputSource) broker.resolveEntity(null, "ftp://u:p@127.0.0.1/memo.xml");
            // The save stream comes from the tracker of the source just read, so it targets that
            // FTP file.
            OutputStream out = broker.saveEntity(source.getTracker()).getOutputStream();
            out.write("<memo>changed</memo>".getBytes());
            try {
                // The upload's 550 reply must surface when the stream closes.
                out.close();
                fail("the refused upload was taken as saved");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void anFtpUploadGoesToItsOwnFileWhenAnotherWasReadSinceItOpened() throws Exception {
        try (ServerSocket server = ftpServer(Map.of("/memo.xml", "<memo/>".getBytes(), "/note.dtd", "<!ELEMENT note EMPTY>".getBytes()))) {
            stores.clear();
            EntityBroker broker = brokerFor(server);
            DelegatingInputSource source = (DelegatingInputSource) broker.resolveEntity(null, "ftp://u:p@127.0.0.1/memo.xml");
            OutputStream out = broker.saveEntity(source.getTracker()).getOutputStream();
            // Reading another file between opening the save stream and closing it must not change
            // where the upload goes.
            broker.resolveEntity(null, "ftp://u:p@127.0.0.1/note.dtd");
            out.write("<memo>changed</memo>".getBytes());
            try {
                out.close();
            } catch (IOException refused) {
            }
            // stores was cleared first, so exactly one upload, for /memo.xml, was asked for.
            assertEquals(List.of("/memo.xml"), stores);
        }
    }

    @Test
    public void missingFileIsNotResolved() throws Exception {
        // A file URL naming a missing file resolves to null rather than throwing.
        assertNull(broker().resolveEntity(null, new File(local("memo.dtd").getParentFile(), "missing.dtd").toURI().toString()));
    }
}
