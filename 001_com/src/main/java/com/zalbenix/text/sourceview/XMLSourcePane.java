/*
 * A plain-text source EditorContext. Its documents come from one shared XMLSourceEditorKit, so
 * getXMLSourceDocument yields the XMLSourceDocument that carries the EditorSettings. Most of the
 * tree, element and selection-listener members return null or do nothing. Replacing the document
 * resets the old XMLSourceDocument, and prepareToDie resets the current one before detaching the
 * kit. Text edits run through replaceSelection, which paste feeds with clipboard text after
 * stripping any morphon-clipboard wrapper.
 */
package com.zalbenix.text.sourceview;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.sourceview.SourceDocument;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.datatransfer.TransferFlavors;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.text.tree.XMLTree;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.ClipboardUtils;
import com.zalbenix.utils.debug.DebugLog;
import com.zalbenix.xml.SourceLocation;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.StringWriter;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;

/**
 *
 * Specialized SourceTextPane ... we need our own EditorKit here
 *
 */

public class XMLSourcePane extends com.zalbenix.sourceview.xml.XMLSourcePane implements EditorContext, UILafActionListener {

  /**
   * createDefaultEditorKit returns this one instance to every pane.
   */
  public static XMLSourceEditorKit sharedXMLEditorKit = new XMLSourceEditorKit();

  static {    
    // Runs once at class load. It maps text/xml to this kit's class name, so JEditorPane builds
    // this kit for that content type.
    JEditorPane.registerEditorKitForContentType("text/xml","com.zalbenix.text.sourceview.XMLSourceEditorKit");
  }

  protected EditorKit createDefaultEditorKit()  {
    return sharedXMLEditorKit;
  }

  public XMLSourcePane(PropertiesSource properties, ResourcesSource resources) {
    super(properties,resources);
    // These fields are declared in this class and have no initializers, so the values set here are
    // what getResources and getSettings return.
    this.properties = properties;
    this.resources = resources;
  }  

  public EditorDocument getXmlDocument() { return null; }


  /** we use an overwritten XMLSourceDocument class which remembers the document it represents */

  public XMLSourceDocument getXMLSourceDocument() {
    Document doc = getDocument();
    // Gives null when there is no document or when the document is of another class.
    return doc instanceof XMLSourceDocument ? (XMLSourceDocument) doc : null;
  }

  public EditorSettings getEditorView() {
    XMLSourceDocument doc = getXMLSourceDocument(); return doc != null ? doc.getText2() : null;
  }

  public void setEditorView(EditorSettings text) {
    XMLSourceDocument doc = getXMLSourceDocument(); if (doc != null) doc.setText(text);
  }

  public void setDocument(Document doc) {
     Document old=getDocument();
     // Setting the same document again is a no-op, which also keeps it from being reset below.
     if (old == doc) return;

     try{
        super.setDocument(doc);
     } catch(NullPointerException e){
        // A NullPointerException from the superclass is swallowed only when clearing with null.
        // For a real document it is rethrown.
        if(doc!=null) // setdocument(null)		
           throw e;
     }

     // The old document is reset only after the new one is installed. Its reset drops its settings
     // and removes the shared resolver from their config.
     if (old instanceof XMLSourceDocument) {
       ((XMLSourceDocument) old).reset();
     }
  }

  protected ResourcesSource resources;

  public ResourcesSource getResources() { return resources; }

  protected PropertiesSource properties;

  public PropertiesSource getSettings() { return properties; }

  public ClipboardUtils.ClipboardListener getClipboardListener2() { return null; }

  public void prepareToDie() {

    // The document must be a SourceDocument, or the cast throws ClassCastException.
    SourceDocument doc = (SourceDocument)getDocument();

    if(doc!=null) { doc.reset(); }

    try{
       // As in setDocument, a NullPointerException while clearing is ignored so the teardown can
       // finish.
       super.setDocument(null);
    } catch(NullPointerException e){}

    setEditorKit(null);
    setAutoscrolls(false);
  }

  public XMLTree getTree() { return null; }

  public void setSelectionHandler(XmlEditor handler) {}

  public XmlEditor getEditor() { return null; }

  public void addSelectionListener(SelectionListener2 listener) {}

  public void removeSelectionListener(SelectionListener2 listener) { }

  public XmlEditorModel getSelectedNode() { return null; }

  public XmlElement getCurrentElement() { return null; }

  public EditableElement getEditableElement() { return null; }

  public void setCurrentElement(XmlElement element) {}

  public boolean isSourceView() { return true; }

  /** return this object for reuse in EditorContext implementations */

  public Component asComponent() { return this; }

  public String getSelectedText() { return super.getSelectedText(); }

  /**
   * Caret.setDot moves the mark too, so this also collapses any selection.
   */
  public void setSelectionOffset(int offset) { getCaret().setDot(offset); }

  public int getSelectionOffset() { return getCaret().getDot(); }

  public void setCaretPosition2(final int position) { setSelectionOffset(position); }

  /** return the selection bias here */

  public Position.Bias getSelectionBias() { return Position.Bias.Forward; }

