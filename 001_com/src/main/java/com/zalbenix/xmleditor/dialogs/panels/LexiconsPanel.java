/*
 * Edits the spell checker dictionary settings: a checkbox list of the folders under the dictionary
 * directory selects main lexicons, and a second list holds user lexicon files that can be added,
 * removed or created through file choosers. The constructor builds both sub-panels and reads the
 * user lexicons from numbered UserLexicon properties at once, while the main-lexicon checks appear
 * only after loadMainLexicons is called. saveLexicons writes both lists back as numbered
 * MainLexicon and UserLexicon properties plus their counts, using mainCount and userCount to clear
 * the keys written before. Each stored value is a path followed by ",file".
 */
package com.zalbenix.xmleditor.dialogs.panels;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.spellingchecker.SpellingSupport;
import com.zalbenix.ui.CheckBoxListPanel;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.wintertree.ssce.FileTextLexicon;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Panel that supports the dictionaries
 */
public class LexiconsPanel extends JPanel
{
	protected CheckBoxListPanel mainList;
	protected SearchableSortedList userList;
	protected JButton addButton, removeButton, createButton;
	DefaultListModel mainModel, userModel;
	/**
	 * Maps each displayed user lexicon name to its full path; because the key is the bare file
	 * name, two files with the same name in different folders share one list entry and the later
	 * path replaces the earlier one.
	 */
	Hashtable userPaths;
	/**
	 * Number of numbered MainLexicon keys last read or written; it starts at 0, so saveLexicons
	 * clears old MainLexicon keys only after loadMainLexicons or an earlier save has set it.
	 */
	int mainCount = 0;
	/**
	 * Number of UserLexicon keys last read or written, set in createUserPanel and saveLexicons and
	 * used to remove the old keys before rewriting them.
	 */
	int userCount = 0;
	/**
	 * The platform separator is used both to parse stored paths and to build new ones, so a stored
	 * path whose separators differ fails the lastIndexOf checks below.
	 */
	static String fileSeparator = System.getProperty("file.separator");
	TitledBorder userBorder, mainBorder;
	ResourcesSource resources;
	PropertiesSource properties;


	public LexiconsPanel(ResourcesSource res, PropertiesSource props)
	{
		super();

		// The properties must be stored before createUserPanel runs, because it reads the user
		// lexicon entries from them.
		setResources(res);
		setProperties(props);

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridwidth = 2;
		c.gridheight = 2;
		c.weighty = 1.0;
		c.insets = new Insets(5, 5, 5, 5);

		JPanel mainPanel = createMainPanel();
		gbl.setConstraints(mainPanel, c);
		add(mainPanel);

		c.weightx = 0.0;
		c.gridx = 1;
		c.gridheight = 1;


		// The main panel takes two grid cells in each direction and the user panel is placed at
		// column 1 with zero horizontal weight, so extra width goes to the main list.
		JPanel userPanel = createUserPanel();
		gbl.setConstraints(userPanel, c);
		add(userPanel);

		// Label all the components
		updateLabels();
	}


	/** Store the resources object */
	public void setResources(ResourcesSource res)
	{
		this.resources = res;
	}


	/** Store the properties object */ 
	public void setProperties(PropertiesSource props)
	{
		this.properties = props;
	}


	/** Return the properties object */ 
	public PropertiesSource getProperties()
	{
		return properties;
	}


	/**
	 * Creates the dictionary list.
	 */
	JPanel createMainPanel()
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.insets.left = 5;
		c.insets.right = 5;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;

