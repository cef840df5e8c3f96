/*
 * Offers a modal choice from a SearchableSortedList, optionally with three radio buttons that
 * switch the list's sort mode. Creation takes two steps: the protected constructor stores the list
 * and parent, and buildUi then lays out the label, list, radios and OK/Cancel buttons in a
 * GridBagLayout. createListDialog performs both steps. OK sets accepted only when something is
 * selected, while Cancel and Escape clear it and close the dialog.
 */
package com.zalbenix.dialogs;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.SearchableSortedList;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class ListChoiceDialog extends JDialog implements ActionListener {

	SearchableSortedList list;
	JLabel label;
	JButton okButton, cancelButton;
	JRadioButton plainRadio, boldRadio, italicRadio;
	Component parent;
	public boolean accepted = false; // was "OK" pressed?


	/**
	 * Builds no components, so buildUi must be called before the dialog is shown.
	 */
	protected ListChoiceDialog(Component parent, SearchableSortedList list) {
		this.parent = parent;
		this.list = list;
	    setModal(true);
	    // subsequent call to buildUi completes creation
	}

	/**
	 * buttonLabels supplies resource keys: index 0 for the label, 1 and 2 for OK and Cancel, and 3
	 * to 5 for the radios, which are read only when allowModeChoice is true.
	 */
	protected void buildUi (ResourcesSource res, String [] buttonLabels, boolean allowModeChoice) {
		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
					accepted = false;
					dispose();
				}
			}
		});
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accepted = false;
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

	   // layout
	   Container c = getContentPane();
	   GridBagLayout g = new GridBagLayout();
	   GridBagConstraints gc = new GridBagConstraints();
	   c.setLayout(g);

	   // add list label
	   label = new JLabel(res.getResourceAsString(buttonLabels[0]));
	   gc.gridwidth     = 1;
	   gc.gridx         = 0;
	   gc.gridy         = 0;
	   gc.insets        = new Insets(8, 8, 8, 8);
	   g.setConstraints(label, gc);
	   c.add(label);

	   // the list goes into a scroll pane
	   JScrollPane scrollPane = new JScrollPane(list);
	   // The list takes row 1 across all remaining columns with full weight, so it absorbs extra
	   // space when the dialog is resized.
	   gc.gridy++;
	   gc.gridwidth = GridBagConstraints.REMAINDER;
	   gc.fill = GridBagConstraints.BOTH;
	   gc.weightx = 1.0;
	   gc.weighty = 1.0;
	   g.setConstraints(scrollPane, gc);
	   c.add(scrollPane);

		if (allowModeChoice) {
			plainRadio = new JRadioButton(res.getResourceAsString(buttonLabels[3]));
			plainRadio.addActionListener(this);
			boldRadio = new JRadioButton(res.getResourceAsString(buttonLabels[4]));
			boldRadio.addActionListener(this);
			italicRadio = new JRadioButton(res.getResourceAsString(buttonLabels[5]));
			italicRadio.addActionListener(this);
			
			// Preselects the radio that matches the list's current sort mode. A mode other than 0,
			// 1 or 2 leaves none selected.
			switch (list.getSortMode()) {
			  case 0:
				plainRadio.setSelected(true);
				break;
			  case 1:
				boldRadio.setSelected(true);
				break;
			  case 2:
			    italicRadio.setSelected(true);
			    break;
			  default:
			  	break;
			}
			
			gc.gridwidth = 1;
			gc.gridx     = 0;
			gc.gridy++;
			gc.anchor    = GridBagConstraints.WEST;
			g.setConstraints(plainRadio, gc);
			c.add(plainRadio);
			gc.gridx++;
			g.setConstraints(boldRadio, gc);
			c.add(boldRadio);
			gc.gridx++;
			g.setConstraints(italicRadio, gc);
			c.add(italicRadio);
			
			ButtonGroup bg = new ButtonGroup();
			bg.add(plainRadio);
			bg.add(boldRadio);
			bg.add(italicRadio);
		}
		
		// add the ok button, with resourced label
		okButton = new JButton (res.getResourceAsString(buttonLabels[1]));
		okButton.addActionListener(this);
		// The resolved label must be non-empty, because its first character becomes the mnemonic.
		okButton.setMnemonic(okButton.getText().charAt(0));
		getRootPane().setDefaultButton(okButton);

		// The buttons go in the next free row, in columns 2 and 3, anchored to the bottom right.
		// Without mode radios that row is 2, directly below the list.
		gc.weightx = 0.1;
		gc.gridy++;
		gc.gridx     = 2;
		gc.fill      = GridBagConstraints.NONE;
		gc.anchor    = GridBagConstraints.SOUTHEAST;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		g.setConstraints(okButton, gc);
		c.add(okButton);

	   // add the cancel button, with resourced label
		cancelButton = new JButton (res.getResourceAsString(buttonLabels[2]));
		cancelButton.setMnemonic(cancelButton.getText().charAt(0));
		cancelButton.addActionListener(this);
	   gc.gridwidth = GridBagConstraints.REMAINDER;
	   gc.weightx = 0.0;
		gc.gridx     = 3;
		g.setConstraints(cancelButton, gc);
		c.add(cancelButton);

	   // size/pack dialog
	   pack();

	   // Center in parent window
	   if (parent != null)
			setLocationRelativeTo(parent);

		// Focus is requested for the list after pack, so keyboard input goes to it first.
		list.requestFocus();
	}

	/**
	 * Returns the list selection whether or not the dialog was accepted; accepted tells whether OK
	 * closed it.
	 */
	public Object getSelectedValue() {
	   return list.getSelectedValue();
	}

	public void setSelectedValue(Object value) {
		list.setSelectedValue (value, true);
	}

	/**
	 * Radio clicks re-sort the list at once and keep the dialog open, while OK with nothing
	 * selected is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == okButton) {
			if (list.getSelectedValue() != null) {
				accepted = true;
				dispose();
			}
		} else if (o == cancelButton) {
			accepted = false;
			dispose();
		} else if (o == plainRadio) {
			list.setSortMode(0);
		} else if (o == boldRadio) {
			list.setSortMode(1);
		} else if (o == italicRadio) {
			list.setSortMode(2);
		}
	}

	/**
	 * Always enables the mode radios, so buttonLabels needs at least six entries. When
	 * singleSelection is false, the list's own selection mode is left unchanged.
	 */
	public static ListChoiceDialog createListDialog (Component parent, Vector v, 
										ResourcesSource res, 
										String [] buttonLabels, 
										boolean singleSelection) {
		SearchableSortedList list = new SearchableSortedList (v);
		if (singleSelection) {
			// a single selection dialog
			list.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		}

		ListChoiceDialog dialog = new ListChoiceDialog (parent, list);
		dialog.buildUi(res, buttonLabels, true);
		return dialog;
	}


} // End of ListChoiceDialog
