/*
 * Lets the user choose one or more font families for a family list panel through a modal dialog.
 * promptNewValues and promptEditValue both open one lazily built AddFontFamilyDialog, filled once
 * with the predefined font-family values followed by the system family names. They return the
 * dialog's text split on commas, or null when nothing was chosen. Inside the dialog, selecting
 * list entries writes their comma-joined names into a text area, and typing in that area clears
 * the list selection. The add button, Enter on the list or a left double-click closes the dialog
 * with that text as the result.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.FontUtils;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class FontFamilyPanel extends FamilyPanel
{
  /**
   * Constructor
   * @param propertyType the css property this panel represents.
   */
  public FontFamilyPanel (String propertyType)
  {
    super (propertyType);
  }

  /**
   * Constructor
   * @param owner the <code>CSSEditor<code> that contains this panel.
   * @param propertyType the css property this panel represents.
   */
  public FontFamilyPanel (CSSEditor owner, String propertyType)
  {
    super (owner, propertyType);
  }

  /**
   * Method is invoked when the user pressed the include button, to add a new
   * font family.
   */
  protected Object[] promptNewValues ()
  {
    // The dialog is created on the first call of either prompt method and then reused, so the font
    // list is loaded once per panel.
    if (addDialog == null) {
      addDialog = new AddFontFamilyDialog (owner.getFrame(), loadFontFamilies());
    }
    // The dialog is modal, so show returns only after it is disposed; getFontFamily then splits
    // the stored text and returns null for a cancel or for empty text.
    addDialog.show (null);
    return addDialog.getFontFamily();
  }

  protected Object[] promptEditValue (Object value)
  {
    if (addDialog == null) {
      addDialog = new AddFontFamilyDialog (owner.getFrame(),	loadFontFamilies());
    }
    // The current entry's text prefills the field and is selected in the list when it matches an
    // entry.
    addDialog.show (value.toString());
    return addDialog.getFontFamily ();
  }

  /**
   * Returns a list with the predefined font families and all the system font families.
   * @return a <code>List</code> with the predefined and system fonts
   */
  private DefaultListModel loadFontFamilies()
  {
    DefaultListModel model = new DefaultListModel();
    // Predefined names come first and system families follow, each in the order its source returns
    // them; a name present in both sources is added twice.
    String[] values = fontProvider.getValues  ("font-family", CSSEditor.getMode());
    for (int i = 0; i < values.length; i++)
      model.addElement (values[i]);

    values = FontUtils.getFamilyNames (CSSEditor.getPreferredLocale());

    for (int i = 0; i < values.length; i++) {
      model.addElement (values[i]);
    }
    return model;
  }

  /**
   * AddDialog.
   */
  private AddFontFamilyDialog addDialog;

  /**
   * Descendant of JDialog specially prepared to get modal dialog
   */
  private class AddFontFamilyDialog extends JDialog
    implements LocaleListener, UILafActionListener
  {
    /**
     * Constructor.
     */
    public AddFontFamilyDialog (Frame frame, DefaultListModel list)
    {
      // The final true makes the dialog modal, which the prompt methods rely on to read the result
      // only after the dialog closes.
      super (frame, CssEditorResources.getResourceString ("FONT_FAMILY_ADD_TITLE"), true);

      addLabel = new JLabel (CssEditorResources.getResourceString ("FONT_FAMILY_ADD_LABEL"));

      // Multiple selection lets several families be chosen at once, which the selection listener
      // joins into one comma-separated value.
      fontList = new SearchableSortedList (list);
      fontList.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      fontFamilyLabel = new JLabel ("font-family:");
      fontFamilyField = new JTextArea();
      exampleLabel = new JLabel (CssEditorResources.getResourceString ("FONT_FAMILY_EXAMPLE_LABEL"));
      exampleArea = new JTextArea (CssEditorResources.getResourceString ("FONT_FAMILY_EXAMPLE"));
      cancelButton = new JButton (CssEditorResources.getResourceString ("GENERIC_CANCEL"));
      addButton = new JButton (CssEditorResources.getResourceString ("FONT_FAMILY_ADD_BTT"));

      addListeners();

      // Registering with the editor makes this dialog receive localeChanged and the look-and-feel
      // callbacks.
      CSSEditor.addLocaleChangeListener (this);
      CSSEditor.addLAFActionListener (this);
    }

    /**
     * Adds all the event listeners.
     */
    private void addListeners()
    {
      fontList.addKeyListener (new KeyAdapter()
      {
        public void keyReleased (KeyEvent e)
        {
          // Enter on the list accepts the text field's content, turning blank text into null, and
          // Escape cancels; both keys are consumed.
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
          {
            result = fontFamilyField.getText().trim();
            if (result.equals (""))
              result = null;
            dispose();
            e.consume();
          }
          else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
          {
            result = null;
            dispose();
            e.consume();
          }
        }
      });
      fontList.addListSelectionListener (new ListSelectionListener()
      {
        // The text area's original font is captured on the first selection event and supplies the
        // style and size of every preview font.
        Font font;
        public void valueChanged (ListSelectionEvent e)
        {
          // Set while the field's key handler clears the selection, so that clearing doesn't wipe
          // the text the user just typed.
          if (ignoringSelection)
            return;

          if (font == null)
            font = fontFamilyField.getFont();

          fontFamilyField.setText ("");
          if (!fontList.isSelectionEmpty())
          {
            Object[] array = fontList.getSelectedValues();
            // The loop walks the selection backwards and inserts at position 0, so the field ends
            // up in selection order. For example, with [Arial, Serif] selected, Serif gives
            // "Serif", the comma gives ",Serif" and Arial gives "Arial,Serif". The preview is set
            // for each displayable family in turn, so the first displayable one in selection order
            // is shown.
            for (int i = array.length - 1; i >= 0;  i--)
            {
              if (FontUtils.canDisplay (font, array[i].toString()))
                exampleArea.setFont (FontUtils.createFont (array[i].toString(),
                  font.getStyle(), font.getSize()));

              if (i < array.length - 1)
                fontFamilyField.insert (",", 0);
              fontFamilyField.insert (array[i].toString(), 0);
            }
            addButton.setEnabled (true);
          }
          else
            addButton.setEnabled (false);
        }
      });
      // A left double-click acts like the add button, taking whatever text the selection listener
      // placed in the field.
      fontList.addMouseListener (new MouseAdapter()
        {
          public void mouseClicked (MouseEvent e)
          {
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
              addButton.doClick();
          }
        });
      cancelButton.addActionListener (new ActionListener()
         {
          public void actionPerformed (ActionEvent e)
          {
            result = null;
            dispose();
          }
         });

      addButton.addActionListener (new ActionListener()
        {
          public void actionPerformed (ActionEvent e)
          {
            // Unlike the Enter path, blank text is stored here as an empty string; getFontFamily
            // still turns it into null.
            result = fontFamilyField.getText().trim();
            dispose();
          }
        });

      fontFamilyField.addKeyListener (new KeyAdapter()
      {
        public void keyReleased (KeyEvent e)
        {
          // Any key released in the field drops the list selection, so the typed text becomes the
          // value; the flag keeps the selection listener from overwriting it. The add button is
          // enabled only while the trimmed text is not empty.
          ignoringSelection = true;
          fontList.clearSelection();
          ignoringSelection = false;

          if (fontFamilyField.getText().trim().equals (""))
            addButton.setEnabled (false);
          else
            addButton.setEnabled (true);
        }
      });

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout (new FlowLayout (FlowLayout.RIGHT));
      buttonPanel.add (addButton);
      buttonPanel.add (cancelButton);

      getRootPane().setDefaultButton (addButton);

      Container container = getContentPane();
      GridBagLayout gbl = new GridBagLayout();
      container.setLayout (gbl);
      GridBagConstraints gbc = new GridBagConstraints();

      // Layout: row 0 holds the caption, row 1 the font list across three columns, row 2 the
      // example label and preview, row 3 the font-family label and text field, and row 4 the
      // buttons under columns 1 and 2.
      gbc.insets = new Insets (5, 5, 5, 5);

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weighty = 0;
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;

      gbl.setConstraints (addLabel, gbc);
      container.add (addLabel);

      gbc.gridy++;
      gbc.gridwidth = 3;
      gbc.fill = GridBagConstraints.BOTH;
      JScrollPane scrollPane = new JScrollPane (fontList);
      gbl.setConstraints (scrollPane, gbc);
      container.add (scrollPane);

      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbl.setConstraints (exampleLabel, gbc);
      container.add (exampleLabel);

      gbc.gridx++;
      gbc.gridwidth = 2;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbl.setConstraints (exampleArea, gbc);
      container.add (exampleArea);


      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbl.setConstraints (fontFamilyLabel, gbc);
      container.add (fontFamilyLabel);

      gbc.gridx++;
      gbc.gridwidth = 2;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbl.setConstraints (fontFamilyField, gbc);
      container.add (fontFamilyField);

      gbc.gridx = 1;
      gbc.gridy++;
      gbl.setConstraints (buttonPanel, gbc);
      container.add (buttonPanel);
      setSize (this.getPreferredSize());
    }

    /**
     * Method returns the fonts selected in the panel.
     * @return an array of <code>String<code> with the selected font-family names.
     */
    public String[] getFontFamily()
    {
      // Splits on every comma without trimming the pieces, so "Arial, Serif" yields "Arial" and "
      // Serif". result itself is shortened while splitting and ends up holding only the last
      // piece, so a repeated call returns just that piece.
      if (result != null && !result.equals ("")) {
        Vector v = new Vector();
        int index = result.indexOf (",");
        String tmp;
        while (index != - 1)
        {
          tmp = result.substring (0, index);
          result = result.substring (index + 1);
          v.addElement (tmp);
          index = result.indexOf (",");
        }
        v.addElement (result);
        String[] font_families = new String[v.size()];
        for (int i = 0; i < v.size(); i++)
          font_families[i] = v.elementAt (i).toString();
        return font_families;
      }
      else
        return null;
    }

    /**
     * Makes the dialog visible and centers it in the screen.
     */
     public void show (String family)
     {
       // Clearing result first means that closing the dialog without the add button leaves null,
       // which is read as a cancel.
       result = null;
       fontList.clearSelection();
       setSize (getPreferredSize());
       // In edit mode the field is prefilled, and the matching list entry is selected and scrolled
       // into view, which also runs the selection listener and rewrites the field from that entry.
       if (family != null)
       {
         fontFamilyField.setText (family);
         setTitle (CssEditorResources.getResourceString ("FONT_FAMILY_MODIFY_TITLE"));
         fontList.setSelectedValue (family, true);
       }
       else
       {
         fontFamilyField.setText ("");
         setTitle (CssEditorResources.getResourceString ("FONT_FAMILY_ADD_TITLE"));
       }

       // Clamps the dialog size to the screen and centres it; for a 1920 by 1080 screen and the
       // 300 by 400 dialog the location is (810, 340).
       Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
       Dimension frameSize = getSize();
       if (frameSize.height > screenSize.height)
         frameSize.height = screenSize.height;
       if (frameSize.width > screenSize.width)
         frameSize.width = screenSize.width;

       setLocation ( (screenSize.width - frameSize.width) / 2,
           (screenSize.height - frameSize.height) / 2);
       show();
     }

     /**
      * Returns the maximum dimensions for the <code>AddDialog</code>.
      * @return the maximum size.
      */
     public Dimension getMaximumSize()
     {
       // Fixed at 300 by 400, the same as the preferred size that show and afterLAFAction pass to
       // setSize.
       return new Dimension (300, 400);
     }

     /**
      * Returns the preferred dimensions for the <code>AddDialog</code>.
      * @return the preferred size.
      */
     public Dimension getPreferredSize()
     {
       return new Dimension (300, 400);
     }

     public void beforeLAFAction() { }

    /**
     * This method invoked when lookAndFeel was changed. All components
     * get the new look and feel.
     */
    public void afterLAFAction()
    {
      // Re-applies the current look and feel to every child component, then lays the dialog out
      // again and restores its fixed size.
      SwingUtilities.updateComponentTreeUI (this);

      validate();
      this.setSize (this.getPreferredSize());
    }

    /**
     * Method localeChanged is invoked when <code>input<code> changes default locale.
     */
    public void localeChanged (LocaleEvent event)
    {
      // The title is set to the modify text whichever mode the dialog was opened in; show sets the
      // matching title on the next opening. The example and font-family labels are not relabelled.
      setTitle (CssEditorResources.getResourceString ("FONT_FAMILY_MODIFY_TITLE"));
      addLabel.setText (CssEditorResources.getResourceString ("FONT_FAMILY_ADD_LABEL"));
      cancelButton.setText (CssEditorResources.getResourceString ("GENERIC_CANCEL"));
      addButton.setText (CssEditorResources.getResourceString ("FONT_FAMILY_ADD_BTT"));
    }

    /**
     * The label above the fonts list
     */
    private JLabel addLabel;

    /**
     * The list with all the system fonts.
     */
    private SearchableSortedList fontList;

    /**
     * Its text is the literal property name and is not localized.
     */
    private JLabel fontFamilyLabel;

    /**
     * The field that shows the fonts that exist in the list.
     */
    private JTextArea fontFamilyField;

    /**
     * The label above the example text area.
     */
    private JLabel exampleLabel;

    /**
     * The example text area.
     */
    private JTextArea exampleArea;

    /**
     * The button this is pressed after the user has selected the appropiate fonts.
     */
    private JButton addButton;

    /**
     * The button that cancels all changes done in the font list.
     */
    private JButton cancelButton;

    /**
     * The return value for choosing a font family. If this is <code>null</code>
     * then dialog was canceled.
     */
    private String result = null;

    private JLabel brandLabel = new JLabel ("Morphon CSSEditor");

    /**
     * True only while the text field's key handler clears the list selection.
     */
    private boolean ignoringSelection;
  }

  /**
   * Shared MorphonValues instance that supplies the predefined font-family names.
   */
  private MorphonValues fontProvider = MorphonValues.getInstance();
}
