package com.zalbenix.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Stack;

import javax.help.BadIDException;
import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.Map;
import javax.help.plaf.basic.BasicCursorFactory;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Action listener for "Help on item": it shows the help-on-item cursor over
 * the whole window, waits for the user to press the mouse on a component and
 * then displays the help for that component.
 */
public class HelpDispatcher implements ActionListener {

  protected HelpBroker helpBroker;
  protected Component component;

  public HelpDispatcher(HelpBroker helpBroker, Component c) {
    this.helpBroker = helpBroker;
    this.component = c;
  }

  /**
   * Without a broker, showHelpFor returns at once, so this instance tracks the press but never
   * displays help.
   */
  public HelpDispatcher() {

  }
  /** Invoked when an action occurs. */
  public void actionPerformed(ActionEvent e) {
    // Only Component and AWT MenuItem sources are handled; any other source returns before any
    // cursor is changed.
    Object source = e.getSource();
    Object trackedObject = null;

    // use the help-on-item cursor, falling back to a hand cursor
    Cursor cursor = (Cursor)UIManager.get("HelpOnItemCursor");
    if (cursor == null) {
      cursor = BasicCursorFactory.getOnItemCursor();
      if (cursor == null)
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
    Component c = null;
    if (source instanceof Component) {
      c = SwingUtilities.windowForComponent((Component)source);
      if (c == null) {
        c = findRootComponent((Component)source);
      }
    } else if (source instanceof MenuItem) {
      // Need to find the component for this item
      c = findComponentForMenuItem((MenuItem)source);
    } else {
      return;
    }

    // make the tree of components show the custom cursor
    if (cursor != null && c != null) {
      setHelpCursor(c, cursor);
    }

    // pollTrackedObject pumps events on this thread until a press or cancel, so the help cursor
    // must be set before it and restored only after it returns.
    showHelp(pollTrackedObject());

    // restore cursors
    if (cursor != null && c != null) {
      restoreCursors(c);
    }
  }

  /**
   * This method is called by the dispatcher to show help.
   */
  public void showHelp(TrackedObject trackedObject) {
    showHelpFor(trackedObject);
  }

  /**
   * Does nothing for a null tracked object, which pollTrackedObject returns on cancel, on
   * interrupt or off the event dispatch thread.
   */
  public void showHelpFor(TrackedObject trackedObject) {
    if (this.helpBroker == null || trackedObject == null)
      return;

    Object source = trackedObject.getObject();
    String id = null;
    HelpSet helpSet = null;
    if (source != null && source instanceof Component) {
      id = CSH.getHelpIDString((Component)source);
      helpSet = CSH.getHelpSet((Component)source);
    } else if (source != null && source instanceof MenuItem) {
      id = CSH.getHelpIDString((MenuItem)source);
      helpSet = CSH.getHelpSet((MenuItem)source);
    }

    // The help set attached to the component wins; the broker's help set is the fallback.
    if (helpSet == null)
      helpSet = this.helpBroker.getHelpSet();

    try {
      // try to get an ID for this component
      Map.ID mapID = null;
      try {
        mapID = Map.ID.create(id, helpSet);
      } catch (BadIDException bie) {
      }
      // A component without a mapped ID still opens help, at the home page of the help set.
      if (mapID == null) {
        // then get the id for home of the top HelpSet
        mapID = helpSet.getHomeID();
      }
      this.helpBroker.setCurrentID(mapID);
      this.helpBroker.setDisplayed(true);
    } catch (Exception e) {
    }
  }


  /** Finds the topmost component above the given one. Menu elements are
  followed to their invoker or component, so for a menu item the search
  continues from the menu it belongs to. */
  private Component findRootComponent(Component c) {
    // A popup menu is left through its invoker and other menu elements through their component,
    // here and at every step up. A menu item therefore resolves to the window of the component
    // that opened its menu.
    if (c instanceof MenuElement) {
      if (c instanceof JPopupMenu) {
        c = ((JPopupMenu)c).getInvoker();
      } else {
        c = ((MenuElement)c).getComponent();
      }
    }
    // find the top parent
    Component p = c.getParent();
    if (p instanceof MenuElement) {
      if (p instanceof JPopupMenu) {
        p = ((JPopupMenu)p).getInvoker();
      } else {
        p = ((MenuElement)p).getComponent();
      }
    }
    while (p != null) {
      c = p;
      p = c.getParent();
      if (p instanceof MenuElement) {
        if (p instanceof JPopupMenu) {
          p = ((JPopupMenu)p).getInvoker();
        } else {
          p = ((MenuElement)p).getComponent();
        }
      }
    }
    return c;
  }

  /** This method finds the first available Component related to
  the given menu item. */
  private Component findComponentForMenuItem(MenuItem mi) {
    // AWT menus are not Components, so MenuContainers are followed until one is, for example a
    // Frame holding the menu bar. If the chain ends first, null is returned and actionPerformed
    // leaves the cursors alone.
    MenuContainer p = mi.getParent();
    while (p != null && !(p instanceof Component)) {
      p = ((MenuComponent)p).getParent();
    }
    if (p == null) {
      return null;
    }
    return findRootComponent((Component)p);
  }

  /**
   * Cursors saved per component while the help cursor is shown.
   */
  private  Hashtable cursorMap;

  /**
   * Tracks cursor settings for restoring cursors after a
   * cursor set operation.
   */
  private  Stack cursorStack;

  /**
   * Set the help cursor on the entire tree associated with this component.
   */
  public void setHelpCursor(Component component, Cursor helpCursor) {
    // Both structures are rebuilt on each call. restoreCursors reads cursorMap and then clears it,
    // so it must follow this method and run once per set.
    cursorMap = new Hashtable();
    cursorStack = new Stack();
    saveAndSetCursor(component, helpCursor);
  }

  private void saveAndSetCursor(Component component, Cursor cursor) {
    boolean stored = false;
    Cursor tc = component.getCursor();
    // The stack top is the cursor of the nearest stored ancestor. A cursor is stored only for the
    // root or when it differs, by identity, from that top. Children sharing the ancestor's cursor
    // are later restored from the stack instead of the map.
    if (cursorStack.empty()) {
      cursorStack.push(tc);
      cursorMap.put(component, tc);
      stored = true;
      logDebug("store cursor " + tc + " on " + component);
    } else if (tc != null && tc != ((Cursor)cursorStack.peek())) {
      cursorStack.push(tc);
      cursorMap.put(component, tc);
      stored = true;
      logDebug("store cursor " + tc + " on " + component);
    }
    if (component instanceof Container) {
      Container container = (Container)component;
      int ncomponents = container.getComponentCount();
      Component[] children = container.getComponents();
      for (int i = 0; i < ncomponents ; i++) {
        Component comp = children[i];
        if (component != null) {
          saveAndSetCursor(comp, cursor);
        }
      }
    }
    // Set after the children. Component.getCursor falls back to the parent's cursor, so setting
    // the parent first would make unset children report the help cursor as their own.
    component.setCursor(cursor);
    // Popping only what this call pushed keeps the stack in step with the recursion depth.
    if (stored)
      cursorStack.pop();
  }

  public void restoreCursors(Component c) {
    logDebug("resetAndRestoreCursors");
    // Fresh stack: the restore walk rebuilds the ancestor chain from cursorMap in the same tree
    // order as the save walk.
    cursorStack = new Stack();
    restoreCursorRecursive(c);
    cursorMap = null;
    cursorStack = null;
  }

  private void restoreCursorRecursive(Component component) {
    boolean stored = false;
    Cursor storedCursor = (Cursor)cursorMap.get(component);
    // Stored components get their own cursor back. The others get the nearest stored ancestor's
    // cursor, which matched theirs when it was saved.
    if (storedCursor != null) {
      cursorStack.push(storedCursor);
      component.setCursor(storedCursor);
      logDebug("restored cursor "
               + storedCursor + " on " + component);
      stored = true;
    } else if (!cursorStack.empty()) {
      component.setCursor((Cursor)cursorStack.peek());
      logDebug("restored cursor "
               + ((Cursor)cursorStack.peek()) + " on " + component);
    }
    if (component instanceof Container) {
      Container container = (Container)component;
      int ncomponents = container.getComponentCount();

      Component[] children = container.getComponents();
      for (int i = 0; i < ncomponents; i++) {
        Component comp = children[i];
        if (component != null) {
          restoreCursorRecursive(comp);
        }
      }
    }
    if (stored)
      cursorStack.pop();
  }

  public static void
  logDebug(
    String msg
    ) {

  }
  /**
   * The object found under the mouse press, the source of the event and
   * the position of the press.
   */
  public class TrackedObject {
    /**
     * object is the deepest component under the press, source is the event source, and x and y are
     * the press point relative to source.
     */
    protected  Object object;
    protected  Object source;
    protected  int x;
    protected  int y;
    public TrackedObject(
      Object o, Object source, int x, int y) {
      this.object = o;
      this.source = source;
      this.x = x;
      this.y = y;
    }

    public Object getObject() {
      return object;
    }

    public Object getSource() {
      return source;
    }

    public int getX() {
      return x;
    }

    public int getY() {
      return y;
    }

  }

  private static final Cursor waitCursor =
    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

  /**
   * Pumps the system event queue on the event dispatch thread until the
   * user presses the mouse on a component or menu item and returns what
   * was hit. Returns null when the cancel key is pressed or no event can
   * be waited for.
   */
  public TrackedObject pollTrackedObject () {
    // Counts events taken from the queue; the first one taken has cnt 0.
    int cnt = -1;
    try {
      // only the event dispatch thread may pump the queue
      if (!Thread.currentThread().getClass().getName().endsWith("EventDispatchThread")) {
        return null;
      }

      // grab the system event queue.
      EventQueue eq = null;
      try {
        eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
      } catch (Exception e) {
        System.err.println(e);
        e.printStackTrace();
      }
      if (eq == null) {
        return null;
      }
      for (;;) {
        cnt++;
        // figure out who the event is for
        AWTEvent ev = eq.getNextEvent();
        Object source = ev.getSource ();
        // active events are dispatched through reflection
        try {
          // Events implementing java.awt.ActiveEvent, such as invocation events, run their own
          // dispatch() and are not inspected further. If the lookup fails, the event falls through
          // to the source checks below; an exception thrown by the call is reported.
          Class activeEventClass =
            Class.forName("java.awt.ActiveEvent");

          if (activeEventClass != null) {
            if (activeEventClass.isInstance(ev)) {
              Object activeEvent = null;
              Class[] sa = new Class[0];
              Object[] oa = new Object[0];
              Method m = activeEventClass.getMethod("dispatch",sa);
              if (m != null) {
                m.invoke(ev, oa);
                continue;
              }
            }
          }
        } catch (NoSuchMethodError ex) {
        } catch (ClassNotFoundException cnfe) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException ite) {
          ite.getTargetException().printStackTrace();
          continue;
        } catch (NoSuchMethodException nsmError) {
        }
        if (source instanceof Component) {
          if (!(ev instanceof InputEvent) ) {
            // not an input event, hand it on
            dispatchTo(source, ev);
            continue;
          } else if (ev instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent)ev;
            // the cancel key leaves help mode
            if (ke.getKeyCode() == KeyEvent.VK_CANCEL
                || ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
              ke.consume();
              return null;
            } else {
              // a key event to an Component, dispatch directly
              dispatchTo(source, ev);
            }
          } else if (ev instanceof MouseEvent){
            MouseEvent mev = (MouseEvent)ev;
            int id = ((AWTEvent)mev).getID();
            if (id == MouseEvent.MOUSE_RELEASED ||
                id == MouseEvent.MOUSE_CLICKED ||
                id == MouseEvent.MOUSE_PRESSED) {
              // Mouse coordinates are relative to the source, so the hit test starts from the
              // source itself.
              Object no = findTargetComponent(source,
                                              mev.getX(), mev.getY());
              if (id == MouseEvent.MOUSE_PRESSED) {
                // Only a press that is the very first event taken is passed on instead of
                // selecting a target.
                if (cnt == 0) {
                  // the very first press is passed on
                  dispatchTo(source, ev);
                  continue;
                } else{
                  mev.consume();
                  // a press on a menu is not a target
                  if (!(no instanceof JMenu)) {
                    System.err.println(
                      "TrackedObject"
                      + " src=" + source);

                    return new TrackedObject(
                      no, source, mev.getX(), mev.getY());
                  }
                }
              } else if (no instanceof JMenu) {
                dispatchTo(source, ev);
              }
              mev.consume();
              continue;
            } else{
              // moves, drags and other mouse events are eaten
              mev.consume();
              continue;
            }
          } else {
            // a non-mouse or key input event
            dispatchTo(source, ev);
          }
        } else if (source instanceof MenuComponent) {
          // For AWT menu items the second and later presses select the item; other menu components
          // receive every event.
          if (source instanceof MenuItem) {
            if (!(ev instanceof InputEvent) ) {
              // events that are not input events are dropped
            } else if (ev instanceof KeyEvent) {
              KeyEvent ke = (KeyEvent)ev;
              // the cancel key leaves help mode
              if (ke.getKeyCode() == KeyEvent.VK_CANCEL
                  || ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                ke.consume();
                return null;
              } else {
                // a key event to an MenuComponent, dispatch directly
                dispatchTo(source, ev);
              }
            } else if (ev instanceof MouseEvent) {
              MouseEvent mev = (MouseEvent)ev;
              int id = ((AWTEvent)mev).getID();
              if (id == MouseEvent.MOUSE_RELEASED ||
                  id == MouseEvent.MOUSE_CLICKED ||
                  id == MouseEvent.MOUSE_PRESSED) {
                if (id == MouseEvent.MOUSE_PRESSED) {
                  if (cnt == 0) {
                    // the very first press is passed on
                    dispatchTo(source, ev);
                    continue;
                  } else{
                    // this is our selected Menu Item
                    // eat the event
                    mev.consume();
                    Object trackedComponent =
                      findTargetComponent(
                        source, mev.getX(), mev.getY());
                    return new TrackedObject(
                      trackedComponent,
                      source,
                      mev.getX(), mev.getY());
                  }
                } else{
                  // clicks and releases are eaten
                  mev.consume();
                }
              } else{
                // moves, drags and other mouse events are eaten
                mev.consume();
                continue;
              }
            } else {
              // a non-mouse or key input event
              dispatchTo(source, ev);
            }
          } else {
            // if the MenuComponent is not a menu item just pass
            // the event along
            dispatchTo(source, ev);
          }
        } else {
          // events without a component source cannot be dispatched
          if (cnt > 10) {
            return null;
          }
          System.err.println(
            "unable to dispatch event: " + ev);
        }
      }
    } catch (InterruptedException ie) {
      logDebug("InterrupedExeception");
    }
    logDebug("Fall Through code");
    return null;
  }

  /**
   * Dispatches the event to its source.
   */
  private static void dispatchTo (Object source,
                                  AWTEvent ev)  {
    if (source instanceof Component) {
      ((Component)source).dispatchEvent(ev);
    } else if (source instanceof MenuComponent) {
      ((MenuComponent)source).dispatchEvent(ev);
    }
  }

  /**
   * For a given container, returns the deepest component at the given
   * point. A root pane is searched through its layered pane. If nothing
   * deeper is found, the given object itself is returned.
   */
  public static Object findTargetComponent(
    Object component,
    int x, int y) {

    // x and y are relative to component. A non-container is returned as is, and a miss returns the
    // component itself, so null comes back only for a null argument.
    if (component == null) return null;
    if (!(component instanceof Container)) {
        return component;
    }

    Component rc = findComponentAt(
      (Container)component, x, y);
    if (rc == null)
      return component;
    if (rc == component) {
      return component;
    }
    if (!(rc instanceof JRootPane)) {
        return rc;
    }

    // we have hit the root pane.
    // descend into the layered pane...
    JRootPane rp = (JRootPane)rc;
    // A root pane hit means no child claimed the point. The search restarts in the layered pane,
    // shifted by its bounds: point (30,40) with the layered pane at (0,22) becomes (30,18).
    JLayeredPane lp = rp.getLayeredPane();
    Rectangle r = lp.getBounds();
    Object foundComponent = findTargetComponent(
      lp, x - r.x, y - r.y);
    if (foundComponent != null)
      return foundComponent;

    return component;
  }

  /**
   * Finds the deepest component at the point while holding the tree lock.
   */
  protected static Component findComponentAt(Container container,
                                             int x, int y) {
    // Holding the tree lock keeps the child lists from changing during the walk.
    synchronized (container.getTreeLock()) {
      // Passing true means enabledness is never checked, so disabled components can be hit.
      // Passing false keeps the glass pane in the search.
      return findComponentAtRecursive(container,
                                      x, y,
                                      true, false);
    }
  }

  /**
   * Finds the deepest visible component at the point, searching
   * heavyweight children before lightweight ones.
   */
  protected static Component findComponentAtRecursive(Container container,
                                                      int x, int y,
                                                      boolean skipDisabledComponents,
                                                      boolean excludeGlassPane) {
    // A container that does not contain the point or is invisible ends this branch with null.
    if (!container.contains(x, y) ||
        !container.isVisible() ||
        !skipDisabledComponents && !container.isEnabled()) {
      return null;
    }

    int ncomponents = container.getComponentCount();
    Component component[] = container.getComponents();

    // get the glass pane to skip over it. Do this iff we are using a true
    // Swing Container.
    java.awt.Component glassPane = null;
    if (excludeGlassPane && container instanceof JRootPane) {
      glassPane = ((JRootPane)container).getGlassPane();
    }

    // look for a heavy weight component
    for (int i = 0; i < ncomponents ; i++) {
      Component comp = component[i];
      if (comp != null && comp != glassPane) {
        // Heavyweight children are drawn above lightweight siblings, so they are tried first.
        // Child coordinates are the point minus the child's location: (50,40) over a child at
        // (10,5) gives (40,35).
        if (!comp.isLightweight()) {
          Point location = comp.getLocation();
          Component foundComponent = null;
          if (comp instanceof Container) {
            foundComponent = findComponentAtRecursive((Container)comp,
                                                      x - location.x,
                                                      y - location.y,
                                                      skipDisabledComponents,
                                                      excludeGlassPane);
          } else {
            foundComponent = comp.locate(x - location.x, y - location.y);
          }
          if (foundComponent != null) {
            // An invisible hit is skipped and the next child is tried.
            if ((foundComponent != null) && foundComponent.isVisible() &&
                ( skipDisabledComponents ||
                  foundComponent.isEnabled())) {
              return foundComponent;
            }
          }
        }
      }
    }

    // no heavyweight child holds the point, look for a lightweight one.
    for (int i = 0; i < ncomponents ; i++) {
      Component comp = component[i];
      if (comp != null && comp != glassPane) {
        // look for LightWeight ONLY. Heavyweight checked above.
        if (comp.isLightweight()) {
          Point location = comp.getLocation();
          Component foundComponent = null;
          if (comp instanceof Container)  {
            foundComponent = findComponentAtRecursive((Container)comp,
                                                      x - location.x,
                                                      y - location.y,
                                                      skipDisabledComponents,
                                                      excludeGlassPane);
          } else {
            foundComponent = comp.locate(x - location.x, y - location.y);
          }
          if (foundComponent != null) {
            if ((foundComponent != null) && foundComponent.isVisible() &&
                ( skipDisabledComponents ||
                  foundComponent.isEnabled())) {
              return foundComponent;
            }

          }
        }
      }
    }

    // No child holds the point, so the container itself is the deepest hit.
    return container;
  }

}
