/*
 * Publishes the editor's current document to a remote server through a modal dialog whose fields
 * come from the base remote-file dialog. show() runs the dialog. If it ended with the publish
 * action, processDocument() reads the selected protocol and hands off to either the FTP path or
 * the shared HTTP path. The FTP path logs in, lets the user pick a target file by browsing the
 * server, and uploads the document there. The HTTP path builds a URL from the dialog, sends the
 * document as the request body with PUT or POST, and reports the response. Both paths read the
 * server, file, user, password and encoding widgets directly, and report failures in message boxes
 * instead of throwing.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.net.HttpConnection;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.ui.FtpFileSystemView;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.FtpUploader;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
*
*  The class PublishDialog is the GUI for publishing
*  the current document to a remote server via FTP or HTTP.
 **/
public class PublishDialog extends RemoteFileDialog {


        /**
         * These three strings are both the items of the protocol box and the values
         * processDocument() compares against, so an item and its branch must use the same
         * constant.
         */
        protected final String FTP_PUT_PROTOCOL = "FTP PUT";
        protected final String HTTP_POST_PROTOCOL = "HTTP POST";
        protected final String HTTP_PUT_PROTOCOL = "HTTP PUT";

        public PublishDialog(XMLEditor editor, Frame owner, boolean modal) {
                super(editor, owner, modal);
        }
        
        /**
         * Replaces the labels and button captions with strings looked up for myLoc; the publish
         * button is the base dialog's okButton, and the cancel button is labelled as a close
         * button.
         */
        protected void setLocalizedResources(){
        		disableHelpInfo();
                setTitle(ResourceManager.getResourceString(myLoc, "publishframe.dialogtitle"));
                cancelButton.setText(ResourceManager.getResourceString(myLoc, "publishframe.closebutton"));
                okButton.setText(ResourceManager.getResourceString(myLoc,"publishframe.publishbutton"));
                protocolLabel.setText(ResourceManager.getResourceString(myLoc, "publishframe.protocollabel"));
                fileLabel.setText(ResourceManager.getResourceString(myLoc, "publishframe.filenamelabel"));
                serverLabel.setText(ResourceManager.getResourceString(myLoc, "publishframe.serverlabel"));
                userNameLabel.setText(ResourceManager.getResourceString(myLoc,"publishframe.userlabel"));
                passwordLabel.setText(ResourceManager.getResourceString(myLoc, "publishframe.passwordlabel"));
                encodingLabel.setText(ResourceManager.getResourceString(myLoc,"publishframe.encodinglabel"));

        }

        /**
         * The modal dialog publishes once it is closed with the publish button; any other way of
         * closing it publishes nothing.
         */
        public void show() {
                // Resetting before the dialog is shown means a choice left over from an earlier
                // showing cannot trigger a publish.
                choice = CANCEL;
                super.show();
                if (getChoice() == ACTION)
                        processDocument();
        }

        public String getHelpID() {
                return "network.publish";
        }

        /**
         * Takes the panel built by the base dialog and only refills its protocol box; clearing the
         * box first keeps the three entries from being added twice if the panel is built again.
         */
        JPanel createInputPanel() {
                JPanel ip = super.createInputPanel();

                // setup the protocol box
                if (protocolBox.getItemCount()>0) protocolBox.removeAllItems();
                protocolBox.addItem(FTP_PUT_PROTOCOL);
                protocolBox.addItem(HTTP_PUT_PROTOCOL);
                protocolBox.addItem(HTTP_POST_PROTOCOL);
                // HTTP PUT is the preselected protocol.
                protocolBox.setSelectedItem(HTTP_PUT_PROTOCOL);

                return ip;
        }

        protected void processDocument() {

                String protocol = (String)protocolBox.getSelectedItem();
                // Nothing is published when no protocol is selected.
                if (protocol==null) return;

                // save values in combo boxes
                serverBox.commitCurrentText();
                fileBox.commitCurrentText();


                // A protocol string matching none of the three constants publishes nothing.
                if (protocol.equals(FTP_PUT_PROTOCOL)) {
                        publishDocumentFTP();
                }
                else if (protocol.equals(HTTP_PUT_PROTOCOL)) {
                        publishDocumentHTTP_PUT();
                }
                else if (protocol.equals(HTTP_POST_PROTOCOL)) {
                        publishDocumentHTTP_POST();
                }
        }

