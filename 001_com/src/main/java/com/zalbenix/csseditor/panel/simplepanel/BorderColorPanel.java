/*
 * Builds a modal dialog for choosing a border color for each of the four sides, plus an "inherit"
 * option, and writes the result as the "border-color" attribute of the owner's current
 * declaration. update() separately shows the stored value in valueField. The four combos form a
 * chain: each ComboListener unlocks the next side only when its own side is not blank, so sides
 * are filled in top, right, bottom, left order. Picking the chooser entry opens a color chooser
 * and rewrites the combo's entries 1 and 2 as rgb() and hex text. Typed "#" text is parsed as a
 * hex color for the side's preview swatch. createDialog must run before refreshDialog, because it
 * creates every component that refreshDialog uses.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.IconButton;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSSColor;
import com.steadystate.css.HexColor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel to configure a border color
 */
public class BorderColorPanel extends MultiPanel {
 
  /**
   * The four side combos share the choices array; only top starts enabled, and each later side is
   * enabled by the listener of the side before it.
   */
  private JComboBox topCombo;
  private JComboBox rightCombo;
  private JComboBox bottomCombo;
  private JComboBox leftCombo;
  private JCheckBox inheritCheckBox;
  /**
   * Preview swatches, created disabled in createDialog; the code only ever changes their
   * background color.
   */
  private IconButton topSwatch;
  private IconButton rightSwatch;
  private IconButton bottomSwatch;
  private IconButton leftSwatch;
  /**
   * Fixed layout from buildChoices: index 0 is blank (no value for that side), index 1 the
   * localized chooser entry, index 2 "#" for hex entry, and settings values from index 3 on.
   */
  private Object[] choices;


  public BorderColorPanel(String name) {
    super(name);
  }

  public BorderColorPanel(CSSEditor owner, String name) {
    super(owner, name);
  }
  
  /**
   * Chains top to right, right to bottom, bottom to left; left is last in the chain, so its next
   * combo is null. Called at the end of createDialog, once every combo and swatch exists.
   */
  private void addListeners()
	{
		topCombo.addActionListener(new ComboListener(rightCombo, topSwatch));
		rightCombo.addActionListener(new ComboListener(bottomCombo, rightSwatch));
		bottomCombo.addActionListener(new ComboListener(leftCombo, bottomSwatch));
		leftCombo.addActionListener(new ComboListener(null, leftSwatch));
	}
	
  /**
   * Resets the dialog to its start state and reloads every combo from choices, which restores
   * entries 1 and 2 after ComboListener has replaced them with chosen color text.
   */
  protected void refreshDialog() {

    topSwatch.setBackground(SystemColor.control);
    rightSwatch.setBackground(SystemColor.control);
    bottomSwatch.setBackground(SystemColor.control);
    leftSwatch.setBackground(SystemColor.control);
    topCombo.removeAllItems();
    rightCombo.removeAllItems();
    bottomCombo.removeAllItems();
    leftCombo.removeAllItems();

    for(int i = 0; i < choices.length; i++) {
			leftCombo.addItem(choices[i]);
			bottomCombo.addItem(choices[i]);
			rightCombo.addItem(choices[i]);			
			topCombo.addItem(choices[i]);
    }
    
    topCombo.setSelectedIndex(0);
		rightCombo.setSelectedIndex(0);
		bottomCombo.setSelectedIndex(0);
		leftCombo.setSelectedIndex(0);
		// Mirrors the unchecked state of the inherit listener: only top is usable until a side is
		// given a value.
		inheritCheckBox.setSelected(false);
    topCombo.setEnabled(true);
		rightCombo.setEnabled(false);
		bottomCombo.setEnabled(false);
		leftCombo.setEnabled(false);
		// ComboListener turns editing on for hex entry; this returns each combo to plain
		// selection.
		topCombo.setEditable(false);
		rightCombo.setEditable(false);
		bottomCombo.setEditable(false);
		leftCombo.setEditable(false);
    
  }
  
  /**
   * Example: a source of 2 values gives [" ", CHOOSE, "#", v0, v1], length 5. ComboListener and
   * the OK handler depend on these first three fixed positions.
   */
  private Object[] buildChoices(Object[] source) {
    Object[] newChoices = new Object[source.length + 3];
    newChoices[0] = new String(" ");
    newChoices[1] = CssEditorResources.getResourceString("CHOOSE");
    newChoices[2] = new String("#");
    
    // Source element i lands at index i + 3.
    System.arraycopy(source, 0, newChoices, 3, source.length);
    
    return newChoices;
  }

