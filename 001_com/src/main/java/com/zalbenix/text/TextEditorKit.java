/*
 * An editor kit for text/xml built around one view factory shared by all instances, a fixed table
 * of default actions indexed by name, and the editor pane and EditorContext it currently serves.
 * install and setTargets record the target and make this kit the one getActiveKit returns.
 * deinstall and releaseFor clear that record, but only when handed the current target. getAction
 * looks names up in the static table before falling back to EditorActions.
 */
package com.zalbenix.text;

import com.zalbenix.text.actions.BeginAction;
import com.zalbenix.text.actions.BeginLineAction;
import com.zalbenix.text.actions.BeginParagraphAction;
import com.zalbenix.text.actions.BeginWordAction;
import com.zalbenix.text.actions.DefaultKeyTypedAction;
import com.zalbenix.text.actions.DeleteNextCharOrSelectionAction;
import com.zalbenix.text.actions.DeletePrevCharAction;
import com.zalbenix.text.actions.DownNavigationAction;
import com.zalbenix.text.actions.EditCommandAction;
import com.zalbenix.text.actions.ElementEditAction;
import com.zalbenix.text.actions.EndAction;
import com.zalbenix.text.actions.EndLineAction;
import com.zalbenix.text.actions.EndParagraphAction;
import com.zalbenix.text.actions.EndWordAction;
import com.zalbenix.text.actions.InsertBreakAction;
import com.zalbenix.text.actions.InsertContentAction;
import com.zalbenix.text.actions.InsertTabAction;
import com.zalbenix.text.actions.LeftNavigationAction;
import com.zalbenix.text.actions.NextWordAction;
import com.zalbenix.text.actions.PageDownAction;
import com.zalbenix.text.actions.PageUpAction;
import com.zalbenix.text.actions.PreviousWordAction;
import com.zalbenix.text.actions.ReadOnlyAction;
import com.zalbenix.text.actions.RightNavigationAction;
import com.zalbenix.text.actions.SelectAllAction;
import com.zalbenix.text.actions.SelectLineAction;
import com.zalbenix.text.actions.SelectWordAction;
import com.zalbenix.text.actions.UnselectAction;
import com.zalbenix.text.actions.UpNavigationAction;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.TextAction;
import javax.swing.text.ViewFactory;

public class TextEditorKit extends TooltipAction {

	/**
	 * Static, so every kit hands out the same factory instance.
	 */
	private static XmlViewProvider viewFactory = new XmlViewFactory();
	/**
	 * Last kit whose setTargets ran; shared by all instances and reset to null by clearTargets.
	 */
	private static TextEditorKit currentKit = null;

	// Targets of the actions in this kit. These are set when the
	// kit is installed and cleared when the kit is uninstalled.
	private AbstractXMLEditorPane container;

	/**
	 * Set only from objects implementing EditorContext, and cleared together with container.
	 */
	private EditorContext viewContainer;

	/**
	 * Paired entries share a class and differ by a caret- name with false or a selection- name
	 * with true. Two entries with the same NAME would leave only the later one in actionsByName.
	 */
	static final Action[] defaultActions = { new BeginLineAction(
			"caret-begin-line", false),
			new BeginLineAction("selection-begin-line", true),
			new BeginWordAction("caret-begin-word", false),
			new BeginWordAction("selection-begin-word", true),
			new EndLineAction("caret-end-line", false),
			new EndLineAction("selection-end-line", true),
			new EndWordAction("caret-end-word", false),
			new EndWordAction("selection-end-word", true),
			new PreviousWordAction(), new NextWordAction(), new BeginParagraphAction(), new EndParagraphAction(), new BeginAction(),
			new EndAction("caret-end", false),
			new EndAction("selection-end", true), new DefaultKeyTypedAction(),
			new InsertContentAction(), new InsertBreakAction(), new InsertTabAction(), new DeletePrevCharAction(), new SelectWordAction(), 
			new SelectLineAction(), new SelectAllAction(),
			new ElementEditAction(1), new ElementEditAction(2),
			new ElementEditAction(3), new ElementEditAction(4),
			new ElementEditAction(5),
			new ElementEditAction(6),
			new ElementEditAction(7),
			new ElementEditAction(8),
			new ElementEditAction(9),
			new EditCommandAction(1),
			new EditCommandAction(2),
			new EditCommandAction(3),
			new EditCommandAction(4),
			new EditCommandAction(),
			new LeftNavigationAction("leftnavigationaction"),
			new RightNavigationAction("rightnavigationaction"),
			new UpNavigationAction("upnavigationaction"),
			new DownNavigationAction("downnavigationaction"),
			new UpNavigationAction("upnavigationextendaction", true),
			new DownNavigationAction("downnavigationextendaction", true), 
			new DeleteNextCharOrSelectionAction("deletenextcharorselection"), 
			new UnselectAction(), 
			new PageUpAction(),
			new PageDownAction(),
			new ReadOnlyAction() };

