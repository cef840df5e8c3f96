/*
 * Loads a style sheet on a background thread, installs it in the editor as a new tab, and then
 * attaches an element grammar to the editor. The constructors capture the primary file (first
 * array entry), an optional grammar file (second entry) or an already known grammar, the parse
 * options and an entity resolver. run() builds the EditableStyleSheet and wraps it in a
 * CSSDocumentEditor. It then records the tab index in the static documentIndexes map, keyed by
 * system id, and parses the grammar if none was supplied. Progress is shown through a TaskMonitor
 * in the status bar, which is halted at the end of run().
 */
package com.zalbenix.csseditor.utils;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.ParserErrorDialog;
import com.zalbenix.csseditor.model.CSSDocumentEditor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.ui.NamedCounter;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.BidirectionalHashtable;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.NamedThread;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.XMLLibraryFactory;
import com.zalbenix.xml.catalog.CatalogManager;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.chooser.HistoryInfo;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.xml.sax.EntityResolver;

public class CSSBrokerOpener extends NamedThread {

	String		systemId;
	EntityResolver	 entityResolver;
	ElementGrammar		 xmlGrammar;

	CSSEditor		 editor;

	TaskMonitor		 progressThread;
	NamedCounter loadingProgress;

	HistoryInfo		 primaryFile;
	HistoryInfo		 grammarFile; // see parseDocument


	UniqueId parseOptions;

	/**
	 * Shared by every opener. run() stores the full system id mapped to an Integer tab index, and
	 * removeDocumentIndex looks it up from the Integer side.
	 */
	public static BidirectionalHashtable documentIndexes = new BidirectionalHashtable(); // systemId - editor index

	/**
	 * Missing or null array entries leave the fields null; a null systemId makes run() create a
	 * new empty sheet. This constructor builds its own EntityBroker and leaves parseOptions null,
	 * so run() never switches the broker context.
	 */
	public CSSBrokerOpener(CSSEditor editor, HistoryInfo[] files) {
		super("CSSEditor.BrokerOpenerThread");
		if (files.length > 0 && files[0] != null) {
			this.systemId = files[0].getSystemID();
			primaryFile = files[0];
		}
		if (files.length > 1 && files[1] != null) {
			grammarFile = files[1];
		}
		this.editor = editor;

		xmlGrammar = null;

		entityResolver = EntityBroker.createBroker(CssEditorResources.getInstance(), editor.getFrame(), null, CatalogManager.getInstance(), null);
	}

	public CSSBrokerOpener(CSSEditor editor, HistoryInfo[] files, UniqueId id, EntityResolver resolver) {
		super("CSS.BrokerOpenerThread");
		if (files.length > 0 && files[0] != null) {
			this.systemId = files[0].getSystemID();
			primaryFile = files[0];
		}
		if (files.length > 1 && files[1] != null) {
			grammarFile = files[1];
		}

		this.editor = editor;
		parseOptions = id;

		xmlGrammar = null;


		this.entityResolver = resolver;
	}

	/**
	 * Used when the grammar is already known; it is passed in instead of being parsed.
	 **/
	public CSSBrokerOpener(ElementGrammar gram, CSSEditor editor, HistoryInfo systemId, UniqueId id, EntityResolver resolver) {
		super("CSS.BrokerOpenerThread");
		if (systemId != null) {
			this.systemId = systemId.getSystemID();
			primaryFile = systemId;
		}

		xmlGrammar = gram;

		this.editor = editor;
		parseOptions = id;

		this.entityResolver = resolver;

	}