  /**
   * Creates the components, wires the inherit, OK and cancel handlers, lays them out in a
   * three-column grid, centers the dialog on screen and attaches the chain listeners last.
   */
  protected void createDialog() {
    this.dialog =
      new JDialog(this.owner.getFrame(), CssEditorResources.getResourceString("BORDERCOLOR_DIAG_TITLE"), true);

    // The values offered depend on this panel's name and the editor's current mode.
    this.choices = buildChoices(settings.getValues(getName(), CSSEditor.getMode()));
    
    this.topSwatch = new IconButton();
    this.rightSwatch = new IconButton();
    this.bottomSwatch = new IconButton();
    this.leftSwatch = new IconButton();
    this.topSwatch.setEnabled(false);
    this.rightSwatch.setEnabled(false);
    this.bottomSwatch.setEnabled(false);
    this.leftSwatch.setEnabled(false);
    
    this.topCombo = new JComboBox(this.choices);
    this.rightCombo = new JComboBox(this.choices);
    this.bottomCombo = new JComboBox(this.choices);    
    this.leftCombo = new JComboBox(this.choices);    
    this.topCombo.setFont(defaultFont);
    this.rightCombo.setFont(defaultFont);
    this.bottomCombo.setFont(defaultFont);
    this.leftCombo.setFont(defaultFont);
    
    this.inheritCheckBox = new JCheckBox("inherit");
    this.inheritCheckBox.setFont(defaultFont);
    // Checking inherit blanks and locks all four sides, so OK writes only "inherit". Unchecking
    // re-enables top alone, as refreshDialog does.
    this.inheritCheckBox.addActionListener(new ActionListener() {
      
      public void actionPerformed(ActionEvent event){
        if(inheritCheckBox.isSelected()) {
          topCombo.setEnabled(false);
          rightCombo.setEnabled(false);
          bottomCombo.setEnabled(false);
          leftCombo.setEnabled(false);
          topCombo.setSelectedIndex(0);
          rightCombo.setSelectedIndex(0);
          bottomCombo.setSelectedIndex(0);
          leftCombo.setSelectedIndex(0);
        }
        else{
          topCombo.setEnabled(true);
          rightCombo.setEnabled(false);
          bottomCombo.setEnabled(false);
          leftCombo.setEnabled(false);
        }
      }
    });
    
    
    
    JLabel topLabel = new JLabel(CssEditorResources.getResourceString("GENERIC_TOP"));
    JLabel rightLabel = new JLabel(CssEditorResources.getResourceString("GENERIC_RIGHT"));
    JLabel bottomLabel = new JLabel(CssEditorResources.getResourceString("GENERIC_BOTTOM"));
    JLabel leftLabel = new JLabel(CssEditorResources.getResourceString("GENERIC_LEFT"));
    topLabel.setFont(defaultFont);
    rightLabel.setFont(defaultFont);
    bottomLabel.setFont(defaultFont);
    leftLabel.setFont(defaultFont);

    JButton cancelButton = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        dialog.dispose();
      }
    });

    JButton okButton = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));
    okButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        // Stays null when inherit is off and top is blank; then no attribute is written and the
        // dialog just closes.
        String value = null;

        if (inheritCheckBox.isSelected()) {
          value = new String("inherit");
        } else if (topCombo.getSelectedIndex() != 0) {
					value = (String)topCombo.getSelectedItem();
					if(rightCombo.getSelectedIndex() != 0)
					{
						value += " " + (String)rightCombo.getSelectedItem();
						if(bottomCombo.getSelectedIndex() != 0)
						{
							value += " " + (String)bottomCombo.getSelectedItem();
							if(leftCombo.getSelectedIndex() != 0)
							{
								value += " " + (String)leftCombo.getSelectedItem();
							}
						}
					}
        }
        
        if (value != null) {
					valueField.setText(value);
          try
          {
            // On failure the error box is shown and the handler returns before dispose, so the
            // dialog stays open.
            owner.getCSS().setAttribute("border-color", value, owner.getCurrentDeclaration());
          }
          catch(Exception e)
          {
            JOptionPane.showMessageDialog(owner, CssEditorResources.getResourceString("GENERIC_SAVE_ERR"),
                                          CssEditorResources.getResourceString("GENERIC_SAVE_ERR_TITLE"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        
        dialog.dispose();
      }
    });

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    bottomPanel.add(okButton);
    bottomPanel.add(cancelButton);

    // Pressing Enter in the dialog triggers OK.
    dialog.getRootPane().setDefaultButton(okButton);

    Container container = dialog.getContentPane();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    container.setLayout(gridbag);

    // Column 0 holds the labels in rows 0 to 3, column 1 the combos and column 2 the swatches. The
    // checkbox and button row come after, each spanning all three columns.
    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    
    gridbag.setConstraints(topLabel, gbc);
    container.add(topLabel);

    gbc.gridy++;
    gridbag.setConstraints(rightLabel, gbc);
    container.add(rightLabel);

    gbc.gridy++;
    gridbag.setConstraints(bottomLabel, gbc);
    container.add(bottomLabel);
    
    gbc.gridy++;
    gridbag.setConstraints(leftLabel, gbc);
    container.add(leftLabel);
  
    gbc.gridx++;
    gbc.gridy = 0;
    gridbag.setConstraints(topCombo, gbc);
    container.add(topCombo);
    
    gbc.gridy++;
    gridbag.setConstraints(rightCombo, gbc);
    container.add(rightCombo);
    
    gbc.gridy++;
    gridbag.setConstraints(bottomCombo, gbc);
    container.add(bottomCombo);
    
    gbc.gridy++;
    gridbag.setConstraints(leftCombo, gbc);
    container.add(leftCombo);
    
    gbc.gridx++;
    gbc.gridy = 0;
    gridbag.setConstraints(topSwatch, gbc);
    container.add(topSwatch);
    
    gbc.gridy++;
    gridbag.setConstraints(rightSwatch, gbc);
    container.add(rightSwatch);
    
    gbc.gridy++;
    gridbag.setConstraints(bottomSwatch, gbc);
    container.add(bottomSwatch);
    
    gbc.gridy++;
    gridbag.setConstraints(leftSwatch, gbc);
    container.add(leftSwatch);
    
    // gridy was left at 3 by the swatch column, so the checkbox goes on row 4.
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 3;
    gridbag.setConstraints(this.inheritCheckBox, gbc);
    container.add(this.inheritCheckBox);

    // gridwidth is still 3, so the button row also spans the grid.
    gbc.gridy++;
    gridbag.setConstraints(bottomPanel, gbc);
    container.add(bottomPanel);

    this.dialog.pack();

    // Center the dialog
    Dimension dialogSize = Toolkit.getDefaultToolkit().getScreenSize();
    // dialogSize holds the screen size, not the dialog's.
    Dimension size;

    size = this.dialog.getSize();
    // Clamping keeps the offsets below non-negative. Example: a 1024x768 screen and a 300x200
    // dialog give a location of (362, 284).
    if (size.height >= dialogSize.height) {
      size.height = dialogSize.height - 1;
    }
    if (size.width >= dialogSize.width) {
      size.width = dialogSize.width - 1;
    }    

    int xpos = (dialogSize.width - size.width) / 2;
    int ypos = (dialogSize.height - size.height) / 2;
    this.dialog.setLocation(xpos, ypos);
    
		this.addListeners();
  }

  /**
   * Empties the shown value and sets its background back to white.
   */
  private void clearValue() {
    this.valueField.setText("");
    this.valueField.setBackground(Color.white);
  }

	public void changeLocale()
	{
	}

  /**
   * Affects only the value field and set button, not the dialog's controls.
   */
  public void setEnabled(boolean enabled) {
    this.valueField.setEnabled(enabled);
    this.setButton.setEnabled(enabled);
  }

  /**
   * Returns early, leaving the field as it was, when there is no declaration or stylesheet.
   * Otherwise the field is cleared first, so a null attribute leaves it empty.
   */
  public void update() {
    if (this.owner.getCurrentDeclaration() == null || this.owner.getCSS() == null) {
      return;
    }

    clearValue();

    String value = this.owner.getCSS().getAttributeAsString(CSS2Properties.BorderColor,
                                         this.owner.getCurrentDeclaration());
    if (value != null) {
      this.valueField.setText(value);
    }
  }
  
  
  /**
   * One listener per side. It holds the next combo in the chain and that side's swatch. lastIndex
   * remembers the last accepted entry, so a cancelled color chooser can restore it.
   */
  private class ComboListener implements ActionListener{

    private JComboBox nextCombo;
    private IconButton swatch;
    private int lastIndex = 0;
    
		public ComboListener(JComboBox next, IconButton s)
		{
			nextCombo = next;
			swatch = s;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			JComboBox box = (JComboBox)event.getSource();
			
			// Blanking a side locks and blanks the next. If the next held another entry, that
			// change runs its own listener, so blanking top also clears right, bottom and left in
			// turn.
			if(box.getSelectedIndex() == 0) {
        if(nextCombo != null)
        {
          nextCombo.setEnabled(false);
          nextCombo.setSelectedIndex(0);
        }
        swatch.setBackground(SystemColor.control);
        return;
			} else {
        if(nextCombo != null)
        {
          nextCombo.setEnabled(true);
        }
      }
			
			// The color chooser opens with no initial color and returns null when cancelled.
			if(box.getSelectedIndex() == 1)
			{
				Color color = JColorChooser.showDialog(owner.getFrame(), 
						CssEditorResources.getResourceString("TFC_CHOOSE_FG"), null);
				    
				if(color != null) {
					// Example: red 255, green 128, blue 0 gives "rgb(255,128,0)".
					String rgb = new String("rgb(" +
																	 color.getRed() + "," +
																	 color.getGreen() + "," +
																	 color.getBlue() + ")");
							
  				swatch.setBackground(color);
					
					// Replaces the chooser label at index 1 with the rgb text, so the combo
					// displays the chosen color; refreshDialog restores the label.
					box.removeItemAt(1);
					box.insertItemAt(rgb, 1);
					box.setSelectedIndex(1); //make sure label text is being shown
					
          String hexHead = new String("#");
          // Maps each value 0 to 15 to its hex digit.
          String tohex[] =
            {"0", "1",
              "2", "3",
              "4", "5",
              "6", "7",
              "8", "9",
              "A", "B",
              "C", "D",
              "E", "F"
            };
          // Each channel from 0 to 255 splits into a high digit (/16) and a low digit (%16).
          // Example: red 200 gives 12 and 8, "C8"; with green 0 and blue 255 the result is
          // "#C800FF".
          int redWhole = color.getRed() / 16;
          int redPart = color.getRed() % 16;
          int blueWhole = color.getBlue() / 16;
          int bluePart = color.getBlue() % 16;
          int greenWhole = color.getGreen() / 16;
          int greenPart = color.getGreen() % 16;
          String hexColor = new String(hexHead + tohex[redWhole] + tohex[redPart] + tohex[greenWhole] +
                                       tohex[greenPart] + tohex[blueWhole] + tohex[bluePart]);
          // Entry 2 becomes the hex form of the same color, so picking it later parses back to
          // that color.
          box.removeItemAt(2);
          box.insertItemAt(hexColor, 2);
             lastIndex = 1;
				}
				else
				{
					// A cancelled chooser puts back the previously accepted entry.
					box.setSelectedIndex(lastIndex);
				}
			}
			else if(box.getSelectedIndex() == 2) //custom
			{
        // Entry 2 makes the combo editable for typing a hex value. The current text of entry 2
        // ("#" at first, or hex from the chooser) is parsed, and the swatch changes only when all
        // three channels are not -1.
        box.setEditable(true);
				String colorValue = box.getSelectedItem().toString();
        HexColor hexColor = new HexColor(colorValue);
				Color colorObj = null;
        if(hexColor != null) {
          int redColor = hexColor.getRGBRed();
          int greenColor = hexColor.getRGBGreen();
          int blueColor = hexColor.getRGBBlue();
          
          if(redColor != -1 && greenColor != -1 && blueColor != -1) {
					  colorObj = new Color(redColor, greenColor, blueColor);
          }
          if(colorObj != null) {
            swatch.setBackground(colorObj);
          }
        }
        // Moves focus to the combo so typing goes into its editor.
        box.requestFocus();
				lastIndex = 2;
			}
			else if(box.getSelectedIndex() == -1 && box.getSelectedItem() != null &&
							box.getSelectedItem().toString().length() > 0)
			{
				//If user types in custom entry, make sure it's for real.
				String colorValue = box.getSelectedItem().toString();
        // Reached when the typed text matches no list entry (index -1).
        HexColor hexColor;
        // Text that HexColor cannot parse is treated as having no color, and the swatch is left
        // unchanged.
        try {
          hexColor = new HexColor(colorValue);
        } catch(NumberFormatException nfe) {
          hexColor = null;
        }
        Color colorObj = null;
        // Text starting with "#" replaces entry 2 and is selected, so the OK handler reads it as
        // that side's value. Other typed text only remains in the editor.
        if(colorValue.indexOf("#") == 0) {
          box.removeItemAt(2);
          box.insertItemAt(colorValue, 2);
          box.setSelectedIndex(2);
          if(hexColor != null) {
					  int redColor = hexColor.getRGBRed();
					  int greenColor = hexColor.getRGBGreen();
					  int blueColor = hexColor.getRGBBlue();
					  
					  if(redColor != -1 && greenColor != -1 && blueColor != -1) {
						  colorObj = new Color(redColor, greenColor, blueColor);
					  }
            if(colorObj != null) {
              swatch.setBackground(colorObj);
            }
          }
        }
        box.setEditable(true);
        box.requestFocus();
				lastIndex = 2;
			}
			else if(box.getSelectedItem() != null)
			{
  			// The remaining case is a listed value from settings at index 3 or above; the swatch
  			// takes whatever color CSSColor gives for that text.
  			swatch.setBackground(CSSColor.getColor(box.getSelectedItem().toString()));
	  		lastIndex = box.getSelectedIndex();
			}
			
		}
	}

}
