/*
 * Declares a serializer for EditorDocument content. It writes a whole document to an OutputStream
 * or Writer, writes a fragment, and writes single nodes, child lists, text runs and entity
 * references. It also manages the current Writer, the indentation step and a document's start and
 * end offsets. createWriter turns a stream and an encoding name into a Writer, and the stream
 * methods may throw UnsupportedEncodingException.
 */
package com.zalbenix.text;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public interface DocumentWriter {

  void writeChildren(EditorDocument doc, XmlElement[] list, Writer out) throws IOException;

  void writeNode(XmlElement elem, Writer out) throws IOException;

  void writeToStream(EditorSettings settings, EditorDocument defaultDocument, OutputStream os) throws IOException, UnsupportedEncodingException;

  void writeToWriter(EditorSettings settings, EditorDocument defaultDocument, Writer out) throws IOException, UnsupportedEncodingException;

  void writeFragment(EditorSettings settings, EditorDocument defaultDocument, OutputStream os) throws IOException, UnsupportedEncodingException;

  Writer getWriter();

  void setWriter(Writer writer); 

  void writeText(EditorDocument document, XmlElement element, int line, int pos1, boolean pretty) throws IOException;

  int getStartOffset(EditorDocument document);

  int getEndOffset(EditorDocument document);

  void setIndent(int newTabDelta);

  Writer createWriter(OutputStream os, String encoding) throws UnsupportedEncodingException;

  void writeEntity(String entityRef, String actualText) throws IOException;
  
}
