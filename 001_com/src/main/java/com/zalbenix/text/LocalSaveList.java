package com.zalbenix.text;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.net.UrlUtils;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.xerces.util.URI;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  The LocalSaveList maps the local save directories to the orginal uri's of
 *  the documents.
 *  <p>
 *  Currently it saves the locations/names relative to the local save lists
 *  location but the actual URIs are kept absolute.
 */
public class LocalSaveList {


	/**
	 *  Loads a LocalSaveList according to the contents of 'savePath' file.<p>
	 *
	 *  If an error occurs it will
	 *  print a message (saying there is no LocalSave) to System.err and return
	 *  an empty list.
	 *
	 */
	public static LocalSaveList load(String baseDir, String savePath) {
		// Any failure, including a missing file or a parse error, falls back to an empty list, so
		// callers never receive null.
		try {
			// The JDK's own DOM builder: Xerces 2.4's DOM does not load on this Java.
			javax.xml.parsers.DocumentBuilderFactory p = javax.xml.parsers.DocumentBuilderFactory.newDefaultInstance();
			// External general and parameter entities are not fetched, so the list file is read
			// without resolving outside references.
			p.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
			p.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
			Document doc = p.newDocumentBuilder().parse(UrlUtils.normalizeUri(savePath));
			return new LocalSaveList(baseDir, savePath, doc);
		} catch (Exception e) {
			System.err.println(
				"No LocalSave info found: "
					+ savePath
					+ " ("
					+ e.getMessage()
					+ ")");
			return new LocalSaveList(baseDir, savePath);
		}
	}


	/**
	 * Maps each entry's 'dir' attribute to its element in doc. It holds only entries that passed
	 * the load checks or were added through addDir.
	 */
	private Hashtable entries = new Hashtable();
	private String baseDir;
	private String savePath;
	private Document doc;


