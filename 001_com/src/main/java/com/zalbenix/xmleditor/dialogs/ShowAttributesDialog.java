/*
 * Dialog that wraps an AttributeDialog panel with a Close button. Pending attribute edits are
 * committed when Close is pressed, when the window closes, on checkForCommitValues, and when
 * SaveManager asks for pending events of the document the panel is showing. The constructor must
 * build the panel before setLocalizedResources, which dereferences both closeButton and
 * attributesPanel.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.dialogs.attributedialog.AttributeDialog;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.xmleditor.model.SaveManager;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

/**
 * Dialog showing the attributes panel with a close button.
 */
public class ShowAttributesDialog extends HelpEnabledDialog implements SaveManager.PendingEventsListener {

    public ShowAttributesDialog(Frame parent, boolean modal) {
        // The dialog itself has no owner window; the parent is kept in owner and handed to the
        // attributes panel.
        super(null, ResourceManager.getResourceString("showattributes.dialogtitle"), modal);
        owner = parent;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(constructAttributesPanel(), BorderLayout.CENTER);
        setLocalizedResources();
        
        // Preferred size equals the minimum size, fixed at 640x500.
        setSize(getPreferredSize());
        pack();
        attributesPanel.initColumns();
        
        attributesPanel.installEscapeHandler(this);
		// Closing the window by any route commits pending edits after it has been disposed.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent we) {
				attributesPanel.commitPending();
			}
		});
    }
    
    public Dimension getMinimumSize() {
        return new Dimension(640, 500);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

	public void checkForCommitValues() {
		attributesPanel.commitPending();
	}
    
    public void closeDiag() {
		attributesPanel.commitPending();
		dispose();
	}
    
	protected JPanel constructAttributesPanel() {
		attributesPanel = new AttributeDialog(owner,XmlEditorSettings.getInstance(),ResourceManager.getInstance());
	
		closeButton = new JButton();
	    // Enter triggers Close, which commits and then disposes.
	    getRootPane().setDefaultButton(closeButton);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDiag();
			}
		});
		attributesPanel.addButton(closeButton);
		
		return attributesPanel;
	}
    
	public AttributeDialog getAttributesPanel() {
		return attributesPanel;
	}
    
	public String getHelpID() {
    	return "editing.showattributes";
	}

    /**
     *  Locale changed.
     */
    public void setLocalizedResources() {
     	// Help is unbound while the title, button text and panel labels are relabelled for the new
     	// locale, then bound again.
     	disableHelpInfo();
        setTitle(ResourceManager.getResourceString("showattributes.dialogtitle"));
        closeButton.setText(ResourceManager.getResourceString("showattributes.closebutton"));
        attributesPanel.updateLabels();
        
        setHelpInfo();
    }
    
    /**
     * Commits only when the panel shows an element that belongs to the given document; otherwise
     * it does nothing.
     */
    public void commitPendingEvents(Document doc) throws CancelException {
    	AttributeDialog dialog = getAttributesPanel();
    	if (dialog == null) return;
		if (
			dialog.getElement() == null || 
			dialog.getElement().getDocument() != doc) return;
		
		dialog.commitPending();
    }

	/**
	 * The filter is passed on only if the panel exists.
	 */
	public void setFilter(Filter filter) {
		AttributeDialog dialog = getAttributesPanel();
		if (dialog == null) return;
		dialog.setFilter(filter);
		
	}
    
	protected Frame owner;
	protected JButton closeButton;
	protected AttributeDialog attributesPanel;
	protected static final boolean DEBUG = false;

	protected static final EmptyBorder defaultBorder = new EmptyBorder(5, 5, 5, 5);

}
