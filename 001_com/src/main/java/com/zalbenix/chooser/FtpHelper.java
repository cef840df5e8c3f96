package com.zalbenix.chooser;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.url.URLPane;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.FtpFileBrowser;
import com.zalbenix.ui.LoginDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * FTP helper: asks for the host and the login, then lets the user pick a file on the server.
 */
public class FtpHelper extends AbstractUrlHelper {
    String name;

    public FtpHelper(String method, ResourcesSource resources, PropertiesSource properties) {
        super(method, resources, properties);
        name = getResource("ftphelper.name");
    }

    public String getName() {
        return name;
    }

    /** Returns true when a file was chosen; its URL and the login then go to the pane. */
    public boolean browseAction(URLPane pane) throws IOException {
        String host = (String) JOptionPane.showInputDialog(pane.getComponent(),
                getResource("ftphelper.message"), getResource("ftphelper.title"),
                JOptionPane.QUESTION_MESSAGE, null, null, null);
        if (host == null || host.trim().length() == 0)
            return false;
        host = host.trim();
        Window owner = SwingUtilities.getWindowAncestor(pane.getComponent());
        LoginDialog login = owner instanceof Dialog
                ? new LoginDialog((Dialog) owner, resources, "ftpupload.title.login", host)
                : new LoginDialog((Frame) owner, resources, "ftpupload.title.login", host);
        login.show();
        if (!login.isConfirmed())
            return false;
        FtpFileBrowser browser;
        try {
            browser = owner instanceof Dialog
                    ? new FtpFileBrowser((Dialog) owner, host, login.getUserName(), login.getPassword(), false, resources)
                    : new FtpFileBrowser((Frame) owner, host, login.getUserName(), login.getPassword(), false, resources);
        } catch (CancelException e) {
            return false;
        }
        browser.show();
        if (browser.getUrl() == null)
            return false;
        pane.setIDs(null, browser.getUrl(), browser.getUserName(), browser.getPassword(), getMethod());
        return true;
    }

    /** The browser also takes a new file name, so saving chooses the same way. */
    public boolean saveAction(URLPane pane) throws IOException {
        return browseAction(pane);
    }

    public String getButtonString() {
        return getResource("ftphelper.browse");
    }
}
