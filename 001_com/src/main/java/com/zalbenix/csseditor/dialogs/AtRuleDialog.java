/*
 * Builds the header text of a CSS at-rule in a modal dialog. There is one radio button per kind
 * (media, page, charset, font-face), and each of the first three is paired with a combo box for
 * its argument. Choosing a radio enables only its own combo. Pressing OK composes the text into
 * atRule and disposes the dialog, and the caller reads the result with getAtRule afterwards.
 * Before showing the dialog, a caller can pass an existing rule to setAtRule, which preselects the
 * matching kind and disables the other radios. The editor's mode, read once during layout, decides
 * which rows are visible.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;
import com.zalbenix.utils.Encodings2;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSRule;

/**
   A dialog for defining at-rule rules.
*/
public class AtRuleDialog extends BaseDialog {

    /**
     * Supplies the owner frame and the mode that updateControlVisibility reads.
     */
    private CSSEditor editor = null;

    private JRadioButton charsetButton;
    private JRadioButton fontFaceButton;
    private JRadioButton pageButton;
    private JRadioButton mediaButton;

    private JComboBox charsetCombo;
    private JComboBox pseudoCombo;
    private JComboBox mediaCombo;

    private JButton okButton;
    private JButton cancelButton;

    /**
     * Only the OK handler assigns this, so a caller sees null unless OK has been pressed; Cancel
     * leaves it unchanged.
     */
    private String atRule = null;

    public String getHelpID() {
	return null;
    }

    protected HelpManager getHelpManager() {
	return null;
    }

    public void setLocalizedResources() {
    }

    public AtRuleDialog(CSSEditor ed) {

        super(ed.getFrame(), CssEditorResources.getResourceString("AT_DIALOG_TITLE"), true);	// modal
	this.editor = ed;

	buildLayout();
    }

    /**
     * Modes 1 and 16384 show every row. The listed group of eleven modes hides the page, pseudo,
     * font-face and charset controls, leaving only the media row. Mode 256 shows the page and
     * charset rows but hides the pseudo combo and the font-face button.
     */
    private void updateControlVisibility() {
	// update visibility of controls, depending on mode

	switch (editor.getMode()) {
	case 1:
	case 16384: {
	    pageButton.setVisible(true);
	    pseudoCombo.setVisible(true);
	    fontFaceButton.setVisible(true);
	    charsetCombo.setVisible(true);
	    charsetButton.setVisible(true);
	    break;
	}
	case 2:
	case 4:
	case 8:
	case 16:
	case 32:
	case 64:
	case 128:
	case 1024:
	case 2048:
	case 4096:
	    {
		pageButton.setVisible(false);
		pseudoCombo.setVisible(false);
		fontFaceButton.setVisible(false);
		charsetCombo.setVisible(false);
		charsetButton.setVisible(false);
		break;
	    }

	case 256: {
	    pageButton.setVisible(true);
	    pseudoCombo.setVisible(false);
	    fontFaceButton.setVisible(false);
	    charsetCombo.setVisible(true);
	    charsetButton.setVisible(true);
	    break;
	}

	// Any other mode leaves every control visible, as buildLayout created it.
	default: break;
	}
    }