		mainModel = new DefaultListModel();
		// The checkbox list is built from the folder names found at construction; which of them
		// are checked is set later by loadMainLexicons.
		mainList = new CheckBoxListPanel(listLexiconFolders());
		JPanel panel = new JPanel(gbl);
		mainBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
		panel.setBorder(mainBorder);
		gbl.setConstraints(mainList, c); 
		panel.add(mainList);
		return panel;
  }


	/**
	 * Creates the user dictionary list.
	 */
	JPanel createUserPanel()
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.insets.left = 5;
		c.insets.right = 5;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridwidth = 3;
		c.gridheight = 3;
		c.gridx = 0;
		c.gridy = 0;

		userModel = new DefaultListModel();
		userPaths = new Hashtable();
		userList = new SearchableSortedList(userModel);
		JPanel panel = new JPanel(gbl);
		userBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
		panel.setBorder(userBorder);
		JScrollPane scrollPane = new JScrollPane(userList);
		gbl.setConstraints(scrollPane, c);
		panel.add(scrollPane);
		userList.setFixedCellHeight(15);
		userList.setFixedCellWidth(40);

		PropertiesSource props = getProperties();

		// Reads entries UserLexicon1 to UserLexiconN; each value must contain a comma, since both
		// substrings end at its first comma.
		userCount = props.getPropertyAsInt("spellchecker.nb.user.lexicons");
		for (int i = 0; i < userCount; i++)
		{
			String lexiconPath = props.getPropertyAsString("UserLexicon"+new Integer(i+1).toString());
			String lexiconFile = lexiconPath.substring(0, lexiconPath.indexOf(","));
			// With "/" as separator, "dicts/custom.tlx,file" gives lexiconFile "dicts/custom.tlx"
			// and lexiconName "custom.tlx".
			String lexiconName = lexiconPath.substring(lexiconPath.lastIndexOf(fileSeparator)+1, lexiconPath.indexOf(","));
			// Entries whose file no longer exists are not shown, so the next saveLexicons drops
			// them from the properties.
			if (new File(lexiconFile).exists())
			{
				userModel.addElement(lexiconName);
				userPaths.put(lexiconName, lexiconFile);
			}
		}

		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.REMAINDER; 
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		addButton = new JButton();
		gbl.setConstraints(addButton, c); 
		panel.add(addButton);
		addButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    JFileChooser fileChooser = new JFileChooser(new File("."));
    
				    if (fileChooser.showOpenDialog(LexiconsPanel.this) == JFileChooser.APPROVE_OPTION)
					   {
						    // The contains check keeps one list entry per file name, while put
						    // still replaces the stored path for that name.
						    if (!userModel.contains(fileChooser.getSelectedFile().getName()))
							    userModel.addElement(fileChooser.getSelectedFile().getName());
						    userPaths.put(fileChooser.getSelectedFile().getName(), fileChooser.getSelectedFile().getPath());
					   }
				}
			});

		c.gridy = 2;
		removeButton = new JButton();
		gbl.setConstraints(removeButton, c); 
		panel.add(removeButton);
		removeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The selected value is used as the key into userPaths, so removing it here
					// keeps the map and list in step.
					if (userList.getSelectedValue() != null && userPaths.containsKey(userList.getSelectedValue()))
						userPaths.remove(userList.getSelectedValue());
					userModel.removeElement(userList.getSelectedValue());
				}
			});


		c.gridy = 0;
		createButton = new JButton();
		gbl.setConstraints(createButton, c); 
		panel.add(createButton);
		createButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    JFileChooser fileChooser = new JFileChooser(new File("."));
            
				    if (fileChooser.showSaveDialog(LexiconsPanel.this) == JFileChooser.APPROVE_OPTION)
					   {
						    try
              {
                // Only when this constructor returns without throwing is the new file added to the
                // list; any exception is shown in an error dialog and the list stays as it was.
                new FileTextLexicon(fileChooser.getSelectedFile().getPath(), 30840);
						    if (!userModel.contains(fileChooser.getSelectedFile().getName()))
							    userModel.addElement(fileChooser.getSelectedFile().getName());
						    userPaths.put(fileChooser.getSelectedFile().getName(), fileChooser.getSelectedFile().getPath());
              }
              catch (Exception excep)
              {
                JOptionPane.showMessageDialog(null, "Error : "+excep.toString(), "Error",JOptionPane.ERROR_MESSAGE);
              }
					   }
				}
			});

    
		  return panel;
	}

	public void loadMainLexicons()
	{
		PropertiesSource props = getProperties();
		mainCount = props.getPropertyAsInt("spellchecker.nb.main.lexicons");
		// Slots stay null for entries that are skipped, so the array length always equals the
		// stored count.
		Object[] checkedObjects = new Object[mainCount];
    
		for (int i = 0; i < mainCount; i++)
		{
			String lexiconPath = "";
			String lexiconName = "";
			lexiconPath = props.getPropertyAsString("MainLexicon"+new Integer(i+1).toString());
			if (lexiconPath.lastIndexOf(fileSeparator) < 0)
				continue;
			// Drops the file name and the ",file" suffix: "dict/english/am.tlx,file" becomes
			// "dict/english", and the next step keeps "english"; several files in one folder give
			// repeated folder names.
			lexiconName = lexiconPath.substring(0, lexiconPath.lastIndexOf(fileSeparator));
			if (lexiconName.lastIndexOf(fileSeparator) < 0)
				continue;
			lexiconName = lexiconName.substring(lexiconName.lastIndexOf(fileSeparator)+1);
			checkedObjects[i] = lexiconName;
		}
		mainList.setCheckedObjects(checkedObjects);
	}
	
	


	public void saveLexicons()
	{
		PropertiesSource props = getProperties();
		Object[] list = mainList.getCheckedObjects();
    
		// clear the main Lexicon list
		for (int i=0; i < mainCount; i++)
			props.removeProperty("MainLexicon"+new Integer(i+1).toString());

		// clear the user Lexicon list
		for (int i=0; i < userCount; i++)
			props.removeProperty("UserLexicon"+new Integer(i+1).toString());
    
		int index = 0;
    
		// Numbering runs on across folders: a checked "english" folder with two lexicon files and
		// "french" with one give MainLexicon1 to MainLexicon3 and a count of 3.
		for (int i=0; i < list.length; i++)
		{
			String[] descriptionList = listLexiconFiles(list[i].toString());
			for (int j=0; j < descriptionList.length; j++)
			{
				index++;
				String v = SpellingSupport.getDictionaryDir()+fileSeparator+list[i].toString()+fileSeparator+descriptionList[j];
				props.setProperty("MainLexicon"+new Integer(index).toString(), v+",file");
			}
		}

		props.setProperty("spellchecker.nb.main.lexicons", new Integer(index));
		mainCount = index;
    
		// User entries are written in list order, each path looked up by its displayed name in
		// userPaths and given the ",file" suffix.
		for (int i=0; i < userModel.size(); i++)
			props.setProperty("UserLexicon"+new Integer(i+1).toString(), userPaths.get(userModel.getElementAt(i).toString()).toString()+",file");
		userCount = userModel.size();
		props.setProperty("spellchecker.nb.user.lexicons", new Integer(userModel.size()));
	}


	/**
	 * Update the labels
	 */
	protected void updateLabels()
	{
		// Labels come from the static ResourceManager rather than the resources object stored by
		// setResources.
		addButton.setText(ResourceManager.getResourceString("preferences.spellchecker.add.in.dictionary"));
		removeButton.setText(ResourceManager.getResourceString("preferences.spellchecker.remove.from.dictionary"));
		mainBorder.setTitle(" "+ResourceManager.getResourceString("preferences.spellchecker.main.dictionaries")+" ");
		userBorder.setTitle(" "+ResourceManager.getResourceString("preferences.spellchecker.user.dictionaries")+" ");
		createButton.setText(ResourceManager.getResourceString("preferences.spellchecker.user.create"));
	}


	/**
	 * List the folders containing dictionaries from the lexicon main directory.
	 */
	protected String[] listLexiconFolders()
	{
		// Only direct subdirectories are returned; when the listing is null the result is an empty
		// array.
		File[] fileList = FileUtils.listChildren(new File(SpellingSupport.getDictionaryDir()));
		Vector vecStrList = new Vector();
		String[] strList;
		int n = 0;
		if (fileList != null)
		{
			for (int i = 0; i < fileList.length; i++)
			{
				if (fileList[i].isDirectory())
					vecStrList.addElement(fileList[i].getName());
			}
		}
		strList = new String[vecStrList.size()];
		for (int i=0; i < vecStrList.size(); i++)
		{
			strList[i] = (String)vecStrList.elementAt(i);
		}
		return(strList);
	}

	/**
	 * List the dictionary files (tlx or clx) of the given folder.
	 */
	protected String[] listLexiconFiles(String listName)
	{
		String[] fileList = new File(SpellingSupport.getDictionaryDir()+fileSeparator+listName).list();
		Vector vecStrList = new Vector();
		String[] strList;
		int n = 0;
		if (fileList != null)
		{
			for (int i = 0; i < fileList.length; i++)
			{
				// The suffix test is case-sensitive, so a file ending in ".TLX" is not listed; a
				// missing folder yields an empty array.
				if (fileList[i].endsWith(".clx") || fileList[i].endsWith(".tlx"))
					vecStrList.addElement(fileList[i]);
			}
		}
		strList = new String[vecStrList.size()];
		for (int i=0; i < vecStrList.size(); i++)
		{
			strList[i] = (String)vecStrList.elementAt(i);
		}
		return(strList);
	}
    
	/**
	 * Indicate whether a main lexicon stored in the properties belongs to
	 * a folder that is not checked in the list. Returns false as soon as
	 * a stored path has no folder part.
	 */
	public boolean hasUnlistedMainLexicon()
	{
		PropertiesSource props = getProperties();
		int nbProperties = props.getPropertyAsInt("spellchecker.nb.main.lexicons");
		Object[] list =  mainList.getCheckedObjects();
		// Entries are checked in stored order, so a path without a folder part ends the scan even
		// when a later entry belongs to an unchecked folder.
		for (int i = 0; i < nbProperties; i++)
		{
			// get the property and retrieve the folder name
			String lexiconPath = props.getPropertyAsString("MainLexicon"+new Integer(i+1).toString());

			if (lexiconPath.lastIndexOf(fileSeparator) < 0)
				return(false);
    
			String lexiconName = lexiconPath.substring(0, lexiconPath.lastIndexOf(fileSeparator));

			if (lexiconName.lastIndexOf(fileSeparator) < 0)
				return(false);

			// The folder name is taken the same way as in loadMainLexicons, so it can be compared
			// with the checked folder names from the list.
			String lexiconDir = lexiconName.substring(lexiconName.lastIndexOf(fileSeparator)+1);
			boolean listed = false;
			for (int j=0; j < list.length; j++)
				if (list[j].equals(lexiconDir))
					listed = true;
			if (listed == false)
				return(true);
		}
		return(false);
	}
}
