/*
 * Builds Swing editor panels from resource descriptions and wires each control so that user input
 * writes CSS property values into the editor's current declaration. createPanel either loads a
 * custom panel class by reflection or makes a generic panel whose item list comes from
 * getItemNames. buildPanel later fills a generic panel from its group and item resources, calling
 * createSimplePanel for each item, and that method uses buildSimplePanel to pick one add* method
 * from the item's Type resource. Controls are named with their property key so the shared and
 * per-panel listeners can find the CSS property from the event source, and most writes are gated
 * by isUpdateAllowed. Which items appear depends on the editor mode through isPropertySupported.
 */
package com.zalbenix.csseditor.utils;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.listeners.ColorComboListener;
import com.zalbenix.csseditor.listeners.SignActionListener;
import com.zalbenix.csseditor.listeners.SliderChangeListener;
import com.zalbenix.csseditor.listeners.SliderListener;
import com.zalbenix.csseditor.listeners.ToggleButtonListener;
import com.zalbenix.csseditor.listeners.UnitChangeListener;
import com.zalbenix.csseditor.listeners.UrlChooserListener;
import com.zalbenix.csseditor.panel.DefaultPanel;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.panel.GeneratedSimplePanel;
import com.zalbenix.csseditor.ui.Checkable;
import com.zalbenix.csseditor.ui.CheckableCheckBox;
import com.zalbenix.csseditor.ui.CheckableRadioButton;
import com.zalbenix.csseditor.ui.CheckableToggleButton;
import com.zalbenix.csseditor.ui.ColorButton;
import com.zalbenix.csseditor.ui.IconButton;
import com.zalbenix.csseditor.ui.NarrowComboBox;
import com.zalbenix.csseditor.ui.SignComboBox;
import com.zalbenix.csseditor.ui.ValueComboBox;
import com.zalbenix.csseditor.ui.WideTextField;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.steadystate.css.ASTStyleSheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Utility class to build the editor panels from their resource descriptions.
 *
 * Each panel descriptor has the suffix Panel, item descriptions used in panel
 * descriptors end in Item.  Thus if 'foo' is a panel, its key is 'fooPanel'.
 * Its 'bar' item would be 'barItem'.
 *
 * Options applied to an item are keyed by the item name followed by the option
 * (foo for any of these).  Thus:
 * <PRE>
 * fooType=grouppedRadio		The type of control that controls this item
 *								(default is 'combo')
 *
 * fooLabel=Fortyseven			The label that goes in front of the control
 *								Usually the name of the item (foo) but
 *								'NO' gives no label
 *
 * fooAlign=VERTICAL			For the controls in the item, provide a Vertical
 *								or Horizontal layout (default is horizontal)
 * </PRE>
 */
public class PanelBuilder extends ModeRegistry
{
	/**
	 * Small font shared by every generated label and combo box.
	 */
	private static final Font  labelFont = new Font ("System", Font.PLAIN, 10);
	private CSSEditor editor;
	/**
	 * One static window shared by all builders; PreviewListener empties and refills it for each
	 * preview, so only one image preview is shown at a time.
	 */
	private static final JFrame frame = new JFrame ();
	/**
	 * Supplies the value list and the unit list for a property key under the editor's current
	 * mode; every add* method reads its choices from here.
	 */
	public MorphonValues valueProvider;
  	public static final EtchedBorder etchedBorder = new EtchedBorder ();
	/**
	 * A zero inset nested with a one-pixel inset, giving a one-pixel margin on every side of each
	 * simple panel.
	 */
	public static final CompoundBorder panelBorder = new CompoundBorder
  		(new EmptyBorder (0, 0, 0, 0), new EmptyBorder (1, 1, 1, 1));

	/**
	 * Fixed 140 by 25 size used for all three size queries of generated labels, so the controls
	 * after the label line up from row to row.
	 */
	static final Dimension labelSize = new Dimension (140, 25);

	// Shared listener instances
	//
	private ActionListener comboListener = null;
	/**
	 * Shared the same way by every text field panel; relies on the field's name being its property
	 * key.
	 */
	private CaretListener caretListener = null;
	/**
	 * Shared by every URL chooser combo; like the others, it reads the property key from the
	 * combo's name.
	 */
	private ActionListener buttonListener = null;

  	public PanelBuilder (CSSEditor editor)
  	{
		// Taken from the MorphonValues singleton, so all builders draw values from the same
		// provider.
		valueProvider = MorphonValues.getInstance ();
		this.editor = editor;
  	}

    /**
     * Convenience method to see if we should interact with the model.
     *
     * @return a <code>boolean</code>, true if it is OK to send values to the 
     *         model
     * @see #isUpdateAllowed
     */
    private boolean canUpdate ()
    {
        // Delegates to the editor's isNotUpdate flag; listeners reach it through the static
        // isUpdateAllowed before sending values to the model.
        return editor.isNotUpdate ();
    }

  	/**
  	 * Returns a custom panel when key plus "Customize" names a class and the property is supported
  	 * in the current mode; otherwise returns a generic DefaultPanel holding the supported item
  	 * names, or null when there are none. Example: for key "foo" the resource "fooCustomize"
  	 * holding "BarPanel" loads com.zalbenix.csseditor.panel.BarPanel.
  	 */
  	public DefaultPanel createPanel (final String key)
  	{
		String panel = null;

		panel = getResourceString (key + "Customize");
		if (panel != null && isPropertySupported (key))
		{
			try
			{
				// The custom class must have a public constructor taking a CSSEditor and a String;
				// any failure in lookup, construction or the cast lands in the catch below.
				DefaultPanel ret = (DefaultPanel) Encodings2.instantiate
				   ("com.zalbenix.csseditor.panel." + panel,
				    new Class[]
				    {CSSEditor.class, String.class}, new Object[]{editor, key});
				// Marked as created so a later buildPanel call returns at once and leaves the
				// custom layout alone.
				ret.setCreatedState (true);
				((DefaultPanel) ret).setPropertiesList (new String[] {key});
				return ret;
			}

			catch (Exception e)
			{
				// After logging, control falls through to the generic path, so a broken custom
				// class still yields a usable panel.
				System.err.println ("Panel Creator : impossible to find cutomized class " 
									+ "com.zalbenix.csseditor.panel." + panel);
			}
		}

		String[]	items = null;

		// Returns null when neither the groups nor the plain item list contains a property
		// supported in the current mode.
		if ((items = getItemNames (key)) == null)
	    	return null;

		// The generic panel is left unbuilt here; buildPanel fills it on demand, using the same
		// resources.
		DefaultPanel ret = new DefaultPanel (editor, key, false);
		ret.setPropertiesList (items);
		return ret;
	}

	/**
	 * Collects the supported item names for a panel: first those of each group named in key plus
	 * "Panel", in group order, then those in key plus "Item". Example: if fooPanel lists g1 and
	 * g2, g1Item lists a and b, g2Item lists c and fooItem lists d, and b is unsupported, the
	 * result is a, c, d. Duplicates are kept. Returns null rather than an empty array when nothing
	 * qualifies.
	 */
	public String[] getItemNames (final String key)
	{
		Vector	v = null;							// Put items here as we iterate
	  	String[]	items = null;						// This is the return container

		String	desc = getResourceString (key + "Panel");	// Get the list of groups in
		String[]	groups = Encodings2.parseList (desc);		// grouped panels, if any

		for (int i = 0; i < groups.length; i++)
		{
			desc = getResourceString (groups [i] + "Item");
			items = Encodings2.parseList (desc);
			for (int j = 0; j < items.length; j++)
		    {
				if (isPropertySupported (items [j]))
				{
				    if (v == null)
				    	v = new Vector ();
				    v.addElement (items [j]);
				    continue;
				}
			}
		} // end for i over groups

		// Plain items are always appended here, even when groups were found, whereas buildPanel
		// only uses them when no group produced a component.
		desc = getResourceString (key + "Item");
		items = Encodings2.parseList (desc);
		for (int i = 0; i < items.length; i++)
		{
			if (isPropertySupported (items [i]))
			{
				if (v == null)
				    v = new Vector ();
				v.addElement (items [i]);
			}
		}


		// The vector is created only when a first supported item is found, so a non-null vector
		// always yields at least one name.
		if (v != null)
		{
	    	items = new String[v.size ()];
	    	for (int i = 0; i < v.size (); i++)
				items [i] = (String) v.elementAt (i);
	    	return items;
		}

		return null;
	}

