/*
 * Modal dialog that lists the given elements in a sorted list; clicking an entry selects it in the
 * current editor, and a double click also closes the dialog. When avoidCOO is set, a filter field
 * narrows the list to XmlEditorModel items that have an ID-typed attribute whose value contains
 * the typed text. items holds the full set, while filteredItems holds what the list shows and is
 * rebuilt on every key release. A nested renderer marks entries with icons and colour according to
 * their validity.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.ui.SortedElementList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

/**
 *	Display elements in illegal location
 */
public class InvalidLocationDialog extends JDialog implements ActionListener 
{
	public InvalidLocationDialog( Frame parent, String message
								, ResourcesSource resources, Vector elements
								, DefaultListCellRenderer cellRenderer, boolean avoidCOO
								)
	{
		// The message argument is used as a resource key for the title, and true makes the dialog
		// modal.
		super( parent
			 , resources.getResourceAsString(message)
			 , true	// modal
			 );
		this.resources = resources;
		items = elements;
		// filteredItems starts as a shallow copy, so emptying it while filtering leaves items
		// untouched.
		filteredItems = (Vector)items.clone();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Container contents = getContentPane();
		contents.setLayout( gridbag );
		gbc.anchor = GridBagConstraints.NORTHWEST;

		// The center: the element list
		if ( filteredItems != null )
			elementList = new SortedElementList(filteredItems);
		else
			elementList = new SortedElementList();
		elementList.setSortMode(2);
		// A null renderer falls back to OurListRenderer.
		if ( cellRenderer == null )
			elementList.setCellRenderer( new OurListRenderer() );
		else
			elementList.setCellRenderer( cellRenderer );
		// Every click first selects the clicked entry in the editor; when the click count is above
		// one, the dialog is then closed as well.
		elementList.addMouseListener(new MouseAdapter() {
	      public void mouseClicked(MouseEvent e) {
	        openSelected();
	        if (e.getClickCount() > 1) {
	        	closeDialog();
	        }
	      }
		});
		JScrollPane scroller = new JScrollPane( elementList );
		scroller.setBorder( BorderFactory.createTitledBorder(resources.getResourceAsString("invalidloc.diag.list")) );
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(scroller,gbc);
		contents.add( scroller );

		// The 'buttons'
		JPanel buttons = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
		if (avoidCOO) {
			Box incidentalBox = Box.createHorizontalBox();
			filterLabel = new JLabel(resources.getResourceAsString("xmleditor.filter.label") + " ");
			// This field keeps the default maximum width but caps the maximum height at 25, so the
			// horizontal box cannot stretch it vertically.
			filterField = new JTextField() {
				Dimension size = new Dimension(super.getMaximumSize().width, 25);
				public Dimension getMaximumSize() {
					return size;
				}
			};
			filterField.setColumns(10);
			incidentalBox.add (filterLabel);
			incidentalBox.add (filterField);
			incidentalBox.add (new JLabel("   "));
			// On each key release the list and filteredItems are emptied. For non-empty text,
			// every XmlEditorModel in items is scanned, and the item is added for each ID-type
			// attribute whose value contains the text as a case-sensitive substring; for example,
			// "ab" matches the value "xaby".
			filterField.addKeyListener(new KeyAdapter() {
	      public void keyReleased(KeyEvent e) {
	          elementList.resetListData();
	          filteredItems.removeAllElements();
	          if ((filterField.getText() != null) && !"".equals(filterField.getText())) {
							for (int i=0; i<items.size(); i++) {
								if (items.elementAt(i) instanceof XmlEditorModel) {
									Enumeration attributes = ((XmlEditorModel)items.elementAt(i)).getDocumentType().getAttributes();
									while(attributes.hasMoreElements()) {
										Attribute attr = (Attribute)attributes.nextElement();
										if ( (attr.getDeclaration() != null) && (attr.getDeclaration().isTypeID())) {
											if (attr.getValue().toString().indexOf(filterField.getText())>-1) {
		                  	filteredItems.addElement (items.elementAt(i));
											}
										}
									}
			            
								}
							}
  					} else {
	            // Empty text restores the full set as a fresh copy and replaces the filteredItems
	            // reference.
	            filteredItems = (Vector)items.clone();
  					}
  					elementList.setListData(filteredItems);
	      }
			});
			buttons.add(incidentalBox);
		}
		closeButton = new JButton( resources.getResourceAsString("invalidloc.diag.close") );
		closeButton.addActionListener( this );
		// As the default button, Close is triggered by Enter.
		getRootPane().setDefaultButton( closeButton );
		buttons.add( closeButton );
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		gridbag.setConstraints( buttons, gbc );
		contents.add( buttons );

		contents.layout();
		Dimension size = new Dimension( 400, 350 );
		setSize( size );
		addWindowListener( new WindowAdapter() {
		} );
		// Centres the dialog over its parent. For example, a parent at (100,100) of size 800x600
		// gives (100+200, 100+125) = (300,225).
		if ( parent != null ) {
			Dimension parentSize = parent.getSize();
			Point p = parent.getLocation();
			setLocation( p.x + (parentSize.width - size.width) / 2,
						 p.y + (parentSize.height - size.height) / 2 );
		}
	}


