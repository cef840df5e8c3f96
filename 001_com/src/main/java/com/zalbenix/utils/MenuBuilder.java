package com.zalbenix.utils;

import com.zalbenix.ui.ActionMenuItem;
import com.zalbenix.ui.AutoEnableMenu;
import com.zalbenix.ui.FittingPopupMenu;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.MenuItemContainer;
import com.zalbenix.ui.MenuItemHandler;

import java.awt.Component;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * This abstract class provides a generic method to generate menu's
 * It provides: toolbar, menu and popup generation
 *
 */

public abstract class MenuBuilder
{
    /**
     * A shared empty result. Its zero length means no caller can change it.
     */
    private static final KeyStroke[] NO_STROKES= new KeyStroke[0];

    /**
     * current application locale
     */

    protected Locale locale;


    /**
     * Hash table that contains an action for menu items and toolbar buttons
     */
    private Hashtable actions;

    /**
     * Hash table that contains accelerators for actions
     */
    private Hashtable actionStrokes;

    /**
     * Hash table that contains all menu items to allow access from
     * subclasses to any menu item in the menubar.
     * @see #getMenuItem
     */
    private Hashtable menuItems;

    /**
     * Hash table that contains list of menu item button group (radio button list)
     */
    protected Hashtable buttonGroups;


    /**
     * Creates a menu builder.
     * Creates and links actions with menu items and toolbar buttons
     * @arg currentLocale current application locale
     * @arg actions contains list of action used by menu items or toolbar buttons
     * @arg menuItems where menu items will be stores thru menu creation
     */
    public MenuBuilder(Locale currentLocale,
                          Hashtable actions,
                          Hashtable menuItems)
    {
        locale=currentLocale;
        this.actions = actions;
        this.menuItems = menuItems;
        this.buttonGroups=new Hashtable();
    }

    /**
     * Creates a menu builder.
     * Creates and links actions with menu items and toolbar buttons
     * @arg actionStrokes optional Hashtable for retrieval of shortcuts
     * @arg currentLocale current application locale
     * @arg actions contains list of action used by menu items or toolbar buttons
     * @arg menuItems where menu items will be stores thru menu creation
     */
    public MenuBuilder(Locale currentLocale,
                      Hashtable actions,
                      Hashtable menuItems,
                      Hashtable actionStrokes)
    {
        this(currentLocale, actions, menuItems);
        this.actionStrokes=actionStrokes;
    }

    /**
     * All callers treat a null return as "key not defined".
     */
    abstract protected String getString(String key);

    abstract protected java.net.URL getResourceUrl(String key);

