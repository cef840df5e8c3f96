/*
 * Lets the user view and change the keyboard bindings of the editor's bindable actions in a
 * five-column table: action name, menu accelerator, editor-pane key sequences, element-tree key
 * sequences, and a description column that holds the Action itself. loadTable fills the rows from
 * the live menu builder and keymaps, and it reads saved overrides from properties. Edits go
 * through two cell editors that check the same column for clashes, and a model listener records
 * each accepted edit as an override. Restoring a cell drops its override and queues the original
 * binding as pending. saveBindings writes the overrides to properties and applies both overrides
 * and pending originals, while the static loadBindings replays saved overrides with no panel at
 * all.
 */
package com.zalbenix.xmleditor.dialogs.panels;

import com.zalbenix.dialogs.KeyGrabberDialog;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.KeyStrokeRecorder;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.KeymapWrapper;
import com.zalbenix.utils.MenuBuilder;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.IntKeyTable;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plaf.Default.XMLEditorPaneUI;
import com.zalbenix.xmleditor.tree.XmlElementTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.Keymap;

/**
 * Columns are addressed by index everywhere in this class: 0 name, 1 general accelerator, 2 pane
 * sequences, 3 tree sequences, 4 the Action used as the key into every binding table.
 */
public class KeyBindingPanel extends JPanel {
    /**
     * Marks a menu action that could take an accelerator but has none, unlike null, which marks a
     * cell where the action has no binding in that context at all; the renderer and editors test
     * for it with ==, so only this instance counts as unbound.
     */
    private static final KeyStroke UNBOUND = KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 0);

    /**
     * Shared empty set of key sequences, returned when a pane or tree binding cannot be parsed.
     */
    private static final KeyStroke[][] NO_STROKES = new KeyStroke[0][0];

    TitledBorder border;

    JLabel label;

    JTable table;

    /**
     * Text shown in cells whose value is null, that is, where the action cannot be bound in that
     * column.
     */
    String unavailableText;

    /**
     * Message and title of the confirmation shown when a new binding clashes with another row in
     * the same column.
     */
    String inUseLabel;

    String inUseTitle;

    JButton restoreButton;

    JButton restoreAllButton;

    /**
     * Set while this class writes into the model itself, so that the model listener does not
     * record those writes as user overrides.
     */
    boolean updating = false;

    /**
     * True once a cell has been edited or restored since the last load or save; saveBindings does
     * nothing while it is false.
     */
    boolean modified = false;

    // Bindings changed by the user, per column
    Hashtable generalActions = new Hashtable();

    /**
     * Keyed by Action like generalActions, but the values are KeyStroke[][] sequences rather than
     * a single KeyStroke.
     */
    Hashtable paneActions = new Hashtable();

    Hashtable treeActions = new Hashtable();

    // Bindings restored to their originals, per column
    Hashtable generalBindings = new Hashtable();

    /**
     * For a given column an action is never in both the override table and the pending table,
     * because the model listener and resetCell each remove it from the other one.
     */
    Hashtable paneBindings = new Hashtable();

    Hashtable treeBindings = new Hashtable();

    ResourcesSource resources;

    PropertiesSource properties;

    /**
     * applyTexts runs after createPanel because it needs the border, label, buttons and table to
     * exist; the table stays empty until loadTable is called.
     */
    public KeyBindingPanel(ResourcesSource resources, PropertiesSource properties) {
        setResources(resources);
        setProperties(properties);
        JPanel panel = createPanel();
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        applyTexts();
    }

    public void setResources(ResourcesSource resources) {
        this.resources = resources;
    }

    public ResourcesSource getResources() {
        return resources;
    }

    public void setProperties(PropertiesSource properties) {
        this.properties = properties;
    }

    JPanel createPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        panel.setBorder(border);

        label = new JLabel();
        panel.add(label, BorderLayout.NORTH);

        // The column class chooses the editor: KeyStroke goes to GrabberEditor, KeyStroke[][] goes
        // to ComboCellEditor. JTable has no renderer of its own for these classes, so it falls
        // back to the Object renderer set below for every column.
        table = new JTable(new DefaultTableModel() {
            public Class getColumnClass(int col) {
                switch (col) {
                case 1:
                    return KeyStroke.class;
                case 2:
                case 3:
                    return KeyStroke[][].class;
                default:
                    return Object.class;
                }
            }

            // Name and description are read-only. A binding cell is editable only where loadTable
            // stored a value, so unavailable (null) cells stay locked.
            public boolean isCellEditable(int row, int col) {
                switch (col) {
                case 0:
                case 4:
                    return false;
                default:
                    return getValueAt(row, col) != null;
                }
            }
        });

        table.setDefaultRenderer(Object.class,
                new DefaultTableCellRenderer() {
                    // Renders every column: gray for unavailable cells, blue for user overrides,
                    // green for pending restores, and readable text for strokes and descriptions.
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                            boolean hasFocus, int row, int column) {
                        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                        // Set whenever this method has chosen the background itself, so the
                        // default selection or plain background is skipped.
                        boolean custom = false;

                        if (value == null) {
                            setBackground(Color.gray);
                            custom = true;
                            setText(unavailableText);
                        } else {
                            switch (column) {
                            case 1:
                            case 2:
                            case 3:
                                // The override test comes first, so a cell that is both custom and
                                // pending would show blue.
                                if (isCustomAt(KeyBindingPanel.this, row, column)) {
                                    setBackground(Color.blue);
                                    custom = true;
                                } else if (isPendingAt(KeyBindingPanel.this, row, column)) {
                                    setBackground(Color.green);
                                    custom = true;
                                }
                                if (column == 1) {
                                    KeyStroke ks = (KeyStroke) value;
                                    // The unbound sentinel shows as an empty cell rather than as
                                    // the text of an undefined key.
                                    if (ks == unboundKey()) {
                                        setText("");
                                    } else {
                                        setText(strokeText(ks));
                                    }
                                } else {
                                    setText(strokesText((KeyStroke[][]) value));
                                }
                                break;
                            case 4:
                                Action a = (Action) value;
                                // The description column shows the action's "BindingDescription"
                                // value, not the Action object itself.
                                setText((String) a.getValue("BindingDescription"));
                                break;
                            default:
                                break;
                            }
                        }
                        // The background is set on every call because the renderer component is
                        // reused, and it would otherwise keep the colour of the last highlighted
                        // cell.
                        if (!custom) {
                            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                        }
                        return this;
                    }
                });

        // Created before the listener below, which refers to it. restoreAllButton is created
        // further down, which is fine because the listener reads that field only when an event
        // arrives.
        restoreButton = new JButton();
        // Turns each user edit of a binding cell into an override for that action and column, and
        // enables the restore buttons to match.
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (updating) {
                    return;
                }
                int row = e.getFirstRow();
                int col = e.getColumn();
                // Structure changes, row inserts and deletes, and whole-row updates are ignored.
                // setColumnIdentifiers and setNumRows fire such events with -1 for the row or
                // column, or with a type other than UPDATE.
                if (row == -1 || col == -1 || e.getType() != TableModelEvent.UPDATE) {
                    return;
                }

                TableModel model = (TableModel) e.getSource();
                // The Action in column 4 is the key for all binding tables, so the override
                // follows the action rather than the row number.
                Action a = (Action) model.getValueAt(row, 4);
                Object value = model.getValueAt(row, col);

                KeyBindingPanel.this.modified = true;
                switch (col) {
                case 1:
                    // A fresh edit supersedes any pending restore of the same cell, which keeps
                    // the override and pending tables disjoint.
                    generalActions.put(a, value);
                    generalBindings.remove(a);
                    break;
                case 2:
                    paneActions.put(a, value);
                    paneBindings.remove(a);
                    break;
                case 3:
                    treeActions.put(a, value);
                    treeBindings.remove(a);
                    break;
                }

                if (!restoreAllButton.isEnabled()) {
                    restoreAllButton.setEnabled(true);
                }
                // The single-cell restore is enabled only when the edited cell is also the
                // selected one, matching what the selection listener would decide.
                int tselcol = table.getSelectedColumn();
                int tselrow = table.getSelectedRow();
                if (tselcol == col && tselrow == row && !restoreButton.isEnabled()) {
                    restoreButton.setEnabled(true);
                }
            }
        });

        table.setDefaultEditor(KeyStroke[][].class, new ComboCellEditor());
        table
                .setDefaultEditor(
                        KeyStroke.class,
                        new GrabberEditor());
        table.setPreferredScrollableViewportSize(new Dimension(320, 300));
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel rpcp = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        rpcp.setLayout(gbl);

        restoreButton.setEnabled(false);
        // Restores only the selected cell. This button is enabled only while that cell holds an
        // override.
        restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int selcol = table.getSelectedColumn();
                int selrow = table.getSelectedRow();
                if (selcol == -1 || selrow == -1) {
                    return;
                }

                resetCellAt(KeyBindingPanel.this, selrow, selcol);
                // Restore All stays enabled while any override is left in any column.
                if (!hasOverridesIn(KeyBindingPanel.this) && restoreAllButton.isEnabled()) {
                    restoreAllButton.setEnabled(false);
                }
                restoreButton.setEnabled(false);
            }
        });

        restoreAllButton = new JButton();
        restoreAllButton.setEnabled(false);
        // Resets every overridden binding cell in every row. Cells without an override are left
        // alone, so pending restores already queued are kept.
        restoreAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TableModel model = table.getModel();
                for (int index = 0; index < model.getRowCount(); index++) {
                    if (isCustomAt(KeyBindingPanel.this, index, 1)) {
                        resetCellAt(KeyBindingPanel.this, index, 1);
                    }
                    if (isCustomAt(KeyBindingPanel.this, index, 2)) {
                        resetCellAt(KeyBindingPanel.this, index, 2);
                    }
                    if (isCustomAt(KeyBindingPanel.this, index, 3)) {
                        resetCellAt(KeyBindingPanel.this, index, 3);
                    }
                }
                if (restoreAllButton.isEnabled()) {
                    restoreAllButton.setEnabled(false);
                }
                restoreButton.setEnabled(false);
            }
        });

        // Follows the row selection and enables the single-cell restore only when the selected
        // cell holds an override.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int selcol = table.getSelectedColumn();
                int selrow = table.getSelectedRow();
                boolean custom = (selcol != -1 && selrow != -1) && isCustomAt(KeyBindingPanel.this, selrow, selcol);
                restoreButton.setEnabled(custom);
            }
        });

        // The restore button takes all the spare width (weightx 1) but keeps its own size,
        // anchored north-east, so both buttons sit side by side at the right edge.
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weightx = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(restoreButton, gbc);
        rpcp.add(restoreButton);

        gbc.gridx = 1;
        gbc.weightx = 0.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(restoreAllButton, gbc);
        rpcp.add(restoreAllButton);
        panel.add(rpcp, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Drops the override for one cell, writes the action's original binding back into the model
     * with the listener muted, and queues that original as pending so saveBindings applies it. For
     * example, restoring column 2 removes the action from paneActions, puts
     * XMLEditorPaneUI.getOriginalBindings(action) into the cell, and stores the same value in
     * paneBindings, so the cell now renders green.
     */
    private void resetCell(int row, int col) {
        modified = true;
        Action a = (Action) table.getModel().getValueAt(row, 4);
        switch (col) {
        case 1:
            generalActions.remove(a);
            break;
        case 2:
            paneActions.remove(a);
            break;
        case 3:
            treeActions.remove(a);
            break;
        }

        Object original = getBinding(a, col);
        // Muting the listener keeps this write from being recorded again as a user override.
        updating = true;
        table.getModel().setValueAt(original, row, col);
        updating = false;

        switch (col) {
        case 1:
            generalBindings.put(a, original);
            break;
        case 2:
            paneBindings.put(a, original);
            break;
        case 3:
            treeBindings.put(a, original);
            break;
        }
    }

    /**
     * True when at least one action has an override in any of the three columns; pending restores
     * are not counted.
     */
    private boolean hasOverrides() {
        return !generalActions.isEmpty() || !paneActions.isEmpty() || !treeActions.isEmpty();
    }

    /**
     * Looks up the row's Action from column 4. Columns other than 1 to 3 never count as custom.
     */
    private boolean hasCustomBinding(int row, int col) {
        Action a = (Action) table.getModel().getValueAt(row, 4);
        switch (col) {
        case 1:
            return generalActions.containsKey(a);
        case 2:
            return paneActions.containsKey(a);
        case 3:
            return treeActions.containsKey(a);
        }
        return false;
    }

    /**
     * Same lookup as hasCustomBinding, but against the pending-restore tables, which decide the
     * green highlight.
     */
    private boolean hasPendingBinding(int row, int col) {
        Action a = (Action) table.getModel().getValueAt(row, 4);
        switch (col) {
        case 1:
            return generalBindings.containsKey(a);
        case 2:
            return paneBindings.containsKey(a);
        case 3:
            return treeBindings.containsKey(a);
        }
        return false;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Builds a lookup set: each element becomes a key with an empty-string placeholder value, and
     * duplicates collapse into one entry. Hashtable rejects null keys, so a null element throws
     * NullPointerException.
     */
    private static Hashtable keySetOf(Object[] obs) {
        Hashtable table = new Hashtable();
        for (int index = 0; index < obs.length; index++) {
            table.put(obs[index], "");
        }
        return table;
    }

    /**
     * Maps each action's NAME to the action. If two actions share a name, the later one wins.
     */
    private static Hashtable indexByName(Action[] actions) {
        Hashtable table = new Hashtable();
        for (int index = 0; index < actions.length; index++) {
            table.put(actions[index].getValue(Action.NAME), actions[index]);
        }
        return table;
    }

    /**
     * Returns null when the keymap is not a KeymapWrapper, a null keymap included, and such a cell
     * then renders as unavailable.
     */
    private static KeyStroke[][] getStrokes(Keymap keymap, Action action) {
        if (keymap instanceof KeymapWrapper) {
            return ((KeymapWrapper) keymap).getKeyStrokes(action);
        }
        return null;
    }

    /**
     * Joins the keys of one sequence with spaces and separates sequences with " / ". For [[a, b],
     * [c]] the result is "A B / C", where each letter is the GuiUtils text of that stroke. Null or
     * empty input gives "".
     */
    private static String describeStrokes(KeyStroke[][] strokes) {
        if (strokes == null || strokes.length == 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < strokes.length; i++) {
            if (i > 0) {
                buf.append(" / ");
            }
            for (int j = 0; j < strokes[i].length; j++) {
                if (j > 0) {
                    buf.append(" ");
                }
                buf.append(GuiUtils.getKeyStrokeText(strokes[i][j]));
            }
        }
        return buf.toString();
    }

    private static String describeStroke(KeyStroke stroke) {
        if (stroke == null) {
            return "";
        }
        return GuiUtils.getKeyStrokeText(stroke);
    }

    /**
     * Discards every override and pending restore held in memory and reloads from properties.
     * Clearing first matters because readBindings only adds entries to the tables.
     */
    public void reset() {
        generalBindings.clear();
        paneBindings.clear();
        treeBindings.clear();
        generalActions.clear();
        paneActions.clear();
        treeActions.clear();
        loadTable();
        modified = false;
    }

    /**
     * Refills the table from the current menu accelerators and keymaps, and reloads overrides from
     * properties. The column identifiers from applyTexts must already exist, since values are
     * written into columns up to 4.
     */
    public void loadTable() {
        updating = true;
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        XMLEditor editor = XMLEditor.getInstance();
        // These sets decide where an action can be bound: a general accelerator for default editor
        // actions, and pane or tree sequences only for actions that the pane UI or the tree
        // declares.
        Hashtable menuDefaults = keySetOf(filterBindable(editor.getDefaultActions()));
        Hashtable paneDefaults = keySetOf(filterBindable(XMLEditorPaneUI.getActions()));
        Hashtable treeDefaults = keySetOf(filterBindable(XmlElementTree.getActions()));
        Action[] menuActions = filterBindable(editor.getActions());
        Hashtable menuBindings = new Hashtable();
        MenuBuilder menuManager = editor.getMenuManager().getMenuBuilder();

        for (int index = 0; index < menuActions.length; index++) {
            KeyStroke accelerator = menuManager.getAccelerator(menuActions[index]);
            if (accelerator != null) {
                menuBindings.put(menuActions[index], accelerator);
            }
        }

        // Saved names are resolved only against bindable menu actions, so overrides for any other
        // name are silently left out of the tables.
        Hashtable nameTable = indexByName(menuActions);
        // General bindings parse to a single KeyStroke (false). Pane and tree bindings parse to
        // KeyStroke[][] (true).
        readBindings(generalActions, nameTable, "generalActions", properties, false);
        readBindings(paneActions, nameTable, "paneActions", properties, true);
        readBindings(treeActions, nameTable, "treeActions", properties, true);

        KeymapWrapper paneKeymap = XMLEditorPaneUI.getKeymap();
        KeymapWrapper treeKeymap = XmlElementTree.getSharedKeymap();

        // setNumRows fires insert or delete events, and updating is already true, so the listener
        // ignores them.
        model.setNumRows(menuActions.length);
        for (int row = 0; row < menuActions.length; row++) {
            Action action = menuActions[row];
            model.setValueAt(action.getValue(Action.NAME), row, 0);
            // A current accelerator is shown as is. A default action without one shows as unbound
            // and stays editable. Any other action gets null, which makes the cell read-only and
            // gray.
            if (menuBindings.containsKey(action)) {
                model.setValueAt(menuBindings.get(action), row, 1);
            } else if (menuDefaults.containsKey(action)) {
                model.setValueAt(UNBOUND, row, 1);
            } else {
                model.setValueAt(null, row, 1);
            }

            if (paneDefaults.containsKey(action)) {
                model.setValueAt(getStrokes(paneKeymap, action), row, 2);
            } else {
                model.setValueAt(null, row, 2);
            }

            if (treeDefaults.containsKey(action)) {
                model.setValueAt(getStrokes(treeKeymap, action), row, 3);
            } else {
                model.setValueAt(null, row, 3);
            }

            model.setValueAt(action, row, 4);
        }

        updating = false;
        // Restore All is only switched on here, never off. Loading overrides from properties is
        // enough to enable it.
        if (hasOverrides() && !restoreAllButton.isEnabled()) {
            restoreAllButton.setEnabled(true);
        }
    }

    /**
     * Persists the overrides, then applies them, then applies pending originals. The order is
     * harmless because the two sets of tables never hold the same action for the same column.
     * Overrides stay in memory afterwards; only the pending tables are cleared.
     */
    public void saveBindings() {
        if (!isModified()) {
            return;
        }

        writeProperties(generalActions, "generalActions");
        writeProperties(paneActions, "paneActions");
        writeProperties(treeActions, "treeActions");
        applyBindings(generalActions, paneActions, treeActions);
        applyBindings(generalBindings, paneBindings, treeBindings);

        generalBindings.clear();
        paneBindings.clear();
        treeBindings.clear();
        modified = false;
    }

    /**
     * Keeps actions whose "IsBindable" value is Boolean.TRUE; a missing value counts as not
     * bindable. Kept actions are moved to the front of the array passed in, so that array is
     * rewritten. The same array is returned when nothing was dropped; otherwise a trimmed copy is
     * returned.
     */
    private Action[] filterBindable(Action[] actions) {
        int size = 0;
        for (int index = 0; index < actions.length; index++) {
            Boolean isBindable = (Boolean) actions[index].getValue("IsBindable");
            if (isBindable != null && isBindable.booleanValue()) {
                actions[size++] = actions[index];
            }
        }
        if (size == actions.length) {
            return actions;
        }
        Action[] filtered = new Action[size];
        System.arraycopy(actions, 0, filtered, 0, size);
        return filtered;
    }

    /**
     * General values are single KeyStrokes, possibly the unbound sentinel, passed straight to the
     * menu builder. Pane and tree values go to the shared keymaps through applyKeymap.
     */
    private static void applyBindings(Hashtable general, Hashtable pane, Hashtable tree) {
        MenuBuilder menuManager = XMLEditor.getInstance().getMenuManager().getMenuBuilder();
        Enumeration actions = general.keys();
        while (actions.hasMoreElements()) {
            Action action = (Action) actions.nextElement();
            menuManager.setAccelerator(action, (KeyStroke) general.get(action));
        }
        applyKeymap(XMLEditorPaneUI.getKeymap(), pane);
        applyKeymap(XmlElementTree.getSharedKeymap(), tree);
    }

    /**
     * Clears all existing sequences of each action before adding the given ones, so afterwards the
     * keymap holds exactly that set. An empty array leaves the action unbound in that keymap.
     */
    private static void applyKeymap(KeymapWrapper keymap, Hashtable bindings) {
        Enumeration actions = bindings.keys();
        while (actions.hasMoreElements()) {
            Action action = (Action) actions.nextElement();
            clearKeymapAction(keymap, action);
            KeyStroke[][] parsed = (KeyStroke[][]) bindings.get(action);
            for (int index = 0; index < parsed.length; index++) {
                keymap.addBinding(parsed[index], action);
            }
        }
    }

    private static void clearKeymapAction(KeymapWrapper keymap, Action action) {
        KeyStroke[][] existing = keymap.getKeyStrokes(action);
        if (existing != null) {
            for (int index = 0; index < existing.length; index++) {
                keymap.removeBinding(existing[index], action);
            }
        }
    }

    /**
     * Writes names and combos as two parallel arrays filled from one pass over the table, so index
     * i of each array belongs to the same action. The order follows Hashtable enumeration. A
     * KeyStroke value is written as one stroke; any other value is treated as KeyStroke[][].
     */
    private void writeProperties(Hashtable bindings, String section) {
        String[] names = new String[bindings.size()];
        String[] combos = new String[names.length];
        int index = 0;
        Enumeration actions = bindings.keys();
        while (actions.hasMoreElements()) {
            Action a = (Action) actions.nextElement();
            names[index] = (String) a.getValue(Action.NAME);
            Object stroke = bindings.get(a);
            if (stroke instanceof KeyStroke) {
                combos[index] = formatStroke((KeyStroke) stroke);
            } else {
                combos[index] = formatStrokes((KeyStroke[][]) stroke);
            }
            index++;
        }

        // Keys are built from the section, for example "paneActions.names" with the prefix
        // "paneActions." and the suffix ".name".
        this.properties.setPropertyAsStringArray(section + ".names", section + ".", ".name", names);
        this.properties.setPropertyAsStringArray(section + ".combos", section + ".", ".combo", combos);
    }

    /**
     * Reads the two parallel arrays written by writeProperties and adds each resolvable action
     * with its parsed binding. Null names and names missing from the lookup are skipped. combos is
     * indexed with the same index as names, so it must be at least as long.
     */
    private static void readBindings(Hashtable bindings, Hashtable actions, String section, PropertiesSource properties,
            boolean isPane) {
        String[] names = properties.getPropertyAsStringArray(section + ".names", section + ".", ".name");
        String[] combos = properties.getPropertyAsStringArray(section + ".combos", section + ".", ".combo");
        for (int index = 0; index < names.length; index++) {
            if (names[index] != null) {
                Action action = (Action) actions.get(names[index]);
                if (action != null) {
                    bindings.put(action, parseBinding(combos[index], isPane));
                }
            }
        }
    }

    /**
     * Returns the binding an action had before any user change. For column 1 that is its first
     * menu accelerator, or the unbound sentinel when there is none; for columns 2 and 3 it comes
     * from the pane UI or tree originals. Any other column gives null.
     */
    private Object getBinding(Action action, int column) {
        switch (column) {
        case 1:
            KeyStroke[] strokes = XMLEditor.getInstance().getMenuManager().getMenuBuilder().getAccelerators(action);
            return strokes.length > 0 ? strokes[0] : UNBOUND;
        case 2:
            return XMLEditorPaneUI.getOriginalBindings(action);
        case 3:
            return XmlElementTree.getOriginalBindings(action);
        }

        return null;
    }

    /**
     * Applies saved overrides with no panel, for example before the preferences are ever opened.
     * Names are resolved against every editor action, not only bindable ones, unlike loadTable.
     */
    public static void loadBindings(PropertiesSource properties) {
        XMLEditor editor = XMLEditor.getInstance();
        Hashtable global = indexByName(editor.getActions());
        Hashtable globalBindings = new Hashtable();
        Hashtable paneBindings = new Hashtable();
        Hashtable treeBindings = new Hashtable();
        readBindings(globalBindings, global, "generalActions", properties, false);
        readBindings(paneBindings, global, "paneActions", properties, true);
        readBindings(treeBindings, global, "treeActions", properties, true);
        applyBindings(globalBindings, paneBindings, treeBindings);
    }

    /**
     * For the general column, parses one stroke list and keeps only its first stroke; an empty
     * list gives the unbound sentinel. For pane and tree, it splits on "/" and parses each part as
     * one sequence, so "a b / c" yields two sequences, [a, b] and [c].
     */
    private static Object parseBinding(String stroke, boolean isPane) {
        try {
            if (!isPane) {
                KeyStroke[] strokes = Encodings2.parseKeyStrokes(stroke);
                if (strokes.length == 0) {
                    return UNBOUND;
                } else {
                    return strokes[0];
                }
            }

            StringTokenizer st = new StringTokenizer(stroke, "/");
            String str;
            Vector v = new Vector();
            while (st.hasMoreTokens()) {
                str = st.nextToken();
                if (str != null) {
                    KeyStroke[] strokes = Encodings2.parseKeyStrokes(str);
                    v.addElement(strokes);
                }
            }

            KeyStroke[][] out = new KeyStroke[v.size()][];
            v.copyInto(out);
            return out;
        } catch (Error ex) {
            ex.printStackTrace();
        }

        if (isPane) {
            return NO_STROKES;
        }
        return UNBOUND;
    }

    private static String formatStroke(KeyStroke stroke) {
        return Encodings2.formatKeyStroke(stroke);
    }

    /**
     * Same layout as describeStrokes, but it uses Encodings2 text so that parseBinding can read
     * the result back by splitting on "/".
     */
    private static String formatStrokes(KeyStroke[][] strokes) {
        if (strokes == null || strokes.length == 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < strokes.length; i++) {
            if (i > 0) {
                buf.append(" / ");
            }
            for (int j = 0; j < strokes[i].length; j++) {
                if (j > 0) {
                    buf.append(" ");
                }
                buf.append(Encodings2.formatKeyStroke(strokes[i][j]));
            }
        }
        return buf.toString();
    }

    /**
     * Loads every visible text from resources. setColumnIdentifiers also sets the model to five
     * columns, which loadTable relies on, so this must run before the first loadTable.
     */
    protected void applyTexts() {
        ResourcesSource resources = getResources();
        border.setTitle(resources.getResourceAsString("preferences.keybindings.border.label"));
        label.setText(resources.getResourceAsString("preferences.keybindings.label"));
        unavailableText = resources.getResourceAsString("preferences.keybindings.unavailable");
        inUseLabel = resources.getResourceAsString("preferences.keybindings.in.use.binding.label");
        inUseTitle = resources.getResourceAsString("preferences.keybindings.in.use.binding.title");
        restoreButton.setText(resources.getResourceAsString("preferences.keybindings.restore.button"));
        restoreAllButton.setText(resources.getResourceAsString("preferences.keybindings.restoreall.button"));

        String[] headers = { resources.getResourceAsString("preferences.keybindings.action.column"),
                resources.getResourceAsString("preferences.keybindings.general.column"),
                resources.getResourceAsString("preferences.keybindings.pane.column"),
                resources.getResourceAsString("preferences.keybindings.tree.column"),
                resources.getResourceAsString("preferences.keybindings.desc.column") };

        DefaultTableModel model = (DefaultTableModel) table.getModel();
        model.setColumnIdentifiers(headers);
    }

    /**
     * These static forwarders give the listeners, renderer and editors access to the private
     * instance helpers of a given panel.
     */
    static boolean isCustomAt(KeyBindingPanel owner, int row, int col) {
        return owner.hasCustomBinding(row, col);
    }

    static boolean isPendingAt(KeyBindingPanel owner, int row, int col) {
        return owner.hasPendingBinding(row, col);
    }

    static KeyStroke unboundKey() {
        return UNBOUND;
    }

    static String strokeText(KeyStroke key) {
        return describeStroke(key);
    }

    static String strokesText(KeyStroke[][] strokes) {
        return describeStrokes(strokes);
    }

    static void resetCellAt(KeyBindingPanel owner, int row, int column) {
        owner.resetCell(row, column);
    }

    static boolean hasOverridesIn(KeyBindingPanel owner) {
        return owner.hasOverrides();
    }

    /**
     * Edits pane or tree sequences in a KeyGrabberDialog. Before accepting the result, it removes
     * the same sequences from other rows in the same column, once the user confirms.
     */
    class ComboCellEditor extends DefaultCellEditor {
        private ComboCellEditor() {
            // The text field only satisfies the superclass constructor; the label set just below
            // is what the table shows while editing.
            super(new JTextField());
            final JLabel label = new JLabel();
            final KeyGrabberDialog dialog = new KeyGrabberDialog(XMLEditor.getInstance().getFrame(), resources);
            editorComponent = label;
            // Editing starts on a double-click, not on a single click or typing.
            clickCountToStart = 2;

            delegate = new EditorDelegate() {
                public void setValue(Object value) {
                    final KeyStroke[][] strokes = (KeyStroke[][]) value;
                    label.setText(strokesText(strokes));
                    // The dialog is opened later because setValue runs while the table is still
                    // installing the editor. Closing the dialog with a result stops the edit;
                    // otherwise the edit is cancelled.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (dialog.editKeyStrokes(strokes)) {
                                ComboCellEditor.this.stopCellEditing();
                            } else {
                                ComboCellEditor.this.cancelCellEditing();
                            }
                        }
                    });
                }

                public Object getCellEditorValue() {
                    return dialog.getKeyStrokes();
                }

                // Checks other rows in the edited column for any of the new sequences and, if the
                // user agrees, removes them there. Returning false after cancelling leaves the
                // cell's old value in place.
                public boolean stopCellEditing() {
                    KeyStroke[][] strokes = (KeyStroke[][]) getCellEditorValue();
                    int editRow = KeyBindingPanel.this.table.getEditingRow();
                    int editCol = KeyBindingPanel.this.table.getEditingColumn();

                    TableModel model = KeyBindingPanel.this.table.getModel();
                    // rows whose combos clash with the new ones, mapped to their remaining combos
                    IntKeyTable inUse = new IntKeyTable();
                    // The edited row is skipped, and so are unavailable (null) cells.
                    for (int ind1 = 0; ind1 < model.getRowCount(); ind1++) {
                        if (ind1 == editRow) {
                            continue;
                        }
                        KeyStroke[][] values = (KeyStroke[][]) model.getValueAt(ind1, editCol);
                        if (values == null) {
                            continue;
                        }
                        Vector vec = null;
                        // vec is created at the first matching sequence and back-filled with the
                        // earlier ones. Example: the row has [A, B, C] and the new set is [B]; A
                        // adds nothing, B creates vec with A, and C is appended, so the row maps
                        // to [A, C].
                        for (int ind2 = 0; ind2 < values.length; ind2++) {
                            KeyStroke[] value = values[ind2];
                            boolean matched = false;
                            for (int ind3 = 0; ind3 < strokes.length; ind3++) {
                                if (Encodings2.sameKeyStrokes(strokes[ind3], value)) {
                                    matched = true;
                                    break;
                                }
                            }

                            if (matched) {
                                if (vec == null) {
                                    vec = new Vector();
                                    for (int ind3 = 0; ind3 < ind2; ind3++) {
                                        vec.addElement(values[ind3]);
                                    }
                                }
                            } else {
                                if (vec != null) {
                                    vec.addElement(value);
                                }
                            }
                        }
                        if (vec != null) {
                            KeyStroke[][] output = new KeyStroke[vec.size()][];
                            vec.copyInto(output);
                            inUse.putValue(ind1, output);
                        }
                    }

                    if (!inUse.isEmpty()) {
                        int result = JOptionPane.showOptionDialog(KeyBindingPanel.this,
                                KeyBindingPanel.this.inUseLabel, KeyBindingPanel.this.inUseTitle,
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
                        // OK_CANCEL_OPTION dialogs report OK as 0, the same value as YES_OPTION.
                        if (result == JOptionPane.YES_OPTION) {
                            Enumeration keys = inUse.keys();
                            while (keys.hasMoreElements()) {
                                Integer r = (Integer) keys.nextElement();
                                // These writes go through the model with updating false, so the
                                // listener records each trimmed row as a user override.
                                model.setValueAt((KeyStroke[][]) inUse.get(r), r.intValue(), editCol);
                            }
                        } else {
                            ComboCellEditor.this.fireEditingCanceled();
                            return false;
                        }
                    }

                    ComboCellEditor.this.fireEditingStopped();
                    return true;
                }
            };
        }
    }

    /**
     * Edits the single general accelerator with a KeyStroke recorder, and unbinds another row that
     * already uses the same stroke once the user confirms.
     */
    class GrabberEditor extends DefaultCellEditor {
        private GrabberEditor() {
            super(new JTextField());
            final KeyStrokeRecorder grabber = new KeyStrokeRecorder(1);
            editorComponent = grabber;
            clickCountToStart = 2;

            delegate = new EditorDelegate() {
                public void setValue(Object value) {
                    // The unbound sentinel is shown as an empty recorder.
                    if (value == unboundKey()) {
                        grabber.setKeyStroke((KeyStroke) null);
                    } else {
                        grabber.setKeyStroke((KeyStroke) value);
                    }
                    // Focus is requested later so that key presses reach the recorder once it is
                    // inside the table.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            grabber.grabFocus();
                        }
                    });
                }

                // An empty recorder maps back to the unbound sentinel, so the cell never receives
                // null, which would lock it as unavailable.
                public Object getCellEditorValue() {
                    KeyStroke stroke = grabber.getKeyStroke();
                    if (stroke == null) {
                        return unboundKey();
                    }
                    return stroke;
                }

                public boolean stopCellEditing() {
                    KeyStroke stroke = (KeyStroke) getCellEditorValue();

                    // Clearing a binding cannot clash, so it is accepted without a check.
                    if (stroke == unboundKey()) {
                        GrabberEditor.this.fireEditingStopped();
                        return true;
                    }

                    int editRow = KeyBindingPanel.this.table.getEditingRow();
                    int editCol = KeyBindingPanel.this.table.getEditingColumn();

                    TableModel model = KeyBindingPanel.this.table.getModel();
                    // Stops at the first other row holding an equal stroke. On OK, that row
                    // becomes unbound, and the listener records this as an override.
                    for (int ind = 0; ind < model.getRowCount(); ind++) {
                        if (ind == editRow) {
                            continue;
                        }
                        KeyStroke str = (KeyStroke) model.getValueAt(ind, editCol);
                        if (str != null && str.equals(stroke)) {
                            int result = JOptionPane.showOptionDialog(KeyBindingPanel.this,
                                    KeyBindingPanel.this.inUseLabel, KeyBindingPanel.this.inUseTitle,
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
                            if (result == JOptionPane.YES_OPTION) {
                                model.setValueAt(unboundKey(), ind, editCol);
                                break;
                            } else {
                                GrabberEditor.this.fireEditingCanceled();
                                return false;
                            }
                        }
                    }

                    GrabberEditor.this.fireEditingStopped();
                    return true;
                }
            };

            // EditorDelegate is an ActionListener that stops editing, so an action event from the
            // recorder ends the edit and runs the clash check above.
            grabber.addActionListener(delegate);
        }
    }
}
