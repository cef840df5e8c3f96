/*
 * Edits a play-during style property through a combo box of keyword values plus a URL slot, with
 * mix and repeat check boxes that apply only to a URL value. Combo index 0 is a blank entry that
 * removes the property. Index 1 holds either the CHOOSE prompt, which opens a URL dialog, or the
 * URL in use. The combo and flag listeners write the combined value to owner's sheet, and update
 * parses the stored value back into the controls.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.UriDialog;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.ui.ValueComboBox;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class PlayDuringPanel extends DefaultSimplePanel{

  private ValueComboBox playCombo;
  private JCheckBox mixBox, repeatBox;

  private MorphonValues lookup = MorphonValues.getInstance();

	
	//small font for buttons/combos/text fields
	private static final Font smallFont=new Font("System", Font.PLAIN, 10);



	public PlayDuringPanel(String name) {
		super(name);
		createGUI();
	}

  public PlayDuringPanel(CSSEditor owner, String name) {
    super(owner, name);
    createGUI();
  }


	public void createGUI() {
		JLabel label = new JLabel(getName());
    label.setFont(smallFont);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(gridbag);
		c.insets = new Insets(5,5,5,5);
		c.gridx=c.gridy=0;
		c.weightx=2; 
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(label, c);
		add(label);

    c.weightx=0;

    c.gridx++;
    
    mixBox=new JCheckBox("mix");
    gridbag.setConstraints(mixBox, c);
    add(mixBox);

    c.gridx++;

    repeatBox=new JCheckBox("repeat");
    gridbag.setConstraints(repeatBox, c);
    add(repeatBox);

    c.gridwidth=2;
    // gridx jumps by two from the repeat box, so the combo starts at column 4 and spans two
    // columns, leaving column 3 empty.
    c.gridx+=2;

    playCombo=new ValueComboBox(buildChoices(lookup.getValues(getName(), CSSEditor.getMode() ) ));
    playCombo.setFont(smallFont);

    gridbag.setConstraints(playCombo, c);
    add(playCombo);
		addListeners();
	}


  /**
   * Builds the combo items in this order: a blank at 0, the localized CHOOSE at 1, then each
   * lookup value except mix and repeat, in lookup order. The array has basic's length, which it
   * fills exactly when basic holds mix and repeat once each. For example, five values including
   * both flags give blank, CHOOSE and the other three.
   */
  private Object[] buildChoices(Object[] basic) {
    Object[] result=new Object[basic.length];
    result[0]=" "; // the choose is added, but not the complete option
    result[1]=CssEditorResources.getResourceString("CHOOSE");
    int j=2;

    for (int i=0; i<basic.length; i++) {
      if (!(basic[i].equals("mix") || basic[i].equals("repeat"))) {
        result[j++]=basic[i];
      }
    }

    return result;
  }

  private void addListeners() {
    playCombo.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (owner.getCSS()!=null) {
            CSS2Property p=CssValueProcessor.getProperty(PlayDuringPanel.this.getName());

            // Selections made while the owner is updating are ignored, so update can set the combo
            // without writing back to the sheet.
            if ( (playCombo.getSelectedItem()!=null) && (owner.isNotUpdate()) ) {
              if (playCombo.getSelectedItem().equals(" ")) {
                owner.getCSS().removeAttribute(p, owner.getCurrentDeclaration());

                // Puts the CHOOSE prompt back in slot 1 in case a URL was shown there, before the
                // controls return to their cleared state.
                playCombo.removeItemAt(1);
                playCombo.insertItemAt(CssEditorResources.getResourceString("CHOOSE"), 1);

                resetControls();
              } else {
                if (playCombo.getSelectedIndex()==1) {
                  // Call the URL dialog and set the URL
                  Value originalValue=owner.getCSS().getAttribute(p, owner.getCurrentDeclaration());

                  String resultURLString=null;

                  // Only a value whose first token contains url( is given to the dialog as its
                  // starting URI; a keyword value leaves the dialog empty.
                  if ((originalValue!=null) && originalValue.getValueAsVector().elementAt(0).toString().indexOf("url(")!=-1) {
                    resultURLString=originalValue.getValueAsVector().elementAt(0).toString();
                  }

                  UriDialog URLDialog=new UriDialog(owner, true);

                  if (resultURLString!=null) {
                    URLDialog.setURI(resultURLString);
                  }

                  URLDialog.show();

                  String possibleNewURLString=URLDialog.getURI();

                  // When the dialog returns no URI and a property exists, the previous URL is
                  // kept. If that property was a keyword, resultURLString is still null, so the
                  // else branch runs.
                  if (possibleNewURLString==null && originalValue!=null) {
                    possibleNewURLString=resultURLString;
                  }

                  if (possibleNewURLString!=null) {
                    // The flags follow the URL, so url(a.wav) with both boxes checked is stored as
                    // url(a.wav) mix repeat. The URL then replaces the prompt in slot 1 and
                    // becomes the selection.
                    owner.getCSS().setAttribute(p, possibleNewURLString+getFlagsString(),owner.getCurrentDeclaration());
                    playCombo.removeItemAt(1);
                    playCombo.insertItemAt(possibleNewURLString,1);
                    playCombo.setSelectedIndex(1);
                    setFlagsEnabled(true);
                  } else {
                    playCombo.removeItemAt(1);
                    playCombo.insertItemAt(CssEditorResources.getResourceString("CHOOSE"), 1);
                    // With no URL, the prompt returns to slot 1 and the combo reselects the
                    // previous value by its text, if there was one.
                    if (originalValue!=null) {
                      playCombo.setSelectedItem(originalValue.toString());
                    }
                  }
                } else {
                  // The default first is the real value of the property
                  owner.getCSS().setAttribute(p, playCombo.getSelectedItem().toString(),owner.getCurrentDeclaration());
                  
                  // A keyword carries no mix or repeat, so both boxes are cleared and disabled.
                  mixBox.setSelected(false);
                  repeatBox.setSelected(false);
                  setFlagsEnabled(false);
                }
              }
            }
          }
        }
      }
    );

    // Shared by both boxes, it rewrites the property as the selected combo text plus the flag
    // string; unlike the combo listener, it does not check isNotUpdate.
    ActionListener flagListeners=new ActionListener() {
                                   public void actionPerformed(ActionEvent e) {
                                     if (owner.getCSS()!=null) {
                                       CSS2Property p=CssValueProcessor.getProperty(PlayDuringPanel.this.getName());
                                       String flagsString=getFlagsString();
                                       owner.getCSS().setAttribute(p, playCombo.getSelectedItem().toString()+flagsString,owner.getCurrentDeclaration());
                                     }
                                   }
                                 };
    mixBox.addActionListener(flagListeners);
    repeatBox.addActionListener(flagListeners);
  }

  /**
   * Builds the suffix in a fixed order, each flag with a leading space. Mix alone gives " mix",
   * both give " mix repeat", and neither gives an empty string.
   */
  private String getFlagsString() {
    String result="";

    if (mixBox.isSelected()) {
      result+=" mix";
    }

    if (repeatBox.isSelected()) {
      result+=" repeat";
    }

    return result;
  }

  private void setFlagsEnabled(boolean newValue) {
    mixBox.setEnabled(newValue);
    repeatBox.setEnabled(newValue);
  }

  private void resetControls() {
    mixBox.setSelected(false);
    repeatBox.setSelected(false);
    setFlagsEnabled(false);
    playCombo.setSelectedIndex(0);
  }



  public void changeLocale() {
  }

  public void setEnabled(boolean b) {
    setFlagsEnabled(b);
    playCombo.setEnabled(b);
  }




  /**
   * Resets the controls, then reads the first token of the stored value. A url( token is shown in
   * slot 1 with the flags enabled, and the second and third tokens, when present, each check mix
   * or repeat, so either order is accepted. Any other token is selected in the combo by its text.
   */
  public void update() {
    if (!(owner.getCurrentDeclaration()==null ||
          owner.getCSS()==null)) {
      resetControls();

      Value attributeValue=owner.getCSS().getAttribute(CssValueProcessor.getProperty(getName()),
                                              owner.getCurrentDeclaration());

      if (attributeValue!=null) {
        Vector valueVector=attributeValue.getValueAsVector();
        String valueUrl=valueVector.elementAt(0).toString();

        if (valueUrl.indexOf("url(")!=-1) {
          setFlagsEnabled(true);
          playCombo.removeItemAt(1);
          playCombo.insertItemAt(valueUrl,1);
          playCombo.setSelectedIndex(1);

          if (valueVector.size()>1) {
            if (valueVector.elementAt(1).toString().equals("mix")) {
              mixBox.setSelected(true);
            } else {
              if (valueVector.elementAt(1).toString().equals("repeat")) {
                repeatBox.setSelected(true);
              }
            }
          }

          if (valueVector.size()>2) {
            if (valueVector.elementAt(2).toString().equals("mix")) {
              mixBox.setSelected(true);
            } else {
              if (valueVector.elementAt(2).toString().equals("repeat")) {
                repeatBox.setSelected(true);
              }
            }
          }
        } else {
          playCombo.setSelectedItem(valueUrl);
        }
      }
    }
  }
}
