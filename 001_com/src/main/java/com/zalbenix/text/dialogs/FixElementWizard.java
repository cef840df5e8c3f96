/*
 * Walks the user through repairing one XML element, with a page each for child structure, text
 * value and attributes, opened between a status page and a closing page. openFor stores the
 * element, its editor document and the grammar, then shows the dialog; every page builds its panel
 * lazily from those three fields, so they must be set before the first page is shown. Each middle
 * page is skipped when isStatusValid finds its section already valid. The structure and value
 * pages discard their panel on hide, so edits made through the editor show up the next time the
 * page is built.
 */
package com.zalbenix.text.dialogs;

import com.zalbenix.dialogs.wizard.WizardDialog;
import com.zalbenix.dialogs.wizard.WizardPage;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.dialogs.attributedialog.AttributeDialog;
import com.zalbenix.ui.IconCache;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.GroupSelector;
import com.zalbenix.xml.ParseState;
import com.zalbenix.xml.validators.attributes.AttributeValidatorFactory;
import com.zalbenix.xml.xerces2.SchemaValidatorAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.BadLocationException;

public class FixElementWizard extends WizardDialog {
  /**
   * Set only by openFor: the element under repair, the editor document that owns it, and the
   * grammar used to check it. All pages and listeners read these fields when they run, not when
   * the dialog is built.
   */
  EditorDocument editor;
  XmlEditorModel document;
  ElementGrammar validator;
  /**
   * Loaded once per class from the shared icon cache and reused by every status label.
   */
  private static ImageIcon validIcon;
  private static ImageIcon invalidIcon;

  static {
    IconCache iconCache = IconCache.getInstance();
    validIcon = iconCache.getIcon("/images/valid.gif");
    invalidIcon = iconCache.getIcon("/images/redflag.gif");
  }

  public FixElementWizard(
    Frame parent,
    ResourcesSource resources,
    PropertiesSource properties) {
    super(parent, resources, properties, "fix.element.wizard.title", true);
  }

  public FixElementWizard(
    Dialog parent,
    ResourcesSource resources,
    PropertiesSource properties) {
    super(parent, resources, properties, "fix.element.wizard.title", true);
  }

  protected String widthKey() {
    return "com.zalbenix.text.dialogs.fixelementwizard.width";
  }

  protected String heightKey() {
    return "com.zalbenix.text.dialogs.fixelementwizard.height";
  }

  /**
   * The order of addPage is the order the wizard steps through; pages whose isApplicable returns
   * false are passed over. Panels are not built here, only when a page is first asked for one,
   * which is why pages can be added before openFor supplies an element.
   */
  protected void buildUi() {
    super.buildUi();
    addPage(new FirstPanel());
    addPage(new StructurePanel());
    addPage(new ValuePanel());
    addPage(new AttributePanel());
    addPage(new DonePanel());
  }

  /**
   * The fields are filled before show so that pages built during show see this element rather than
   * one from an earlier call.
   */
  public void openFor(XmlEditorModel document) {
    this.document = document;
    editor = document.getDocument2();
    validator = editor.getXmlParser();
    show();
  }

  /**
   * Picks the valid icon or the red flag for one section, judged at the moment the label is made.
   */
  private JLabel createStatusLabel(short section) {
    boolean valid = isStatusValid(section);
    return new JLabel(valid ? validIcon : invalidIcon);
  }

  // section 0: structure, 1: value, 2: attributes
  private boolean isStatusValid(short section) {
    ParseState result = null;
    switch (section) {
      // Structure counts as valid when depth is 0 or 8. With depth 8 the structure page is skipped
      // but the value page (case 1) is shown; with depth 3 the structure page is shown and the
      // value page skipped; with depth 0 both are skipped.
      case 0:
        result = validator.getValidity(document);
        return result.depth == 0 || result.depth == 8;
      case 1:
        result = validator.getValidity(document);
        // Value counts as valid unless depth is exactly 8, so 0 and every other depth pass.
        return result.depth == 0 ? true : result.depth != 8;
      case 2:
        // All four checks must hold for attributes to count as valid; any one failing makes the
        // attribute page applicable.
        return !editor.canRemoveNode(document)
          && !editor.isNodeLocked(document)
          && !document.getDocumentType().hasSpecified()
          && editor.isMovable(document);
    }
    return false;
  }

