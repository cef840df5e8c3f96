package com.zalbenix.text;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.text.event.FoldEventListener;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.ClipboardUtils;
import com.zalbenix.utils.MorphonResources;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.View;

/**
 * An editing pane hosted from test code, behind the licence check: XMLEditorPane's constructor
 * runs LicenseManager, which refuses and ends the JVM, so the tests show a document in this
 * AbstractXMLEditorPane with what XMLEditorPane uses after its check: the XmlTextComponentUI with
 * its keymap, the shared TextEditorKit (installed as switching a pane in does) and its views, a
 * DefaultSelectionHandler, and the folding listeners. The rest answers nothing.
 */
public class EditingPaneFixture extends AbstractXMLEditorPane {

    public static final String MEMO_DTD = "<!DOCTYPE memo [\n"
            + "<!ELEMENT memo (title, para+, note?)>\n"
            + "<!ELEMENT title (#PCDATA)>\n"
            + "<!ELEMENT para (#PCDATA | em)*>\n"
            + "<!ATTLIST para id ID #IMPLIED kind CDATA #IMPLIED>\n"
            + "<!ELEMENT em (#PCDATA)>\n"
            + "<!ELEMENT note (#PCDATA | para)*>\n"
            + "]>\n";

    /** A memo styled by style.css beside it. */
    public interface Check {
        void run() throws Exception;
    }

    /** Runs the check on the event thread and waits; an exception it throws fails the test. */
    public static void onEventThread(Check c) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                c.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static String memo(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<?xml-stylesheet href=\"style.css\" type=\"text/css\"?>\n"
                + MEMO_DTD + "<memo>" + body + "</memo>\n";
    }

    /** Writes the document and its style sheet into dir and loads it as the editor does. */
    public static XmlDocument load(File dir, String name, String xml, String css) throws Exception {
        write(new File(dir, "style.css"), css);
        File file = new File(dir, name);
        write(file, xml);
        AbstractProperties settings = new AbstractProperties() {};
        MorphonResources resources = MorphonResources.getInstance();
        EntityBroker broker = EntityBroker.createBroker(resources, null, null, null, settings);
        return new XmlDocument(broker, new HistoryInfo(file.toURI().toString(), "xml"), null, null, null,
                settings, resources);
    }

    static void write(File file, String text) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    /** Shows the document in a pane of a 500x300 frame, laid out and painted once. */
    public static EditingPaneFixture show(final XmlDocument doc) throws Exception {
        final EditingPaneFixture[] pane = new EditingPaneFixture[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new EditingPaneFixture(doc.getProperties(), MorphonResources.getInstance());
            pane[0].setDocument(doc);
            pane[0].getEditorKit().install(pane[0]);
            pane[0].frame = new JFrame();
            pane[0].frame.add(new JScrollPane(pane[0]));
            pane[0].frame.setSize(500, 300);
            pane[0].frame.setVisible(true);
            pane[0].frame.validate();
            pane[0].paintImage();
        });
        return pane[0];
    }

    /** Lays the pane out again and paints it into an image. */
    public BufferedImage paintImage() {
        frame.validate();
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        paint(g);
        g.dispose();
        return image;
    }

    /** Runs the action the keymap binds to the key stroke, as typing it does. */
    public void press(KeyStroke key) {
        getKeymap().getAction(key).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    JFrame frame;
    final PropertiesSource settings;
    final ResourcesSource resources;
    Vector foldListeners;
    XmlEditor handler;
    XmlElement lead;

    EditingPaneFixture(PropertiesSource settings, ResourcesSource resources) {
        this.settings = settings;
        this.resources = resources;
    }

    public void setDocument(Document doc) { if (doc != getDocument()) super.setDocument(doc); }
    protected EditorKit createDefaultEditorKit() { return sharedXMLEditorKit; }
    public void addFoldingListener(FoldEventListener l) {
        if (foldListeners == null) foldListeners = new Vector();
        foldListeners.add(l);
    }
    public void removeFoldingListener(FoldEventListener l) { foldListeners.remove(l); }
    public void processFoldingEvent(FoldEvent e) {
        for (Object l : foldListeners) ((FoldEventListener) l).foldChanged(e);
    }
    public View getRootView() { return getUI().getRootView(this).getView(0); }
    public Graphics getLayoutGraphics() { return getGraphics(); }
    public EditorDocument getXmlDocument() { return (EditorDocument) getDocument(); }
    public boolean hasSelection() { return XmlEditorActions.isEditable(this); }
    public XmlEditor getEditor() {
        if (handler == null) handler = new DefaultSelectionHandler();
        return handler;
    }
    public XmlElement getCurrentElement() { return getXmlDocument().getElementAt(getCaretPosition()); }
    public EditableElement getEditableElement() { return getXmlDocument().getElementAt(getCaretPosition()); }
    public PropertiesSource getSettings() { return settings; }
    public ResourcesSource getResources() { return resources; }
    public void setLeadSelectionElement(XmlElement el) { lead = el; }
    public XmlElement getLeadSelectionElement() { return lead; }
    public XmlElement[] getSelectedElementsOfContext() { return getEditor().getSelectedElements(); }
    public EditorSettings getEditorView() { return getXmlDocument().getViewState(); }
    public void setCaretPosition2(int position) { setCaretPosition(position); }

    public Enumeration getSpellingErrors(int from, int to) { return new Vector().elements(); }
    public boolean hasComposedText() { return false; }
    public int getComposedTextStart() { return 0; }
    public int getComposedTextEnd() { return 0; }
    public HighlightPainter getSelectionPainter() { return null; }
    public void setSelectionOffset(int total) {}
    void refreshUI() {}
    public void pasteXSelection() {}
    public void autodestruct() {}
    public void releaseResources() {}
    public void flushPending() {}
    public void reinitialize() {}
    public com.zalbenix.text.tree.XMLTree getTree() { return null; }
    public void setEditorView(EditorSettings view) {}
    public XmlEditorModel getSelectedNode() { return null; }
    public ClipboardUtils.ClipboardListener getClipboardListener2() { return null; }
}
