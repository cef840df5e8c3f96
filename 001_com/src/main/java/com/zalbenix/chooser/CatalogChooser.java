/*
 * Lets the user pick an entry from an XML catalog in a modal dialog and writes the chosen entry's
 * identifiers into a URL pane. browseAction reads the catalog entries and builds the dialog on its
 * first call only. It then shows the dialog and blocks until actionPerformed records whether OK
 * was pressed and disposes it. Afterwards it reads the list selection and passes the entry's IDs
 * to pane.setIDs. The dialog, list and buttons are kept in fields and reused on every later call.
 * Saving is not offered: saveAction writes nothing and isValidForSave builds an error from the
 * cannot-save message.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.url.URLPane;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.debug.DebugLog;
import com.zalbenix.xml.catalog.CatalogRecord;
import com.zalbenix.xml.catalog.CatalogManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class CatalogChooser extends AbstractUrlHelper implements 
ActionListener{
	
	public static final boolean			DEBUG						= true;
	
	/**
	 * Display name read from resources in the constructor; it is used as the dialog title and
	 * returned by getName.
	 */
	String				name;
	
	CatalogManager		catalog;
	
	/**
	 * True until the dialog is built; browseAction clears it so the dialog is built once, and the
	 * list keeps the entries from that first call.
	 */
	boolean				dialogPending		= true;
	JButton				okButton;
	
	JButton				cancelButton;
	
	JList				entryList;
	
	JDialog				dialog;
	
	/**
	 * Reset to false before each showing and set true only by the OK button; browseAction reads it
	 * after the modal dialog returns.
	 */
	boolean				accepted;
	
	protected final static String BROWSE_STRING = "cataloghelper.browse";
	
	protected final static String NAME_STRING = "cataloghelper.name";
	
	
	protected final static String TITLE_STRING = "cataloghelper.title";
	
	protected final static String OK_STRING = "cataloghelper.ok";
	
	protected final static String CANCEL_STRING	= "cataloghelper.cancel";
	
	protected final static String FILE_CANNOT_SAVE = "cataloghelper.cannot.save";
	
	public final static String CATALOG_NOT_FOUND = "cataloghelper.notfound";
	
	public final static String CATALOG_NO_ENTRIES_FOUND = "cataloghelper.noentries.found";
	
	
	/**
	 * The catalog may be null, in which case browseAction shows the not-found message and returns
	 * false.
	 */
	public CatalogChooser (String type, ResourcesSource resources, PropertiesSource properties, CatalogManager catalog) {
		super(type, resources, properties);
		name = getResource(NAME_STRING);
		
		this.catalog = catalog; 
	}
	
	public CatalogChooser (String type, ResourcesSource resources, PropertiesSource properties) {
		/* By default the shared catalog instance is used, but it can be set.*/
		this (type, resources, properties, CatalogManager.getInstance());
	}
	
	public String getName () {
		return name;
	}
	
	public boolean browseAction (URLPane pane) throws IOException {
		try {
			if (catalog == null) {
				JOptionPane.showMessageDialog(pane.getComponent(), getResource(CATALOG_NOT_FOUND));
				DebugLog.logMessage("cat not set");
				return false;
			}
			Vector entries = catalog.getCatalogEntries();
			catalog.dumpEntries(System.err);
			// An empty or missing entry list ends the browse with a message, so the dialog is
			// never built with nothing to pick.
			if ((entries == null || entries.size() == 0)) {
				JOptionPane.showMessageDialog(pane.getComponent(), getResource(CATALOG_NO_ENTRIES_FOUND));
				return false;
			}
				
			if (dialogPending) {
				dialogPending=false;
				
				// The dialog is modal with no owner frame, so show() below blocks until
				// actionPerformed disposes it.
				dialog = new JDialog ((Frame) null, name,true);
				
				Container panel = dialog.getContentPane();
				GridBagLayout gridbag = new GridBagLayout ();
				GridBagConstraints gbc =  new GridBagConstraints ();
				panel.setLayout (gridbag);
				
				JLabel label = new JLabel (getResource (TITLE_STRING));
				label.setFont(new Font("dialog", Font.PLAIN,20));
				label.setForeground(new Color(0,0,128));
				gbc.fill = GridBagConstraints.BOTH;
				gbc.insets = new Insets (5,2,5,2);
				gbc.gridx = 0;
				gridbag.setConstraints (label,gbc);
				panel.add (label);
				
				DefaultListModel model = new DefaultListModel();
				for (int i=0;i<entries.size();i++) {
					CatalogRecord entry = (CatalogRecord) entries.elementAt(i);
					String publicID = entry.getPublicId();
					// The search starts at index 3. For example "-//OASIS//DTD DocBook XML
					// V4.5//EN" has "//DTD" at index 8 and is listed, while a public ID without
					// that marker is left out.
					if (publicID == null || publicID.indexOf("//DTD",3) != -1) {
						model.addElement(entry); // list entries without public ID or with a DTD public ID
					}
				}
				entryList = new JList (model);
				entryList.setCellRenderer(new EntryRenderer());
				// Fixes the list's minimum size to its preferred size, so the grid bag layout does
				// not shrink it below its content.
				entryList.setMinimumSize(entryList.getPreferredSize());
				JScrollPane scroller = new JScrollPane (entryList);
				// Row 1 spans two columns and takes all spare space through both weights.
				gbc.gridy=1;
				gbc.weightx = 1.0;
				gbc.weighty = 1.0;
				gbc.gridwidth =2;
				gridbag.setConstraints (scroller,gbc);
				panel.add (scroller);
				
				
				JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT,12,8));
				
				// The button row has weighty 0, so it keeps its natural height when the dialog
				// grows.
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.gridx = 0;
				gbc.gridy = 3;
				gbc.weightx = 1.0;
				gbc.weighty = 0.0;
				gbc.gridwidth =GridBagConstraints.REMAINDER;
				gridbag.setConstraints (buttonPanel,gbc);
				panel.add (buttonPanel);
				
				okButton = new JButton(getResource (OK_STRING));
				okButton.addActionListener(this);
				
				// Makes Enter trigger OK.
				dialog.getRootPane().setDefaultButton(okButton);
				
				buttonPanel.add(okButton);
				
				cancelButton = new JButton(getResource (CANCEL_STRING));
				cancelButton.addActionListener(this);
				
				buttonPanel.add(cancelButton);
				
				dialog.pack();
			}
			// The dialog is reused, so the flag must be cleared here or a previous OK would count
			// again.
			accepted = false;
			
			dialog.setSize(new Dimension (400,500));
			// Closing the window instead of pressing a button also returns here with accepted
			// still false.
			dialog.show();
			
			if (!accepted) {
				return false;
			}
			
			// If OK is pressed with nothing selected, the null value makes the next call throw,
			// and the catch below returns false.
			CatalogRecord newEntry = (CatalogRecord) entryList.getSelectedValue();
			// With a public ID, the system ID passed is the entry's URI when present, else its
			// system ID; without one, only the system ID is passed.
			if (newEntry.getPublicId() != null) {
				System.err.println("setIDs[1] "+newEntry.getPublicId()+" | "+newEntry.getUri()+", "+newEntry.getSystemId());
				pane.setIDs (newEntry.getPublicId(),
						newEntry.getUri()!= null ? newEntry.getUri() : newEntry.getSystemId(),
								null,
								null,
								getMethod ());
				System.err.println("getIDs[1] "+pane.getPublicID()+" | "+pane.getSystemID());
			}
			else {
				System.err.println("setIDs[2] "+newEntry.getPublicId()+" | "+newEntry.getSystemId());
				pane.setIDs (newEntry.getPublicId(),
						newEntry.getSystemId(),
						null,
						null,
						getMethod ());
				System.err.println("getIDs[2] "+pane.getPublicID()+" | "+pane.getSystemID());
			}
			Thread.dumpStack();
		}
		catch (Exception e) {
			DebugLog.logException(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Both buttons share this listener; disposing the dialog is what lets the blocked show() in
	 * browseAction return.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		
		if (source == okButton) {
			accepted = true;
			dialog.dispose();
		}
		
		if (source == cancelButton) {
			dialog.dispose();
		}
	}
	
	
	/**
	 * Returns true without writing anything.
	 */
	public boolean saveAction (URLPane pane) throws IOException {
		return true;
	}
	
	public String getButtonString () {
		return getResource(BROWSE_STRING);
	}
	
	/**
	 * One label is reused for every cell. It shows the public ID, else the system ID; if both are
	 * null, the text stays as set for the previous cell.
	 */
	class EntryRenderer extends JLabel implements ListCellRenderer {
		Color normalForeground;
		Color normalBackground;
		public EntryRenderer () {
			setOpaque(true);
			normalBackground = Color.white;
			normalForeground = getForeground();
			
		}
		public Component getListCellRendererComponent (
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			CatalogRecord entry = (CatalogRecord) value;
			if (entry.getPublicId()!=null) {
				setText(entry.getPublicId());
			}
			else {
				if (entry.getSystemId()!=null) {
					setText(entry.getSystemId());
				}
			}
			// Selection is shown by swapping the two stored colours, so selected cells get the
			// normal foreground as background.
			if (!isSelected) {
				setBackground(normalBackground);
				setForeground(normalForeground);
			}
			else {
				setBackground(normalForeground);
				setForeground(normalBackground);
			}
			return this;
		}
	}
	
	/**
	 * Builds an error from the cannot-save message followed by the file's system ID, tagged with
	 * its category.
	 */
	public PaneErrorHandler isValidForSave (FileInfo info) {
		PaneErrorHandler error = error (getResource(FILE_CANNOT_SAVE)+info.getSystemID(),info.getCategory());
		return error;
	}
}
