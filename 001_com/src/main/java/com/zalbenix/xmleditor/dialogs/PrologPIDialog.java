package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * PrologPIDialog enables the editing of Prolog PI of loaded XML document.
 */
public class PrologPIDialog extends JDialog implements ActionListener, LocaleListener, UILafActionListener {
    /** The Add command.
     */
    public final static String CMD_ADD = "add";
    /** The Delete command.
     */
    public final static String CMD_DEL = "delete";
    /** Default PI information for adding quickly a xml-stylesheet PI.
     */
    public final static String STYLESHEETPI_SKELETON = "spi";
    /** Default PI information for adding quickly an alternate xml-stylesheet PI.
     */
    public final static String ALTSTYLESHEETPI_SKELETON = "altspi";
    /** Default DATA for XSL processing.
     */
    public final static String STYLEHEETPI_DATA = "title=\"...\" type=\"text/css\" href=\"...\"";
    /** Default DATA for alternate XSL processing.
     */
    public final static String ALTERNATE_STYLEHEETPI_DATA = "title=\"...\" type=\"text/css\" href=\"...\"  alternate=\"yes\"";   public final static String MORPHON_WHITESPACE_PI = "morphon-whitespace";
    

	/** The min size.
     */
    protected Dimension mysize = new Dimension(450, 220);
    
    /** The current document.
     */
    protected EditorDocument curDoc;

    /* the GUI elements */

    /** The main list panel.
     */
    JPanel listPanel;
    /** The main scroll pane.
     */
    JScrollPane listScrollPane;
    /** The JList having the PI.
     */
    JList piList;
    /** The menubar.
     */
    JMenuBar menuBar;
    /** The Ok button.
     */
    JButton okButton;
    /** The Cancel buttuon.
     */
    JButton cancelButton;
    /** The target label.
     */
    JLabel targetLabel;
    /** The data label.
     */
    JLabel dataLabel;
    /** The target field.
     */
    JTextField targetField;
    /** The data text area.
     */
    JTextArea dataArea;

    /** The list model of <code>PIInfo</code>s.
     */
    DefaultListModel piListModel;

    /** The current <code>PIInfo</code> being selected.
     */
    PIInfo selectedPI;

    /** Constructor - creates a PrologPIDialog.
     *
     */
    public PrologPIDialog(Frame parent, boolean modal) {

        // The title is read from the resource bundle here and read again from the same key in
        // localeChanged, so both places must use the same key.
        super(parent, ResourceManager.getResourceString("editprologpiframe.dialogtitle"), modal);

        getContentPane().setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEtchedBorder());
        // The list sits in WEST, so it gets only its preferred width (set by the prototype cell
        // value). The edit panel in CENTER takes the rest.
        mainPanel.add(buildListPanel(), BorderLayout.WEST);
        mainPanel.add(buildEditPanel(), BorderLayout.CENTER);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        // The menubar goes into the content pane at NORTH, not through setJMenuBar, so
        // localeChanged can remove it and build a new one.
        createMenubar();

