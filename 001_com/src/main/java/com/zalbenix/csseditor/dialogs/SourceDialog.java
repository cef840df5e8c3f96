/*
 * Edits the whole stylesheet as CSS source in a modal dialog and writes the result back into the
 * editor's model. updateSource fills the pane by printing the current stylesheet and installs a
 * fresh undo manager. OK calls reparse, which parses the text into the model and rebuilds the rule
 * tree, closing the dialog only on success. A toolbar offers undo, redo, cut, copy and paste, and
 * key, caret and focus listeners keep those buttons' enabled state in step with the selection and
 * the undo history. dispose detaches the undo manager and the listeners that the constructor
 * added.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.sourceview.CssEditorKit;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.sourceview.SourceDocument;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.TextUndoManager;
import com.zalbenix.utils.HelpManager;
import com.zalbenix.utils.ClipboardUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CannotRedoException;

import org.w3c.dom.css.CSSRule;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.cssparser.CSSParser;

public class SourceDialog extends BaseDialog implements CaretListener, FocusListener {

    /**
     * Static, so every instance uses the editor passed to the most recently constructed dialog.
     */
    private static CSSEditor editor = null;

    private JEditorPane editorPane;
    private JScrollPane scrollPane;
    private JButton okButton;

    /**
     * Set by typing, undo and redo, cleared by updateSource, and handed to the stylesheet's
     * setModified during reparse.
     */
    public boolean modified = false;
    private StringWriter sourceWriter;

    /**
     * Static, so each new dialog's buildLayout replaces the buttons that the listeners of every
     * instance act on.
     */
    public static JButton undo, redo, copy,
	cut, paste;

    public TextUndoManager undoManager;
    public KeyListener keyListener;

    public String getHelpID() {
	return null;
    }

    protected HelpManager getHelpManager() {
	return null;
    }

    public void setLocalizedResources() {
    }

    public SourceDialog(CSSEditor ed) {
        super(ed.getFrame(), CssEditorResources.getResourceString("SOURCE_DIALOG_TITLE"), true);	// modal
	editor = ed;

	buildLayout();
	setSize(400, 600);

	setLocationRelativeTo(ed);
	editorPane.addFocusListener(this);
	// keyTyped calls setUndoRedoState, which reads undoManager, so updateSource or
	// installUndoManager must have run before the user types.
	keyListener = new KeyListener() {
		public void keyTyped(KeyEvent e) {
		    setUndoRedoState();
		    modified = true;
		    cut.setEnabled(canCut());
		    copy.setEnabled(canCopy());
		}

		public void keyPressed(KeyEvent e) {}

		public void keyReleased(KeyEvent e) {}
	    };
	editorPane.addKeyListener(keyListener);
	editorPane.addCaretListener(this);
    }

    /**
     * Each install creates a new, empty manager and attaches it to the pane's document, so the
     * history covers only edits made afterwards.
     */
    public void installUndoManager() {
	undoManager = new TextUndoManager();
	((SourceDocument)
	    editorPane.getDocument()).
	    addUndoableEditListener(undoManager);
    }

    public void uninstallUndoManager() {
	((SourceDocument)
	    editorPane.getDocument()).
	    removeUndoableEditListener(undoManager);
	// After this, undo and redo handlers and setUndoRedoState have no manager until
	// installUndoManager runs again.
	undoManager = null;
    }

    /**
     * Layout the controls
     * - OK button at the bottom
     */
    private void buildLayout() {

        Container contentPane = this.getContentPane();

        // Create the toolbar.
	JToolBar toolBar = new JToolBar();
        undo = new JButton(loadIcon(CssEditorResources.getResourceString("UNDO_ICON_LOCATION")));
	undo.setToolTipText(CssEditorResources.getResourceString("undoTooltip"));
        toolBar.add(undo);

        redo = new JButton(loadIcon(CssEditorResources.getResourceString("REDO_ICON_LOCATION")));
	redo.setToolTipText(CssEditorResources.getResourceString("redoTooltip"));
        toolBar.add(redo);

        cut = new JButton(loadIcon(CssEditorResources.getResourceString("CUT_ICON_LOCATION")));
	cut.setToolTipText(CssEditorResources.getResourceString("cutTooltip"));
        toolBar.add(cut);

        copy = new JButton(loadIcon(CssEditorResources.getResourceString("COPY_ICON_LOCATION")));
	copy.setToolTipText(CssEditorResources.getResourceString("copyTooltip"));
        toolBar.add(copy);

        paste = new JButton(loadIcon(CssEditorResources.getResourceString("PASTE_ICON_LOCATION")));
	paste.setToolTipText(CssEditorResources.getResourceString("pasteTooltip"));
        toolBar.add(paste);


	// Add listeners for the buttons
	undo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			performedUndo();
		    } catch (CannotUndoException ex) {
			System.out.println("Unable to undo: " + ex);
			ex.printStackTrace();
		    }
		}
	    });

        redo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			performedRedo();
		    } catch (CannotRedoException ex) {
			System.out.println("Unable to redo: " + ex);
			ex.printStackTrace();
		    }
		}
	    });

	cut.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    cut();
		}
	    });

	copy.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    copy();
		}
	    });

	paste.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    paste();
		}
	    });

	// Source editor
        editorPane = new JEditorPane();

	CssEditorKit cssEditorKit = new CssEditorKit();
	editorPane.setEditorKitForContentType("text/css", cssEditorKit);
	editorPane.setContentType("text/css");

	editorPane.setBackground(Color.white);

	editorPane.setEditable(true);

        okButton = new JButton(CssEditorResources.getResourceString("URI_DIALOG_OK"));

        contentPane.add(toolBar, BorderLayout.NORTH);
        scrollPane = new JScrollPane(editorPane);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        contentPane.add(okButton, BorderLayout.SOUTH);

	// The dialog is disposed only once reparse has taken the pane's text, so text that fails
	// stays in the dialog to be corrected.
	okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (reparse())
			dispose();
		}
	    });

	getRootPane().setDefaultButton(okButton);
    }

    public void dispose() {
        super.dispose();

	// Detaches everything the constructor and updateSource attached to the editor pane.
	uninstallUndoManager();
	editorPane.removeFocusListener(this);
	editorPane.removeKeyListener(keyListener);
	editorPane.removeCaretListener(this);
    }

    /**
     * modified is set before redo runs; a CannotRedoException propagates to the toolbar handler,
     * which prints it.
     */
    public void performedRedo() {
	modified = true;
	getUndoManager().redo();
	setUndoRedoState();
    }

    public void performedUndo() {
	modified = true;
	getUndoManager().undo();
	setUndoRedoState();
    }

    public TextUndoManager getUndoManager () {
	return undoManager;
    }

    /**
     * Refills the pane from the model and resets the undo history and the toolbar state for a new
     * editing session.
     */
    public void updateSource() {
	modified = false;
	sourceWriter = new StringWriter();
	BufferedWriter printWriter = new BufferedWriter(sourceWriter);

	// With no stylesheet loaded, the pane keeps whatever text it had.
	if (editor.getCSS() != null) {
	    try {
		if (editor.getCSS().getCharsetRule() != null) {
		    // The charset rule is written first, as a full @charset line ending with the
		    // stylesheet's end-of-line, ahead of the printed rules.
		    printWriter.write("@charset \""+editor.getCSS().getCharsetRule().getEncoding()+"\";" +
					    editor.getCSS().getEndOfLine());
		}
		editor.getCSS().printIt(printWriter);
		printWriter.close();
		// If printing throws, the exception is ignored and the pane keeps its earlier text.
		editorPane.setText(sourceWriter.toString());
	    } catch (Exception ex) {
	    }
	}
	editorPane.setCaretPosition(0);
	undo.setEnabled(false);
	redo.setEnabled(false);
	// Paste is enabled only if the clipboard currently has content; otherwise its state is left as
	// it was.
	Transferable t = ClipboardUtils.getClipboardContents(this);
	if (t != null)
	    paste.setEnabled(true);
	// Installed after setText, so loading the text is not recorded as an undoable edit.
	installUndoManager();
    }

    /**
     * Parses the pane's text into the model, rebuilds the rule tree, and restores the previous
     * selection where possible. A failure is shown to the user and gives false, with the rule tree
     * left as it was.
     */
    public boolean reparse() {
	CSSRule cssRule = null;

	// The selected rule is captured before the tree is rebuilt, because removeAllChildren discards
	// the old nodes.
	if (editor.getRulesTree().getSelectionPath() != null) {
	    DefaultMutableTreeNode selectNode = (DefaultMutableTreeNode)editor.getRulesTree().getSelectionPath().getLastPathComponent();
	    if (selectNode.getUserObject() instanceof CSSRule)  {
		cssRule = (CSSRule)selectNode.getUserObject();
	    }
	}
	EditableStyleSheet _css = editor.getCSS();

	try {
	    StringReader sr = new StringReader(editorPane.getText());
	    CSSParser sp = new CSSParser(sr);
	    sp.setEntityResolver(_css.getEntityBroker());
	    _css.ss = sp.styleSheet();
	    // These lists are emptied so that addRulesIntoCSS rebuilds them from the newly parsed
	    // rules instead of adding to the old entries.
	    _css.namespaces.removeAllElements();
	    _css.importRules.removeAllElements();
	    _css.mediaRules.removeAllElements();

	    _css.rules = editor.getCSS().ss.getCssRules();
	    _css.addRulesIntoCSS(_css.rules);

	    // Remove all undo edits
	    editor.getCSSDocument().getUndoManager().discardAllEdits();
	    // The main document's undo history is discarded and its undo actions refreshed, so earlier
	    // edits are not replayed against the replaced model.
	    editor.getCSSDocument().updateUndoActions();

	    _css.setModified(modified);

	} catch (Exception ex) {
	    ex.printStackTrace();
	    JOptionPane.showMessageDialog(this, String.valueOf(ex), getTitle(), JOptionPane.ERROR_MESSAGE);
	    return false;
	}

	// The tree is rebuilt only after a successful parse.
	editor.getRootElement().removeAllChildren();
	editor.initRuleList();

	NamespaceDialog nsdialog = editor.getNamespaceDialog();

	ImportRuleDialog irdialog = editor.getImportDialog();
 	// Open import and namespace dialogs are refreshed only while they are visible.
 	if (irdialog != null && irdialog.isVisible()) {
	    irdialog.updatePanelTree();
	}
	if (nsdialog != null && nsdialog.isVisible()) {
	    nsdialog.updatePanelTree();
	}

	// The earlier selection is restored by rule object, so it takes effect only if selectRule can
	// find that rule in the rebuilt tree.
	if (cssRule != null && editor.getRulesTree() != null)
	    editor.getRulesTree().selectRule(cssRule);

	// Once the text is taken, the model ends up marked modified.
	_css.setModified(true);
	return true;
    }

    /**
     *  Returns an ImageIcon, or null if the path was invalid.
     */
    private ImageIcon loadIcon(String path) {
        // A null or empty path gives a button with no icon.
        if (path == null || path.length() == 0) {
            return null;
        }

        // getResource resolves a path without a leading slash relative to this class's package.
        URL imgURL = this.getClass().getResource(path);
        System.err.println(path + " " + imgURL);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }

    public void copy() {
	editorPane.copy();
	paste.setEnabled(true);
    }

    public void cut() {
	editorPane.cut();
	paste.setEnabled(true);
	setUndoRedoState();
    }

    /**
     * Caret dot and mark are ordered into start and end. For example, dot 10 and mark 4 give start
     * 4 and end 10, so "abc" replaces six characters and the caret moves to 7.
     */
    public void replaceSelection(String text) {
	Document doc = editorPane.getDocument();
	// Replace the selection in one step where the document supports it
	if (editorPane.isEditable() && editorPane.isEnabled()){
	    try {
		int start = Math.min(editorPane.getCaret().getDot(),
				     editorPane.getCaret().getMark());
		int end   = Math.max(editorPane.getCaret().getDot(),
				     editorPane.getCaret().getMark());
		if (start != end && text != null && text.length() > 0) {
		    // SourceDocument does the replacement in one call; other documents get a remove
		    // followed by an insert.
		    if (doc instanceof SourceDocument) {
			((SourceDocument)doc).replaceText(start, end - start, text);
		    } else {
			doc.remove(start, end - start);
			doc.insertString(start, text, null);
		    }
		    editorPane.getCaret().setDot(start + text.length());
		} else if (start != end) {
		    // A selection with null or empty text is simply deleted.
		    doc.remove(start, end - start);
		} else {
		    // With no selection, the text is inserted at the caret.
		    doc.insertString(start, text, null);
		}
	    } catch (BadLocationException bl) {
		// An invalid offset only beeps and leaves the document unchanged.
		System.err.println("Exception in replaceSelection " + bl);
		GuiUtils.beep2();
	    }
	}
    }

    public void paste () {
	Transferable t = ClipboardUtils.getClipboardContents(this);

	if (t != null) {

	    try {
		String str = null;
		// String flavor is tried first, then the plain-text reader; the final getTransferData call
		// is a last attempt at the string flavor.
		if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
		    str = (String)t.getTransferData(DataFlavor.stringFlavor);

		if (str == null && t.isDataFlavorSupported(DataFlavor.plainTextFlavor))
		    str = readAll(DataFlavor.plainTextFlavor.getReaderForText(t));
		if (str == null) {
		    str = (String)t.getTransferData(DataFlavor.stringFlavor);
		}

		if (str != null) {
		    int start = -1;
		    int index = str.indexOf("<morphon-clipboard>");
		    if (index != -1) {
			// 19 is the length of "<morphon-clipboard>", so start points just past the opening
			// marker.
			start = index + 19;
		    }
		    int end = -1;
		    index = str.lastIndexOf("</morphon-clipboard>");
		    if (index != -1) {
			end = index;
		    }

		    // Both markers must be found. For example,
		    // "x<morphon-clipboard>a{}</morphon-clipboard>" becomes "a{}"; with only one marker,
		    // the text is pasted whole.
		    if (start != -1 && end != -1) {
			// keep only the content between the clipboard markers
			str = str.substring(start, end);
		    }
		}

		// Missing text, or any exception while reading the clipboard, only beeps.
		if (str == null) {
		    GuiUtils.beep2();
		} else {
		    replaceSelection(str);
		}
	    } catch (Exception e) {
		GuiUtils.beep2();
	    }
	}
	setUndoRedoState();
    }

    private static String readAll(Reader r) throws IOException {
	StringBuilder sb = new StringBuilder();
	char[] buf = new char[1024];
	int n;
	// The reader is read in 1024-character chunks until read returns -1, and it is closed
	// afterwards.
	while ((n = r.read(buf)) != -1) {
	    sb.append(buf, 0, n);
	}
	r.close();
	return sb.toString();
    }

    /**
     * Each caret move re-checks whether a selection exists, enabling or disabling cut and copy to
     * match.
     */
    public synchronized void caretUpdate(CaretEvent e) {
	cut.setEnabled(canCut());
	copy.setEnabled(canCopy());
    }

    public void focusGained(FocusEvent e) {
	// The refresh runs in a later event-dispatch pass instead of inside the focus event.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    cut.setEnabled(canCut());
		    copy.setEnabled(canCopy());
		}
	    });
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * A selection exists when dot and mark differ; the min/max ordering does not change that
     * comparison.
     */
    public boolean canCopy() {
	Caret caret = editorPane.getCaret();
	int start = Math.min(caret.getDot(), caret.getMark());
	int end   = Math.max(caret.getDot(), caret.getMark());
	return (start != end);
    }
    /**
     * Cutting also needs the pane to be editable and enabled; copying does not.
     */
    public boolean canCut() {
	if (editorPane.isEditable() && editorPane.isEnabled()) {
	    return canCopy();
	} else {
	    return false;
	}

    }

    /**
     * Mirrors canUndo and canRedo onto the toolbar buttons; it needs an installed undo manager.
     */
    public void setUndoRedoState() {
	if (getUndoManager().canUndo()) {
	    undo.setEnabled(true);
	} else {
	    undo.setEnabled(false);
	}

	if (getUndoManager().canRedo()) {
	    redo.setEnabled(true);
	} else {
	    redo.setEnabled(false);
	}
    }

}
