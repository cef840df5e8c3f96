/*
 * Builds a Swing panel with an FTP section (timeout field, passive-mode checkbox) and an HTTP
 * section (timeout field plus a checkbox-titled proxy subpanel holding host and port fields), and
 * copies those values to and from a PropertiesSource. The constructor stores both sources first,
 * then builds the two sections, and calls localizeLabels last, because that method writes into
 * borders and labels that only exist once createFtpPanel and createHttpPanel have run.
 * loadSettings fills the widgets from the stored properties, isChanged compares the widget text
 * with those stored values, and saveSettings writes the widget values back to the PropertiesSource
 * and also into the JVM system properties.
 */
package com.zalbenix.dialogs.panels;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.ContentPanel;
import com.zalbenix.ui.IntegerField;
import com.zalbenix.ui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class NetworkSettingsPanel extends JPanel {

    /**
     * Resource-key strings; localizeLabels looks up the section border titles, the timeout labels,
     * the passive checkbox text and the HTTP proxy texts by these keys.
     */
    public static String ftpPassiveKey = "ftp.passive";    
    public static String ftpBorderKey = "ftp.settings.border.label";
    public static String ftpTimeoutKey = "ftp.timeout.label";
    public static String httpBorderKey = "http.settings.border.label";
    public static String httpTimeoutKey = "http.timeout.label";
    public static String ftpProxyUseKey = "ftp.proxy.use.label";
    public static String ftpProxyHostKey = "ftp.proxy.host.label";
    public static String ftpProxyPortKey = "ftp.proxy.port.label";
    public static int ftpSpinnerWidth = 85;
    public static int ftpSpinnerMinimum = 0;
    public static String httpProxyBorderKey = "http.proxy.border.label";
    public static String httpProxyUseKey = "http.proxy.use.label";
    public static String httpProxyHostKey = "http.proxy.host.label";
    public static String httpProxyPortKey = "http.proxy.port.label";
    public static int httpSpinnerWidth = 85;
    public static int httpSpinnerMinimum = 0;

    /**
     * The first three are the names under which loadSettings, isChanged and saveSettings read and
     * write the HTTP proxy settings, both in the PropertiesSource and in the system properties.
     */
    public static String proxySetProperty = "proxySet";
    public static String proxyHostProperty = "proxyHost";
    public static String proxyPortProperty = "proxyPort";
    public static String ftpProxySetProperty = "ftpProxySet";
    public static String ftpProxyHostProperty = "ftpProxyHost";
    public static String ftpProxyPortProperty = "ftpProxyPort";

    /**
     * The widget fields are assigned only inside createFtpPanel and createHttpPanel, so they stay
     * null until the constructor has called those methods.
     */
    TitledBorder ftpBorder;

    JLabel ftpTimeoutLabel;
    IntegerField ftpTimeoutField;
    
    TitledBorder httpBorder;
    JLabel httpTimeoutLabel;
    JLabel httpProxyHostLabel;
    JLabel httpProxyPortLabel;
    
    IntegerField httpTimeoutField;
    IntegerField httpProxyPortField;
    JTextField httpProxyHostField;

    JCheckBox httpProxyCheckBox;
    JCheckBox ftpPassiveCheckBox;

    ResourcesSource resources;
    PropertiesSource properties;

    /**
     * constructor
     */
    public NetworkSettingsPanel(ResourcesSource r, PropertiesSource p) {
        super();
        setResources(r);
        setProperties(p);
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();

        // Both sections share this one constraints object. HORIZONTAL fill with weightx 1.0
        // stretches each section across the full width of the panel.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(5,5,5,5);
        JPanel ftpPanel = createFtpPanel();
        gridbag.setConstraints(ftpPanel, c);        
        add(ftpPanel);

        // Only gridy changes for the second section, so the HTTP section lands in the row below
        // FTP and keeps the same fill, anchor and insets.
        c.gridy = 1;
        JPanel httpPanel = createHttpPanel();
        gridbag.setConstraints(httpPanel, c);        
        add(httpPanel);

        // This must stay after both create calls, because localizeLabels dereferences ftpBorder,
        // httpBorder and the labels those methods assign.
        localizeLabels();
    }

    public void setResources(ResourcesSource r) {
        this.resources = r;
    }

    public ResourcesSource getResources() {
        return resources;
    }
    
    public void setProperties(PropertiesSource p) {
        this.properties = p;
    }

    public PropertiesSource getProperties() {
        return properties;
    }
    
    // FTP settings section
    JPanel createFtpPanel() {
        GridBagLayout subGridBag = new GridBagLayout();
        GridBagConstraints subC = new GridBagConstraints();
        subC.insets.top = 5;
        subC.insets.bottom = 5;
        subC.insets.left = 5;
        subC.insets.right = 5;

        // FTP timeout
        JPanel topPanel = new JPanel(new GridLayout(1, 0));
        // GridLayout(1, 0) puts the label and field in a single row of equal-width cells.
        ftpTimeoutField = new IntegerField(0, 5);
        ftpTimeoutLabel = new JLabel();
        topPanel.add(ftpTimeoutLabel);
        topPanel.add(ftpTimeoutField);

        ftpPassiveCheckBox = new JCheckBox();

        JPanel ftpPanel = new JPanel(new BorderLayout());
        // The border starts with an empty title and is kept in a field so that localizeLabels can
        // set the real text afterwards.
        ftpBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        ftpPanel.setBorder(ftpBorder);        
        
        ftpPanel.add(topPanel, BorderLayout.NORTH);
        // The passive checkbox goes in CENTER, below the timeout row.
        ftpPanel.add(ftpPassiveCheckBox, BorderLayout.CENTER);
        return ftpPanel;
    }

    // HTTP settings section
    JPanel createHttpPanel() {
        GridBagLayout subGridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.insets.top = 5;
        c.insets.bottom = 5;
        c.insets.left = 5;
        c.insets.right = 5;
        
        // HTTP timeout
        JPanel topPanel = new JPanel(new GridLayout(1, 0));
        httpTimeoutField = new IntegerField(0, 5);
        httpTimeoutLabel = new JLabel();
        topPanel.add(httpTimeoutLabel);
        topPanel.add(httpTimeoutField);

        // HTTP proxy settings
        httpProxyCheckBox = new JCheckBox("");
        // The box is selected before the listener is attached, so this initial state sends no
        // event to the proxy panel.
        httpProxyCheckBox.setSelected(true);
        final TitledPanel proxyPanel = new TitledPanel(httpProxyCheckBox);
        // Enables the proxy panel when the box becomes SELECTED and disables it on DESELECTED;
        // proxyPanel is final so that the anonymous listener can capture it.
        httpProxyCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                proxyPanel.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        proxyPanel.setPropagateEnabled(true);

        // the proxy settings panel
        ContentPanel content = new ContentPanel();
        proxyPanel.setEnabledListener(content);
        content.setLayout(subGridBag);

        httpProxyHostField = new JTextField();
        httpProxyHostLabel = new JLabel();

        httpProxyPortField = new IntegerField(0,4);
        httpProxyPortLabel = new JLabel();
 
        // Labels go in column 0 with weightx 1 and fields in column 1 with weightx 100, so extra
        // width is split 1:100. For example, 101 extra pixels give 1 pixel to the label column and
        // 100 to the field column. weighty stays 1.0 for all four cells, so extra height is shared
        // equally by the two rows.
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;        
        subGridBag.setConstraints(httpProxyHostLabel, c);
        content.add(httpProxyHostLabel);

        c.weightx = 100.0;
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // Only the host field fills horizontally, so it widens with the column.
        c.fill = GridBagConstraints.HORIZONTAL;
        subGridBag.setConstraints(httpProxyHostField, c);
        content.add(httpProxyHostField);

        // Every constraint except weighty is reset explicitly before each add, because c is reused
        // and would otherwise carry the previous cell's settings.
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        subGridBag.setConstraints(httpProxyPortLabel, c);
        content.add(httpProxyPortLabel);

        c.weightx = 100.0;
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        // With fill NONE the port field keeps its preferred width and sits at the left of the wide
        // column.
        c.fill = GridBagConstraints.NONE;
        subGridBag.setConstraints(httpProxyPortField, c);
        content.add(httpProxyPortField);

        // The grid of host and port fields fills the TitledPanel's content area.
        proxyPanel.getContent().setLayout(new BorderLayout());
        proxyPanel.getContent().add(content, BorderLayout.CENTER);

        // now add to the border panel
        JPanel httpPanel = new JPanel(new BorderLayout());


        // Created with an empty title, like the FTP border; localizeLabels supplies the text.
        httpBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        httpPanel.setBorder(httpBorder);        
        
        httpPanel.add(topPanel, BorderLayout.NORTH);
        httpPanel.add(proxyPanel, BorderLayout.CENTER);

        return httpPanel;
    }

    /**
     * Returns true at the first difference it finds, checking in this order: FTP timeout, passive
     * flag, HTTP timeout, proxy flag, then proxy host and port. Text is compared with
     * String.equals, so if a stored string comes back null the field counts as changed.
     */
    public boolean isChanged() {
        PropertiesSource p = getProperties();

        // ftp timeout changed?
        String originalFtpTimeout = p.getPropertyAsString("com.zalbenix.net.ftp.SoTimeout");
        if(! ftpTimeoutField.getText().equals(originalFtpTimeout)) {
            return true;
        }

        // ftp passive checkbox changed?
        boolean originalFtpPassive = p.getPropertyAsBoolean("entitybroker.ftp.passive");
        if(ftpPassiveCheckBox.isSelected() != originalFtpPassive) {
            return true;
        }

        // http timeout changed?
        String originalHttpTimeout = p.getPropertyAsString("com.zalbenix.net.http.SoTimeout");
        if(! httpTimeoutField.getText().equals(originalHttpTimeout)) {
            return true;
        }

        // http proxy checkbox changed?
        boolean originalHttpProxySet = p.getPropertyAsBoolean(proxySetProperty);
        if(httpProxyCheckBox.isSelected() != originalHttpProxySet) {
            return true;
        }

        // Host and port edits count only when the stored proxy flag is true. When the proxy is off
        // both in storage and in the checkbox, saveSettings removes those properties, so such
        // edits would not be saved anyway.
        if(originalHttpProxySet) {
            String originalHttpProxyHost = p.getPropertyAsString(proxyHostProperty);
            if(! httpProxyHostField.getText().equals(originalHttpProxyHost)) {
                return true;
            }

            String originalHttpProxyPort = p.getPropertyAsString(proxyPortProperty);
            if(! httpProxyPortField.getText().equals(originalHttpProxyPort)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A timeout field is set only when its property exists. A NumberFormatException is swallowed,
     * which leaves whatever value the field already had.
     */
    public void loadSettings() {
        PropertiesSource p = getProperties();

        try {
            if(p.getProperty("com.zalbenix.net.ftp.SoTimeout") != null)
                ftpTimeoutField.setValue(p.getPropertyAsInt("com.zalbenix.net.ftp.SoTimeout"));
        } catch(NumberFormatException nfe) {
            // ignore
        }
        ftpPassiveCheckBox.setSelected(p.getPropertyAsBoolean("entitybroker.ftp.passive"));

        try {
            if(p.getProperty("com.zalbenix.net.http.SoTimeout") != null)
                httpTimeoutField.setValue(p.getPropertyAsInt("com.zalbenix.net.http.SoTimeout"));
        } catch(NumberFormatException nfe) {
            // ignore
        }
        // If setSelected changes the box's state it fires an ItemEvent, so the proxy panel's
        // enabled state follows the stored flag through the listener in createHttpPanel.
        httpProxyCheckBox.setSelected(p.getPropertyAsBoolean(proxySetProperty));
        httpProxyHostField.setText(p.getPropertyAsString(proxyHostProperty));
        // A negative port is skipped, and so is an unparsable one, leaving the port field
        // unchanged in both cases.
        try {
            int proxyPort = p.getPropertyAsInt(proxyPortProperty);
            if(proxyPort >= 0)
                httpProxyPortField.setValue(proxyPort);
        } catch(NumberFormatException nfe) {
            // ignore
        }
    }

    /**
     * Both timeouts are stored as the raw field text, in the PropertiesSource and in the system
     * properties. The passive flag goes only to the PropertiesSource, as a Boolean.
     */
    public void saveSettings() {
        PropertiesSource p = getProperties();
 
        p.setProperty("com.zalbenix.net.ftp.SoTimeout", ftpTimeoutField.getText());
        System.getProperties().put("com.zalbenix.net.ftp.SoTimeout", ftpTimeoutField.getText());
        p.setProperty("entitybroker.ftp.passive", new Boolean(ftpPassiveCheckBox.isSelected()));

        p.setProperty("com.zalbenix.net.http.SoTimeout", httpTimeoutField.getText());
        System.getProperties().put("com.zalbenix.net.http.SoTimeout", httpTimeoutField.getText());
        
        // When the proxy is checked, "true", the host text and the port text are written to both
        // stores. When it is unchecked, all three keys are removed from both stores, so no stale
        // proxy settings remain.
        if(httpProxyCheckBox.isSelected()) {            
            String proxySetValue = Boolean.TRUE.toString();
            p.setProperty(proxySetProperty, proxySetValue);
            System.getProperties().put(proxySetProperty, proxySetValue);
            
            String proxyHostValue = httpProxyHostField.getText();
            p.setProperty(proxyHostProperty, proxyHostValue);
            System.getProperties().put(proxyHostProperty, proxyHostValue);

            String proxyPortValue = httpProxyPortField.getText();
            p.setProperty(proxyPortProperty, proxyPortValue);
            System.getProperties().put(proxyPortProperty, proxyPortValue);
        } else {
            p.removeProperty(proxySetProperty);
            System.getProperties().remove(proxySetProperty);
            p.removeProperty(proxyHostProperty);
            System.getProperties().remove(proxyHostProperty);
            p.removeProperty(proxyPortProperty);
            System.getProperties().remove(proxyPortProperty);
        }
    }

    /**
     * The only place these texts are set, since every widget is created with blank text. It can be
     * run again to relocalize the panel, but it needs the create methods to have run first.
     */
    protected void localizeLabels() {
        ResourcesSource r = getResources();

        // FTP
        ftpBorder.setTitle(r.getResourceAsString(ftpBorderKey));
        ftpTimeoutLabel.setText(r.getResourceAsString(ftpTimeoutKey));
        ftpPassiveCheckBox.setText(r.getResourceAsString(ftpPassiveKey));        
        
        // HTTP
        httpBorder.setTitle(r.getResourceAsString(httpBorderKey));
        httpTimeoutLabel.setText(r.getResourceAsString(httpTimeoutKey));
        httpProxyHostLabel.setText(r.getResourceAsString(httpProxyHostKey));
        httpProxyPortLabel.setText(r.getResourceAsString(httpProxyPortKey));
        httpProxyCheckBox.setText(r.getResourceAsString(httpProxyUseKey));
    }
}