	public void run() {

		EditableStyleSheet css;

		try {
			progressThread = new TaskMonitor(editor.getStatusBar().getContentPanel());
			progressThread.start();
			loadingProgress = new NamedCounter(CssEditorResources.getResourceString("LOADING"), 5);
			progressThread.addTask(loadingProgress);
			progressThread.finishTask(loadingProgress);

			if (this.systemId == null) {
				css = new EditableStyleSheet(entityResolver, null);
				css.setModified(true);
				this.editor.setUIState(2);
			} else {
				EntityBroker broker = null;
				UniqueId broker_id = null;
				// With parse options and an EntityBroker, the broker's current context is saved
				// and switched to parseOptions for this parse only. The finally block restores it
				// even when parsing throws.
				if (parseOptions != null && entityResolver instanceof EntityBroker) {
					broker = (EntityBroker)entityResolver;
					broker_id = broker.getCurrentID();
					broker.resetContextTo(parseOptions);
				}
				try {
					css = new EditableStyleSheet(primaryFile, entityResolver);
				} finally {
					if (broker_id != null && entityResolver instanceof EntityBroker) {
						broker.resetContextTo(broker_id);
					}
				}

				if (primaryFile != null) {
					editor.addToRecentlyUsed(primaryFile);
				}
				this.editor.setUIState(1);
			}

			// Read before the new pane is created. For example, with 2 tabs open, the new document
			// is numbered 2.
			int documentNum = this.editor.getTabbedPane().getTabCount();
			boolean reuseEntityResolver;

			if (css != null) {
				reuseEntityResolver = false;

				// getCSS() still returns the previously current sheet here, because addCSSDocument
				// has not run yet. If that sheet shares the new sheet's broker, the new document
				// is parented to the current one.
				if (this.editor.getCSS() != null && this.editor.getCSS().broker == css.broker) {
					reuseEntityResolver = true;
				}

				CSSDocumentEditor cde = new CSSDocumentEditor(css);
				if (reuseEntityResolver) cde.setParent(this.editor.getCSSDocument());

				this.editor.setCurrentDocumentNumber(documentNum);

				this.editor.addCSSDocument(cde);

				if (this.systemId != null) {
					documentIndexes.put(this.systemId, new Integer(documentNum));
					// The full id is registered first. After that, systemId is cut down to the
					// bare file name, which becomes the tab title.
					this.systemId = FileUtils.getFileName(this.systemId);
					this.editor.createPane(this.systemId);
					this.editor.getTabbedPane().setSelectedIndex(
						this.editor.getCurrentDocumentNumber());
					this.editor.getRulesTree().requestFocus();
					this.editor.getCSSDocument().setIndex(1);
				} else {
					this.editor.createPane(CssEditorResources.getResourceString("NEW_FILE"));
					this.editor.getCSSDocument().setIndex(2);
					this.editor.getTabbedPane().setSelectedIndex(
						this.editor.getCurrentDocumentNumber());
					this.editor.getRulesTree().requestFocus();
				}

				if (this.editor.getCSS().getParsingError() != null &&
				EditorSettings.instance().getPropertyAsBoolean("CSS_SHOW_PARSER_WARNING")) {
					ParserErrorDialog ed = new ParserErrorDialog(this.editor.getFrame(), CssEditorResources.getResourceString("CSS_WARNING")+"\r\n\r\n"+this.editor.getCSS().getParsingError() );
				}

				progressThread.finishTask(loadingProgress);
			}

			//XMLGrammar:
			if (xmlGrammar == null) {
				// The grammar is parsed only if the constructor was not given one. With no grammar
				// file, null is set on the editor.
				xmlGrammar = parseDocument(grammarFile);
			}
			editor.setXMLGrammar(xmlGrammar);

			progressThread.finishTask(loadingProgress);

			editor.updatePanel();

		} catch (CSSParseException psc) {
			JOptionPane.showMessageDialog(null,CssEditorResources.getResourceString("CSS_CONTAINS_ERROR"),
				" OK ",JOptionPane.INFORMATION_MESSAGE);
		} catch (CancelException ce) {
			// loading was cancelled
		} catch (Exception e) {
			e.printStackTrace();
		}

		progressThread.finishTask(loadingProgress);
		progressThread.halt();

		// Posted to the Swing event thread, since this method runs on the worker thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.getStatusBar().showContentPanel();
			}
		});
	}

	/**
	 * Returns null when the entry is null, has neither a system nor a public id, or the load is
	 * cancelled. It also returns null when XmlEditException is thrown, after printing it.
	 */
	protected ElementGrammar parseDocument(HistoryInfo systemId) {
		ElementGrammar gram = null;
		if (systemId != null && (systemId.getSystemID() != null || systemId.getPublicID() != null) ) {

			try {
				gram = XMLLibraryFactory.parseGrammar( this.entityResolver, systemId, null, false);
			} catch (CancelException ce) {
				return null;
			} catch (XmlEditException xee) {
				xee.printStackTrace();
			}
		}

		return gram;
	}

	/**
	 * Returns -1 when the system id was never registered.
	 */
	public static int getDocumentIndex(String systemID) {
		if (documentIndexes.contains(systemID)) {
			return ((Integer)documentIndexes.get(systemID)).intValue();
		} else return -1;
	}

	/**
	 * Finds the system id stored under the Integer index, then removes both that entry and the
	 * index entry, each only if present.
	 */
	public static void removeDocumentIndex(int index) {
		Integer indexOfIndex = new Integer(index);
		Object systemID = documentIndexes.get(indexOfIndex);
		if (documentIndexes.containsKey(systemID)) documentIndexes.remove(systemID);
		if (documentIndexes.containsKey(indexOfIndex)) documentIndexes.remove(indexOfIndex);
	}
}
