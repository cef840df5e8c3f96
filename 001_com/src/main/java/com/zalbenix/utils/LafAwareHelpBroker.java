package com.zalbenix.utils;

import com.zalbenix.ui.UILafActionListener;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.help.DefaultHelpBroker;
import javax.help.JHelpNavigator;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Help broker that refreshes its help window when the look and feel changes.
 */
public class LafAwareHelpBroker extends DefaultHelpBroker implements UILafActionListener {
	protected String currentView;
	protected JHelpNavigator navigator;

	/**
	 * Disable help key on this component (KeyEvent.VK_HELP and KeyEvent.VK_F1)
	 */
	public void disableHelpKey(Component component) {
		if (component instanceof JComponent) {
			JComponent jComponent = (JComponent) component;
			// Both the Help key and F1 are unbound. Components that are not JComponents only lose
			// this broker as a key listener.
			jComponent.unregisterKeyboardAction( KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0) );
			jComponent.unregisterKeyboardAction( KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0) );
		} else component.removeKeyListener(this);
	}

	/**
     * This will get called BEFORE LookAndFeel change is execute
     */
    public void beforeLAFAction() {
        // Skipped while there is no help window yet.
        if (helpWindow() != null) currentView = getCurrentView();
    }

    /**
     * This will get called AFTER LookAndFeel change is execute
     */
	public void afterLAFAction() {
        // Restyles the existing help window with the new look and feel.
        if (helpWindow() != null) SwingUtilities.updateComponentTreeUI(helpWindow());
	}

	/** The help window, once it has been shown. */
	protected java.awt.Window helpWindow() {
		return getWindowPresentation() == null ? null : getWindowPresentation().getHelpWindow();
	}

}
