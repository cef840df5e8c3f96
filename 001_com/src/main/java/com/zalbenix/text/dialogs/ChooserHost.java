package com.zalbenix.text.dialogs;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditAction;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NamedItemList;
import com.zalbenix.text.NamedValue;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.dialogs.chooseelement.ComboModeChooser;
import com.zalbenix.text.dialogs.filter.ElementStyler;
import com.zalbenix.text.dialogs.filter.ElementsContext;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.text.dialogs.filter.FilterContextSource;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel that lists the elements that can be inserted at the caret of an editor context, for the
 * insertion mode chosen in its mode chooser, and inserts the chosen one.
 */
public abstract class ChooserHost extends JPanel implements ActionListener, LocaleListener {

	/**
	 * Chooses the insertion mode: 1 in, 2 before, 3 after, 4 replace, 5 rename, 6 inline,
	 * 7 convert, 0 none.
	 */
	public interface ModeChooser {
		public JComponent getComponent();
		public int getMode();
		public void setMode(int mode);
		public void setModeEnabled(int mode, boolean enable);
		public boolean isModeEnabled(int mode);
		public void updateLabels();
		public void setAllEnabled(boolean enable);
	}

	/**
	 * Told after each insertion made from the chooser.
	 */
	public interface InsertionListener {
		public void insertionPerformed();
	}

	protected ResourcesSource resources;
	protected PropertiesSource settings;
	protected ActionListener actionListener;
	protected InsertionListener insertionListener;
	protected EditorContext context;
	protected Filter filter;
	/** The lists of the modes 1 to 7, filled by setInsertionInfo. */
	protected Vector[] modeLists = new Vector[8];

	protected ModeChooser modeChooser;
	protected DefaultListModel listModel = new DefaultListModel();
	protected JList elementsList = new JList(listModel);
	protected JButton insertButton = new JButton();
	protected JButton closeButton = new JButton();

	public ChooserHost(ResourcesSource resources, PropertiesSource settings) {
		this(null, resources, settings);
	}

