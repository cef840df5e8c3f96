package scripting;

import com.zalbenix.share.scripting.OutputHandler;
import com.zalbenix.share.scripting.ScriptingException;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.xmleditor.plugin.XMLEditor;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The editor's scripting manager as the plug-in uses it: the dialog's scripts run through it, it
 * loads and saves them through the editor, and the scripting items of ScriptingItems.xml become
 * actions for the Scripting menu and toolbar.
 */
public class ScriptingManager extends com.zalbenix.xmleditor.pluginsupport.ScriptingManager {
  static ScriptingPlugin plugin;

  protected XMLEditor editor;
  protected OutputHandler outputHandler;
  /** The actions of the registered scripting items. */
  protected Vector items = new Vector();

  public ScriptingManager(XMLEditor editor) {
    this.editor = editor;
  }

  public static void setPlugin(ScriptingPlugin scriptingPlugin) {
    plugin = scriptingPlugin;
  }

  /**
   * Returns the item elements of ScriptingItems.xml, from the editor's settings if the user has
   * one there, else the plug-in's own; each has a name, a language and the script as its text.
   */
  public static Vector loadScriptingItems() {
    Vector result = new Vector();
    InputStream in = plugin.getIniInputStream();
    if (in == null)
      in = ScriptingManager.class.getResourceAsStream("/" + ScriptingPlugin.ITEMS_FILE);
    try (InputStream stream = in) {
      NodeList nodes = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
          .parse(in).getElementsByTagName("item");
      for (int i = 0; i < nodes.getLength(); i++)
        result.addElement(nodes.item(i));
    } catch (Exception ex) {
      plugin.editor.reportError("Cannot read " + ScriptingPlugin.ITEMS_FILE, ex);
    }
    return result;
  }

  public void registerScriptingItems(Vector elements) {
    for (int i = 0; i < elements.size(); i++) {
      final Element item = (Element) elements.elementAt(i);
      items.addElement(new AbstractAction(item.getAttribute("name")) {
        public void actionPerformed(ActionEvent ev) {
          executeScript(item.getTextContent(), item.getAttribute("language"));
        }
      });
    }
  }

  public void unregisterScriptingItems() {
    items.removeAllElements();
  }

  public void addScriptingItemsToMenu(JMenu menu) {
    for (int i = 0; i < items.size(); i++)
      menu.add((Action) items.elementAt(i));
  }

  public void addScriptingItemsToToolBar(JToolBar toolbar) {
    for (int i = 0; i < items.size(); i++)
      toolbar.add((Action) items.elementAt(i));
  }

  /** Output, results and errors of the scripts go to this handler, in place of the former one. */
  public void setOutputHandler(OutputHandler handler) {
    if (outputHandler != null)
      removeOutputHandler(outputHandler);
    outputHandler = handler;
    addOutputHandler(handler);
  }

  public void executeScript(String source, String language) {
    try {
      execute(source, language);
    } catch (ScriptingException ex) {
      // already handed to the output handlers
    }
  }

  public void evaluateScript(String source, String language) {
    try {
      evaluate(source, language);
    } catch (ScriptingException ex) {
      // already handed to the output handlers
    }
  }

  public String loadScript(FileInfo file) throws IOException {
    InputStream in = editor.getInputStream(file);
    if (in == null)
      throw new FileNotFoundException(file.getSystemID());
    try {
      return new String(in.readAllBytes());
    } finally {
      in.close();
    }
  }

  public void saveScript(FileInfo file, String text) {
    try (OutputStream out = editor.getOutputStream(file)) {
      out.write(text.getBytes());
    } catch (Exception ex) {
      editor.reportError("Cannot save " + file.getSystemID(), ex);
    }
  }

  public String getLanguage(String fileName) {
    return languageFromFilename(fileName);
  }
}
