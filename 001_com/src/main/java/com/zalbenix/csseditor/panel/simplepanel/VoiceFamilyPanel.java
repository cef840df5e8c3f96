/*
 * Adds and edits voice-family entries for a FamilyPanel through a modal dialog. The dialog is
 * created on first use and reused. It offers the lookup's values for the property and mode in a
 * searchable list. Choosing several rows writes them comma-joined into a text area, and typing
 * there clears the list choice instead. OK or Enter stores the trimmed text, and getVoiceFamily
 * splits it at commas into the array returned to FamilyPanel; it returns null when the dialog is
 * cancelled or the text is empty. The dialog also follows locale and look-and-feel changes.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VoiceFamilyPanel extends FamilyPanel {

    private AddVoiceFamilyDialog addDialog;
    private MorphonValues lookup = MorphonValues.getInstance();

    public VoiceFamilyPanel(String propertyName) {
        super(propertyName);
    }

    public VoiceFamilyPanel(CSSEditor mediator, String propertyName) {
        super(mediator, propertyName);
    }

    // retrieve the information from the user
    protected Object[] promptNewValues() {
        // The dialog and its value list are built only on the first prompt; later prompts reuse
        // both.
        if (addDialog == null)
            addDialog = new AddVoiceFamilyDialog(owner.getFrame(), buildValueList());
        // The dialog is modal, so show returns only after it is closed, and the result is read
        // afterwards.
        addDialog.show(null);
        return addDialog.getVoiceFamily();
    }

    // edit value
    protected Object[] promptEditValue(Object value) {
        if (addDialog == null)
            addDialog = new AddVoiceFamilyDialog(owner.getFrame(), buildValueList());
        // The current value's text is preloaded so it can be edited or matched against a list row.
        addDialog.show(value.toString());
        return addDialog.getVoiceFamily();
    }

    private DefaultListModel buildValueList() {
        DefaultListModel model = new DefaultListModel();
        // The property's name and the current editor mode select which voice values are offered.
        String[] families = lookup.getValues(property.getName(), CSSEditor.getMode());
        for (int i = 0; i < families.length; i++)
            model.addElement(families[i]);

        return model;
    }

    private class AddVoiceFamilyDialog extends JDialog implements LocaleListener, UILafActionListener {

        private JLabel instructionLabel;
        private SearchableSortedList voiceList;
        private JTextArea textArea;
        private JButton okButton;
        private JButton cancelButton;

        /**
         * Null means the dialog was cancelled or nothing was entered; it is cleared on every show.
         */
        private String result = null;
        private JLabel brandLabel = new JLabel("Acme StyleEditor");

        /**
         * Set while the text area clears the list selection, so the selection listener does not
         * wipe the text being typed.
         */
        private boolean ignoreSelection = false;

        public AddVoiceFamilyDialog(Frame owner, DefaultListModel values) {
            super(owner, CssEditorResources.getResourceString("VOICE_FAMILY_ADD_TITLE"), true);

            instructionLabel = new JLabel(CssEditorResources.getResourceString("VOICE_FAMILY_ADD_LABEL"));
            voiceList = new SearchableSortedList(values);
            // Multiple rows may be chosen; their values are joined with commas below.
            voiceList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            textArea = new JTextArea();

            cancelButton = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
            okButton = new JButton(CssEditorResources.getResourceString("VOICE_FAMILY_ADD_BTT"));

            addListeners();

            // The reused dialog registers for locale and look-and-feel events once, at
            // construction.
            CSSEditor.addLocaleChangeListener(this);
            CSSEditor.addLAFActionListener(this);
        }

        private void addListeners() {

            voiceList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent lse) {
                    if (ignoreSelection) return;

                    // The text area is rebuilt from the whole selection each time; for example,
                    // choosing rows a and b gives "a,b" with no spaces.
                    textArea.setText("");

                    if (!voiceList.isSelectionEmpty()) {
                        Object[] selectValues = voiceList.getSelectedValues();

                        for (int i = 0; i < selectValues.length; i++) {
                            textArea.append(selectValues[i].toString());
                            if (i < selectValues.length-1)
                                textArea.append(",");
                        }
                        okButton.setEnabled(true);
                    } else {
                        okButton.setEnabled(false);
                    }
                }
            });

            voiceList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    // A button-1 double-click accepts through the OK button's action.
                    if (me.getClickCount() == 2 && (me.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
                        okButton.doClick();
                }
            });

            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    result = null;
                    dispose();
                }
            });

            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // OK may store "", which getVoiceFamily then reports as null.
                    result = textArea.getText().trim();
                    dispose();
                }
            });

            voiceList.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent ke) {
                    if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                        result = textArea.getText().trim();
                        // Enter on the list maps blank text to null directly; Escape below
                        // cancels.
                        if (result.equals(""))
                            result = null;
                        dispose();
                        ke.consume();
                    } else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        result = null;
                        dispose();
                        ke.consume();
                    }
                }
            });

            textArea.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent ke) {
                // Enter in the text area commits the typed text; any other key release drops the
                // list selection and enables OK only for non-blank text.
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                        result = textArea.getText().trim();
                        dispose();
                        ke.consume();
                    } else {
                        ignoreSelection = true;
                        voiceList.clearSelection();
                        ignoreSelection = false;
                        if (textArea.getText().trim().equals(""))
                            okButton.setEnabled(false);
                        else
                            okButton.setEnabled(true);
                    }
                }
            });

            JPanel buttonsPanel = new JPanel();
            buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttonsPanel.add(okButton);
            buttonsPanel.add(cancelButton);

            // Enter in components that don't consume it triggers OK.
            this.getRootPane().setDefaultButton(okButton);

            Container content = getContentPane();
            GridBagLayout gbl = new GridBagLayout();
            content.setLayout(gbl);
            GridBagConstraints c = new GridBagConstraints();
            Insets insets = new Insets(5, 5, 5, 5);
            c.insets = insets;
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weighty = 0;
            c.weightx = 1;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            gbl.setConstraints(instructionLabel, c);
            content.add(instructionLabel);

            c.gridy++;
            // Only the list row gets vertical weight and fills both ways, so it absorbs extra
            // height; the label, text area and buttons keep their natural height.
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;

            JScrollPane pane = new JScrollPane(voiceList);
            gbl.setConstraints(pane, c);
            content.add(pane);

            c.gridy++;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            gbl.setConstraints(textArea, c);
            content.add(textArea);

            c.gridy++;
            gbl.setConstraints(buttonsPanel, c);
            content.add(buttonsPanel);

            this.setSize(this.getPreferredSize());
        }

        /**
         * The stored text is cut at each comma with no trimming of pieces; for example, "a, b,"
         * gives ["a", " b", ""].
         */
        public String[] getVoiceFamily() {
            if (result == null || result.equals(""))
                return null;
            int i = result.indexOf(",");
            // very primitive, parsing routine...
            Vector array = new Vector();
            while (i != -1) {
                String append = result.substring(0, i);
                // result is shortened as the loop runs, so after this call it holds only the last
                // piece and a second call returns just that piece.
                result = result.substring(i+1);
                array.addElement(append);
                i = result.indexOf(",");
            }
            array.addElement(result);

            String[] returnArray = new String[array.size()];
            for (i = 0; i < array.size(); i++)
                returnArray[i] = array.elementAt(i).toString();

            return returnArray;
        }

        public void show(String selectedEntry) {
            // Each opening starts uncommitted with no list choice, so an earlier selection does
            // not carry over.
            result = null;
            voiceList.clearSelection(); // reset incase we open another's selected index?
            // size the dialog to its preferred size
            this.setSize(this.getPreferredSize());
            // Ask the list of voices to select the ones in the existing selection
            if (selectedEntry != null) {
                textArea.setText(selectedEntry);
                this.setTitle(CssEditorResources.getResourceString("VOICE_FAMILY_MODIFY_TITLE")); // set title
                // Only an entry equal to one whole row is selected; text such as "a,b" matches no
                // row and stays only in the text area.
                voiceList.setSelectedValue(selectedEntry, true);
            } else {
                // reset
                textArea.setText("");
                this.setTitle(CssEditorResources.getResourceString("VOICE_FAMILY_ADD_TITLE")); // set title
            }

            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // getSize returns a copy, so the clamping below only affects the centring position,
            // not the dialog's size.
            Dimension size = getSize();

            if (size.height > dim.height)
                size.height = dim.height;
            if (size.width > dim.width)
                size.width = dim.width;

            // For example, a 300 by 400 dialog on a 1280 by 1024 screen is placed at 490, 312.
            setLocation((dim.width - size.width) / 2, (dim.height - size.height) / 2);
            super.show();
        }

        public Dimension getMaximumSize() {
            // Maximum and preferred size are both fixed at 300 by 400, and every resize here uses
            // that preferred size.
            return new Dimension(300, 400);
        }

        // Preferred size is the same as the maximum size
        public Dimension getPreferredSize() {
            return new Dimension(300, 400);
        }

        public void beforeLAFAction() {
        }

        public void afterLAFAction() {
            // update components
            SwingUtilities.updateComponentTreeUI(this);
            this.validate(); // validate actually goes and uses the layout system to cause the new UI to take affect.
            this.setSize(this.getPreferredSize()); // also reseize the dialog
        }

        public void localeChanged(LocaleEvent le) {
            // The title always switches to the modify text here; show sets the matching add or
            // modify title at the next opening.
            this.setTitle(CssEditorResources.getResourceString("VOICE_FAMILY_MODIFY_TITLE")); // set title
            instructionLabel.setText(CssEditorResources.getResourceString("VOICE_FAMILY_ADD_LABEL"));
            cancelButton.setText(CssEditorResources.getResourceString("GENERIC_CANCEL"));
            okButton.setText(CssEditorResources.getResourceString("VOICE_FAMILY_ADD_BTT"));
        }
    }
}
