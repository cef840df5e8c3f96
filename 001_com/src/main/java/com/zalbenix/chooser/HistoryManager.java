/*
 * Keeps the list of history entries, stored as an XBEL bookmark file in the user's settings
 * directory; callers share one instance through setInstance and getInstance. The constructor picks
 * the file to load and then moves a file found under an old name to the current name. The
 * candidates are the current name, the old name, the old name in the home directory, and a
 * leftover ".new" file. Entries are held in order in a Vector and by id in an IntKeyTable;
 * loadEntries, addEntry and removeEntry keep both in step, with new ids from assignId.
 * markRecentlyUsed and removeEntry renumber the MRU values within one category, and
 * getEntriesByCategory returns that category sorted by them. save writes to a ".new" file and then
 * moves it over the history file.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.IntKeyTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Vector;

import javax.swing.JOptionPane;

public class HistoryManager {
	/**
	 * Null until setInstance is called; getInstance does not create one.
	 */
	static HistoryManager instance;
	
	public static HistoryManager getInstance () {
		return instance;
	}
	
	public static void setInstance (HistoryManager instance) {
		HistoryManager.instance = instance;
	}
	
	private static boolean debug = false;
		
	private static void logMessage(String msg) {
		System.err.println(msg);
	}

	private ResourcesSource resources;
	
	/**
	 * Appended to the history path for the temporary file save writes first, and checked at
	 * startup for a file left by a save that never finished.
	 */
	protected String newFileSuffix = ".new";
	
	/**
	 * Underlying URL address of this history file.
	 */
	private String historyUrl;
	
	/**
	 * Entries in insertion order; loadEntries drops equal duplicates and addEntry replaces an
	 * equal entry instead of adding a second.
	 */
	private Vector entries;
	
	/**
	 * Maps each entry's id to the entry; ids must be unique here, which assignId ensures.
	 */
	private IntKeyTable idTable;

	public HistoryManager(ResourcesSource resources) {
		this.resources = resources;

		File histFile = null;
		// Nonzero when the loaded file is not at the current name and must be moved there after
		// loading.
		int migrateHistory = 0;
		boolean dirExists = false;
		String historyDir = null;
		String fileSeparator = null;
		String histFileName = null;
		String oldHistFileName = null;
		
		// If anything here throws, dirExists stays false, so the lookup below is skipped and only
		// the ".new" fallback is tried.
		try {
			// file system access may throw, e.g. when access rights are missing
			historyDir = FileUtils.getSettingsDirectory("morphon");
			fileSeparator = System.getProperty("file.separator");
			histFileName = resources.getResourceAsString("history.file");
			oldHistFileName = resources.getResourceAsString("history.file.old");
			
			histFile = new File(historyDir);
			dirExists = histFile.exists();
		} catch (Throwable t) {
			System.err.println("Throwable thrown in HistoryManager(): " + t);
		}
		
		// Looks in order: current name, old name in the settings directory, old name in the home
		// directory; the first that exists is loaded.
		if (dirExists) {
			
			// try to read the new settings directory location
			histFile = new File(historyDir + fileSeparator + histFileName);
			if (histFile.exists()) {
				historyUrl = "file://localhost/"+histFile.getPath();
			} else {
				// try to read the old file name in the settings directory
				histFile = new File(historyDir + fileSeparator + oldHistFileName);
				if (histFile.exists()) {
					historyUrl = "file://localhost/"+histFile.getPath();
					migrateHistory = 1;
				} else {
					// try to read the very old location
					histFile = new File(System.getProperty("user.home")+fileSeparator+oldHistFileName);
					if (histFile.exists()) {
						historyUrl = "file://localhost/"+histFile.getPath();
						migrateHistory = 1;
					} else {
						historyUrl = null;
					}
				}
			}
		}
						
		// No history file was found or the directory is missing, so a temporary file from an
		// interrupted save is tried next.
		if (historyUrl == null) {
			historyUrl = "file://localhost/" + historyDir + fileSeparator
					+ histFileName + newFileSuffix; // look for the temporary save file
			
			if (File.separatorChar != '/') {
				historyUrl = historyUrl.replace(File.separatorChar, '/');
			}
						
			boolean exist0 = false;
			
			try {
				histFile = new File(historyDir + fileSeparator + histFileName + newFileSuffix);
				exist0 = histFile.exists();
			} catch (Throwable t) {
				System.err.println("Throwable thrown in HistoryManager(): " + t);
			}
			
			// Nothing to load: start with empty collections and keep the current-name URL for
			// later saves, returning before load and migration.
			if (!exist0) {
				historyUrl = "file://localhost/"+historyDir+fileSeparator+histFileName; // this now is the URL where we will save
				
								
				entries = new Vector ();
				idTable = new IntKeyTable();
				return;
			}
			
			// The temporary file is loaded and then moved to the current name like an old file.
			historyUrl = "file://localhost/"+histFile.getPath();
			migrateHistory = 1;
		}
		
		if (File.separatorChar != '/') {
			historyUrl = historyUrl.replace(File.separatorChar, '/');
		}
		
		if (entries == null) { 
			// we have not yet created the list, as we needed to know the correct location
			loadEntries();
		}
		
		/**
		 * migrate old history files to new location
		 */
		if (migrateHistory != 0) {				
			// historyUrl is set to the current name before the move, so later saves write there
			// even if the move fails.
			try {
				File oldHistFile = histFile;
				historyUrl = "file://localhost/" + historyDir + fileSeparator + histFileName;					
				FileUtils.move(oldHistFile, new File(historyDir + fileSeparator + histFileName));
			} catch (Exception ex) {
				logMessage("Exception while migrating hist file to new location: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Failing loads are printed and leave entries empty, since the Vector made here is only
	 * replaced when loadBookmarks returns.
	 */
	private void loadEntries() {
		entries = new Vector();
		idTable = new IntKeyTable ();
		try {			
			System.err.println("Loading bookmark from file " + historyUrl);
			entries = (new BookmarkParser(resources)).loadBookmarks(historyUrl);
						
			// After a duplicate at i is removed, i-- and n=i end the inner loop and the next
			// element is checked at the same index. For [A, B, A], i=2 matches n=0, the last A is
			// removed and the first is kept.
			for (int i=0;i<entries.size();i++) {
				HistoryInfo nextEntry = (HistoryInfo) entries.elementAt(i);
				for (int n=0;n < i;n++) {
					if (nextEntry.equals(entries.elementAt(n))) {
						entries.removeElementAt(i);
						i--;
						n=i;
					}
				}
			}
			// Ids read from the file are registered first, so the ids assigned in the next pass
			// skip all of them.
			for (int i=0;i<entries.size();i++) {
				HistoryInfo nextEntry = (HistoryInfo) entries.elementAt(i);
				if (nextEntry.getId() != -1) {
					idTable.putValue(nextEntry.getId(), nextEntry);
				}
			}
			for (int i=0;i<entries.size();i++) {
				HistoryInfo nextEntry = (HistoryInfo) entries.elementAt(i);
				if (nextEntry.getId() == -1)
					assignId(nextEntry);
			}
			
			if (debug) {
				logMessage("Loading bookmark file:" + historyUrl + " [ " + entries.size() + " item" + (entries.size()>1?"s":"") + " ]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Assigns the first free id, starting at the entry's hash code.
	 */
	private int assignId (HistoryInfo info) {
		// Starts at the entry's hash code and steps up to the first free key; for hash 42 with 42
		// and 43 taken, the id is 44.
		int id = info.hashCode();
		while (idTable.hasKey(id)) {
			id++;
		}
		info.setId(id); 
		idTable.putValue(id, info);
		
		return id;
	}
	
	/**
	 * Writes current list of entries out to file specified by historyUrl
	 */
	public void save() {
		OutputStream out = null;
		try {
			// write out to *.new file first, then move it over the history file
			String newHistFile = historyUrl+newFileSuffix;
			URL urlFile = new URL(newHistFile);
			// Written as a file: a file URL takes no output on Java 9 and later.
			out = new FileOutputStream(new File(urlFile.getFile()));
			
			OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
					
			
			w.write("<?xml version=\"1.0\"?>");
			w.write(FileUtils.getLineSeparator());
			w.write("<xbel version=\"1.0\">");
			w.write(FileUtils.getLineSeparator());
			w.write("\t<desc>Morphon XMLEditor bookmarks</desc>");
			w.write(FileUtils.getLineSeparator());
			w.write("\t<separator/>");
			w.write(FileUtils.getLineSeparator());

			for (int i = 0; entries != null && i < entries.size(); i++) {
				HistoryInfo info = (HistoryInfo) entries.elementAt(i);
				// Entries with neither a system ID nor a public ID are not written.
				if (info != null && (info.getSystemID() != null || info.getPublicID() != null)) {
					w.write(info.getBELRepresentation());
				}
			}
			w.write ("</xbel>");
			w.close();
			
			URL newNameURL = new URL(historyUrl);
			urlFile = new URL(newHistFile);
			File newFile = new File(urlFile.getFile());
			File oldFile = new File(newNameURL.getFile());
			FileUtils.move(newFile, oldFile);
			
		} catch (Throwable th) {
			th.printStackTrace();
			JOptionPane.showMessageDialog(null, historyUrl + FileUtils.getLineSeparator() + 
									resources.getResourceAsString("history.error.save") );
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}


	}

	/**
	 * Returns true for a new entry, false for null or when an equal entry was replaced; a
	 * replacement moves to the end of the list.
	 */
	public boolean addEntry(HistoryInfo info) {
		if (entries == null) entries = new Vector();
		if (info == null) return false;
		if (debug) {
			System.err.println("Attempt to add history info " + info);
		}
		// Searches from the end, so the most recently added equal entry is the one replaced.
		for (int i = entries.size() - 1; i >= 0; i--) {
			HistoryInfo snapshot = (HistoryInfo) entries.elementAt(i);
			if (snapshot != null && snapshot.equals(info)) {
				if (debug) {
					System.err.println(" -> history info already exists");
					System.err.println(" -> removing history " + snapshot);
					System.err.println(" -> adding history " + info);
				}
				entries.removeElement(snapshot);
				idTable.removeValue(snapshot.getId());
				entries.addElement(info);
				// An info without its own id takes over the replaced entry's id, so lookups by
				// that id still work.
				if (info.getId() == -1) // no id: it takes over the replaced entry's id
					info.setId(snapshot.getId());
				idTable.putValue(info.getId(), info);
				return false;
			}
		}
		if (debug) {
			System.err.println(" -> add history info " + info);
		}
		entries.addElement(info);
		
		// assign id
		int id = assignId(info);
		info.setId(id);
		
		return true;
	}

	/**
	 * The returned array is a copy of the list, but holds the same entry objects.
	 */
	public HistoryInfo[] getEntries() {
		if (entries == null) return new HistoryInfo[0];
		HistoryInfo[] rs = new HistoryInfo[entries.size()];
		for (int i = 0; i < rs.length; i++) {
			rs[i] = (HistoryInfo) entries.elementAt(i);
		}
		return rs;
	}
	
	/**
	 * Moves the entry to the front of its category and renumbers MRU from 1. With A=1, B=2, C=3,
	 * marking C gives C=1, A=2, B=3. An info not already in the list gets an MRU value but is not
	 * added to entries.
	 */
	public void markRecentlyUsed (HistoryInfo info) {
		if (info == null) return;
		Vector filteredEntries = getEntriesByCategory(info.getCategory());
		// mark most recently used
		int old = filteredEntries.indexOf(info);
		if (old != -1) {
			// Uses the stored entry equal to info, so the MRU value is set on the object kept in
			// the list.
			info = (HistoryInfo) filteredEntries.elementAt(old);
			filteredEntries.removeElementAt(old);
		}
		filteredEntries.insertElementAt(info, 0);
		for (int i = 0; i < filteredEntries.size(); i++) {
			((HistoryInfo) filteredEntries.elementAt(i)).setMRU(i + 1);
		}
	}
	
	/**
	 * Clears the entry's id and renumbers the rest of its category from 0 in MRU order.
	 */
	public void removeEntry (HistoryInfo info) {
		entries.removeElement(info);
		idTable.removeValue(info.getId());
		info.setId(-1);
		Vector filteredEntries = getEntriesByCategory(info.getCategory());
		for (int i = 0; i < filteredEntries.size(); i++) {
			((HistoryInfo) filteredEntries.elementAt(i)).setMRU(i);
		}
	}
	
	/**
	 * Insertion sort by MRU; the strict comparison keeps equal values in list order. For MRU
	 * values 3, 1, 2 the result is 1, 2, 3. category must not be null.
	 */
	public Vector getEntriesByCategory (String category) {
		Vector vec = new Vector ();
		Object other = null;
		for (int i=0;i < entries.size();i++) {
			HistoryInfo info = (HistoryInfo) entries.elementAt(i);
			if (info != null && category.equals (info.getCategory())) {
				int where = -1;
				for (int j=0;j < vec.size() && (where == -1); j++) {
					other = vec.elementAt(j);
					if (info.getMRU() < ((HistoryInfo) other).getMRU()) {
						// insert before the first entry with a higher MRU value
						where = j;
						vec.insertElementAt(info,where);
						break;
					}
				}
				if (where == -1) {
					vec.addElement(info);
				}
			}
		}
		return vec;
	}
		
	/**
	 * Searches from the end, so the latest matching entry wins.
	 */
	public HistoryInfo findBySystemId(String systemID) {
		if (systemID == null) return null;
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (systemID.equals(((HistoryInfo) entries.elementAt(i)).getSystemID()))
				return (HistoryInfo) entries.elementAt(i);
		}
		return null;
	}
	
	public HistoryInfo findByLocalId(String localID) {
		if (localID == null) return null;
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (localID.equals(((HistoryInfo) entries.elementAt(i)).getLocalID()))
				return (HistoryInfo) entries.elementAt(i);
		}
		return null;
	}
	
	/**
	 * Finds only entries registered in the id table by loading, adding or assignId.
	 */
	public HistoryInfo findById(int id) {			
		return (HistoryInfo) idTable.getValue(id);
	}
	
}