	public void actionPerformed( ActionEvent e )
	{
		// Only events from the Close button dispose the dialog.
		if ( e.getSource() == closeButton ) closeDialog();
	}


	protected void closeDialog()
	{
		dispose();
	}


	/**
	 * Casts the selection to XmlElement and passes it, in the reused one-slot array, to the
	 * current pane's editor. With nothing selected, the view is only refreshed. Any exception,
	 * such as a failed cast, is printed and answered with a beep.
	 */
	protected void openSelected()
	{
		try {
			XmlElement item = (XmlElement)elementList.getSelectedValue();
			XmlEditor source = XMLEditor.getInstance().getCurrentEditorPane().getEditor();
			if ( item != null ) {
				selectionHolder[0] = item;
				source.setSelection( selectionHolder );
			}
			else source.refreshView();
		}
		catch (Exception e) {e.printStackTrace(); GuiUtils.beep2();}
	}
    
	/**
	 * Returns null for a null name, or when locating or loading the class-path resource throws;
	 * the failure is reported on stderr.
	 */
	protected static ImageIcon loadIcon(String name) {
		ImageIcon ic = null;
    		if (name != null) {
	    		try {
	    			URL url = InvalidLocationDialog.class.getResource(name);
	    			ic = new ImageIcon(url);
	    		} catch (Exception ex) {
		    		System.err.println ( name + " not found");
		    		ic = null;
	    		}
    		}
		return ic;	
  	}

	/**
	 *	Render the elements in the list: show their Real characteristics,
	 *	not just the canned element name.
	 */
	static public class OurListRenderer extends DefaultListCellRenderer
	{
		/**
		 * Each renderer instance loads its three icons once, when it is created.
		 */
		ImageIcon invalidElementIcon = loadIcon("/images/invalid-element.gif");
    ImageIcon invalidAttributeIcon = loadIcon("/images/invalid-attribute.gif");
  	ImageIcon sysgenAttributeIcon = loadIcon("/images/sysgen-attr.gif");

		public Component getListCellRendererComponent( JList list, Object value,
													   int index, boolean selected,
													   boolean hasFocus )
		{
			// Call super to get default settings (e.g. selected/unselected)
			//
			Component c = super.getListCellRendererComponent
							( list, value, index, selected, hasFocus );
			// Only XmlEditorModel values get marks; others keep the default rendering. The icon is
			// chosen in order: the invalid-element icon if the parser rejects the element, else
			// the invalid-attribute icon if the node is removable or locked, else the sysgen icon
			// if the document type hasSpecified, else no icon. Independently, a non-null XML node
			// turns the text dark green.
			if ( value instanceof XmlEditorModel )
			{
				XmlEditorModel e = (XmlEditorModel)value;
				EditorDocument doc = (EditorDocument)e.getDocument();
  			if ( ! doc.getXmlParser().isValid(e))
	  			setIcon(invalidElementIcon);
				else
				if ( doc.canRemoveNode(e) || doc.isNodeLocked(e))
    			setIcon(invalidAttributeIcon);
				else
				{
					if ( e.getDocumentType().hasSpecified() )
						setIcon(sysgenAttributeIcon);
					else
						setIcon(null);		// no mark
				}
				if (e.getXmlNode() != null) {
					setForeground(Color.green.darker());
				}
			}
			return c;
		}
	}
   
	/**
	 * One-element array reused for every setSelection call.
	 */
	XmlElement selectionHolder[] = new XmlElement[1];


	// Instance data
	SortedElementList elementList;
	JButton closeButton;
	ResourcesSource resources;
	/**
	 * The full element set as passed in, which filtering reads but never changes.
	 */
	Vector items;
	/**
	 *  Vector containing the items for display.
	 */
	java.util.Vector filteredItems;
	JTextField filterField;
	JLabel filterLabel;
}
