/*
 * Builds XmlEditorModel trees as dynamic proxies, each backed by one Elements node that answers
 * the few methods the grammar adapters call, and loads test grammars from the classpath through
 * XMLLibraryFactory.parseGrammar. element links every child proxy to its parent, and invoke
 * answers each call from the node's name, uri, children and parent link.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ParseErrorCollector;
import com.zalbenix.xml.XMLLibraryFactory;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * Test helper: a small element tree standing in for the editor's document model (only what the
 * grammar adapters read of it), and the test grammars loaded as the editor loads them.
 */
class Elements implements InvocationHandler {
    /**
     * Returned by the proxy as reported; name is null for a text child.
     */
    final String uri, name;
    final Vector children = new Vector();
    /**
     * Set by element when this node is added as a child; null marks the root.
     */
    XmlEditorModel parent;

    Elements(String uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    /** An element; a String child stands for text. */
    static XmlEditorModel element(String uri, String name, Object... children) {
        Elements node = new Elements(uri, name);
        XmlEditorModel model = (XmlEditorModel) Proxy.newProxyInstance(Elements.class.getClassLoader(),
            new Class[] {XmlEditorModel.class}, node);
        for (int i = 0; i < children.length; i++) {
            // A text child becomes a nameless element with the parent's uri; the text itself is
            // not kept.
            Object child = children[i] instanceof String ? element(uri, null) : children[i];
            ((Elements) Proxy.getInvocationHandler(child)).parent = model;
            node.children.addElement(child);
        }
        return model;
    }

    static ElementGrammar load(String grammar) throws Exception {
        // The grammar must be on the test classpath under /com/zalbenix/xml/; otherwise
        // getResource returns null and this line throws.
        File file = new File(Elements.class.getResource("/com/zalbenix/xml/" + grammar).toURI());
        // The resolver returns an InputSource for whatever system id is asked for, so references
        // inside the grammar load by their own ids.
        return XMLLibraryFactory.parseGrammar((publicId, systemId) -> new InputSource(systemId),
            new HistoryInfo(file.toURI().toString(), "0"), new ParseErrorCollector(), false);
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getName": case "getContent3": case "getTagName": return name;
            case "getLabel": return uri;
            // Text nodes, the root and every other element give distinct fixed values: 2, 3 and 1,
            // checked in that order.
            case "getLineNumber": return name == null ? 2 : parent == null ? 3 : 1;
            case "getChildCount2": return children.size();
            case "childElements": return children.elements();
            // Indexes past the end give null instead of throwing.
            case "getChildAt": return (Integer) args[0] < children.size() ? children.elementAt((Integer) args[0]) : null;
            // getLastChild is answered with the parent link.
            case "getLastChild": return parent;
            case "getStack": {
                Stack stack = new Stack();
                // Pushes from this node up through its parents, so this node ends at the bottom of
                // the stack and the root on top.
                for (Object node = proxy; node != null; node = ((Elements) Proxy.getInvocationHandler(node)).parent)
                    stack.addElement(node);
                return stack;
            }
            // hashCode and equals use proxy identity, so two elements with the same name stay
            // distinct.
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return String.valueOf(name);
        }
        Class type = method.getReturnType();
        // Any other method answers false, 0 or null according to its return type.
        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
    }
}