    /**
     * Layout the controls
     * - OK button at the bottom
     */
    private void buildLayout() {

	charsetButton = new JRadioButton(CssEditorResources.getResourceString("AT_DIALOG_CHARSET"));
	fontFaceButton = new JRadioButton(CssEditorResources.getResourceString("AT_DIALOG_FONTFACE"));
	pageButton = new JRadioButton(CssEditorResources.getResourceString("AT_DIALOG_PAGE"));
	mediaButton = new JRadioButton(CssEditorResources.getResourceString("AT_DIALOG_MEDIA"));

	// grouping the radio buttons

	ButtonGroup aGroup = new ButtonGroup();
	aGroup.add(charsetButton);
	aGroup.add(fontFaceButton);
	aGroup.add(pageButton);
	aGroup.add(mediaButton);

	final String[] s_encodingNames = Encodings2.getEncodingNames();
	charsetCombo = new JComboBox(s_encodingNames);
	// The empty first entry gives a page rule with no pseudo-class, e.g. "@page " with its
	// trailing space.
	final String[] pseudoNames = {"", ":left", ":right", ":first"};
	pseudoCombo = new JComboBox(pseudoNames);
	final String[] mediaNames = {"all", "morphon", "aural", "braille",
				    "embossed", "handheld", "print",
				    "projection", "screen", "tty", "tv"};
	mediaCombo = new JComboBox(mediaNames);
	// Editable so a media list outside the fixed names can be typed; the typed text is what
	// getSelectedItem returns when OK is pressed.
	mediaCombo.setEditable(true);

	// Each radio's listener enables only the combo of its own kind; font-face takes no argument,
	// so its listener disables all three.
	charsetButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
		    charsetCombo.setEnabled(true);
		    pseudoCombo.setEnabled(false);
		    mediaCombo.setEnabled(false);
		}
	    });

	fontFaceButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
		    charsetCombo.setEnabled(false);
		    pseudoCombo.setEnabled(false);
		    mediaCombo.setEnabled(false);
		}
	    });
	pageButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
		    charsetCombo.setEnabled(false);
		    pseudoCombo.setEnabled(true);
		    mediaCombo.setEnabled(false);
		}
	    });
	mediaButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
		    charsetCombo.setEnabled(false);
		    pseudoCombo.setEnabled(false);
		    mediaCombo.setEnabled(true);
		}
	    });

        cancelButton = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
        okButton = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));

        JPanel buttonsPanel = new JPanel();
	buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);

	getRootPane().setDefaultButton(okButton);

	cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dispose();
		}
	    });

	// For example, media with "print" gives "@media print", page with ":left" gives "@page :left",
	// and a charset entry E gives "@charset "E";" with the quotes and semicolon included.
	okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    // build the at-rule text from the selected option
		    if (mediaButton.isSelected()) {
			atRule = "@media "+((String)mediaCombo.getSelectedItem());
		    } else if (pageButton.isSelected()) {
			atRule = "@page "+((String)pseudoCombo.getSelectedItem());
		    } else if (charsetButton.isSelected()) {
			atRule = "@charset \""+((String)charsetCombo.getSelectedItem())+"\""+";";
		    } else {
			// Reached for font-face and also when no radio is selected.
			atRule = "@font-face";
		    }
		    dispose();
		}
	    });

        Container contentPane = this.getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c;
        contentPane.setLayout(gbl);

	// One constraints object is reused. Rows 0 to 2 place the media, page and charset radios in
	// column 0 with their combos in column 1; the font-face radio and the button panel follow on
	// rows 3 and 4.
	c = new GridBagConstraints();
	c.insets = new Insets(5, 5, 5, 5);
	c.gridx = 0;
	c.gridy = 0;
	c.fill = GridBagConstraints.HORIZONTAL;
	gbl.setConstraints(mediaButton, c);
        contentPane.add(mediaButton);

	c.gridx++;
	gbl.setConstraints(mediaCombo, c);
        contentPane.add(mediaCombo);

	c.gridx = 0;
	c.gridy++;
	c.fill = GridBagConstraints.HORIZONTAL;
	gbl.setConstraints(pageButton, c);
        contentPane.add(pageButton);

	c.gridx++;
	gbl.setConstraints(pseudoCombo, c);
        contentPane.add(pseudoCombo);

	c.gridx = 0;
	c.gridy++;
	c.fill = GridBagConstraints.HORIZONTAL;
	gbl.setConstraints(charsetButton, c);
        contentPane.add(charsetButton);

	c.gridx++;
	gbl.setConstraints(charsetCombo, c);
        contentPane.add(charsetCombo);

        c.gridx = 0;
	c.gridy++;
        // gridwidth stays 2 for the button panel too, because c is not reset before that row.
        c.gridwidth = 2;
	c.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(fontFaceButton, c);
        contentPane.add(fontFaceButton);

	c.gridy++;
	gbl.setConstraints(buttonsPanel, c);
	contentPane.add(buttonsPanel);

	// Packing happens before updateControlVisibility hides anything, so the window is sized for
	// all rows.
	pack();
	// doClick both selects media and fires its listener, so only mediaCombo starts enabled;
	// setSelected alone would not run the listener.
	mediaButton.doClick();
	updateControlVisibility();
getRootPane().setDefaultButton(okButton);
    }

    public String getAtRule() {
	return atRule;
    }

    /**
     * Dispatches on the DOM rule type; a rule of any other type changes nothing.
     */
    public void setAtRule(CSSRule rule) {
	if (rule instanceof CSSMediaRule) {
	    CSSMediaRule mediaRule = (CSSMediaRule)rule;
	    setMediaRule(mediaRule);
	} else if (rule instanceof CSSPageRule) {
	    CSSPageRule pageRule = (CSSPageRule)rule;
	    setPageRule(pageRule);
	} else if (rule instanceof CSSCharsetRule) {
	    CSSCharsetRule charsetRule = (CSSCharsetRule)rule;
	    setCharsetRule(charsetRule);
	} else if (rule instanceof CSSFontFaceRule) {
	    CSSFontFaceRule fontfaceRule = (CSSFontFaceRule)rule;
	    setFontFaceRule(fontfaceRule);
	}

    }

    /**
     * setSelected fires no action event, so the radio listeners do not run and the other controls
     * are disabled here explicitly. mediaCombo's enabled state is not touched.
     */
    public void setMediaRule(CSSMediaRule rule) {
	mediaButton.setSelected(true);
	pageButton.setEnabled(false);
	charsetButton.setEnabled(false);
	fontFaceButton.setEnabled(false);
	charsetCombo.setEnabled(false);
	pseudoCombo.setEnabled(false);
	mediaCombo.setSelectedItem(rule.getMedia().getMediaText());
    }

    public void setPageRule(CSSPageRule rule) {
	pageButton.setEnabled(true);
	mediaButton.setEnabled(false);
	charsetButton.setEnabled(false);
	fontFaceButton.setEnabled(false);
	pageButton.setEnabled(true);
	pageButton.setSelected(true);
	pseudoCombo.setEnabled(true);
	// A non-editable combo ignores a value that is not in its list and keeps its previous
	// selection.
	pseudoCombo.setSelectedItem(rule.getSelectorText());
	mediaCombo.setEnabled(false);
    }

    public void setCharsetRule(CSSCharsetRule rule) {
	pageButton.setEnabled(false);
	mediaButton.setEnabled(false);
	charsetButton.setSelected(true);
	charsetButton.setEnabled(true);
	fontFaceButton.setEnabled(false);
	charsetCombo.setEnabled(true);
	// As with the pseudo combo, an encoding that is not among the listed names leaves the charset
	// selection unchanged.
	charsetCombo.setSelectedItem(rule.getEncoding());
	pseudoCombo.setEnabled(false);
	mediaCombo.setEnabled(false);
    }

    public void setFontFaceRule(CSSFontFaceRule rule) {
	pageButton.setEnabled(false);
	mediaButton.setEnabled(false);
	charsetButton.setEnabled(false);
	fontFaceButton.setEnabled(true);
	fontFaceButton.setSelected(true);
	charsetCombo.setEnabled(false);
	pseudoCombo.setEnabled(false);
	mediaCombo.setEnabled(false);
    }


}
