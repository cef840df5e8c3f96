/*
 * Writes an EditorDocument and its external entities to output streams, either to their
 * broker-resolved locations through acceptsNode or into a local save directory through editNode.
 * Every save path reads the document field of the shared singleton, so setDocument must come
 * first. acceptsNode picks entities with getEntitiesToSave, which uses a dirty-check property, the
 * edits since the last save, or a user dialog. Both paths then hand the entities to
 * serializeExternalEntities, which redirects the document's DocumentWriter to each entity's stream
 * in turn.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.net.protocol.file.FileURLStreamHandler;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.text.DocumentWriter;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.LocalSaveList;
import com.zalbenix.text.NodeEditor;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.TextEditsEvent;
import com.zalbenix.text.XmlDocumentSource;
import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.dialogs.UnsavedChangesDialog;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Element;

import org.apache.xerces.util.URI;

/**
 * A class to handle the saving of the document and of
 * its streamed external entities.
 */
		
public class DocumentSaver implements NodeEditor {
  /**
   * The document every save method works on; it must be set through setDocument before any save
   * runs.
   */
  protected EditorDocument document;
	protected static DocumentSaver instance = null;

  	/**
  	 * Creates the single shared instance on the first call, so all callers share its document
  	 * field.
  	 */
  	public static DocumentSaver getInstance() {
  	 if ( instance == null ) {
  	   return instance = new DocumentSaver();
  	 } else {
  	  return instance;
  	 }
  	}


  /** Sets the document to be saved.
   */
  public void setDocument(EditorDocument doc) {
    this.document = doc;
  }

  /** Saves the document, if enabled in the settings, and the external entities
   * that need saving.
   */
  public boolean acceptsNode(EditorSettings settings) throws IOException {
    // Any failure is logged with a beep; IOExceptions are rethrown and any other exception becomes
    // a false result.
    try {
      EntityBroker resolver=settings.getEntityResolverConfig();
      // Without an entity broker no output location can be resolved, so saving fails as an
      // IOException.
      if (resolver == null) throw new IOException("No broker");
      // This step also resets the settings' enabled flag, which decides whether the main document
      // is written next. A null table still allows that write, but it makes the entity step return
      // false.
      Hashtable undoEvents=getEntitiesToSave(DocumentContexts.findIdByDocument(document.getViewState()),
                                              settings);
      OutputStream out;
      DocumentWriter writer=document.getEditContext();

      if(settings.isEnabled()) {
        // Create the OutputStream
        OutputSource source=resolver.saveEntity(settings.getCatalog());
        if (source != null) {
          out=source.getOutputStream();
          try {
            writer.writeToStream(settings, document, out);
            out.flush();
          } finally {
            out.close();
          }
        }
      }
      // urls is null here, so each entity goes to the output source its broker resolves.
      return serializeExternalEntities(writer, settings, undoEvents, null);
    } catch (Exception exc) {
      exc.printStackTrace();
      GuiUtils.beep2();
      if (exc instanceof IOException ) throw (IOException) exc;
      else return false;
    }
  }

  /** Saves the document and all its external entities to the local save
   * directory <code>localSaveDir</code> and records them in the local save list.
   */
  public boolean editNode(EditorSettings settings, LocalSaveList localSaveList, String localSaveDir) throws IOException {
    try {
      EntityBroker resolver=settings.getEntityResolverConfig();
      if (resolver == null) throw new IOException("No broker");
      UniqueId catalog=settings.getCatalog();
      // Every external entity is saved here, not only the modified ones.
      Hashtable exts=getExternalEntities();
      DocumentWriter writer=document.getEditContext();
      URI url= localSaveList.resolveUri(localSaveDir, resolver, catalog);
      // serializeExternalEntities looks these local URIs up by public id, a newline and the
      // resolved system id.
      Hashtable urls=localSaveList.getLocalSaveUrls(localSaveDir, exts, resolver);
      OutputStream out=FileURLStreamHandler.openOutputStream(new java.net.URL(url.toString()));
      try {
        writer.writeToStream(settings, document, out);
        out.flush();
      } finally {
        out.close();
      }
      boolean saved=serializeExternalEntities(writer, settings, exts, urls);
      // The directory and entry are recorded only when every entity was written.
      if(saved) {
        if(!localSaveList.hasDir(localSaveDir)) {
          localSaveList.addDir(localSaveDir);
        }
        localSaveList.setEntry(localSaveDir, settings.getChooser(), resolver, catalog, urls);
      }

      return saved;
    } catch (Exception exc) {
      exc.printStackTrace();
      GuiUtils.beep2();
      if (exc instanceof IOException ) throw (IOException) exc;
      else return false;
    }
  }

