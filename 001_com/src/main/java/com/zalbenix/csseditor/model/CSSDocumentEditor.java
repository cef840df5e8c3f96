package com.zalbenix.csseditor.model;

import com.zalbenix.css.StyleRuleHandler;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.SummaryTab;
import com.zalbenix.csseditor.ui.RuleTree;
import com.zalbenix.utils.SignificantUndoManager;
import com.zalbenix.xml.ElementGrammar;

import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

/**
 * the currently edited CSS file/ XML Document/ RuleTree...
 * all needed informations to be processed in the different styling panels,
 * the selector view and teh undo/redo process are stored here
 *
 * delegation is used between this CSSDocument and the main CSSEditor.
 */
public class CSSDocumentEditor implements UndoableEditListener,StyleRuleHandler {

	/** the selected Declaration... should be the one on which the user works */
    private CSSStyleDeclaration declaration = null;

	/** the edited css.. */
    private EditableStyleSheet css = null;

	/** the xml document */
    private ElementGrammar xmlDocument = null;

	/** The Tree representation panel */
	private JComponent component = null;

	/** selector view map */
private RuleTree ruleTree ;

	/** index used for panels */
    private int index;

	/** the Activity mode of the editor */
	private short mode = 3;

	/** the filter used in the main list */
	private String filter="";



     /**
     * The manager used by this CSSDocument to record the undoable edits.
     */
    private SignificantUndoManager undoManager;


    protected CSSDocumentEditor parent=null;


	/**
	 * Default constructor
	 * @param css
	 */
    public CSSDocumentEditor(EditableStyleSheet css){
		// The sheet is stored before the listeners and rule tree are set up, because both use it.
		// The sheet must not be null.
		super();
		this.css = css;
        undoManager = new SignificantUndoManager();
        // This editor is registered for both new edits and performed undo/redo, so every change
        // goes through updateUndoActions.
        css.setUndoableEditListener(this);
		css.setUndoRedoPerformedListener(this);
		initRuleTree();
    }

	/**
	 * The tree is bound to the sheet held at call time. setCss keeps the existing tree, so call
	 * this again after replacing the sheet if the tree must follow it.
	 */
	public void initRuleTree(){
		 ruleTree = new RuleTree(new DefaultMutableTreeNode(),css);
	}


     /**
     * Returns the UndoManager that this interface uses to manage
     * undo/redo requests on its component.
     */
     public SignificantUndoManager getUndoManager() { return undoManager; }


	/**
	 * Sets the declaration.
	 * @param declaration The declaration to set
	 */
	public void setDeclaration(CSSStyleDeclaration declaration) {
		this.declaration = declaration;

	}

	/**
	 * Returns the filter.
	 * @return String
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * Sets the filter.
	 * @param filter The filter to set
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Sets the css.
	 * @param css The css to set
	 */
	public void setCss(EditableStyleSheet css) {
		// Listeners are registered on the new sheet so its edits reach this editor's undo manager.
		this.css = css;
		css.setUndoableEditListener(this);
		css.setUndoRedoPerformedListener(this);
	}

	/**
	 * Sets the component.
	 * @param component The component to set
	 */
	public void setComponent(JComponent component) {
		this.component = component;
	}

	/**
	 * Sets the xmlDocument.
	 * @param xmlDocument The xmlDocument to set
	 */
	public void setXmlDocument(ElementGrammar xmlDocument) {
		this.xmlDocument = xmlDocument;
	}

	/**
	 * Sets the index.
	 * @param index The index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Returns the declaration.
	 * @return CSSStyleDeclaration
	 */
	public CSSStyleDeclaration getDeclaration() {
		return declaration;
	}

	/**
	 * Returns the css.
	 * @return EditableStyleSheet
	 */
	public EditableStyleSheet getCss() {
		return css;
	}

	/**
	 * Returns the xmlDocument.
	 * @return ElementGrammar
	 */
	public ElementGrammar getXmlDocument() {
		return xmlDocument;
	}


