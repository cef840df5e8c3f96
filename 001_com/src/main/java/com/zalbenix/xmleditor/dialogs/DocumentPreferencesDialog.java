/*
 * Edits the XML output settings held in one DocumentSettings object: end-of-line style,
 * indentation type and amount, maximum line length, automatic stylesheet PI update, system id
 * handling and four serializer print flags. buildSettingsPanel creates the widgets,
 * setLocalizedResources fills in their texts and combobox models, initSettings copies the stored
 * values into the widgets, and applySettings copies them back. applySettings sets isChanged only
 * for values that differ. Widgets and combobox models must exist before setDocumentProperties is
 * called, because initSettings selects combobox entries by position and uses every widget. The
 * overrideDefaults checkbox decides whether the document keeps its own values or is reset to the
 * defaults.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.dialogs.AbstractSettingsDialog;
import com.zalbenix.text.DocumentSettings;
import com.zalbenix.ui.ContentPanel;
import com.zalbenix.ui.IntegerField;
import com.zalbenix.ui.TitledPanel;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
  * Sets a number of preferences (regarding XML) for the XML document. These override
  * the default XML settings.
  * The properties only belong to the current active document but do not influence other
  * documents.
  */
public class DocumentPreferencesDialog extends AbstractSettingsDialog {

    public static final boolean DEBUG = false;

    /**
     * Entries are positions 0 to 3 (platform, DOS, Unix, Mac), and the selected position itself is
     * stored as the end-of-line type.
     */
    protected JComboBox xmlEOLTypeCombobox;
    protected JLabel xmlEOLTypeLabel;

    /**
     * Kept as a field so that setLocalizedResources can give the whitespace group a new title when
     * the locale changes.
     */
    protected TitledBorder xmlWhiteSpacesBorder;
    /**
     * Entry 0 means no whitespace handling, and for it both XmlWhitespaceItemListener and
     * initSettings disable the amount field.
     */
    protected JComboBox xmlWhitespacesTypeCombobox;
    protected IntegerField xmlWhitespacesAmountNumberfield;
    protected IntegerField xmlMaxLineLengthField;
    protected JLabel xmlWhitespacesTypeLabel;
    protected JLabel xmlWhitespacesAmountLabel;
    protected JLabel xmlMaxLineLengthLabel;

    protected JCheckBox xmlStylesheetAutoCheckBox;
    protected JLabel xmlRelativeSystemIdLabel;
    protected JComboBox xmlRelativeSystemIdCombobox;
    
    protected JCheckBox printFixedAttributesBox;
    protected JCheckBox printEmptyTagsBox;
    protected JCheckBox printAttributesSortedBox;
    protected JCheckBox printDefaultValuesAttributesBox;
    
    /**
     * Master switch for the whole group. When it is selected, applySettings writes the widgets to
     * the document settings; when it is cleared, the settings are reset to defaults. Its state is
     * saved through setSet and restored from isSet.
     */
    protected JCheckBox overrideDefaults;
    
    /**
     * Used to place the dialog again after a locale change.
     */
    protected XMLEditor editor;
    
    /**
     * Creates a new instance of the preferences dialog.
     * @param anEditor the main editor.
     * @param modal <code>true</code> if this is a modal dialog.
     */
    public DocumentPreferencesDialog(XMLEditor anEditor, boolean modal) {
        super( anEditor.getFrame(), ResourceManager.getResourceString("preferences.dialogtitle"), modal);
        this.editor = anEditor;
    }

    /**
     * Nothing to save here; the settings are written in applySettings().
     */
    protected void saveProperties(){
    }

    /**
     * Settings being edited. This is null until setDocumentProperties runs, and initSettings and
     * applySettings use it without a null check.
     */
    DocumentSettings documentProperties;

    DocumentSettings getDocumentProperties(){
            return documentProperties;
    }
    
    /**
     * Stores the settings and loads them into the widgets at once, so the panel must already be
     * built.
     */
    public void setDocumentProperties(DocumentSettings someProperties){
        documentProperties = someProperties;
        initSettings();
        
    }
    
    /**
     * @see com.zalbenix.dialogs.AbstractSettingsDialog#constructUpperPanel()
     */
    protected JComponent constructUpperPanel() {
        // The panel is built first because setLocalizedResources sets texts and models on the
        // widgets it creates.
        JPanel container = buildSettingsPanel();
        setLocalizedResources();
        return container;      
    }

    /**
     * Enables the amount field only for the two indenting types. It reacts only to SELECTED
     * events, so the DESELECTED event that comes with each change is ignored.
     */
    class XmlWhitespaceItemListener implements ItemListener {
    
