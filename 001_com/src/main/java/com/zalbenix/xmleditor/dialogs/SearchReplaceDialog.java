package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.ComponentDecorator;
import com.zalbenix.ui.EscapableOptionPane;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.SmartComboBox;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.FontUtils;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import gnu.regexp.RE;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Dialog for search and replace.
 * 
 * <p> Layout manager: GridBagLayout
 * <p> Size: flexible
 * <p> Modality: modal/non-modal
 */
public class SearchReplaceDialog extends JDialog implements LocaleListener, 
	UILafActionListener, ComponentDecorator, PropertyChangeListener {

	public static final String SEARCHED_FOR_DATA_ID = "searched.for.data_id";
	public static final String REPLACED_WITH_DATA_ID = "replaced.with.data_id";
        public static final String SANDR_EXPRESSION_FONT = "sandr.expression.font";
	
	/**
	 * Set by askForWrap when the wrap prompt is dismissed (result -2). The next Escape release in
	 * MyKeyListener clears it instead of closing the dialog, so only that one release is
	 * swallowed.
	 */
	boolean wrapDismissed = false;
	private JButton findNextButton;
	private JButton replaceButton;
	private JButton replaceNextButton;
	private JButton replaceAllButton;
	private JButton closeButton;
	private JComboBox regexpTypeCombo;
	private JCheckBox regexpCheckBox;
	private JCheckBox caseCheckBox;
	private JLabel searchLabel;
	private SmartComboBox searchCombo;
	private JLabel replaceLabel;
	private SmartComboBox replaceCombo;
	private JLabel directionLabel;
	private JComboBox directionCombo;
	private JLabel onLabel;
	private JComboBox searchOnCombo;
	/**
	 * The order must match the case labels in findNext (0 text, 1 attribute value, 2 attribute
	 * name, 3 element name). updateUIState also treats index 0 as the only mode that allows
	 * replacing.
	 */
	private static final String[] searchOnKeys = {"sandrframe.on.text",	"sandrframe.on.attr.value",
												"sandrframe.on.attr.name", "sandrframe.on.elem.name"};
	private MyKeyListener keyListener;
	/**
	 * Selects entry 14 ("perl 5" / RE_SYNTAX_PERL5). The value set with it is overwritten by the
	 * stored setting when the settings are loaded at the end of buildComponents.
	 */
	private static int defaultRegexpIndex = 14;
	/**
	 * Must stay parallel to regexpSyntaxes. The selected combo index is used directly as an index
	 * into that array, so both need the same 16 entries in the same order.
	 */
	private static String[] regexpTypeNames = {
		"awk", "ed", "egrep", "emacs", "grep", "POSIX awk", "POSIX basic", 
		"POSIX egrep", "POSIX extended", "POSIX minimal basic", 
		"POSIX minimal extended", "sed", "perl 4", 
		"perl 4 (singe line)", "perl 5", "perl 5 (single line)"
	};
	private static RESyntax[] regexpSyntaxes = { 
		RESyntax.RE_SYNTAX_AWK, RESyntax.RE_SYNTAX_ED, 
		RESyntax.RE_SYNTAX_EGREP, RESyntax.RE_SYNTAX_EMACS,
		RESyntax.RE_SYNTAX_GREP, RESyntax.RE_SYNTAX_POSIX_AWK,
		RESyntax.RE_SYNTAX_POSIX_BASIC, RESyntax.RE_SYNTAX_POSIX_EGREP,
		RESyntax.RE_SYNTAX_POSIX_EXTENDED, RESyntax.RE_SYNTAX_POSIX_MINIMAL_BASIC,
		RESyntax.RE_SYNTAX_POSIX_MINIMAL_EXTENDED, RESyntax.RE_SYNTAX_SED,
		RESyntax.RE_SYNTAX_PERL4, RESyntax.RE_SYNTAX_PERL4_S,
		RESyntax.RE_SYNTAX_PERL5, RESyntax.RE_SYNTAX_PERL5_S
	};

	/**
	 * Constructor.
	 * 
	 * @param owner	the <code>Frame</code> from which the dialog is displayed
	 * @param modal	specifies whether dialog blocks user input to other top-level windows when shown
	 */
	public SearchReplaceDialog(Frame owner, boolean modal) {
		super(owner, ResourceManager.getResourceString("sandrframe.dialogtitle"), modal);
		buildComponents();
	 	setHelpInfo();
	 	// Histories are loaded after buildComponents, because the combos are created there.
	 	searchCombo.loadHistory(XmlEditorSettings.getInstance().getPropertyAsString(
									SEARCHED_FOR_DATA_ID));
	 	replaceCombo.loadHistory(XmlEditorSettings.getInstance().getPropertyAsString(
									REPLACED_WITH_DATA_ID));
	 			 	
	 	// Packed last so the size accounts for the localized texts and the loaded history entries.
	 	pack();
	}

	/**
	 * Shows the search and replace dialog.
	 */
	public void show() {
		super.show();
		// focus the text field
		if (!JdkVersion.atLeastJdk14()) {
			// Before JDK 1.4 the focus request is deferred with invokeLater so it runs after the
			// dialog is showing.
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() { searchCombo.requestFocus(); }
				}
			);
		}
	}

	/**
	 * Create, populate, and instantiate GUI widgets.
	 */
	private void buildComponents() {

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// Saves options and history before the dialog is disposed.
				storeStateInProperties();
				dispose();
			}
		});

		keyListener = new MyKeyListener();
		addKeyListener(keyListener);

		directionCombo = new JComboBox();
		directionCombo.addKeyListener(keyListener);

		caseCheckBox = new JCheckBox();
		caseCheckBox.addKeyListener(keyListener);
		regexpCheckBox = new JCheckBox();
		regexpCheckBox.addKeyListener(keyListener);
		regexpTypeCombo = new JComboBox(regexpTypeNames);
		regexpTypeCombo.addKeyListener(keyListener);
		searchOnCombo = new JComboBox();
		searchOnCombo.addKeyListener(keyListener);

		findNextButton = new JButton();
		findNextButton.addKeyListener(keyListener);
		replaceButton = new JButton();
		replaceButton.addKeyListener(keyListener);
		replaceNextButton = new JButton();
		replaceNextButton.addKeyListener(keyListener);
		replaceAllButton = new JButton();
		replaceAllButton.addKeyListener(keyListener);
		closeButton = new JButton();
		closeButton.addKeyListener(keyListener);

		Container cp = getContentPane();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		cp.setLayout(gridbag);
		((JComponent)cp).setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		/* Default constraints for all our components. */
		constraints.insets = new Insets(4, 4, 4, 4);
		// One constraints object is reused for every component. Each block changes only some
		// fields and the rest carry over, so reordering blocks changes the layout.
		constraints.anchor = GridBagConstraints.NORTHWEST;

		// searchLabel
		searchLabel = new JLabel();
		searchLabel.setText(ResourceManager.getResourceString("sandrframe.searchlabel"));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		gridbag.setConstraints(searchLabel, constraints);
		cp.add(searchLabel);

		// text field
		searchCombo = new SmartComboBox();
		searchCombo.setEditable(true);
		searchCombo.addKeyListener(keyListener);
		// Typing goes to the editable editor component, not the combo itself, so the listener is
		// attached there as well.
		searchCombo.getEditor().getEditorComponent().addKeyListener(keyListener);
		searchCombo.setUserAction(new AbstractAction() {
				public void actionPerformed(ActionEvent action) { 
					storeGivenThingies();
					findNext(); 
				}
			});
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// RELATIVE makes the combo fill up to the next-to-last column.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.gridx = 1;
		gridbag.setConstraints(searchCombo, constraints);
		cp.add(searchCombo);

		// replaceLabel
		replaceLabel = new JLabel();
		replaceLabel.setText(ResourceManager.getResourceString("sandrframe.replacelabel"));
		constraints.gridwidth = 1;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0;
		gridbag.setConstraints(replaceLabel, constraints);
		cp.add(replaceLabel);

		// replaceText
		replaceCombo = new SmartComboBox();
		replaceCombo.setEditable(true);
		replaceCombo.addKeyListener(keyListener);
		replaceCombo.getEditor().getEditorComponent().addKeyListener(keyListener);
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(replaceCombo, constraints);
		cp.add(replaceCombo);

		// directionLabel
		directionLabel = new JLabel();
		directionLabel.setText(ResourceManager.getResourceString("sandrframe.directionlabel"));
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weightx = 0;
		constraints.gridwidth = 1;
		gridbag.setConstraints(directionLabel, constraints);
		cp.add(directionLabel);

		// direction
		directionCombo.addItem(ResourceManager.getResourceString("sandrframe.directiondown"));
		directionCombo.addItem(ResourceManager.getResourceString("sandrframe.directionup"));
		directionCombo.setSelectedIndex(0);
		constraints.gridx = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(directionCombo, constraints);
		cp.add(directionCombo);

		// caseCheckBox
		caseCheckBox.setText(ResourceManager.getResourceString("sandrframe.caselabel"));
		// Overwritten by the stored setting at the end of this method.
		caseCheckBox.setSelected(true);
		constraints.gridx = 2;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		gridbag.setConstraints(caseCheckBox, constraints);
		cp.add(caseCheckBox);

		// regexpCheckBox
		regexpCheckBox.setText(ResourceManager.getResourceString("sandrframe.regexplabel"));
		regexpCheckBox.setSelected(false);
		regexpCheckBox.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent action) {
						updateUIState();
					}
				}
			);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		gridbag.setConstraints(regexpCheckBox, constraints);
		cp.add(regexpCheckBox);

		// regexpTypeCombo
		regexpTypeCombo.setSelectedIndex(defaultRegexpIndex);
		regexpTypeCombo.setEnabled(false);
		constraints.gridx = 2;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(regexpTypeCombo, constraints);
		cp.add(regexpTypeCombo);

		// onLabel
		onLabel = new JLabel();
		onLabel.setText(ResourceManager.getResourceString("sandrframe.on.label"));
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		constraints.gridy = 4;
		gridbag.setConstraints(onLabel, constraints);
		cp.add(onLabel);

		// searchOnCombo
		for (int i = 0; i < searchOnKeys.length; i++) {
			searchOnCombo.addItem(ResourceManager.getResourceString(searchOnKeys[i]));
		}
		searchOnCombo.addActionListener(
				new AbstractAction() {
					public void actionPerformed(ActionEvent action) {
						updateUIState();
					}
				}
			);
		constraints.gridx = 1;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(searchOnCombo, constraints);
		cp.add(searchOnCombo);

		// command panel
		JPanel commandPanel = new JPanel();
		// One column with as many rows as buttons, spaced 8 pixels apart.
		commandPanel.setLayout(new GridLayout(0, 1, 8, 8));
		constraints.gridy = 0;
		constraints.gridx = 4;
		constraints.gridwidth = 1;
		// The command column spans every row and takes the spare vertical space (weighty 1).
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weighty = 1;
		constraints.weightx = 0;
		gridbag.setConstraints(commandPanel, constraints);
		cp.add(commandPanel);

		// findNext button
		findNextButton.setText(ResourceManager.getResourceString("sandrframe.findnextbutton"));
		findNextButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent action) { 
						storeGivenThingies();
						findNext(); 
					}
				}
			);
		commandPanel.add(findNextButton);

		// replace button
		replaceButton.setText(ResourceManager.getResourceString("sandrframe.replacebutton"));
		replaceButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent action) { 
						storeGivenThingies();
						replace(); 
					}
				}
			);
		commandPanel.add(replaceButton);

		// replace next button
		replaceNextButton.setText(ResourceManager.getResourceString("sandrframe.replacenextbutton"));
		replaceNextButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent action) { 
						storeGivenThingies();
						replaceNext(); 
					}
				}
			);
		commandPanel.add(replaceNextButton);

		// replace all button
		replaceAllButton.setText(ResourceManager.getResourceString("sandrframe.replaceallbutton"));
		replaceAllButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent action) { 
						storeGivenThingies();
						replaceAll(); 
					}
				}
			);
		commandPanel.add(replaceAllButton);

		// close button
		closeButton.setText(ResourceManager.getResourceString("sandrframe.closebutton"));
		closeButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent action) { 
						storeStateInProperties();
						dispose();
					}
				}
		);
		commandPanel.add(closeButton);

		// set initial states
		XmlEditorSettings prop = XmlEditorSettings.getInstance();
		caseCheckBox.setSelected(prop.getPropertyAsBoolean("searchandreplace.case"));
		int directionIndex = prop.getPropertyAsInt("searchandreplace.direction");
		// Only 0 (down) and 1 (up) are valid combo indexes. Any other stored value resets to down.
		if (directionIndex > 1 || directionIndex < 0) {
			directionIndex = 0;
		}
		directionCombo.setSelectedIndex(directionIndex);
		regexpCheckBox.setSelected(prop.getPropertyAsBoolean("searchandreplace.regexp"));
		int regexpTypeIndex = prop.getPropertyAsInt("searchandreplace.regexp.type");
		// An out-of-range stored value falls back to index 0 ("awk"), not to defaultRegexpIndex.
		if (regexpTypeIndex >= regexpSyntaxes.length || regexpTypeIndex < 0) {
			regexpTypeIndex = 0;
		}
		regexpTypeCombo.setSelectedIndex(regexpTypeIndex);
		int searchOnIndex = prop.getPropertyAsInt("searchandreplace.searchon");
		if (searchOnIndex >= searchOnKeys.length || searchOnIndex < 0) {
			searchOnIndex = 0;
		}
		searchOnCombo.setSelectedIndex(searchOnIndex);
                
                // set the name property change listener
                XmlEditorSettings.getInstance().addPropertyChangeListener(this);
                
		updateUIState();
	}
        
    public void propertyChange(PropertyChangeEvent pce) {
        // Registered for every settings change and reacts only to the expression font key.
        if (SANDR_EXPRESSION_FONT.equals(pce.getPropertyName())) {
            handleFonts();
        }
    }
    
    public void handleFonts() {
        String encodedFont = XmlEditorSettings.getInstance().getPropertyAsString(SANDR_EXPRESSION_FONT);
        // do we have the serialized font ??
        Font f = null;
        // With no stored font, uses monospaced two points below the dialog font, e.g. 12 gives 10.
        // In this class this runs only when SANDR_EXPRESSION_FONT changes.
        if (encodedFont == null || encodedFont.length() <= 0) {
            // create font based on dialog font
            f = new Font("monospaced", Font.PLAIN, getFont().getSize()-2);
        } else {
            f = FontUtils.decodeFont(encodedFont);
        }
        searchCombo.setFont(f);
        replaceCombo.setFont(f);
    }

	/**
	 * Updates the UI based on the input pane (enable or disable).
	 * @param currentPane the editing pane
	 */
	public void updateUIForPane(TextEditorComponent currentPane) {
		// regex options only for panes supporting mode 1
		boolean hasMode = currentPane != null ? currentPane.isOffsetVisible(1) : false;
		// Regex options are enabled only for panes where offset 1 is visible.
		regexpTypeCombo.setEnabled(hasMode);
		regexpCheckBox.setEnabled(hasMode);
		
		// disable entire UI unless we have a pane
		hasMode = currentPane != null ? ( currentPane.isOffsetVisible(0) ||
										  currentPane.isOffsetVisible(1) ||
										  currentPane.isOffsetVisible(2) ) : false;
		caseCheckBox.setEnabled(hasMode);
		searchCombo.setEnabled(hasMode);
		replaceCombo.setEnabled(hasMode);
		directionCombo.setEnabled(hasMode);
		findNextButton.setEnabled(hasMode);
		replaceButton.setEnabled(hasMode);
		replaceNextButton.setEnabled(hasMode);
		replaceAllButton.setEnabled(hasMode);

		// "search on" options only for panes supporting mode 2
		hasMode = currentPane != null ? currentPane.isOffsetVisible(2) : false;
		// Search-on is enabled only for panes where offset 2 is visible.
		searchOnCombo.setEnabled(hasMode);

		updateUIState();
	}

	/**
	 * Sets the value in the search field.
	 * @param value the new value
	 */
	public void setSearchedFor(String value) {
		if (value != null && !value.equals("")) {
			// the current search text
			if (searchCombo.getSelectedIndex() == -1) {
				String searchText = (String)searchCombo.getEditor().getItem();
				if (searchText != null && !searchText.equals("")) {
					searchCombo.insertItemAt(searchText, 0);
				}
			}
			// the new selection
			searchCombo.setSelectedItem(value);
		}
	}

	/**
	 * Returns the value of searched for.
	 * @return the search field value
	 */
	protected String getSearchedFor() {
		// Index -1 means the user edited the text, so the editor holds the current value rather
		// than a list entry.
		if (searchCombo.getSelectedIndex() == -1) {
			return (String)searchCombo.getEditor().getItem();
		} else {
			return (String)searchCombo.getSelectedItem();
		}
	}

	/**
	 * Returns the value of the replace by.
	 * @return the replace value
	 */
	protected String getReplaceValue() {
		if (replaceCombo.getSelectedIndex() == -1) {
			return (String)replaceCombo.getEditor().getItem();
		} else {
			return (String)replaceCombo.getSelectedItem();
		}
	}

	/**
	 * Returns the direction value.
	 * @return the direction, 0 for up and 1 for down
	 */
	protected int getDirection() {
		// Direction 0 means up and 1 means down, which is the reverse of the combo's item order
		// (index 0 is "down", index 1 is "up"). The find methods switch on this value, so case 0
		// is the upward branch there.
		return (directionCombo.getSelectedItem() == ResourceManager.getResourceString("sandrframe.directionup")) 
			? 0 : 1; 
	}

	/**
	 * Is it case sensitive or not?
	 * @return <b>true</b> if it is, <b>false</b> if it isn't
	 */
	protected boolean isCaseSensitive() {
		return caseCheckBox.isSelected();
	}

	/**
	 * Find the next occurence of the "searched for" text.
	 */
	protected void findNext() {
		// An empty search string returns without a beep or a wrap prompt.
		if (getSearchedFor().length() == 0) {
			return;
		}
		
		// When search-on is disabled, the search is plain text whatever index is selected.
		if (!searchOnCombo.isEnabled()) {
			findInCurrentPane();
		} else {
			switch (searchOnCombo.getSelectedIndex()) {
				case 0: // normal (text) search					
					findInCurrentPane();
					break;
					
				case 1: // attribute-value
					findForAttrValue();
					break;
					
				case 2: // attribute-name
					findForAttrName();
					break;
					
				case 3: // element-name
					findForElemName();
					break;
			}
		}
		
	}
	
	/**
	 * Find the next occurence of the "searched for" element name.
	 */
	public void findForElemName() {
		TextEditorComponent currentPane = XMLEditor.getCurrentEditingPane();
		
		// state and bounds checks
		if (currentPane == null || currentPane.getXmlDocument() == null || getSearchedFor().length() == 0) {
			return;
		}
		
		// find next node named
		if (currentPane.findNodeNamed(getSearchedFor(), null, getDirection(), isCaseSensitive()) == null) {
			// After a confirmed wrap the method calls itself again. Every pass that finds nothing
			// asks again, so the recursion ends when the user declines or a node is found.
			GuiUtils.beep2(); // not found, oops !
			
			// ask user if he wants us to wrap around
			if (askForWrap()) {
				// wrap-around hit OK, so move the caret to the begin/end of the
				// document and re-find
				switch (getDirection()) {
					case 0:
						// searching up: continue from the end of the document
						currentPane.setSelectionStart(currentPane.getDocument().getLength());
						break;
						
					case 1:
						// searching down: go to outer element
						currentPane.setDocumentText(
							(XmlElement)currentPane.getXmlDocument().getDefaultRootElement());
						break;
				}
				// iterate to next element
				findForElemName();
			}
		}        
	}

	/**
	 * Find the next occurence of the "searched for" attribute name.
	 */
	public void findForAttrName() {
		TextEditorComponent currentPane = XMLEditor.getCurrentEditingPane();
		
		// state and bounds checks
		if (currentPane == null || currentPane.getXmlDocument() == null || getSearchedFor().length() == 0) {
			return;
		}
		
		// find next node
		if (currentPane.findNextNode(getSearchedFor(), null, getDirection(), isCaseSensitive()) == null) {
			GuiUtils.beep2(); // not found, oops !
			
			// ask user if he wants us to wrap around
			if (askForWrap()) {
				// wrap-around hit OK, so move the caret to the begin/end of the
				// document and re-find
				switch (getDirection()) {
					case 0:
						// searching up: continue from the end of the document
						currentPane.setSelectionStart(currentPane.getDocument().getLength());
						break;
						
					case 1:
						// searching down: go to outer element
						currentPane.setDocumentText(
							(XmlElement)currentPane.getXmlDocument().getDefaultRootElement());
						break;
				}
				// iterate to next element
				findForAttrName();
			}
		}
	}

	/**
	 * Find the next occurence of the "searched for" attribute value.
	 */
	public void findForAttrValue() {
		TextEditorComponent currentPane = XMLEditor.getCurrentEditingPane();
		
		// state and bounds checks
		if (currentPane == null || currentPane.getXmlDocument() == null || getSearchedFor().length() == 0) {
			return;
		}
		
		// find next node
		if (currentPane.findPreviousNode(getSearchedFor(), null, getDirection(), isCaseSensitive()) == null) {
			GuiUtils.beep2(); // not found, oops !
			
			// ask user if he wants us to wrap around
			if (askForWrap()) {
				// wrap-around hit OK, so move the caret to the begin/end of the
				// document and re-find
				switch (getDirection()) {
					case 0:
						// searching up: continue from the end of the document
						currentPane.setSelectionStart(currentPane.getDocument().getLength());
						break;
						
					case 1:
						// searching down: go to outer element
						currentPane.setDocumentText(
							(XmlElement)currentPane.getXmlDocument().getDefaultRootElement());
						break;
				}
				// iterate to next element
				findForAttrValue();
			}
		}
	}

	/**
	 * Finds the next occurrence of the "searched for" text in the current pane.
	 */
	private void findInCurrentPane() {
		TextEditorComponent currentPane = XMLEditor.getCurrentEditingPane();
        int pos = -1;
        
		if (currentPane != null && getSearchedFor().length() > 0) {
			if (regexpCheckBox.isSelected()) {
				// Direction is not passed on the regex path.
				REMatch match = currentPane.findRegex(getSearchedFor(), -1,
                        regexpSyntaxes[regexpTypeCombo.getSelectedIndex()], isCaseSensitive());
				pos = (match != null ? match.getStartIndex() : -1);
			} else {
				pos = currentPane.findText(getSearchedFor(), -1, getDirection(), isCaseSensitive());
			}
		}
        if (pos == -1) {
        	GuiUtils.beep2(); // not found, oops !
            
            // ask user if he wants us to wrap around
            if (askForWrap()) {
            	// wrap-around hit OK, so move the caret to the begin/end of the
            	// document and re-find
            	switch (getDirection()) {
                	case 0:
                    	// searching up: go to end of document
						currentPane.setSelectionStart(currentPane.getDocument().getLength());
						// Setting start and end to the same offset collapses the selection, so the
						// next search begins at that edge.
						currentPane.setSelectionEnd(currentPane.getDocument().getLength());
                    	break;
                    
                	case 1:
                    	// searching down: go back to begin of document
                    	currentPane.setSelectionStart(0);
						currentPane.setSelectionEnd(0);
                    	break; 
            	}
				// iterate to next element
				findNext();
			}
        }

		// update buttons
		updateUIState();
	}

	/**
	 * Replaces the text.
	 * @return whether a replace was done or not
	 */
	protected boolean replace() {
		TextEditorComponent currentPane = XMLEditor.getCurrentEditingPane();
		
		if (currentPane == null || getSearchedFor().length() <= 0) {
			return false;
		}
		
		String selectedText = currentPane.getSelectedText();
		// something wrong ?
		if (selectedText == null) {
			// No selection means there is nothing to compare, so nothing is replaced.
			return false;
		}
		
		boolean isMatch = false;
		RE re = null;
		if (regexpCheckBox.isSelected()) {
			try {
				int flags = isCaseSensitive() ? 0 : RE.REG_ICASE;
				re = new RE(getSearchedFor(), flags, regexpSyntaxes[regexpTypeCombo.getSelectedIndex()]);
				// With gnu.regexp, isMatch is true only when the whole selected text matches the
				// expression, not just part of it. getMatch below then supplies the groups that
				// substituteInto expands in the replacement.
				isMatch = re.isMatch(selectedText);
			} catch (Exception ex) {
				// If the expression fails to compile, re stays null and isMatch stays false, so
				// nothing is replaced and only a log line is written.
				System.err.println("Execption in replace(): " + ex);
			}
		} else {
			if (isCaseSensitive()) {
				isMatch = selectedText.equals(getSearchedFor());
			} else {
				// Case-insensitive comparison lower-cases both sides.
				isMatch = selectedText.toLowerCase().equals(getSearchedFor().toLowerCase());
			}
		}
		
		if (isMatch) {
			if (regexpCheckBox.isSelected()) {
				if (re != null) {
					REMatch match = re.getMatch(selectedText);
					if (match != null) {
						currentPane.replaceSelection(match.substituteInto(getReplaceValue()));
					}
				}
			} else {
				currentPane.replaceSelection(getReplaceValue());
				// Moves the selection start back by the replacement length, measured from where
				// the selection start sits after the insert. If the caret lands after the new
				// text, that text becomes selected. For example, "foo" at 10..13 replaced by
				// "barbaz" leaves the caret at 16, and the start is set back to 10.
				currentPane.setSelectionStart(currentPane.getSelectionStart() - getReplaceValue().length());
			}
		}

		// update buttons
		updateUIState();

		return isMatch;
	}

	/**
	 * Replace the currently selected text, and the next occurence of "searched for".
	 */
	protected void replaceNext() {
		if (XMLEditor.getCurrentEditingPane() == null || getSearchedFor().length() <= 0) {
			return;
		}

		// first try to replace, if that fails, move forwards and try again
		if (!replace()) {
			// If the current selection is not a match, first move to the next hit and replace
			// that. The final findNext always advances past the replaced text and may prompt for a
			// wrap.
			findNext();
			replace();
		}
		// move to next
		findNext();		
	}

	/**
	 * Replaces all the occurencies of "searched for" by the given text, and this
	 * from the caret position.
	 */
	protected void replaceAll() {
		TextEditorComponent currentPane = XMLEditor.getCurrentEditingPane();
        XMLEditor.getCurrentDocument();
        
		// sanity checks
		if (currentPane == null || getSearchedFor().length() <= 0) {
			updateUIState();
			return;
		}

		if (regexpCheckBox.isSelected()) {
			int lastIndex = -1;
			REMatch match = null;
			while ((match =  currentPane.findRegex(getSearchedFor(), lastIndex,
                    regexpSyntaxes[regexpTypeCombo.getSelectedIndex()], isCaseSensitive())) != null) {
				String replaceString = match.substituteInto(getReplaceValue());
                currentPane.replaceSelection(replaceString);				
				// Resumes the search after the inserted text rather than after the old match. For
				// example, a match starting at 5 that is replaced by "xyz" continues from 8, so
				// text just inserted is never matched again.
				lastIndex = match.getStartIndex() + replaceString.length();
			}
		} else {
			// find the next location of the searched for string
			int pos = currentPane.findText(getSearchedFor(), -1, getDirection(), isCaseSensitive());
			// Loops until findText reports -1. Each hit is replaced via replaceSelection, so
			// findText is relied on to leave the hit selected.
			while (pos != -1) {
				currentPane.replaceSelection(getReplaceValue());
                pos = currentPane.findText(getSearchedFor(), -1, getDirection(), isCaseSensitive());
			}
		}

		// update buttons
		updateUIState();
	}

	/**
	 * Store changes in the input fields.
	 */
	protected void storeGivenThingies() {
		// Commits the typed search and replace text to each combo's history before any action
		// reads it.
		searchCombo.commitCurrentText();
		replaceCombo.commitCurrentText();
	}

	/**
	 * Asks the user to wrap around the edges of the document.
	 */
	protected boolean askForWrap() {
		int choice = EscapableOptionPane.showConfirmDialog(SearchReplaceDialog.this,
												   ResourceManager.getResourceString("sandrframe.wraparound"),
												   "?", JOptionPane.YES_NO_OPTION);
		// -2: the prompt was cancelled, so the pending escape release must not close this dialog
		if (choice == -2) {
			wrapDismissed = true;
		}
		// Only an explicit Yes wraps. No, Escape and closing the prompt all return false.
		return (choice == JOptionPane.YES_OPTION);
	}

	/**
	 * Store the state in the properties.
	 */
	protected void storeStateInProperties() {
		// store the state in the properties
		XmlEditorSettings prop = XmlEditorSettings.getInstance();
		// search and replace boxes
		prop.setProperty(SEARCHED_FOR_DATA_ID , searchCombo.saveHistory());
		prop.setProperty(REPLACED_WITH_DATA_ID, replaceCombo.saveHistory());
		// options
		prop.setBooleanProperty("searchandreplace.case", isCaseSensitive());
		// Stores the combo index (0 down, 1 up), not the getDirection value. buildComponents reads
		// it back as an index.
		prop.setProperty("searchandreplace.direction", new Integer(directionCombo.getSelectedIndex()));
		prop.setProperty("searchandreplace.searchon", new Integer(searchOnCombo.getSelectedIndex()));
		prop.setBooleanProperty("searchandreplace.regexp", regexpCheckBox.isSelected());
		prop.setProperty("searchandreplace.regexp.type", new Integer(regexpTypeCombo.getSelectedIndex()));
	}

	/**
	 * Reset localizable GUI items.
	 *
	 * @param event the locale event
	 */
	public void localeChanged(LocaleEvent event) {
		// Help ids are cleared first and set again at the end, after the texts change.
		disableHelpInfo();
		setTitle(ResourceManager.getResourceString("sandrframe.dialogtitle"));
		findNextButton.setText(ResourceManager.getResourceString("sandrframe.findnextbutton"));
		replaceButton.setText(ResourceManager.getResourceString("sandrframe.replacebutton"));
		replaceNextButton.setText(ResourceManager.getResourceString("sandrframe.replacenextbutton"));
		replaceAllButton.setText(ResourceManager.getResourceString("sandrframe.replaceallbutton"));
		closeButton.setText(ResourceManager.getResourceString("sandrframe.closebutton"));
		searchLabel.setText(ResourceManager.getResourceString("sandrframe.searchlabel"));
		replaceLabel.setText(ResourceManager.getResourceString("sandrframe.replacelabel"));
		directionLabel.setText(ResourceManager.getResourceString("sandrframe.directionlabel"));
		// Rebuilding the list resets the selection. JComboBox selects the first item added to an
		// empty model, so direction returns to "down" and search-on returns to text.
		directionCombo.removeAllItems();
		directionCombo.addItem(ResourceManager.getResourceString("sandrframe.directiondown"));
		directionCombo.addItem(ResourceManager.getResourceString("sandrframe.directionup"));
		regexpCheckBox.setText(ResourceManager.getResourceString("sandrframe.regexplabel"));
		caseCheckBox.setText(ResourceManager.getResourceString("sandrframe.caselabel"));
		onLabel.setText(ResourceManager.getResourceString("sandrframe.on.label"));
		// removeAllItems and addItem fire action events on searchOnCombo, so its listener runs
		// updateUIState during this rebuild.
		searchOnCombo.removeAllItems();
		for (int i = 0; i < searchOnKeys.length; i++) {
			searchOnCombo.addItem(ResourceManager.getResourceString(searchOnKeys[i]));
		}
		setHelpInfo();

		return;
	}

	/**
	 * UILafActionListener interface implementation.
	 */
	public void beforeLAFAction() { 
		return; 
	}

	/**
	 * UILafActionListener interface implementation.
	 */
	public void afterLAFAction() {
		// Swaps the new look and feel into every child, then repacks because component sizes may
		// change.
		SwingUtilities.updateComponentTreeUI(this);
		validate();
		pack();
	}

	/**
	 * Set the help information.
	 */
	protected void setHelpInfo() {
		HelpFrame.getInstance().enableHelpKey(this, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(findNextButton, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(replaceButton, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(replaceNextButton, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(replaceAllButton, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(searchCombo, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(replaceCombo, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(regexpTypeCombo, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(regexpCheckBox, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(caseCheckBox, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(searchLabel, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(replaceLabel, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(directionLabel, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(closeButton, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(directionCombo, "editing.searchandreplace");
		HelpFrame.getInstance().enableHelpKey(getContentPane(), "editing.searchandreplace");
	}

	/**
	 * Disable the help information.
	 */
	protected void disableHelpInfo() {
		HelpFrame.getInstance().disableHelpKey(this);
	}

	/**
	 * Updates the UI elements, (enable or disable them).
	 */
	protected void updateUIState() {
		// searching on attributes or element names supports no replacing and no regexps
		if (searchOnCombo.isEnabled() && searchOnCombo.getSelectedIndex() != 0) {
			caseCheckBox.setEnabled(true);
			directionCombo.setEnabled(true);
			replaceButton.setEnabled(false);
			replaceNextButton.setEnabled(false);
			replaceAllButton.setEnabled(false);
			regexpCheckBox.setEnabled(false);
			regexpTypeCombo.setEnabled(false);
			replaceCombo.setEnabled(false);
		} else {
			// Read before regexpCheckBox is re-enabled on the next line, so a checkbox that was
			// disabled counts as "no regex" for this call.
			boolean regex = regexpCheckBox.isEnabled() && regexpCheckBox.isSelected();
			regexpCheckBox.setEnabled(true);
			replaceCombo.setEnabled(true);
			regexpTypeCombo.setEnabled(true);
			caseCheckBox.setEnabled(true);
			// The regex path calls findRegex without a direction, so the direction choice is
			// disabled while regex search is on.
			directionCombo.setEnabled(!regex);
			replaceButton.setEnabled(true);
			replaceNextButton.setEnabled(true);
			replaceAllButton.setEnabled(true);
		}		
	}

	/**
	 * Creates the Swing RootPane.
	 */
	protected JRootPane createRootPane() {
	    // Returns MyRootPane so the root pane itself is a ComponentDecorator.
	    return(new MyRootPane());
	}

	/**
	 * The text input for the search string text.
	 * Focus is set on this Component.
	 */
	public Component getComponent() {
		// The editor component is the initial focus target, not the combo wrapper.
		return searchCombo.getEditor().getEditorComponent();
	}

	/**
	 * Returns the next decorated component.
	 */
	public Component decorate(Component comp) {
        // Defines the forward focus cycle: search, replace, find next, replace, replace next,
        // replace all, close, direction, case, regexp, regexp type, search on, then back to
        // search. Text fields are reached through their editor components so focus lands in the
        // editable field.
        if (comp == searchCombo || comp == searchCombo.getEditor().getEditorComponent()) {
            return replaceCombo.getEditor().getEditorComponent();
        } else if (comp == replaceCombo || comp == replaceCombo.getEditor().getEditorComponent()) {
            return findNextButton;
        } else if (comp == findNextButton) {
            return replaceButton;
        } else if (comp == replaceButton) {
            return replaceNextButton;
        } else if (comp == replaceNextButton) {
            return replaceAllButton;
        } else if (comp == replaceAllButton) {
            return closeButton;
        } else if (comp == closeButton) {
            return directionCombo;
        } else if (comp == directionCombo) {
            return caseCheckBox;
        } else if (comp == caseCheckBox) {
            return regexpCheckBox;
        } else if (comp == regexpCheckBox) {
            return regexpTypeCombo;
        } else if (comp == regexpTypeCombo) {
            return searchOnCombo;
        } else if (comp == searchOnCombo) {
            return searchCombo.getEditor().getEditorComponent();
        }
		return(null);
	}

	/**
	 * Returns the previous decorated component.
	 */
	public Component undecorate(Component comp) {
        // Must stay the exact inverse of decorate, otherwise moving focus forward and then back
        // ends on a different component.
        if (comp == searchCombo || comp == searchCombo.getEditor().getEditorComponent()) {
            return searchOnCombo;
        } else if (comp == replaceCombo || comp == replaceCombo.getEditor().getEditorComponent()) {
            return searchCombo.getEditor().getEditorComponent();
        } else if (comp == findNextButton) {
            return replaceCombo.getEditor().getEditorComponent();
        } else if (comp == replaceButton) {
            return findNextButton;
        } else if (comp == replaceNextButton) {
            return replaceButton;
        } else if (comp == replaceAllButton) {
            return replaceNextButton;
        } else if (comp == closeButton) {
            return replaceAllButton;
        } else if (comp == directionCombo) {
            return closeButton;
        } else if (comp == caseCheckBox) {
            return directionCombo;
        } else if (comp == regexpCheckBox) {
            return caseCheckBox;
        } else if (comp == regexpTypeCombo) {
            return regexpCheckBox;
        } else if (comp == searchOnCombo) {
            return regexpTypeCombo;
        }
		return(null);
	}

	/**
	 * Key listener that closes the dialog on escape.
	 */
	class MyKeyListener extends KeyAdapter {
		/**
		 * Only key release is handled, so the Escape press that closes the wrap prompt cannot
		 * reach this listener as a release first.
		 */
		public void keyPressed(KeyEvent e) { 
			return; 
		}

		public void keyTyped(KeyEvent e) { 
			return;
		}

		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// Escape only disposes the dialog. Unlike the close button and window closing, it
				// does not call storeStateInProperties first.
				if (wrapDismissed) {
					wrapDismissed = false;
				} else {
					dispose();
				}
			}
		}

	}

	/**
	 * Our own RootPane.
	 */
	class MyRootPane extends JRootPane implements ComponentDecorator {
	
		/**
		 * Forwards to the dialog, so whatever reaches the decorator through the root pane sees the
		 * same focus target and order.
		 */
		public Component getComponent() {
			return(SearchReplaceDialog.this.getComponent());
		}

		/**
		 * Returns the next decorated component.
		 */
		public Component decorate(Component comp) {
			return(SearchReplaceDialog.this.decorate(comp));
		}

		/**
		 * Returns the previous decorated component.
		 */
		public Component undecorate(Component comp) {
			return(SearchReplaceDialog.this.undecorate(comp));
		}
		
	}
}
