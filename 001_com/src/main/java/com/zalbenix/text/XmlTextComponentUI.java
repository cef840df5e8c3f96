/*
 * Swing UI delegate for an AbstractXMLEditorPane that builds and replaces the root view when the
 * document changes, forwards document edits and fold events to the first child view, and paints
 * the selection through the pane's selection painter. An UpdateHandler moves its edit listener
 * from one EditorDocument to the next as the component's properties change. A single static
 * keymap, built once from UIManager bindings, the DefaultKeyBindings tables and the shared editor
 * kit's actions, is handed to every component. Layout, tooltip and selection queries hold the
 * document's read lock while they ask the views. The painting flag stays false until the first
 * paintSafely and is reset on model change, release and uninstall.
 */
package com.zalbenix.text;

import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.text.event.FoldEventListener;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.text.views.FoldingListener;
import com.zalbenix.text.views.TreeViewLayout;
import com.zalbenix.text.views.XmlBoxView;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.KeymapWrapper;
import com.zalbenix.ui.MultiKeyBinding;
import com.zalbenix.utils.ErrorHandlingThreadGroup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class XmlTextComponentUI extends BasicEditorPaneUI
	implements FoldEventListener {

	public static ComponentUI createUI(JComponent c) {
		return new XmlTextComponentUI();
	}


	public static Action[] getActions() {
		return AbstractXMLEditorPane.sharedXMLEditorKit.getActions();
	}

	/**
	 * One handler per UI instance; it listens both for component property changes and for edits on
	 * the current EditorDocument.
	 */
	UpdateHandler updateHandler = new UpdateHandler();
	/**
	 * Set by paintSafely and cleared by modelChanged, releaseView and uninstallUI; until it is
	 * set, tooltips return null and edit updates get no visible rectangle.
	 */
	boolean painting = false;

	/**
	 * Document seen by the last modelChanged; a different document forces a new root view there.
	 */
	Document lastDocument;

	class UpdateHandler
		implements java.beans.PropertyChangeListener, MultipleEventListener {
		private final XmlTextComponentUI owner = XmlTextComponentUI.this;

		UpdateHandler() {}


		/**
		 *  This method gets called when a bound property is changed.
		 *
		 *@param  evt  A PropertyChangeEvent object describing the event source
		 *      and the property that has changed.
		 */
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			// The property name is not checked, so any property change whose old or new value is
			// an EditorDocument moves the edit listener.
			Object oldValue = evt.getOldValue();
			Object newValue = evt.getNewValue();

			if (oldValue instanceof EditorDocument)
				((EditorDocument) oldValue).removeEditListener(this);

			if (newValue instanceof EditorDocument)
				((EditorDocument) newValue).addEditListener(this);
		}


		/**
		 *  This method gets called when a certain document is changed, mainly
		 *  editstuff is propagated by this.
		 */
		public void multipleChanged(XtendedMultipleEvent multie) {
			// Before the first paint there is no valid visible area, so the view gets null instead
			// of a rectangle.
			Rectangle r = painting ? owner.getVisibleEditorRect() : null;
			((XMLView) getRealView2()).editUpdate(
				multie,
				r,
				getRootView(null).getViewFactory());
		}
	}


	/**
	 * Shared by every instance: installKeyboardActions installs this same object, so a binding
	 * change here reaches all panes.
	 */
	protected static KeymapWrapper sharedKeymap;


	static {
		// Any failure is only printed, which can leave sharedKeymap null or only partly loaded.
		try {
			Keymap ancestor = JTextComponent.getKeymap("default");
			Keymap defaultKeymap =
				JTextComponent.addKeymap(AbstractXMLEditorPane.DEFAULT_KEYMAP, ancestor);
			sharedKeymap = new KeymapWrapper(AbstractXMLEditorPane.DEFAULT_KEYMAP, defaultKeymap);

			// With the prefix "EditorPane" this looks up "EditorPane.keyBindings" in UIManager.
			String nameKeyBindings = getUiPrefix() + ".keyBindings";
			Action[] actions = getActions();

			// System bindings.
			Object o = UIManager.get(nameKeyBindings);
			if (o != null && o instanceof JTextComponent.KeyBinding[]) {
				JTextComponent.KeyBinding[] bindings =
					(JTextComponent.KeyBinding[]) o;
				JTextComponent.loadKeymap(sharedKeymap, bindings, actions);
			}

			//Default bindings
			JTextComponent.loadKeymap(
				sharedKeymap,
				DefaultKeyBindings.selectionKeyBindings,
				actions);
			// The tables are loaded in this order, so where two tables bind the same key stroke,
			// the one loaded later wins.
			JTextComponent.loadKeymap(
				sharedKeymap,
				DefaultKeyBindings.defaultKeyBindings,
				actions);
			JTextComponent.loadKeymap(
				sharedKeymap,
				DefaultKeyBindings.basicKeyBindings,
				actions);

			// Default keytyped action.
			sharedKeymap.setDefaultAction(new DefaultEditorKit.DefaultKeyTypedAction());

			// Custom bindings
			// Folding
			if (DefaultKeyBindings.foldKeyBindings.length > 0)
				sharedKeymap.loadBindings(
					DefaultKeyBindings.foldKeyBindings,
					actions);

			// Registers the kit's actions with the wrapper as well, on top of the bindings already
			// loaded.
			sharedKeymap.addActions(getActions());

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}



	protected void modelChanged() {

		System.err.println("XMLTextComponentUI.modelChanged");
		JTextComponent targetTextComponent = getComponent();
		ViewFactory f = getRootView(targetTextComponent).getViewFactory();

		Document doc = targetTextComponent.getDocument();
		System.err.println("  f             : " + f);
		System.err.println("  doc           : " + doc);
		System.err.println("  this.doc      : " + lastDocument);
		System.err.println("  getRealView() : " + getRealView2());

		// A new model has not been painted yet.
		painting = false;
		if (doc != null) {
			// The view tree is rebuilt only when none exists or the document itself was replaced;
			// otherwise the pane is just refreshed.
			if (getRealView2() == null || doc != lastDocument) {
				Element elem = doc.getDefaultRootElement();
				System.err.println("  before setView elem=" + elem);
				View rootView = f.create(elem);
				System.err.println("  view=" + rootView);
				setView(rootView);
				System.err.println("  after setView");
			}
			((AbstractXMLEditorPane) targetTextComponent).refreshUI();
		} else {
			setView(null);
		}

		lastDocument = doc;
	}


	/**
	 * Tears down and reinstalls defaults, listeners and keyboard actions, in that order, without
	 * touching the view tree.
	 */
	public void reinstall() {
		uninstallDefaults();
		uninstallKeyboardActions();
		uninstallListeners();

		super.installDefaults();

		installListeners();
		installKeyboardActions();
	}


	/**
	 *  Returns the first child of the root view.
	 */
	protected View getRealView2() {
		// BasicTextUI returns its own root view whatever component is passed; its child 0 is the
		// view built from the document's root element.
		return getRootView(null).getView(0);
	}


	/**
	 *  Returns the root view.
	 */
	protected View getRootViewOrNull() {
		return getRootView(null);
	}



	protected void installDefaults() {
		super.installDefaults();
	}


	protected void uninstallDefaults() {

		super.uninstallDefaults();
		AbstractXMLEditorPane area = (AbstractXMLEditorPane) getComponent();

	}


	public void installUI(JComponent c) {
		super.installUI(c);

		// The check runs after super.installUI, so a wrong component type is already partly
		// installed when the Error is thrown.
		if (c instanceof AbstractXMLEditorPane == false) {
			throw new Error("XMLTextComponentUI needs XMLTextComponent");
		}

		AbstractXMLEditorPane area = (AbstractXMLEditorPane) c;

		// Set event handler
		c.addPropertyChangeListener(this.updateHandler);
		// propertyChange only sees later document replacements, so the document present now is
		// hooked up here.
		EditorDocument d = (EditorDocument) area.getDocument();
		if (d != null)
			d.addEditListener(updateHandler);
		area.addFoldingListener(this);
	}


	public void uninstallUI(JComponent c) {
		painting = false;
		try {
			// If the superclass uninstall fails with a NullPointerException, its remaining steps
			// are run here instead.
			super.uninstallUI(c);
		} catch (NullPointerException e) {
			// Finish the uninstall by hand
			releaseView();
			uninstallDefaults();
			uninstallKeyboardActions();
			uninstallListeners();
		}

		c.removePropertyChangeListener(this.updateHandler);
		c.setLayout(null);

		if (c instanceof AbstractXMLEditorPane) {
			AbstractXMLEditorPane area = (AbstractXMLEditorPane) c;
			area.setCaret(null);
			area.removeFoldingListener(this);
			if (area.getDocument() != null)
				area.getXmlDocument().removeEditListener((MultipleEventListener) updateHandler);
		}

		// Clearing this makes the next modelChanged build a fresh root view.
		lastDocument = null;

	}

	public String getToolTipText2(JTextComponent t, Point pt) {
		if (!painting)
			return null;

		Document doc = getComponent().getDocument();
		Rectangle bounds = null;
		bounds = getVisibleEditorRect();

		if (doc instanceof AbstractDocument) {
			((AbstractDocument) doc).readLock();

		}
		try {
			// The read lock keeps the element structure stable while the view looks up the
			// tooltip; the finally block releases it even if the view throws.
			return ((XMLView) getRealView2()).getToolTipText(pt.x, pt.y, bounds);
		} finally {
			if (doc instanceof AbstractDocument) {
				((AbstractDocument) doc).readUnlock();
			}
		}
	}



	public Dimension getPreferredSize(JComponent c) {
		Document doc = getComponent().getDocument();
		Insets i = c.getInsets();
		// The returned Dimension is a copy, so filling in the preferred size below leaves the
		// component's size unchanged.
		Dimension size = c.getSize();
		Dimension parentSize =
			c.getParent() != null ? c.getParent().getSize() : null;

		// A parent with zero width has not been laid out yet, so the current size is returned
		// without laying out the views.
		if (parentSize != null && parentSize.width == 0) {
			return size;
		}

		if (doc instanceof AbstractDocument) {
			((AbstractDocument) doc).readLock();
		}
		try {

			View root = getRootViewOrNull();
			// The views are sized to the inner area, minus insets, before their preferred spans
			// are asked for; a component of size zero gets the parent's inner width, or an
			// unbounded width without a parent, and an unbounded height.
			if (size.width > i.left + i.right &&
				size.height > i.top + i.bottom) {
				root.setSize(
					size.width - i.left - i.right,
					size.height - i.top - i.bottom);
			} else if (size.width == 0 && size.height == 0) {
				root.setSize(
					parentSize != null
						? parentSize.width - i.left - i.right
						: (float) Integer.MAX_VALUE,
					Integer.MAX_VALUE);
			}
			// The sum is taken in long and clamped: a span of Integer.MAX_VALUE minus 5 plus
			// insets of 10 gives Integer.MAX_VALUE instead of a negative width.
			size.width =
				(int) Math.min(
					(long) root.getPreferredSpan(View.X_AXIS)
						+(long) i.left
						+(long) i.right,
					Integer.MAX_VALUE);
			size.height =
				(int) Math.min(
					(long) root.getPreferredSpan(View.Y_AXIS)
						+ (long) i.top
						+ (long) i.bottom,
					Integer.MAX_VALUE);
		} catch (Throwable t) {
			// A failure is reported and the size is returned as far as it was computed.
			ErrorHandlingThreadGroup.reportException(
				Thread.currentThread(),
				t);
			// If there's an OutOfMemoryError, stop trying to paint.
			if (t instanceof OutOfMemoryError) {
				JTextComponent textComp = getComponent();
				if (textComp instanceof AbstractXMLEditorPane) {
					System.err.println("removing pane from UI because of MemoryException");
					((AbstractXMLEditorPane) textComp).autodestruct();
				}
			}
		} finally {
			if (doc instanceof AbstractDocument) {
				((AbstractDocument) doc).readUnlock();
			}
		}

		return size;
	}


	public void releaseView() {
		// Lets the view tree free its resources before it is detached, and marks the UI as not
		// painted.
		XmlBoxView rootView = (XmlBoxView) getRealView2();
		if (rootView != null)
			rootView.cleanUp(true);
		painting = false;
		setView(null);
	}


	protected Caret createCaret() {
		XmlCaret caret = new XmlCaret();
		return caret;
	}


	protected void paintSafely(Graphics g) {
		// From now on tooltips and edit updates use the visible rectangle.
		painting = true;
		super.paintSafely(g);
	}


	protected void paintSelection(Graphics g) {
		if (getComponent() instanceof AbstractXMLEditorPane) {
			AbstractXMLEditorPane pane =
				(AbstractXMLEditorPane) getComponent();
			HighlightPainter painter = pane.getSelectionPainter();

			if (painter != null) {
				// The painter gets the pane's selected elements and the view tree as a
				// TreeViewLayout to place the highlights.
				painter.paintHighlights(
					g,
					getVisibleEditorRect(),
					pane.getSelectedElementsOfContext(),
					(TreeViewLayout) getRealView2());

			}
		}
	}


	public final void paintSelectionLocked(Graphics g, JComponent c) {
		// Nothing is painted until a view exists under the root.
		if (!(getRootViewOrNull().getViewCount() > 0
			&& getRootViewOrNull().getView(0) != null))
			return;
		Document doc = getComponent().getDocument();
		if (doc instanceof AbstractDocument) {
			((AbstractDocument) doc).readLock();

		}
		try {
			paintSelection(g);

		} finally {
			if (doc instanceof AbstractDocument) {
				((AbstractDocument) doc).readUnlock();
			}
		}

	}


	protected void paintBackground(Graphics g) {
		JTextComponent c = getComponent();

		g.setColor(c.getBackground());
		// Fills the component's full bounds with its background colour, limited to the current
		// clip.
		GuiUtils.fillRectClipped(g, 0, 0, c.getWidth(), c.getHeight());
	}


	public Rectangle getVisibleEditorRect() {
		return super.getVisibleEditorRect();
	}


	protected void installKeyboardActions() {
		// Each component receives the same shared keymap, not a copy.
		getComponent().setKeymap(createKeymap());
	}


	public EditorKit getEditorKit(JTextComponent tc) {

		if (tc instanceof JEditorPane) {
			return ((JEditorPane) tc).getEditorKit();
		} else {
			return AbstractXMLEditorPane.sharedXMLEditorKit;
		}

	}


	protected Keymap createKeymap() {
		return sharedKeymap;
	}


	protected static String getUiPrefix() {
		return "EditorPane";
	}


	/**
	 *  Gets the original bindings for an Action. This will check which keymaps
	 *  have bound this action name and collect the key strokes bound to it.
	 */
	public static KeyStroke[][] getOriginalBindings(Action action) {
		// Mirrors the loading order of the static initializer, so the result lists bindings in the
		// same order they were loaded into the keymap.
		Vector vect = new Vector();

		String nameKeyBindings = getUiPrefix() + ".keyBindings";

		// System bindings.
		Object o = UIManager.get(nameKeyBindings);
		if (o != null && o instanceof JTextComponent.KeyBinding[]) {
			JTextComponent.KeyBinding[] bindings =
				(JTextComponent.KeyBinding[]) o;
			collectStrokes(sharedKeymap, bindings, action, vect);
		}

		//Default bindings
		collectStrokes(
			sharedKeymap,
			DefaultKeyBindings.selectionKeyBindings,
			action,
			vect);
		collectStrokes(
			sharedKeymap,
			DefaultKeyBindings.defaultKeyBindings,
			action,
			vect);
		collectStrokes(
			sharedKeymap,
			DefaultKeyBindings.basicKeyBindings,
			action,
			vect);

		//Folding bindings
		if (DefaultKeyBindings.foldKeyBindings.length > 0)
			collectStrokes(
				sharedKeymap,
				DefaultKeyBindings.foldKeyBindings,
				action,
				vect);

		// Each element is one binding's key stroke sequence; a stroke bound in several tables
		// appears once per table.
		KeyStroke[][] array = new KeyStroke[vect.size()][];
		vect.copyInto(array);
		return array;
	}


	protected static void collectStrokes(
		KeymapWrapper map,
		JTextComponent.KeyBinding[] bindings,
		Action action,
		Vector vect) {
		// Bindings are matched by the action's NAME value, not by Action identity.
		String nameAction = (String) action.getValue(Action.NAME);
		for (int i = 0; i < bindings.length; i++) {
			if (bindings[i].actionName.equals(nameAction)) {
				// A MultiKeyBinding with two strokes adds one array of length 2; any other binding
				// adds an array holding its single key.
				if (bindings[i] instanceof MultiKeyBinding
					&& ((MultiKeyBinding) bindings[i]).strokes != null) {
					vect.addElement(((MultiKeyBinding) bindings[i]).strokes);
				} else {
					vect.addElement(new KeyStroke[] { bindings[i].key });
				}
			}
		}
	}


	public void foldChanged(FoldEvent ev) {
		// Fold changes reach the view tree only when its first child implements FoldingListener;
		// otherwise they are ignored.
		View view = this.getRealView2();
		if (view instanceof FoldingListener)
			((FoldingListener) view).foldingUpdate(
				ev,
				this.getVisibleEditorRect());
	}
}
