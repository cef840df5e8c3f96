/*
 * Offers the element choices allowed by the schema at the caret. It takes the node at the caret
 * position, asks the schema validator for element choices and shows them in a list dialog with the
 * first entry preselected. On OK it replaces that node's text with the chosen value.
 */
package com.zalbenix.text.actions;

import com.zalbenix.dialogs.ListChoiceDialog;
import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.xerces2.SchemaValidatorAdapter;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

public class ShowElementChoicesAction extends EditorAction
{
  public ShowElementChoicesAction()
  {
    super("showelementchoicesactionname");
    System.err.println("new ShowElementChoicesDialogAction");
  }

  public void actionPerformed(ActionEvent e)
  {
    System.err.println("ShowElementChoicesDialogAction.actionPerformed");
    final AbstractXMLEditorPane editor = getEditorView(e);

    if (editor == null)
    {
      return;
    }

    XmlEditorModel currentelement;
    EditorDocument doc = editor.getXmlDocument();
    if (doc == null)
    {
      return;
    }

    // Only a SchemaValidatorAdapter parser supplies choices; any other parser, like a missing
    // editor, missing document or empty choice list, makes the action return without effect.
    if (! (doc.getXmlParser() instanceof SchemaValidatorAdapter))
    {
      return;
    }

    // The cast requires the node at the caret to be an XmlEditorModel, otherwise
    // ClassCastException is thrown.
    currentelement = (XmlEditorModel)
             (doc.getNodeAtIndex (editor.getCaretPosition()));

    SchemaValidatorAdapter schemaparser = (SchemaValidatorAdapter) doc.getXmlParser();
    Enumeration en = schemaparser.getXMLElementChoices(currentelement);
    if (! en.hasMoreElements())
    {
      return;
    }
    Vector list = new Vector();
    while (en.hasMoreElements())
    {
      list.addElement (en.nextElement());
    }
    ListChoiceDialog dlg = ListChoiceDialog.createListDialog(
      editor,
      list,
      editor.getResources(),
      new String[]
      {
        "global.choose.one",
        "global.ok",
        "global.cancel",
        "global.unsorted",
        "global.sortup",
        "global.sortdown"
      },
      false);

    dlg.setSelectedValue(list.elementAt(0));

    dlg.show();
    if (dlg.accepted)
    {
      try
      {
        // The length is end minus start minus one, so the character just before the end offset is
        // kept. With start 10 and end 20, nine characters from offset 10 are replaced. Failures
        // are only logged.
        doc.replaceText (currentelement.getStartOffset(),
                         currentelement.getEndOffset() -
                         currentelement.getStartOffset() - 1,
                         dlg.getSelectedValue().toString());
      }
      catch (Exception ex)
      {
        System.err.println("Exception in ShowElementChoicesDialogAction "+ex);
      }
    }
  }
}
