package com.zalbenix.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.KeyStroke;

/**
* This class is a "recording" JLabel that shows the KeyStroke pressed.
* It can record multiple keyStroke sequences as well.
*/
public class KeyStrokeRecorder extends JLabel
{
  /** Vector of KeyStrokes, not null. */
  private Vector keyStrokes=new Vector();

  /** Number of recording keyStrokes to wait before setting the new KeyStrokes. */
  private int maxStrokes;

  /** KeyStroke listener that gets attached and removed when recording. */
  private KeyListener keyListener;

  /**
  * Event whose modifiers are used for the next ActionEvent; may be null.
  */
  private AWTEvent pendingEvent;

  // KeyStroke Constructors

  /** Records KeyStrokes between two mouse clicks and fires an action on the second click. */
  public KeyStrokeRecorder()
  {
    // -1 means no limit: recording runs from one mouse click to the next.
    this(-1);
  }

  /** Records KeyStrokes and fires an action when maxStrokes of them are recorded.
 */
  public KeyStrokeRecorder(int maxStrokes)
  {
    this.maxStrokes=maxStrokes;
    keyListener=
    new KeyListener()
    {
      private final KeyStrokeRecorder outer;

      {
        outer=KeyStrokeRecorder.this;
      }

      public void keyTyped(KeyEvent e)
      {
        // Typed and released events are consumed so other listeners do not act on recorded keys.
        e.consume();
      }

      public void keyReleased(KeyEvent e)
      {
        e.consume();
      }

      public void keyPressed(KeyEvent e)
      {
        int eCode=e.getKeyCode();
        int eMod=e.getModifiers();

        switch(eCode)
        {
        // A modifier key pressed alone is not recorded. It shows up only in the modifiers of the
        // next key.
        case KeyEvent.VK_ALT:
        case KeyEvent.VK_ALT_GRAPH:
        case KeyEvent.VK_CONTROL:
        case KeyEvent.VK_META:
        case KeyEvent.VK_SHIFT:
        case KeyEvent.VK_UNDEFINED:
          return;
        }

        KeyStroke curStroke=KeyStroke.getKeyStroke(eCode,eMod);
        // The key event is kept so the action fired at the limit carries its modifiers.
        setPendingEvent(KeyStrokeRecorder.this,e);
        addKeyStrokeTo(KeyStrokeRecorder.this,curStroke);
        e.consume();
      }
    };

    // Startup recording on the first click and stop on the second.
    if(maxStrokes==-1)
    {
      addMouseListener(new MouseAdapter()
          {
            boolean active=false;
            private final KeyStrokeRecorder outer;

            {
              outer=KeyStrokeRecorder.this;
            }

            public void mouseClicked(MouseEvent e)
            {
              boolean mustfire=false;
              // Clicks alternate. The first clears old strokes, turns green, takes focus and
              // starts listening. The second stops listening, turns white and fires an action.
              synchronized(this)
              {
                if(active)
                {
                  removeKeyListener(getKeyListener(KeyStrokeRecorder.this));
                  setBackground(Color.white);
                  repaint();
                  mustfire=true;
                }
                else
                {
                  setBackground(Color.green);
                  clearKeyStrokesOf(KeyStrokeRecorder.this);
                  grabFocus();
                  addKeyListener(getKeyListener(KeyStrokeRecorder.this));
                }

                active=!active;
              }

              // The action fires outside the lock, with the modifiers of the second click.
              if(mustfire)
              {
                setPendingEvent(KeyStrokeRecorder.this,e);
                fireActionEvent();
              }
            }
          });

      setBackground(Color.white);
    }
    else
    {
      // With a limit, keys are recorded from construction on, without a click.
      addKeyListener(keyListener);
      setBackground(Color.green);
    }

    // Required to enable Color changes
    setOpaque(true);
  }

  /** Clears all the KeyStrokes and repaints */
  private void clearKeyStrokes()
  {
    keyStrokes.removeAllElements();
    setText("");
    repaint();
  }

