/*
 * Shows a dialog with five tabs: a splash panel with a text label and an optional image stamped
 * with a version string, two texts taken from resources, and two texts read from classpath files
 * named by resource keys. The constructor builds every component once, reading each visible string
 * from the ResourcesSource. localeChanged later re-reads those keys into the same components, so
 * it relies on the tab order matching the index constants. setVisible(true) reloads the image and
 * redraws the version each time the dialog is shown. The FilterSwitcher mouse listener on the
 * image swaps in an animated icon when the easterEggClip area is clicked.
 */
package com.zalbenix.ui;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.AnimatedMascotIcon;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class AboutDialog extends JDialog implements LocaleListener, LocaleAware {
    /**
     * Tab positions in the order createTabbedPanel adds the tabs; localeChanged passes them to
     * setTitleAt, so adding or reordering tabs must keep these in step.
     */
    protected static final int SPLASHTAB_INDEX = 0;
    protected static final int INFOTAB_INDEX = 1;
    protected static final int THIRDRDPARTYTAB_INDEX = 2;
    protected static final int CHANGELOGTAB_INDEX = 3;
    protected static final int RELEASENOTESTAB_INDEX = 4;
    private ResourcesSource resources;
    /**
     * Click area in the image label's own coordinates: a click at (170, 85) falls inside x 166 to
     * 175 and y 81 to 90 and starts the animated icon.
     */
    Rectangle easterEggClip = new Rectangle(166, 81, 10, 10);
    /**
     * Position handed to drawText for the version string; the constructor draws with these initial
     * values, and setVisible(true) uses whatever setVersionXY set later.
     */
    protected int versionX = 10, versionY = 150;
    protected URL imageURL;
    /**
     * Suffix appended to the "version" resource; a null tag is stored as "" so the drawn text
     * never ends in "null".
     */
    protected String build;
    protected ImageLabel imageLabel = ImageLabel.create();
    /**
     * Null while the static image is shown; holds the AnimatedMascotIcon once the hidden area has
     * been clicked, and FilterSwitcher branches on it.
     */
    protected ImageIcon imageIcon;
    protected JButton ok_jbutton;
    protected JLabel textLabel;
    private boolean ready = false;
    protected JTabbedPane tabbedPane;
    /**
     * Kept so localeChanged can replace the info and third-party texts; the changelog and
     * release-notes areas are not kept anywhere.
     */
    protected JTextArea infoText;
    protected JTextArea thirdPartyText;
    /**
     * Fixed size returned by both getMinimumSize and getPreferredSize; the field itself is
     * returned, so changing that object changes the dialog's size.
     */
    protected Dimension mysize = new Dimension(500, 300);

    public AboutDialog(URL url, Frame frame, boolean modal, ResourcesSource resourcessource, String tag) {
        super(frame, resourcessource.getResourceAsString("aboutbox.dialogtitle"), modal);
        resources = resourcessource;
        build = tag != null ? tag : "";
        imageURL = url;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        getContentPane().add(createTabbedPanel(), BorderLayout.CENTER);
        // pack() sizes the window from getPreferredSize, which returns mysize, so the dialog stays
        // at 500x300 after packing and the centering done just before still fits.
        setSize(getMinimumSize());
        setLocationRelativeTo(frame);
        pack();
        return;
    }

    /**
     * The clip is read on each mouse click, so the new rectangle applies from the next click.
     */
    public void setEasterEggClip(Rectangle rectangle) {
        easterEggClip = rectangle;
        return;
    }

    /**
     * The constructor has already drawn the version at the old position, so the new one takes
     * effect the next time setVisible(true) is called.
     */
    public void setVersionXY(int x, int y){
        versionX = x;
        versionY = y;
        return;
    }

    /**
     * Offsets the component's location by half the size difference: a component at (100, 100)
     * sized 800x600 and a 500x300 dialog give (250, 250). A dialog larger than the component gets
     * a negative offset and starts above and left of it.
     */
    public void centerOn(Component component) {
        Point point = component.getLocation();
        Dimension dimension = component.getSize();
        Dimension dimension1 = getSize();
        point.translate((dimension.width - dimension1.width) / 2, (dimension.height - dimension1.height) / 2);
        setLocation(point);
        return;
    }

    public Dimension getMinimumSize() {
        return mysize;
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    JPanel createTabbedPanel() {
        JPanel privatepanel = new JPanel();
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        privatepanel.setLayout(gridbaglayout);
        // Row 0 holds the text label stretched across the width; weighty 0 leaves all extra height
        // to the image row.
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weightx = 100D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.anchor = GridBagConstraints.CENTER;
        gridbagconstraints.gridheight = GridBagConstraints.RELATIVE;
        textLabel = new JLabel(resources.getResourceAsString("aboutbox.dialogtext"));
        gridbaglayout.setConstraints(textLabel, gridbagconstraints);
        privatepanel.add(textLabel);
        // Without an image URL the splash tab shows only the text label; any exception while
        // loading or drawing skips the add, which is the last step, so the label alone remains.
        if (imageURL != null) {
            try {
                imageLabel.addMouseListener(new FilterSwitcher());
                imageLabel.setAlignmentX(0.5F);
                imageLabel.setBorder(BorderFactory.createEtchedBorder());
                imageLabel.setImage(imageURL);
                imageLabel.drawText(resources.getResourceAsString("version") + build, versionX, versionY, 3);
                gridbagconstraints.fill = GridBagConstraints.NONE;
                gridbagconstraints.gridy = 1;
                gridbagconstraints.weighty = 100D;
                gridbagconstraints.anchor = GridBagConstraints.CENTER;
                // The image takes the rest of the column below the text label.
                gridbagconstraints.gridheight = GridBagConstraints.REMAINDER;
                gridbaglayout.setConstraints(imageLabel, gridbagconstraints);
                privatepanel.add(imageLabel);
            } catch (Exception exception) {
            }
        }
        privatepanel.setBorder(BorderFactory.createEtchedBorder());
        JPanel privatepanel1 = createTextPanel(resources.getResourceAsString("aboutbox.infotext"), INFOTAB_INDEX);
        JPanel privatepanel2 = createTextPanel(resources.getResourceAsString("aboutbox.3rdpartytext"), THIRDRDPARTYTAB_INDEX);
        // These two texts come from files, so their content is fixed at construction and
        // localeChanged renews only their tab titles.
        JPanel privatepanel3 = loadTextPanel(resources, "changelog.filename", "changelog.notfound");
        JPanel privatepanel4 = loadTextPanel(resources, "releasenotes.filename", "releasenotes.notfound");
        // A 1x1 grid makes the tabbed pane fill the whole centre area.
        GridLayout gridlayout = new GridLayout(1, 1);
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(resources.getResourceAsString("aboutbox.splashtabtitle"), privatepanel);
        tabbedPane.addTab(resources.getResourceAsString("aboutbox.infotabtitle"), privatepanel1);
        tabbedPane.addTab(resources.getResourceAsString("aboutbox.3rdpartytabtitle"), privatepanel2);
        tabbedPane.addTab(resources.getResourceAsString("aboutbox.changelogtabtitle"), privatepanel3);
        tabbedPane.addTab(resources.getResourceAsString("aboutbox.releasenotestabtitle"), privatepanel4);
        tabbedPane.setSelectedIndex(SPLASHTAB_INDEX);
        JPanel privatepanel5 = new JPanel(gridlayout);
        privatepanel5.add(tabbedPane);
        return privatepanel5;
    }

    /**
     * Resolves the path stored under resourceKeyName relative to this class via getResource and
     * reads it line by line, ending each line with '\n'. A missing resource makes getResource
     * return null and openStream throw, so like any read error it shows the text under the
     * fallback key instead. The reader uses the platform's default charset.
     */
    private JPanel loadTextPanel(ResourcesSource resourcessource, String resourceKeyName, String fallback) {
        String text;
        try {
            InputStream inputstream = getClass().getResource(resourcessource.getResourceAsString(resourceKeyName)).openStream();

            StringBuffer stringbuffer = new StringBuffer();
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
            String line;
            while ((line = bufferedreader.readLine()) != null)
                stringbuffer.append("" +line +'\n');
            bufferedreader.close();
            text = stringbuffer.toString();
        } catch (Exception exception) {
            text = resourcessource.getResourceAsString(fallback);
        }
        return createTextPanel(text, -1);
    }

    /**
     * Wraps text in a read-only, word-wrapping area inside a scroll pane; current picks which
     * field, if any, keeps the area for localeChanged, and -1 matches no case so the area is kept
     * nowhere.
     */
    private JPanel createTextPanel(String text, int current) {
        JTextArea jtextarea = new JTextArea(text);

        switch (current) {
        case INFOTAB_INDEX:
            infoText = jtextarea;
            break;
        case THIRDRDPARTYTAB_INDEX:
            thirdPartyText = jtextarea;
            break;
        }
        jtextarea.setRows(10);
        jtextarea.setEditable(false);
        jtextarea.setBorder(BorderFactory.createEtchedBorder());
        jtextarea.setLineWrap(true);
        jtextarea.setWrapStyleWord(true);
        // Caret at 0 keeps the scroll view at the top of the text.
        jtextarea.setCaretPosition(0);
        JScrollPane jscrollpane = new JScrollPane(jtextarea);
        // Short and long texts get the same layout.
        jscrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jscrollpane.setBorder(BorderFactory.createEtchedBorder());
        JPanel privatepanel = new JPanel(new BorderLayout());
        privatepanel.add(jscrollpane, BorderLayout.CENTER);
        return privatepanel;
    }

    JPanel createButtonPanel() {
        // Aligns the button to the right with 12px horizontal and 8px vertical gaps.
        JPanel privatepanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 8));
        ok_jbutton = new JButton(resources.getResourceAsString("aboutbox.okbutton"));
        ok_jbutton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent) {
                // Disposes the dialog rather than only hiding it.
                dispose();
                return;
            }

        });
        privatepanel.add(ok_jbutton);
        privatepanel.setBorder(BorderFactory.createEtchedBorder());
        return privatepanel;
    }

    public URL getImageURL() {
        return imageURL;
    }

    /**
     * Each time the dialog is shown, imageIcon is reset and the image reloaded with the version
     * redrawn at versionX and versionY, so an earlier click on the hidden area does not carry
     * over. Errors are ignored and the dialog is still shown.
     */
    public void setVisible(boolean b) {
        if (b && imageLabel != null)
            try {
                imageIcon = null;
                imageLabel.setImage(getImageURL());
                imageLabel.drawText(resources.getResourceAsString("version") + build, versionX, versionY, 3);
            } catch (Exception exception) {
            }
        super.setVisible(b);
        return;
    }

    /**
     * Re-reads every localized key into components built by the constructor; tab titles are set by
     * index, so they depend on the tab order in createTabbedPanel.
     */
    public void localeChanged(LocaleEvent localeevent) {
        ok_jbutton.setText(resources.getResourceAsString("aboutbox.okbutton"));
        textLabel.setText(resources.getResourceAsString("aboutbox.dialogtext"));
        setTitle(resources.getResourceAsString("aboutbox.dialogtitle"));
        tabbedPane.setTitleAt(SPLASHTAB_INDEX, resources.getResourceAsString("aboutbox.splashtabtitle"));
        tabbedPane.setTitleAt(INFOTAB_INDEX, resources.getResourceAsString("aboutbox.infotabtitle"));
        tabbedPane.setTitleAt(THIRDRDPARTYTAB_INDEX, resources.getResourceAsString("aboutbox.3rdpartytabtitle"));
        tabbedPane.setTitleAt(CHANGELOGTAB_INDEX, resources.getResourceAsString("aboutbox.changelogtabtitle"));
        tabbedPane.setTitleAt(RELEASENOTESTAB_INDEX, resources.getResourceAsString("aboutbox.releasenotestabtitle"));
        infoText.setText(resources.getResourceAsString("aboutbox.infotext"));
        thirdPartyText.setText(resources.getResourceAsString("aboutbox.3rdpartytext"));
        return;
    }

    public void beforeLAFAction() {
    }

    /**
     * Applies the current look and feel to every child component, then validates and packs; pack
     * still yields mysize because getPreferredSize is overridden.
     */
    public void afterLAFAction() {
        SwingUtilities.updateComponentTreeUI(this);
        validate();
        pack();
        return;
    }

    // Inner Class: Handle clicks in order to switch filter etc.
    class FilterSwitcher extends MouseAdapter {

        /**
         * The first click inside easterEggClip swaps the image for an AnimatedMascotIcon; after
         * that, each click anywhere on the label advances its frame. The cast holds because this
         * class only ever sets imageIcon to null or an AnimatedMascotIcon.
         */
        public void mouseClicked(MouseEvent mouseevent) {
            if (imageIcon != null) {
                ((AnimatedMascotIcon)imageIcon).nextFrame();
                // resetting the icon forces a refresh
                imageLabel.setIcon(null);
                imageLabel.setIcon(imageIcon);
            } else if (easterEggClip.contains(mouseevent.getPoint())) {
                imageIcon = new AnimatedMascotIcon();
                imageLabel.setIcon(imageIcon);
                imageLabel.drawText(null, 0, 0, 0);
            }
            return;
        }
    }

}