    /**
     * Resolution order is Check, RadioButton, Submenu, then plain item, and the first one defined
     * wins. A Submenu returns early and skips the image, action, accelerator, mnemonic and
     * registration steps below.
     */
    protected JMenuItem createMenuItem(MenuItemContainer pm, String key)
    {
        JMenuItem item;

        if (getString(key+"Check")!=null)
        {
            // Boolean.valueOf is true only for "true" in any case. Any other text creates the item
            // unchecked.
            boolean itemState =Boolean.valueOf(getString(key+"Check")).booleanValue();
            item = GuiUtils.createCheckBoxMenuItem(getString(key+"Label"),
                                               itemState);
            item.setName(key);
        }
        else if (getString(key+"RadioButton")!=null)
        {
            boolean itemState =Boolean.valueOf(getString(key+"RadioButton")).booleanValue();
            item = new JRadioButtonMenuItem(getString(key+"Label"),itemState);
            item.setName(key);
            if (getString(key+"RadioButtonGroup")!=null)
            {
                String buttonGroup=getString(key+"RadioButtonGroup");
                // Groups are created on first use and shared by name across every menu this
                // builder creates, so items in different menus can belong to one group.
                if(this.buttonGroups.get(buttonGroup) ==null)
                        this.buttonGroups.put(buttonGroup,new ButtonGroup());
                ((ButtonGroup)this.buttonGroups.get(buttonGroup)).add(item);
            }
        }
        else if (getString(key+"Submenu")!=null)
        {
            return createMenu(key);
        }
        else
        {
            item = new ActionMenuItem(getString(key+"Label"));
            item.setName(key);
        }

        java.net.URL upurl = getResourceUrl(key+"Image");
        if (upurl != null)
        {
            item.setHorizontalTextPosition(SwingConstants.RIGHT);
            ImageIcon icon = new ImageIcon(upurl);
            if (icon != null)
            {
                item.setIcon(icon);
            }
        }

        String actionName = getString(key+"Action");

        // Without an Action resource, the action name defaults to the key itself.
        if (actionName == null) actionName = key;

        item.setActionCommand(actionName);

        Action act= getAction(actionName);

        if(act != null) // if there's no action we'll disable the item (see end of this method)
        {
            // Links the action back to this item's key for getAccelerator, getAccelerators and
            // setAccelerator. If several items share one action, the last one created wins.
            act.putValue("__ActionCommand__",key);
            // DynamicMenu has an effect only when the value is "true" and the action is a
            // MenuItemHandler.
            if(getString(key+"DynamicMenu")!=null && Boolean.valueOf(getString(key+"DynamicMenu")).booleanValue()
                && (act instanceof MenuItemHandler))
            {
                ((MenuItemHandler)act).menuItemSelected(pm,item);
            }

            item.addActionListener(act);
            // Later changes to the action are passed on to this item through the listener.
            act.addPropertyChangeListener(createActionListener(item));
            item.setEnabled(act.isEnabled());
            if (item instanceof ActionMenuItem)
            {
                ((ActionMenuItem)item).updateToolTipFromAction();
            }
        }
        else
        {
            item.setEnabled(false);
        }

        // This runs even with a null action: the item still gets its accelerator, and only the
        // action property is skipped.
        applyAcceleratorResource(item,key,act);

        String mnemonic = getString(key+"Mnemonic");
        if (mnemonic != null)
        {
            // Only the first character is used. An empty resource value would throw
            // StringIndexOutOfBoundsException.
            item.setMnemonic(mnemonic.charAt(0));
        }

        // Items are registered under the key, not the action name, because getMenuItem and
        // getAccelerator look them up that way.
        menuItems.put(key,item);
        return item;
    }

    public KeyStroke getAccelerator(Action action)
    {
        // Null when the action was never attached to a menu item built here.
        String key= (String)action.getValue("__ActionCommand__");
        if(key==null)
            return null;
        JMenuItem mItem= getMenuItem(key);
        if(mItem==null)
            return null;
        return mItem.getAccelerator();
    }

    /**
     * Returns all strokes of the accelerator.
     * Returns NO_STROKES whenever no keystroke can be created.
     */
    public KeyStroke[] getAccelerators(Action action)
    {
        String key= (String)action.getValue("__ActionCommand__");
        if(key==null)
            return NO_STROKES;
        JMenuItem mItem= getMenuItem(key);
        if(mItem==null)
            return NO_STROKES;
        String acceleratorResource= getString(key+"Accelerator");
        // The resource is parsed again on each call, so every stroke of a multi-stroke accelerator
        // is returned, while getAccelerator gives only the item's single one.
        return resolveStrokes(mItem,key,action, acceleratorResource);
    }

    public void setAccelerator(Action action, KeyStroke stroke)
    {
        String key= (String)action.getValue("__ActionCommand__");
        if(key==null)
            return;
        // workaround for the buggy Backspace key on Mac OS X
        if("clear".equals(key) && JdkVersion.isJdk13() && Encodings2.isMacOsX() )
            return;
        JMenuItem mItem= getMenuItem(key);
        if(mItem==null)
            return;

        // A null stroke gives a one-element array, which clears the item's accelerator and the
        // action's Accelerator value.
        applyStrokes(mItem,key,action,new KeyStroke[]{stroke});
    }

