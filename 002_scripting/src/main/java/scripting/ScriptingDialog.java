/*
 * Builds a Swing dialog with three tabs: an editable script source with a toolbar and a caret
 * position status line, an Output tab and a Result tab. Toolbar buttons load and save scripts
 * through the dialog factory and the scripting manager, and Execute or Evaluate pass the source
 * text and selected language to the manager. Results come back through the inner Out handler,
 * which appends text to the Output or Result area and recolors those tab titles; Clear resets both
 * areas and colors. The dialog size is read from the properties source when it is built, raised to
 * at least 100 pixels, and written back when Close is pressed.
 */
package scripting;

import com.zalbenix.share.scripting.OutputHandler;
import com.zalbenix.share.scripting.ScriptingException;
import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;

public class ScriptingDialog extends JDialog {
  protected JTabbedPane tabs;
  /**
   * Title color of the first tab, taken once all tabs exist; Clear and logOutput use it to undo
   * the blue highlight.
   */
  protected Color tabsForeground;
  protected JTextArea logtext;
  protected PrintStream logPrintStream;
  protected JTextArea scriptSource;
  protected JTextArea outtext;
  protected JTextArea resulttext;
  /**
   * Holds the registered language names; its selected item decides which language perform passes
   * to the manager.
   */
  protected JComboBox languages;
  protected JButton clear_jbutton;
  protected JButton close_jbutton;
  protected ScriptingManager scriptingManager;
  protected DialogFactory dialogFactory;
  protected static Font defaultFont = new Font("Monospaced",Font.PLAIN,11);
  protected Frame owner;
  protected ResourcesSource res;
  protected PropertiesSource props;
  /**
   * File last loaded or saved through Save As; Save writes only when this is set.
   */
  protected FileInfo currentFileInfo;

  /**
   * These indexes depend on the order tabs are added in the constructor (Script 0, Output 1,
   * Result 2), so reordering the tabs would recolor the wrong titles.
   */
  static final int OUT_TAB = 1;
  static final int RESULT_TAB = 2;

  static final String DIALOG_WIDTH = "ScriptingDialog.width";
  static final String DIALOG_HEIGHT = "ScriptingDialog.height";
  
  public ScriptingDialog(Frame owner, ResourcesSource res,
      PropertiesSource props, String titleResource, boolean modal, 
      ScriptingManager scriptingManager, DialogFactory dialogFactory) {
    super(owner, res.getResourceAsString(titleResource), modal);
    this.owner = owner;
    this.res = res;
    this.props = props;
    this.scriptingManager = scriptingManager;
    this.dialogFactory = dialogFactory;
    getContentPane().setLayout(new BorderLayout());

    // Tabbed Pane
    tabs = new JTabbedPane();
    getContentPane().add(tabs, BorderLayout.CENTER);
    // Building the script panel also creates scriptSource and the languages combo box, so those
    // fields stay null until this call returns.
    tabs.add("Script", createScriptPanel());
    
    JPanel jpanel = new JPanel(new BorderLayout());
    outtext = new JTextArea();
    outtext.setFont(defaultFont);
    outtext.setEditable(false);
    outtext.setLineWrap(true);
    jpanel.add(new JScrollPane(outtext),BorderLayout.CENTER);
    tabs.add("Output", jpanel);

    jpanel = new JPanel(new BorderLayout());
    resulttext = new JTextArea();
    resulttext.setFont(defaultFont);
    resulttext.setEditable(false);
    resulttext.setLineWrap(true);
    jpanel.add(new JScrollPane(resulttext),BorderLayout.CENTER);
    tabs.add("Result", jpanel);

    tabsForeground = tabs.getForegroundAt(0);

    // Buttons
    getContentPane().add(constructButtons(), BorderLayout.SOUTH);
    
    // 500 and 600 are passed as defaults; the stored values are the ones the Close button saved
    // last time.
    int w = props.getPropertyAsInt(DIALOG_WIDTH,500);
    int h = props.getPropertyAsInt(DIALOG_HEIGHT,600);
    
    // A stored width of 40, for example, becomes 100, so the dialog never opens too small to use.
    if (w < 100)
      w = 100;
    if (h < 100)
      h = 100;
    
    setSize(w,h);
    setLocationRelativeTo(owner);
  }
  
