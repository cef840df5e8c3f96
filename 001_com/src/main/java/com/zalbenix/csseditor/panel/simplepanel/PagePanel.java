/*
 * Edits one CSS property, found by the panel's name, as either free text or the keyword auto, and
 * keeps the text field and the auto check box mutually exclusive. createGUI lays out the two
 * controls and attaches listeners that write to owner's sheet for the current declaration, but
 * only while owner.isNotUpdate() is true. update reads the property back into the controls, so
 * edits flow from widgets to sheet through the listeners and from sheet to widgets through update.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class PagePanel extends DefaultSimplePanel{

  private JTextField text;
  private JCheckBox checkBox;

  private MorphonValues lookup = MorphonValues.getInstance();

	
	//small font for buttons/combos/text fields
	private static final Font smallFont=new Font("System", Font.PLAIN, 10);



	public PagePanel(String name) {
		super(name);
		createGUI();
	}

  public PagePanel(CSSEditor owner, String name) {
    super(owner, name);
    createGUI();
  }
	
	public void createGUI() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(gridbag);
		c.insets = new Insets(5,5,5,5);
		c.gridx=c.gridy=0;
		c.weightx=2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
    
    // The text field starts at column 1 and spans two columns, so the two increments below place
    // the check box in column 3, just past it.
    c.gridwidth=2;
    c.gridx++;

    text=new JTextField();
    gridbag.setConstraints(text, c);
    add(text);

    c.gridx++;
    c.gridx++;
    c.gridwidth=1;

    checkBox=new JCheckBox("auto");
    gridbag.setConstraints(checkBox, c);
    add(checkBox);

		addListeners();
	}


  private void addListeners() {
    text.addCaretListener(
      new CaretListener() {
        // Caret updates fire on any caret move, not only on edits, and each one rewrites the
        // property from the current text. An empty field removes the property and frees the check
        // box; any other text disables and clears auto.
        public void caretUpdate(CaretEvent e) {
          String textContent=text.getText();
          
          if (owner.getCSS()!=null) {
            CSS2Property p=CssValueProcessor.getProperty(PagePanel.this.getName());

            if (owner.isNotUpdate()) {
              if (textContent.equals("")) {
                checkBox.setEnabled(true);
                owner.getCSS().removeAttribute(p, owner.getCurrentDeclaration());
              } else {
                checkBox.setEnabled(false);
                checkBox.setSelected(false);

                try {
                  owner.getCSS().setAttribute(p, text.getText().trim(),owner.getCurrentDeclaration());
                  text.setBackground(Color.white);
                } catch (Exception ex) {
                  text.setBackground(Color.red);
                }
              }
            }
          }
        }
      }
    );

    checkBox.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (owner.getCSS()!=null) {
            CSS2Property p=CssValueProcessor.getProperty(PagePanel.this.getName());

            if (owner.isNotUpdate()) {
              if (!checkBox.isSelected()) {
                owner.getCSS().removeAttribute(p, owner.getCurrentDeclaration());
                text.setEnabled(true);
              } else {
                // The text is cleared first, so a caret update for the emptied field, if one
                // fires, removes the property before auto is written rather than after it.
                text.setText("");
                text.setEnabled(false);
                owner.getCSS().setAttribute(p, "auto", owner.getCurrentDeclaration());
              }
            }
          }
        }
      }
    );
  }


  private void resetFields() {
    text.setText("");
    checkBox.setSelected(false);
  }



  public void changeLocale() {
  }

  public void setEnabled(boolean b) {
    text.setEnabled(b);
    checkBox.setEnabled(b);
  }




  /**
   * Does nothing without a current declaration and sheet. A stored value of exactly auto checks
   * the box and disables the text. Any other value fills the text and disables the box. With no
   * value, both controls stay cleared.
   */
  public void update() {
    if (!(owner.getCurrentDeclaration()==null ||
          owner.getCSS()==null)) {
      resetFields();

      Value attributeValue=owner.getCSS().getAttribute(CssValueProcessor.getProperty(getName()),
                                              owner.getCurrentDeclaration());
      if (attributeValue!=null) {
        if (attributeValue.toString().equals("auto")) {
          text.setEnabled(false);
          checkBox.setSelected(true);
        } else {
          checkBox.setEnabled(false);
          text.setText(attributeValue.toString());
        }
      }
    }
  }
}
