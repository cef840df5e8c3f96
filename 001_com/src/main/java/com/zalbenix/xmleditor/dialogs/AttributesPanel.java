/*
 * Wraps a non-modal AttributeDialog in a panel and forwards editor events to it. Construction
 * builds the inner dialog, sets its labels and applies its column widths. Later, locale changes
 * relabel it, look-and-feel changes refresh the component tree, and commit requests flush its
 * pending edits; the per-document request flushes only when the edited element belongs to that
 * document. The inner dialog held in attributesPanel is the state every method works on.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.dialogs.attributedialog.AttributeDialog;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.model.SaveManager;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

public class AttributesPanel extends JPanel implements LocaleListener, UILafActionListener, SaveManager.PendingEventsListener {
  protected final static boolean DEBUG = false;
  protected final static EmptyBorder defaultBorder = new EmptyBorder(5, 5, 5, 5);

  protected JButton closeButton;
  protected Frame owner;
  protected AttributeDialog attributesPanel;

  public AttributesPanel(Frame owner) {
    this.owner = owner;

    setLayout(new BorderLayout());
    // constructAttributesPanel assigns the attributesPanel field, so it must run before the two
    // calls below that dereference it.
    add(constructAttributesPanel(), BorderLayout.CENTER);

    setLocalizedResources();
    setSize(getPreferredSize());
    attributesPanel.applyColumnWidths();
    
  }

  final static Dimension zeroSize = new Dimension(0, 0);

  /**
   * A zero minimum lets an enclosing layout shrink this panel away entirely; the one shared
   * Dimension is returned to every caller.
   */
  public Dimension getMinimumSize() {
    return zeroSize;
  }

  public void checkForCommitValues() {
    attributesPanel.commitPending();
  }

  public void closeDiag() {
    attributesPanel.commitPending();
  }

  protected JPanel constructAttributesPanel() {
    attributesPanel = new AttributeDialog(owner, false, XmlEditorSettings.getInstance(), ResourceManager
        .getInstance());
    return attributesPanel;
  }

  public AttributeDialog getAttributesPanel() {
    return attributesPanel;
  }

  public String getHelpID() {
    return "editing.showattributes";
  }

  public void localeChanged(LocaleEvent event) {
    setLocalizedResources();
  }

  public void setLocalizedResources() {
    attributesPanel.updateLabels();
  }

  public void beforeLAFAction() {
  }

  public void afterLAFAction() {
    SwingUtilities.updateComponentTreeUI(this);
    validate();
  }

  public void commitPendingEvents(Document doc) {
    AttributeDialog attributesPanel = getAttributesPanel();
    if (attributesPanel == null) {
      return;
    }
    // Commits only when the element being edited belongs to the given document; with no panel or
    // no element there is nothing to flush.
    if (attributesPanel.getElement() == null) {
      return;
    }
    if (attributesPanel.getElement().getDocument() != doc) {
      return;
    }
    attributesPanel.commitPending();
  }

  /**
   * Passes the filter on to the attributes panel.
   */
  public void setFilter(Filter filter) {
    AttributeDialog attributesPanel = getAttributesPanel();
    if (attributesPanel == null) {
      return;
    }
    attributesPanel.setFilter(filter);
  }
}
