/*
 * A modal Swing dialog for browsing and editing the words held in a set of file-backed lexicons.
 * The combo box chooses one lexicon as currentLexicon, and refreshList reloads its words in sorted
 * order into the list model and reselects a row. That selection drives showSelectedWord, which
 * fills the word field, the other-word field and the action radio button from what the lexicon
 * stores for that word. Add and Delete write through currentLexicon and then refresh the list.
 * updateTexts sets the title and every localized label from the resource bundle.
 */
package com.zalbenix.xmleditor.spellingchecker;

import com.zalbenix.xmleditor.utils.ResourceManager;
import com.wintertree.ssce.EditableLexicon;
import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.util.MessageBox;
import com.wintertree.util.Sort;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;

public class UserDictionaryDialog extends javax.swing.JDialog {

	public UserDictionaryDialog(java.awt.Frame parent, FileTextLexicon[] lexicons) {
		super(parent, true);

		this.lexicons = lexicons;

		Vector lexiconNames = new Vector();
		if (lexicons != null) {
			for (int i = 0; i < lexicons.length; i++) {
				// Keeps only the text after the last file separator, so "dicts/user.tlx" shows as
				// "user.tlx"; when no separator is present, lastIndexOf gives -1, +1 gives 0, and
				// the whole name is kept.
				lexiconNames.addElement(lexicons[i].getFileName().substring(lexicons[i].getFileName().lastIndexOf(System.getProperty("file.separator"))+1));
			}
		}
		lexiconCombo = new javax.swing.JComboBox(lexiconNames);
		lexiconCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				int index = ((javax.swing.JComboBox)event.getSource()).getSelectedIndex();
				// The combo index can be -1 when nothing is selected, and the combo entries line
				// up with the lexicons array by position, so both bounds are checked before
				// indexing.
				if (index >= 0 && UserDictionaryDialog.this.lexicons != null && index < UserDictionaryDialog.this.lexicons.length) {
					UserDictionaryDialog.this.currentLexicon = UserDictionaryDialog.this.lexicons[index];
					UserDictionaryDialog.this.refreshList();
				}
			}
		});
		java.awt.GridBagLayout gridBagLayout = new java.awt.GridBagLayout();
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

		// One constraints object is mutated and reused for every component;
		// GridBagLayout.setConstraints stores a copy, so each call captures the field values set
		// just before it, and later changes don't move earlier components.
		gridBagConstraints.insets.top = 5;
		gridBagConstraints.insets.bottom = 5;
		gridBagConstraints.insets.left = 5;
		gridBagConstraints.insets.right = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		getContentPane().setLayout(gridBagLayout);
		// Goes through the overridden setVisible, but with false, so no location is set here.
		setVisible(false);
		gridBagLayout.setConstraints(wordsLabel, gridBagConstraints);
		getContentPane().add(wordsLabel);
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridx = 2;
		getContentPane().add(otherWordsLabel);
		gridBagLayout.setConstraints(otherWordsLabel, gridBagConstraints);
		gridBagConstraints.gridy = 2;
		gridBagLayout.setConstraints(otherWordField, gridBagConstraints);
		getContentPane().add(otherWordField);
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridx = 0;
		gridBagLayout.setConstraints(actionPanel, gridBagConstraints);
		// Seven rows: the "Action" label plus the six radio buttons.
		actionPanel.setLayout(new java.awt.GridLayout(7, 1));
		getContentPane().add(actionPanel);
		actionLabel.setText("Action");
		actionPanel.add(actionLabel);
		// These action commands are not read by SymAction, which dispatches on the event source
		// instead.
		ignoreButton.setActionCommand("Ignore (skip)");
		actionPanel.add(ignoreButton);
		autoChangeButton.setActionCommand("Auto change, using case of checked word");
		actionPanel.add(autoChangeButton);
		autoChangeOtherButton.setActionCommand("Auto change, using case of other word");
		actionPanel.add(autoChangeOtherButton);
		conditionalButton.setActionCommand("Conditionally change, using case of checked word");
		actionPanel.add(conditionalButton);
		conditionalOtherButton.setActionCommand("Conditionally change, using case of other word");
		actionPanel.add(conditionalOtherButton);
		excludeButton.setActionCommand("Exclude (treat as misspelled)");
		actionPanel.add(excludeButton);
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridx = 2;
		gridBagLayout.setConstraints(addButton, gridBagConstraints);
		addButton.setActionCommand("Add word");
		getContentPane().add(addButton);
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridx = 3;
		gridBagLayout.setConstraints(deleteButton, gridBagConstraints);
		deleteButton.setActionCommand("Delete word");
		getContentPane().add(deleteButton);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 4;
		gridBagLayout.setConstraints(doneButton, gridBagConstraints);
		doneButton.setActionCommand("Done");
		getContentPane().add(doneButton);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagLayout.setConstraints(wordField, gridBagConstraints);
		getContentPane().add(wordField);
		listScrollPane.setOpaque(true);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagLayout.setConstraints(listScrollPane, gridBagConstraints);
		getContentPane().add(listScrollPane);
		listScrollPane.getViewport().add(wordList);

		SymAction lSymAction = new SymAction();
		addButton.addActionListener(lSymAction);
		deleteButton.addActionListener(lSymAction);
		doneButton.addActionListener(lSymAction);

		SymListSelection lSymSelection = new SymListSelection();
		wordList.addListSelectionListener(lSymSelection);
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagLayout.setConstraints(selectLabel, gridBagConstraints);
		getContentPane().add(selectLabel);
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagLayout.setConstraints(lexiconCombo, gridBagConstraints);
		getContentPane().add(lexiconCombo);
		// listModel must exist before refreshList runs below, because refreshList clears and fills
		// it.
		listModel = new javax.swing.DefaultListModel();
		wordList.setModel(listModel);

		//Select the first FileTextLexicon off the list
		currentLexicon = (lexicons != null && lexicons.length > 0) ? lexicons[0] : null;
		refreshList();

		// The group keeps at most one of the six actions selected, which addWord's if-chain and
		// showSelectedWord's setSelected calls depend on.
		ButtonGroup group = new ButtonGroup();
		group.add(ignoreButton);
		group.add(autoChangeButton);
		group.add(autoChangeOtherButton);
		group.add(conditionalButton);
		group.add(conditionalOtherButton);
		group.add(excludeButton);

		// Texts are set before pack so the dialog is sized to the real label and button text.
		updateTexts();
		pack();
	}

	public void updateTexts() {
		setTitle(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.title"));
		wordsLabel.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.words"));
		otherWordsLabel.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.other.words"));
		ignoreButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.ignore"));
		autoChangeButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.auto.change"));
		autoChangeOtherButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.auto.change.other.word"));
		conditionalButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.conditionally.change"));
		conditionalOtherButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.conditionally.change.other.word"));
		excludeButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.exclude"));
		addButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.add.word"));
		deleteButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.delete.word"));
		doneButton.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.done"));
		selectLabel.setText(ResourceManager.getResourceString("spellchecker.edit.user.dictionary.select"));

	}

	/**
	 * Each time the dialog is shown it is moved to the fixed screen offset (50, 50).
	 */
	public void setVisible(boolean b) {
		if (b) {
			setLocation(50, 50);
		}
		super.setVisible(b);
	}

	/**
	 * The size is read before super.addNotify creates the native peer; on the first call only, it
	 * is then grown by the frame insets, and sizeApplied stops later calls from growing it again.
	 */
	public void addNotify() {
		java.awt.Dimension size = getSize();
		super.addNotify();
		if (sizeApplied) {
			return;
		} else {
			sizeApplied = true;
		}
		java.awt.Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}

	boolean sizeApplied = false;

	javax.swing.JLabel wordsLabel = new javax.swing.JLabel();
	javax.swing.JLabel otherWordsLabel = new javax.swing.JLabel();
	javax.swing.JTextField otherWordField = new javax.swing.JTextField();
	javax.swing.JPanel actionPanel = new javax.swing.JPanel();
	javax.swing.JLabel actionLabel = new javax.swing.JLabel();
	javax.swing.JRadioButton ignoreButton = new javax.swing.JRadioButton();
	javax.swing.JRadioButton autoChangeButton = new javax.swing.JRadioButton();
	javax.swing.JRadioButton autoChangeOtherButton = new javax.swing.JRadioButton();
	javax.swing.JRadioButton conditionalButton = new javax.swing.JRadioButton();
	javax.swing.JRadioButton conditionalOtherButton = new javax.swing.JRadioButton();
	javax.swing.JRadioButton excludeButton = new javax.swing.JRadioButton();
	javax.swing.JButton addButton = new javax.swing.JButton();
	javax.swing.JButton deleteButton = new javax.swing.JButton();
	javax.swing.JButton doneButton = new javax.swing.JButton();
	javax.swing.JTextField wordField = new javax.swing.JTextField();
	javax.swing.JScrollPane listScrollPane = new javax.swing.JScrollPane();
	javax.swing.JList wordList = new javax.swing.JList();

	javax.swing.JComboBox lexiconCombo = new javax.swing.JComboBox();
	/**
	 * Held by reference and may be null; the combo entries and this array share the same order.
	 */
	FileTextLexicon[] lexicons;

	javax.swing.JLabel selectLabel = new javax.swing.JLabel();
	DefaultListModel listModel;
	/**
	 * Set by the constructor and the combo listener; refreshList does nothing beyond clearing the
	 * list while it is null.
	 */
	protected EditableLexicon currentLexicon;

	/**
	 * Only the three push buttons are registered with this listener; the radio buttons have no
	 * listener and are read by addWord when Add is pressed.
	 */
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == addButton) {
				addWord(event);
			}
			else if (object == deleteButton) {
				deleteWord(event);
			}
			else if (object == doneButton) {
				closeDialog(event);
			}
		}
	}

	/**
	 * Maps the selected radio button to the lexicon's action code and adds the word with that code
	 * and the other-word text. On failure a message box is shown and the method returns without
	 * refreshing, so the list keeps its previous contents.
	 */
	void addWord(java.awt.event.ActionEvent event) {
		// Action codes are the lexicon's character codes: 'i' ignore, 'A'/'a' auto change,
		// 'C'/'c' conditional change, 'e' exclude
		int actionCode = 'i';
		if (autoChangeButton.isSelected()) {
			actionCode = 'A';
		}
		else if (autoChangeOtherButton.isSelected()) {
			actionCode = 'a';
		}
		else if (conditionalButton.isSelected()) {
			actionCode = 'C';
		}
		else if (conditionalOtherButton.isSelected()) {
			actionCode = 'c';
		}
		else if (excludeButton.isSelected()) {
			actionCode = 'e';
		}
		try {
			// Both the word and its other word go through stripPossessives before being stored.
			currentLexicon.addWord(SpellingSession.stripPossessives(wordField.getText()), actionCode, SpellingSession.stripPossessives(otherWordField.getText()));
		}
		catch (Exception e) {
			if (debug) {
				System.out.println(e);
			}
			// Shown whether or not debug is set; debug only adds console output.
			MessageBox.createMessageBox("Edit dictionary", "Error adding word: " + e);
			return;
		}
		refreshList();
	}

	/**
	 * Deletes the word field text exactly as typed, without the possessive stripping that addWord
	 * applies. The finally block refreshes the list after both success and failure.
	 */
	void deleteWord(java.awt.event.ActionEvent event) {
		try {
			currentLexicon.deleteWord(wordField.getText());
		}
		catch (Exception e) {
			if (debug) {
				System.out.println(e);
			}
			MessageBox.createMessageBox("Edit dictionary", "Error deleting word: " + e);
		}
		finally {
			refreshList();
		}
	}

	/**
	 * Hides the dialog, then dispose releases its native resources; lexicon edits were already
	 * applied when Add or Delete ran.
	 */
	void closeDialog(java.awt.event.ActionEvent event) {
		setVisible(false);
		dispose();
	}

	class SymListSelection implements javax.swing.event.ListSelectionListener {
		public void valueChanged(javax.swing.event.ListSelectionEvent event) {
			Object object = event.getSource();
			if (object == wordList) {
				selectionChanged(event);
			}
		}
	}

	/**
	 * Runs for every selection event on the list, including those caused by refreshList's own
	 * changes.
	 */
	void selectionChanged(ListSelectionEvent e) {
		showSelectedWord();
	}

	/**
	 * Restores the selection by row index, not by word. Example: row 5 is selected and Delete
	 * leaves 5 words, so the index is clamped to 4, the last row. An empty lexicon clamps it to -1
	 * and nothing is selected.
	 */
	protected void refreshList() {
		int selectedIndex = wordList.getSelectedIndex();
		listModel.clear();
		if (currentLexicon != null) {
			// The array length comes from size() and is filled from the words enumeration, then
			// sorted so the list is in ascending order.
			String[] words = new String[currentLexicon.size()];
			int i = 0;
			for (Enumeration e = currentLexicon.words(); e.hasMoreElements(); ) {
				String word = (String)e.nextElement();
				words[i++] = word;
			}
			Sort.ascending(words);
			for (i = 0; i < words.length; i++) {
				listModel.addElement(words[i]);
			}
			// With no earlier selection, the first word is selected.
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			if (selectedIndex >= listModel.size()) {
				selectedIndex = listModel.size() - 1;
			}
			if (selectedIndex >= 0) {
				wordList.setSelectedIndex(selectedIndex);
				// Called directly so the fields match the restored selection without depending on
				// a selection event reaching the listener.
				showSelectedWord();
			}
		}
	}

	/**
	 * findWord returns the stored action code for the word and appends the associated other word
	 * to the buffer, which is then shown in the other-word field.
	 */
	protected void showSelectedWord() {
		String selectedWord = (String)wordList.getSelectedValue();
		if (selectedWord != null) {
			wordField.setText(selectedWord);
			StringBuffer associate = new StringBuffer();
			switch (currentLexicon.findWord(selectedWord, true, associate)) {
			case 'A':
				autoChangeButton.setSelected(true);
				break;
			case 'C':
				conditionalButton.setSelected(true);
				break;
			case 'e':
				excludeButton.setSelected(true);
				break;
			case 'a':
				autoChangeOtherButton.setSelected(true);
				break;
			case 'c':
				conditionalOtherButton.setSelected(true);
				break;
			// Any code not matched above, including 'i', selects Ignore.
			default:
				ignoreButton.setSelected(true);
				break;
			}
			otherWordField.setText(associate.toString());
		}
		else {
			wordField.setText("");
			otherWordField.setText("");
		}
	}

	/**
	 * When true, exceptions from add and delete are also printed to standard output.
	 */
	public boolean debug = false;
}