        /**
         * Publishes over FTP with a wait cursor shown throughout; every early return restores the
         * saved cursor before showing its message box.
         */
        protected void publishDocumentFTP() {
                Cursor saveCursor = getCursor();
                setCursor(new Cursor(Cursor.WAIT_CURSOR));

                // An empty or missing server name stops here, before any connection is attempted.
                if ((serverBox.getCurrentText() == null) || serverBox.getCurrentText().equals("")) {
                        setCursor(saveCursor);
                        JOptionPane.showMessageDialog(
                                getContentPane(),ResourceManager.getResourceString(myLoc, "publishframe.fillfields"));
                        return;
                }

                // retrieve user name and password
                String userName = "anonymous";
                // An empty user field falls back to anonymous login, and a missing password
                // becomes the empty string.
                if ((userNameField.getText() != null) && !userNameField.getText().equals(""))
                        userName = userNameField.getText();
                String password = "";
                if (passwordField.getPassword() != null)
                        password = new String(passwordField.getPassword());

                // login to remote host
                FtpUploader uploader =
                        new FtpUploader(serverBox.getCurrentText(),
                                        userName,
                                        password,
                                        XmlEditorSettings.getInstance().getPropertyAsBoolean("entitybroker.ftp.passive"));
                if (uploader == null) {
                        setCursor(saveCursor);
                        JOptionPane.showMessageDialog(
                                getContentPane(),ResourceManager.getResourceString(myLoc, "publishframe.noconnect"));
                        return;
                }
                // can throw IOException
                try {
                        // The login itself happens here, using the passive mode read from the
                        // entitybroker.ftp.passive setting when the uploader was built; a failure
                        // shows the no-login message and nothing is uploaded.
                        uploader.reconnect();
                }
                catch (IOException ioe) {
                        setCursor(saveCursor);
                        JOptionPane.showMessageDialog(
                                getContentPane(),ResourceManager.getResourceString(myLoc, "publishframe.nologin"));
                        return;
                }

                // The file is chosen by browsing the remote server with the uploader's login, from
                // its home directory, with the last used file name filled in.
                FtpFileSystemView ffsv = null;
                try {
                        ffsv = new FtpFileSystemView(uploader);
                        JFileChooser fc = new JFileChooser(ffsv.getHomeDirectory(), ffsv);
                        if (fileBox.getCurrentText()!=null)
                                fc.setSelectedFile(new File(fileBox.getCurrentText()));
                        int result = fc.showSaveDialog(this);
                        if (result == JFileChooser.APPROVE_OPTION) {
                                // The chosen path is kept through setFileName so that the file box
                                // can select it at the end of the method.
                                String fileName = fc.getSelectedFile().getAbsolutePath();
                                setFileName(fileName);
                                java.io.File fileObj = fc.getSelectedFile();

                                System.err.println("ftp to "+fileName);
                                // The path is split at the last slash into directory and file
                                // name: for /docs/site/index.xml, pos is 10, the directory passed
                                // on is /docs/site, and fileObj.getName() gives index.xml.
                                int pos = fileName.lastIndexOf("/");
                                fileName = fileName.substring(0,pos);

                                String encodingToUse = (String)encodingBox.getSelectedItem();
                                // The document is written in the encoding chosen in the encoding
                                // box.
                                uploader.uploadPage(fileName, fileObj.getName(),
                                        XMLEditor.getCurrentDocument(), encodingToUse);
                        }
                        // Both connections are closed whether or not the user confirmed a file in
                        // the chooser.
                        uploader.disconnect();
                        ffsv.disconnect();
                }
                catch (IOException ex) {
                        if (ffsv != null)
                                ffsv.disconnect();
                        // A failure while disconnecting is ignored so that the user still sees the
                        // publish error.
                        try {
                                uploader.disconnect();
                        } catch (Exception ignore) {
                        }
                        setCursor(saveCursor);
                        JOptionPane.showMessageDialog(getContentPane(),ResourceManager.getResourceString(myLoc, "publishframe.nopublish"));
                        ex.printStackTrace();
                }

                // Reached after both success and failure; the file box then selects the path
                // returned by getFileName(), which the upload step set when a file was chosen.
                setCursor(saveCursor);
                fileBox.setSelectedItem(getFileName());
        }

