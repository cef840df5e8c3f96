/*
 * Opens XML text as an XmlDocument the way the editor does, through a new EntityBroker over empty
 * settings, and writes a document back to text through its edit context and view state, so tests
 * can compare what is saved with what was loaded.
 */
package com.zalbenix.xml;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.MorphonResources;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

/** Test helper: documents loaded and saved as the editor does it. */
public class Documents {

    /** Writes xml to a file in folder (beside copies of the test grammars) and loads it. */
    public static XmlDocument load(File folder, String xml) throws Exception {
        for (String grammar : new String[] {"memo.dtd", "memo.xsd"}) {
            File copy = new File(folder, grammar);
            // A grammar already in the folder is left as it is, so several documents can share one
            // folder.
            if (!copy.exists())
                Files.copy(Documents.class.getResourceAsStream(grammar), copy.toPath());
        }
        File file = File.createTempFile("doc", ".xml", folder);
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        // An anonymous subclass with nothing overridden gives empty settings.
        AbstractProperties settings = new AbstractProperties() {};
        MorphonResources resources = MorphonResources.getInstance();
        EntityBroker broker = EntityBroker.createBroker(resources, null, null, null, settings);
        return new XmlDocument(broker, new HistoryInfo(file.toURI().toString(), "xml"), null, null, null, settings, resources);
    }

    public static String save(XmlDocument doc) throws Exception {
        StringWriter out = new StringWriter();
        doc.getEditContext().writeToWriter(doc.getViewState(), doc, out);
        return out.toString();
    }
}