        setLocationRelativeTo(parent);
        // The size is always mysize (450x220), because getMinimumSize returns that field.
        setSize(getMinimumSize());
        setHelpInfo();

    }

    /** This will set the Dialog's minimum size.
     *
     * @return the minimum Dimension
     */
    public Dimension getMinimumSize() {
        // This returns the field itself, not a copy, so a caller that changes the returned
        // Dimension changes the dialog's size too.
        return mysize;
    }

    /** This will set the Dialog's minimum size.
     * @return the minimum Dimension
     */
    public Dimension getPreferredSize() {
        // Preferred equals minimum, so pack() in afterLAFAction also yields 450x220.
        return getMinimumSize();
    }

    /** createMenubar
     */
    protected void createMenubar() {
        menuBar = new JMenuBar();
        // localeChanged removes this bar from the content pane before calling createMenubar again,
        // so only one bar stays in NORTH.
        getContentPane().add(menuBar, BorderLayout.NORTH);

        JMenu menuMenu = new JMenu(ResourceManager.getResourceString("editprologpiframe.editmenulabel"));
        menuBar.add(menuMenu);

        JMenuItem addMenu = new JMenuItem(ResourceManager.getResourceString("editprologpiframe.menuaddlabel"));
        // actionPerformed dispatches on these command constants, so each menu item must use the
        // matching constant.
        addMenu.setActionCommand(CMD_ADD);
        addMenu.addActionListener(this);
        menuMenu.add(addMenu);

        JMenuItem delMenu = new JMenuItem(ResourceManager.getResourceString("editprologpiframe.menudellabel"));
        delMenu.setActionCommand(CMD_DEL);
        delMenu.addActionListener(this);
        menuMenu.add(delMenu);

        menuMenu.addSeparator();

        JMenuItem spMenu = new JMenuItem(ResourceManager.getResourceString("editprologpiframe.menuspilabel"));
        spMenu.setActionCommand(STYLESHEETPI_SKELETON);
        spMenu.addActionListener(this);
        menuMenu.add(spMenu);

        JMenuItem altspMenu = new JMenuItem(ResourceManager.getResourceString("editprologpiframe.menualtspilabel"));
        altspMenu.setActionCommand(ALTSTYLESHEETPI_SKELETON);
        altspMenu.addActionListener(this);
        menuMenu.add(altspMenu);
    }

    /** Contruct the main PI list panel.
     *
     * @return the panel of the PI list
     */
    JPanel buildListPanel() {

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        piList = new JList();
        // Single selection means getSelectedValue gives at most one PIInfo, which matches the one
        // selectedPI that is being edited.
        piList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The prototype fixes the cell width at twenty characters, so the list column does not
        // resize as targets get longer or shorter.
        piList.setPrototypeCellValue("12345678901234567890");
        listScrollPane = new JScrollPane(piList);
        listScrollPane.setBorder(BorderFactory.createEtchedBorder());
        piListModel = new DefaultListModel();
        piList.setModel(piListModel);

        // When the model becomes empty, this records the scroll pane's preferred size and lays it
        // out again. Later additions re-layout only once such a size has been recorded.
        piList.getModel().addListDataListener(new ListDataListener() {

            Dimension preferredSize;

            void updateListLayout() {
                if (piList.getModel().getSize() == 0) {
                    preferredSize = listScrollPane.getPreferredSize();
                    listScrollPane.doLayout();
                } else if (piList.getModel().getSize() > 0 && preferredSize != null) {
                    listScrollPane.doLayout();
                }
            }

            public void contentsChanged(ListDataEvent e) {
                updateListLayout();
            }

            public void intervalAdded(ListDataEvent e) {
                updateListLayout();
            }

            public void intervalRemoved(ListDataEvent e) {
                updateListLayout();
            }
        });

        piList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                // Intermediate events from a drag are ignored. Only the final selection saves and
                // reloads the fields.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                JList list = (JList) e.getSource();
                // An empty selection only clears the fields; selectedPI keeps its old entry.
                if (list.isSelectionEmpty()) {
                    clearAll();
                } else {
                    // The order matters: saveEdits writes the fields into the previous selectedPI,
                    // then refreshEdits switches selectedPI and loads the new entry. Swapped, the
                    // pending edits would be lost.
                    saveEdits();
                    refreshEdits();
                }

            }
        });


        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 0;
        gbl.setConstraints(listScrollPane, gbc);

        listPanel = new JPanel(new BorderLayout());
        listPanel.add(BorderLayout.CENTER, listScrollPane);

        return listPanel;
    }

    /** Construct the PanelInfo edit panel.
     *
     * @return the constructed panel
     */
    JPanel buildEditPanel() {
        JPanel notePanel = new JPanel();
        // Zero rows with one column gives a single column with one row per label.
        notePanel.setLayout(new GridLayout(0, 1));
        targetLabel = new JLabel(ResourceManager.getResourceString("editprologpiframe.targetlabel"));
        notePanel.add(targetLabel);

        dataLabel = new JLabel(ResourceManager.getResourceString("editprologpiframe.datalabel"));
        notePanel.add(dataLabel);

        // This panel will group the stack of labels
        JPanel nameValuePanel = new JPanel();
        nameValuePanel.setLayout(new BorderLayout());
        // The labels go in NORTH so they stay at the top and do not stretch to the panel's height.
        nameValuePanel.add(notePanel, BorderLayout.NORTH);

        JPanel dataPanel = new JPanel();
        dataPanel.setLayout(new BorderLayout());

        targetField = new JTextField();
        // The target takes one line at the top, and the data area below it takes the remaining
        // space.
        dataPanel.add(targetField, BorderLayout.NORTH);

        dataArea = new JTextArea();
        // The data wraps at word boundaries, so long data needs no horizontal scrolling.
        dataArea.setLineWrap(true);
        dataArea.setWrapStyleWord(true);

        JScrollPane scrollPane = new JScrollPane(dataArea);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());

        dataPanel.add(scrollPane, BorderLayout.CENTER);

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEtchedBorder());
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(nameValuePanel, BorderLayout.WEST);
        mainPanel.add(dataPanel, BorderLayout.CENTER);

        return mainPanel;
    }

    /** Construct the Buttons panel.
     *
     * @return The panel
     */
    JPanel buildButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 8));

        okButton = new JButton(ResourceManager.getResourceString("editprologpiframe.okbutton"));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // Edits to the entry on screen are saved before committing, so they are part of
                // what reaches the document.
                saveEdits();
                commitChanges();
                // take care of the STYLESHEET MENU
                XMLEditor.getInstance().takeCareOfStyleSheetMenu(getDocument());

                // With selectedPI null, a later saveEdits returns without writing into an entry.
                selectedPI = null; // unselect PI
                dispose();
            }
        }
        );

        buttonPanel.add(okButton);

        cancelButton = new JButton(ResourceManager.getResourceString("editprologpiframe.cancelbutton"));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // Cancel commits nothing to the document. Field text not yet saved into a PIInfo
                // is dropped.
                selectedPI = null; // unselect PI
                dispose();
            }
        }
        );
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }



    /** Inherited, will refresh the pop-up menus and labels
     */
    public void localeChanged(LocaleEvent e) {

        // Help is unregistered while labels and the menubar are rebuilt, then registered again at
        // the end.
        disableHelpInfo();

        this.setTitle(ResourceManager.getResourceString("editprologpiframe.dialogtitle"));
        okButton.setText(ResourceManager.getResourceString("editprologpiframe.okbutton"));
        cancelButton.setText(ResourceManager.getResourceString("editprologpiframe.cancelbutton"));
        targetLabel.setText(ResourceManager.getResourceString("editprologpiframe.targetlabel"));
        dataLabel.setText(ResourceManager.getResourceString("editprologpiframe.datalabel"));
        // The old bar has to be removed before createMenubar adds a new one at NORTH.
        if (menuBar != null) {
            getContentPane().remove(menuBar);
        }
        createMenubar();

        setHelpInfo();
    }

    /** Inherited, nothing done.
     */
    public void beforeLAFAction() {}

    /** Inherited, this will refresh the look and feel of all components.
     */
    public void afterLAFAction() {
        // This reinstalls the UI delegates for the new look and feel. pack() then sizes to the
        // preferred size, which is mysize.
        SwingUtilities.updateComponentTreeUI(this); /* updating all components */
        validate();
        pack();
    }

    /** Clear all fields.
     */
    protected void clearAll() {
        targetField.setText(null);
        dataArea.setText(null);
    }

    /** This returns the current document.
     *
     * @return the current document
     */
    public EditorDocument getDocument() {
        return curDoc;
    }

    /** Sets the current <code>EditorDocument</code>.
     */
    public void setXMLDocument(EditorDocument xmldoc) {
        curDoc = xmldoc;

        if (curDoc != null) {
            // Each entry of getErrors() must be a SystemIdentified, or the cast throws
            // ClassCastException. The system id becomes the target and the public id becomes the
            // data. With a null document the list is left as it is.
            Vector infos = curDoc.getErrors();
            Vector pis = new Vector();
            for (int i = 0; i < infos.size(); i++) {
                SystemIdentified si = (SystemIdentified) infos.elementAt(i);
                pis.addElement(createPIInfo(si.getSystemId(),
                        si.getPublicId()));
            }
            setPrologPIList(pis);
        }// end curDoc != null;
    }

    /** This sets the list.
     *
     */
    public void setPrologPIList(Vector list) {
        // This replaces the whole list. After it, the first entry is selected and shown, or the
        // fields are cleared when the list is empty.
        piListModel.removeAllElements();

        for (int i = 0; i < list.size(); i++) {
            // Every element of the vector must be a PIInfo.
            piListModel.addElement((PIInfo) list.elementAt(i));
        }
        if (piListModel.getSize() != 0) {
            piList.setSelectedValue(piListModel.firstElement(), true);
        }
        refreshEdits();
    }

    /** This will commit the attributes to the document.
     *
     * This only takes String data.
     */
    protected void commitChanges() {
        // With no document nothing is committed. Otherwise each entry's target and data go to
        // createAttribute after the document is normalized.
        if (getDocument() != null) {
            Vector newPIs = getPrologPIList();
            Vector PIs = new Vector();

            getDocument().normalize();
            for (int i = 0; i < newPIs.size(); i++) {
                PIInfo entry = (PIInfo) newPIs.elementAt(i);
                getDocument().createAttribute(entry.getTarget(), entry.getData());
            }
        }
    }

    /** Returns the result vector of PIInfo data <code>PIInfo</code>.
     */
    public Vector getPrologPIList() {
        Vector vector = new Vector();

        // Only the Vector is new. It holds the same PIInfo objects as the model, so changing them
        // changes the list.
        for (int i = 0; i < piListModel.getSize(); i++) {
            vector.addElement(piListModel.getElementAt(i));
        }
        return vector;
    }

    /** Interite from <code>ActionListener</code>, this will add a new PI, delete a PI, or add one
     * of the xsl stylesheet presets.
     *
     * @param event dialog command
     */
    public void actionPerformed(ActionEvent event) {

        String command = event.getActionCommand();

        // This dispatches on the command strings set on the menu items in createMenubar.
        if (command == CMD_ADD) {
            addANewPI();
        } else if (command == CMD_DEL) {
            deletePI();
        } else if (command == STYLESHEETPI_SKELETON) {
            // Both presets use the target xml-stylesheet. The alternate one differs only by
            // alternate="yes" in its data.
            String sp = "xml-stylesheet";
            reallyAddNewPI(sp, STYLEHEETPI_DATA);
        } else if (command == ALTSTYLESHEETPI_SKELETON) {
            String sp = "xml-stylesheet";
            reallyAddNewPI(sp, ALTERNATE_STYLEHEETPI_DATA);
        }
    }

    /** This will add a new PI by asking prompting the user for the new PI's target.
     */
    protected void addANewPI() {
        String ans = JOptionPane.showInputDialog(
                getContentPane(),
                ResourceManager.getResourceString("editprologpiframe.addpi.question"),
                ResourceManager.getResourceString("editprologpiframe.addpi.title"),
                JOptionPane.QUESTION_MESSAGE);

        // null means the prompt was cancelled. Only the exact empty string is rejected, so a
        // target made only of spaces is accepted.
        if (ans == null) {
            return; /* this will return if cancelled */
        } else if (ans.equals("")) {
            JOptionPane.showMessageDialog(getContentPane(),
                    ResourceManager.getResourceString("editprologpiframe.addpi.noname"));
            return;
        }
        // A PI added by name starts with empty data.
        reallyAddNewPI(ans, "");
    }

    /** Add a PI.
     *
     * @param name name of the pi
     * @param data data of the pi
     */
    protected void reallyAddNewPI(String name, String data) {
        // The current fields are saved first, because selecting the new entry moves selectedPI
        // away from the one being edited.
        saveEdits();
        PIInfo pi = new PIInfo(name, data);
        piListModel.addElement(pi);
        // Passing true also scrolls the list so the new entry is visible.
        piList.setSelectedValue(pi, true);
        refreshEdits();
    }
    /** Enable help for this dialog.
     */
    protected void setHelpInfo() {
        HelpFrame.getInstance().enableHelpKey(this, "edit.prolog.pi");
    }
    
    /** Disable help for this dialog.
     */
    protected void disableHelpInfo(){
        HelpFrame.getInstance().disableHelpKey(this);
    }

    /** Delete a PI from the list.
     */
    protected void deletePI() {
        // This is null when nothing is selected; the user is told to select an entry.
        PIInfo pi = getSelectedPI();
        if (pi == null) {
            JOptionPane.showMessageDialog(getContentPane(),
                    ResourceManager.getResourceString("editprologpiframe.select.one"));
            return;
        }

        if (JOptionPane.showConfirmDialog(getContentPane(),
                ResourceManager.getResourceString("editprologpiframe.delpi.question")
                + ": " + pi.getTarget(),
                ResourceManager.getResourceString("editprologpiframe.delpi.title"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // PIInfo does not override equals, so this removes by identity. Afterwards the first
            // remaining entry is selected, or the fields are cleared when none remain.
            piListModel.removeElement(pi);
            if (piListModel.getSize() != 0) {
                piList.setSelectedValue(piListModel.firstElement(), true);
            }
            refreshEdits();
        }
    }

    /** This will return the PI selected.
     *
     * @return the PIInfo itself.
     */
    private PIInfo getSelectedPI() {
        if (piList.isSelectionEmpty()) {
            return null;
        }
        return (PIInfo) piList.getSelectedValue();
    }

    /** This will refresh edit fields.
     */
    private void refreshEdits() {
        // selectedPI is always taken again from the list selection, never kept from before.
        selectedPI = getSelectedPI();
        if (selectedPI == null) {
            targetField.setText("");
            dataArea.setText("");
        } else {
            targetField.setText(selectedPI.getTarget());
            dataArea.setText(selectedPI.getData());
        }
    }

    /** This will save current edits.
     */
    private void saveEdits() {
        // With no entry selected there is nothing to write into.
        if (selectedPI == null) {
            return;
        }

        // An empty field leaves the stored value unchanged. This also keeps the fields emptied by
        // clearAll from overwriting an entry on the next save.
        if (targetField.getText() != null
                && targetField.getText().length() != 0) {
            selectedPI.setTarget(targetField.getText());
        }
        if (dataArea.getText() != null
                && dataArea.getText().length() != 0) {
            selectedPI.setData(dataArea.getText());
        }
    }

    /** This allows external parties to create different kinds of <code>PIInfo</code>.
     *
     * @param target the PI's target
     * @param data the PI's data
     * @return the new PIInfo
     */
    public PIInfo createPIInfo(String target, String data) {
        // setXMLDocument builds its entries through this method, so a subclass that overrides it
        // changes the type of every loaded entry.
        return new PIInfo(target, data);
    }

    /** A simple PIInfo helping class.
     * PIInfo class for PIs.
     */
    public class PIInfo {
        /** PI target.
         */
        protected String target;
        /** PI data.
         */
        protected String data;

        /** constructor.
         */
        public PIInfo(String target, String data) {
            this.target = target;
            this.data = data;
        }

        /** toString.
         */
        @Override
        public String toString() {
            // JList's default renderer shows toString, so each cell shows the PI's target.
            return target;
        }

        /** get target.
         */
        public String getTarget() {
            return target;
        }

        /** set target.
         */
        public void setTarget(String s) {
            target = s;
        }

        /** get data.
         */
        public String getData() {
            return data;
        }

        /** set data.
         */
        public void setData(String s) {
            this.data = s;
        }
    }

}