        public void itemStateChanged(ItemEvent evt) {
            if (evt.getStateChange() == ItemEvent.SELECTED){
                if(xmlWhitespacesTypeCombobox.getSelectedIndex() == 0)
                    xmlWhitespacesAmountNumberfield.setEnabled(false);
                else
                    xmlWhitespacesAmountNumberfield.setEnabled(true);
            }
        }
    
    }
  
    JPanel buildSettingsPanel(){
        // Starts selected; initSettings later sets it from isSet of the loaded settings.
        overrideDefaults = new JCheckBox("");
        overrideDefaults.setSelected(true);
        final TitledPanel tp = new TitledPanel(overrideDefaults);
        // Enables the titled panel exactly while the checkbox is selected.
        overrideDefaults.addItemListener(new ItemListener(){
        
            public void itemStateChanged(ItemEvent e) {
                tp.setEnabled( (e.getStateChange() == ItemEvent.SELECTED) ) ;
            }
        
        });
        tp.setPropagateEnabled(true);
       
        ContentPanel xmlSettingsPanel = new ContentPanel();
        tp.setEnabledListener(xmlSettingsPanel);
        tp.getContent().setLayout(new BorderLayout());
        tp.getContent().add(xmlSettingsPanel,BorderLayout.CENTER);
         
        // One constraints object serves every row: horizontal fill, 5 pixel insets, anchored
        // north. Each later row changes only gridx, gridy and gridwidth.
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.insets.top = 5;
        constraints.insets.bottom = 5;
        constraints.insets.left = 5;
        constraints.insets.right = 5;
        xmlSettingsPanel.setLayout(gridBag);
        constraints.gridwidth = 1;
        constraints.gridy = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTH;

        // Row 0 puts the label in column 0 and the end-of-line combobox in column 1.
        xmlEOLTypeLabel = new JLabel();
        xmlEOLTypeCombobox = new JComboBox();
        constraints.gridx = 0;
        gridBag.setConstraints(xmlEOLTypeLabel, constraints);
        xmlSettingsPanel.add(xmlEOLTypeLabel);
        constraints.gridx = 1;
        gridBag.setConstraints(xmlEOLTypeCombobox, constraints);
        xmlSettingsPanel.add(xmlEOLTypeCombobox);

        JPanel xmlWhiteSpacesPanel = new JPanel();
        xmlWhiteSpacesPanel.setLayout(new BorderLayout());
        xmlWhiteSpacesBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        xmlWhiteSpacesPanel.setBorder(xmlWhiteSpacesBorder);
        xmlWhitespacesTypeCombobox = new JComboBox();
        xmlWhitespacesTypeCombobox.addItemListener(new XmlWhitespaceItemListener());
        xmlWhitespacesAmountNumberfield = new IntegerField(2, 3);
        xmlMaxLineLengthField = new IntegerField(0,9);
        xmlWhitespacesTypeLabel = new JLabel();
        xmlWhitespacesAmountLabel = new JLabel();
        xmlMaxLineLengthLabel = new JLabel();

        // build sub layout for labels and comboboxes
        JPanel labelPanel = new JPanel();
        // Labels and fields sit in two single-column grids of three rows each (type, amount,
        // maximum length), so each label lines up with the field in the same row.
        labelPanel.setLayout(new GridLayout(0,1));
        labelPanel.add(xmlWhitespacesTypeLabel);
        labelPanel.add(xmlWhitespacesAmountLabel);
        labelPanel.add(xmlMaxLineLengthLabel);

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new GridLayout(0, 1));
        innerPanel.add(xmlWhitespacesTypeCombobox);
        innerPanel.add(xmlWhitespacesAmountNumberfield);
        innerPanel.add(xmlMaxLineLengthField);
        // The labels take the free width in the center, and the fields keep their preferred width
        // on the east side.
        xmlWhiteSpacesPanel.add(labelPanel, BorderLayout.CENTER);
        xmlWhiteSpacesPanel.add(innerPanel, BorderLayout.EAST);

        xmlStylesheetAutoCheckBox = new JCheckBox("");
        xmlRelativeSystemIdLabel = new JLabel();
        xmlRelativeSystemIdCombobox = new JComboBox();
  
        // From this row on, components span both columns.
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy += 1;

        gridBag.setConstraints(xmlWhiteSpacesPanel, constraints);        
        xmlSettingsPanel.add(xmlWhiteSpacesPanel);

