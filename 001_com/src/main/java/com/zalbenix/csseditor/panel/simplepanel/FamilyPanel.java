package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;

import java.awt.Color;

import javax.swing.DefaultListModel;

/**
 * A list panel whose commitValue writes every entry as a quoted, comma-separated family name.
 */
public class FamilyPanel extends JListPanel
{
  /**
   * Constructor
   * @param propertyType the css property this panel represents.
   */
  public FamilyPanel (String propertyType)
  {
    super (propertyType);
  }

  /**
   * Constructor
   * @param owner the <code>CSSEditor<code> that contains this panel.
   * @param propertyType the css property this panel represents.
   */
  public FamilyPanel (CSSEditor owner, String propertyType)
  {
    super (owner, propertyType);
  }

  /**
   * Builds and writes the attribute value of the <code>CSSEditor</code> that this
   * SimplePanel represents.
   */
  protected void commitValue()
  {
    DefaultListModel model = (DefaultListModel)list.getModel();
    String value = new String ("");

    // Unlike CounterPanel, every entry is quoted, even without spaces. For example, [Arial, serif]
    // becomes: "Arial" ,"serif"
    for (int i = 0; i < model.size() - 1; i++)
      value += " \"" + model.getElementAt (i).toString() + "\" ,";

    if (model.size() > 0)
      value += "\"" + model.getElementAt (model.size() - 1).toString() + "\"";

    value = value.trim();
    try
    {
      if (owner.isNotUpdate())
      {
        // An empty list removes the attribute instead of writing an empty value.
        if (value.equals (""))
          owner.getCSS().removeAttribute (property,
                                          owner.getCurrentDeclaration());
        else
          owner.getCSS().setAttribute (property, value,
                                       owner.getCurrentDeclaration());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      list.setBackground (Color.red);
      return;
    }
    list.setBackground (Color.white);
  }

}