    /**
     * Returns the resolved, expanded KeyStrokes for the given action command key.
     * This looks in the accelerator resource or, if there is none, in the
     * actionStrokes table.
     *
     */
    private KeyStroke[] resolveStrokes(JMenuItem mItem,
        String actionCommandKey, Action action, String acceleratorResource)
    {
        // workaround for the buggy Backspace key on Mac OS X
        if("clear".equals(actionCommandKey) && JdkVersion.isJdk13() && Encodings2.isMacOsX() )
        {
            System.err.println("Workaround for buggy Backspace key on MacOSX enabled.");
            return NO_STROKES;
        }

        // first try the accelerator resource
        if (acceleratorResource!=null)
        {
            KeyStroke[] strokes= null;
            // A parse Error leaves strokes null. A resource that is present but unparsable yields
            // NO_STROKES and does not fall back to actionStrokes.
            try
            {
                strokes =Encodings2.parseStrokes(acceleratorResource);
            }catch(Error e){
                System.err.println("Error in createMenuItem for \""+actionCommandKey+
                    "\" while parsing keystroke from \""+acceleratorResource+"\": "+e );
            }
            if (strokes!=null)
            {
                return strokes;
            }
            return NO_STROKES;
        }
        // without a resource try the global list
        if (action!=null && actionStrokes!=null)
        {
            // actionStrokes is keyed by the Action object, not by its name.
            KeyStroke stroke=(KeyStroke)actionStrokes.get(action);
            if(stroke!=null)
                return new KeyStroke[] { stroke };
        }
        return NO_STROKES;
    }

    /**
     * Sets the AcceleratorResource of an action to a menuItem
     */
    private void applyAcceleratorString(JMenuItem menuItem,
        String actionCommandKey, Action action, String acceleratorString)
    {

        applyStrokes(menuItem,actionCommandKey, action,
            resolveStrokes(menuItem,actionCommandKey, action, acceleratorString)
            );
    }

    /**
     * Configures the menuItem and the action's "accelerator" property
     * according to the strokes specifed
     */
    private void applyStrokes(JMenuItem menuItem,
        String actionCommandKey, Action action, KeyStroke[] strokes)
    {
        // For multiple strokes this method leaves the item's accelerator unchanged. The
        // Accelerator value below then reflects whatever the item already had.
        if(strokes.length>0)
        {
            if(strokes.length==1)
            {
                menuItem.setAccelerator(strokes[0]);
            }
            else // multiple stroke accelerator
            {
                onMultipleStrokes(strokes,menuItem);
            }
        }
        else
        {
            menuItem.setAccelerator(null);
        }

        if(action!=null && menuItem.getAccelerator()!=null)
        {
            // "Accelerator" holds display text, not a KeyStroke. It is a different key from
            // Action.ACCELERATOR_KEY ("AcceleratorKey").
            action.putValue("Accelerator",GuiUtils.getKeyStrokeText(menuItem.getAccelerator()));
        }
        else if (action!=null)
        {
          action.putValue("Accelerator",null);
        }
    }

    /**
     * Sets the AcceleratorResource of an action to a menuItem
     */
    private void applyAcceleratorResource(JMenuItem menuItem,
        String actionCommandKey, Action action)
    {
        String accelerator= getString(actionCommandKey+"Accelerator");
        applyAcceleratorString(menuItem,actionCommandKey, action,accelerator);
    }

    /**
     * Called whenever an accelerator with multiple strokes is encountered.
     * Subclasses can do something with it, like connect a Dialog when
     * the item's selected or provide other means of access.
     */
    protected void onMultipleStrokes(KeyStroke[] strokes,JMenuItem menuItem)
    {
    }

    /**
     * Hashtable containing all the ButtonGroup in the menu bar (@see createMenuItem)
     */
    public java.util.Hashtable getButtonGroups()
    {
      return this.buttonGroups;
    }