  /**
   * One shared margin instance, returned by every ToolButton's getMargin.
   */
  static Insets toolbarButtonsInsets = new Insets(1,1,1,1);

  /**
   * Toolbar button that shows its icon when an icon path is given and its text otherwise; the text
   * is always the tooltip.
   */
  static class ToolButton extends JButton {
    private final ScriptingDialog scriptingDialog;
    ToolButton(ScriptingDialog scriptingDialog,String text) {
      this(scriptingDialog,text,null);
    }
    ToolButton(ScriptingDialog scriptingDialog,String text,String icon) {
      this.scriptingDialog = scriptingDialog;
      setToolTipText(text);
      if (icon != null) {
        setIcon(ScriptingPlugin.getIcon(icon));
      } else {
        setText(text);
      }
    }
    /**
     * Fixed vertical alignment keeps icon and text buttons centered on the same line in the
     * toolbar.
     */
    public float getAlignmentY() { return 0.5f; }
    public Insets getMargin() {
      return toolbarButtonsInsets;
    }
  }
  
  /**
   * Builds the script toolbar; the action listeners read scriptSource and languages only when
   * clicked, so they may be created after the listeners.
   */
  JComponent createScriptPanelButtons() {
    JToolBar toolbar = new JToolBar();
    
    ToolButton button = new ToolButton(this, 
        "Load", "/images/open.gif");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Any exception silently stops the remaining steps; currentFileInfo is updated only after
        // loading and the language lookup succeed.
        try {
          FileInfo fi = dialogFactory.showOpenDiag(
              "Load Script", ScriptingPlugin.SCRIPT_CATAGORY, res);
          scriptSource.setText(scriptingManager.loadScript(fi));
          // Moves the caret to the start so the view shows the top of the loaded script.
          scriptSource.setCaretPosition(0);
          String lang = scriptingManager.getLanguage(fi.getSystemID());
          // Selects the combo entry equal to the language the manager derives from the file's
          // system id; when none matches, the previous selection stays.
          for (int i = 0; i < languages.getItemCount(); i++) {
            if (lang.equals(languages.getItemAt(i))) {
              languages.setSelectedIndex(i);
              break;
            }
          }
          currentFileInfo = fi;
        } catch (Exception ex) {
          // ignored
        }
      }
    });
    toolbar.add(button);

    button = new ToolButton(this, 
        "Save", "/images/save.gif");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Without a file from Load or Save As this button does nothing.
        if (currentFileInfo != null) {
          scriptingManager.saveScript(currentFileInfo, scriptSource.getText());
        }
      }
    });
    toolbar.add(button);

    button = new ToolButton(this, 
        "Save As", "/images/saveas.gif");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        try {
          FileInfo fi = dialogFactory.showSaveDiag(
              "Save Script", ScriptingPlugin.SCRIPT_CATAGORY, res);
          scriptingManager.saveScript(fi, scriptSource.getText());
          // Set only after saveScript returns without an exception, so Save then writes to the
          // same file.
          currentFileInfo = fi;
        } catch (Exception ex) {
          // ignored
        }
      }
    });
    toolbar.add(button);

    button = new ToolButton(this, 
        "Execute");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        perform(true);
      }
    });
    toolbar.add(button);

    button = new ToolButton(this, 
        "Evaluate");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        perform(false);
      }
    });
    toolbar.add(button);

    languages = new JComboBox(scriptingManager.getRegisteredLanguages());
    toolbar.add(languages);
    
    return toolbar;
  }
  
  JPanel createScriptPanel() {
    JPanel ok = new JPanel(new BorderLayout());
    ok.add(createScriptPanelButtons(), BorderLayout.NORTH);
    JPanel jpanel = new JPanel(new BorderLayout());
    scriptSource = new JTextArea();
    scriptSource.setFont(defaultFont);
    scriptSource.setEditable(true);
    jpanel.add(new JScrollPane(scriptSource),BorderLayout.CENTER);
    ok.add(jpanel,BorderLayout.CENTER);
    ok.add(new StatusPanel(this, scriptSource),BorderLayout.SOUTH);
    return ok;
  }
  
  /**
   * Shows the caret's line and column under the script area, updated on every caret move.
   */
  static class StatusPanel extends JPanel {
    JLabel lineNo;
    JLabel colNo;
    private final ScriptingDialog scriptingDialog;
    StatusPanel(ScriptingDialog scriptingDialog, final JTextArea area) {
      this.scriptingDialog = scriptingDialog;
      lineNo = new JLabel();
      colNo = new JLabel();
      setLayout(new FlowLayout(FlowLayout.LEFT));
      add(new JLabel("line: "));
      add(lineNo);
      add(new JLabel(" col: "));
      add(colNo);
    
      area.addCaretListener(new CaretListener() {
        public void caretUpdate(CaretEvent ev) {
          // The root element's children are the text lines. For "ab\ncd" with the caret at offset
          // 4, the line index is 1, shown as 2, and the column is 4 minus the line start 3, that
          // is 1; lines count from 1, columns from 0.
          int dot = ev.getDot();
          Element root = area.getUI().getRootView(area).getElement();
          int line = root.getElementIndex(dot);
          lineNo.setText(Integer.toString(line+1));
          Element lineElement = root.getElement(line);
          int col = dot - lineElement.getStartOffset();
          colNo.setText(Integer.toString(col));
        }
      });
    }
  }
  
  /**
   * The selected item is turned into a string, so it must be a language name the manager knows;
   * true runs executeScript, false runs evaluateScript.
   */
  void perform(boolean execute) {
    String language = languages.getSelectedItem().toString();
    String source = scriptSource.getText();
    if (execute) {
      scriptingManager.executeScript(source,language);
    } else {
      scriptingManager.evaluateScript(source,language);
    }
  }

  JPanel constructButtons() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel.setBorder(BorderFactory.createEtchedBorder());

    clear_jbutton = new JButton("Clear");
    clear_jbutton.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { 
        outtext.setText("");
        // Restores both tab titles to the color captured in the constructor after the text is
        // cleared.
        tabs.setForegroundAt(OUT_TAB,tabsForeground);
        resulttext.setText("");
        tabs.setForegroundAt(RESULT_TAB,tabsForeground);
      }
    });
    panel.add(clear_jbutton);

    close_jbutton = new JButton("Close");
    close_jbutton.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { 
        // Only this button stores the current size; the next dialog built reads it in the
        // constructor.
        Dimension dim = getSize();
        props.setIntProperty(DIALOG_WIDTH,dim.width);
        props.setIntProperty(DIALOG_HEIGHT,dim.height);
        dispose();
      }
    });
    panel.add(close_jbutton);
    return panel;
  }

  /**
   * Output restores the default title color rather than highlighting, and text is appended without
   * a newline.
   */
  public void logOutput(String message) {
    tabs.setForegroundAt(OUT_TAB,tabsForeground);
    outtext.append(message);
  }

  /**
   * Errors and results share the Result area; each marks the Result tab blue and ends with a
   * newline.
   */
  public void logError(String message) {
    tabs.setForegroundAt(RESULT_TAB,Color.blue);
    resulttext.append(message);
    resulttext.append("\n");
  }

  public void logResult(String message) {
    tabs.setForegroundAt(RESULT_TAB,Color.blue);
    resulttext.append(message);
    resulttext.append("\n");
  }

  /**
   * Each call returns a new handler bound to this dialog; the plugin passes one to the scripting
   * manager.
   */
  public OutputHandler createOutputHandler() { return new Out(); }

  /**
   * Routes scripting output to this dialog: print and println go to the Output tab, results and
   * exceptions to the Result tab.
   */
  public class Out implements OutputHandler {
    public void print(Object o) {
      logOutput((o!=null ? o.toString() : null));
    }
    public void println(Object o) {
      logOutput((o!=null ? o.toString() : null));
      logOutput("\n");
    }
    /**
     * Accepts and ignores document objects.
     */
    public void documentObject(String currentVariable, Object o) {
    }
    /**
     * Clears only the Output area; the Result area and tab colors stay as they are.
     */
    public void clear() { outtext.setText(""); }
    public void evaluationResult(Object result) {
      // A null result is shown as the text "no return value".
      logResult(result==null ? "no return value" : result.toString());
    }
    public void scriptingException(ScriptingException se) {
      logError(se.toString());
    }
  }
}
