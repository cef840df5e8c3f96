/*
 * Specializes the base CSS editor for use inside the XML editor, either attached to an XMLEditor
 * or run standalone. getInstance lazily creates the shared static editor, choosing the owner-bound
 * constructor unless main has set the standalone flag. load opens a StyleResolver in a new tab, or
 * reuses an existing tab when CSSBrokerOpener already maps its system ID (or new-document key) to
 * an index. updateStyle pushes the root stylesheet from getRealCSS into the owning XMLEditor and
 * restores the XML document's modified flag. The owner constructor registers for locale and
 * look-and-feel events, and unRegister removes them.
 */
package com.zalbenix.xmleditor;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.model.CSSDocumentEditor;
import com.zalbenix.csseditor.utils.CSSBrokerOpener;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.MainWindow;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.PluginViewLookup;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.PluginViewRegistry;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xmleditor.model.DocumentContexts;

import com.zalbenix.css.CSSParseException;

import javax.swing.JOptionPane;

public class CSSEditor extends com.zalbenix.csseditor.CSSEditor { 
	/**
	 * Owner whose current document receives style changes; it stays null when the no-argument or
	 * three-argument constructor is used, so updateStyle needs the owner constructor.
	 */
	private XMLEditor xmlEditor;
	private static boolean debug = false;

	/**
	 * True once the shared editor field inherited from the base class has been set, by getInstance
	 * or by main.
	 */
	public static boolean isInstanciated() {
		return editor != null;
	}

	public static com.zalbenix.csseditor.CSSEditor getInstance() {
	    if (debug)
            System.err.println("CSS Editor getInstance() from xml package");
		// Creates the editor only on the first call; later calls return the same object whatever
		// the standalone flag now says.
		if (editor == null) {
            if (!standalone){
                editor = new CSSEditor(XMLEditor.getInstance());
            }else{
			    editor = new CSSEditor();
            }
        }

		return editor;
	}

	public static void main(String[] ags) {
        if (debug)
            System.err.println("CSS Editor main() from xml package");
		// The flag is set before construction so that later getInstance calls never try to bind to
		// an XMLEditor.
		standalone = true;
		editor = new CSSEditor();
		bigInit(ags, new MainWindow());
	}
	
	public CSSEditor() {
		super();
	}
	
	/**
	 * Builds the window, resources and plugin views in this order and then shows the frame; unlike
	 * the owner constructor, it registers no listeners and leaves xmlEditor null.
	 */
	public CSSEditor(boolean standalone, PluginViewLookup pluginViews, PluginViewRegistry sppluginViews) {
        if(debug)
	        System.err.println("CSSEditor constructor with argument standalone=" + standalone + " pluginViews=" + pluginViews + " sppluginViews=" + sppluginViews + " from xml package");
		container = new MainWindow();
		installMacOSProperties();
		
		loadResources();
		
		init(standalone, pluginViews, sppluginViews);
		
		setLocation();

		show();

		getFrame().setVisible(true);
	}
	
	public CSSEditor(XMLEditor xmlEditor) {
        // Always false here: an editor created for an owner is never standalone.
        boolean standalone = false;
        if(debug)
	        System.err.println("CSSEditor constructor with argument owner=" + xmlEditor + " from xml package");
		container = new MainWindow();
		installMacOSProperties();
	
		loadResources();

		init(standalone, xmlEditor.getPluginViews(), xmlEditor.getSPPluginViews());
		this.xmlEditor = xmlEditor;
		// These registrations are paired with the removals in unRegister.
		XMLEditor.addLocaleChangeListener(this);
		XMLEditor.addLAFActionListener(this);
		// Applies the current look and feel once, right after registering and before the window is
		// positioned and shown.
		super.afterLAFAction();
		
		setLocation();

		show();
		
		getFrame().setVisible(true);
	}
	
