/*
 * Writes the text of the held XMLSourceDocument, one character at a time, to an output chosen from
 * the editor settings. Both save paths read the broker, locale and id from the same settings and
 * send the text through writeDocument. acceptsNode writes to an output source that the broker
 * supplies for the id. editNode resolves a URI through the save list, writes to that URL and then
 * records the node's entry in the list. setDocument must be called before either path runs, and
 * getInstance hands out one shared instance.
 */
package com.zalbenix.xmleditor.sourceview;

import com.zalbenix.net.protocol.file.FileURLStreamHandler;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.LocalSaveList;
import com.zalbenix.text.NodeEditor;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import org.apache.xerces.util.URI;

public class SourceSaver implements NodeEditor {

  /**
   * Controls the diagnostic line printed at the start of each write.
   */
  private static boolean debugEnabled = false;

  /**
   * Source of the written text; it must be set through setDocument before a save, because
   * writeDocument reads from it without a check.
   */
  protected XMLSourceDocument document;

  protected static SourceSaver instance = null;

  /**
   * Creates the shared instance on the first call and returns the same one afterwards.
   */
  public static SourceSaver getInstance() {
    if (instance == null)
      instance = new SourceSaver();
    return instance;
  }

  public void setDocument(final XMLSourceDocument _document) {
    document = _document;
  }

  public boolean acceptsNode(EditorSettings editorConfig) throws IOException {

    try {
      EntityBroker entityBroker = editorConfig.getEntityResolverConfig();
      String encoding = editorConfig.getLocale();
      UniqueId sourceId = editorConfig.getCatalog();
      // The locale value is used as the writer's charset name, so a null value falls back to
      // UTF-8.
      if (encoding == null)
        encoding = "UTF-8";
      if (entityBroker == null)
        throw new IOException("No broker");
      // A disabled configuration saves nothing and returns false, but only after the broker check,
      // so a missing broker still throws.
      if (!editorConfig.isEnabled())
        return false;
      OutputSource bufferedOutputSource = entityBroker.saveEntity(sourceId);
      // If the broker gives no output for this id, nothing is written and the caller gets false.
      if (bufferedOutputSource == null)
        return false;
      OutputStreamWriter writer =
          new OutputStreamWriter(bufferedOutputSource.getOutputStream(), encoding);
      return writeDocument(writer);
    } catch (Exception e) {
      e.printStackTrace();
      GuiUtils.beep2();
      if (e instanceof IOException)
        throw (IOException) e;
      else
        return false;
    }
  }

  /**
   * Copies the document's reader into the writer, flushes, and closes the writer even when reading
   * fails, which releases the underlying stream. It returns true whenever no exception escapes.
   */
  protected boolean writeDocument(Writer writer) throws IOException {

    if (debugEnabled) {
      System.err.println("serializing main document");
    }
    try {
      Reader reader = document.getReader();
      int ch;
      while ((ch = reader.read()) != -1) {
        writer.write(ch);
      }
      writer.flush();
    } finally {
      writer.close();
    }
    return true;
  }

  public boolean editNode(final EditorSettings editorConfig, final LocalSaveList saveList,
      final String nodeId) throws IOException {

    try {
      EntityBroker entityBroker = editorConfig.getEntityResolverConfig();
      String encoding = editorConfig.getLocale();
      UniqueId sourceId = editorConfig.getCatalog();
      if (encoding == null)
        encoding = "UTF-8";
      if (entityBroker == null)
        throw new IOException("No broker");
      if (!editorConfig.isEnabled())
        return false;

      // The save list maps the node id to a URI, which is opened as a file URL output stream for
      // writing.
      URI uri = saveList.resolveUri(nodeId, entityBroker, sourceId);
      URL url = new URL(uri.toString());
      OutputStreamWriter writer =
          new OutputStreamWriter(FileURLStreamHandler.openOutputStream(url), encoding);
      boolean retval = writeDocument(writer);

      // The node id is added to the save list only once, before its entry is stored with the
      // chooser, broker, id and the node's current entity map.
      if (!saveList.hasDir(nodeId)) {
        saveList.addDir(nodeId);
      }
      saveList.setEntry(nodeId, editorConfig.getChooser(), entityBroker, sourceId,
          saveList.getEntityMap(nodeId));
      return retval;
    } catch (Exception e) {
      e.printStackTrace();
      GuiUtils.beep2();
      if (e instanceof IOException)
        throw (IOException) e;
      else
        return false;
    }

  }

}