		/**
	 * cleans allocated ressources to facilates Garbage Collector
	 */
	public void dispose(){
		// Fields are nulled so the objects can be collected. ruleTree is dereferenced, so this
		// must run after initRuleTree and only once.
		System.err.println("Clean up inCSSDocument !");
		declaration=null;
		css=null;
		xmlDocument=null;
		component=null;

		undoManager=null;
		filter=null;

		 // The search tip is cleared while the tree reference is still held.
		 ruleTree.clearSearchTip();
		 ruleTree=null;
	}

	/**
	 * Returns the component.
	 * @return JComponent
	 */
	public JComponent getComponent() {
		return component;
	}

	/**
	 * Returns the ruleTree.
	 * @return RuleTree
	 */
	public RuleTree getRuleTree() {
		return ruleTree;
	}

	/**
	 * Returns the index.
	 * @return int
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Returns the mode.
	 * @return short
	 */
	public short getMode() {
		return mode;
	}



	/**
	 * gets the Undo Manager informations to update the UNde/redo button ststus and actions
	 */
	public void updateUndoActions(){
		CSSEditor instance = CSSEditor.getInstance();

        // The null checks keep this working after dispose, where both actions end up disabled.
        if(undoManager !=null && undoManager.canUndo()) {
                   instance.getUndoAction().setEnabled(true);
               }else {
                   instance.getUndoAction().setEnabled(false);
               }

               if(undoManager !=null&& undoManager.canRedo()) {
                   instance.getRedoAction().setEnabled(true);
               }else {
                   instance.getRedoAction().setEnabled(false);
               }

              // Redo is possible but undo is not, so every recorded edit has been undone and the
              // sheet is marked unmodified. For example, one edit followed by one undo clears the
              // flag.
              if((undoManager !=null && undoManager.canRedo() && !undoManager.canUndo()) && this.getCss()!=null){
				this.getCss().setModified(false);
			}


	}


    /**
     * Method undoableEditHappened
     *
     * @param uee
     */
    public void undoableEditHappened(UndoableEditEvent uee) {
          // The edit is recorded before the actions refresh, so the Undo button sees it.
          this.undoManager.addEdit(uee.getEdit());
          updateUndoActions();
    }


	/**
	 * important method that have to be implemented in the {@link StyleRuleHandler}
	 * interface. called as soon as a style is changed.
	 * @param rule : the selected style Rule
	 * @param declaration : the Rule's declaration to be updates (should contains the future changes)
	 * @param key : the panel to be displayed (focused with the CSS key)
	 */
	public void handleStyle(CSSRule rule,CSSStyleDeclaration declaration,String key){
		// Recorded edits are first retargeted to the rule's current style. Only then is the UI
		// rebuilt: the rule list, then the rule selection, then the optional panel switch (skipped
		// when key is null), then the panel refresh.
		replaceDeclaration(rule,declaration);
		CSSEditor instance = CSSEditor.getInstance();
		updateUndoActions();
		instance.initRuleList();
		this.getRuleTree().selectRule(rule);
		if(key!=null)		SummaryTab.displayPanel(key);
		instance.updatePanel();
	}

	public void handleRule(CSSRule rule,String key){
		CSSEditor instance = CSSEditor.getInstance();
		updateUndoActions();
		// Only style rules carry a declaration. For any other rule, only the undo actions are
		// refreshed and the declaration is left unchanged.
		if(rule instanceof CSSStyleRule){
			setDeclaration(((CSSStyleRule)rule).getStyle());
			instance.updatePanel();
		}
	}

	/**
	 * A null rule or declaration does nothing. Every significant edit must be a CSSUndoableEdit.
	 * The rule must be a CSSStyleRule whenever an edit matches.
	 */
	private void replaceDeclaration(CSSRule rule,CSSStyleDeclaration declaration){
		if(rule!=null && declaration!=null){

			for (Enumeration e = undoManager.significantEdits(); e.hasMoreElements();) {
				EditableStyleSheet.CSSUndoableEdit element = (EditableStyleSheet.CSSUndoableEdit)e.nextElement();
				// This is an identity match, not equals: only edits holding this exact declaration
				// object are moved onto the rule's style.
				if(element.getDeclaration()==declaration){
					element.setDeclaration(((CSSStyleRule) rule).getStyle());
				}
			}
		}
	}

	public CSSDocumentEditor getParent() {
		return parent;
	}

	public void setParent(CSSDocumentEditor parent) {
		this.parent = parent;
	}

}