	public void load(StyleResolver sr, ElementGrammar tn) {
        if (debug)
            System.err.println("CSS Editor load() from xml package " + sr);

		addCSSDocument(new CSSDocumentEditor(sr));

		// Read before createPane adds a tab, so with 2 tabs open currentDoc is 2, the index the
		// pane created below will get.
		int currentDoc = getTabbedPane().getTabCount();
		setCurrentDocumentNumber(currentDoc);
		if (tn != null)
			setXMLGrammar(tn);
			
		// A resolver with a system ID is keyed by that ID in CSSBrokerOpener; one without is keyed
		// by the localized new-file name plus its newDocNb.
		if (sr.getSystemID() != null) {
			int docIndex = CSSBrokerOpener.getDocumentIndex(sr.getSystemID());
			// No matching url
			if (docIndex == -1) {
				// Records the index the new pane will occupy before createPane adds it.
				CSSBrokerOpener.documentIndexes.put(sr.getSystemID(), new Integer(currentDoc));
				createPane(FileUtils.getFileName(sr.getSystemID()));

			} else {
				// The stylesheet is already open, so the just-added document is removed again and
				// the existing tab is selected instead; one key never gets two tabs.
				removeCSSDocumentAt(currentDoc);
				setCurrentDocumentNumber(docIndex);
				
				getTabbedPane().setSelectedIndex(docIndex);
			}
			
			// The file-backed branch uses state and index 1, and the new-document branch below
			// uses 2.
			setUIState(1);
			getCSSDocument().setIndex(1);	
			
		} else {
            if (debug)
                System.err.println("GET CSS " + CssEditorResources.getResourceString("NEW_FILE") + sr.newDocNb);
			int docIndex = CSSBrokerOpener.getDocumentIndex(CssEditorResources.getResourceString("NEW_FILE") + sr.newDocNb);
            if (debug)
                System.err.println("RESULT IS " + docIndex);
            if (docIndex == -1) {
                createPane(CssEditorResources.getResourceString("NEW_FILE"));
                if (debug)
                    System.err.println("PUT CSS " + CssEditorResources.getResourceString("NEW_FILE") + sr.newDocNb);
				// Here the index comes from the tab count after createPane, which is the last tab.
				CSSBrokerOpener.documentIndexes.put(CssEditorResources.getResourceString("NEW_FILE") + sr.newDocNb, new Integer(getTabbedPane().getTabCount() - 1));
            }
			else {
				removeCSSDocumentAt(currentDoc);
				setCurrentDocumentNumber(docIndex);
				getTabbedPane().setSelectedIndex(docIndex);
            }

			setUIState(2);
			getCSSDocument().setIndex(2);	
		}

		// Selects whichever document ended up current, new or reused, before the rule list is
		// built.
		getTabbedPane().setSelectedIndex(getCurrentDocumentNumber());
		getRulesTree().requestFocus();

		initRuleList();
		
		selectFirstPanel();

		updateTitle();
	}

	public void updateStyle() {
        // The XML flag is read before the style change so it can be restored once changeStyle has
        // run.
        boolean xmlModified = xmlEditor.getCurrentEditorPanel().isCurrentDocumentModified();
        boolean cssModified = getCSS().isModified();
		if(debug)
		    System.err.println("CSS Editor updateSyle() from xml package");

		try {
            StyleResolver old = null;
            // The old resolver is cleaned up before its replacement is installed; a null document
            // or a null stylesheet skips the cleanup.
            if(xmlEditor.getCurrentDocument() != null)
                if((old = xmlEditor.getCurrentDocument().getStyleSheet()) != null)
				    old.cleanupForXMLDocument();
			// A CSSParseException from building the new resolver skips changeStyle and the title
			// updates, and its message is shown in an error dialog.
			xmlEditor.changeStyle(new StyleResolver(getRealCSS()));
            xmlEditor.getCurrentDocument().setModified(xmlModified);
            // Keeps the document-context marker in step with the restored flag.
            if(xmlModified)
                DocumentContexts.markSelectedModified();
            else
                DocumentContexts.markSelectedSaved();
			xmlEditor.updateTitle();
			updateTitle();
		} catch (CSSParseException ex) {
			JOptionPane.showMessageDialog(CSSEditor.getInstance(),
										  ex.getMessage(),
										  "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	public void unRegister() {
        if(debug)
            System.err.println("CSS Editor unRegister() from xml package");
		XMLEditor.removeLocaleChangeListener(this);
		XMLEditor.removeLAFActionListener(this);
	}
	
	public void setLocale() {
	}

	/**
	 * Follows parent links from the current document up to the root and returns the root's
	 * stylesheet; for a chain current, A, B it returns B's.
	 */
	public EditableStyleSheet getRealCSS() {
        if(debug)
            System.err.println("CSS Editor getRealCSS() from xml package");
		CSSDocumentEditor cssDoc = getCSSDocument();
        EditableStyleSheet css = cssDoc.getCss();
        boolean isMod = false;
        boolean org = css.isModified();
		while (cssDoc != null && cssDoc.getParent() != null) {
			cssDoc = cssDoc.getParent();
			css = cssDoc.getCss();
            isMod = true;
		}
		// The warning appears only when at least one parent was followed and the originally
		// current stylesheet reports itself modified.
		if(isMod && org)
			showApplyWarning();
		return css;
	}
	
	private void showApplyWarning() {
		JOptionPane.showMessageDialog(CSSEditor.getInstance(),
									  CssEditorResources.getResourceString("csseditor.apply.warning.message"),
									  CssEditorResources.getResourceString("csseditor.apply.warning.title"),
									  JOptionPane.WARNING_MESSAGE);
	}
	
	
}
