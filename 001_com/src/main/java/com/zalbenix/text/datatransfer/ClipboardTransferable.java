/*
 * Packages a selection of editor elements for the AWT clipboard as two strings, both built once in
 * the constructor: the joined text content, and the markup written by the document's writer.
 * getTransferData returns one string or the other depending on which of the four flavors in
 * TransferFlavors is asked for, so this class depends on the order of that array. The static
 * helpers serve the paste side: they pull XML text from any Transferable, trying application/xml
 * before text/xml, and parse it into a DOM fragment.
 */
package com.zalbenix.text.datatransfer;

import com.zalbenix.text.DocumentWriter;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xml.XMLLibraryFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import org.w3c.dom.DocumentFragment;

public class ClipboardTransferable
        implements Transferable, Serializable {
    private String plainText;

    private String xmlText;

    /**
     * Both strings start empty and stay empty for a null or empty array. The first element's
     * document supplies the writer for every element, so the array is expected to come from one
     * EditorDocument. A failed write empties the markup but keeps the plain text.
     */
    public ClipboardTransferable(XmlElement[] elements) {
        this.plainText = "";
        this.xmlText = "";

        if (elements != null && elements.length > 0) {
            this.plainText = extractText(elements);
            try {
                EditorDocument doc = (EditorDocument)elements[0].getDocument();
                DocumentWriter xml = doc.getEditContext();

                StringWriter output = new StringWriter(1024);
                xml.writeChildren(doc, elements, output);
                output.flush();
                output.close();
                xmlText = output.getBuffer().toString();
            } catch (IOException e) {
                e.printStackTrace();
                xmlText = "";
            }
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return TransferFlavors.flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        boolean rc = false;

        for (int i = 0, count = TransferFlavors.flavors.length; i < count;
             i++) {
            if (flavor.equals(TransferFlavors.flavors[i])) {
                rc = true;

                break;
            }
        }

        return rc;
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        Object rc = "";

        // Indices 0 and 1 are the two string flavors and 2 and 3 the XML flavors, matching the
        // array built in TransferFlavors; any other flavor is rejected.
        if (flavor.equals(TransferFlavors.flavors[0]) ||
                flavor.equals(TransferFlavors.flavors[1])) {
            rc = plainText;
        } else if (flavor.equals(TransferFlavors.flavors[2]) ||
                flavor.equals(TransferFlavors.flavors[3])) {
            rc = xmlText;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }

        return rc;
    }

    protected String extractText(XmlElement[] elements) {
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < elements.length; ++i) {
            appendText(sb, elements[i]);
        }

        return sb.toString();
    }

    /**
     * Walks the element tree depth first and appends text in child order. A kind not listed in the
     * switch adds nothing, and its children are not visited.
     */
    protected void appendText(StringBuffer sb, XmlElement p) {
        // element kinds 1, 3 and 4 are traversed recursively, kind 2 contributes its own text
        switch (p.getLineNumber()) {
            case 1:
            case 3:
            case 4:
                for (int i = 0; i < p.getElementCount(); ++i) {
                    appendText(sb, (XmlElement)p.getElement(i));
                }
                break;

            case 2:
                sb.append(((EditableElement)p).getTagName2());
                break;

        }
    }

    public static boolean isSupportedFlavor(Transferable content) {
        return content.isDataFlavorSupported(TransferFlavors.xmlFlavor)
                || content.isDataFlavorSupported(TransferFlavors.applicationXmlFlavor);
    }

    /**
     * Returns the application/xml data if the source gives it, else the text/xml data, else null.
     * A failure on the first flavor is printed; a failure on the second is ignored.
     */
    public static Object getClipboardData(Transferable content) {
        try {
            Object data = null;
            try {
                data = content.getTransferData(TransferFlavors.applicationXmlFlavor);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (data == null) {
                    data = content.getTransferData(TransferFlavors.xmlFlavor);
                }
            }
            catch (Throwable e) {
            }
            return data;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns what lies between the first opening wrapper tag and the last closing tag after it.
     * For example, x, then the opening tag, a, the closing tag and y gives just a. Input that
     * lacks either tag comes back unchanged.
     */
    public static String stripClipboardWrapper(String clipboard) {
        final String MORPHON_NAMESPACE = "<morphon-clipboard>";
        int morphonStart = -1;
        if ((morphonStart = clipboard.indexOf(MORPHON_NAMESPACE)) != -1) {
            String check = clipboard.substring(morphonStart + MORPHON_NAMESPACE.length());
            int morphonEnd = -1;
            if ((morphonEnd = check.lastIndexOf("</morphon-clipboard>")) != -1) {
                return check.substring(0, morphonEnd);
            }
        }
        return clipboard;
    }

    /**
     * Returns null when the clipboard holds no XML string or when parsing throws.
     */
    public static DocumentFragment toDocumentFragment(Transferable clipboard) {
        try {
            Object string = getClipboardData(clipboard);
            if (!(string instanceof String)) {
                return null;
            }
            return XMLLibraryFactory.parseFragment((String)string, false);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
