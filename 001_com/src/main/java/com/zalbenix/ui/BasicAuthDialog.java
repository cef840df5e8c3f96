/*
 * A modal dialog that asks for a server, a user name and a password, with OK, Clear and Cancel
 * buttons whose texts and title come from a ResourcesSource under basicauthbox keys. Both
 * constructors hand off to buildLayout, which creates the components, wires the listeners,
 * localizes the texts and packs. Because the dialog is modal, setVisible(true) blocks until one of
 * the handlers disposes it. After that, getResult and the field getters report the outcome: 1 for
 * OK or Enter in the password field, 0 for Cancel, Escape or the close button. localeChanged
 * switches the locale and reloads every text.
 */
package com.zalbenix.ui;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class BasicAuthDialog extends JDialog implements LocaleListener
{
  private JTextField usernameField, passwordField, serverField;

  // 1 when confirmed, 0 when cancelled
  private int result = 0;

  protected JButton okButton, cancelButton, clearButton;
  protected JLabel serverLabel, usernameLabel, passwordLabel;

  /**
   * Starts at the JVM default locale and changes only through localeChanged.
   */
  private Locale locale = Locale.getDefault();
  ResourcesSource resources;


  public BasicAuthDialog(Dialog owner, ResourcesSource resources, String instruction,String aserver, String ausername, String apassword)
  {
    super(owner,true);
    buildLayout(owner,resources,instruction,aserver,ausername,apassword);
  }


  public BasicAuthDialog(Frame owner, ResourcesSource resources, String instruction,String aserver, String ausername, String apassword)
  {
    super(owner,true);
    buildLayout(owner,resources,instruction,aserver,ausername,apassword);
  }

  private void buildLayout(Window owner, ResourcesSource resources, String instruction,String aserver, String ausername, String apassword)
  {
    // Must be set before localizeTexts runs at the end of the layout, since that method reads it
    // for every label.
    this.resources = resources;

    JComponent contentPane = new JPanel();

    contentPane.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    setContentPane(contentPane);
    getContentPane().setLayout(new BorderLayout());

    // The instruction goes north, labels west, fields east and buttons south. The two
    // GridLayout(3,1) panels pair each label with the field in the same row.
    getContentPane().add("North", new JLabel(instruction));

    GridLayout labelsLayout = new GridLayout(3,1);
    labelsLayout.setHgap(5);
    labelsLayout.setVgap(5);
    JPanel labelsPanel = new JPanel(labelsLayout);
    labelsPanel.setBorder(new EmptyBorder(new Insets(10, 0, 0, 10)));

    serverLabel = new JLabel();
    labelsPanel.add(serverLabel);
    usernameLabel = new JLabel();
    labelsPanel.add(usernameLabel);
    passwordLabel = new JLabel();
    labelsPanel.add(passwordLabel);

    getContentPane().add("West", labelsPanel);

    GridLayout fieldsLayout = new GridLayout(3,1);
    fieldsLayout.setHgap(5);
    fieldsLayout.setVgap(5);
    JPanel fieldsPanel = new JPanel(fieldsLayout);
    fieldsPanel.setBorder(new EmptyBorder(new Insets(10, 0, 0, 0)));

    fieldsPanel.add(serverField = new JTextField(aserver,30));
    fieldsPanel.add(usernameField = new JTextField(ausername,30));
    fieldsPanel.add(passwordField = new JPasswordField(apassword,30));

    // Enter in the password field confirms, exactly as the OK button does.
    passwordField.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          result = 1;
          dispose();
        }
      }
    );

    getContentPane().add("East", fieldsPanel);

    GridBagLayout buttonGrid = new GridBagLayout();
    JPanel buttonPanel = new JPanel(buttonGrid);
    GridBagConstraints constraints = new GridBagConstraints();

    JPanel buttonSpacer = new JPanel();
    buttonPanel.add(buttonSpacer);
    // With REMAINDER the spacer ends its row, so the three buttons that follow with gridwidth 1
    // share the next row.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    buttonGrid.setConstraints(buttonSpacer,constraints);

    constraints.gridwidth = 1;
    constraints.weightx = 1.0;

    addWindowListener(
      new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          // Closing the window goes through Cancel, so the close button sets result 0 by the same
          // path as the button.
          cancelButton.doClick();
        }
      }
    );

    buttonPanel.add(okButton = new JButton());
    okButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          result = 1;
          dispose();
        }
      }
    );
    constraints.weightx = 1.0;
    buttonGrid.setConstraints(okButton,constraints);

    buttonPanel.add(clearButton = new JButton());
    clearButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          usernameField.setText("");
          passwordField.setText("");
          serverField.setText("");
        }
      }
    );
    // Clear gets twice the weight of OK and Cancel, so it takes a double share of any extra width.
    constraints.weightx = 2.0;
    buttonGrid.setConstraints(clearButton, constraints);

    buttonPanel.add(cancelButton = new JButton());
    cancelButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          result = 0;
          dispose();
        }
      }
    );
    constraints.weightx = 1.0;
    buttonGrid.setConstraints(cancelButton, constraints);

    getContentPane().add("South", buttonPanel);

    // Runs only after every button and label exists, because it sets text on each of them.
    localizeTexts();

    // This fires only when the dialog window itself has keyboard focus. While a field is focused,
    // the field receives the key instead, and the binding below closes the dialog.
    addKeyListener(
      new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          if (e.getKeyCode() == e.VK_ESCAPE)
          {
            result = 0;
            dispose();
          }
        }
      }
    );
    getRootPane().registerKeyboardAction(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          result = 0;
          dispose();
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Sizes the dialog to the first localized texts; localeChanged later changes the texts without
    // calling pack again.
    pack();
    setResizable(false);

    // With no owner, the dialog keeps its default location.
    if (owner!=null) setLocationRelativeTo(owner);
  }

  public int getResult()
  {
    return result;
  }

  public String getServer()
  {
    return serverField.getText();
  }

  public void setServer(String aserver)
  {
    serverField.setText(aserver);
  }


  public String getUsername()
  {
    return usernameField.getText();
  }

  public void setUsername(String ausername)
  {
    usernameField.setText(ausername);
  }

  /**
   * The password comes back as a plain String through the JTextField getText method.
   */
  public String getPassword()
  {
    return passwordField.getText();
  }

  public void setPassword(String apassword)
  {
    passwordField.setText(apassword);
  }

  
  /**
   * Each key is looked up with the current locale field.
   */
  protected void localizeTexts()
  {
    okButton.setText(resources.getResourceAsString(locale,"basicauthbox.ok"));
    cancelButton.setText(resources.getResourceAsString(locale,"basicauthbox.cancel"));
    clearButton.setText(resources.getResourceAsString(locale,"basicauthbox.clear"));
    serverLabel.setText(resources.getResourceAsString(locale,"basicauthbox.server"));
    usernameLabel.setText(resources.getResourceAsString(locale,"basicauthbox.username"));
    passwordLabel.setText(resources.getResourceAsString(locale,"basicauthbox.password"));
    setTitle(resources.getResourceAsString(locale,"basicauthbox.title"));
  }

  public void localeChanged(LocaleEvent event)
  {
    // The locale is stored first so that localizeTexts looks up the new one.
    locale = event.getLocale();
    localizeTexts();
  }

}