	/**
	 *  Creates an empty LocalSaveList with 'baseDir' as root dierectory and
	 *  'savePath' as the file path to store/retrieve the list.
	 */
	private LocalSaveList(String baseDir, String savePath) {
		this.savePath = savePath;
		try {
			// The canonical form makes baseDir absolute. On failure the given string is kept as it
			// is.
			this.baseDir = new File(baseDir).getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			this.baseDir = baseDir;
		}

		// A new list is an empty 'autosave' document with version 1.0, which save() writes out as
		// it stands.
		// The JDK's own DOM: Xerces 2.4's DOM does not load on this Java.
		try {
			this.doc =
				javax.xml.parsers.DocumentBuilderFactory.newDefaultInstance()
					.newDocumentBuilder()
					.getDOMImplementation()
					.createDocument(
					null,
					"autosave",
					null);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		doc.getDocumentElement().setAttribute("version", "1.0");
	}


	/**
	 *  Creates a LocalSaveList with 'baseDir' as root dierectory and
	 *  'savePath' as the file path to store/retrieve the list.
	 */
	private LocalSaveList(String baseDir, String savePath, Document doc) {
		this.savePath = savePath;
		try {
			this.baseDir = new File(baseDir).getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			this.baseDir = baseDir;
		}
		Element el = doc.getDocumentElement();
		this.doc = doc;
		el.getFirstChild();

		// Walk through all entries
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				// get entry
				String dir = e.getAttribute("dir");
				if (dir == null || dir.length() == 0)
					continue;

				// Get file name
				String name = getChildAttribute(e, "main", "name");
				if (name == null || name.length() == 0)
					continue;

				// Uses the baseDir argument as given. For example, baseDir "/s", dir "a1" and name
				// "doc.xml" give "/s/a1/doc.xml".
				File f =
					new File(
						baseDir
							+ java.io.File.separator
							+ dir
							+ java.io.File.separator
							+ name);

				if (!f.exists() || !f.canRead() || !f.isFile()) {
					// The file has to already exist and it must be a regular
					// file.
					continue;
				}

				// store localSave dir -> Node
				entries.put(dir, n);
			}
		}
	}


	/**
	 *  Finds a single child with name 'childName', for node 'node'
	 */
	private Element findChild(Element node, String childName) {
		// getElementsByTagName searches all descendants, not only direct children, so a nested
		// match also counts. Zero or several matches give null.
		NodeList nodes = node.getElementsByTagName(childName);
		if ((nodes == null) || nodes.getLength() != 1)
			// Expect exactly one matching node
			return null;
		Node n = nodes.item(0);
		if ((n == null) || !(n instanceof Element))
			return null;
		return (Element) n;

	}


	/**
	 *  Gets an attribute of a named child node. Used to get the URL from the
	 *  'main' element.
	 */
	private String getChildAttribute(
		Element node,
		String childName,
		String attribute) {
		Element child = findChild(node, childName);
		if (child == null)
			return null;
		return child.getAttribute(attribute);
	}


	/**
	 *  Returns a map from 'publicId\nsystemId' keys to the URIs of the
	 *  locally saved files of entry 'dir'.
	 */
	public Hashtable getEntityMap(String dir) {
		// Get document node
		Node documentNode = (Node) getElement(dir);
		if (documentNode == null)
			return Encodings2.EMPTY_TABLE;

		Hashtable hash = new Hashtable();

		// Walk through all files
		for (Node entityChild = documentNode.getFirstChild();
			entityChild != null;
			entityChild = entityChild.getNextSibling()) {
			if (entityChild instanceof Element) {
				Element el = (Element) entityChild;

				// Get name
				if ("main".equals(el.getNodeName())
					|| "entity".equals(el.getNodeName())) {

					// Elements with an empty name get no mapping.
					String name = el.getAttribute("name");
					if (name == null || name.length() == 0) {}
					else {

						// to file ref
						File f =
							new File(
								baseDir
									+ java.io.File.separator
									+ dir
									+ java.io.File.separator
									+ name);

						// Get public and system ids
						String publicId = el.getAttribute("publicid");
						// Each key has the form publicId + '\n' + systemId; a missing public id
						// gives a key such as "\na.dtd".
						if (publicId == null)
							publicId = "";
						String systemId = el.getAttribute("systemid");
						if (systemId == null)
							systemId = "";

						// Convert to URI
						URI uri;
						try {
							uri = FileUtils.toUri(f);
						} catch (URI.MalformedURIException e) {
							continue;
						}

						// Insert system id mapping
						if (uri != null)
							hash.put(publicId + '\n' + systemId, uri);
					}
				}
			}
		}
		return hash;
	}


	/**
	 *  Returns the URI of the locally saved main file of entry 'dir',
	 *  relative to the directory of the save list file.
	 */
	public URI getFileUri(String dir) {
		Element e = getElement(dir);
		if (e == null)
			return null;

		// Get directory name
		String dirName = e.getAttribute("dir");
		if (dirName == null || dirName.length() == 0)
			return null;

		// Get file name
		String name = getChildAttribute(e, "main", "name");
		if (name == null || name.length() == 0)
			return null;

		// To URI
		try {
			// This resolves against the directory holding the save list file, not against baseDir
			// as getEntityMap does.
			File parents =
				FileUtils.getParentFile(
					new File(savePath));
			File file =
				new File(
					parents,
					dirName
						+ java.io.File.separator
						+ name);

			return FileUtils.toUri(file);
		} catch (URI.MalformedURIException e2) {
			e2.printStackTrace();
			return null;
		}

	}


	/**
	 *  Returns whether the file reffered to by 'dir' is a 'new' (unsaved)
	 *  document.
	 */
	public boolean isNew(String dir) {
		Element e = getElement(dir);
		if (e == null)
			return false;

		String s = e.getAttribute("new");
		if ((s == null) || !s.equals("true"))
			return false;

		return true;
	}


	/**
	 *  Returns the complete URI of an entry.
	 */
	public URI getUri(String dir) {
		Element e = getElement(dir);
		if (e == null)
			return null;

		// A new document has no original location, so the URI of its local file is returned
		// instead.
		if (isNew(dir))
			return getFileUri(dir);

		// Get URL string
		String uriStr = getChildAttribute(e, "main", "systemid");
		if (uriStr == null || uriStr.length() == 0)
			return null;

		// Create new URI from string
		try {
			return new URI(uriStr);
		} catch (URI.MalformedURIException ex) {
			ex.printStackTrace();
			return null;
		}

	}


	/**
	 *  Gets the public identifier for a certain entry reffered to by 'id'
	 */
	public String getPublicId(String id) {
		Element e = getElement(id);
		if (e == null)
			return null;
		String s = getChildAttribute(e, "main", "publicid");
		if (s.length() == 0)
			return null;
		return s;
	}


	public String getMethod(String id) {
		Element e = getElement(id);
		if (e == null)
			return null;
		String m = e.getAttribute("method");
		// An empty method, which setEntry writes when none is known, is reported as null.
		if ("".equals(m))
			return null;
		return m;
	}


	public String getTime(String id) {
		Element e = getElement(id);
		if (e == null)
			return null;
		return e.getAttribute("time");
	}


	/**
	 *  Gets the registered presentation name of the entry.
	 */
	public String getName(String id) {
		Element e = getElement(id);
		if (e == null)
			return null;
		return e.getAttribute("name");
	}


	/**
	 *  Get a list of all registered entry names.
	 */
	public Enumeration getKeys() {
		return entries.keys();
	}


	/**
	 *  Get the number of entries.
	 */
	public int getCount() {
		return entries.size();
	}


	/**
	 *  Returns true if dir is a valid entry
	 */
	public boolean hasDir(String dir) {
		// The null check is needed because Hashtable throws on a null key.
		return dir != null && entries.containsKey(dir);
	}


	/**
	 * Appends a 'file' element with an empty 'main' child and registers it without checking the
	 * disk; setEntry fills in the rest. A repeated sysId repoints the map to the new element, and
	 * the earlier element stays in the document.
	 */
	public void addDir(String sysId) {
		Element root = doc.getDocumentElement();
		Element documentElement = doc.createElement("file");
		root.appendChild(documentElement);
		documentElement.setAttribute("dir", sysId);
		documentElement.appendChild(doc.createElement("main"));
		entries.put(sysId, documentElement);
	}


	public URI resolveUri(
		String localSavePath,
		EntityBroker entityBroker,
		UniqueId streamUid)
		throws URI.MalformedURIException {
		// A known entry resolves to its saved main file. Otherwise the name is the file name of
		// the resolved system id, or "noname.xml" if that has none, or localSavePath + ".xml" when
		// there is no system id. For example "d3" with no system id gives baseDir/d3/d3.xml.
		if (hasDir(localSavePath))
			return new URI(getFileUri(localSavePath).toString());
		else {
			URI baseUri =
				new URI(
					FileUtils.toUri(new File(baseDir)),
					localSavePath + "/");
			String sysId = entityBroker.getResolvedSysID(streamUid);
			String filename;
			if (sysId != null && sysId.length() > 0) {
				filename = FileUtils.getFileName(sysId);
				if (filename == null || filename.length() == 0)
					filename = "noname.xml";
			} else {
				filename = localSavePath + ".xml";
			}
			return new URI(baseUri, filename);
		}
	}


	public Hashtable getLocalSaveUrls(
		String localSavePath,
		Hashtable sources,
		EntityBroker entityBroker) throws URI.MalformedURIException {
		Hashtable ret = new Hashtable();
		collectUrls(localSavePath, sources, ret, entityBroker);
		System.err
			.println("LocalSave : getLocalSaveURLs : ret :" + ret.toString());
		return ret;
	}


	private void collectUrls(
		String localSavePath,
		Hashtable sources,
		Hashtable urls,
		EntityBroker entityBroker)
		throws URI.MalformedURIException {
		URI baseUri =
			new URI(
				FileUtils.toUri(new File(baseDir)),
				localSavePath + "/");
		for (Enumeration e = sources.keys(); e.hasMoreElements();) {
			String filename = (String) e.nextElement();
			XmlDocumentSource src = (XmlDocumentSource) sources.get(filename);
			StreamableEntityDecl decl = src.getEntityDecl();

			String pid = decl.getPublicId();
			if (pid == null)
				pid = "";

			String sysid = entityBroker.getResolvedSysID(decl.getStreamUID());
			if (sysid == null)
				sysid = "";

			String key = pid + '\n' + sysid;
			// The first source seen for a key wins. Hashtable enumeration order is not fixed, so
			// among duplicates the winning file name is not fixed either.
			if (!urls.containsKey(key))
				urls.put(key, new URI(baseUri, filename));
		}
	}


	public void setEntry(
		String sysId,
		HistoryInfo historyInfo,
		EntityBroker entityBroker,
		UniqueId streamUid,
		Hashtable sources) {

		Element entryElement = getElement(sysId);
		if (entryElement == null)
			return;

		String name =
			historyInfo != null
				? historyInfo.getPresentationString()
				: "New Document";
		if (name == null)
			name = "New Document";

		// Because && binds tighter than ||, the entry is new when there is no historyInfo or when
		// both its system and public ids are empty.
		boolean isNew =
			historyInfo == null
				|| (historyInfo.getSystemID() == null
					|| historyInfo.getSystemID().length() == 0)
					&& (historyInfo.getPublicID() == null
						|| historyInfo.getPublicID().length() == 0);

		entryElement.setAttribute("name", name);
		entryElement.setAttribute(
			"method",
			historyInfo != null && historyInfo.getMethod() != null
				? historyInfo.getMethod()
				: "");
		entryElement.setAttribute("time", Encodings2.formatDate(new Date()));
		entryElement.setAttribute("new", isNew ? "true" : "false");

		Element redNode = findChild(entryElement, "main");

		String systemId = entityBroker.getResolvedSysID(streamUid);
		String filename;
		// A new document gets an empty systemid and the file name sysId + ".xml", which matches
		// the fallback in resolveUri.
		if (isNew) {
			systemId = "";
			filename = sysId + ".xml";
		} else {
			filename = FileUtils.getFileName(systemId);
		}

		redNode.setAttribute("name", filename);
		redNode.setAttribute("systemid", systemId);

		String publicId =
			historyInfo == null
				? ""
				: (historyInfo.getPublicID() != null
					? historyInfo.getPublicID()
					: "");
		redNode.setAttribute("publicid", publicId);

		// Update entities
		// Remove all old 'entity' elements.
		NodeList children = entryElement.getElementsByTagName("entity");
		// The NodeList is live, so each removal shrinks it and the loop ends when none are left.
		while (children.getLength() > 0)
			entryElement.removeChild(children.item(0));

		for (Enumeration e = sources.keys(); e.hasMoreElements();) {

			String localFilename = (String) e.nextElement();
			String entityFilename =
				FileUtils.getFileName(((URI) sources.get(localFilename))
					.toString());
			// Keys have the form 'publicId\nsystemId'
			int sep = localFilename.indexOf('\n');
			String entityPublicId = localFilename.substring(0, sep);
			String entitySystemId = localFilename.substring(sep + 1);

			// The source matching the main file is left out, because 'main' already records it.
			if (sameString(entityPublicId, publicId)
				&& sameString(entitySystemId, systemId))
				continue;

			// Add a new 'entity' element
			Element newEntry = doc.createElement("entity");
			entryElement.appendChild(newEntry);
			newEntry.setAttribute("name", entityFilename);
			newEntry.setAttribute("publicid", entityPublicId);
			newEntry.setAttribute("systemid", entitySystemId);
		}
	}


	private static final boolean sameString(String s1, String s2) {
		// This is true when both values are null or when they are equal.
		return s1 == s2
			|| (s1 != null && s1.equals(s2))
			|| (s2 != null && s2.equals(s1));
	}


	/**
	 *  Removes the entry 'sysId' and deletes its directory.
	 */
	public void removeDir(String sysId) {
		if (!hasDir(sysId))
			return;

		// The directory is deleted from disk right away, but the change reaches the list file only
		// when save() is called.
		String dirPath = baseDir + File.separator + sysId;
		FileUtils.deleteTree(new File(dirPath));

		Element entryElement = getElement(sysId);
		Element root = doc.getDocumentElement();
		root.removeChild(entryElement);

		entries.remove(sysId);
	}


	/**
	 *  Get an entry Element.
	 */
	private Element getElement(String dir) {
		return dir == null ? null : (Element) entries.get(dir);
	}


	/**
	 *  Saves the LocalSaveList.
	 */
	public void save() {
		try (FileWriter fw = new FileWriter(savePath)) {
			// This overwrites savePath. Errors are only printed and are not thrown.
			OutputFormat fmt = new OutputFormat(doc);
			fmt.setIndenting(true);
			fmt.setLineWidth(80);
			XMLSerializer ser = new XMLSerializer(fw, fmt);
			ser.serialize(doc);
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Could not save LocalSave list.");
		}
	}

}
