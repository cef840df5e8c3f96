/*
 * Lets the user change the fonts that Swing's UI defaults hold. collectFonts reads every UIManager
 * default whose key is a String and whose value is a FontUIResource, and wraps each one with its
 * preference key in a FontInfoContainer shown in a searchable sorted list. The buttons and list
 * access change only those containers and set the dirty flag. Nothing reaches UIManager or the
 * preferences until commit installs each font, stores its encoded form, refreshes the UI and
 * clears the flag.
 */
package com.zalbenix.configuration;

import com.zalbenix.dialogs.FontChooserDialog;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.utils.Comparable;
import com.zalbenix.utils.FontUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/** 
 * Font Configuration Page 
 */
public class FontConfigurationPage extends ConfigurationPage {

    JPanel panel;
    SearchableSortedList fontList;
    /**
     * Set by any edit that changes a font and cleared only by commit; isDirty reports it as is.
     */
    boolean dirty = false;
    
    /**
     * Resource keys handed to FontChooserDialog for its title and its two buttons.
     */
    static final String[] dialogKeys = { "title", "global.ok", "global.cancel" };
    
    public FontConfigurationPage(String key, ConfigurationContext prefs) {
        super(key, prefs);
    }
    
    public boolean fill() {
        return true;
    }
    
    protected void buildPanel() {
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The override sends the list's item access for an index to editFont.
        fontList = new SearchableSortedList(collectFonts()) {
            public void accessItem(int index) {
                editFont(index);
            }
        };
        fontList.setSortMode(2);
        panel.add(new JScrollPane(fontList), BorderLayout.CENTER);
        panel.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

	final JButton editButton = new JButton(preferences.getResourceString("fontconfigurationpage.edit.button"));
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedIndex gives -1 when nothing is selected, and then the button does
                // nothing.
                int idx = fontList.getSelectedIndex();
                if (idx >= 0)
                    editFont(idx);
            }
        });
        buttonPanel.add(editButton);

	final JButton setAllButton = new JButton(preferences.getResourceString("fontconfigurationpage.set.all.button"));
        setAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		FontChooserDialog frame = new FontChooserDialog(preferences.getParentFrame(), preferences.getResources(),
                                                                dialogKeys, preferences.getLocale());
		frame.show();
		String family = frame.getChosenFamily();
		// A null family ends the action with no change; a style or size left at -1 falls back to
		// plain or to 12 points.
		if (family == null) return;
		
		int style = frame.getChosenStyle();
		if (style == -1) style = Font.PLAIN;
		int size = frame.getChosenSize();
		if (size == -1) size = 12;
		ListModel model = fontList.getModel();
		// Every entry gets the same new font, so e.g. choosing Serif bold 14 makes all listed UI
		// fonts Serif bold 14.
		for (int ii = 0; ii < model.getSize(); ii++) {
		    FontInfoContainer fi = (FontInfoContainer)model.getElementAt(ii);
		    fi.setFont(new FontUIResource(family, style, size));
		}
		dirty = true;
                refreshUi();
            }
        }
	);
	buttonPanel.add(setAllButton);

	final JButton incrAllButton = new JButton(preferences.getResourceString("fontconfigurationpage.increment.all.button"));
        incrAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		ListModel model = fontList.getModel();
		for (int ii = 0; ii < model.getSize(); ii++) {
		    FontInfoContainer fi = (FontInfoContainer)model.getElementAt(ii);
                    // Keeps family and style and adds one point, e.g. 12 becomes 13.
                    fi.setFont(new FontUIResource(fi.getFont().getFamily(), fi.getFont().getStyle(),
                        fi.getFont().getSize() + 1));
                }
		dirty = true;
                refreshUi();
            }
        }
	);
	buttonPanel.add(incrAllButton);

	final JButton decrAllButton = new JButton(preferences.getResourceString("fontconfigurationpage.decrement.all.button"));
        decrAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		ListModel model = fontList.getModel();
		for (int ii = 0; ii < model.getSize(); ii++) {
		    FontInfoContainer fi = (FontInfoContainer)model.getElementAt(ii);
                    // Works like increment but makes each font one point smaller.
                    fi.setFont(new FontUIResource(fi.getFont().getFamily(), fi.getFont().getStyle(),
                        fi.getFont().getSize() - 1));
                }
		dirty = true;
                refreshUi();
            }
        }
	);
	buttonPanel.add(decrAllButton);
        
	return buttonPanel;
    }
    
    /**
     * Re-applies the look and feel to the page's components so the list redraws each entry's text
     * with its new font values; does nothing before the panel is built.
     */
    protected void refreshUi() {
	if (panel == null) return;
	SwingUtilities.updateComponentTreeUI(panel);
    }
    
    protected void editFont(int index) {
        FontInfoContainer fi = (FontInfoContainer)fontList.getModel().getElementAt(index);
	FontChooserDialog frame = new FontChooserDialog(preferences.getParentFrame(), preferences.getResources(),
                                                        dialogKeys, preferences.getLocale());
	Font font = fi.getFont();
	// Preselects the entry's current font so the dialog opens on it.
	frame.selectFont(font.getFamily(), font.getStyle(), font.getSize()); 
	frame.show();
	String family = frame.getChosenFamily();
	// Each value the dialog leaves unchosen (a null family, or -1 for style or size) keeps the
	// current one.
	if (family == null) family = font.getFamily();
	int style = frame.getChosenStyle();
	if (style == -1) style = font.getStyle();
	int size = frame.getChosenSize();
	if (size == -1) size = font.getSize();
	// Only a real difference marks the page dirty, so confirming the same font again leaves the
	// flag as it was.
	if (!family.equals(font.getFamily()) || style != font.getStyle() || size != font.getSize()) {
	    fi.setFont(new FontUIResource(family, style, size));
	    dirty = true;
	    refreshUi();
	}
    }       
    
    /**
     * Pairs a UI defaults key with the preference key used to store it and with the font currently
     * chosen for it; the font is replaced in place as the user edits.
     */
    public static class FontInfoContainer implements Comparable {
        String resourceName;
        String propertyKey;
        FontUIResource font;
        
        public FontInfoContainer(String resourceName, String propertyKey, FontUIResource font) {
            this.resourceName = resourceName;
            this.propertyKey = propertyKey;
            this.font = font;
        }

        public String getResourceName() {
            return resourceName;
        }
        
        public String getPropertyKey() {
            return propertyKey;
        }
        
        public FontUIResource getFont() {
            return font;
        }
        
        public void setFont(FontUIResource font) {
            this.font = font;
        }
        
        /**
         * Orders entries by their UI defaults key.
         */
        public int compareTo2(Comparable o) {
            return resourceName.compareTo(((FontInfoContainer)o).resourceName);
        }
        
        /**
         * Shows the key without a trailing ".font", followed by name, style and size; e.g.
         * "Label.font" with a plain 12-point Dialog font gives "Label [Dialog, plain, 12]".
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            if (resourceName.endsWith(".font")) {
                buf.append(resourceName.substring(0, resourceName.length() - ".font".length()));
            } else {
                buf.append(resourceName);
            }
            buf.append(" [");
            buf.append(font.getName());
            buf.append(", ");
            buf.append(getStyleString(font));
            buf.append(", ");
            buf.append(Integer.toString(font.getSize()));
            buf.append("]");
            return buf.toString();
        }
    }
    
    /**
     * Maps the bold and italic flags to one of four names; "plain" covers a font that is neither.
     */
    public static String getStyleString(Font font) {
        if (font.isBold()) {
            if (font.isItalic()) {
                return "bold-italic";
            } else {
                return "bold";
            }
        } else {
            if (font.isItalic()) {
                return "italic";
            } else {
                return "plain";
            }
        }
    }
    
    protected Vector collectFonts() {
        Vector ret = new Vector();
        UIDefaults defaults = UIManager.getDefaults();
        
        for (Enumeration e = defaults.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Object value = defaults.get(key);
            
            if (key instanceof String && value instanceof FontUIResource) {
                // The preference key is the defaults key with a "fontconfiguration." prefix, e.g.
                // "fontconfiguration.Label.font".
                String propName = "fontconfiguration." + (String)key;
                ret.addElement(new FontInfoContainer((String)key, propName, (FontUIResource)value));
            }
        }

        return ret;
    }
    
    public JPanel getPanel() {
        if (panel == null) {
            buildPanel();
            applyDefaults();
        }
        return panel;
    }  

    public void freePanel() {
        panel = null;
    }    
    
    public boolean isDirty() {
        return dirty;
    }
    
    public void commit() {
        if (panel == null)
            return;
        // Writes every entry, changed or not.
        ListModel model = fontList.getModel();
        
        for (int ii = 0; ii < model.getSize(); ii++) {
            FontInfoContainer fi = (FontInfoContainer) model.getElementAt(ii);
            // Drops the existing default and installs the entry's font under the same key, then
            // stores the font as encoded by FontUtils.toStyleKey under the entry's preference key.
            UIManager.getDefaults().remove(fi.getResourceName());
            UIManager.put(fi.getResourceName(), fi.getFont());
            String prop = FontUtils.toStyleKey(fi.getFont());
            preferences.setProperty(fi.getPropertyKey(), prop);
        }

        // Calls GuiUtils.refreshAllUI once, after all fonts are installed, then clears the dirty
        // flag.
        GuiUtils.refreshAllUI();
        dirty = false;
    }
    
    public void reset() {
        if (panel == null)
            return;
        applyDefaults();
    }
    
    private void applyDefaults() {
        
    }
    
    public static void main(String[] args) {
        // collectFonts reads only UIManager, so a page with a null key and context is enough here;
        // prints each font's encoded form and the result of decoding it back.
        FontConfigurationPage page = new FontConfigurationPage(null, null);
        Vector fontInfos = page.collectFonts();
        for (int ii = 0; ii < fontInfos.size(); ii++) {
            FontInfoContainer fi = ((FontInfoContainer) fontInfos.elementAt(ii));
            String prop = FontUtils.toStyleKey(fi.getFont());
            System.err.println("encoded : " + prop);
            System.err.println("decoded : " + FontUtils.decodeFont(prop));
        }
    }
}
