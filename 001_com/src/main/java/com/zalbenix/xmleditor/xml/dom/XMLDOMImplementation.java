/*
 * Creates DOM documents by asking the editor to open a new document and blocking the calling
 * thread until it has loaded. createDocument checks the doctype, starts loading through
 * newDocumentFromPlugin with a listener, and waits on a private lock that the listener notifies on
 * finish or abort. It then applies any namespace prefix to the root and binds the doctype to the
 * resulting document. One shared instance is handed out through getInstance.
 */
package com.zalbenix.xmleditor.xml.dom;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.plugin.XMLPane;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.dom.DOMImplementationImpl2;
import com.zalbenix.text.dom.DocumentImpl2;
import com.zalbenix.text.dom.DocumentTypeNode;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.pluginsupport.EditorPaneAdapter;

import org.w3c.dom.DOMException;

public class XMLDOMImplementation extends DOMImplementationImpl2 {

	private static XMLDOMImplementation instance = new XMLDOMImplementation();

	static XMLDOMImplementation getInstance() {
		return instance;
	}

	/**
	 * Records the loaded document and wakes the waiting thread; an aborted load leaves document
	 * null, which createDocument turns into an exception.
	 */
	static class MyLoadingListener implements LoadingListener {
		MyLoadingListener(Object lock) {
			this.lock = lock;
		}
		Object lock;
		boolean loaded = false;
		EditorDocument document = null;
		public void loadingFinished(XMLPane xmlPane) {
			document = ((EditorPaneAdapter)xmlPane).getXMLDocument();
			synchronized (lock) {
				loaded = true;
				lock.notify();
			}
		}

		public void loadingAborted() {
			synchronized (lock) {
				loaded = true;
				lock.notify();
			}
		}
	}

	public org.w3c.dom.Document createDocument(java.lang.String namespaceURI,
         java.lang.String qualifiedName,
         org.w3c.dom.DocumentType doctype)
  	throws org.w3c.dom.DOMException {
		String prefix = DOMImplementationImpl2.resolvePrefix(namespaceURI, qualifiedName, true);
		// The doctype must be one of this implementation's nodes, not yet bound to a document, and
		// named exactly like the root's qualified name.
		if (doctype != null && !(doctype instanceof DocumentTypeNode))
  		throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "The DocumentType node given was not created using our DOMImplementation");

		DocumentTypeNode doctypeNode = (DocumentTypeNode) doctype;
  	if (doctypeNode != null && DOMImplementationImpl2.isBound(doctypeNode))
  		throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "The DocumentType node given is already owned");

    if (doctypeNode != null && !qualifiedName.equals(doctypeNode.getName())) {
  		throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
        new StringBuffer().
          append("The DocumentType name(").
          append(doctypeNode.getName()).
          append(") must match the root's qname(").
          append(qualifiedName).
          append(")").
          toString());
    }

		Object lock = new Object();
		MyLoadingListener myListener = new MyLoadingListener(lock);

		HistoryInfo systemInfo = null;
		// System info is built only when the doctype has a non-empty public or system id;
		// otherwise null is passed on.
		if (doctypeNode != null) {
			if ((doctypeNode.getPublicId() != null && doctypeNode.getPublicId().length() > 0)
					|| (doctypeNode.getSystemId() != null && doctypeNode.getSystemId().length() > 0)) {

				systemInfo = new HistoryInfo(doctypeNode.getPublicId(), doctypeNode.getSystemId(), "1");
			}
		}

		XMLEditor.getInstance().newDocumentFromPlugin(null, myListener, null, systemInfo, null, qualifiedName);

		// Checking loaded under the lock covers a load that finished before this thread reached
		// wait, which would otherwise block forever because that notify was already spent.
		synchronized (lock) {
  			if (!myListener.loaded) {
  				try {
  					lock.wait();
  				}
  				catch (InterruptedException e) {
  					// An interrupt during the wait is reported as INVALID_STATE_ERR, and no
  					// document is returned.
  					throw new DOMException(DOMException.INVALID_STATE_ERR, "Internal exception prevented creation of document.");
  				}
  			}
		}

		if (myListener.document != null) {
			DocumentImpl2 doc = (DocumentImpl2) myListener.document.getDomDocument();

			if (prefix != null) {
				NamespaceBindings.NamespaceInfo nsi = new NamespaceBindings.NamespaceInfo(namespaceURI, prefix);
				NamespaceBindings nb = new NamespaceBindings();
				nb.addNamespace(nsi);

				XmlElement docElem = myListener.document.getXmlRoot();
				docElem.setXmlNode(nb);
				docElem.setLabel(namespaceURI);
				// The root keeps only the local part: for x:book with prefix x, substring(2)
				// leaves book.
				docElem.setContent(qualifiedName.substring(prefix.length()+1));
			}

			// Binding happens only after a document was obtained, so a failed load leaves the
			// doctype unbound for another call.
			if (doctypeNode != null)
  			DOMImplementationImpl2.bindDocumentType(doctypeNode, doc);

  		return doc;
		}

		throw new DOMException(DOMException.INVALID_STATE_ERR, "Internal exception prevented creation of document.");
  }
}