	// Grouped Panels tend to be the exception
	//
  	public void buildPanel (DefaultPanel panel)
  	{
		// Returns at once for panels already built, including custom panels marked as created by
		// createPanel.
		if (panel.isCreated ())
	    	return;

		String	key = panel.getId ();
		String	desc = null;			// Resource for panel description of form itemlist|itemlist
		String[]	groups = null;		// Group descs in the desc
		String	item = null;
		String[] items = null;
		String	comp = null;		// panel component
		// Stays true until any group yields a component; only then is the plain item list skipped.
		boolean	simple = true;

		desc = getResourceString (key + "Panel");
		groups = Encodings2.parseList (desc);
		for (int k = 0; k < groups.length; k++)
		{
			
			// The constraint is set before the group's components are added, and it is set even
			// for groups that end up empty.
			panel.setConstraint (groups [k]);	// Set layout manager constraint
			item = groups [k] + "Item";
			desc = getResourceString (item);
			items = Encodings2.parseList (desc);
			boolean		grouped = false;
			for (int i = 0; i < items.length; i++)
		    {
				DefaultSimplePanel component = null;

				// Null means the item is unsupported in this mode or its custom class failed; such
				// items are skipped without a border or registration.
				component = createSimplePanel (items [i]);
				if (component == null)
				    continue;

				simple = false;
				grouped = true;
				panel.addSimple (component);
				// The component is registered under its item name, which is also the property key
				// its controls carry.
				panel.addComponent (items [i], component);

				comp = items [i] + "Title";
				// The item's Title resource picks the border: "TRUE" gives a plain etched border,
				// any other text gives an etched border titled with that text padded by two
				// spaces, and no resource leaves the panel border as it is.
				String s = CssEditorResources.getResourceString (comp);
				if (s != null)
				{
				    if (s.equals ("TRUE"))
						((JComponent) component).setBorder (etchedBorder);
				    else
						((JComponent) component).setBorder
							(new TitledBorder (etchedBorder, "  " + s + "  "));
				}

			} // end for i

			// Only groups that received at least one item get a title and box
			if (grouped)
		    {
				// Title and box are added only for groups that received at least one component.
				panel.setTitle (groups [k]);
				panel.addBox ();
		    }

		}	// end for k

	
		// Reached only when no group produced any component, including when the panel has no group
		// resource at all.
		if (simple == true)	// No groups.. build simple list
		{
			item = key + "Item";
			desc = getResourceString (item);
			items = Encodings2.parseList (desc);
			for (int i = 0; i < items.length; i++)
			{
				DefaultSimplePanel component = createSimplePanel (items [i]);
				if (component != null)
				{
					panel.addSimple (component);
					panel.addComponent (items [i], component);

					comp = items [i] + "Title";
					String s = CssEditorResources.getResourceString (comp);
					if (s != null)
					{
			    		if (s.equals ("TRUE"))
							((JComponent) component).setBorder (etchedBorder);
			    		else
							((JComponent) component).setBorder
				    			(new TitledBorder (etchedBorder, "  " + s + "  "));
					}
				}
			} // end for i over items
			// A plain list panel is titled by the panel key itself, not by a group name.
			panel.setTitle (key);
			panel.addBox ();
		}

		// Set last, after every component is added, so a panel is never marked built halfway.
		panel.setCreatedState (true);
  	}

	// Simple Panels created here
	// 
  	public DefaultSimplePanel createSimplePanel (final String key)
  	{
		String panel = null;

		// Checked before any resource lookup, so unsupported items never load a custom class or
		// build controls.
		if (!isPropertySupported (key))
		    return null;

		panel = getResourceString (key + "Customize");
		if (panel != null)
		{
			try
			{
				// Custom simple panels live in the simplepanel subpackage and take the same
				// (CSSEditor, String) constructor arguments as custom full panels.
				DefaultSimplePanel ret = (DefaultSimplePanel) Encodings2.instantiate
			    	("com.zalbenix.csseditor.panel.simplepanel." + panel,
				     new Class[]
				     {CSSEditor.class, String.class}, new Object[]{editor, key});
				// Custom panels receive the same one-pixel border that buildSimplePanel gives
				// generated ones.
				ret.setBorder (panelBorder);
	
				ret.setCreatedState (true);
				return ret;
			}

			catch (Exception e)
			{
				System.err.println ("Panel Creator : impossible to find cutomized class " 
								+ "com.zalbenix.csseditor.panel.simplepanel." + panel);
				// Unlike createPanel, a failed custom class is not replaced by a generated panel;
				// the caller then skips this item.
				return null;
			}
		}
		// Generated panels are built straight away, so the returned panel already holds its
		// controls.
		DefaultSimplePanel ret = new GeneratedSimplePanel (editor, key);
		buildSimplePanel (ret);

		return ret;
  	}
  

   	public void buildSimplePanel (final DefaultSimplePanel p)
  	{
		// Only unbuilt generated panels are filled; custom panels build their own contents.
		if (p.isCreated () || !(p instanceof GeneratedSimplePanel))
		    return;

		GeneratedSimplePanel panel = (GeneratedSimplePanel) p;

	    String key = panel.getId ();
		String desc = getResourceString (key + "Type");

		// Type selects the kind of control
		String type = desc;

		// An item without a Type resource gets a combo box.
		if (type == null)
		    type = "combo";				// default

		desc = getResourceString (key + "Label");
		JLabel lbl = null;
		// Without a Label resource the item key itself becomes the label text; the value "NO"
		// suppresses the label.
		if (desc == null)
		    desc = key;					// Default label for pane

		// Some controls are self explanatory (for instance a radio button)
		//	start with no label.
		if (!desc.equals ("NO"))
		{
			// The anonymous subclass pins preferred, minimum and maximum size to labelSize, so the
			// box layout neither stretches nor shrinks the label.
			lbl = new JLabel (desc)				
	    	{	
    			public Dimension getPreferredSize ()
    			{
    				return labelSize;
    			}
            	public Dimension getMinimumSize ()
    			{
    				return labelSize;
    			}
            	public Dimension getMaximumSize ()
    			{
    				return labelSize;
    			}
	    	};
	    	lbl.setFont (labelFont);
		}
		// A one-cell grid makes the single box fill the whole panel.
		panel.setLayout (new GridLayout (1, 1));
		panel.setBorder (panelBorder);

	    Box p1 = null;
	    String result = null;

		// Only the exact value "VERTICAL" stacks the controls; any other value or no value lays
		// them out in a row.
		if ((result = getResourceString (key + "Align")) != null && 
			result.equals ("VERTICAL"))
	    	p1 = Box.createVerticalBox ();
		else
	    	p1 = Box.createHorizontalBox ();        
		// The box is added to the panel before the controls, and the label goes into the box first
		// so it sits in front of them.
		panel.add (p1);
		if (lbl != null)
	    	p1.add (lbl);

		// This gets the various options:  widgets that want to be created (combo, slider,
		// radios, etc.

		if (type.equals ("combo"))
		    addComboBox (panel, key, p1);

		else if (type.equals ("grouppedRadio"))
		    addGroupedRadios (panel, key, p1);

		else if (type.equals ("radio"))
	    	addRadios (panel, key, p1);

		else if (type.equals ("slider"))	
	    	addSlider (panel, key, p1);	// Sign, slider, value combo, unit combo

		else if (type.equals ("grouppedButton"))	
	    	addGroupedButtons (panel, key, p1);

		else if (type.equals ("button"))	
	    	addButtons (panel, key, p1);

		else if (type.equals ("grouppedCheckbox"))	
	    	addGroupedCheckboxes (panel, key, p1);

		else if (type.equals ("checkbox"))	
	    	addCheckboxes (panel, key, p1);

		else if (type.equals ("imageChooser"))
	      addImageChooser (panel, key, p1);

		else if (type.equals ("textField"))
			addTextField (panel, key, p1);

		else if (type.equals ("colorChooser"))
			addColorChooser (panel, key, p1);

		else if (type.equals ("URLChooser"))
			addUrlChooser (panel, key, p1);

		// A Type value that matches none of the branches leaves only the label in the box; the
		// panel is still marked as created.
		panel.setCreatedState (true);

		return;
  	}