        constraints.gridx =0;
        constraints.gridy += 1;       
        gridBag.setConstraints(xmlStylesheetAutoCheckBox, constraints);
        xmlSettingsPanel.add(xmlStylesheetAutoCheckBox);

        constraints.gridx = 0;
        constraints.gridy += 1;
        gridBag.setConstraints(xmlRelativeSystemIdLabel, constraints);
        xmlSettingsPanel.add(xmlRelativeSystemIdLabel);
        constraints.gridx = 1;
        gridBag.setConstraints(xmlRelativeSystemIdCombobox, constraints);
        xmlSettingsPanel.add(xmlRelativeSystemIdCombobox);

        // The four print options stack one per row in the order fixed attributes, sorted, default
        // values, empty tags. gridx stays 0 for all of them.
        printFixedAttributesBox = new JCheckBox();
        constraints.gridx = 0;
        constraints.gridy += 1;
        gridBag.setConstraints(printFixedAttributesBox, constraints);
        xmlSettingsPanel.add(printFixedAttributesBox);

        printAttributesSortedBox = new JCheckBox();
        constraints.gridy += 1;
        gridBag.setConstraints(printAttributesSortedBox, constraints);
        xmlSettingsPanel.add(printAttributesSortedBox);

        printDefaultValuesAttributesBox = new JCheckBox();
        constraints.gridx = 0;
        constraints.gridy += 1;
        gridBag.setConstraints(printDefaultValuesAttributesBox, constraints);
        xmlSettingsPanel.add(printDefaultValuesAttributesBox);

        printEmptyTagsBox = new JCheckBox();
        constraints.gridx = 0;
        constraints.gridy += 1;
        gridBag.setConstraints(printEmptyTagsBox, constraints);
        xmlSettingsPanel.add(printEmptyTagsBox);

