package com.zalbenix.xml.entityresolvers;

import com.zalbenix.chooser.OpenDialog;
import com.zalbenix.chooser.HistoryManager;
import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.BrowsePane;
import com.zalbenix.chooser.SaveDialog;
import com.zalbenix.chooser.SavePane;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.chooser.FileTypeRegistry;
import com.zalbenix.net.PluginRegistry;
import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.InterruptableTarget;
import com.zalbenix.utils.TemporaryFilesPool;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.utils.debug.DebugLog;
import com.zalbenix.xml.EntityNameListener;
import com.zalbenix.xml.catalog.CatalogManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.JOptionPane;

import org.apache.xerces.util.URI;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Dispatches the resolving of input sources and the saving of output sources
 * to the appropriate resolvers.
 * New instances are created with the createBroker() static method.
 */
public class EntityBroker implements EntityResolver,
				     EntityNameListener,
				     DTDHandler {

	/* THE TWO SPECIAL ENTITY RESOLVERS */
	CatalogEntityResolver catalogResolver =
		(CatalogEntityResolver)PluginRegistry.getCatalogResolver();
	/**
	 * Both casts run at construction, so a registry that returns a resolver of another type makes
	 * creating the broker fail with a ClassCastException.
	 */
	FileResolver          fileResolver    =
		(FileResolver         )PluginRegistry.getFileResolver();
	/* + the other entity resolvers */
	URLEntityResolver[] resolvers = PluginRegistry.getEntityResolvers();

	/** THE REGISTRY CONTAINING THE ENTITIES DATA, created in the constructor */
	private EntityResolverBase entityRegistry;

	/** Releases all structures and resolvers. */
	public void release() {
		// Release references to the shared resources
		resources			= null;
		parentFrame			= null;
		handler		= null;
		catalog 			= null;
		// Remove all references to the resolvers
		if (catalogResolver != null) {catalogResolver.deinstall();catalogResolver = null;}
		if (fileResolver != null)	{fileResolver.deinstall();fileResolver = null;}
		if (resolvers != null) {
			for (int i=0;i<resolvers.length;i++) 
				if (resolvers[i] != null) resolvers[i].deinstall();resolvers = null;
		}
		if (entityRegistry != null) {
			entityRegistry.reset();entityRegistry = null;}
		parentEntity	= null;
		currentEntity	= null;
		savedEntity 	= null;
	}
	
	/** Called by the GC: releases all structures */
	public	void finalize() throws Exception {
		// release() checks each resolver and the registry for null before using it, so it can run
		// here again after an explicit call.
		release();
	}

	/** Restores the context of the enclosing entity. */
	public void onEntityName(String entityName) {
		// Captured before the context moves, so getLastEntity() returns the entity that has just
		// ended.
		lastEntity = currentEntity;
		// An entity taken from the stack is popped, and the context moves to the new top, or to
		// the parent once the stack is empty.
		if (!entityStack.isEmpty()) {
			entityStack.pop();
			if (!ignoreHierarchy) {
				if (!entityStack.isEmpty()) {currentEntity = (EntityDefInfo)entityStack.peek();}
					 				   else  {currentEntity = currentEntity.getParent();}
			} else {
				DebugLog.writeLog(errorLevel,"SHOULD NEVER HAPPEN: ignoreHierarchy while using stack");
			}
		} else {
			// With ignoreHierarchy set and an empty stack, the context stays on the entity given
			// to setContextIgnoringHierarchy.
			if (!ignoreHierarchy) {currentEntity = currentEntity.getParent();}
		}

		// parentEntity always follows currentEntity and is null once the context has left the
		// root.
		if (currentEntity != null) parentEntity = currentEntity.getParent();
		else parentEntity = null;
	}

	/** Simple way to get the ID of a resolved entity. Uses lookupID(publicID,systemID,true) */
	public UniqueId resolveID(String publicID, String systemID) {
		// Only entities already marked as resolved are found here, so an entity that is declared
		// but not yet loaded gives null.
		return lookupID(publicID,systemID,true);
	}

	/** Simple way to get the ID of an entity below the root. 
	 *  @param requireResolution  TRUE to only look among the resolved entities */
	public UniqueId lookupID(	String publicID,
							String systemID,
							boolean requireResolution) {
		// The search always starts at the registry root, whatever the current context is.
		EntityDefInfo node = entityRegistry.getRoot();
		EntityDefInfo resolvedInfo = null;
		if (requireResolution) resolvedInfo = entityRegistry.findResolvedChild(node,publicID,systemID);
		else 				   resolvedInfo = entityRegistry.findChild(node,publicID,systemID);
		if (resolvedInfo != null) return resolvedInfo.getID();
		else					  return null;
	}

	/** Marks an entity as being resolved to a certain system ID */
	public void setEntityInfo(UniqueId entityID,
							  String publicID, String systemID,
							  String method ) {
		entityRegistry.resolve(entityID,publicID,systemID,method);
	}

	/** Returns the unique ID of the current entity. */
	public UniqueId getCurrentID() {
		if (currentEntity != null) return currentEntity.getID();else return null;
	}

	private boolean ignoreHierarchy = false; // remembers whether the last setContext ignored the hierarchy
	/** Resets the context to the given entity and clears the parent entity. */
	public void resetContextTo(UniqueId entityID) {
		try {
			ignoreHierarchy = false;
			// The flag is cleared before the lookup, so it stays cleared even when the lookup
			// throws and the context is left unchanged.
			currentEntity = entityRegistry.findNode(entityID);
			parentEntity = null;
		} catch (Exception e) {
			System.err.println("Harmless exception in EntityBroker.resetContextTo");
		}
	}

	/** Sets the context to the given entity and ignores the entity hierarchy
	 *  until the context is reset. */
	public void setContextIgnoringHierarchy(UniqueId entityID) {
		// The flag is set before the lookup, so it stays set even when the lookup throws.
		try {ignoreHierarchy = true;
			 currentEntity = entityRegistry.findNode(entityID);
		} catch (Exception e) {}
	}

	/** Returns the unique ID of the currentEntity. */
	public UniqueId getContextID() {return currentEntity != null ? currentEntity.getID() : null;}

	/** Returns the entity which was current at the last call to onEntityName(). */
	public EntityDefInfo getLastEntity() {return lastEntity;}
	
	/** Gets the input source of a history record (easier than resolve(recordinfo)). */
	public DelegatingInputSource resolveInput(HistoryInfo hinfo) throws IOException, SAXException {
		// resolveRecord only ever returns a DelegatingInputSource or null, so this cast holds.
		return (DelegatingInputSource)resolveEntityDefault(hinfo);
	}

	/**
	 * Normalizes the given system ID.
	 */
	private String escapeSystemId(String systemId) {
		return UrlUtils.normalizeUri(systemId);
	}

	/** Tries the catalog mapping, then the resolver of the given method, the resolver of the
	 *  parent entity, the file resolver and the other resolvers. */
	private DelegatingInputSource resolveFromResolvers(String publicId, String systemId, String method) {
		try {
			URL         resolved;
			DelegatingInputSource ins;

			// The catalog mapping replaces the system ID if one is found
			if (catalog != null) {
				// The catalog resolver is consulted only when a catalog manager was given at
				// creation.
				String newSysID = catalogResolver.findCatalogMapping(publicId, systemId);
				if (newSysID != null) systemId = newSysID;
			}
			
			// A system ID which is not a valid URI is resolved relative to the parent entity
			if (systemId != null && !UrlUtils.isValidUri(systemId)) {
				// First, we call the resolver that matches the method if it exists
				URLEntityResolver methodResolver = findResolverByMethod(method);
				DelegatingInputSource rval = null;
				URI cpURI;
				if (methodResolver != null) {
					cpURI = UrlUtils.toUri(systemId);
					// The resolver of the requested method gets the first try, with the relative
					// ID as it stands.
					if ((rval = resolveWith(methodResolver,publicId,cpURI)) != null) return rval;
				}
				
				// The resolver of the parent entity, or of the current entity if there is no parent
				EntityDefInfo parent = null;
				URLEntityResolver res = null;
				if (parentEntity != null) {
					parent = parentEntity;
					res = parent.getResolver();
				} else {
					parent = currentEntity;
					res = parent.getResolver();
				}
				
				if (res != null) {
					URI uRI = parent.getURI();
					// The relative ID is resolved against the parent's URI, so a parent at
					// "file:/docs/book.xml" with "ch1.xml" gives "file:/docs/ch1.xml". Any
					// exception inside this block falls through to the steps below.
					try {URI authURI = new URI(uRI,systemId);
						 // first, we check manually in the mapped entities
						 if ((ins = lookupMappedEntity(publicId,authURI)) != null) return ins;
						 // now we perform the standard lookup
						 if ((rval = resolveWith(res,publicId,authURI)) != null) return rval;
						 // Second attempt: resolve against the parent's system ID and try the file
						 // resolver, then the other resolvers, in registry order.
						 cpURI  = UrlUtils.toUri(parent.getSysID());
						 if (cpURI == null) systemId = UrlUtils.normalizeUri(systemId);
						 authURI = new URI(cpURI,systemId);
						 if ((rval = resolveWith(fileResolver,null,authURI)) != null) return rval;
						 else {
							 for (int i=0;i<resolvers.length;i++) {
								 if ((rval = resolveWith(resolvers[i],null,authURI)) != null) return rval;
							 }
						 }
					} catch (Exception e) {
						// the remaining ways are tried below
					}
				}
				
				// OK, maybe it's just a naked systemID!
				if (systemId != null) {
					// First, we call the resolver that matches the method if it exists
					URLEntityResolver methodResolver2 = findResolverByMethod(method);
					// Third attempt: the method's resolver is tried again, after the parent-based
					// attempts have failed.
					if (methodResolver2 != null) {
						cpURI = UrlUtils.toUri(systemId);
						if ((rval = resolveWith(methodResolver2,publicId,cpURI)) != null) return rval;
					}
				} 
				
				// Finally the system ID is tried as a file
				if (systemId != null) {
					// Last attempt: the system ID is turned into a file URL and given to the file
					// resolver alone.
					resolved = FileUtils.toUrl(systemId);
					DebugLog.logMessage("  STEP 4, trying as a file: "+UrlUtils.maskPassword(resolved.toString()));
					if (resolved != null) {
						cpURI = UrlUtils.toUri(resolved.toExternalForm());
						DebugLog.logMessage("  uri: "+UrlUtils.maskPassword(cpURI.toString()));
						return resolveWith(fileResolver,publicId,cpURI);
					}
				}

				// Null tells promptForEntity that every step failed, so it may ask the user.
				return null; // EVEN THE FILE RESOLVER COULD NOT FIND ANYTHING
			} else {// no system ID, or a system ID which is a valid URI
				// For an absolute or missing system ID the order is: mapped entities, the method's
				// resolver, the file resolver, then the other resolvers. The first non-null result
				// wins.
				URI cpURI = null;
				if (systemId == null) 	cpURI = null;
				else 					cpURI = UrlUtils.toUri(systemId);

				// first, we check manually in the mapped entities
				if ((ins = lookupMappedEntity(publicId,cpURI)) != null) return ins;

				// then the resolver that matches the method if it exists
				URLEntityResolver methodResolver = findResolverByMethod(method);
				if (methodResolver != null) {
					if ((ins = resolveWith(methodResolver,publicId,cpURI)) != null) return ins;
				}
				
				// then the file resolver and the other resolvers
				if ((ins = resolveWith(fileResolver,publicId,cpURI)) != null) return ins;
				else {
					for (int i=0;i<resolvers.length;i++) {
						if ((ins = resolveWith(resolvers[i],publicId,cpURI)) != null) return ins;
					}
				}
				
			}

			// Nothing was found
			return null;

		} catch (CancelException e) {
			// A cancellation by the user must reach the caller, while every other failure only
			// means "not found".
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/** Looks the entity up in the mapped entities table */
	private DelegatingInputSource lookupMappedEntity(String publicId, URI uri) {
		DelegatingInputSource rval = null;
		if (mappedEntities != null) {

			// The key is made of the public ID and the system ID
			String resolvedSysId = uri == null ? "" : uri.toString();
			if (publicId == null) publicId = "";
			String key = publicId+'\n'+resolvedSysId;
			if (mappedEntities.containsKey(key)) {
				URI localURI = (URI)mappedEntities.get(key);
				// an entry mapped to null forbids the use of an alternate resolver
				if (localURI == null) return null;
				
				// A mapped entry is always loaded by the file resolver, without the public ID.
				rval = resolveWith(fileResolver,null,localURI);
				if (rval != null) {
					 // the entity keeps the mapped system ID rather than the local one
					 currentEntity.setResolvedID(resolvedSysId);
					 currentEntity.setURI(uri);
					 rval.setSystemId(resolvedSysId);
				}
			}
		}
		return rval;
	}

	/** Tries to resolve cpURI with the given entity resolver. RETURNS: null if resolving failed. */
	private DelegatingInputSource resolveWith(URLEntityResolver resolver, String publicID, URI cpURI) {
		try {
			InputSource s;
			// an empty path is replaced by the root path
			if (cpURI != null && (cpURI.getPath() == null || cpURI.getPath().length() == 0))
				cpURI.setPath("/");

			String systemID = cpURI == null ? null : cpURI.toString();
			s = resolver.resolveEntity(publicID,systemID);
			if (s == null) {
				return null;
			}

			DelegatingInputSource rval = new DelegatingInputSource(s);
			rval.setSystemId(systemID);
			// The base system ID carries the resolver method name, and resolveRecord copies it
			// back into the history record.
			rval.setBaseSystemId(resolver.getMethod());
			// The result is recorded on currentEntity, so callers must set the context before
			// resolving.
			setResolvedEntity(currentEntity,cpURI,resolver,rval.getTracker(),systemID);
			return rval;
		} catch (SAXException e) { 
			// Read and parse failures count as "not found", so the caller goes on to the next
			// resolver.
			e.printStackTrace(); return null; 
		} catch (IOException e)	{ 
			e.printStackTrace(); return null; 
		}
	}

	/** Implementation of the EntityResolver interface */
	public InputSource resolveEntity(String publicID, String systemID)
											throws IOException, SAXException {
		// Prompting happens only when isInteractive() holds, which also needs a parent frame and
		// resources.
		return resolveEntityOrPrompt(publicID,systemID,isInteractive());
	}

	/** interactive variant of resolveEntity */
	public InputSource resolveEntityOrPrompt(String publicID, String systemID, boolean doPrompt)
									throws IOException, SAXException {
		return resolveEntityWithPublic(publicID,systemID,null,doPrompt);
	}
	
	/** variant, specifying the resolver method */
	public InputSource resolveEntityWithPublic(String publicID, String systemID, String method, boolean doPrompt)
									throws IOException, SAXException {
	    // Without a history record, category "0" is used for the dialog.
	    return promptForEntity(publicID, systemID, method, "0", doPrompt, null);
	}
	
	/** Hashtable of the mapped entities, taken from the backup map in recovery mode */
	private Hashtable mappedEntities = null;

	/* THE RESOURCES USED BY THE DIALOGS */
	private ResourcesSource resources;
	private Frame parentFrame;
	private InterruptableTarget handler;
	private CatalogManager catalog;
	
	/** does the same as the Java default access method, easier to use */
	public InputSource resolveEntityDefault(HistoryInfo hinfo) throws IOException, SAXException {
		return resolveRecord(hinfo,isInteractive());
	}

	/** Resolves a history record, prompting the user if asked to */
	public InputSource resolveRecord(HistoryInfo hinfo, boolean doPrompt) throws IOException, SAXException {
		// retrieve backup map if in recovery mode
		if (hinfo.isRecovery()) mappedEntities = hinfo.getBackupMap();
		
		// Outside recovery mode the mapped entities from an earlier recovery stay in effect.
		DelegatingInputSource rval = promptForEntity(hinfo.getPublicID(),hinfo.getFullSystemID(),
										 hinfo.getMethod(),hinfo.getCategory(),doPrompt,hinfo);
		if (rval != null) {
			// The method of the resolver that succeeded replaces the method stored in the record.
			if (rval.getBaseSystemId() != null) hinfo.setMethod(rval.getBaseSystemId());
		}
		return rval;
	}
	
	/**
	 * Tries to resolve the entity with the resolvers.
	 * If this fails and prompting is allowed, displays a dialog so that the user can
	 * choose the entity.
	 *
	 * Rem: the history record can be null
	 */
	private DelegatingInputSource promptForEntity(String publicID,
										  String id, String resMethod,
										  String category,
										  boolean doPrompt,
										  HistoryInfo inputRecord)
									throws IOException, SAXException {
		// Resolving with no context starts from the registry root. The entity current on entry
		// becomes the parent of the new one.
		if (currentEntity == null) currentEntity = entityRegistry.getRoot();
		parentEntity = currentEntity;

		// First part of the code tries to find the adequate entity data block.
		if (!entityStack.isEmpty()) {
			// While entities are stacked, the top entry is reused instead of creating a new node.
			currentEntity = (EntityDefInfo)entityStack.peek();
			parentEntity = currentEntity.getParent();
		} else {
			// try and search for an unparsed entity having that SystemID
			currentEntity = parentEntity.findUnparsedEntity(publicID,id);
			if (currentEntity != null) {
				parentEntity = currentEntity.getParent();
			} else {
				// Neither stacked nor a known unparsed entity: a new child node of the current
				// entity is created.
				currentEntity = new EntityDefInfo(parentEntity,publicID,id);
			}
		}
		
		DelegatingInputSource rval = resolveFromResolvers(publicID,id,resMethod);

		// has to reset current context to the preceding value
		// so that we can do another resolve
		if (ignoreHierarchy) currentEntity = currentEntity.getParent();
				
		if (rval != null) return rval;
		// Without prompting, failure gives null. With prompting, failure ends either in a resolved
		// choice or in the SAXException below.
		if (!doPrompt) 		  return null;

		// Now, this is the user's last chance. If he chooses an entity, this entity
		// will be marked as having had trouble.
		DelegatingInputSource rvalIS = null;

		try {
			String message = resources.getResourceAsString("entitybroker.notfound") + "\n";
			message += "System ID: [" + UrlUtils.maskPassword(id) + "]\n";

			if ((publicID != null) && !("".equals(publicID))) {
				message += "Public ID: [" + publicID + "]\n";
			}

			message += resources.getResourceAsString("entitybroker.alternate");

			JOptionPane.showMessageDialog(
				parentFrame,
				message);

			resources.getResourceAsString("entitybroker.specifyentity");
			BrowsePane[] openpanes = {
				new BrowsePane(
					resources,
					id == null || "".equals(id) ? "" : FileUtils.getFileName(id),
					PluginRegistry.getHelpers(false, resources, properties),
					category,
					false)};
			Dimension dialogSize = ChooserDialogs.getDialogSize(properties);
			OpenDialog bp = new OpenDialog(
					parentFrame,
					HistoryManager.getInstance(),
					resources.getResourceAsString("entitybroker.noentity"),
					openpanes,
					resources,
					dialogSize.width,
					dialogSize.height,
					0);
			if (inputRecord != null) bp.updateHistory(inputRecord);
			if (id != null && id.length() > 0) bp.setPendingSelection(id);
			boolean askagain = true;

			// A confirmed choice that still fails to resolve, or that throws, shows the dialog
			// again. Only cancelling leaves the loop.
			do {
				bp.show();
				ChooserDialogs.storeDialogSize(properties, bp.getSize());
				if (bp.isSuccess()) {
					askagain = true;
					HistoryInfo hR = null;
					try {
						bp.dispose();
						rvalIS =
							resolveFromResolvers(
								((hR = openpanes[0].getHistoryInfo())).getPublicID(),
								escapeSystemId(openpanes[0].getHistoryInfo().getSystemID()),
								openpanes[0].getMethod());
						if (rvalIS != null) {
							bp.dispose();
							// then we set resolved for the user dialog
							rvalIS.setResolved(true);
							// Entities picked by hand are flagged, so hadTrouble() reports them.
							currentEntity.setTrouble(true);
							currentEntity.setResolvedID(hR.getSystemID());
							currentEntity.setPubID(hR.getPublicID());
							return rvalIS;
						}
					} catch (Exception e) {
					}
				} else {
					// if cancel was requested
					bp.dispose();
					askagain = false;
					// reset to parent after querying the user
					currentEntity = parentEntity;
				}
			} while (askagain);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both the message and the nested CancelException carry the system ID with its password
		// masked.
		throw new SAXException(
			new StringBuffer()
				.append("error resolving ")
				.append(publicID)
				.append(":")
				.append(UrlUtils.maskPassword(id))
				.toString(), new CancelException(
				new StringBuffer()
					.append("error resolving ")
					.append(publicID)
					.append(":")
					.append(UrlUtils.maskPassword(id))
					.toString()));
	}
	
	/* THE SAVING ABILITIES TOO */
	/** The entity which has just been resolved */
	private EntityDefInfo savedEntity;

	/** This is called whenever an entity has been resolved in load mode. */
	private void setResolvedEntity(	EntityDefInfo node,URI resolvedID,
								   	URLEntityResolver resolver,UniqueId tracker, String systemID) {
		savedEntity = node;
		savedEntity.setResolved(systemID,resolvedID,resolver,tracker);
		// Registering under the tracker lets later findNode(tracker) calls reach this node.
		if (tracker != null) 	entityRegistry.putNode(tracker,savedEntity);
	}

	/** Returns the output source to save the given entity, asking the user for a target
	 *  if the entity has no resolver and whether to retry on errors. */
	public OutputSource saveEntity(UniqueId node) throws IOException {
		OutputSource rval;
		// handles the null case quickly
		if (node == null) return null;
		
		// A null ID gives null, while an ID unknown to the registry is an error.
		EntityDefInfo nodeDef = entityRegistry.findNode(node);
		if (nodeDef == null) {
			DebugLog.writeLog(errorLevel,"SHOULD NEVER HAPPEN. SAVE #1");
			throw new IOException("Nothing known about this entity");
		}

		String systemID = nodeDef.getResolvedID();

		URLEntityResolver resolver = nodeDef.getResolver();

		// backup entity before saving
		if (backupEnabled && resolver != null) {
			// The backup is made once, before any dialog or retry, and only when a resolver is
			// already known.
			resolver.backupEntity(nodeDef,backupSuffix);
		}

		boolean continueLoop = false;

		do {
			String errorMessage = "";
			try {
				// Without a resolver, the user picks a target. setEntityInfo then resolves the
				// node, and the loop repeats until a resolver is attached.
				while (resolver == null) {
					String category = nodeDef.getCategory();
					if (category == null) category = "0";

					int width = 0;
					int height = 0;
					// Without properties the dialog gets size 0 x 0.
					if (properties != null) {
						width  = properties.getPropertyAsInt("savediag.width");
						height = properties.getPropertyAsInt("savediag.height");
					}

					SavePane[] closePanes = {
						new SavePane(resources, resources
							    .getResourceAsString(FileTypeRegistry.getInstance().getLabelKeyFor(category)),
							    PluginRegistry.getHelpers(false, resources, properties),
							    category, false)};

					SaveDialog dialog = new SaveDialog(parentFrame,
							HistoryManager.getInstance(),
							resources.getResourceAsString("entitybroker.saveas"),
							closePanes,
							resources, width, height, false);

					dialog.show();

					if (properties != null) {
						Dimension ds = dialog.getSize();
						properties.setProperty("savediag.width" ,new Integer(ds.width));
						properties.setProperty("savediag.height",new Integer(ds.height));
					}

					// Cancelling the save dialog gives null rather than an error.
					if (!dialog.isSuccess()) return null;

					setEntityInfo(node, closePanes[0].getHistoryInfo().getPublicID(), 
										escapeSystemId(closePanes[0].getHistoryInfo().getSystemID()), 
										closePanes[0].getMethod());

					resolver = nodeDef.getResolver();
					systemID = nodeDef.getResolvedID();
				}

				rval = resolver.getOutputSource(nodeDef);
				if (rval != null) return rval;
				
				// A null output source is reported with the resolver's own reason.
				errorMessage = resolver.getReason();

			} catch (Exception e) {
				errorMessage = e.getMessage();
			}
			
			errorMessage = resources.getResourceAsString("entitybroker.save.error") + " : " + errorMessage + "\n" +
			               resources.getResourceAsString("entitybroker.save.error.retry");
			int choice = JOptionPane.showConfirmDialog(parentFrame, errorMessage,
						resources.getResourceAsString("entitybroker.save.error.title"),
  						JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

			// Closing the error dialog also counts as a retry; only "No" stops. A retry clears the
			// resolver, so the next pass always asks for a target again.
			continueLoop = (choice != JOptionPane.NO_OPTION);
			// force retrieval of the resolver again
			resolver = null;
		} while (continueLoop);
		return null;
	}
	
	/** Returns the resolver of the given method, or null if there is none */
	public URLEntityResolver findResolverByMethod(String method) {
		if (method == null) return null;
		// Names are compared without case. The file resolver wins over the catalog resolver, and
		// that over the others, in array order.
		if (fileResolver.getMethod().equalsIgnoreCase(method)) return fileResolver;
		else if (catalogResolver.getMethod().equalsIgnoreCase(method)) return catalogResolver;
		else {
			for (int i=0;i<resolvers.length;i++) {
				if (resolvers[i].getMethod().equalsIgnoreCase(method)) return resolvers[i];
			}
			return null;
		}
	}

	/** Returns the method name of the resolver used to load the given file ID. */
	public	String getResolverMethod(UniqueId ID) {
		EntityDefInfo fileDefinition = null;

		// Any entity without a known resolver is reported as "Unknown".
		if (ID == null) return "Unknown";
		fileDefinition = entityRegistry.findNode(ID);
		if (fileDefinition == null) return "Unknown";
		URLEntityResolver resolver = fileDefinition.getResolver();
		if (resolver != null) return resolver.getMethod();
		return "Unknown";
	}

	/** Returns the resolved system ID of the given entity */
	public	String getResolvedSysID(UniqueId ID) {
		EntityDefInfo fileDefinition = null;

		if (ID == null) return null;
		fileDefinition = entityRegistry.findNode(ID);
		if (fileDefinition == null) return null;
		return fileDefinition.getResolvedID();
	}

	/** Returns the public ID of the given entity */
	public	String getPublicID2(UniqueId ID) {
		EntityDefInfo fileDefinition = null;

		if (ID == null) return null;
		fileDefinition = entityRegistry.findNode(ID);
		if (fileDefinition == null) return null;
		return fileDefinition.getPublicID();
	}

	/** This will tell whether there was any trouble during the loading of an entity */
	public boolean hadTrouble(UniqueId ID) {
		EntityDefInfo fileDefinition = null;
		if (ID == null) return false;
		fileDefinition = entityRegistry.findNode(ID);
		if (fileDefinition == null) return false;
		return fileDefinition.hadTrouble();
	}

	/** Guesses a file name from the system ID of the given entity */
	public String getFileName(UniqueId ID) {
		EntityDefInfo fileDefinition = entityRegistry.findNode(ID);
		// An unknown ID gives placeholder text, while a known entity without a system ID gives
		// null.
		if (fileDefinition == null) return "<empty file>";
		String fileName = fileDefinition.getSysID();
		if (fileName == null) return null;

		try {
			// A system ID that is not a URI is used as is. Otherwise only its path is kept.
			URI URI = new URI(fileName);
			fileName = URI.getPath();
			if ('/' != File.separatorChar) {
				fileName = fileName.replace('/', File.separatorChar);
			}
		}
		catch (Exception use_as_is) {
		}

		// "/home/u/doc.xml" gives "doc.xml". A name ending in "/" is returned whole.
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar));
		if (slash != -1 && slash != fileName.length() - 1) fileName = fileName.substring(slash + 1);

		return fileName;
	}	

	/** This will return a tracked input source from a string. */
	public DelegatingInputSource createFromString(String content, String type) {
		try {
			if (content == null) content = "";
			// The string is encoded as UTF-8.
			DelegatingInputSource rval = new DelegatingInputSource(new InputSource(new ByteArrayInputStream(content.getBytes("UTF-8"))));
			// The node hangs under the root with no IDs and is found only through the tracker.
			EntityDefInfo definition = new EntityDefInfo(entityRegistry.getRoot(),null,null);
			definition.setID(rval.getTracker());
			definition.setCategory(type);
			entityRegistry.putNode(rval.getTracker(),definition);
			return rval;
		} catch (Exception e) {
			return null;
		}
	}

	public void setUsername(UniqueId tracker, String name) {
		// Unknown trackers are ignored.
		EntityDefInfo entityInfo = entityRegistry.findNode(tracker);
		if (entityInfo == null) return;
		entityInfo.setUsername(name);
	}

	public void setPassword(UniqueId tracker, String pass) {
		// Unknown trackers are ignored.
		EntityDefInfo entityInfo = entityRegistry.findNode(tracker);
		if (entityInfo == null) return;
		entityInfo.setPassword(pass);
	}

	///////////////////////////////////////
	// DTDHandler event need to be handled
	///////////////////////////////////////
	public void notationDecl(java.lang.String name, java.lang.String publicId, java.lang.String systemId) throws org.xml.sax.SAXException {
		// notation declarations are noted in an EntityDefInfo structure
		EntityDefInfo nDef = new EntityDefInfo(parentEntity,publicId,systemId);
		nDef.setName(name);
	}

	Stack entityStack = new Stack();

	/** Registers the unparsed entity if it is not known yet */
	public void unparsedEntityDecl(	java.lang.String name,
	               					java.lang.String publicId,
	               					java.lang.String systemId,
	               					java.lang.String notationName)
					   throws org.xml.sax.SAXException {
		// test for existence of already-parsed entity
		EntityDefInfo unparsedEntity = (name == null) ? null : (EntityDefInfo)unparsedEntities.get(name);
		// The first declaration of a name wins; later ones with the same name are dropped.
		if (unparsedEntity == null) {
			unparsedEntity = new EntityDefInfo(currentEntity,publicId,systemId);
			unparsedEntity.setName(name);
			unparsedEntities.put(name,unparsedEntity);
		}
	}

	private Hashtable unparsedEntities = new Hashtable();
	
	EntityDefInfo currentEntity;
	EntityDefInfo parentEntity;
	private EntityDefInfo lastEntity = null;
	
	private PropertiesSource properties;

	/** whether the broker may prompt the user */
	private boolean interactive = true;
	
	public void setInteractive(boolean isInteractive) {
		interactive = isInteractive;
	}

	public boolean isInteractive() {
		// Prompting needs both a parent frame and resources, whatever setInteractive was given.
		return interactive && parentFrame != null && resources != null;
	}

	private static TemporaryFilesPool cache; 
	
	static File getCacheFile() {
		try {
			// The pool is created lazily and is shared by all brokers. Null is returned on
			// failure.
			if (cache == null) cache = new TemporaryFilesPool(".entities");
			return cache.createTempFile();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static void setCacheFile(File cacheFile) {
		try {
			// Without a pool there is nothing to release.
			if (cache != null) cache.releaseFile(cacheFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void clearCache() {
		// The next getCacheFile or createBroker call creates a new pool.
		if (cache != null) cache.cleanUp();
		cache = null;
	}
	
	/** This is called to create a new instance of an Entity broker. */
	public static EntityBroker createBroker(ResourcesSource resources, 
								 Frame parentFrame, 
								 InterruptableTarget handler, 
								 com.zalbenix.xml.catalog.CatalogManager catalog, 
								 PropertiesSource properties) {
		if (cache == null) cache = new TemporaryFilesPool(".entities");
		return new EntityBroker(resources,parentFrame,handler,catalog,properties);
	}
	
	private EntityBroker() {}
	
	private EntityBroker(ResourcesSource resources, 
						 Frame parentFrame, 
				 		 InterruptableTarget handler, 
				 		 com.zalbenix.xml.catalog.CatalogManager catalog, 
				 		 PropertiesSource properties) {
	 	// Essential resources
		this.resources			= resources;
		this.parentFrame		= parentFrame;
		this.catalog			= catalog;
		
	 	// properties and handler must be assigned before the install calls below, because
	 	// installResolver reads the fields.
	 	entityRegistry			= new EntityResolverBase(properties,parentFrame,resources,handler,this);
		this.properties			= properties;
		this.handler	= handler;

		// Propagates essential resources
		fileResolver.install(properties, parentFrame, resources, handler);
		catalogResolver.install(properties, parentFrame, resources, handler);
		if (resolvers != null) {
			for (int i=0;i<resolvers.length;i++) 
				if (resolvers[i] != null) installResolver(resolvers[i]);
		}
	}
	
	/**
	 * A new resolver goes to the end, so it is tried after all existing ones.
	 */
	public void addResolver(URLEntityResolver slave) {
		if (slave != null) {
			if (resolvers != null) {
				URLEntityResolver[] t = new URLEntityResolver[resolvers.length+1];
				System.arraycopy(resolvers,0,t,0,resolvers.length);
				resolvers = t;
			} else resolvers = new URLEntityResolver[1];
			resolvers[resolvers.length-1] = slave;
			installResolver(slave);
		}
	}
	
	public void removeResolver(URLEntityResolver slave) {
		if (slave != null) {
			if (resolvers != null) {
				URLEntityResolver[] t = new URLEntityResolver[resolvers.length-1];
				for (int i=0;i<resolvers.length;i++) {
					if (resolvers[i].equals(slave)) {
						// removes it
						System.arraycopy(resolvers,0,t,0,i);
						System.arraycopy(resolvers,i+1,t,i,resolvers.length-(i+1));
						resolvers = t;
						break;
					}
				}
			}
			deinstallResolver(slave);
		}
	}

	/** Closes an entity by posting its entityClosed method */
	public void closeEntity(UniqueId ID) {
		EntityDefInfo entity = entityRegistry.findNode(ID);
		// Unknown or unresolved entities are ignored.
		if (entity != null && entity.getResolver() != null) entity.getResolver().entityClosed(entity);
	}

	private void deinstallResolver(URLEntityResolver resolver) {resolver.deinstall();}

	/**
	 * Only BaseEntityResolver subclasses receive the properties and resources. Other resolvers get
	 * the frame and handler only.
	 */
	private void installResolver(URLEntityResolver resolver) {
		if (resolver instanceof BaseEntityResolver) 
			((BaseEntityResolver)resolver).install(properties,parentFrame,resources,handler);
		else
			resolver.install(parentFrame, handler);
	}
	
	/** These are the props for enabling and customizing entity saving backup */
	private static boolean backupEnabled    = true;
	/**
	 * Static, so the backup settings apply to every broker.
	 */
	private static String  backupSuffix     = ".bak";
	
	private static final String fileSeparator		= System.getProperty("file.separator");
	private static final int warningLevel 			= DebugLog.registerSource("Broker.warning",1);
	private static final int errorLevel				= DebugLog.registerSource("Broker.error"  ,2);
	
	/** This will permit changing backupEnabled by user configuration */
	public static void setBackupEnabled(boolean setting) {EntityBroker.backupEnabled = setting;}
	
	/** This will permit easy setting the backup suffix depending on user configuration */
	public static void setBackupSuffix(String setting) {EntityBroker.backupSuffix = setting;}
}
