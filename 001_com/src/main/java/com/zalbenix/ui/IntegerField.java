/*
 * Restricts a text field to digits: its document drops every non-digit from each insert, and beeps
 * once per dropped character unless setValue is writing.
 */
package com.zalbenix.ui;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class IntegerField extends JTextField {
  private java.awt.Toolkit toolkit;
  private boolean updating = true;

  public IntegerField(int value, int columns) {
    super(columns);
    toolkit = Toolkit.getDefaultToolkit();
    setValue(value);
  }

  /**
   * updating is false during setText, so characters dropped here, such as the minus of -5 which
   * leaves "5", cause no beep.
   */
  public void setValue(int value) {
    updating = false;
    setText(Integer.toString(value));
    updating = true;
  }

  protected Document createDefaultModel() {
    return new WholeNumberDocument();
  }

  protected class WholeNumberDocument extends PlainDocument {

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      char[] source = str.toCharArray();
      char[] result = new char[source.length];
      int j = 0;

      for (int i = 0; i < result.length; i++) {
        if (Character.isDigit(source[i]))
          result[j++] = source[i];
        else if (updating) {
          toolkit.beep();
        }
      }
      super.insertString(offs, new String(result, 0, j), a);
    }
  }
}
