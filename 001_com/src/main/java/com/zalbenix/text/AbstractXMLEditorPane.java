/*
 * Abstract Swing editor pane for XML that leaves editing, folding, selection, spelling and
 * input-method behaviour to subclasses and links itself to its own UI delegate. When the class
 * loads, the static block registers TextEditorKit for text/xml. updateUI maps the
 * XMLTextComponentUI class ID to XmlTextComponentUI in UIManager before its first UI lookup, and
 * getVisibleEditorRect2 depends on that mapping when it casts the installed UI.
 */
package com.zalbenix.text;

import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.text.event.FoldEventListener;
import com.zalbenix.ui.GuiUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.plaf.TextUI;
import javax.swing.text.View;

/**
 * XML Text Component a subclass of {@link javax.swing.JEditorPane}
 *
 */
public abstract class AbstractXMLEditorPane extends JEditorPane implements EditorContext {





    ///// Attributes ////////////////////////////////////////////////////////////////////////////////



    public static final TextEditorKit sharedXMLEditorKit = new TextEditorKit();
    public static final String DEFAULT_KEYMAP =
            GuiUtils.getClassName(AbstractXMLEditorPane.class);




    //////////////////////////////////////////////////////////////////////////////////////////////////



    ////// Static Members






    ////// Static initialization

    static {
        // Runs once, when the class loads, so a JEditorPane asked to create a kit for text/xml
        // gets a TextEditorKit built from this class name.
        registerEditorKitForContentType("text/xml", "com.zalbenix.text.TextEditorKit");
    }



    ////// Methods

    ////// JTextComponent override

    public String getUIClassID() {
        return "XMLTextComponentUI";
    }
    public void updateUI() {
        // ui is null on the first call, which the JTextComponent constructor triggers. The
        // UIManager entry must be put before getUI resolves the delegate through getUIClassID.
        // Later calls reinstall the existing delegate instead of creating a new one.
        if (ui == null) {
            UIManager.put("XMLTextComponentUI", "com.zalbenix.text.XmlTextComponentUI");
            setUI((TextUI) UIManager.getUI(this));
            invalidate();
        } else {
            ((XmlTextComponentUI) ui).reinstall();
        }
    }

    public Rectangle getVisibleEditorRect2() {
        // Throws ClassCastException if setUI has installed a delegate other than
        // XmlTextComponentUI.
        return ((XmlTextComponentUI) getUI()).getVisibleEditorRect();
    }



    /**
     * @see com.zalbenix.text.event.FoldEventListener
     */
    public abstract void addFoldingListener(FoldEventListener l);
    public abstract void removeFoldingListener(FoldEventListener l);
    public abstract void processFoldingEvent(FoldEvent e);

    public abstract Enumeration getSpellingErrors(int from, int to);

    /**
     * Returns true if this editor holds composed text. Used for input
     * method support
     */
    public abstract boolean hasComposedText();
    public abstract int getComposedTextStart();
    public abstract int getComposedTextEnd();

    public abstract HighlightPainter getSelectionPainter();

    public abstract void setSelectionOffset(int total);
    public abstract View getRootView();
    abstract void refreshUI();

    public abstract void pasteXSelection();
    public abstract void setLeadSelectionElement(XmlElement el);
    public abstract XmlElement getLeadSelectionElement();
    public abstract void autodestruct();
    public abstract void releaseResources();
    public abstract void flushPending();
    public abstract void reinitialize();
    public abstract Graphics getLayoutGraphics();



    ///// Utilities ////////////////////////////////////////////////////////////////////////////////






}