	private void addComboBox (final GeneratedSimplePanel panel, final String key, 
							  Box p1)
  	{
		// One listener is shared by all combo panels
        //
		if (comboListener == null)
		    comboListener = new ActionListener ()
		    {
		        // Does nothing without a loaded stylesheet or a current declaration, so combos can
		        // be touched before a rule is selected.
		        public void actionPerformed (final ActionEvent event)
		        {
					if (editor.getCSS () == null)
					    return;

					if (editor.getCurrentDeclaration () == null)
					    return;
					
					JComboBox source = (JComboBox) event.getSource ();
					// The combo's name is the property key, which is why addComboBox names each
					// combo after its key.
					CSS2Property property = CssValueProcessor.getProperty (source.getName ());

		    	    if (!isUpdateAllowed (PanelBuilder.this))
						return;

					// Index -1 (nothing selected) changes nothing, index 0 is the blank entry
					// inserted by addComboBox and removes the property, and any other index writes
					// the chosen text. Example: choosing "bold" at index 2 sets the property to
					// "bold".
					switch (source.getSelectedIndex ())
					{
					    // No selection
					    case -1 :
							break;

					    // Empty first entry
				        case 0:
	    	        	    (editor.getCSS ()).removeAttribute
	    	            		(property, editor.getCurrentDeclaration ());
		    	        	break;
			        	default:
				        	(editor.getCSS ()).setAttribute (property, 
				        		(String) source.getSelectedItem (), 
								editor.getCurrentDeclaration ());
								                      
							break;
					} // end switch
				}
			};

	  	// Each add* method records its own type code on the panel; this one records 0.
	  	panel.setPanelType (0);

        // Values for the combo
        Object[] valueStrings = valueProvider.getValues
            (key, editor.getMode());
                                  
        // The value array comes from the provider for this key under the current editor mode.
        DefaultComboBoxModel combomodel = new DefaultComboBoxModel (valueStrings);
        // Empty initialValue
        combomodel.insertElementAt ("", 0);
        JComboBox combo = new JComboBox (combomodel)
        {
	    	// Only the maximum size is capped, at 150 by 25, so the box layout cannot stretch the
	    	// combo wider or taller.
	    	Dimension	size = new Dimension (150, 25);
            public Dimension getMaximumSize ()
			{
		   		return size;
	    	}
		};

	    combo.setFont (labelFont);
    	// The name must be the property key; the shared listener maps it back to a CSS property.
    	combo.setName (key);
    	panel.addComponent (key, combo);
    	p1.add (combo);

	    combo.addActionListener (comboListener);
	}

	private void addGroupedRadios (final GeneratedSimplePanel panel, final String key,
								   final Box p)
	{
		// Builds mutually exclusive radio buttons, one per value, plus a hidden extra member of
		// their button group.
		panel.setPanelType (2);

	    String[] list = valueProvider.getValues (key, editor.getMode ());
	    CheckableRadioButton[] radios = null;
	    CheckableRadioButton none = null;

        // Kept out of the layout; selecting it through the group is how the listener clears all
        // visible radios, since a Swing ButtonGroup offers no deselect-all once one member is
        // selected.
        none = new CheckableRadioButton ("dummy");
		radios = new CheckableRadioButton[list.length];
	    ButtonGroup buttx = new ButtonGroup ();

	    for (int j = 0; j < list.length; j++)
		{
		    radios [j] = new CheckableRadioButton (list [j]);
    	    radios [j].setName (key);
    	    // Each radio is registered as key plus value, for example "leftalign" for value "left"
    	    // under key "align", while the hidden button below takes the bare key.
    	    panel.addComponent (key + list [j], radios [j]);
    	    radios [j].setActionCommand (list [j]);
	    	radios [j].addActionListener (new ToggleButtonListener 
	    			(radios, none, editor));
		    buttx.add (radios [j]);
		    p.add (radios [j]);
		} // end for j

		// 'none' radio button added to the group, not displayed.
		// Selecting it means no radio of the group is chosen.
        //
	    none.setActionCommand ("dummy");
	    none.setName (key);
	    // The hidden button is registered under the bare key and named like the rest, so it
	    // reports the same property.
	    panel.addComponent (key, none);
	    
	    buttx.add (none);
  	}

    private void addRadios (final GeneratedSimplePanel panel, final String key, 
						    final Box p)
    {
	  	panel.setPanelType (7);

        // These radios share no ButtonGroup, so several can be on at once; the shared-array
        // ButtonActionListener combines the chosen values into one property value.
        String[] list = valueProvider.getValues (key, editor.getMode ());
        CheckableRadioButton[] radios = new CheckableRadioButton[list.length];

	    for (int j = 0; j < list.length; j++)
    	{
			radios [j] = new CheckableRadioButton (list [j]);
			panel.addComponent (key + list [j], radios [j]);
	    	radios [j].setName (key);
	    	radios [j].setActionCommand (list [j]);
	    	radios [j].addActionListener (new ButtonActionListener (radios));
	    	p.add (radios [j]);
    	}

     }

   private void addSlider (final GeneratedSimplePanel panel, final String key,
    						 final Box box)
    {
	  	panel.setPanelType (1);

	    SignComboBox SignBox = null;
	    String minMax = key + "Sign";
	    String result = getResourceString (minMax);
	    // The sign combo is added when the Sign resource is absent or exactly "true"; any other
	    // value leaves it out and SignBox stays null.
	    if (result == null || result.equals ("true"))
		{
	    	SignBox = new SignComboBox ();
	    	panel.addComponent (key + "Sign", SignBox);
	    	SignBox.setActionCommand (key);
	    	SignBox.setName (key);
	    	box.add (SignBox);
	    	box.add (Box.createHorizontalStrut (5));

		} // end if SignBox needed

		minMax = key + "Range";
		// The Range resource holds lower and upper limits separated by one space. Example: "10
		// 200" gives 10 and 200; "5" has no space, so substring throws and the catch restores 0
		// and 100.
		result = getResourceString (minMax);

		// The range entry takes the form "x y" (x lower, y upper limit);
		// anything else falls back to 0 and 100
		int slmin = 0;
		int slmax = 100;
		if (result != null)
		{
			try 
			{
		    	slmin = Integer.parseInt (result.substring (0, result.indexOf (" ")));
	    		slmax = Integer.parseInt (result.substring (result.indexOf (" ") + 1));
			} catch (Exception E)
			{
		    	slmin = 0;
    			slmax = 100;
			}
		}

		minMax = key + "Div";
		result = getResourceString (minMax);
		// Stays -1 when the Div resource is absent or not an integer; the value is handed to
		// SliderChangeListener as it is.
		int divisor = -1;

		if (result != null)
		{
	    	try
	    	{
				divisor = Integer.parseInt (result);
	    	} catch (NumberFormatException E)	
	    	{
				divisor = -1;
	    	}
		}


		JSlider	slider = null;
		{
	    	// The slider starts at its minimum when that is positive, otherwise at 0. Example: a
	    	// range of "-50 50" starts at 0, a range of "10 200" at 10.
	    	slider = new JSlider (JSlider.HORIZONTAL, slmin, slmax, slmin >0 ? slmin : 0);
		}

	    panel.addComponent (key + "Slider", slider);
	    slider.setName (key);
	    slider.setPaintLabels (false);
	    slider.setPaintTicks (true);
	    // Ticks are drawn every 10 units whatever the range.
	    slider.setMajorTickSpacing (10);
	    box.add (slider);
	    box.add (Box.createHorizontalStrut (5));

        String[] valuesList = valueProvider.getValues (key, editor.getMode ());
        // Two fixed entries go in front of the provider's values: a blank first, then "0.0".
        // Example: values "1" and "2" become "", "0.0", "1", "2".
        String[] valuesStrings = new String [valuesList.length + 2];
// This sets the defaults for the combo boxes
		valuesStrings [0] = "";
		valuesStrings [1] = "0.0";

// Add remainder of values (after default) to Strings array
        System.arraycopy (valuesList, 0, valuesStrings, 2, valuesList.length);

        ValueComboBox combo = new ValueComboBox (valuesStrings);

	    combo.setFont (labelFont);
	    panel.addComponent (key + "Combo", combo);
	    combo.setActionCommand (key);
	    combo.setName (key);
	    box.add (combo);
	    box.add (Box.createHorizontalStrut (5));

        // Unit choices are fetched even when the Unit resource later disables the unit combo.
        String[] unitStrings = valueProvider.getUnitValues (key, 
        	editor.getMode ());

		NarrowComboBox unitcombo = null;
	    minMax = key + "Unit";
	    result = getResourceString (minMax);
	    if (result == null || result.equals ("true"))
		{
			// A single unit or none offers no choice, so no combo is made and unitcombo stays null
			// for the listeners below.
			if (unitStrings.length > 1)		// Need some choice
			{
				unitcombo = new NarrowComboBox (unitStrings);
				unitcombo.setName (key);
				panel.addComponent (key + "Unit", unitcombo);
				unitcombo.setActionCommand (key);
				box.add (unitcombo);
			}
		}
		// The sign listener exists only when a sign combo was made; it is given the value combo
		// and the possibly null unit combo.
		if (SignBox != null)
	    SignBox.addActionListener (new SignActionListener (combo, unitcombo, editor));

		// The change listener is about the slider, that's all
		// Action listener is on combo and the unit combo
		SliderListener	sliderlistener = new SliderListener (combo, 
													unitcombo, SignBox, slider,
						editor);
		// The value combo drives SliderListener, which also receives the unit combo, sign combo
		// and slider so it can assemble the whole value.
		combo.addActionListener (sliderlistener);
		// The slider's change listener holds the divisor and the SliderListener itself, so slider
		// moves go through the same value handling as combo changes.
		SliderChangeListener changelistener = new 
							SliderChangeListener (combo, unitcombo, 
							SignBox, slider, divisor,
							sliderlistener);
		slider.addChangeListener (changelistener);

		// The unit listener is only attached when a unit combo exists, since null was passed for
		// it otherwise.
		if (unitcombo != null)
	    	unitcombo.addActionListener (new UnitChangeListener (slider, unitcombo, 
								combo, changelistener));
		box.add (Box.createHorizontalStrut (5));
    }

