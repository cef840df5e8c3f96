/*
 * Paints highlights for a set of XmlElements through a TreeViewLayout, once attached to an
 * AbstractXMLEditorPane.
 */
package com.zalbenix.text;

import com.zalbenix.text.views.TreeViewLayout;

import java.awt.Graphics;
import java.awt.Shape;

public interface HighlightPainter {
  
  void detach(AbstractXMLEditorPane editor);
  
  void attach(AbstractXMLEditorPane editor);
  
  void paintHighlights(Graphics g, Shape aShape, XmlElement[] nodes, TreeViewLayout view);
  
}
