/*
 * Builds editor document models and root element grammars for new XML documents. createModel
 * always returns an EditorDocument2, since its switch has only a default branch. createRootElement
 * loads the grammar through the Xerces2 loader when system info is given. Otherwise it starts from
 * a document builder and names the root from rootName or from a dialog that the user can cancel.
 */
package com.zalbenix.xmleditor.xml;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ParseErrorCollector;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.xml.sax.EntityResolver;

public class XMLFactory extends com.zalbenix.xml.XMLLibraryFactory {
  /**
   * Resource key of the text shown as both message and title of the root-name dialog.
   */
  public static String rootNamePromptKey = "xmllibraryfactory.enterroot";

  public static EditorDocument createModel(EntityResolver entityResolver,
                                           HistoryInfo systemInfo,
                                           StyleResolver resolver,
                                           TaskMonitor taskMonitor,
                                           Lifecycle lifecycle)
			throws XmlEditException
  {
	  switch (com.zalbenix.xml.XMLLibraryFactory.version) {

      default:
        return new com.zalbenix.xmleditor.model.EditorDocument2(entityResolver, systemInfo, resolver, taskMonitor, lifecycle, XmlEditorSettings.getInstance(), ResourceManager.getInstance());
    }
  }

  /**
   * Creates the root element. With system info the grammar is loaded,
   * otherwise a plain root is built whose name is taken from rootName
   * or asked from the user.
   */
  public static ElementGrammar createRootElement(Component comp,
                                   EntityResolver entityResolver,
                                   String rootName,
                                   HistoryInfo systemInfo,
                                   SourceLocation loc,
                                   Lifecycle lifecycle,
                                   boolean useErrCount)
                            throws CancelException, XmlEditException
  {
     ElementGrammar ret;

     // The location is cast to ParseErrorCollector here, so callers that pass system info must
     // supply one.
     if (systemInfo != null) {
        switch (com.zalbenix.xml.XMLLibraryFactory.version) {
          default:
            ret = com.zalbenix.xmleditor.xml.xerces2.XMLGrammarLoader.loadGrammar(comp,
                                           entityResolver,
                                           rootName,
                                           systemInfo,
                                           (ParseErrorCollector) loc,
                                           useErrCount);
            break;

        }

     }
     else {
        ret = createDocumentBuilder();

        // A null rootName and an empty one both lead to the prompt.
        if (rootName != null && rootName.length() > 0) {
           ret.setName(rootName);
        }
        else {
           // environment does not specify a root name, so prompt the user
           Object myRootElement = null;
           String prompt = ResourceManager.getResourceString(rootNamePromptKey);
           // The dialog reappears while the user confirms an empty entry, and a name of only
           // spaces is accepted as is; for example, OK on an empty field asks again, while typing
           // book names the root book.
           do {
              myRootElement = JOptionPane.showInputDialog(comp,
                                                          prompt,
                                                          prompt,
                                                          JOptionPane.QUESTION_MESSAGE);

            } while ("".equals(myRootElement));

            // A null reply means the dialog was cancelled or closed, which aborts root creation
            // with CancelException.
            if (null == myRootElement) {
               throw new CancelException("User choose not to enter a root");
            }

            ret.setName((String)myRootElement);
        }

     }

     return ret;
  }


}