    private void addGroupedButtons (final GeneratedSimplePanel panel, final String key,
								    final Box box)	
	{
	  	// Builds mutually exclusive toggle buttons, reusing the hidden-member trick from
	  	// addGroupedRadios; here the hidden member is a radio button joined to a group of toggle
	  	// buttons.
	  	panel.setPanelType (3);

        String[]	list = valueProvider.getValues (key, editor.getMode ());
	    CheckableToggleButton[] buttons = null;
    	ButtonGroup		buttx = new ButtonGroup ();
	    CheckableRadioButton none = null;
	    String		icon = null;

		// Added to the group first and registered under the bare key, but never put in the box.
		none = new CheckableRadioButton ("dummy");
		none.setName (key);
		panel.addComponent (key, none);
		buttx.add (none);

        buttons = new CheckableToggleButton[list.length];

	    for (int j = 0; j < list.length; j++)
    	{
			// See if we have an icon, and store the value in the panel
			icon = getResourceString (list [j] + key + "IconOnly");

			// Icon lookup per value: value plus key plus "IconOnly" gives an icon-only button;
			// otherwise value plus key plus "Icon" gives text with an icon when it loads, else
			// text alone. Example: value "left" with key "align" checks "leftalignIconOnly", then
			// "leftalignIcon".
			if (icon != null)
	    	{
			    // If the IconOnly path does not resolve, loadResourceIcon returns null and the
			    // button is built with a null icon and no text.
			    buttons [j] = 
			    	new CheckableToggleButton (loadResourceIcon (icon));
		    } else
			{
	    		icon = getResourceString (list [j] + key + "Icon");
				ImageIcon ic = loadResourceIcon (icon);
				if (ic != null)
				{
		    		buttons [j] = new CheckableToggleButton (list [j], ic);
				} else
		    		buttons [j] = new CheckableToggleButton (list [j]);
    	    }

		    panel.addComponent (key + list [j], buttons [j]);
		    buttons [j].setName (key);
		    buttons [j].setActionCommand (list [j]);
	    	// All toggle buttons share the array and hidden radio through their
	    	// ToggleButtonListener, as in addGroupedRadios.
	    	buttons [j].addActionListener (new ToggleButtonListener 
	    			(buttons, none, editor));
		    buttx.add (buttons [j]);
		    box.add (buttons [j]);
    	}
    }
  
	// Shared processing for all caretListeners.
	//
	private void addTextField (final GeneratedSimplePanel panel, final String key,
							   final Box p)
	{
		// Runs on every caret move, so each keystroke or cursor move rewrites the property from
		// the trimmed field text; an empty field removes the property.
		if (caretListener == null)
			caretListener = new CaretListener ()
			{
				public void caretUpdate (final CaretEvent e)
				{
					if (editor.getCSS () == null)
					    return;
					if (editor.getCurrentDeclaration () == null)
					    return;

					JTextField tf = (JTextField) e.getSource ();
					// Trimming means text of only spaces counts as empty and removes the property.
					String s = tf.getText ().trim ();

					try 
					{
						// When updates are not allowed nothing is written and the background keeps
						// its last colour.
						if (isUpdateAllowed (PanelBuilder.this)) 
						{
							if (s.equals (""))
							    editor.getCSS ().removeAttribute
						    	(CssValueProcessor.getProperty (tf.getName ()), 
									 editor.getCurrentDeclaration ());
							else
					    	((editor.getCSS ())).setAttribute
						        (CssValueProcessor.getProperty (tf.getName ()), s, 
							     editor.getCurrentDeclaration ());
							// White marks text the stylesheet accepted; a red background below
							// marks text whose write threw.
							tf.setBackground (Color.white);
						}
					}
					catch (Exception s2)
					{
						tf.setBackground (Color.red);
					}
				} // end caretupdate
	    	};

		panel.setPanelType (9);

		JTextField text = new WideTextField ();

		// Optional override of the field's editability
		String mutable = null;

		// The isEditable resource is read through Boolean, so only "true" in any letter case keeps
		// the field editable; any other non-empty value makes it read-only, and no resource leaves
		// the default.
		if ((mutable = 
			getResourceString (key + "isEditable")) != null && 
			!mutable.equals (""))
	    		text.setEditable (new Boolean (mutable).booleanValue ());

		panel.addComponent (key, text);
		text.setName (key);
		p.add (text);
		// The shared caret listener finds the property from this field's name.
		text.addCaretListener (caretListener);

	}
	private void addButtons (final GeneratedSimplePanel panel, final String key, 
							 final Box p)	
	{
	  	// Same icon rules as addGroupedButtons, but without a ButtonGroup, so several buttons may
	  	// be on at once and ButtonActionListener combines their values.
	  	panel.setPanelType (5);

        String[]	list = valueProvider.getValues (key, editor.getMode ());
	    CheckableToggleButton[] buttons = null;
	    String		icon = null;

        buttons = new CheckableToggleButton[list.length];

	    for (int j = 0; j < list.length; j++)
    	{
			// See if we have an icon, and store the value in the panel
			icon = getResourceString (list [j] + key + "IconOnly");

			if (icon != null)
	    	{
			    buttons [j] = new CheckableToggleButton
			    	(loadResourceIcon (icon));
		    } 
		    else
			{
	    		icon = getResourceString (list [j] + key + "Icon");
				ImageIcon ic = loadResourceIcon (icon);
				if (ic != null)
				{
		    		buttons [j] = new CheckableToggleButton (list [j], ic);
				} 
				else
		    		buttons [j] = new CheckableToggleButton (list [j]);
    	    }

		    panel.addComponent (key + list [j], buttons [j]);
		    buttons [j].setName (key);
		    buttons [j].setActionCommand (list [j]);
	    	buttons [j].addActionListener (new ButtonActionListener (buttons));
		    p.add (buttons [j]);
    	}
    }

