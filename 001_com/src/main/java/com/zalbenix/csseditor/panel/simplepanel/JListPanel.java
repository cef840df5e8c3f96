/*
 * Edits one CSS property as an ordered list of strings, with buttons to add, modify, delete and
 * move the selected item. Each button action in actionPerformed changes the list model and then
 * calls commitValue. commitValue joins the items with spaces and writes them to the owner's CSS
 * for the current declaration. update runs the other way, clearing the list and refilling it from
 * the stored value. Constructors must call createGUI before initListeners, because the listeners
 * attach to the components it builds.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;
import com.zalbenix.ui.SearchableSortedList;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JListPanel extends DefaultSimplePanel implements ActionListener {

    protected SearchableSortedList list;

    protected DefaultListModel     model;

    protected JButton upButton;
    protected JButton downButton;
    protected JButton deleteButton;
    protected JButton addButton;
    protected JButton modifyButton;

    /**
     * One font shared by every instance's list.
     */
    protected static final Font   listFont = new Font( "System", Font.PLAIN, 10);
    protected CSS2Property property;

    public JListPanel( String name) {
        super(name);
        // The CSS property edited by this panel is looked up from the panel name and used in every
        // read and write.
        property = CssValueProcessor.getProperty(name);
        createGUI();
        initListeners();
    }

    public JListPanel( CSSEditor owner, String name) {
        super(owner, name);
        property = CssValueProcessor.getProperty(name);
        createGUI();
        initListeners();
    }

    public DefaultListModel getDLM()
    { return model; }

    public SearchableSortedList getList()
    { return list; }

    public void createGUI()
    {
        this.setLayout( new GridLayout(1,1) );
        Box internalPanel = Box.createHorizontalBox();

        model = new DefaultListModel();
        list = new SearchableSortedList(model);
        list.setFont( listFont );
        list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        JScrollPane listPane = new JScrollPane( list );
        internalPanel.add( listPane );

        Box butPanel = Box.createVerticalBox();
        upButton = new JButton(
                new ImageIcon( getClass().getResource("/images/up.gif") ) );
        upButton.setMargin( new Insets(0,0,0,0) );

        upButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.up") );

        downButton = new JButton(
                new ImageIcon( getClass().getResource("/images/down.gif")) );
        downButton.setMargin( new Insets(0,0,0,0) );
        downButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.down") );

        deleteButton = new JButton(
                new ImageIcon( getClass().getResource("/images/invalid.gif")));
        deleteButton.setMargin(new Insets(0,0,0,0));
        deleteButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.del") );

        addButton = new JButton(
                new ImageIcon( getClass().getResource("/images/plus.gif")));
        addButton.setMargin(new Insets(0,0,0,0));
        addButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.add") );

        modifyButton = new JButton(
                new ImageIcon( getClass().getResource("/images/draw.gif")));
        modifyButton.setMargin(new Insets(0,0,0,0));
        modifyButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.modify") );

        butPanel.add(addButton);
        butPanel.add(modifyButton);
        butPanel.add(deleteButton);
        butPanel.add(upButton);
        butPanel.add(downButton);

        internalPanel.add(butPanel);

        this.add(internalPanel);
    }

    protected void initListeners()
    {

        deleteButton.addActionListener(this);
        upButton.addActionListener(this);
        downButton.addActionListener(this);
        addButton.addActionListener(this);
        modifyButton.addActionListener(this);

        // A double-click and Enter both go through modifyButton.doClick, so they follow the same
        // actionPerformed path, including the commit.
        list.addMouseListener( new MouseAdapter(){
                public void mouseClicked(MouseEvent e) {
                    if (!list.isEnabled()) return;
                    if ((e.getClickCount()==2) &&
                        (list.getSelectedValue()!=null)) {
                        modifyButton.doClick();
                    }
                }
            });

        list.addKeyListener( new KeyAdapter(){
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode()==KeyEvent.VK_ENTER) {
                    modifyButton.doClick();
                    // Consumed so the key is not handled again by the list itself.
                    e.consume();
                } else if (e.getKeyCode()==KeyEvent.VK_DELETE) {
                    deleteButton.doClick();
                    e.consume();
                }
            }
        });

        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Up is enabled only above row 0, and down only before the last row. The add
                // button is turned on here but never turned off.
                if(list.isSelectionEmpty()) {
                    upButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    modifyButton.setEnabled(false);
                    downButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                    addButton.setEnabled(true);
                    modifyButton.setEnabled(true);
                    int i = list.getSelectedIndex();
                    if (i>0) {
                        upButton.setEnabled(true);
                    } else {
                        upButton.setEnabled(false);
                    }
                    if (i <  model.size()-1) {
                        downButton.setEnabled(true);
                    } else {
                        downButton.setEnabled(false);
                    }
                }
            }
        });
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        // The selection is read before dispatch, because each action below changes the model.
        // Example: up with row 2 selected asks moveItem for row 1.
        Object currentValue = list.getSelectedValue();
        int currentIndex = list.getSelectedIndex();

        if (src == deleteButton) {           // removeItem
            removeItem(currentValue, currentIndex);
        } else if (src == upButton || src == downButton) {  // move Item
            if (src==upButton) {  // move up
                moveItem(currentValue, currentIndex-1);
            } else {           // move down
                moveItem(currentValue, currentIndex+1);
            }
        } else if (src == addButton) {      // add Item
            insertNewValues();
        } else if (src == modifyButton) {   // modify Item
            replaceItem(currentValue, currentIndex);
        }
        // Runs after every button, including cancelled dialogs, so the property is rewritten even
        // when the list did not change.
        commitValue();
    }

    protected void removeItem(Object item, int pos)
    {
        if(item == null) return;
        // Removes the row at pos. Selection then moves to the previous row, or to the new first
        // row when pos was 0.
        model.removeElementAt(pos);
        // Example: with three rows, removing row 2 selects row 1, and removing row 0 selects the
        // new row 0. An emptied list keeps no selection.
        if (pos-1 >= 0) {
            list.setSelectedIndex(pos-1);
        } else if (model.size() > 0) {
            list.setSelectedIndex(0);
        }
    }

    protected void moveItem( Object selected, int destination )
    {
        if (selected == null) return;
        // Only a negative destination is refused here. Going past the end is prevented only
        // because the selection listener disables down on the last row.
        if ((selected != null) && (destination>=0)) {
            // Removes at the current selection and re-inserts at destination. Re-selecting by
            // value picks the first equal entry and scrolls to it.
            model.removeElementAt(list.getSelectedIndex());
            model.insertElementAt(selected, destination);
            list.clearSelection();
            list.setSelectedValue(selected, true);
        }
    }

    protected void insertNewValues()
    {
        Object [] objs = promptNewValues();
        if (objs != null)
        {
            // inherit must stand alone in the list
            if (( objs.length == 1 && objs[0].equals("inherit") ) ||
                 ( model.size() > 0
                   && model.elementAt(0).toString().equals("inherit") ))
            {
                // "inherit" must be the only entry. Adding it clears the list, and so does adding
                // anything while the list starts with it. Example: list ["inherit"], add "x" gives
                // ["x"]. Only objs[0] is kept.
                reset();
                model.insertElementAt( objs[0], 0);
            }
            else
            {
               for (int i=0; i<objs.length; i++) {
                   // Each value goes to index 0, so several values end up in reverse order.
                   // Example: [a, b] ends with b above a.
                   model.insertElementAt(objs[i], 0);
               }
            }
            list.setSelectedValue(objs[0],true);
        }
    }

    protected void replaceItem(Object item, int pos)
    {
        Object [] objs = promptEditValue(item);
        if (objs != null) {

            // inherit must stand alone in the list
            if (( objs.length == 1 && objs[0].equals("inherit") ) ||
                 ( model.size() > 0
                   && model.elementAt(0).toString().equals("inherit") ))
            {
                // The list is already empty after reset, so the following removeElement finds
                // nothing, and only objs[0] remains.
                reset();
                model.removeElement(item);
                model.insertElementAt( objs[0], 0 );
            }
            else
            {
               // Replaces the row in place. Several values are inserted at pos one after another,
               // so they too end up reversed.
               model.removeElementAt(pos);
               for (int i=0; i<objs.length; i++) {
                   model.insertElementAt(objs[i], pos);
               }
            }
            list.setSelectedValue(objs[0],true);
        }
    }

    protected Object [] promptNewValues()
    {
        String input =  JOptionPane.showInputDialog(owner.getFrame(),
                                                   CssEditorResources.getResourceString("jlist.panel.ask1") +
                                                   " " + getName() + " " +
                                                   CssEditorResources.getResourceString("jlist.panel.ask2"),
                                                   getName(),
                                                   JOptionPane.PLAIN_MESSAGE);
        // A cancelled or empty dialog returns null, which callers treat as no change.
        if ((input==null) || (input.length()==0)) return null;
        return new Object [] { input };
    }

    protected Object [] promptEditValue(Object item)
    {
        // item must be non-null. Its text pre-fills the dialog.
        String txt = item.toString();
        String newTxt = (String) JOptionPane.showInputDialog(owner.getFrame(),
                                                   CssEditorResources.getResourceString("jlist.panel.ask1") +
                                                   " " + getName() + " " +
                                                   CssEditorResources.getResourceString("jlist.panel.ask2"),
                                                   getName(),
                                                   JOptionPane.PLAIN_MESSAGE,
                                                   null,
                                                   null,
                                                   txt);
        if ((newTxt==null) || (newTxt.length()==0)) return null;
        return new Object [] { newTxt };
    }

    protected void commitValue()
    {
        String value = "";

        for (int i=0; i<model.size(); i++) {
            // Example: ["a", "b"] gives "a b ", and the trim leaves "a b".
            value = value + model.elementAt(i) + " ";
        }
        value = value.trim();

        try {
            // The CSS is written only when owner.isNotUpdate() returns true. An empty list removes
            // the attribute instead of setting it to "".
            if (owner.isNotUpdate()) {
                if (value.equals("")) {
                    owner.getCSS().removeAttribute(property, owner.getCurrentDeclaration());
                } else {
                    owner.getCSS().setAttribute(property, value, owner.getCurrentDeclaration());
                }
            }
        } catch(Exception e) {
            // A failed write turns the list red and returns before the white reset below, so the
            // red stays until a later commit succeeds or reset runs.
            list.setBackground(Color.red);
            list.repaint();
            return;
        }
        list.setBackground(Color.white);
    }

    public void reset()
    {
        list.setBackground(Color.white);
        model.removeAllElements();
    }

    public void changeLocale()
    {
    upButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.up") );
    downButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.down") );
    deleteButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.del") );
    addButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.add") );
    modifyButton.setToolTipText( CssEditorResources.getResourceString("jlist.panel.tooltip.modify") );
    }

    /**
     * Does not call super, so only these components change. Move, modify and delete stay off until
     * the selection listener re-enables them on the next selection change.
     */
    public void setEnabled(boolean bool)
    {
        list.setEnabled(bool);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        modifyButton.setEnabled(false);
        deleteButton.setEnabled(false);
        addButton.setEnabled(bool);
    }

    public void update()
    {
        // The list is cleared first, so each early return below leaves it empty.
        reset();
        if (owner.getCurrentDeclaration() == null) return;
        if (owner.getCSS() == null) return;
        Value value = owner.getCSS().getAttribute(this.property, owner.getCurrentDeclaration());
        if (value == null) return;
        if (value.getValueAsVector() == null) return;
        Vector vect = value.getValueAsVector();
        // Walks the vector backwards and inserts at 0, which keeps the stored order. An integer
        // token is joined to the token before it, and that token is skipped. Example: [c, 2, d]
        // gives ["c 2", "d"]. An integer at index 0 stays on its own.
        for (int i=vect.size()-1; i>=0; i--) {
            String str = vect.elementAt(i).toString();
            try {
                // a number is joined with the value before it
                Integer.parseInt(str);
                if (i!=0) {
                    str = vect.elementAt(i-1).toString() + " " + str;
                    i--;
                }
                model.insertElementAt(str, 0);
            } catch(NumberFormatException e) {
                model.insertElementAt(str, 0);
            }
        }
    }

}