	/**
	 * Makes models of all the available actions and makes them available
	 * through the getAction method.
	 */
	private static Hashtable actionsByName = new Hashtable();
	static {
		// Runs after defaultActions is built because static initializers execute in textual order.
		// Hashtable rejects null keys, so each default action needs a non-null NAME or class
		// initialization fails.
		for (int i = 0; i < defaultActions.length; i++)
			actionsByName.put(defaultActions[i].getValue(Action.NAME),
					defaultActions[i]);
	}

	public ViewFactory getViewFactory() {
		return viewFactory;
	}

	/**
	 * Base installation runs first, then the pane becomes the target and this kit the active one.
	 */
	public void install(JEditorPane c) {
		super.install(c);
		setTargets(c);
	}

	/**
	 * Each field changes only when c has the matching type, so an object implementing both sets
	 * both and one implementing neither leaves them as they were; currentKit is set in every case.
	 */
	public void setTargets(Object c) {
		if (c instanceof AbstractXMLEditorPane)
			this.container = (AbstractXMLEditorPane) c;
		if (c instanceof EditorContext)
			this.viewContainer = (EditorContext) c;
		currentKit = this;
	}

	/**
	 * Panes this kit is not serving are ignored, so the base deinstall runs only for the current
	 * target.
	 */
	public void deinstall(JEditorPane c) {
		if (!isTargetOf(c))
			return;
		super.deinstall(c);
		clearTargets(c);
	}

	/**
	 * Like deinstall, but skips the base deinstall and only drops the references.
	 */
	public void releaseFor(Object c) {
		if (!isTargetOf(c))
			return;
		clearTargets(c);
	}

	/**
	 * The argument is not used; both targets are dropped and the shared currentKit becomes null
	 * whichever kit it held.
	 */
	protected void clearTargets(Object c) {
		this.viewContainer = null;
		this.container = null;
		currentKit = null;
	}

	/**
	 * Tests if this object is target of the action, by reference comparison.
	 */
	protected boolean isTargetOf(Object c) {
		// With both fields null, a null argument also counts as a target.
		return (viewContainer == c) || (container == c);
	}

	public String getContentType() {
		return "text/xml";
	}

	/**
	 * Returns null, so this kit creates no document of its own.
	 */
	public Document createDefaultDocument() {
		return null;
	}

	/**
	 * augmentList lets entries of the second list replace same-named entries of the first, so
	 * default actions override inherited ones.
	 */
	public Action[] getActions() {
		return TextAction.augmentList(super.getActions(), defaultActions);
	}

	/**
	 * Fetches a named action.
	 * 
	 * @param nm
	 *            the name of the action
	 * @return the action if found here or among EditorActions', null otherwise
	 */
	public static Action getAction(String nm) {
		// The instanceof test also rejects null; names missing here are resolved by EditorActions.
		Object a = actionsByName.get(nm);
		if ((a != null) && (a instanceof Action))
			return (Action) a;
		return EditorActions.getAction(nm);
	}

	/**
	 * Null before any kit sets targets and after a kit clears them.
	 */
	public static TextEditorKit getActiveKit() {
		return currentKit;
	}

	public AbstractXMLEditorPane getEditorContainer() {
		return this.container;
	}

	public EditorContext getViewContainer() {
		return this.viewContainer;
	}

}