	private void addGroupedCheckboxes (final GeneratedSimplePanel panel, 
									   final String key, final Box p)	
	{
        // Check boxes joined to a ButtonGroup, so at most one is selected at a time, with the same
        // hidden radio used to clear them all.
        String[]	list = valueProvider.getValues (key, editor.getMode ());
	    CheckableCheckBox[] checkboxes = null;
    	ButtonGroup		buttx = new ButtonGroup ();
	    CheckableRadioButton none = null;
	    String		icon = null;

	  	panel.setPanelType (4);

		// The hidden radio is added to the group before any check box and is registered under the
		// bare key.
		none = new CheckableRadioButton ("dummy");
		panel.addComponent (key, none);
		none.setName (key);
		buttx.add (none);

        checkboxes = new CheckableCheckBox[list.length];

	    for (int j = 0; j < list.length; j++)
    	{
			// See if we have an icon, and store the value in the panel
			icon = getResourceString (list [j] + key + "IconOnly");

			if (icon != null)
	    	{
			    checkboxes [j] = new CheckableCheckBox (loadResourceIcon (icon));
		    } 
		    else
			{
	    		icon = getResourceString (list [j] + key + "Icon");
				ImageIcon ic = loadResourceIcon (icon);
				if (ic != null)
				{
		    		checkboxes [j] = new CheckableCheckBox (list [j], ic);
				} else
		    		checkboxes [j] = new CheckableCheckBox (list [j]);
    	    }

		    checkboxes [j].setName (key);
		    panel.addComponent (key + list [j], checkboxes [j]);
		    checkboxes [j].setActionCommand (list [j]);
	    	checkboxes [j].addActionListener (
		    	new ToggleButtonListener (checkboxes, none, editor));
		    buttx.add (checkboxes [j]);
		    p.add (checkboxes [j]);
    	}
    }

	private void addCheckboxes (final GeneratedSimplePanel panel, final String key,
						  final Box p)	
	{
        CheckableCheckBox[] checkboxes = null;
        // Free check boxes with no group; their values are combined into one space-separated
        // property value by ButtonActionListener.
        String[]	list = valueProvider.getValues (key, editor.getMode ());

	  	panel.setPanelType (6);
	    String		icon = null;

        checkboxes = new CheckableCheckBox[list.length];

	    for (int j = 0; j < list.length; j++)
    	{
			// See if we have an icon, and store the value in the panel
			icon = getResourceString (list [j] + key + "IconOnly");
			ImageIcon 	ic = null;

			if (icon != null)
	    	{
			    checkboxes [j] = new CheckableCheckBox (loadResourceIcon (icon));
		    } else
			{
	    		icon = getResourceString (list [j] + key + "Icon");
				// The Icon lookup is skipped when no resource exists, so ic stays null and the box
				// gets text only.
				if (icon != null)
				{
					ic = loadResourceIcon (icon);
				}
				if (ic != null)
				{
		    		checkboxes [j] = new CheckableCheckBox (list [j], ic);
		    	} else
		    		checkboxes [j] = new CheckableCheckBox (list [j]);
    	    }

		    panel.addComponent (key + list [j], checkboxes [j]);
		    checkboxes [j].setName (key);
		    checkboxes [j].setActionCommand (list [j]);
	    	checkboxes [j].addActionListener (new ButtonActionListener (checkboxes));
		    p.add (checkboxes [j]);
    	}
    }

	// imageChooser
	// A text field for the image, with none and inherit as options
	private void addImageChooser (final GeneratedSimplePanel panel, final String key,
							final Box box)
	{
	 	// Lays out a URL text field above a row holding inherit and none boxes, a Preview button
	 	// and an open-file button, with listeners that keep these in step.
	 	panel.setPanelType (8);

		final JTextField urlfield = new WideTextField ();
		// A leading slash makes the path absolute on the classpath rather than relative to this
		// class's package.
		ImageIcon	open = loadResourceIcon ("/images/open.gif");

		// -------------------------------------
		// Text input box
		// -------------------------------------
		// inherit		none	[Preview] [Choose]
		final IconButton		chooser = new IconButton (open)
		{
			// Preferred, minimum and maximum size are all 50 by 25, so the open button keeps one
			// size in the box.
			Dimension	size = new Dimension (50, 25);
        	public Dimension getPreferredSize ()
    		{
    			return size;
    		}
        	public Dimension getMinimumSize ()
    		{
    			return size;
    		}
			public Dimension getMaximumSize ()
    		{
	    		return size;
    		}

	};
		final IconButton		preview = new IconButton ("Preview")
		{
			// The Preview button is fixed at 90 by 25 the same way.
			Dimension	size = new Dimension (90, 25);
        	public Dimension getPreferredSize ()
    		{
    			return size;
    		}
        	public Dimension getMinimumSize ()
    		{
    			return size;
    		}
			public Dimension getMaximumSize ()
    		{
	    		return size;
    		}


		};
		CheckableCheckBox inherit = new CheckableCheckBox ("inherit");
		CheckableCheckBox none = new CheckableCheckBox ("none");
	    ButtonGroup buttx = new ButtonGroup ();
		// Never shown; selecting it through the group is how the inherit and none boxes are both
		// cleared.
		CheckableCheckBox dummy = new CheckableCheckBox ("dummy");
		String[]	values = {"none", "inherit"};

		// Add the dummy button to the layout, and set buttx
	    panel.addComponent (key, dummy);
	    // Registered under the bare key like the other hidden group members.
	    dummy.setName (key);
	    buttx.add (dummy);

	    // Grouping inherit and none makes them exclusive, and the dummy lets both be off at once.
	    buttx.add (none);
	    buttx.add (inherit);
		panel.addComponent (key + "image_field", urlfield);
	    panel.addComponent (key + "inherit", inherit);
	    panel.addComponent (key + "none", none);
	    panel.addComponent (key + "Choose", chooser);

	    urlfield.setName (key);
		preview.setName (key);

		inherit.setName (key);
	    inherit.setActionCommand ("inherit");

		none.setName (key);
		none.setActionCommand ("none");

		chooser.setName (key);

		// Preview starts disabled and is enabled by ImageFieldListener only when the typed text
		// resolves to a fully loaded image.
		preview.setEnabled (false);

		// The field sits above the option row in a vertical box; the glue pushes Preview and the
		// open button to the right end of that row.
		Box h1 = Box.createVerticalBox ();
		h1.add (urlfield);
		Box p1 = Box.createHorizontalBox ();
		p1.add (inherit);
		p1.add (Box.createHorizontalStrut (5));
		p1.add (none);
		p1.add (Box.createHorizontalGlue ());
		p1.add (preview);
		p1.add (Box.createHorizontalStrut (5));
		p1.add (chooser);

		h1.add (p1);

		box.add (h1);

		// Add Listeners
		inherit.addActionListener (new DisableListener (urlfield, chooser, 
						    preview, inherit, none, dummy));

		none.addActionListener (new DisableListener (urlfield, chooser, 
						    preview, inherit, none, dummy));

		// The open button gets the editor's frame as dialog owner and updates the URL field and
		// preview button.
		chooser.addActionListener (new UrlChooserListener (editor.getFrame (),
		    urlfield, preview));

		preview.addActionListener (new PreviewListener (urlfield));
		// The listener is given the Preview button and the hidden dummy box, which it selects
		// whenever text is typed.
		urlfield.addCaretListener (new ImageFieldListener (preview, dummy));
	}

    private void addColorChooser (final GeneratedSimplePanel panel, final String key,
		     final Box p)
    {
	  	// Builds a value combo of fixed colour options followed by the mode's colours, next to a
	  	// colour button that ColorComboListener updates.
	  	panel.setPanelType (11);

        Object[] 		list = null;
		ColorButton		button = new ColorButton ();

		list = valueProvider.getValues (key, editor.getMode ());

		// Value combo gets fixed entries in front of the mode's colors
		list = prependColorOptions (list);

		// The combo is registered under the bare key and the colour button under key plus "Color".
		ValueComboBox colcombo = new ValueComboBox (list);

		colcombo.setFont (labelFont);
		panel.addComponent (key, colcombo);
		p.add (colcombo);
        colcombo.setName (key);
		colcombo.addActionListener (new ColorComboListener (button, editor));
	    panel.addComponent (key + "Color", button);
		p.add (Box.createHorizontalStrut (5));
		p.add (button);
	}