	/**
	 * The action listener, when given, receives the "cancel" command of the close button.
	 */
	public ChooserHost(ActionListener actionListener, ResourcesSource resources, PropertiesSource settings) {
		super(new BorderLayout());
		this.actionListener = actionListener;
		this.resources = resources;
		this.settings = settings;
		modeChooser = new ComboModeChooser(this);
		add(modeChooser.getComponent(), BorderLayout.NORTH);
		add(new JScrollPane(elementsList), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(insertButton);
		insertButton.setActionCommand("insert");
		insertButton.addActionListener(this);
		if (actionListener != null) {
			buttons.add(closeButton);
			closeButton.setActionCommand("cancel");
			closeButton.addActionListener(actionListener);
		}
		add(buttons, BorderLayout.SOUTH);
		// A double click inserts the clicked element.
		elementsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					insertSelected();
			}
		});
		setLocalizedResources();
		updateButtons();
	}

	/** Does the action of an entity entry. */
	protected abstract void applyForEntity(EditAction ea);

	protected abstract void setHelpInfo();

	protected abstract void disableHelpInfo();

	public void setInsertionListener(InsertionListener listener) {
		insertionListener = listener;
	}

	public JButton getInsertButton() {
		return insertButton;
	}

	public String getResourceString(String key) {
		return resources.getResourceAsString(key);
	}

	public void install(EditorContext context) {
		this.context = context;
		setInsertionInfo();
	}

	public void deinstall() {
		context = null;
		clear();
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
		modeChanged();
	}

	public void focusOnElementsList() {
		elementsList.requestFocus();
	}

	/**
	 * Empties the lists and disables every mode.
	 */
	public void clear() {
		modeLists = new Vector[8];
		modeChooser.setAllEnabled(false);
		listModel.removeAllElements();
		updateButtons();
	}

	/**
	 * Reads what can be inserted around the current element of the installed context, and keeps
	 * the mode when it still offers elements, else takes the first mode that does.
	 */
	public void setInsertionInfo() {
		clear();
		XmlElement element = (context != null) ? context.getCurrentElement() : null;
		if (element == null)
			return;
		EditorDocument doc = (EditorDocument) element.getDocument();
		Vector[] lists = doc.getElementLists(element);
		// Modes 1 in, 2 before, 3 after, 4 replace and 5 rename read the lists of types 0, 1, 2, 4
		// and 3; mode 6 inline reads the selection.
		modeLists[1] = lists[0];
		modeLists[2] = lists[1];
		modeLists[3] = lists[2];
		modeLists[4] = lists[4];
		modeLists[5] = lists[3];
		int start = context.getSelectionStart();
		Vector inline = new Vector();
		inline.addElement(new NamedValue("", doc.getNodeAt(start, context.getSelectionEnd() - start)));
		modeLists[6] = inline;
		int first = 0;
		for (int mode = 1; mode < modeLists.length; mode++) {
			boolean enabled = collect(mode).size() > 0;
			modeChooser.setModeEnabled(mode, enabled);
			if (enabled && first == 0)
				first = mode;
		}
		if (!modeChooser.isModeEnabled(modeChooser.getMode()) && first != 0)
			modeChooser.setMode(first);
		modeChanged();
	}

	/**
	 * Fills the list with the elements of the current mode that the filter lets through.
	 */
	public void modeChanged() {
		listModel.removeAllElements();
		Vector actions = collect(modeChooser.getMode());
		for (int i = 0; i < actions.size(); i++)
			listModel.addElement(actions.elementAt(i));
		if (listModel.size() > 0)
			elementsList.setSelectedIndex(0);
		updateButtons();
	}

	protected Vector collect(int mode) {
		Vector result = new Vector();
		Vector lists = (mode > 0 && mode < modeLists.length) ? modeLists[mode] : null;
		if (lists == null)
			return result;
		final ElementsContext.Position position = positionOf(mode);
		for (int i = 0; i < lists.size(); i++) {
			final NamedItemList items = ((NamedValue) lists.elementAt(i)).getValue();
			for (int j = 0; items != null && j < items.getCount(); j++) {
				EditAction action = items.getItem(j);
				FilterContextSource source = new FilterContextSource() {
					public Filter getFilter2() { return filter; }
					public ElementsContext.Position getPosition() { return position; }
					public String getElementName() { return items.getName(); }
				};
				if (!ElementStyler.forElement(action, source).isHidden())
					result.addElement(action);
			}
		}
		return result;
	}

	protected static ElementsContext.Position positionOf(int mode) {
		switch (mode) {
		case 1: return ElementsContext.Position.IN;
		case 2: return ElementsContext.Position.BEFORE;
		case 3: return ElementsContext.Position.AFTER;
		case 4: return ElementsContext.Position.REPLACE;
		case 6: return ElementsContext.Position.INLINE;
		case 7: return ElementsContext.Position.CONVERT;
		default: return ElementsContext.Position.UNSPECIFIED;
		}
	}

	public void actionPerformed(ActionEvent e) {
		if ("insert".equals(e.getActionCommand()))
			insertSelected();
	}

	/**
	 * Runs the chosen entry: its own listener for an element, applyForEntity for an entity.
	 */
	protected void insertSelected() {
		EditAction action = (EditAction) elementsList.getSelectedValue();
		if (action == null)
			return;
		if (action.getActionType() == EditAction.ENTITYACTION)
			applyForEntity(action);
		else if (action.getActionListener() != null)
			action.getActionListener().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "insert"));
		if (insertionListener != null)
			insertionListener.insertionPerformed();
		setInsertionInfo();
	}

	protected void updateButtons() {
		insertButton.setEnabled(listModel.size() > 0);
	}

	public void setLocalizedResources() {
		modeChooser.updateLabels();
		insertButton.setText(getResourceString("chooseelement.insert"));
		closeButton.setText(getResourceString("global.close"));
	}

	public void localeChanged(LocaleEvent e) {
		setLocalizedResources();
	}
}
