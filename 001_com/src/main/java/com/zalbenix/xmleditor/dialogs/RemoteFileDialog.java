/*
 * Builds an abstract dialog that collects a protocol, server, file path, user name, password and
 * encoding for fetching a file over the network. The constructor assembles the label and field
 * panels, then loads the server and file history from XmlEditorSettings into the two
 * SmartComboBoxes; propertiesAction writes that history back. OK and Cancel set choice and dispose
 * the dialog. Callers then read getChoice and the getters, with getURL joining a protocol prefix,
 * the server and the file into one address.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.ui.SmartComboBox;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.IndexedEvent;
import com.zalbenix.utils.PropertiesListener;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * <p>Title: Dialog box for opening a file over the network</p>
 */

public abstract class RemoteFileDialog
    extends HelpEnabledDialog
    implements PropertiesListener {

  // History values for the server and file fields
  public static final String NETWORK_SERVER_VALUES = "network.server.values";
  public static final String NETWORK_FILE_VALUES = "network.file.values";
  public static final String EMPTYSTRING = "";
  public static final String ANONYMOUSSTRING = "anonymous";

  public final int FIELD_WIDTH = 50;
  public final String HTTP_PREFIX = "http://";
  public final String FTP_PREFIX = "ftp://";
  public final String HTTPS_PREFIX = "https://";

  public final String FTP_GET_PROTOCOL = "FTP GET";
  public final String HTTP_GET_PROTOCOL = "HTTP GET";
  public final String HTTPS_GET_PROTOCOL = "HTTPS GET";
  public static final int ACTION = 0;
  public static final int CANCEL = 1;

  /**
   * Starts as CANCEL and only the OK button sets ACTION, so closing the window any other way reads
   * as a cancel.
   */
  protected int choice = CANCEL;

  protected static Locale myLoc = Locale.getDefault();

  public static final EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
  SmartComboBox serverBox;
  SmartComboBox fileBox;
  JComboBox protocolBox;
  JComboBox encodingBox;
  JTextField userNameField;
  JPasswordField passwordField;

  XMLEditor editor;
  JButton okButton;
  JButton cancelButton;
  JLabel protocolLabel;
  JLabel fileLabel;
  JLabel serverLabel;
  JLabel userNameLabel;
  JLabel passwordLabel;
  JLabel encodingLabel ;
  Frame owner;

  public RemoteFileDialog(XMLEditor editor_, Frame owner_, boolean modal ) {
    super(owner_, modal);
    owner = owner_;
    editor = editor_;
    getContentPane().setLayout(new BorderLayout());

    JPanel selections = new JPanel();
    selections.setLayout(new BorderLayout());
    selections.setBorder(new CompoundBorder(emptyBorder,
                                            BorderFactory.
                                            createEtchedBorder()));
    // Add subcomponents
    selections.add("Center", createInputPanel());
    getContentPane().add(selections, "Center");
    getContentPane().add(createButtonPanel(), "South");
    setLocalizedResources();

    // Must come after createInputPanel, which creates both boxes; before that call they are still
    // null.
    serverBox.loadHistory(XmlEditorSettings.getInstance().
                          getPropertyAsString(NETWORK_SERVER_VALUES));
    fileBox.loadHistory(XmlEditorSettings.getInstance().
                        getPropertyAsString(NETWORK_FILE_VALUES));

    // Sized before positioning, so centring over the owner uses the final size.
    pack();

    setLocationRelativeTo(owner_);
  }

  /**
   * Labels and fields go into two one-column GridLayouts placed West and Center, so the nth label
   * lines up with the nth field. Adding, removing or reordering an entry on one side without the
   * other misaligns every row below it.
   */
  JPanel createInputPanel() {
    JPanel labelPanel = new JPanel();
    labelPanel.setBorder(emptyBorder);
    labelPanel.setLayout(new GridLayout(0, 1));

    protocolLabel = new JLabel();
    labelPanel.add(protocolLabel);

    serverLabel = new JLabel();
    labelPanel.add(serverLabel);

    fileLabel = new JLabel();
    labelPanel.add(fileLabel);

    userNameLabel = new JLabel();
    labelPanel.add(userNameLabel);

    passwordLabel = new JLabel();
    labelPanel.add(passwordLabel);

    encodingLabel = new JLabel();
    labelPanel.add(encodingLabel);

    JPanel fieldPanel = new JPanel();
    fieldPanel.setBorder(emptyBorder);
    fieldPanel.setLayout(new GridLayout(0, 1));

    protocolBox = new JComboBox();
    fieldPanel.add(protocolBox);

    serverBox = new SmartComboBox();
    fieldPanel.add(serverBox);

    fileBox = new SmartComboBox();
    fieldPanel.add(fileBox);

    // FIELD_WIDTH sets the preferred width in columns; because the grid gives every cell the same
    // size, it widens all fields in the column.
    userNameField = new JTextField(FIELD_WIDTH);
    fieldPanel.add(userNameField);

    passwordField = new JPasswordField();
    fieldPanel.add(passwordField);

    // Choices come from Encodings2; show later selects the current document's value here.
    encodingBox = new JComboBox(Encodings2.getEncodings());
    fieldPanel.add(encodingBox);

    JPanel outside1 = new JPanel();
    outside1.setBorder(BorderFactory.createEtchedBorder());
    outside1.setLayout(new BorderLayout());
    outside1.add(labelPanel, "West");
    outside1.add(fieldPanel, "Center");

    if (protocolBox.getItemCount() > 0) {
      protocolBox.removeAllItems();
    }
    JPanel jp = new JPanel(new BorderLayout());
    jp.add("Center", outside1);
    addEnterKeyPressedEventListener(outside1);
    return jp;
  }

  JPanel createButtonPanel() {
    JPanel buttons = new JPanel();
    okButton = new JButton();
    okButton.addActionListener(new ActionListener() {
      private final RemoteFileDialog dialog;

      // Calls commitCurrentText on both history boxes before dispose, while the typed text is
      // still in them.
      public void actionPerformed(ActionEvent ae) {
        choice = ACTION;
        dialog.serverBox.commitCurrentText();
        dialog.fileBox.commitCurrentText();
        dispose();
        }

      {
        dialog = RemoteFileDialog.this;
      }
    });
    buttons.add(okButton);

    cancelButton = new JButton();
    cancelButton.addActionListener(new ActionListener() {
      private final RemoteFileDialog dialog;

      public void actionPerformed(ActionEvent ae) {

        choice = CANCEL;
        dispose();
      }

      {
        dialog = RemoteFileDialog.this;
      }
    });
    buttons.add(cancelButton);

    buttons.setBorder(new CompoundBorder(emptyBorder,
                                         BorderFactory.createEtchedBorder()));
    return buttons;
  }

  public int getChoice() {
    return choice;
  }

  /**
   * Only index 0 triggers a save, and both histories are then written together under their setting
   * keys; other indices are ignored.
   */
  public void propertiesAction(IndexedEvent propertiesEvent) {
    int actionIndex = propertiesEvent.getIndex();
    // Save the history of the server and file fields
    if (actionIndex == 0) {
      XmlEditorSettings.getInstance().setProperty(NETWORK_SERVER_VALUES,
          serverBox.saveHistory());
      XmlEditorSettings.getInstance().setProperty(NETWORK_FILE_VALUES,
                                                  fileBox.saveHistory());
    }
  }

  /**
   * Hook called from the constructor after every component exists, so an override can set texts on
   * the labels and buttons, which are created here without text.
   */
  protected void setLocalizedResources() {
    // Do nothing just now
  }

  /**
   * Override show to select the encoding of the current document...
   */
  public void show() {
    // The current document's locale value is selected as the encoding only when a current document
    // exists; otherwise the box keeps its last selection.
    if(XMLEditor.getCurrentDocument()!=null){
      encodingBox.setSelectedItem(XMLEditor.getCurrentDocumentData().getLocale());
    }
    super.show();
  }

  public void setFileName(String file) {
    fileBox.addToHistory(file);
  }

  public String getFileName() {
    return fileBox.getCurrentText();
  }

  public void setServer(String serv) {
    serverBox.addToHistory(serv);
  }

  public String getServer() {
    return serverBox.getCurrentText();
  }

  public String getURL() {
    String server = serverBox.getCurrentText();
    // At most two leading slashes are stripped, one per check.
    if (server.startsWith("/")) {
      server = server.substring(1);
    }
    if (server.startsWith("/")) {
      server = server.substring(1);
    }
    String file = fileBox.getCurrentText();
    if (!file.startsWith("/") && !server.endsWith("/")) {
      file = "/" + file;
    }
    String method = "";
    // A prefix is chosen only when the selected item is the same String object as one of the three
    // protocol constants; in any other case method stays empty and the result has no scheme.
    if (getProtocol() == HTTP_GET_PROTOCOL) {
      method = HTTP_PREFIX;
    }
    else if (getProtocol() == HTTPS_GET_PROTOCOL) {
      method = HTTPS_PREFIX;
    }
    else if (getProtocol() == FTP_GET_PROTOCOL) {
      method = FTP_PREFIX;
    }
    return method + server + file;
  }

  /**
   * Returns null when the box has no selected item.
   */
  public String getProtocol() {
    return (String) protocolBox.getSelectedItem();
  }

  public String getUserName() {
    return userNameField.getText();
  }

  public String getPassword() {
    return passwordField.getText();
  }

}