	// Prepend four elements.. ' ' (blank), choose, '#' and rgb()
    private Object[] prependColorOptions (final Object[]	init)
    {
    	// Returns a new array with four fixed entries in front of init, in order blank, the
    	// resource text for CHOOSE, "#" and "rgb()". Example: "red", "blue" becomes " ", CHOOSE
    	// text, "#", "rgb()", "red", "blue".
    	Object[]		result = null;
		int			extra = 4;

		result = new Object [init.length + extra];
		result [0] = " ";
		result [1] = CssEditorResources.getResourceString ("CHOOSE");
		result [2] = "#";
		result [3] = "rgb()";

    	System.arraycopy (init, 0, result, extra, init.length);

    	return result;
    }

	// Prepend three elements.. ' ' (blank), url() and choose file...
    private Object[] prependUrlOptions (final Object[]	init)
    {
    	// Returns a new array with three fixed entries in front of init: blank, "url()" and the
    	// CHOOSE resource text. The URL listener depends on these slots being at indexes 0, 1 and
    	// 2.
    	Object[]		result = null;
		int			extra = 3;

		result = new Object [init.length + extra];

		result [0] = " ";
		result [1] = "url()";
		result [2] = CssEditorResources.getResourceString ("CHOOSE");

    	System.arraycopy (init, 0, result, extra, init.length);

    	return result;
    }

    private void addUrlChooser (final GeneratedSimplePanel panel, final String key,
		     final Box p)
    {
        Object[] 		list = null;

		// Created once and shared by all URL combos; like the other shared listeners, it reads the
		// property key from the combo's name.
		if (buttonListener == null)
		    buttonListener = new ActionListener ()
		    {
		    	public void actionPerformed (final ActionEvent event)
		    	{
					if (editor.getCSS () == null)
					    return;

					if (editor.getCurrentDeclaration () == null)
					    return;

		    	    if (!isUpdateAllowed (PanelBuilder.this))
						return;


					JComboBox source = (JComboBox) event.getSource ();
					CSS2Property property = CssValueProcessor.getProperty (source.getName ());
					// Editing is switched off at the start of every event and only switched back
					// on for the url() slot, so typed text is possible only there.
					source.setEditable (false);

					// Exit if we're just setting the initial thing
		    	    if (source.getSelectedItem () == null)
						return;

					// Index 0 or any blank item removes the property, then puts "url()" back in
					// slot 1, since a chosen file may have replaced that slot, and selects the
					// blank entry.
					if (source.getSelectedIndex () == 0 ||
					    source.getSelectedItem ().equals (" ") ||
					    source.getSelectedItem ().equals (""))
					{
					    editor.getCSS ().removeAttribute
							(property, editor.getCurrentDeclaration ());
						source.removeItemAt (1);
						source.insertItemAt ("url()", 1);
						source.setSelectedIndex (0);
						return;
					}

					// URL() is second position
					String s = null;
					// Choosing the url() slot only makes the combo editable so the user can type
					// the address; nothing is written yet.
					if (source.getSelectedIndex () == 1)
					{
					    source.setEditable (true);    
						return;
					}


					// Choose a File...
					if (source.getSelectedIndex () == 2)
					{
					    // The current value is read before the dialog opens, so a cancelled choice
					    // can fall back to the existing value.
					    String cssValue = 
			    			editor.getCSS ().getAttributeAsString
			    		    	(property, editor.getCurrentDeclaration ());

						Object	contextInfo = null;
						HistoryInfo	historyInfo = null;
						
						try
						{
		    				// A cancelled dialog raises CancelException, which is turned into a
		    				// null result.
		    				historyInfo = ChooserDialogs.chooseOtherFile 
			    				(editor.getFrame (), CssEditorResources.getInstance (), 
				 				 EditorSettings.getInstance ());
						} catch (CancelException E) 
						{
		    				historyInfo = null;
						}

						if (historyInfo != null)
		    				s = historyInfo.getSystemID ();

						// With no file chosen, an existing value leaves slot 1 selected and
						// editable; with no value the combo stays as it is.
						if (s == null || s.equals (""))
						{					
						    if (cssValue != null)
						    {
							    source.setSelectedIndex (1);
						    	source.setEditable (true);    
						    }
						    return;
						}
					    // The chosen system id is wrapped as a CSS url. Example: a system id
					    // "a.png" gives "url(a.png)", which is written and also replaces slot 1.
					    s = "url(" + s + ")";
					    editor.getCSS ().setAttribute (property, s, 
								   			editor.getCurrentDeclaration ());
						source.removeItemAt (1);
						source.insertItemAt (s, 1);
						source.setSelectedIndex (1);
				    	source.setEditable (true);    
						return;
					}

					// A fixed value was chosen, set it
				    try
				    {
						// Any entry after the three fixed slots is written as its string form; an
						// exception from the write is swallowed, leaving the property unchanged.
						editor.getCSS ().setAttribute (property, 
			   				(String) source.getSelectedItem ().toString (), 
	 						editor.getCurrentDeclaration ());
				    } 
					catch (Exception e1)
				    {
				    }
					return;
		    	}
	    	}; // end anon action listener

	  	// The combo model shows the three fixed url options first, then the mode's values.
	  	panel.setPanelType (12);
		// Combo list
		list = valueProvider.getValues (key, editor.getMode ());
		// URL, Load, etc.
		list = prependUrlOptions (list);

		// No validation in URL box.
		JComboBox urlcombo = new JComboBox (list)
		{
			Dimension	size = new Dimension (150, 25);
            public Dimension getMaximumSize ()
			{
		   		return size;
	    	}

		};

		urlcombo.setFont (labelFont);
		panel.addComponent (key, urlcombo);
		p.add (urlcombo);
        urlcombo.setName (key);
		urlcombo.addActionListener (buttonListener);
    }

	// Checks whether a property is supported in the current editor mode.
	public boolean isPropertySupported (final String pName)
	{
        // Each mode code maps to exactly one ModeRegistry predicate on the property name; any
        // other mode value answers false, which hides every item.
        switch (editor.getMode ())
		{
    		case 1	:
					return isCss2Plus (pName);
    		case 2	:
					return isIe4 (pName);
    		case 4	:
					return isIe5Plus (pName);
			case 8	:
					return isIe55Plus (pName);
			case 16	:
					return isIe6Plus (pName);
			case 32	:
					return isNn4 (pName);
			case 64	:
					return isNn6Plus (pName);
			case 128	:
					return isCss1 (pName);
			case 256:
					return isMorphon (pName);
			case 512	:
					return isCss3Plus (pName);
			case 1024 :
					return isOpera35 (pName);
			case 2048 :
					return isOpera5Plus (pName);
			case 4096 :
					return isCss3Mobile (pName);
			case 8192 :
					return isIe4Nn4Opera35 (pName);
			case 16384:
				return isSvg (pName);
    		default :
				return false;

		} // end switch
	}

    /**
     * Wraps the resource lookup so a missing key and an empty value both come back as null;
     * callers only ever test for null.
     */
    protected String getResourceString (final String str)
    {
		String s = null;

		try
		{
	    	s = CssEditorResources.getResourceString (str);
		}
		catch (MissingResourceException e)
		{
	    	s = null;
		}
		if (s == null || s.length () == 0)
		    return null;

		return s;
    }

