package com.zalbenix.ui;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.utils.ResourcesSource;
import com.oroinc.net.ftp.FTPClient;
import com.oroinc.net.ftp.FTPFile;
import com.oroinc.net.ftp.FTPReply;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class FtpFileBrowser extends JDialog {

  /**
   * Stays connected from construction until OK or Cancel; listing and directory changes all act on
   * its current working directory.
   */
  private FTPClient ftpClient;

  private String url;
  private String userName;
  private String password;

  // ui components
  private DefaultListModel listModel;
  private JList fileList;
  private JButton okButton;
  private JButton cancelButton;
  private JTextField fileNameField;

  private boolean debugEnabled = false;

  /**
   * One instance shared by every browser; the double-click handler recognises it by identity, so a
   * server-listed ".." entry is handled as an ordinary directory instead.
   */
  static FTPFile parentDirEntry = new FTPFile();
  static {
    parentDirEntry.setName("..");
    parentDirEntry.setType(FTPFile.DIRECTORY_TYPE);
  }

  private void debugLog(String message) {
    if (this.debugEnabled) {
      System.err.println(message);
    }
  }

  public FtpFileBrowser(Dialog owner, String host, String username, String password, boolean dbgOn, ResourcesSource res) {
    super(owner, true);

    this.connectAndLogin(owner, host, username, password, dbgOn, res);
  }

  public FtpFileBrowser(Frame owner, String host, String username, String password, boolean dbgOn, ResourcesSource res) {
    super(owner, true);

    this.connectAndLogin(owner, host, username, password, dbgOn, res);
  }

  /**
   * Loops until login gets a positive completion reply. Each failure disconnects, warns, and asks
   * again with the last credentials filled in. Cancelling throws CancelException out of the
   * constructor. Any other exception, such as an unreachable server, is shown to the user and
   * then thrown as a CancelException too.
   */
  private void connectAndLogin(Window owner, String host, String username, String password, boolean dbgOn, ResourcesSource res) {

    // Set before connecting so the connection steps below can already log.
    this.debugEnabled = dbgOn;
    try {
      this.ftpClient = new FTPClient();
      debugLog("about to connect to " + host);

      this.ftpClient.connect(host);
      debugLog("CONNECTED TO " + host);

      this.ftpClient.login(username, password);
      debugLog("logged in");

      // The reply code of the login command decides success; login's own return value is not used.
      int rc = this.ftpClient.getReplyCode();
      debugLog("reply code: " + rc);

      while (! FTPReply.isPositiveCompletion(rc)) {
        this.ftpClient.disconnect();
        this.debugLog("disconnecting and firing up options");
        JOptionPane.showMessageDialog(owner, res.getResourceAsString("ftpfilebrowser.wrong.login"));
        LoginDialog loginDialog;
        // LoginDialog is built for the owner's concrete type; any owner that is not a Frame is
        // cast to Dialog, matching the two public constructors.
        if (owner instanceof Frame)
          loginDialog = new LoginDialog((Frame) owner, res, "ftpupload.title.login", host);
        else
          loginDialog = new LoginDialog((Dialog) owner, res, "ftpupload.title.login", host);
        loginDialog.setUserName(username);
        loginDialog.setPassword(password);
        loginDialog.show();
        // Retries use the credentials just typed, and they are prefilled on the next failure.
        if (!loginDialog.isConfirmed())
          throw new CancelException("User cancel");
        username = loginDialog.getUserName();
        password = loginDialog.getPassword();
        this.debugLog("trying to connect again");
        this.ftpClient.connect(host);
        this.ftpClient.login(username, password);
        rc = this.ftpClient.getReplyCode();
        this.debugLog("reply is: " + rc);
      }    // end while
    } catch (CancelException ce) {
      throw ce;
    } catch (Exception e) {
      this.debugLog("FATAL ERROR IN FTP File Browser init");
      JOptionPane.showMessageDialog(owner, e.toString());
      throw new CancelException(e.toString());
    }

    this.debugLog("got out");

    // Reached only after a positive reply, so the stored credentials are the last ones the server
    // accepted, possibly from the login dialog.
    this.url = "ftp://" + host;
    this.userName = username;
    this.password = password;

    this.buildUi();

    if (owner != null)
    this.setLocationRelativeTo(owner);
  }

  private void buildUi() {

    Container contentPane = this.getContentPane();
    contentPane.setLayout(new BorderLayout());

    this.listModel = new DefaultListModel();
    this.fileList = new JList(this.listModel);

    this.fileList.setVisibleRowCount(10);
    this.fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.fileList.setCellRenderer(new FTPFileCellRenderer());

    Box fileNamePanel = Box.createHorizontalBox();
    fileNamePanel.add(new JLabel("File Name : "));
    this.fileNameField = new JTextField() {
      // A height cap of 25 keeps the vertical Box from stretching the field, and a width of 5000
      // lets it fill the row.
      private final Dimension maximumSize = new Dimension(5000, 25);
      public Dimension getMaximumSize() {
        return this.maximumSize;
      }
    };

    fileNamePanel.add(this.fileNameField);

    Box filesPanel = Box.createVerticalBox();
    JScrollPane lsp = new JScrollPane(this.fileList);
    filesPanel.add(lsp);
    filesPanel.add(fileNamePanel);

    contentPane.add(filesPanel, BorderLayout.CENTER);

    this.okButton = new JButton("OK");
    this.cancelButton = new JButton("Cancel");

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(this.okButton);
    buttonPanel.add(this.cancelButton);

    contentPane.add(buttonPanel, BorderLayout.SOUTH);

    this.setSize(400, 300);

    // add a mouse listener to our list
    MouseAdapter mouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double click also delivers an earlier event with a count of 1, so the name field is
        // already filled by the single-click branch.
        if (e.getClickCount() >= 2) {
          try {
            FTPFile ftpfile = (FTPFile) FtpFileBrowser.this.fileList.getSelectedValue();
            if (ftpfile != null) {

              // Directory changes go to the server, then the list is reloaded from the new working
              // directory; errors are only logged and the list stays as it was.
              if (ftpfile == parentDirEntry) {
                FtpFileBrowser.this.ftpClient.changeToParentDirectory();
                FtpFileBrowser.this.loadFileList();
              } else if (ftpfile.isDirectory()) {
                FtpFileBrowser.this.ftpClient.changeWorkingDirectory(ftpfile.getName());
                                FtpFileBrowser.this.loadFileList();
              } else {
                // it is a file, choose it.
                FtpFileBrowser.this.fileNameField.setText(ftpfile.getName());
                // Triggers the OK listener below, which completes the URL and closes the dialog.
                FtpFileBrowser.this.okButton.doClick();
              }
            }
          } catch (Exception ex) {
            FtpFileBrowser.this.debugLog("GOT an exception when changing directory on the ftp server");
          }
        }
        // if single click on it, display selected filename
        else {
          FTPFile ftpfile = (FTPFile) FtpFileBrowser.this.fileList.getSelectedValue();
          if (ftpfile != null) {
            FtpFileBrowser.this.fileNameField.setText(ftpfile.getName());
          }
        }
      }
    };
    // set the listener
    this.fileList.addMouseListener(mouseListener);

    this.cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Null tells the caller of getUrl that nothing was chosen.
        FtpFileBrowser.this.url = null;
        FtpFileBrowser.this.closeConnection();
        FtpFileBrowser.this.dispose();
      }
    });

    this.okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String selectedFile = FtpFileBrowser.this.fileNameField.getText();
        // With an empty name field, OK does nothing and the dialog stays open.
        if (! selectedFile.equals("")) {

          try {
            FtpFileBrowser.this.url += FtpFileBrowser.this.ftpClient.printWorkingDirectory();
          } catch (Exception ex) {
            FtpFileBrowser.this.debugLog("GOT an exception when retrieving working directory on the ftp server");
          }
          if (! FtpFileBrowser.this.url.endsWith("/")) {
            FtpFileBrowser.this.url += "/";
          }
          FtpFileBrowser.this.url += selectedFile;

          FtpFileBrowser.this.debugLog("OUR URL IS " + FtpFileBrowser.this.url);
          FtpFileBrowser.this.closeConnection();
          FtpFileBrowser.this.dispose();
        }
      }
    });
  }

  private void closeConnection() {
    // A connection that was never made or is already closed is a no-op. Logout and disconnect are
    // in separate try blocks so a failed logout still disconnects.
    if (this.ftpClient == null || ! this.ftpClient.isConnected()) {
      return;
    }
    try {
      this.ftpClient.logout();
    } catch (Exception e) {
      this.debugLog("GOT an exception when logging out of the ftp server");
    }
    try {
      this.ftpClient.disconnect();
    } catch (Exception e) {
      this.debugLog("GOT an exception when disconnecting from the ftp server");
    }
  }

  public String getUrl() {
    return this.url;
  }

  public String getUserName() {
    return this.userName;
  }

  public String getPassword() {
    return this.password;
  }

  private void loadFileList() {
    try {
      // Cleared first, so if the listing throws, the list is left empty and without the ".."
      // entry.
      this.listModel.clear();
      FTPFile[] ftpFiles = this.ftpClient.listFiles();
      if (ftpFiles != null && ftpFiles.length > 0) {
        // list dirs first
        for (int i = 0; i < ftpFiles.length; i++) {
          if (ftpFiles[i].isDirectory()) {
            this.listModel.addElement(ftpFiles[i]);
          }
        }
        // list files second
        for (int i = 0; i < ftpFiles.length; i++) {
          if (! ftpFiles[i].isDirectory()) {
            this.listModel.addElement(ftpFiles[i]);
          }
        }
      }
      // ".." is placed at the top even for an empty or null listing, so the user can always climb
      // out.
      this.listModel.insertElementAt(parentDirEntry, 0);
    } catch (Exception e) {
      this.debugLog("FATAL ERROR when listing files on the ftp server");
    }
  }

  /**
   * Lists the current directory each time the dialog is shown; because the dialog is modal,
   * super.show() returns only after OK or Cancel disposes it.
   */
  public void show() {
    this.loadFileList();
    super.show();
  }

  class FTPFileCellRenderer extends DefaultListCellRenderer {

    final ImageIcon folderIcon, newIcon;

    /**
     * Both icons are loaded once per renderer, and buildUi creates a single renderer.
     */
    FTPFileCellRenderer() {
      // The absolute paths are resolved from the classpath root.
      this.folderIcon = new ImageIcon(FtpFileBrowser.class.getResource("/images/folder.gif"));
      this.newIcon = new ImageIcon(FtpFileBrowser.class.getResource("/images/new.gif"));
    }

    /**
     * Return a component that has been configured to
     * display the specified value.
     *
     * @param list The JList we're painting.
     * @param value The value returned by list.getModel().getElementAt(index).
     * @param isSelected True if the specified Object is a value in the
     *  current selection
     * @param cellHasFocus  True if the specified cell was the lead cell.
     * @return A component whose paint() method will render the
     *  specified value.
     *
     * @see JList
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Every element in the model is an FTPFile because only loadFileList fills it; directories
      // get the folder icon and everything else gets the other icon.
      FTPFile ftpfile = (FTPFile) value;
      this.setText(ftpfile.getName());

      if (ftpfile.isDirectory()) {
        this.setIcon(this.folderIcon);
      } else {
        this.setIcon(this.newIcon);
      }

      if (isSelected) {
        this.setBackground(list.getSelectionBackground());
        this.setForeground(list.getSelectionForeground());
      } else {
        this.setBackground(list.getBackground());
        this.setForeground(list.getForeground());
      }
      this.setEnabled(list.isEnabled());
      this.setFont(list.getFont());

      return this;
    }

  }

}