        // The titled panel is returned rather than the inner grid, so the override checkbox heads
        // the whole group.
        return tp;
    }
    
    /**
     * Relabels everything for the new locale. The help key is removed first and registered again
     * last, and pack runs after the new texts are set so the dialog fits their widths.
     */
    public void localeChanged(LocaleEvent evt) {
        disableHelpInfo();
        setLocalizedResources();
        setLocationRelativeTo(editor);
        pack();
        setHelpInfo();
    }

    protected void setLocalizedResources(){
        ok_jbutton.setText(ResourceManager.getResourceString("preferences.okbutton"));
        cancel_jbutton.setText(ResourceManager.getResourceString("preferences.cancelbutton"));
        setTitle(ResourceManager.getResourceString("preferences.dialogtitle"));

        overrideDefaults.setText(ResourceManager.getResourceString("preferences.document.override.defaults"));
        
        
        // Each new DefaultComboBoxModel starts with its first entry selected, so any earlier
        // selection in the three comboboxes is replaced. The entry order must match the positions
        // used by applySettings and initSettings.
        xmlEOLTypeCombobox.setModel(new DefaultComboBoxModel(new String[] {ResourceManager.getResourceString("preferences_endoflinetype.platform"), ResourceManager.getResourceString("preferences_endoflinetype.dos"), ResourceManager.getResourceString("preferences_endoflinetype.unix"), ResourceManager.getResourceString("preferences_endoflinetype.mac")}));
        xmlEOLTypeLabel.setText(ResourceManager.getResourceString("preferences_endoflinetype.label"));

        xmlWhiteSpacesBorder.setTitle(ResourceManager.getResourceString("preferences.xmlwhitespaces.border.label"));
        xmlWhitespacesTypeCombobox.setModel(new DefaultComboBoxModel(new String[] { ResourceManager.getResourceString("preferences.xmlwhitespaces.type.none"), ResourceManager.getResourceString("preferences.xmlwhitespaces.type.indent"), ResourceManager.getResourceString("preferences.xmlwhitespaces.type.indent.attr")}));
        xmlWhitespacesTypeLabel.setText(ResourceManager.getResourceString("preferences.xmlwhitespaces.type.label"));
        xmlWhitespacesAmountLabel.setText(ResourceManager.getResourceString("preferences.xmlwhitespaces.amount.label"));
        xmlMaxLineLengthLabel.setText(ResourceManager.getResourceString("preferences.xmlmaxlinelength.label"));

        xmlStylesheetAutoCheckBox.setText(ResourceManager.getResourceString("preferences.stylesheetpi.update.auto"));
        xmlRelativeSystemIdLabel.setText(ResourceManager.getResourceString("preferences.relative.systemids"));
        xmlRelativeSystemIdCombobox.setModel(new DefaultComboBoxModel(new String[] { ResourceManager.getResourceString("preferences.relative.systemids.relative"), ResourceManager.getResourceString("preferences.relative.systemids.absolute"), ResourceManager.getResourceString("preferences.relative.systemids.leaveasis"), ResourceManager.getResourceString("preferences.relative.systemids.path")}));
        
        printFixedAttributesBox.setText(ResourceManager.getResourceString("preferences.print.fixed.attributes"));
        printEmptyTagsBox.setText(ResourceManager.getResourceString("preferences.print.empty.tags"));
        printAttributesSortedBox.setText(ResourceManager.getResourceString("preferences.print.attributes.sorted"));
        printDefaultValuesAttributesBox.setText(ResourceManager.getResourceString("preferences.print.defaultvalues.attributes"));
        
    }

    protected void setHelpInfo(){
        // Registers the editor.preferences help topic on the dialog's root pane.
        HelpFrame.getInstance().enableHelpKey(getRootPane(), "editor.preferences");
    }

    protected void disableHelpInfo(){
        HelpFrame.getInstance().disableHelpKey(this);
    }

    /**
     * Validate user input
     */
    protected boolean isAllValid(){
        
        // Returns true for every input; no field is checked here.
        return true;
    }
    
    /**
     * Apply the settings chosen in this dialog to the document settings.
     */
    protected void applySettings(){
        // Cleared first, so it ends true only if a setting below was written or the defaults were
        // restored.
        isChanged = false;
        
        if(overrideDefaults.isSelected()){
        
                // Update general
                int eolType = xmlEOLTypeCombobox.getSelectedIndex();
                // The combobox position is the stored value; for example, choosing Unix stores 2.
                if(eolType != getDocumentProperties().getPropertyAsInt("morphon.document.settings.endofline.type")){
                        getDocumentProperties().setIntProperty("morphon.document.settings.endofline.type", eolType);
                        isChanged = true;
                }
    
                // Update whitespace handling
                int whitespacesTypeIndex = xmlWhitespacesTypeCombobox.getSelectedIndex();
                // Maps the position to the stored keyword. The initial "indent" remains for any
                // other position, such as -1 when nothing is selected. Example: the stored value
                // is "indent" and the user picks position 2, so "indent.attr" differs and is
                // written.
                String whitespacesType = "indent";
                switch(whitespacesTypeIndex){
                    case 0 :
                        whitespacesType = "none";
                        break;
                    case 1 :
                        whitespacesType = "indent";
                        break;
                    case 2 :
                        whitespacesType = "indent.attr";
                        break;
                }
                if(!whitespacesType.equals(getDocumentProperties().getPropertyAsString("morphon.document.settings.whitespaces.type"))){
                        getDocumentProperties().setProperty("morphon.document.settings.whitespaces.type",whitespacesType);
                        isChanged = true;
                }

                // Compared as raw text, so "02" and "2" count as different values.
                String whitespacesAmount = xmlWhitespacesAmountNumberfield.getText();
                if(!whitespacesAmount.equals(getDocumentProperties().getPropertyAsString("morphon.document.settings.whitespaces.amount"))){
                        getDocumentProperties().setProperty("morphon.document.settings.whitespaces.amount",whitespacesAmount);
                        isChanged = true;
                }
                String maxLineLength = xmlMaxLineLengthField.getText();
                if(!maxLineLength.equals(getDocumentProperties().getPropertyAsString("morphon.document.settings.maxlinelength"))){
                        getDocumentProperties().setProperty("morphon.document.settings.maxlinelength",maxLineLength);
                        isChanged = true;
                }


                
                
                // XSL PI
                if(xmlStylesheetAutoCheckBox.isSelected() != getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.stylesheetpi.autoupdate")){
                        getDocumentProperties().setBooleanProperty("morphon.document.settings.stylesheetpi.autoupdate", xmlStylesheetAutoCheckBox.isSelected());
                        isChanged = true;
                }
        
                // Relative Systemids
                if(xmlRelativeSystemIdCombobox.getSelectedIndex() != getDocumentProperties().getPropertyAsInt("morphon.document.settings.relative.systemids")){
                        int relativeSystemIdSetting = xmlRelativeSystemIdCombobox.getSelectedIndex();
                        getDocumentProperties().setProperty("morphon.document.settings.relative.systemids", relativeSystemIdSetting);
                        isChanged = true;
                }

                // Print fixed attributes
                if(printFixedAttributesBox.isSelected() != getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.print.fixed.attributes")){
                        getDocumentProperties().setBooleanProperty("morphon.document.settings.print.fixed.attributes", printFixedAttributesBox.isSelected());
                        isChanged = true;
                }

                // Print empty tags
                boolean printEmptyTags = printEmptyTagsBox.isSelected();
                if(printEmptyTags != getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.print.empty.tags")){
                        getDocumentProperties().setBooleanProperty("morphon.document.settings.print.empty.tags", printEmptyTags);
                        isChanged = true;
                }

                // Print attributes sorted
                if(printAttributesSortedBox.isSelected() != getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.print.attributes.sorted")){
                        getDocumentProperties().setBooleanProperty("morphon.document.settings.print.attributes.sorted", printAttributesSortedBox.isSelected());
                        isChanged = true;
                }

                // Print default valued attributes
                if(printDefaultValuesAttributesBox.isSelected() != getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.print.defaultvalues.attributes")){
                        getDocumentProperties().setBooleanProperty("morphon.document.settings.print.defaultvalues.attributes", printDefaultValuesAttributesBox.isSelected());
                        isChanged = true;
                }
    
        }
        else{
                // Without the override, every stored value returns to its default, and a change is
                // reported even if nothing differed.
                getDocumentProperties().resetToDefaults();
                isChanged = true;
        }
        
        // Records whether this document overrides the defaults; initSettings restores the checkbox
        // from isSet.
        getDocumentProperties().setSet(overrideDefaults.isSelected());
    }
  
    public void initSettings(){
        // The stored type is used as the combobox position, so it must lie between -1 and 3;
        // otherwise JComboBox.setSelectedIndex throws IllegalArgumentException.
        int eolType = getDocumentProperties().getPropertyAsInt("morphon.document.settings.endofline.type");
        xmlEOLTypeCombobox.setSelectedIndex(eolType);
    
        // initialize whitespace handling
        String whitespacesType = getDocumentProperties().getPropertyAsString("morphon.document.settings.whitespaces.type");
        
        // The amount field is enabled here as well as in the listener, because selecting an entry
        // that is already selected fires no item event. An unknown keyword leaves both the
        // selection and the field's enabled state as they were.
        if("none".equals(whitespacesType)){
                xmlWhitespacesTypeCombobox.setSelectedIndex(0);
                xmlWhitespacesAmountNumberfield.setEnabled(false);
                
        }else if("indent".equals(whitespacesType)){
                xmlWhitespacesTypeCombobox.setSelectedIndex(1);
                xmlWhitespacesAmountNumberfield.setEnabled(true);
        }else if("indent.attr".equals(whitespacesType)){
                xmlWhitespacesTypeCombobox.setSelectedIndex(2);
                xmlWhitespacesAmountNumberfield.setEnabled(true);
        }
        
        String text = getDocumentProperties().getPropertyAsString("morphon.document.settings.whitespaces.amount");
        xmlWhitespacesAmountNumberfield.setText(text);
        
        String maxLineLen = getDocumentProperties().getPropertyAsString("morphon.document.settings.maxlinelength");
        xmlMaxLineLengthField.setText(maxLineLen);
        
        // initialize stylesheet PI auto-update and relative systemid handling
        boolean autoUpdateStylesheetPi = getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.stylesheetpi.autoupdate");
        xmlStylesheetAutoCheckBox.setSelected(autoUpdateStylesheetPi);
        
        // Same rule as for the end-of-line type: the stored int must be a valid position in the
        // four-entry model.
        xmlRelativeSystemIdCombobox.setSelectedIndex(getDocumentProperties().getPropertyAsInt("morphon.document.settings.relative.systemids"));

        // serializer
        boolean printFixedAttributes = getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.print.fixed.attributes");
        printFixedAttributesBox.setSelected(printFixedAttributes);
        
        boolean printEmptyTags = getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.print.empty.tags");
        printEmptyTagsBox.setSelected(printEmptyTags);
        
        boolean printAttributesSorted = getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.print.attributes.sorted");
        printAttributesSortedBox.setSelected(printAttributesSorted);
        
        boolean printDefaultValuesAttributesSorted = getDocumentProperties().getPropertyAsBoolean("morphon.document.settings.print.defaultvalues.attributes");
        printDefaultValuesAttributesBox.setSelected(printDefaultValuesAttributesSorted);
        
        // Set last; if its state changes, its item listener enables or disables the whole titled
        // panel.
        overrideDefaults.setSelected(getDocumentProperties().isSet());
        
        // Resizes the dialog to fit the loaded values.
        pack();
    }
    
}
