/*
 * Tests the scripting plug-in against an editor that is a dynamic proxy. The proxy hands a few
 * methods (properties, resources, ini streams, the dialog factory) to a real PluginSupport and
 * records what they return, and it records the first argument of every other call. The tests then
 * find what the plug-in handed over in that record. They run scripts through the dialog and check
 * its output and result areas, and they load, rebuild and break the list of scripting items.
 */
package scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalbenix.share.scripting.ScriptingException;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.xmleditor.plugin.FeatureManager;
import com.zalbenix.xmleditor.plugin.XMLEditor;
import com.zalbenix.xmleditor.pluginsupport.PluginSupport;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JToolBar;

import org.junit.Before;
import org.junit.Test;

public class ScriptingPluginTest {

  /** What the plug-in hands to the editor: menus, toolbars, reported errors, properties. */
  Vector calls = new Vector();
  XMLEditor editor;

  /**
   * The editor as a plug-in sees it: PluginSupport's settings, resources and ini files (in a
   * fresh user home), while the window side (frame, menus, configuration) is only recorded.
   */
  @Before
  public void editor() throws Exception {
    // Each test gets its own home, so a ScriptingItems.xml that one test writes through
    // getIniOutputStream never reaches another test.
    System.setProperty("user.home", Files.createTempDirectory("scripting").toString());
    final PluginSupport support = new PluginSupport(new FeatureManager());
    editor = (XMLEditor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { XMLEditor.class },
        (proxy, method, args) -> {
          String name = method.getName();
          if (name.matches("getProperties|getResources|getIniInputStream|getIniOutputStream|getDialogFactory")) {
            // Invoking an XMLEditor method on support works only because PluginSupport is an
            // XMLEditor; otherwise reflection throws IllegalArgumentException.
            Object result = method.invoke(support, args);
            // Results are recorded as well, which is how a test finds the PropertiesSource the
            // plug-in asked for and changes it.
            calls.addElement(result);
            return result;
          }
          // The first argument is enough to catch the JMenu and JToolBar the plug-in hands over
          // and the message string of a reported error.
          if (args != null)
            calls.addElement(args[0]);
          return null;
        });
  }

  /**
   * Returns the earliest recorded object of that type, or null if there is none.
   */
  Object recorded(Class type) {
    for (Object call : calls)
      if (type.isInstance(call))
        return call;
    return null;
  }

  ScriptingDialog dialog(ScriptingManager manager) {
    PropertiesSource props = editor.getProperties(ScriptingPlugin.INI_FILE);
    ScriptingDialog dialog = new ScriptingDialog(null,
        editor.getResources(new ScriptingPlugin(), "ScriptingPlugin", Locale.ENGLISH, props),
        props, ScriptingPlugin.SCRIPTDIALOG_TITLE, false, manager, null);
    // The manager passes output, results and errors only to its output handler, so without this
    // step outtext and resulttext would stay empty.
    manager.setOutputHandler(dialog.createOutputHandler());
    return dialog;
  }

  /** Writes the script in the dialog, picks its language and runs or evaluates it. */
  void run(ScriptingDialog dialog, String language, String script, boolean execute) {
    assertTrue(dialog.scriptSource.isEditable());
    dialog.languages.setSelectedItem(language);
    dialog.scriptSource.setText(script);
    // true executes the script and false evaluates it.
    dialog.perform(execute);
  }

  @Test
  public void javaScriptAndBeanShellShowTheirOutputAndResult() {
    ScriptingDialog dialog = dialog(new ScriptingManager(editor));
    run(dialog, "javascript", "out.println('js ' + (XMLEditor != null))", true);
    run(dialog, "javascript", "6 * 7", false);
    run(dialog, "beanshell", "out.print(\"bsh\");", true);
    run(dialog, "beanshell", "\"b\" + (2 + 3)", false);
    run(dialog, "beanshell", "int x = 1;", false);
    // Only print output reaches outtext: "js true" with its newline, then "bsh" with none.
    assertEquals("js true\nbsh", dialog.outtext.getText());
    // Only evaluations write to resulttext: 6 * 7 gives "42", the string gives "b5", and a
    // declaration that yields no value gives "no return value".
    assertEquals("42\nb5\nno return value\n", dialog.resulttext.getText());
  }

  @Test
  public void aSyntaxErrorIsReportedAsScriptingException() {
    ScriptingManager manager = new ScriptingManager(editor);
    ScriptingDialog dialog = dialog(manager);
    // The dialog's run catches the ScriptingException, so the error appears in resulttext.
    run(dialog, "javascript", "var x = ;", true);
    assertTrue(dialog.resulttext.getText(), dialog.resulttext.getText()
        .startsWith("com.zalbenix.share.scripting.ScriptingException: JavaScript Error: syntax error"));
    try {
      // Calling evaluate directly shows that the exception reaches the caller as well, carrying
      // the BeanShell parser's message.
      manager.evaluate("int x = ;", "beanshell");
      fail();
    } catch (ScriptingException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("Encountered \";\""));
    }
  }

  @Test
  public void scriptingItemsLoadAndAChangeOfScriptingItemsRebuildsThem() throws Exception {
    ScriptingPlugin plugin = new ScriptingPlugin();
    plugin.install(editor);
    JMenu menu = (JMenu) recorded(JMenu.class);
    // With no items file in the fresh home, install reads the plug-in's own ScriptingItems.xml
    // resource.
    assertEquals("Element count", menu.getItem(0).getText());
    assertEquals("Script Editor...", menu.getItem(2).getText());

    OutputStream out = editor.getIniOutputStream(ScriptingPlugin.ITEMS_FILE);
    out.write(("<items><item name='Hello' language='beanshell'>System.setProperty(\"scripting.item\", \"ran\");</item>"
        + "<item name='Sum' language='javascript'>out.println(1 + 2)</item></items>").getBytes());
    out.close();
    ((PropertiesSource) recorded(PropertiesSource.class)).setProperty(ScriptingPlugin.propertykey, "changed");
    assertEquals("Hello", menu.getItem(0).getText());
    assertEquals("Sum", menu.getItem(1).getText());
    // The two new items push the script editor entry from index 2 to index 3.
    assertEquals("Script Editor...", menu.getItem(3).getText());
    assertEquals(3, ((JToolBar) recorded(JToolBar.class)).getComponentCount());
    menu.getItem(0).doClick();
    assertEquals("ran", System.getProperty("scripting.item"));
  }

  @Test
  public void aBrokenScriptingItemsFileIsReportedAndGivesNoItems() throws Exception {
    OutputStream out = editor.getIniOutputStream(ScriptingPlugin.ITEMS_FILE);
    out.write("<items><item name='x'>".getBytes());
    out.close();
    new ScriptingPlugin().install(editor);
    // The truncated XML fails to parse, so loadScriptingItems reports the error message, which the
    // proxy records as the first argument of that call, and it returns an empty list.
    assertTrue(calls.contains("Cannot read " + ScriptingPlugin.ITEMS_FILE));
    // With no items, the script editor entry moves up to index 1.
    assertEquals("Script Editor...", ((JMenu) recorded(JMenu.class)).getItem(1).getText());
  }
}
