package com.zalbenix.xml.entityresolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.xml.catalog.CatalogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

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
        CatalogManager.initialize(settings);
        return EntityBroker.createBroker(null, null, null, CatalogManager.getInstance(), settings);
    }

    static String firstLine(InputSource source) throws Exception {
        return new BufferedReader(new InputStreamReader(source.getByteStream())).readLine();
    }

    @Test
    public void resolvesFilesAndCatalogMappedIds() throws Exception {
        EntityBroker broker = broker();
        String dtd = local("memo.dtd").toURI().toString();
        InputSource byFile = broker.resolveEntity(null, dtd);
        assertEquals(dtd, byFile.getSystemId());
        assertEquals("<!ELEMENT memo (to+, from, subject?, (para | note)*, sign)>", firstLine(byFile));
        InputSource byCatalog = broker.resolveEntity("-//Test//DTD Memo//EN", "http://nowhere.example/memo.dtd");
        assertEquals(dtd, byCatalog.getSystemId());
        assertEquals("<!ELEMENT memo (to+, from, subject?, (para | note)*, sign)>", firstLine(byCatalog));
    }

    @Test
    public void resolvesHttpIdsFromAServerOnThisMachine() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<!ELEMENT note EMPTY>".getBytes();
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
    public void missingFileIsNotResolved() throws Exception {
        assertNull(broker().resolveEntity(null, new File(local("memo.dtd").getParentFile(), "missing.dtd").toURI().toString()));
    }
}