  /**
   * Re-shows the current page so it reflects edits just made to the document: the structure and
   * value pages drop their panel when hidden, and build it again from the element.
   */
  protected void refresh() {
    showPage(currentIndex);
  }

  /**
   * Builds the structure page around one GroupSelector taken from the grammar. The left list shows
   * its expanded entries; the buttons on the right remove flagged entries, insert the current
   * group, or do both; the option list lets a group row be swapped for an alternate. Every
   * listener below shares that one selector, so a change made through one (setCurrent,
   * setSelected) is seen by the others.
   */
  protected JPanel createStructurePanel() {
    JPanel panel = new JPanel();

    GridBagLayout layout = new GridBagLayout();
    panel.setLayout(layout);
    GridBagConstraints back = new GridBagConstraints();

    final DefaultListModel listModel = new DefaultListModel();
    final JList list = new JList(listModel);
    list.setBorder(
      new TitledBorder(
        getResourceString("fix.element.wizard.content.list.border")));
    final GroupSelector validationInfo = validator.getValidationInfo(document);
    Vector infos = validationInfo.expand();
    for (int i = 0; i < infos.size(); i++) {
      listModel.addElement(infos.elementAt(i));
    }

    // A group combo is offered only when the grammar proposes more than one group to choose
    // between.
    if (validationInfo.getGroupCount() > 1) {
      DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
      final JComboBox box = new JComboBox(comboModel);
      box.setBorder(
        new TitledBorder(
          getResourceString("fix.element.wizard.content.combo.border")));

      Vector choices = validationInfo.getGroups();
      StringBuffer choiceList = new StringBuffer();
      for (int i = 0; i < choices.size(); i++) {
        Object[] onechoice = (Object[]) choices.elementAt(i);
        // The buffer is reused for each group, so it is cleared before building the next label; a
        // group of [a, b, c] becomes the combo item "a, b, c".
        choiceList.setLength(0);
        for (int j = 0; j < onechoice.length; j++) {
          if (j > 0) {
            choiceList.append(", ");
          }
          choiceList.append(onechoice[j]);
        }
        comboModel.addElement(choiceList.toString());
      }

      box.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          int sel = box.getSelectedIndex();
          // Index -1 means nothing is selected, so the list is left as it is.
          if (sel == -1)
            return;
          listModel.removeAllElements();
          // Making the chosen group current changes what expand returns, so the list is rebuilt
          // from scratch rather than edited in place.
          validationInfo.setCurrent(sel);
          Vector infos = validationInfo.expand();
          for (int i = 0; i < infos.size(); i++) {
            listModel.addElement(infos.elementAt(i));
          }
        }
      });
      back.gridx = 0;
      back.gridy = 1;
      back.gridwidth = 2;
      back.gridheight = 1;
      back.weightx = 1.0;
      back.weighty = 0.2;
      back.fill = GridBagConstraints.BOTH;
      layout.setConstraints(box, back);
      panel.add(box);
    }

    // Row colours follow a priority, the first match winning: flagged red, group start blue,
    // inside a group green, after the group gray; other rows keep the default background. A row
    // that is both flagged and inside a group shows red.
    list.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {
        super.getListCellRendererComponent(
          list,
          value,
          index,
          isSelected,
          cellHasFocus);
        if (validationInfo.isFlagged(index)) {
          setBackground(Color.red);
        }
        else if (validationInfo.isGroupAt(index)) {
          setBackground(Color.blue);
        }
        else if (validationInfo.isInGroup(index)) {
          setBackground(Color.green);
        }
        else if (validationInfo.isAfterGroup(index)) {
          setBackground(Color.gray);
        }
        return this;
      }
    });

    JPanel subPanel = new JPanel();
    GridBagLayout subLayout = new GridBagLayout();
    subPanel.setLayout(subLayout);

    JButton addNodes =
      new JButton(getResourceString("fix.element.wizard.content.proceed"));
    // Enabled from the selector's state at build time; after any button, refresh rebuilds the page
    // and re-evaluates all three buttons.
    addNodes.setEnabled(validationInfo.isActive());
    addNodes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // remove the flagged nodes first, then insert the missing ones
        Vector infos = validationInfo.expand();
        Vector removeSet = new Vector();
        for (int i = 0; i < infos.size(); i++) {
          if (validationInfo.isFlagged(i)) {
            // The index in the expanded list is used directly as the child index passed to
            // getElement.
            removeSet.addElement(document.getElement(i));
          }
        }
        // Removed rows shift later children up, so the insert position is pulled back by the
        // number removed: start 5 with two flagged rows removed gives inserts at 3, 4 and so on.
        int offset = validationInfo.getStart();
        if (removeSet.size() > 0) {
          XmlElement[] removeList = new XmlElement[removeSet.size()];
          removeSet.copyInto(removeList);
          editor.detachElements(removeList);
          offset -= removeList.length;
        }

        // Each group entry is inserted at successive positions offset, offset + 1, …, taken from
        // the expanded list starting at getStart.
        if (validationInfo.hasGroups()) {
          for (int i = 0; i < validationInfo.getGroupLength(); i++) {
            ElementInfo selected =
              (ElementInfo) infos.elementAt(validationInfo.getStart() + i);
            editor.appendNode(
              document,
              offset + i,
              selected);
          }
        }
        // Rebuilds the page from the changed element so the list, colours and button states match
        // it.
        refresh();
      }
    });
    back.gridx = 0;
    back.gridy = 0;
    back.gridwidth = 1;
    back.gridheight = 1;
    back.weightx = 1.0;
    back.weighty = 1.0;
    back.fill = GridBagConstraints.HORIZONTAL;
    subLayout.setConstraints(addNodes, back);
    subPanel.add(addNodes);

    JButton removeNodes =
      new JButton(getResourceString("fix.element.wizard.content.remove"));
    // Remove only detaches flagged children and inserts nothing, so no offset is tracked here.
    removeNodes.setEnabled(validationInfo.hasFlaggedNode());
    removeNodes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Vector infos = validationInfo.expand();
        Vector removeSet = new Vector();
        for (int i = 0; i < infos.size(); i++) {
          if (validationInfo.isFlagged(i)) {
            removeSet.addElement(document.getElement(i));
          }
        }
        if (removeSet.size() > 0) {
          XmlElement[] removeList = new XmlElement[removeSet.size()];
          removeSet.copyInto(removeList);
          editor.detachElements(removeList);
        }
        refresh();
      }
    });
    back.gridx = 0;
    back.gridy = 1;
    back.gridwidth = 1;
    back.gridheight = 1;
    back.weightx = 1.0;
    back.weighty = 1.0;
    back.fill = GridBagConstraints.HORIZONTAL;
    subLayout.setConstraints(removeNodes, back);
    subPanel.add(removeNodes);

    JButton insertNodes =
      new JButton(getResourceString("fix.element.wizard.content.insert"));
    // Insert adds the current group at getStart without removing anything first, so positions need
    // no adjustment.
    insertNodes.setEnabled(validationInfo.hasGroups());
    insertNodes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int offset = validationInfo.getStart();
        Vector infos = validationInfo.expand();
        for (int i = 0; i < validationInfo.getGroupLength(); i++) {
          ElementInfo selected =
            (ElementInfo) infos.elementAt(validationInfo.getStart() + i);
          editor.appendNode(
            document,
            offset + i,
            selected);
        }
        refresh();
      }
    });
    back.gridx = 0;
    back.gridy = 2;
    back.gridwidth = 1;
    back.gridheight = 1;
    back.weightx = 1.0;
    back.weighty = 1.0;
    back.fill = GridBagConstraints.HORIZONTAL;
    subLayout.setConstraints(insertNodes, back);
    subPanel.add(insertNodes);

    // Alternates for a group row go in this list, which stays hidden until a group row is selected
    // in the main list.
    final JList optionList = new JList(new DefaultListModel());
    optionList.setBorder(
      new TitledBorder(
        getResourceString("fix.element.wizard.content.choices.border")));
    JScrollPane optionScroll = new JScrollPane(optionList);
    optionList.setVisible(false);

    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        ElementInfo selected = (ElementInfo) list.getSelectedValue();
        int selectedIndex = list.getSelectedIndex();
        DefaultListModel lm = (DefaultListModel) optionList.getModel();
        lm.removeAllElements();
        // Any other row, or an empty selection, empties and hides the alternates.
        if (selected != null && validationInfo.isGroupAt(selectedIndex)) {
          ElementInfo[] alternates = validationInfo.getGroup(selectedIndex);
          for (int i = 0; i < alternates.length; i++) {
            lm.addElement(alternates[i]);
          }
          // Preselects the row's current entry; this selection change also fires the option list's
          // listener below, which writes that same entry back.
          optionList.setSelectedValue(selected, true);
          optionList.setVisible(true);
        }
        else {
          optionList.setVisible(false);
        }
      }
    });

    optionList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        ElementInfo selected = (ElementInfo) optionList.getSelectedValue();
        int selectedIndex = optionList.getSelectedIndex();
        int selectedNode = list.getSelectedIndex();
        // Needs both an alternate and a selected row in the main list; the choice is recorded in
        // the selector and shown in place in that row.
        if (selected != null && selectedNode != -1) {
          validationInfo.setSelected(selectedNode, selectedIndex);
          listModel.setElementAt(selected, selectedNode);
          list.repaint();
        }
      }
    });

    back.gridx = 0;
    back.gridy = 3;
    back.gridwidth = 1;
    back.gridheight = 1;
    back.weightx = 1.0;
    back.weighty = 3.0;
    back.fill = GridBagConstraints.BOTH;
    subLayout.setConstraints(optionScroll, back);
    subPanel.add(optionScroll);

    // One GridBagConstraints object is reused for every component; this works because
    // GridBagLayout.setConstraints keeps its own copy, but every field must be set again before
    // each call.
    JScrollPane scroll = new JScrollPane(list);
    back.gridx = 0;
    back.gridy = 0;
    back.gridwidth = 1;
    back.gridheight = 1;
    back.weightx = 0.8;
    back.weighty = 0.8;
    back.fill = GridBagConstraints.BOTH;
    layout.setConstraints(scroll, back);
    panel.add(scroll);

    back.gridx = 1;
    back.gridy = 0;
    back.gridwidth = 1;
    back.gridheight = 1;
    back.weightx = 0.2;
    back.weighty = 0.8;
    back.fill = GridBagConstraints.VERTICAL;
    layout.setConstraints(subPanel, back);
    panel.add(subPanel);

    return panel;
  }

  /**
   * Hosts an attribute editor for the element inside the wizard and keeps the page description in
   * step with the selected attribute row.
   */
  protected JPanel createAttributePanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    // The attribute editor takes a Frame owner; when the wizard's parent is a Dialog, null is
    // passed instead.
    java.awt.Frame f = null;
    if (parent instanceof java.awt.Frame) {
      f = (java.awt.Frame) parent;
    }
    AttributeDialog attrDialog =
      new AttributeDialog(f, properties, resources) {
      // Hides rows that need no attention. An absent attribute is hidden unless it is required. A
      // fixed attribute is hidden when its value equals the declared default, or both are null. A
      // changed attribute is always shown. Anything else is hidden when its validator returns 0.
      // These tests mirror refreshInfos below, so both must be changed together.
      protected boolean isHidden(com.zalbenix.xml.AttributeDecl ad) {
        if (ad == null)
          return false;
        com.zalbenix.xml.Attribute n =
          document.findNode(ad.getNamespaceURI(), ad.getName());
        if (n == null) {
          return ad.getDefaultValueType() != com.zalbenix.xml.AttributeDecl.DEFAULTTYPE_REQUIRED;
        }
        String value = n.getValue();
        if (ad.getDefaultValueType() == com.zalbenix.xml.AttributeDecl.DEFAULTTYPE_FIXED) {
          return ad.getDefaultValue() != null
            ? ad.getDefaultValue().equals(value)
            : value == null;
        }
        if (n.isChanged()) {
          return false;
        }
        return AttributeValidatorFactory.getValidator(ad).validate(
          editor,
          value,
          document,
          ad) == 0;
      }
    };
    attrDialog.showElement(document, null);
    // With auto commit on, edits in the table go straight to the element instead of waiting for a
    // confirm step.
    attrDialog.setAutoCommit(true);

    panel.add(attrDialog, BorderLayout.CENTER);

    // Listens both to row selection and to table edits, so the description is recomputed when the
    // user moves to another attribute or changes a value.
    class InfosUpdater implements ListSelectionListener, TableModelListener {
      private final AttributeDialog attributeDialog;

      InfosUpdater(AttributeDialog attrDialog) {
        this.attributeDialog = attrDialog;
      }

      public void valueChanged(ListSelectionEvent e) {
        refreshInfos();
      }

      public void tableChanged(TableModelEvent e) {
        refreshInfos();
      }

      /**
       * Runs the same ordered checks as isHidden and shows the message for the first that fails; a
       * selected row with no declaration gets its own message.
       */
      private void refreshInfos() {
        String defaultInfo =
          getResourceString("fix.element.wizard.atts.valid");
        if (!attributeDialog.hasSelection()) {
          setDescription(getResourceString("fix.element.wizard.atts.list"));
          return;
        }
        com.zalbenix.xml.AttributeDecl ad =
          attributeDialog.getSelectedAttribute();
        if (ad == null) {
          setDescription(getResourceString("fix.element.wizard.atts.nodecl"));
          return;
        }
        com.zalbenix.xml.Attribute n =
          document.findNode(ad.getNamespaceURI(), ad.getName());
        if (n == null) {
          if (ad.getDefaultValueType() == com.zalbenix.xml.AttributeDecl.DEFAULTTYPE_REQUIRED) {
            setDescription(
              getResourceString("fix.element.wizard.atts.required"));
          }
          else {
            setDescription(defaultInfo);
          }
          return;
        }
        String value = n.getValue();
        if (ad.getDefaultValueType() == com.zalbenix.xml.AttributeDecl.DEFAULTTYPE_FIXED) {
          if (ad.getDefaultValue() != null
            ? !ad.getDefaultValue().equals(value)
            : value != null) {
            setDescription(
              getResourceString("fix.element.wizard.atts.fixed"));
          }
          else {
            setDescription(defaultInfo);
          }
          return;
        }
        // A changed attribute gets the generated message without its value being validated.
        if (n.isChanged()) {
          setDescription(
            getResourceString("fix.element.wizard.atts.generated"));
          return;
        }
        if (AttributeValidatorFactory.getValidator(ad).validate(
          editor,
          value,
          document,
          ad) != 0) {
          setDescription(getResourceString("fix.element.wizard.atts.value"));
          return;
        }
        setDescription(defaultInfo);
      }
    }
    InfosUpdater updater = new InfosUpdater(attrDialog);
    attrDialog.addSelectionListener(updater);
    attrDialog.addTableModelListener2(updater);

    return panel;
  }

  /**
   * Builds the value page in one of two forms. If the element has element children, the page only
   * offers to remove children; otherwise it shows the element's text in an area whose every edit
   * is written straight back into the editor document and checked again. Under a schema grammar
   * with listed choices, the text can only be set by choosing from a combo.
   */
  protected JPanel createValuePanel() {
    JPanel panel = new JPanel();
    ParseState validity = validator.getValidity(document);
    if(NodeUtils.hasElementChild(document)) {
      panel.setLayout(new FlowLayout());
      setDescription(
        getResourceString("fix.element.wizard.value.notags.info"));
      JButton fixNode =
        new JButton(
          getResourceString("fix.element.wizard.value.notags.remove"));
      fixNode.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Vector removeSet = new Vector();
          Enumeration childEnum = document.childElements();
          while (childEnum.hasMoreElements()) {
            XmlElement n = (XmlElement)childEnum.nextElement();
            // Only children whose getLineNumber returns 1 are collected; when none match, an empty
            // array is passed to detachElements.
            if (n.getLineNumber() == 1) {
              removeSet.addElement(n);
            }
          }
          XmlElement[] removeList = new XmlElement[removeSet.size()];
          removeSet.copyInto(removeList);
          editor.detachElements(removeList);
          refresh();
        }
      });
      panel.add(fixNode, BorderLayout.EAST);
    }
    else {
      panel.setLayout(new BorderLayout());
      final String defaultInfoText =
        getResourceString("fix.element.wizard.value.valid");
      // The grammar's message (baseUri) is shown when present, otherwise the resource text for a
      // valid value.
      setDescription(
        validity.baseUri != null ? validity.baseUri : defaultInfoText);
      final JTextArea area = new JTextArea();
      area.setBorder(
        new TitledBorder(
          getResourceString("fix.element.wizard.value.content.border")));
      area.setEditable(true);
      area.setLineWrap(true);
      area.setWrapStyleWord(true);
      JScrollPane scroll =
        new JScrollPane(
          area,
          JScrollPane.VERTICAL_SCROLLBAR_NEVER,
          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      panel.add(scroll, BorderLayout.CENTER);

      EditableElement elm = editor.getElementAt(document.getStartOffset());
      // The end bound is the element's end offset minus one, the same end - 1 used when the text
      // is written back below.
      final String value = editor.getTextOf(document.getStartOffset(), document.getEndOffset() - 1, elm);
      area.setText(value);

      area.getDocument().addDocumentListener(new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
        }

        // Handles every change to the area. Unless the element has exactly one child, all children
        // are detached first, then the whole area text replaces the range of the first child, or
        // of the element itself when it has no child. The element is then checked again and the
        // description updated.
        public void insertUpdate(DocumentEvent e) {
          if (document.getElementCount() != 1) {
            XmlElement[] removeList = new XmlElement[document.getElementCount()];
            for (int i = 0; i < removeList.length; i++) {
              removeList[i] = (XmlElement) document.getElement(i);
            }
            editor.detachElements(removeList);
          }
          EditableElement child = (EditableElement) document.getFirstChild();
          String text = area.getText();
          try {
            // child is read after the detach, so for an element that had two children it is the
            // state after removal that picks the range.
            int offset = child != null ? child.getStartOffset() : document.getStartOffset();
            int end = child != null ? child.getEndOffset() : document.getEndOffset();
            editor.replaceText(
              offset,
              end - 1 - offset,
              text);
          }
          catch (BadLocationException exception) {
            // A bad offset is printed and skipped; the description is still recomputed below.
            exception.printStackTrace();
          }
          ParseState validity = validator.getValidity(document);
          if (validity.baseUri == null) {
            setDescription(defaultInfoText);
          }
          else {
            setDescription(validity.baseUri);
          }
        }

        // Removals take the same path, so a JTextArea.setText, which removes and then inserts,
        // writes to the document twice.
        public void removeUpdate(DocumentEvent e) {
          insertUpdate(e);
        }
      });

      // Only the schema adapter can list allowed values. The current text comes first, so the
      // combo starts on it; the area is made read-only so the combo is the only way to change the
      // value.
      if (validator instanceof SchemaValidatorAdapter) {
        Enumeration options =
          ((SchemaValidatorAdapter) validator).getXMLElementChoices(document);
        if (options.hasMoreElements()) {
          Vector allChoices = new Vector();
          allChoices.addElement(value);
          while (options.hasMoreElements()) {
            allChoices.addElement(options.nextElement());
          }
          area.setEditable(false);
          final JComboBox box = new JComboBox(allChoices);

          box.setBorder(
            new TitledBorder(
              getResourceString("fix.element.wizard.value.choice.border")));
          box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent c) {
              String newText = (String) box.getSelectedItem();
              // Setting the area text fires the document listener above, which carries the choice
              // into the element.
              area.setText(newText);
            }
          });
          panel.add(box, BorderLayout.SOUTH);
        }
      }

    }
    return panel;
  }

  /**
   * Three rows, each a status icon beside its section title: structure, value, attributes. Icons
   * reflect the element when the panel is built.
   */
  private JPanel createStatusPanel() {
    JPanel result = new JPanel();
    result.setLayout(new GridLayout(4, 2));
    result.add(createStatusLabel((short) 0));
    result.add(
      new JLabel(getResourceString("fix.element.wizard.content.title")));
    result.add(createStatusLabel((short) 1));
    result.add(
      new JLabel(getResourceString("fix.element.wizard.value.title")));
    result.add(createStatusLabel((short) 2));
    result.add(
      new JLabel(
        getResourceString("fix.element.wizard.attributes.title")));
    return result;
  }

  /**
   * Shown only when attributes fail the section 2 check; its panel is kept after hiding, so it is
   * built once per dialog.
   */
  public class AttributePanel implements WizardPage {
    JPanel panel;
    JLabel infoLabel;

    public boolean isPreviousAllowed() {
      return true;
    }

    public boolean isNextAllowed() {
      return true;
    }

    public JPanel getPanel() {
      if (panel == null) {
        panel = createAttributePanel();
      }
      return panel;
    }

    public String getTitle() {
      return getResourceString("fix.element.wizard.atts.infos.border");
    }

    public javax.swing.JLabel getLabel() {
      if (infoLabel == null) {
        infoLabel =
          createPageLabel(
            getResourceString("fix.element.wizard.atts.infos.border"));
      }
      return infoLabel;
    }

    public String getDescription() {
      return getResourceString("fix.element.wizard.atts.list");
    }

    public boolean isApplicable() {
      return !isStatusValid((short) 2);
    }

    public void onShow() {
    }

    public void onHide() {
    }
  }

  /**
   * Closing page: it is always applicable and has no next step. It shows the status panel and
   * keeps it, so the icons reflect the state when this page was first built.
   */
  public class DonePanel implements WizardPage {
    JPanel panel;
    JLabel infoLabel;

    public boolean isPreviousAllowed() {
      // Going back is blocked when the editor reports the element as deletable, the same condition
      // that skips the first page.
      return !editor.isDeletable(document);
    }

    public boolean isNextAllowed() {
      return false;
    }

    public JPanel getPanel() {
      if (panel == null) {
        panel = createStatusPanel();
      }
      return panel;
    }

    public String getTitle() {
      return getResourceString("fix.element.wizard.done.frame.info.border");
    }

    public javax.swing.JLabel getLabel() {
      if (infoLabel == null) {
        infoLabel =
          createPageLabel(
            getResourceString(
              "fix.element.wizard.done.frame.info.border"));
      }
      return infoLabel;
    }

    public String getDescription() {
      return getResourceString("fix.element.wizard.done.frame.info");
    }

    public boolean isApplicable() {
      return true;
    }

    public void onShow() {
    }

    public void onHide() {
    }
  }

  /**
   * Shown when the value check fails. Its panel is dropped on hide so the element's text and
   * choices are read again on the next visit.
   */
  public class ValuePanel implements WizardPage {
    JPanel panel;
    JLabel infoLabel;

    public boolean isPreviousAllowed() {
      return true;
    }

    public boolean isNextAllowed() {
      return true;
    }

    public JPanel getPanel() {
      if (panel == null) {
        panel = createValuePanel();
      }
      return panel;
    }

    public String getTitle() {
      return getResourceString("fix.element.wizard.value.border");
    }

    public javax.swing.JLabel getLabel() {
      if (infoLabel == null) {
        infoLabel =
          createPageLabel(
            getResourceString("fix.element.wizard.value.border"));
      }
      return infoLabel;
    }

    public String getDescription() {
      return "to be implemented";
    }

    public boolean isApplicable() {
      return !isStatusValid((short) 1);
    }

    public void onShow() {
    }

    public void onHide() {
      // Built again when next shown, from the element as it is then.
      panel = null;
    }
  }

  /**
   * Shown when the structure check fails; dropping the panel on hide gives a new GroupSelector
   * from the grammar on the next visit.
   */
  public class StructurePanel implements WizardPage {
    JPanel panel;
    JLabel infoLabel;

    public boolean isPreviousAllowed() {
      return true;
    }

    public boolean isNextAllowed() {
      return true;
    }

    public JPanel getPanel() {
      if (panel == null) {
        panel = createStructurePanel();
      }
      return panel;
    }

    public String getTitle() {
      return getResourceString(
        "fix.element.wizard.content.frame.info.border");
    }

    public JLabel getLabel() {
      if (infoLabel == null) {
        infoLabel =
          createPageLabel(
            getResourceString(
              "fix.element.wizard.content.frame.info.border"));
      }
      return infoLabel;
    }

    public String getDescription() {
      return getResourceString("fix.element.wizard.content.frame.info");
    }

    public boolean isApplicable() {
      return !isStatusValid((short) 0);
    }

    public void onShow() {
    }

    public void onHide() {
      // Built again when next shown, from the element as it is then.
      panel = null;
    }
  }

  /**
   * Opening page with the status summary. It has no previous page, keeps its panel once built, and
   * is skipped when the editor reports the element as deletable.
   */
  public class FirstPanel implements WizardPage {
    JPanel panel;
    JLabel infoLabel;

    public boolean isPreviousAllowed() {
      return false;
    }

    public boolean isNextAllowed() {
      return true;
    }

    public JPanel getPanel() {
      if (panel == null) {
        panel = createStatusPanel();
      }
      return panel;
    }

    public String getTitle() {
      return getResourceString("fix.element.wizard.main.frame.info.border");
    }

    public javax.swing.JLabel getLabel() {
      if (infoLabel == null) {
        infoLabel =
          createPageLabel(
            getResourceString("fix.element.wizard.main.frame.info.border"));
      }
      return infoLabel;
    }

    public boolean isApplicable() {
      return !editor.isDeletable(document);
    }

    public String getDescription() {
      return getResourceString("fix.element.wizard.main.frame.info");
    }

    public void onShow() {
    }

    public void onHide() {
    }
  }

}