  /**
   * Writes each entity that has a stream id to its own stream, taken from the broker when urls is
   * null and from urls otherwise. It returns false at the first failure, and entities written
   * before that stay saved; a null exts disables the settings and returns false.
   */
  public boolean serializeExternalEntities(DocumentWriter writer, EditorSettings settings, Hashtable exts, Hashtable urls) {
    EntityBroker resolver=settings.getEntityResolverConfig();

    if(exts==null) {
      settings.setEnabled(false);
      return false;
    }
    for(Enumeration e=exts.elements(); e.hasMoreElements(); ) {
      XmlDocumentSource entity=(XmlDocumentSource) (e.nextElement());
      StreamableEntityDecl ent= entity.getEntityDecl();

      if (ent.getStreamUID() != null) {
        int start=writer.getStartOffset(document);
        OutputStream out = null;
        try {
          if (urls==null) {
            OutputSource source=resolver.saveEntity(ent.getStreamUID());
            if (source != null) {
               out=source.getOutputStream();
            }
          } else {
            String s= resolver.getResolvedSysID(ent.getStreamUID());
            // Missing ids become empty strings, so a null public id with the resolved system id
            // a.dtd gives the key of a newline followed by a.dtd.
            if( s == null) s="";
            String p= ent.getPublicId();
            if( p == null) p="";
            URI url = (URI) urls.get(p + '\n' + s);
            out=FileURLStreamHandler.openOutputStream(new java.net.URL(url.toString()));
          }
          int count=entity.getElementCount();
          java.io.Writer localWriter=null;
          // The writer is shared with the main document, so its current target is kept here and
          // restored in finally.
          Writer previousWriter=writer.getWriter();
          try {
            localWriter=writer.createWriter(out, ent.getEncoding());
            writer.setIndent(writer.getEndOffset(document));
            boolean	pureXml=!NodeUtils.hasLeafChild(entity);

            writer.setWriter(localWriter);

            // Writes the XML-header for non - UTF-8 files
            if(!"UTF-8".equals(ent.getEncoding())) writer.writeEntity(ent.getXMLVersion(), ent.getEncoding());
            for (int i=0;i<count;i++) {
              XmlElement node=(XmlElement) (entity.getElement(i));
              writer.writeText(document, node, 0, start, pureXml);
            } //for node in entity

            localWriter.flush();
          } finally {
            writer.setWriter(previousWriter);
            if (localWriter != null) localWriter.close();
            else if (out != null) out.close();
          }
          ent.setSaved(true);
          settings.setEnabled(true);
        } catch (Exception exc) {
          exc.printStackTrace();
          System.err.println("Exception exc in serializeExternalEntities: " + exc);
          return false;
        }
      }
    } // for entity in external entities
    return true;
  }


    /**
     * Maps the name of each external entity that has a non-null editor view to that view, whether
     * or not it was modified.
     */
    protected Hashtable getExternalEntities() {
    Hashtable h=new Hashtable();
    XmlDocumentSource entity;
    // Collects the external entities of the document.
    for(Enumeration e=document.getEntityStore().getEntityNames(); e.hasMoreElements(); ) {
      StreamableEntityDecl ent=(document.getEntityStore().getEntity((String)e.nextElement()));
      if(ent.isExternal()) {
        entity=document.createEditorView(ent);
        if(entity!=null) {
          h.put(entity.getName(), entity);
        } // entity!=null
      }
    }
    return h;
  }



  /**
   * Keeps the first entry per name; a null entity is recorded under the marker key <DOCUMENT>.
   */
  protected static void addEntity(XmlDocumentSource entity, Hashtable h) {
    if(entity!=null) {
      if(h.get(entity.getName())==null) {
        h.put(entity.getName(), entity);
      }
    } else {
      // Marks the document itself as changed.
      if(h.get("<DOCUMENT>")==null) {
        h.put("<DOCUMENT>", "<DOCUMENT>");
      }
    }
  }



