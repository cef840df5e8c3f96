package com.zalbenix.chooser;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.EscapeComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This is the combination of fields and address selector.
 */
public abstract class HelperPane extends BasePane {
  private boolean DEBUG = false;
  //Where we get data to initialise with, when doing a restore.
  protected HistoryInfo emptyHistory;

  //Reference to the resources class which holds the strings we use.
  ResourcesSource resources;
  String title;
  JLabel label;
  JTextField urlField;
  EscapeComboBox helperCombo;
  JButton browseButton;
  URLHelper[] helpers;
  String[] helperNames;
  boolean defaultNullAllowed = false;
  protected static final String METHOD_STRING = ".method";
  protected static final String BROWSE_STRING = ".browse.none";
  protected static final String FILE_STRING = ".file";
  protected static final String METHOD_NONE = ".method.none";
  protected static final String NOTFOUND = ".notfound";
  protected static final String HELPER_SAID_INVALID = ".helper.said.invalid";

  /**
   * Histories have a 'method' associated with them, which is matched
   * against the method of the helpers.
   */
  public HelperPane(ResourcesSource res, String title, URLHelper[] helpers, String category,
            boolean optional) {
    this.category = category;
    opt = optional;
    this.resources = res;
    // The helpers are copied, and a null entry appears in the combo under the 'none' resource
    // name.
    this.helpers = new URLHelper[helpers.length];
    this.helperNames = new String[helpers.length];

    for (int i = 0; i < helpers.length; i++) {
      this.helpers[i] = helpers[i];

      //Code can return null helpers, in which case, use the 'none' name.
      if (helpers[i] != null) {
        this.helperNames[i] = helpers[i].getName();
      } else {
        this.helperNames[i] = getResource(METHOD_NONE);
      }
    }

    this.title = title;
    setBorder(BorderFactory.createTitledBorder(this.title));

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(layout);

    JLabel label = new JLabel(getResource(FILE_STRING), SwingConstants.LEFT);

    //Constants for the gridbag layout - in particular position, & insets...
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(4, 4, 4, 4);
    c.gridwidth = 1;

    //Label
    c.weightx = 0.0;
    c.gridy = 0;
    c.gridx = 0;
    layout.setConstraints(label, c);
    add(label);

    //URL Field
    urlField = new JTextField(20);

    c.weightx = 1.0;
    c.gridx++;
    c.gridwidth = 2;
    layout.setConstraints(urlField, c);
    add(urlField);

    //Method Label
    this.label = new JLabel(getResource(METHOD_STRING), SwingConstants.LEFT);
    c.gridx = 0;
    c.gridy++;
    c.weightx = 0.0;
    c.gridwidth = 1;
    layout.setConstraints(this.label, c);
    add(this.label);

    //Helper select combo
    helperCombo = new EscapeComboBox(this.helperNames);

    c.gridx++;
    c.weightx = 1.0;
    layout.setConstraints(helperCombo, c);
    add(helperCombo);

    browseButton = new JButton();

    // The first helper sets the initial state of the button and field, so the array must not be
    // empty.
    if (helpers[0] == null) {
      browseButton.setEnabled(false);
      urlField.setEnabled(false);
      browseButton.setText(getResource(BROWSE_STRING));
    } else {
      browseButton.setText(helpers[0].getButtonString());
      browseButton.setEnabled(helpers[0].isEnabled());
      urlField.setEnabled(helpers[0].isEnabled());
    }

    c.gridx++;

    // Every category except "2" gets extra vertical weight for the button's row.
    if (!"2".equals(this.category)) {
      c.weighty = 2.0;
    }

    layout.setConstraints(browseButton, c);
    add(browseButton);
    // getMethod runs while info is still null, so it gives null and emptyHistory starts with no
    // method.
    info = emptyHistory = new HistoryInfo(null, null, getMethod(), category);

    browseButton.addActionListener(this);
    // The listener sets the method chosen in the combo on the pane's current info object,
    // even after info is replaced.
    helperCombo.addItemListener(new ComboActionListener(urlField, browseButton, info, helpers));
    // The listener is registered first, so a change of selection made here also updates the button
    // and the field.
    selectDefaultHelper();
    setMinimumSize(getPreferredSize());
  }

  /**
   * Selects the first null helper, if there is one.
   * For category "1", unless null is allowed as default, the first
   * available helper (ie one which is not null) is selected instead.
   */
  protected void selectDefaultHelper() {
    // For category "1" the first non-null helper is selected. Everywhere else the first null one
    // is chosen; if there is none, the selection stays as it is.
    if ("1".equals(getCategory()) && !defaultNullAllowed) {
      for (int i = 0; i < helpers.length; i++) {
        if (helpers[i] != null) {
          helperCombo.setSelectedIndex(i);
          return;
        }
      }
    } else {
      for (int i = 0; i < helpers.length; i++) {
        if (helpers[i] == null) {
          helperCombo.setSelectedIndex(i);
          break;
        }
      }
    }

    return;
  }

  /** Ensures that the string supplied is valid for the default branch of
   *   getURL.
   * String url   The url to resolve
   * return String Url after resolution.
   */
  private String normalizeUrl(String url) {
    try {
      // If the text cannot be turned into a URL it is kept exactly as typed.
      url = UrlUtils.toUrl(url).toString();
    } catch (Exception e) {
      //Ignore Malformed URLs = as we just use what's entered as the
      //system id - and then get the system to resolve it.
    }

    return url;
  }

  protected abstract PaneErrorHandler getPaneErrorHandler();