  /** Adds the KeyStroke to the list and triggers an action when the maximum is reached */
  private void addKeyStroke(KeyStroke newKeyStroke)
  {
    // Once the limit is reached, the next stroke starts a new sequence. With maxStrokes 2, the
    // third stroke clears the first two.
    if(maxStrokes!=-1)
      if(keyStrokes.size()>=maxStrokes)
        clearKeyStrokes();

    keyStrokes.addElement(newKeyStroke);

    if(keyStrokes.size()>1)
      setText(getText()+" "+GuiUtils.getKeyStrokeText(newKeyStroke));
    else
      setText(GuiUtils.getKeyStrokeText(newKeyStroke));

    repaint();

    // Fires exactly when the count reaches the limit. A limit below 1, other than -1, clears the
    // list on every stroke and never fires.
    if(maxStrokes!=-1)
      if(keyStrokes.size()==maxStrokes)
        fireActionEvent();
  }

  /** Returns a copy of the KeyStrokes in the label. */
  public KeyStroke[] getKeyStrokes()
  {
    KeyStroke[] strokes=new KeyStroke[keyStrokes.size()];
    keyStrokes.copyInto(strokes);
    return strokes;
  }

  /** Returns the KeyStroke if exactly one is recorded, otherwise null. */
  public KeyStroke getKeyStroke()
  {
    if(keyStrokes.size()==1)
      return (KeyStroke) keyStrokes.firstElement();
    return null;
  }

  /**
  * Sets one KeyStroke the text for the label is updated.
  * @param newKeyStroke may be null to clear strokes.
  */
  public void setKeyStroke(KeyStroke newKeyStroke)
  {
    keyStrokes.removeAllElements();

    if(newKeyStroke!=null)
    {
      setText(GuiUtils.getKeyStrokeText(newKeyStroke));
      keyStrokes.addElement(newKeyStroke);
    }
    else
      setText("");

    repaint();
  }

  /**
  * Sets a list of KeyStrokes the text for the
  * label is updated.
  */
  public void setKeyStrokes(KeyStroke[] newKeyStrokes)
  {
    keyStrokes.removeAllElements();
    StringBuffer textbuf=new StringBuffer();
    int idx;

    if(newKeyStrokes!=null)
    {
      for(idx=0;idx<newKeyStrokes.length;idx++)
      {
        if(idx > 0)
          textbuf.append(" ");

        textbuf.append(GuiUtils.getKeyStrokeText(newKeyStrokes[idx]));
        keyStrokes.addElement(newKeyStrokes[idx]);
      }
    }

    setText(textbuf.toString());
    repaint();
  }

  // Action event mechanism
  /** Adds an action listener to this label. */
  public synchronized void addActionListener(ActionListener l)
  {
    // The ActionListener class is the type key for listenerList.
    listenerList.add(ActionListener.class,l);
  }

  /**
  * Notifies all registered action listeners, using the modifiers
  * of the pending event.
  */
  protected void fireActionEvent()
  {
    Object[] listeners=listenerList.getListenerList();
    int modifiers=0;
    AWTEvent currentEvent=pendingEvent;
    // The pending event is used by one firing only. A later firing without a new event sends 0
    // modifiers.
    pendingEvent=null;

    if(currentEvent instanceof InputEvent)
      modifiers=((InputEvent) currentEvent).getModifiers();
    else if(currentEvent instanceof ActionEvent)
      modifiers=((ActionEvent) currentEvent).getModifiers();

    ActionEvent e=new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"",modifiers);

    // Process the listeners last to first, notifying those
    // that are interested in this event.
    for(int idx=listeners.length-2;idx >= 0;idx-=2)
    {
      if(listeners[idx]==ActionListener.class)
      {
        ((ActionListener) listeners[idx + 1]).actionPerformed(e);
      }
    }
  }

  /** Package private, methods to work around private access to inner classes. */
  static AWTEvent setPendingEvent(KeyStrokeRecorder instance,AWTEvent newEvent)
  {
    // Returns its argument so that a call can be used as an expression.
    instance.pendingEvent=newEvent;
    return newEvent;
  }

  /** Package private, methods to work around private access to inner classes. */
  static void addKeyStrokeTo(KeyStrokeRecorder instance,KeyStroke newStroke)
  {
    instance.addKeyStroke(newStroke);
  }

  /** Package private, methods to work around private access to inner classes. */
  static KeyListener getKeyListener(KeyStrokeRecorder instance)
  {
    return instance.keyListener;
  }

  /** Package private, methods to work around private access to inner classes. */
  static void clearKeyStrokesOf(KeyStrokeRecorder instance)
  {
    instance.clearKeyStrokes();
  }
}