  /**
   * Maps each edit's root elements to their enclosing blocks, so several edits in one entity give
   * a single entry; items that are not TextEditsEvent are only reported.
   */
  protected static Hashtable collectEntities(Enumeration e) {
    Hashtable h=new Hashtable();
    Object o;
    Element[] found;
    while (e.hasMoreElements()) {
      o=e.nextElement();
      if (o instanceof TextEditsEvent) {
        found=((TextEditsEvent) o). getRoots();
        for(int i=0; i<found.length; i++) {
          addEntity(NodeUtils.findEnclosingBlock((XmlElement) found[i]), h);
        }
      } else {
        System.err.println("UNKNOWN EVENT in serializeExternalEntities " + o.getClass().getName());
      }
    }
    return h;
  }

  /**
   * Returns the entities to save and sets the settings' enabled flag according to the checkdirty
   * property. The force value returns every external entity, check returns the entities touched
   * since the last save, and any other value asks the user. Returns null for id -1, a failed edit
   * lookup or an empty selection.
   */
  protected Hashtable getEntitiesToSave(int id, EditorSettings settings) {

	// used as placeholders:
    Hashtable entitiesToSave=null;
    Enumeration events2Save=null;

    document.refresh();
    Hashtable sharedTable = Encodings2.table;
    String doCheckDirty = 
		document.getProperties().getPropertyAsString(
    	  "xmleditor.ini.savedoc.checkdirty");

    if ("xmleditor.ini.savedoc.checkdirty.force".equals(doCheckDirty)) {
      // forced: all external entities are saved
      settings.setEnabled(false);
      entitiesToSave = getExternalEntities();
    } else {
      // With id -1 there is no edit list to look up, so nothing is returned.
      if (id == -1) return null;
    	try {
        // the edits since the last save
      events2Save=DocumentContexts.getUndoableEditsSinceSave(id);
    	} catch (DocumentContextException exc) {
    	  return null;
    	}
      // collect the entities changed by these edits
      entitiesToSave = collectEntities(events2Save);
    	// Removing the marker tells whether edits touched the document outside any entity, and it
    	// leaves only entity names in the table.
    	boolean externalsModified=(entitiesToSave.remove("<DOCUMENT>")!=null);
    	boolean currentValueIsDirty = entitiesToSave.size() > 0;
    	boolean docModified = document.getLayoutEngine().isModified();
    	// True when the document itself was edited, when the layout engine reports a change, or
    	// when the settings were already enabled.
    	boolean modifiedContext=externalsModified | (docModified || settings.isEnabled());
      if ("xmleditor.ini.savedoc.checkdirty.check".equals(doCheckDirty))  {
		// In check mode the flag becomes the opposite of modifiedContext, so any change found
		// leaves it false.
		settings.setEnabled(!modifiedContext);
	  } else {
        Hashtable externalEntities = getExternalEntities();
        Hashtable cd=new Hashtable();
        // externalEntities is the complete list from the document; entitiesToSave holds the modified ones
        for(Enumeration dc=externalEntities.keys(); dc.hasMoreElements(); ) {
          String name=(String) (dc.nextElement());
          // Each external entity maps to TRUE if an edit touched it and to FALSE otherwise, while
          // the document key maps to modifiedContext; the dialog is built from this table.
          cd.put(name, (entitiesToSave.get(name)!=null) ? Boolean.TRUE : Boolean.FALSE);
        }
        String key=ResourceManager.getInstance().getResourceAsString("savemanager.documentkey");
        cd.put(key, modifiedContext ? Boolean.TRUE : Boolean.FALSE);
        UnsavedChangesDialog dlg=new UnsavedChangesDialog(cd);
        dlg.show();
        Vector mods=dlg.getCheckedLabels(); // names checked in the dialog
        if(mods.size()==0) return null;
        settings.setEnabled(settings.isEnabled());
        // Rebuilt from the checked names only; checking any item, whether an entity or the
        // document, clears the enabled flag.
        entitiesToSave=new Hashtable();
        for(Enumeration me=mods.elements(); me.hasMoreElements(); ) {
          String me2=(String) (me.nextElement());
          if(me2!=key) {
            entitiesToSave.put(me2, externalEntities.get(me2));
            settings.setEnabled(false);
          } else if(me2==key) {
        	  settings.setEnabled(false);
          }
        }
      }
    }
    return entitiesToSave;
  }
}
