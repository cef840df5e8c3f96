/*
 * Abstract dialog base that closes on the window close button and on Escape, reloads its texts
 * when a LocaleEvent arrives, refreshes after a look-and-feel change, hooks a help key, and can
 * move focus forward on Enter. Subclasses supply setLocalizedResources, getHelpManager and
 * getHelpID, and may override escapePressed to change what Escape does. JDialog calls
 * createRootPane during its own construction, so the Escape binding is in place before any
 * subclass constructor body runs.
 */
package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.zalbenix.utils.HelpManager;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

public abstract class BaseDialog extends JDialog implements LocaleAware, LocaleListener
{

  public BaseDialog( Frame parent, boolean modal )
  {
    this(parent,null,modal);
  }
  public BaseDialog( Frame parent, String title, boolean modal )
  {
    super(parent,title,modal);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        dispose();
      }
    });
  }
  protected void escapePressed()
  {
    dispose();
  }
  protected JRootPane createRootPane()
  {
    // Escape anywhere in the dialog triggers escapePressed()
    ActionListener listener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        escapePressed();
      }
    };
    JRootPane rootPane = new JRootPane();
    rootPane.registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    return rootPane;
  }
  public void localeChanged(LocaleEvent e)
  {
    setLocalizedResources();
  }
  protected abstract void setLocalizedResources();

  public void beforeLAFAction()
  {
  }

  public void afterLAFAction()
  {
    // Applies the new look and feel to every child, then repacks and resizes, because component
    // sizes can change with the look and feel.
    SwingUtilities.updateComponentTreeUI(this);
                  validate();
                  pack();
                  setSize(getPreferredSize());
  }
  
  protected void setHelpInfo()
  {
    // The help ID comes from the subclass, and disableHelpInfo removes the key from this same
    // dialog.
    getHelpManager().enableHelpKey(this,getHelpID());
  }
  
  protected void disableHelpInfo()
  {
    getHelpManager().disableHelpKey(this);
  }
  
  protected abstract HelpManager getHelpManager();
  
  protected abstract String getHelpID();
  
  // Moves the focus to the next component when Enter is pressed
  public class EnterKeyAdapter extends KeyAdapter
  {
    Window window;
    public EnterKeyAdapter(Window w)
    {
      window = w;
    }
    public void keyPressed(KeyEvent e)
    {
      if(e.getKeyCode()==KeyEvent.VK_ENTER)
      {
        FocusManager manager = FocusManager.getCurrentManager();
        // Focus moves only under a DefaultFocusManager; with any other manager, Enter is left
        // alone here.
        if(manager instanceof DefaultFocusManager)
        {
          manager.focusNextComponent(window.getFocusOwner());
        }
      }
    }
  }
  
  protected void addEnterKeyPressedEventListener(Container parent)
  {
    for(int index = 0, count=parent.getComponentCount(); index < count; index++)
    {
      Component comp = parent.getComponent(index);
      // Panels, buttons and labels get no adapter, while every other child does. Only JPanels are
      // searched recursively, so children of other container types are not reached, and components
      // added after this call get no adapter.
      if(!(comp instanceof JPanel) && !(comp instanceof JButton) && !(comp instanceof JLabel))
        comp.addKeyListener(new EnterKeyAdapter(this));
      if(comp instanceof JPanel)
      {
        addEnterKeyPressedEventListener((Container)comp);
      }
    }
  }
}
