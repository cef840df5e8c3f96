/*
 * Shows a help tip window with an icon heading, a read-only follow-up text, a read-only list of
 * tips and an OK button, stacked in a four-row GridBagLayout. A caller passes a HelpInfo to
 * showInfoDialog, which stores it and fills every label, border and text from it and from
 * localized resource strings, then shows the window if it is hidden. A locale change runs the same
 * filling again, so the stored HelpInfo is the state both paths share; with none stored, the
 * dialog is disposed instead.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** This is a simple window to popup helpful tips.
 */
public class SelectionInfoDialog extends HelpEnabledDialog implements ActionListener {

    Icon icon;
    JLabel titleLabel;
    JButton okButton;
    JScrollPane infosScroll, tipsScroll;
    JTextArea infosArea;
    JTextArea tipsArea;
    /**
     * Last HelpInfo given to showInfoDialog; setLocalizedResources reads it on every refresh.
     */
    com.zalbenix.xmleditor.help.HelpInfo info;


    /**
     * Keys looked up through ResourceManager; the icon key's value is used as a path for
     * getClass().getResource.
     */
    public final static String SELECTIONINFODIALOG_TITLE = "selectioninfodialog.title";
    public final static String SELECTIONINFODIALOG_OK = "selectioninfodialog.ok";
    public final static String SELECTIONINFODIALOG_INFOS_BORDERTITLE = "selectioninfodialog.infos.bordertitle";
    public final static String SELECTIONINFODIALOG_TIPS_BORDERTITLE = "selectioninfodialog.tips.bordertitle";
    public final static String SELECTIONINFODIALOG_NOINFOS = "selectioninfodialog.noinfos";
    public final static String SELECTIONINFODIALOG_ICON = "selectioninfodialog.icon";


    public SelectionInfoDialog(Frame parent, boolean modal) {
        // The parent frame is not passed on, and the window title is given as empty; the heading
        // text goes into titleLabel instead.
        super(null, "", modal);
        Container cont = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        cont.setLayout(layout);
        gbc.insets = new Insets(8, 8, 8, 8);

        titleLabel = new JLabel();
        icon = new ImageIcon(getClass().getResource(ResourceManager.getResourceString(SELECTIONINFODIALOG_ICON)));
        titleLabel.setIcon(icon);
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(titleLabel, gbc);
        cont.add(titleLabel);

        infosArea = new JTextArea();
        infosArea.setEditable(false);
        infosArea.setBackground(cont.getBackground());
        infosArea.setWrapStyleWord(true);
        infosArea.setLineWrap(true);
        infosArea.setColumns(80);

        infosScroll = new JScrollPane(infosArea);
        // The one constraints object is reused row by row, so each setting carries over to later
        // rows; this row takes all spare space.
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        layout.setConstraints(infosScroll, gbc);
        cont.add(infosScroll);

        tipsArea = new JTextArea();
        tipsArea.setEditable(false);
        tipsArea.setBackground(cont.getBackground());
        tipsArea.setLineWrap(true);
        tipsArea.setWrapStyleWord(true);
        tipsArea.setColumns(80);

        tipsScroll = new JScrollPane(tipsArea);
        // weighty 1 and BOTH fill carry over from the info row, so the two text areas split the
        // extra height.
        gbc.gridy = 2;
        gbc.weightx = 1;
        layout.setConstraints(tipsScroll, gbc);
        cont.add(tipsScroll);

        okButton = new JButton();
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        gbc.gridy = 3;
        // Zero vertical weight and no fill keep the button at its natural size inside its cell.
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        layout.setConstraints(okButton, gbc);
        cont.add(okButton);

        // Sizes the window to the fixed 500 by 400 returned below.
        setSize(getPreferredSize());
    }

    public Dimension getMinimumSize() {
        return new Dimension(500, 400);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public void showInfoDialog(com.zalbenix.xmleditor.help.HelpInfo info) {
        this.info = info;
        setLocalizedResources();
        if(!isVisible()) {
            show();
        }
    }

    public void setLocalizedResources() {
        // Without a HelpInfo there is nothing to show, so the window is closed; this also covers a
        // locale change before any showInfoDialog call.
        if (info == null) {
            dispose();
            return;
        }
        titleLabel.setText(ResourceManager.getResourceString(SELECTIONINFODIALOG_TITLE) + " " + info.title);
        okButton.setText(ResourceManager.getResourceString(SELECTIONINFODIALOG_OK));
        infosScroll.setBorder(BorderFactory.createTitledBorder(ResourceManager.getResourceString(SELECTIONINFODIALOG_INFOS_BORDERTITLE)));
        infosArea.setText(info.followUp);
        tipsScroll.setBorder(BorderFactory.createTitledBorder(ResourceManager.getResourceString(SELECTIONINFODIALOG_TIPS_BORDERTITLE)));
        // Cleared first because append adds to the old text; tips a and b become the lines " - a"
        // and " - b", each ending in a newline.
        tipsArea.setText("");
        if (info.tips == null || info.tips.length == 0) {
            tipsArea.setText(ResourceManager.getResourceString(SELECTIONINFODIALOG_NOINFOS));
        } else {
            for (int i = 0; i < info.tips.length; i++) {
                tipsArea.append(" - ");
                tipsArea.append(info.tips[i]);
                tipsArea.append("\n");
            }
        }
        // The info pane is hidden when followUp is null or empty, and the layout runs at once so
        // the other rows take its space.
        infosScroll.setVisible(info != null && info.followUp != null && !info.followUp.equals(""));
        getContentPane().getLayout().layoutContainer(getContentPane());
    }

    public void actionPerformed(ActionEvent ev) {
        // Only the OK button closes the window; other sources are ignored.
        if (ev.getSource() == okButton) {
            dispose();
        }
    }

    public void localeChanged(LocaleEvent evt) {
        setLocalizedResources();
    }

    public String getHelpID() {
        return "";
    }
}