        /**
        * Publish via an HTTP POST.
        */
        protected void publishDocumentHTTP_POST() {
                publishDocumentHTTP("POST");
        }

        /**
        * Publish via an HTTP PUT.
        */
        protected void publishDocumentHTTP_PUT() {
                publishDocumentHTTP("PUT");
        }

        /**
         * Shared by PUT and POST; method is the HTTP verb sent. Any exception in the request is
         * logged and reported in a dialog.
         */
        protected void publishDocumentHTTP(String method) {
                // User name and password go into basic authentication exactly as typed, without
                // the anonymous fallback of the FTP path; the file name appears only in the error
                // report.
                String userName = userNameField.getText();
                String password = passwordField.getText();
                @SuppressWarnings("unused")
                String host     = serverBox.getCurrentText();
                String fileName = fileBox.getCurrentText();

                URL url = null;
                try {
                        // The target URL comes from the base dialog's getURL(); a malformed one is
                        // reported as a warning and nothing is sent.
                        url = new URL(getURL());
                } catch (MalformedURLException mue) {
                        JOptionPane.showMessageDialog(owner,
                                ResourceManager.getResourceString(myLoc, "publishframe.exception.urlnotvalid")+":"+mue,
                                ResourceManager.getResourceString(myLoc, "publishframe.chooseserver"),JOptionPane.WARNING_MESSAGE);
                        return;
                }

                String encodingToUse = (String)encodingBox.getSelectedItem();

                try {
                        // --- open the connection ---
                        HttpConnection connection = new HttpConnection(url);

                        // --- authenticate with the host ---
                        connection.setBasicAuth("", userName, password);

                        // --- set request method ---
                        connection.setRequestMethod2(method);

                        // --- set content type to text/xml ---
                        connection.setHeader("Content-Type", "text/xml");

                        // The whole document is written to the request body in the encoding
                        // selected in the box before the response code is read.
                        PrintWriter pw = connection.getOutputWriter(encodingToUse);
                        EditorDocument currentDocument = XMLEditor.getCurrentDocument();
                        // The document's edit context serializes it, together with its current
                        // view state, into the request writer.
                        XMLEditor.getCurrentDocument().
                                getEditContext().writeToWriter(
                                currentDocument.getViewState(),
                                currentDocument,
                                pw);

                        // The response code is read only after the whole body has been written.
                        int HttpResponseCode = connection.getResponseCode();

                        // Any code of 300 or above is reported as a failure, redirects included:
                        // 201 Created counts as success, while 302 or 404 brings up the warning
                        // with host, port, resource and server message.
                        if (HttpResponseCode >= 300) {
                                JOptionPane.showMessageDialog(owner,
                                        "publishHTTP : "+method+" on " +
                                        connection.getHost3()+":"+connection.getPort2()+"\n" +
                                        "  resource         : "+fileName+"\n"+
                                        "  response code   : "+connection.getResponseCode()+"\n"+
                                        "  response message: "+connection.getResponseMessage()+"\n",
                                        ResourceManager.getResourceString(myLoc,
                                                "publishframe.chooseserver"),JOptionPane.WARNING_MESSAGE);
                        } else {
                                InputStream is = connection.getInputStream();

                                // On success the response body is echoed to standard error one
                                // byte at a time; because available() counts only bytes readable
                                // without blocking, the loop stops the first time nothing is
                                // buffered.
                                if (is != null && is.available() != 0) {
                                        try {
                                                while (is.available() > 0) {
                                                        int c = is.read();
                                                        System.err.print((char)c);
                                                }
                                        } catch (Exception e) {
                                                System.err.println("Exception while writing returned data in dumpStream: "+e);
                                        }
                                } else {
                                        System.err.println("publishHTTP: no data returned");
                                }
                        }
                } catch (Exception e) {
                        // Any exception while connecting, writing or reading ends here with the
                        // no-publish message.
                        System.err.println("Exception in publishHTTP: "+e);
                        JOptionPane.showMessageDialog(owner,
                                ResourceManager.getResourceString(myLoc, "publishframe.nopublish"));
                }
        }

}
