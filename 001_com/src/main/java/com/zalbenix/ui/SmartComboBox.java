package com.zalbenix.ui;

import com.zalbenix.utils.JdkVersion;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * SmartComboBox is a JComboBox with some extra functionality:
 * - Strings can be moved to the top of a most-recently-used list of at most 30 entries,
 * - When the user hits Return, the action set with setUserAction is fired,
 * - While typing, the nearest match is automatically completed for them
 *   in the editing field.
 */
public class SmartComboBox extends JComboBox {

	public SmartComboBox() {
		this(true);
	}

	public SmartComboBox(boolean useMemory) {
		super();
		setEditable(true);
		if (useMemory) {
			// Without memory no key listener is installed, so there is no completion and Return
			// does not fire the user action.
			memAgent = new MemComboAgent(this);
		}
	}

	public Dimension getPreferredSize() {
		Font curFont = getFont();
		// Fonts smaller than 12 are replaced with a 12-point font of the same style. setFont makes
		// this change last beyond this call.
		if (curFont.getSize() < 12) {
			if (JdkVersion.isPre12()) {
				setFont(new Font(curFont.getName(), curFont.getStyle(), 12));
			} else {
				setFont(new Font(curFont.getFontName(), curFont.getStyle(), 12));
			}
		}
		return super.getPreferredSize();
	}

	public void addToHistory (String newEntry) {
		moveToTop(newEntry);
	}

	/**
	 * @return String
	 */
	public String getCurrentText() {
		Object selected = getSelectedItem();
		if (selected == null) {
			// With nothing selected, the text in the editor is used instead.
			return getEditor().getItem().toString();
		} else {
			return getSelectedItem().toString();
		}
	}

	/**
	 * Moves the current text to the top of the list. This method should
	 * be called to notify the ComboBox when the user has done with the
	 * text (eg. has hit Return).
	 */
	public void commitCurrentText() {
		moveToTop (getCurrentText());
	}

	/**
	 * Moves the specified string to the top of the list. If the item doesn't exist
	 * it will be added to the top of the list. The item will be made the selected
	 * item. If the list then holds more than 30 items, the last one is removed.
	 * @param newItem The string to move to the top of the list
	 */
	public void moveToTop(String newItem) {
		// Remove any existing entry first
		removeItem(newItem);

		// Removing first keeps each string in the list only once.
		if (getItemCount()==0) {
			addItem(newItem);
		}else{
			insertItemAt(newItem,0);
		}
		setSelectedItem(newItem);

		// Only one item is dropped per call, so a list loaded with more than 30 entries shrinks by
		// one per call.
		if (getItemCount()>30) {
			removeItemAt(getItemCount()-1);
		}
	}

	/**
	 * Key listener on the combo's editor field that completes the typed
	 * text from the list and fires the user action on Return.
	 */
	protected class MemComboAgent extends KeyAdapter {
		protected JTextField textField;
		protected JComboBox comboBox;
		private final SmartComboBox owner;

		public MemComboAgent(JComboBox comboBox) {
			owner = SmartComboBox.this;
			this.comboBox = comboBox;
			// Needs the editor component to be a JTextField, and the combo must already be
			// editable.
			textField = (JTextField)comboBox.getEditor().getEditorComponent();
			textField.addKeyListener(this);
		}

		public void keyReleased(KeyEvent ke) {
			char key = ke.getKeyChar();
			int keyCode = ke.getKeyCode();
			// Keys with no character and control keys other than Enter, such as arrows and Shift,
			// trigger nothing.
			if (key==KeyEvent.CHAR_UNDEFINED || (Character.isISOControl(key) && keyCode!=KeyEvent.VK_ENTER)) {
				return;
			}

			switch (keyCode) {
				// Ignore backspace and escape keys.
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_ESCAPE:
					return;
				// break leaves only the switch, so after the action fires, completion still runs.
				case KeyEvent.VK_ENTER:
					// The enter key means that the editing is now complete.
					owner.fireUserAction();
					break;
			}
			// The caret is put at the end of the completed text and then moved back to here, which
			// selects the added part. Typing "ab" against "abcd" leaves "cd" selected, and the
			// next key replaces it.
			int tmp = textField.getCaretPosition();
			String originalString = textField.getText();
			if (originalString.length()==0) {
				return;
			}
			int n = comboBox.getItemCount();
			boolean matchFound = false;
			// The first prefix match in list order wins. Because moveToTop puts recent entries
			// first, that is the most recently used one. The match is case sensitive.
			for (int i = 0; i < n && !matchFound; i++) {
				String oldString = comboBox.getItemAt(i).toString();
				if (oldString.startsWith(originalString)) {
					// Complete the text and select the completed part
					textField.setText(oldString);
					textField.setCaretPosition(oldString.length());
					textField.moveCaretPosition(tmp);
					matchFound = true;
				}
			}
		}
	}

	/**
	 * Replaces the list with the strings stored by saveHistory.
	 * @param data String
	 */
	public void loadHistory(String data) {
		// First basic validation is to clear out old data
		if (getItemCount()>0){
			removeAllItems();
		}
		// Null or empty data leaves the list empty.
		if ((data!=null) && (data.length()!=0)) {
			// ISO-8859-1 maps each byte to one char and back, so the serialized bytes survive the
			// String round trip. It must match the charset used in saveHistory.
			ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes(StandardCharsets.ISO_8859_1));
			Object tmp=null;
			DefaultComboBoxModel model=(DefaultComboBoxModel)getModel();
			try {
				ObjectInputStream ois = new ObjectInputStream(bais) {
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Any class other than String, and any proxy, stops the read. Items read
						// before that point stay in the list.
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in history");
						}
						return super.resolveClass(desc);
					}

					protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in history");
					}
				};
				// Reads until the end of the stream ends the loop with an exception
				while (true) {
					tmp= ois.readObject();
					if (tmp instanceof String) {
						model.addElement(tmp);
					}
				}
			} catch (Exception e) {
				// Reached at the end of every stream, normally through EOFException, and also on
				// bad data. Items already added are kept.
				setSelectedIndex(-1);
			}
		}
	}

	/**
	 * Serializes the list items into a string.
	 * @return String
	 */
	public String saveHistory() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The constructor writes the stream header, so even an empty list saves to a non-empty
			// string.
			ObjectOutputStream oos= new ObjectOutputStream(baos);
			DefaultComboBoxModel m=(DefaultComboBoxModel)getModel();
			for (int i = 0; i < m.getSize(); i++) {
				oos.writeObject(m.getElementAt(i));
			}
			oos.flush();
			oos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println ("Serialization error: "+e.toString());
		}
		// After an error, whatever bytes reached the buffer are still returned.
		return new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	public void setUserAction (Action action) {
		userAction = action;
	}

	public void fireUserAction() {
		if (userAction != null) {
			// Runs later on the event thread, after the current key event has been fully handled.
			SwingUtilities.invokeLater (new Runnable() {
				private final SmartComboBox owner = SmartComboBox.this;
				public void run() {
					owner.userAction.actionPerformed (new ActionEvent (owner, 0, "SmartComboBox.fireUserAction"));
				}
			});
		}
	}

	protected Action userAction;
	protected MemComboAgent memAgent;

}
