package com.zalbenix.ui;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComboBoxUI;

/**
 * A JComboBox that handles the Escape key itself. Its own Escape keyboard
 * action is unregistered, and when Escape is pressed while the drop-down is
 * visible, the matching key release is consumed so it does not reach other
 * listeners.
 */
public class EscapeComboBox extends JComboBox {
	public EscapeComboBox() {
		super();
	}

	public EscapeComboBox(ComboBoxModel dataModel) {
		super(dataModel);
	}

	public EscapeComboBox(Object[] items) {
		super(items);
	}

	public EscapeComboBox(Vector items) {
		super(items);
	}

	public void setUI(ComboBoxUI ui) {
		super.setUI(ui);

		// Deferred to the event queue, so this runs after setUI has returned. Every setUI call
		// adds another listener to each child.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				combo.unregisterKeyboardAction(escapeStroke);

				// Only the children present at this point get the listener.
				Component[] components = combo.getComponents();
				for (int comCount = 0; comCount < components.length; comCount++) {
					Component com = components[comCount];
					com.addKeyListener(new KeyAdapter() {
						boolean escapePressed = false;

						public void keyPressed(KeyEvent ev) {
							// Only a press made while the popup is showing arms the flag. Any
							// other press disarms it.
							if (ev.getKeyCode() == KeyEvent.VK_ESCAPE && combo.isPopupVisible()) {
								escapePressed = true;
							} else {
								escapePressed = false;
							}
						}

						public void keyTyped(KeyEvent ev) {
							// Nothing
						}

						public void keyReleased(KeyEvent ev) {
							// Stop the event now that it has completed it's work
							if (escapePressed) {
								ev.consume();
							}
							escapePressed = false;
						}
					});
				}
			}
			private final EscapeComboBox combo = EscapeComboBox.this;
		});
	}

	boolean escapePending = false;

	public void processKeyEvent(KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
			switch (ev.getID()) {
				case KeyEvent.KEY_PRESSED:
				// The press or typed event still reaches super below, so the popup's own Escape
				// handling runs.
				case KeyEvent.KEY_TYPED:
					if (isPopupVisible()) {
						escapePending = true;
					}
				break;
				case KeyEvent.KEY_RELEASED:
					if (escapePending) {
						escapePending = false;
						ev.consume();
						// Returning skips super, so the matching release never reaches this
						// combo's key listeners.
						return;
					}
				break;
			}
		}
		super.processKeyEvent(ev);
	}
}