    /**
     * Loads an image for the field text s, accepting either a bare path or url(...) with optional
     * double quotes, and resolving it through the stylesheet's entity resolver. Returns null for
     * empty text or an unresolved entity.
     */
    public ImageIcon loadImageIcon (String s, String	key)
    {
		if (s == null || s.length () == 0)
		    return null;

		// Param may be in form url(file) or file
		if (s.startsWith ("url("))
		{
	    	// Example: url("a.gif") loses "url(" to give "a.gif") and then its last character,
	    	// leaving "a.gif" in quotes; the quote steps below strip those. Math.max keeps "url("
	    	// alone from giving a negative end index.
	    	s = s.substring (4);
	    	s = s.substring (0, Math.max (s.length () - 1, 0));
		}
		if ((s.indexOf ("\"") == 0))
	    s = s.substring (1).trim ();
		if (s.length () > 0 && (s.indexOf ("\"") == (s.length () - 1)))
	    	s = s.substring (0, s.length () - 1).trim ();

		ImageIcon icon = null;

		try
		{
	    	InputSource inputSource = null;
	
	    	CSS2Property property = CssValueProcessor.getProperty (key);

			// Find the URI that the ASTStyleSheet holds so
			//   it can be set as the context by
			//	 resolveEntity 
			UniqueId		rootID = ((UniqueId) (((ASTStyleSheet)
	    		(editor.getCurrentDeclaration ()).getParentRule 
	    		().getParentStyleSheet ()).getReference ()));

	    	EntityResolver er = editor.getCSS ().getEntityBroker ();
	    	if (er instanceof EntityBroker)
	    	{
				EntityBroker		eb = (EntityBroker) er;
		    	// Interactive mode is switched off while resolving; the outer finally switches it
		    	// back on whatever happens.
		    	eb.setInteractive (false);

				// The broker's context is saved first and restored in the finally below, so this
				// lookup does not move the context used elsewhere.
				UniqueId		savedID = eb.getCurrentID ();

				try
				{
					if (rootID != null)
					    	eb.resetContextTo (rootID);
			    	// The entity is resolved with the resolution context set to the stylesheet
			    	// root when one is known.
			    	inputSource = eb.resolveEntity (null, s);
					eb.onEntityName (s);
				}
				finally
				{
					if (savedID != null)
					    eb.resetContextTo (savedID);
				}
	    	}
	    	else
	    		inputSource = er.resolveEntity (null, s);
	
	    	// An entity the resolver cannot find yields no icon rather than an exception.
	    	if (inputSource == null)
				return null;

            InputStream istream = inputSource.getByteStream ();
            try
            {
                // The buffer starts at the size available() reports, at least one byte. It is
                // lengthened by the bytes still available, or doubled if that is more, each time
                // the data read so far plus those bytes reach its length.
                // Reading stops when read returns -1.
                byte[] bytes = new byte[Math.max (istream.available (), 1)];
                // off counts bytes read so far; only bytes from 0 to off are handed to the image
                // toolkit.
                int off = 0;
                int cnt = 0;

                while ((cnt = istream.read (bytes, off, bytes.length - off)) > 0)
                {
                    off += cnt;
                    // Growth keeps off below the buffer length, so read is never asked for zero
                    // bytes and a 0 return cannot end the loop early. Example: available() reports
                    // 100, so the buffer is 100; after 100 bytes with 0 left it grows to 200, the
                    // next read returns -1, and 100 bytes are decoded.
                    if ((off + istream.available ()) >= bytes.length)
                    {
                        byte[] t = new byte[bytes.length
                            + Math.max (istream.available (), bytes.length)];
                        System.arraycopy (bytes, 0, t, 0, bytes.length);
                        bytes = t;
                    }
                }

                // The image is made from exactly the bytes read, not the whole buffer.
                icon = new ImageIcon (Toolkit.getDefaultToolkit ().createImage (bytes, 0, off));
            }
            finally
            {
                istream.close ();
            }

		} catch (Exception e)
		{
		    // Any failure, including a missing current declaration or broker errors, is printed
		    // and the icon is returned as it stands, which is null unless it was already built,
		    // for instance when close fails.
		    e.printStackTrace ();
			return icon;
		} finally
		{
	    	// Restores interactive mode on every path, including the early returns.
	    	EntityResolver er = editor.getCSS ().getEntityBroker ();
	    	if (er instanceof EntityBroker)
		    		((EntityBroker) er).setInteractive (true);
		}

		return icon;
    }

    /**
     * Looks s up on the classpath relative to this class, or from the root when it starts with a
     * slash; returns null for empty input or a missing resource.
     */
    public ImageIcon loadResourceIcon (String s)
    {
		if (s == null || s.length () == 0)
		    return null;

		ImageIcon icon = null;
		URL		url = getClass ().getResource (s);

		if (url != null)
	    	icon = new ImageIcon (url);
		else
	    	icon = null;

		return icon;
    }

  	/**
  	 * Handles ungrouped toggles, radios and check boxes whose values combine into one
  	 * space-separated property value, with inherit and none acting as exclusive choices that clear
  	 * the rest.
  	 */
  	private class ButtonActionListener implements ActionListener
  	{
    		/**
    		 * The full set of controls for one property, used to clear the others when inherit or
    		 * none is chosen.
    		 */
    		private Checkable[] buttons = null;

    		public ButtonActionListener (final Checkable[] buttons)
    		{
				this.buttons = buttons;
    		}

    		public void actionPerformed (final ActionEvent event)
    		{
				String value = "";

				if (editor.getCSS () == null)
				    return;

				// Its name is the property key; its checked flag, kept through Checkable, is what
				// this listener reads and flips, with Swing selection set alongside.
				Checkable source = (Checkable) event.getSource ();
				CSS2Property property = CssValueProcessor.getProperty 
			    ((((JComponent) source).getName ()));

				// The inherit keyword comes from the CSS2 property table, while none is fixed
				// text.
				String	INHERIT = CSS2Properties.Inherit.getName ();
				String	NONE = "none";
				String	result = null;
				String	command = event.getActionCommand ();

				// Hit the inherit or none button: all other buttons in the
				//	group are unchecked
				if (command.equals (INHERIT) || command.equals (NONE))
				{
		    		// Every other selected control is cleared; a control with the same command as
		    		// the source is left alone.
		    		for (int i = 0; i < buttons.length; i++)
					{
		    		if (buttons [i].isSelected () && 
				    		!buttons [i].getActionCommand ().equals (command))
					{
			    		buttons [i].setChecked (false);
			    		buttons [i].setSelected (false);
					}

		    		} // end for i

					// Hit an already checked inherit or none, uncheck it
					if (source.isChecked ())
			    	{
				 		// Clicking inherit or none when it is already checked removes the property
				 		// and unchecks the source.
				 		if (isUpdateAllowed (PanelBuilder.this)) 
				     		editor.getCSS ().removeAttribute (property, 
							editor.getCurrentDeclaration ());

						source.setChecked (false);
						return;
					}
					// Otherwise the property becomes just inherit or none, replacing any combined
					// value.
					if (isUpdateAllowed (PanelBuilder.this)) 
			    		editor.getCSS ().setAttribute (property, 
			    		event.getActionCommand (), 
						editor.getCurrentDeclaration ());

					// Either inherit or none is hit and is currently unchecked
					((AbstractButton) source).setSelected (true);
					source.setChecked (true);
					return;
				} // end command for inherit or none

		// Inherit and none are cleared.  Other buttons may combine (for instance
		// Bolder and Italic), so the value attribute string is rebuilt.
		for (int i = 0; i < buttons.length; i++)
		{
			// Before combining, any inherit or none control is cleared, since those cannot sit
			// beside other values.
			if (buttons [i].getActionCommand ().equals (INHERIT))
			{
				buttons [i].setChecked (false);
				buttons [i].setSelected (false);
			}
			else if (buttons [i].getActionCommand ().equals (NONE))
			{
				buttons [i].setChecked (false);
				buttons [i].setSelected (false);
			}
		}
		// The current value is the base that the clicked command is added to or removed from.
		result = editor.getCSS ().getAttributeAsString
	    (property, editor.getCurrentDeclaration ());
		Object mysteryResult = null;
		if (result != null)
		{
	    	StringTokenizer tk = new StringTokenizer (result);
	    	if (source.isChecked ())
			{
				// User clicked checked button, remove it
				while (tk.hasMoreElements ())
				{
					// Removal keeps every other token with a trailing space. Example: "underline
					// overline" with "underline" clicked gives "overline ".
					String s1 = (String) tk.nextElement ();
					if (!s1.equals (event.getActionCommand ()))
						value += s1 + " ";
				} // end while
				source.setChecked (false);
					} // end if source.isChecked
			else
			{
				// Take everything in buttons, removing inherit on the way
				value = event.getActionCommand ();
				// Adding puts the command first and keeps the old tokens except inherit. Example:
				// "inherit" with "bold" clicked gives "bold"; "italic" gives "bold italic".
				while (tk.hasMoreElements ())
				{
					String s1 = (String) tk.nextElement ();
					if (!s1.equals (INHERIT))
					value += " " + s1;
				} // end while
				source.setChecked (true);
					}

					// All the buttons have been removed, remove the attribute
					if (value.equals (""))
					{
						// When removal leaves nothing, as when the only token is clicked off, the
						// property is removed instead of set to an empty value.
						if (isUpdateAllowed (PanelBuilder.this)) 
							editor.getCSS ().removeAttribute (property, 
							editor.getCurrentDeclaration ());
						return;
					}

			 		// Writes the rebuilt value; an update gate that says no skips the write but
			 		// the checked flag was already changed above.
			 		if (isUpdateAllowed (PanelBuilder.this)) 
			 	    	editor.getCSS ().setAttribute (property, value, 
			editor.getCurrentDeclaration ());
				}
				else
				{
					// 	result == null, no previous attributes, set and get out
			 		if (isUpdateAllowed (PanelBuilder.this)) 
			    		editor.getCSS ().setAttribute (property, event.getActionCommand (), 
				    	editor.getCurrentDeclaration ());
					// With no previous value the command alone becomes the value.
					source.setChecked (true);
				} // end else result == null
			} // end actionPerformed
    } // end Class