    /**
     * Returns the JMenuItem for the input string if any.
     * @param key label for the menu item
     */
    protected JMenuItem getMenuItem(String key)
    {
        Object retu=menuItems.get(key);
        return (JMenuItem)retu;
    }

    /**
     * Returns the action for the input action command if any.
     * @param actionCommand Label of the action command
     */
    protected Action getAction(String actionCommand)
    {
        return (Action)actions.get(actionCommand);
    }

  // ---------------- MenuBar ----------------------

    /**
     * creates the menu bar (top of the window)
     * @return the menu created
     */
    public JMenuBar createMenuBar()
    {
        JMenuBar menubar = new JMenuBar();
        // The "menubar" resource lists the keys of the top-level menus.
        String[] str = Encodings2.splitList(getString("menubar"));
        for (int i = 0; i < str.length; i++)
        {
            AutoEnableMenu m = createMenu(str[i]);
            if (m != null)
            {
                menubar.add(m);
            }
        }
        return menubar;
    }


    /**
     * creates a menu and items (subitems...) according to the value of the key
     * identified in the properties file.
     * @param menuName name of the menu in the key
     * @return the menu created
     */
    protected AutoEnableMenu createMenu(String menuName)
    {
        
        String[] str = Encodings2.splitList(getString(menuName));
        AutoEnableMenu menu = new AutoEnableMenu(getString(menuName+"Label"));

        //The following says that if the value of a submenu is "-", then the item should appear as a separator

        String mnemonic = getString(menuName+"Mnemonic");
        if (mnemonic != null)
        {
            menu.setMnemonic(mnemonic.charAt(0));
        }

        for(int i=0;i<str.length;i++)
        {
            if(str[i].equals("-"))
            {
                menu.addSeparator();
            }
            else
            {
                menu.add(createMenuItem(menu, str[i]));
            }
        }

        // The menu is registered after its items, under its own name, which is also how a submenu
        // created via createMenuItem is found.
        menuItems.put(menuName,menu);

        return menu;
    }


    /**
     * creates a pop up menu.
     * @param menuName name of the popup in the key
     * @return the menu created
     */
    public FittingPopupMenu createPopupMenu(String menuName)
    {
        // Unlike createMenu, popup menus are not registered in menuItems.
        String[] str = Encodings2.splitList(getString(menuName));
        FittingPopupMenu popup = new FittingPopupMenu(getString(menuName+"Label"));
        for(int i=0;i<str.length;i++)
        {
            if(str[i].equals("-"))
            {
                popup.addSeparator();
            }
            else
            {
                popup.add(createMenuItem(popup, str[i]));
            }
        }
        return popup;
    }


// ---------------- toolbar ----------------------


    /**
     * listens to actions and updates the button.
     * @param button button JButton to update
     */
    public PropertyChangeListener createActionListener(AbstractButton button)
    {
        return new ActionPropertyListener(button);
    }


    /**
     * This function creates the toolbar.
     * @param bar a toolbar to configure, or null if a new toolbar should be created.
     */
    public JToolBar createToolBar(JToolBar bar)
    {
        // A null bar gets a new rollover toolbar. An existing bar is emptied and refilled, so
        // repeated calls do not duplicate buttons.
        if(bar==null){
            bar = new JToolBar();
            bar.putClientProperty("JToolBar.isRollover",Boolean.TRUE);
        }
        else{
            bar.removeAll();
        }
        String[] str = Encodings2.splitList(getString("toolbar"));
        for (int i = 0; i < str.length; i++)
        {
            if (str[i].equals("-"))
            {
                // In toolbars, "-" becomes a 5-pixel gap rather than a separator.
                bar.add(Box.createHorizontalStrut(5));
            }
            else
            {
                bar.add(createToolBarComponent(str[i]));
            }
        }
        return bar;
    }

    /**
     * Creates component for toolbar theBar. This function
     * is used by createToolBar. Can be overridden
     * by subclasses to create other components.
     */
    protected Component createToolBarComponent(String key)
    {
        return createToolBarButton(key);
    }

