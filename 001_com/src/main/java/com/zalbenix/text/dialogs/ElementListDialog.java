/*
 * A modal dialog that lets the user pick one ElementInfo from a list that can be switched by
 * namespace. The constructor first calls groupByNamespace, which fills elementsByNamespace and
 * namespaceModel; the namespace combo then swaps the list's data whenever its selection changes.
 * Enter, Escape, a double click, OK and Cancel all set confirmed and then call dispose. The
 * overridden dispose will not close a confirmed dialog that has no selected element. Because the
 * dialog is modal, a caller reads confirmed and getSelectedElement after show returns.
 */
package com.zalbenix.text.dialogs;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.EscapeComboBox;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.utils.SortedStringList;
import com.zalbenix.xml.ElementInfo;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Base class for choose a element from a list of elements.
 * 
 */
public class ElementListDialog extends javax.swing.JDialog implements ActionListener {

	public ElementListDialog(Frame owner, ResourcesSource rs, Vector elements) {
		setModal(true);
		resources = rs;
		this.owner = owner;

		// One listener is shared by the dialog and the namespace combo, and handleKey runs for
		// pressed, released and typed events; the handled flag lets only the first Enter or Escape
		// act. Enter confirms only when an element is selected, otherwise it closes unconfirmed.
		KeyAdapter keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleKey(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				
				handleKey(e);
			}

			@Override
			public void keyTyped(KeyEvent e) {
				handleKey(e);
			}

			boolean handled = false;
			void handleKey(KeyEvent e) {
				if (handled) {
					return;
				}

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					handled = true;
					confirmed = elementList.getSelectedValue() != null;
					ElementListDialog.this.dispose();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					handled = true;
					confirmed = false;
					ElementListDialog.this.dispose();
				}
			}
		};

		this.addKeyListener(keyListener);

		Container cp = getContentPane();
		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		cp.setLayout(gbag);
		this.setTitle(getDialogTitle());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(8, 8, 8, 8);

		// Must run before the combo is built, because it creates namespaceModel and the map the
		// combo and list read.
		groupByNamespace(elements);

		gbc.gridy++;
		gbc.gridwidth = GridBagConstraints.RELATIVE;

		JLabel namespaceLabel = new JLabel(resources.getResourceAsString("chooseelement.namespace"));
		gbag.setConstraints(namespaceLabel, gbc);
		cp.add(namespaceLabel);

		gbc.gridx++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

        namespaceCombo = new EscapeComboBox(namespaceModel) {
			@Override
			public Dimension getMaximumSize() {
				return new Dimension(200, super.getMaximumSize().height);
			}
		};

		namespaceCombo.addKeyListener(keyListener);

        // Index 0 is the first namespace in the model's sorted order, and this selection decides
        // which group the list shows first.
        if (namespaceModel.getSize() > 0) {
            namespaceCombo.setSelectedIndex(0);
        }

        // With a single namespace, or none, there is nothing to switch between, so the combo is
        // disabled.
        namespaceCombo.setEnabled(namespaceModel.getSize() > 1);

        namespaceCombo.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                if (namespaceModel.getSize() > 0 && namespaceCombo.getSelectedIndex() >= 0) {
                    // The map holds a Vector of ElementInfo for every entry in namespaceModel, so
                    // any selected item finds its group.
                    elementList.setListData((Vector) elementsByNamespace.get(namespaceCombo.getSelectedItem()));
                }
            }
        });
        
        gbag.setConstraints(namespaceCombo, gbc);
        cp.add(namespaceCombo);

        Vector v;
        if (namespaceModel.getSize() > 0 && namespaceCombo.getSelectedIndex() >= 0) {
            v = (Vector) elementsByNamespace.get(namespaceCombo.getSelectedItem());
        } else {
            // fallback to the elements without namespace.
            v = (Vector) elementsByNamespace.get("");
        }
        
        elementList = new SearchableSortedList();
        elementList.setListData(v);
        elementList.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent evt) {
                // A double click confirms only when a row is selected; a single click just
                // selects.
                if (evt.getClickCount() > 1 && elementList.getSelectedValue() != null) {
                    confirmed = true;
                    ElementListDialog.this.dispose();
                    
                }
            }
        });
        
        // Keeps the list's sort mode in step with sortAlphaButton, which starts out selected.
        sortAlphabetically();
        
		JScrollPane elementListTip = new JScrollPane(elementList);
		elementList.setTipComponent(elementListTip);
		

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbag.setConstraints(elementListTip, gbc);
        cp.add(elementListTip);
        gbc.weightx = 0;
        gbc.weighty = 0;
        
        sortAlphaButton = new JRadioButton(resources.getResourceAsString("listelement.dialog.sort.alpha"));
        sortAlphaButton.setSelected(true);
        sortAlphaButton.addActionListener(this);
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbag.setConstraints(sortAlphaButton, gbc);
        cp.add(sortAlphaButton);

        sortDtdButton = new JRadioButton(resources.getResourceAsString("listelement.dialog.sort.dtd"));
        sortDtdButton.addActionListener(this);
        gbc.gridx = 1;
        gbag.setConstraints(sortDtdButton, gbc);
        cp.add(sortDtdButton);

        ButtonGroup group = new ButtonGroup();
        group.add(sortAlphaButton);
        group.add(sortDtdButton);
        
        JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        okButton = new JButton(resources.getResourceAsString("global.ok"));
        okButton.addActionListener(this);
        okButton.setMnemonic(resources.getResourceAsString("global.ok").charAt(0));
	    // Pressing Enter anywhere in the root pane fires okButton, so the OK selection check in
	    // actionPerformed applies.
	    getRootPane().setDefaultButton(okButton);
	    okCancelPanel.add(okButton);
        
        cancelButton = new JButton(resources.getResourceAsString("global.cancel"));
        cancelButton.setMnemonic(cancelButton.getText().charAt(0));
        cancelButton.addActionListener(this);
        okCancelPanel.add(cancelButton);
        
        gbc.gridx = 1;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbag.setConstraints(okCancelPanel, gbc);
        cp.add(okCancelPanel);


		this.pack();
		this.setLocationRelativeTo(owner);
	}

    /**
     * Place the elements in a container on the basis namespace.
     */
    protected void groupByNamespace(Vector elements) {
        // The map is rebuilt on each call, so elements from an earlier call are dropped. An
        // element with a null namespace goes under "". For example, elements e1 "a", e2 null and
        // e3 "a" give "a" → [e1, e3] and "" → [e2], and the combo lists "" and "a". Within a
        // group, elements keep their input order.
        elementsByNamespace = new Hashtable<>();
        SortedStringList namespaceList = new SortedStringList();
        Enumeration e = elements.elements();
        while (e.hasMoreElements()) {
            ElementInfo elementAtI = (ElementInfo) e.nextElement();
            // get the namespace of this element
            String namespace = elementAtI.getNamespace();
            if (namespace == null) {
                namespace = "";
            }

            Vector namespaceElements;
            // A namespace is added to namespaceList and the map together, so the index check also
            // tells whether a map entry already exists.
            if (namespaceList.indexOf(namespace) == -1) {
                namespaceList.insertSorted(namespace);

                // add a vector object, to hold the elements
                namespaceElements = new Vector<>();
                elementsByNamespace.put(namespace, namespaceElements);
            } else {
                namespaceElements = (Vector) elementsByNamespace.get(namespace);
            }

            namespaceElements.addElement(elementAtI);
        }

        // combo namespace selector.
        Object[] namespacelistAr = new Object[namespaceList.size()];
        for (int i = 0; i < namespaceList.size(); i++) {
            namespacelistAr[i] = namespaceList.get(i);
        }

        // The combo model is built from the sorted namespace list, so combo indexes follow that
        // order.
        namespaceModel = new DefaultComboBoxModel<>(namespacelistAr);
    }

	/**
	 * Subclasses override this; it is called from the constructor, so the resources field is
	 * already set.
	 */
	protected String getDialogTitle() {
		return resources.getResourceAsString("listelement.dialog.title");
	}

	public ElementInfo getSelectedElement() {
		return (ElementInfo) elementList.getSelectedValue();
	}

	/**
	 * Positions the dialog again at each show, because the owner may have moved. Focus is
	 * requested through invokeLater so the request runs once the modal dialog is visible.
	 * super.show blocks until the dialog closes.
	 */
	@Override
	public void show() {
		setLocationRelativeTo(owner);
	    SwingUtilities.invokeLater(new Runnable() {
	        @Override
			public void run() {
	            elementList.requestFocus();
	        }
	     });
		super.show();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == okButton) {
			// Pressing OK with nothing selected leaves the dialog open.
			if (elementList.getSelectedValue() != null) {
				confirmed = true;
				dispose();
			}
		} else if (source == sortDtdButton) {
			sortByDtd();
		} else if (source == sortAlphaButton) {
			sortAlphabetically();
		} else if (source == cancelButton) {
			confirmed = false;
			dispose();
		}
	}

	@Override
	public void dispose() {
		// Every close path goes through here. A confirmed close without a selection beeps and
		// keeps the dialog open, while an unconfirmed close always goes ahead.
		if (confirmed) {
			if (elementList.getSelectedValue() != null) {
				super.dispose();
			} else {
				GuiUtils.beep2();
			}
		} else {
			super.dispose();
		}
	}
	
	
	private void sortAlphabetically() {
		// Sets the mode value for alphabetical order; sortByDtd uses its own value for document
		// order.
		elementList.setSortMode(2);
	}

	private void sortByDtd() {
		elementList.setSortMode(0);
	}


	protected ResourcesSource resources;
	protected Frame owner;
	/**
	 * Callers read this after the modal show returns; it is true only when the dialog closed with
	 * an element selected.
	 */
	public boolean confirmed = false;
	SearchableSortedList elementList;
	JRadioButton sortDtdButton;
	JRadioButton sortAlphaButton;
	JButton okButton;
	JButton cancelButton;
    protected JComboBox namespaceCombo;
    protected DefaultComboBoxModel namespaceModel;
    /**
     * Maps each namespace string ("" when an element has none) to a Vector of its ElementInfo
     * objects; its keys match namespaceModel's items.
     */
    protected Hashtable elementsByNamespace;
}