	//
	// Listener Classes.
	// These classes listen to events for a single panel, so they may store
	// the panel as a member

    private class DisableListener implements ActionListener
	{
    	/**
    	 * Holds the whole image chooser row for one property, so clicking inherit or none can
    	 * switch the URL field and buttons on or off together.
    	 */
    	private JTextField urlfield = null;
	    private IconButton chooser;
    	private IconButton preview;
	    private CheckableCheckBox inherit;
	    private CheckableCheckBox none;
    	private CheckableCheckBox dummy;

    	public DisableListener (final JTextField	urlfield,
				   	    		final IconButton		chooser, 
				   	    		final IconButton		preview,
				   	    		final CheckableCheckBox	inherit, 
								final CheckableCheckBox	none, 
				   	    		final CheckableCheckBox	dummy)
		{
	    	this.urlfield = urlfield;
	    	this.chooser = chooser;
	    	this.preview = preview;
	    	this.inherit = inherit;
	    	this.none = none;
		    this.dummy = dummy;
		}
	
	    /**
	     * Makes the inherit and none check boxes act like radios that can also be turned off.
	     */
	    public void actionPerformed (final ActionEvent event)
	    {
			CheckableCheckBox source = (CheckableCheckBox) event.getSource ();
			CSS2Property property = CssValueProcessor.getProperty 
			    ((((JComponent) event.getSource ()).getName ()));


			// Treat check boxes as radios in group...
			if (source.isChecked ())
			{
		    	// Clicking the already checked box selects the hidden dummy to clear both,
		    	// unchecks them, re-enables the field and open button, and removes the property.
		    	dummy.setSelected (true);
		    	inherit.setChecked (false);
		    	none.setChecked (false);
		    	urlfield.setEnabled (true);
		    	chooser.setEnabled (true);
		    	preview.setEnabled (false);

		    	editor.getCSS ().removeAttribute 
		    	(property, editor.getCurrentDeclaration ());
			} else
			{
		    	// Clicking an unchecked box checks it, unchecks the other one, sets the property
		    	// to inherit or none, and empties and disables the URL input.
		    	source.setChecked (true);

				// Uncheck the other check box
				if (source == inherit)
				    none.setChecked (false);
				else
				    inherit.setChecked (false);

		    	editor.getCSS ().setAttribute
		    	(property, event.getActionCommand (), editor.getCurrentDeclaration ());
		    	// The field is emptied here, so its caret listener may run while the property has
		    	// just been set.
		    	urlfield.setText ("");
		    	urlfield.setEnabled (false);
		    	chooser.setEnabled (false);
		    	preview.setEnabled (false);
			}
	    }
	}
	
    /**
     * Writes the typed image address into the property on each caret move and enables the given
     * button only when the address resolves to a fully loaded image.
     */
    private class ImageFieldListener implements CaretListener
	{
    	private IconButton chooser;
    	private CheckableCheckBox inherit;
		public ImageFieldListener (final IconButton		chooser, final CheckableCheckBox dummy)
    	{
    		this.chooser = chooser;
    		// The stored box is the dummy passed in; selecting it clears inherit and none through
    		// their shared button group.
    		this.inherit = dummy;
		}

    	public void caretUpdate (final CaretEvent e)
    	{
	    	if (editor.getCSS () == null)
				return;
			if (editor.getCurrentDeclaration () == null)
				return;

    	    String s = ((JTextField) e.getSource ()).getText ();
	    	// The image is loaded on every caret move, before the property is written.
	    	ImageIcon icon = loadImageIcon
				(s, ((JTextField) e.getSource ()).getName ());
			CSS2Property property = CssValueProcessor.getProperty 
			    ((((JTextField) e.getSource ()).getName ()));
	
	
	    	if (!s.equals (""))
	    	{
				// Any non-empty text selects the dummy, so inherit and none are cleared by their
				// group as soon as an address is typed.
				inherit.setSelected (true);

		    	try 
				{
					if (isUpdateAllowed (PanelBuilder.this)) 
						editor.getCSS ().setAttribute
							(property, s, editor.getCurrentDeclaration ());
					((JTextField) e.getSource ()).setBackground (Color.white);
		    	}
		    	catch (Exception s2)
				{
						((JTextField) e.getSource ()).setBackground (Color.red);
		    	}
	    	}
			else
			{
				if (isUpdateAllowed (PanelBuilder.this)) 
					editor.getCSS ().removeAttribute (property, 
				editor.getCurrentDeclaration ());
			}

	    	// The button passed first, the Preview button in addImageChooser, is enabled only when
	    	// the load status is MediaTracker.COMPLETE.
	    	if (icon != null &&
				icon.getImageLoadStatus () == MediaTracker.COMPLETE)
				chooser.setEnabled (true);
	    	else
				chooser.setEnabled (false);
	    	} // end caretUpdate
    }

    /**
     * Shows the image named by the URL field in the shared static frame.
     */
    private class PreviewListener implements ActionListener
    {
    	private JTextField imageField;
    	public PreviewListener (final JTextField imageField)
    	{
    		this.imageField = imageField;
    	}

	    public void actionPerformed (final ActionEvent e)
	    {
			ImageIcon icon = loadImageIcon (imageField.getText (), 
		    	imageField.getName ());
	
			if (icon != null)
		    {
		    	JLabel label = new JLabel (icon);
		
				// The shared frame is emptied first, so each preview replaces the last image.
				PanelBuilder.getFrame ().getContentPane ().removeAll ();
				PanelBuilder.getFrame ().getContentPane ().add (label, 
						BorderLayout.CENTER);
		    	PanelBuilder.getFrame ().setVisible (true);
		    	// The frame is sized to the image plus 36 pixels each way. Example: a 100 by 50
		    	// icon gives a 136 by 86 frame.
		    	PanelBuilder.getFrame ().setSize
			    		(icon.getIconWidth () + 36, 
				     	icon.getIconHeight () + 36);
		    	PanelBuilder.getFrame ().show ();
		} // end if
	    }
	}

	// Accessors giving inner classes access to private members
	//
    static CSSEditor getEditor (final PanelBuilder panelBuilder)
    {
    	// Static accessor taking the builder explicitly, giving callers the builder's editor.
    	return panelBuilder.editor;
    }

    static boolean isUpdateAllowed (final PanelBuilder panelBuilder)
    {
    	// The gate listeners test before writing to the stylesheet.
    	return panelBuilder.canUpdate ();
    }

    static JFrame getFrame ()
    {
    	// Returns the one preview frame shared by every builder.
    	return frame;
    }

	// end Listener Classes

}