  protected void setData() {
    if (DEBUG) {
      System.err.println("Pane - setData() called info was" + info);
    }

    if (DEBUG) {
      System.err.println("Pane - setData() " + info.hashCode());
    }

    setHistory(getData());

    if (DEBUG) {
      System.err.println("Pane - setData() is now " + info);
    }
  }

  public HistoryInfo getData() {
    HistoryInfo hi = new HistoryInfo();

    return setDataFromPane(hi);
  }

  /** Updates the passed in history info from the Pane - returning the same object. */
  protected HistoryInfo setDataFromPane(HistoryInfo hi) {
    if (DEBUG) {
      System.err.println("Pane.setDataFromPane: " + urlField.getText() + ", " + hi.hashCode());
    }

    // A non-editable field shows a public ID set by loadHistory, so the IDs come from the current
    // info rather than the text.
    if (!urlField.getText().equals("")) {
      //We have text in the field, so use it...
      if (urlField.isEditable()) {
        //User entered the id in here...
        hi.setSystemID(normalizeUrl(urlField.getText()));
      } else {
        hi.setPublicID(getPublicID());
        hi.setSystemID(getSystemID());
      }

      hi.setMethod(getMethod());
      hi.setCategory(getCategory());
      // validateURL runs only when the field holds text.
      hi.validateURL();
    } else {
      //Not entered in, so have to set nulls here.
      hi.setSystemID(null);
      hi.setMethod(getMethod());
      hi.setCategory(getCategory());
    }

    if (DEBUG) {
      System.err.println("Pane - getData() is now " + hi);
    }

    return hi;
  }

  public void loadHistory(HistoryInfo hi) {
    if (DEBUG) {
      System.err.println("loadHistory Called " + hi.getSystemID());
    }

    // A public ID takes priority over the system ID and locks the field against editing.
    if (hi.getPublicID() != null) {
      urlField.setText(hi.getPublicID());
      urlField.setEditable(false);
    } else {
      urlField.setText(hi.getSystemID());
      urlField.setEditable(true);
    }

    info = hi;
    setComboMethod(hi);
  }

  public String getPublicID() {
    HistoryInfo hi = getHistoryInfo();

    return (hi != null) ? hi.getPublicID() : null;
  }

  public String getSystemID() {
    HistoryInfo hi = getHistoryInfo();

    return (hi != null) ? hi.getSystemID() : null;
  }

  public String getMethod() {
    HistoryInfo hi = getHistoryInfo();

    return (hi != null) ? (hi.getMethod()) : null;
  }

  public URLHelper getHelper() {
    return helpers[helperCombo.getSelectedIndex()];
  }

  /** Selects the default helper and clears the field and history info. */
  public void reset() {
    selectDefaultHelper();
    urlField.setText("");
    info = emptyHistory;
    info.setMethod(getMethod());
  }

  protected void setComboMethod(HistoryInfo hi) {
    if (hi != null) {
      String method = hi.getMethod();

      for (int i = 0; i < helpers.length; i++) {
        URLHelper helper = helpers[i];

        // A known method matches a helper by its method. Without one, the first helper that
        // accepts the history for loading wins. With no match the combo is left as it is.
        if ((helper != null) &&
             (((method != null) && helper.getMethod().equals(method)) ||
             ((method == null) && (helper.isValidForLoad(hi) == null)))) {
          helperCombo.setSelectedIndex(i);

          return;
        }
      }
    } else {
      reset();
    }
  }

  protected abstract String getResource(String resString);

  protected abstract boolean isSavePane();

  public void setDefaultDTDToNullAllowed(boolean defaultNullAllowed) {
    this.defaultNullAllowed = defaultNullAllowed;
    // The new rule is applied to the selection straight away.
    selectDefaultHelper();
  }

  public void addEscapeListener(KeyListener keyListener) {
    addKeyListener(keyListener);

    if (urlField != null) {
      urlField.addKeyListener(keyListener);
    }

    if (browseButton != null) {
      browseButton.addKeyListener(keyListener);
    }

    if (helperCombo != null) {
      helperCombo.addKeyListener(keyListener);
    }
  }

  /** Listens for changes in the combo box, enabling or disabling the browse
   *  button and the text field to match the selected helper.
   */
  class ComboActionListener implements ItemListener {
    JTextField textField;
    JButton button;
    HistoryInfo history;
    URLHelper[] helpers;

    public ComboActionListener(JTextField textField, JButton button, HistoryInfo history,
      URLHelper[] helpers) {
      this.textField = textField;
      this.button = button;
      this.history = history;
      this.helpers = helpers;
    }

    /** This is called when the helper in the combo box is changed.
     * It ensures that the appropriate components are disabled or not.
     */
    public void itemStateChanged(ItemEvent e) {
      if (DEBUG) {
        System.err.println("itemStateChanged()");
      }

      // The pane's current combo selection is read, not the item carried by the event.
      URLHelper helper = getHelper();

      //A null helper disables the button and clears the field.
      if (helper != null) {
        button.setEnabled(helper.isEnabled());
        textField.setEnabled(helper.isEnabled());
        info.setMethod(helper.getMethod());
        updateTextField(helper.getMethod());
        button.setText(helper.getButtonString());
      } else {
        button.setEnabled(false);
        textField.setEnabled(false);
        textField.setText("");
      }
    }

    /** Presently a complete nop. */
    public void updateTextField(String string) {
      if (DEBUG) {
        System.err.println("updateTextField");
      }
    }
  }
}