    /**
     * Add a toolbar button
     * @param key String key to generate name, action, tooltip strings.
     */
    protected JButton createToolBarButton(String key)
    {
        URL url = getResourceUrl(key+"Image");
        JButton button = null;

        if (url != null)
        {
            button = new JButton(new ImageIcon(url))
                         {
                      // Reporting 0.5 keeps icon buttons vertically centred against other toolbar
                      // components.
                      public float getAlignmentY()
                        {
                                  return 0.5f ;
                            }
                      };
        }
        else
        {
            button = new JButton(getString(key+"Label"));
        }

        button.setName(key);
        // Clicking the button does not take keyboard focus away from the current component.
        button.setRequestFocusEnabled(false);
        button.setMargin(new Insets(1,1,1,1));

        String actionName = getString(key+"Action");
        if (actionName == null) actionName = key;
        Action act = getAction(actionName);

        if (act != null)
        {
            button.setActionCommand(actionName);
            button.addActionListener(act);
            act.addPropertyChangeListener(createActionListener(button));
            button.setEnabled(act.isEnabled());
        }
        else
        {
            button.setEnabled(false);
        }

        String toolTip=getString(key+"Tooltip");
        String acceleratorText=getString(key+"Accelerator");
        KeyStroke accelerator=null;
        String acceleratorTextToolTip=null;
        // first try the accelerator resource
        if (acceleratorText!=null)
        {
            // KeyStroke.getKeyStroke accepts only single-stroke syntax and returns null for text
            // it cannot parse, so such accelerators show no tooltip text here.
            accelerator = KeyStroke.getKeyStroke(acceleratorText);
        }
        // if there is none try the global list
        else if (act!=null && actionStrokes!=null)
        {
            accelerator = (KeyStroke)actionStrokes.get(act);
        }
        if (accelerator!=null)
        {
            acceleratorTextToolTip=GuiUtils.getKeyStrokeText(accelerator);
        }

        // Now, store the human readable form
        if(act!=null)
        {
          // This overwrites any Accelerator text set by a menu item for the same action, and it
          // stores null when no accelerator was found.
          act.putValue("Accelerator",acceleratorTextToolTip);
        }

        MenuBuilder.setTooltip(button,toolTip,acceleratorTextToolTip);

        // This replaces the key set earlier, so lookups by component name see the action name.
        button.setName(actionName);

        return button;
    }

    /**
     * set tooltip, no tooltip or "tooltip ( accelerator )"
     */
    static void setTooltip(AbstractButton button,String tooltip, String acceleratorText)
    {
        // With both null the existing tooltip is kept. For example, "Save" with "Ctrl+S" gives
        // "Save ( Ctrl+S )".
        if(tooltip != null)
            if(acceleratorText !=null)
                button.setToolTipText(tooltip +" ( "+acceleratorText+" )");
            else
                button.setToolTipText(tooltip);
        else
            if(acceleratorText !=null)
                button.setToolTipText(acceleratorText);
    }

    /**
     * Set the Binding for the actions
     * @param actions List of actions used to set the Binding
     */
    public void setBindingProperties(Action[] actions)
    {
        for(int i = 0; i < actions.length; i++)
        {
            // Resource keys are built from the action's Name value, for example "saveIsBindable"
            // for a Name of "save".
            String name = (String)actions[i].getValue("Name");

            // Indicate if the action can possibly bind keys
            boolean isBindable = Boolean.valueOf(getString(name+"IsBindable")).booleanValue();
            // A missing IsBindable resource gives false.
            actions[i].putValue("IsBindable",Boolean.valueOf(isBindable));

            // Description text to be used in the User Interface
            String description = getString(name+"BindingDescription");
            // A missing description is stored as an empty string, never as null.
            actions[i].putValue("BindingDescription",description == null ? "" : description);
        }
    }
}