  public void replaceSelection(String s) {
     Document doc = getDocument();
     // hasSelection always returns true here, so the gate depends only on being editable and
     // enabled.
     if (isEditable() && isEnabled() && hasSelection()){
        try {
           // Dot and mark are ordered. For example, dot 12 and mark 5 give p0 5 and p1 12, a
           // 7-character range.
           int p0 = Math.min(getCaret().getDot(), getCaret().getMark());
           int p1 = Math.max(getCaret().getDot(), getCaret().getMark());
           if (p0 != p1 && s != null && s.length() > 0) {
              // An XMLSourceDocument replaces the range in one replaceText call. Any other
              // document gets a remove followed by an insert.
              if (doc instanceof XMLSourceDocument) {
                 ((XMLSourceDocument)doc).replaceText(p0,p1-p0,s);
              } else {
		 doc.remove(p0, p1 - p0);
		 doc.insertString(p0, s, null);
              }
              // The caret lands after the new text. For example, p0 5 with "abc" gives 8.
              getCaret().setDot(p0 + s.length());
           } else if (p0 != p1) {
              doc.remove(p0, p1 - p0);	 
	    } else doc.insertString(p0, s, null);
        } catch(BadLocationException e) {
	  // The error is printed and a beep sounds. Nothing is rethrown.
	  System.err.println("Exception in replaceSelection " + e); 
          GuiUtils.beep2();
	};
     }
  }

  /** paste also XML fragments, which are enclosed in &lt;morphon-clipboard&gt; elements
      and in DataFlavor.stringFlavor objects.
  */
  public void paste() {
    // Null contents end the paste silently, with no beep.
    Transferable contents = ClipboardUtils.getClipboardContents(this);
    if (contents !=null)
      try {
       String flavor = null;
       {
         // Flavors are tried in order: string, plain text stream, xmlFlavor, then string again.
         // The first non-null text wins. Errors before the inner try reach the outer handler,
         // which logs and beeps.
         if (contents.isDataFlavorSupported(DataFlavor.stringFlavor))
           flavor = (String) contents.getTransferData(DataFlavor.stringFlavor);

         // The plain text flavor gives a stream, which is read whole through its reader.
         if (flavor == null && contents.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
           StringWriter text = new StringWriter();
           DataFlavor.plainTextFlavor.getReaderForText(contents).transferTo(text);
           flavor = text.toString();
         }
         
         // Errors in this block are only logged, and whatever text was found by then is still
         // pasted.
         try {
           if (flavor == null && contents.isDataFlavorSupported(TransferFlavors.xmlFlavor))
             flavor = contents.getTransferData(TransferFlavors.xmlFlavor).toString();
           if (flavor == null)
             flavor = (String) contents.getTransferData(DataFlavor.stringFlavor);

           if (flavor != null) {
             // Keeps the text between the first opening tag and the last closing tag. The opening
             // tag is 19 characters long, so "<morphon-clipboard><a/></morphon-clipboard>" becomes
             // "<a/>". If the closing tag comes too early, substring throws and the text stays
             // unstripped.
             int START = -1; int i = flavor.indexOf("<morphon-clipboard>");
             int END = -1; int j = flavor.lastIndexOf("</morphon-clipboard>");
             if (i != -1 && j != -1) {
               flavor = flavor.substring(i+19, j);
             }
           }

          } catch(Exception e) {
           DebugLog.logMessage("harmless exception while getTransferData " + e);
         }

         // A beep signals that no flavor gave any text.
         if (flavor == null) {
              GuiUtils.beep2();
	 }
	 else
              replaceSelection(flavor);
       }
       } catch(Exception e) {
        DebugLog.logMessage("harmless exception in paste " + e);
         GuiUtils.beep2();
      }
   }
   /**
    * Accepts every transfer without checking its flavors.
    */
   public boolean canAcceptTransfer(java.awt.datatransfer.Transferable contents) { return true; }

  public void setStyleResolver(StyleResolver resolver) {}

  /**
   * prepareForSwitchIn and prepareForSwitchOut install and deinstall the current kit on this pane
   * and are meant to be used as a pair.
   */
  public void prepareForSwitchIn() { getEditorKit().install(this); }

  public void prepareForSwitchOut() { getEditorKit().deinstall(this); }

  /**
   * Reads the location stored in the current XMLSourceDocument, which has to be present.
   */
  public SourceLocation getXmlInfo() { return getXMLSourceDocument().getXmlInfo(); }

  public void displayErrors() {
    // For XMLSourceDocument this call does nothing.
    getXMLSourceDocument().reportErrors();
  }

  /** copyBorderProperty to the other document object */
  public void copyBorderProperty(Document olddoc, Document newdoc) {
    // Only "views.decoration" is copied. A value missing from olddoc arrives as null, which
    // Document.putProperty treats as removing it from newdoc.
    newdoc.putProperty("views.decoration", olddoc.getProperty("views.decoration"));
  }

  /** returns true if we selected something */

  public boolean isSomethingSelected() { Caret caret = getCaret();
    // True when dot and mark differ, meaning at least one character is selected.
    return Math.min(caret.getDot(), caret.getMark()) !=
    Math.max(caret.getDot(), caret.getMark());
  }

  /**
   * Each check runs only if the earlier ones passed. A read-only or disabled pane therefore cannot
   * copy, even with a selection.
   */
  public boolean canCopy() { boolean ok = true;
    if (ok) ok = isEditable();
    if (ok) ok = isEnabled();
    if (ok) ok = isSomethingSelected();
    return ok;
  }

  /**
   * Same three checks as canCopy: editable, enabled, and a non-empty selection.
   */
  public boolean canCut() { boolean ok = true;
    if (ok) ok = isEditable();
    if (ok) ok = isEnabled();
    if (ok) ok = isSomethingSelected();
    return ok;
  }

  /**
   * Constant true. replaceSelection's real gate is editable, enabled and the dot-to-mark range.
   */
  public boolean hasSelection() { return true; }

  public XmlElement[] getSelectedElementsOfContext() { return null; }

  public void setSelectedElementsOfContext(XmlElement[] elements) {}

}
