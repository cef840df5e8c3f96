package com.zalbenix.xmleditor.utils;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.net.UrlUtils;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.Platform;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * This class builds and updates the stylesheet menu
 *
 */
public class StyleSheetMenu {

    // The XMLEditor
    static XMLEditor editor;

    // The reference to the Style Sheet menu
    static JMenu styleMenu;

    // A list of StyleSheetEntry's
    static Vector styleSheets;

    /**
     * Each construction replaces the shared static editor, menu and entry list. Every static
     * method relies on a constructor having run first.
     */
    public StyleSheetMenu(XMLEditor editor_, javax.swing.JMenu metaStyleMenu) {
        editor = editor_;
        styleMenu = metaStyleMenu;
        styleSheets = new Vector();
    }

    /**
     * Rebuilds the menu from the document's getErrors() list. Each entry with system id
     * "xml-stylesheet" and a "text/css" type becomes a menu entry. The menu is enabled whenever
     * that list is non-empty, even if no CSS entry is found. A null document leaves the menu
     * cleared and disabled.
     */
    public static void populateMenu(EditorDocument doc) {
        clearMenu();
        styleMenu.setEnabled(false);

        if (doc != null) {
            Vector nodes = doc.getErrors();

            for (int i = 0; i < nodes.size(); i++) {
                styleMenu.setEnabled(true);
                SystemIdentified sid = (SystemIdentified) nodes.elementAt(i);

                if (("xml-stylesheet".equals(sid.getSystemId()))
                        && ("text/css".equals(com.zalbenix.xml.XMLUtils.getStylesheetType(sid.getPublicId())))) {
                    String title = com.zalbenix.xml.XMLUtils.getStylesheetTitle(sid.getPublicId());
                    String href = com.zalbenix.xml.XMLUtils.getStylesheetHref(sid.getPublicId());

                    styleSheets.addElement(new StyleSheetEntry(title, href));
                }
            }

            createMenuItems();
        }
    }

    /**
     * When both platform checks hold and the menu sits in a popup, the menu is replaced by a fresh
     * one at the same index instead of being emptied. styleMenu then refers to the new instance,
     * and other references to the old menu no longer show the entries.
     */
    public static void clearMenu() {
        // Clear the old style sheets and references
        if ((Platform.needsMenuRebuild())
                && (JdkVersion.isJdk13()) &&
                (styleMenu.getParent() instanceof JPopupMenu)) {
            // Replace the menu by a new empty one at the same position
            JPopupMenu parentJMenu = (JPopupMenu) styleMenu.getParent();
            int pos = parentJMenu.getComponentIndex(styleMenu);
            parentJMenu.remove(styleMenu);
            styleMenu = new JMenu(
                    ResourceManager.getResourceString("stylesheetLabel"));
            parentJMenu.insert(styleMenu, pos);
        } else {
            styleMenu.removeAll();
        }

        // Entries are cleared on every call so that repeated population does not accumulate them.
        styleSheets.removeAllElements();
    }

    public static void disableMenu() {
        styleMenu.setEnabled(false);
    }

    /**
     * Creates a radio button menu item for each collected stylesheet
     * and selects the one that is currently in use.
     */
    public static void createMenuItems() {

        // Group the menu items so only one stylesheet is selected.
        ButtonGroup bg = new ButtonGroup();
        String styleId = null; // Style id of current stylesheet
        // parentUri is the base for resolving relative hrefs. If the user-directory fallback
        // throws, it stays null and only a message is printed.
        String parentUri = XMLEditor.getCurrentDocumentData().getTitle();

        try {
            if (parentUri == null) {
                // Fall back to the user directory
                parentUri = FileUtils.toUri(FileUtils.getUserDirectoryFile()).toString();
            }

        } catch (Exception fnfe2) {
            System.err.println("Exception in createStyleSheetMenuItems: " + fnfe2);
        }

        EditorDocument doc = XMLEditor.getCurrentDocument();
        // styleId stays null when the document has no CSS info, so no item is preselected.
        if ((doc != null) && (doc.getStyleSheet() != null) && (doc.getStyleSheet().getCSSInfo() != null)) {
            styleId = doc.getStyleSheet().getCSSInfo().getSystemID();
        }

        for (int i = 0; i < styleSheets.size(); i++) {
            StyleSheetEntry entry = (StyleSheetEntry) styleSheets.elementAt(i);

            // Make the menu
            JRadioButtonMenuItem mi = null;
            String name = null;

            // The label is the title, or the file name of the href when there is no title.
            if (entry.getTitle() != null) {
                name = entry.getTitle();
            } else {
                name = FileUtils.getFileName(entry.getHref());
            }

            mi = new JRadioButtonMenuItem(name);
            mi.setName(name);
            ChangeStyleSheetListener sheetListener = new ChangeStyleSheetListener(entry.getHref());

            // Notice that the title of the stylesheets might be e.g. default
            // while the names are different. For that reason we need to check whether
            // the URL body corresponds to the URL of the present stylesheet.
            String styleUri = UrlUtils.resolveUri(parentUri, entry.getHref());
            if ((styleId != null) && styleId.equals(styleUri)) {
                mi.setSelected(true);
            }

            mi.addItemListener(sheetListener);
            // The ButtonGroup keeps at most one stylesheet item selected.
            bg.add(mi);

            styleMenu.add(mi);
        }
    }

    /**
     * Each item gets its own listener carrying that item's href.
     */
    public static class ChangeStyleSheetListener implements ItemListener {
        String href;

        public ChangeStyleSheetListener(String href) {
            this.href = href;
        }

        public void itemStateChanged(ItemEvent e) {
            JMenuItem jmi = (JMenuItem) e.getSource();

            EditorSettings ed = XMLEditor.getCurrentDocumentData();

            // Nothing happens when there is no current document data.
            if ((ed != null) && (e.getStateChange() == ItemEvent.SELECTED)) {
                EntityBroker ebroker = ed.getEntityResolverConfig();
                HistoryInfo info = new HistoryInfo(href, "3");

                try {
                    com.zalbenix.text.css.StyleResolver sr =
                            new com.zalbenix.text.css.StyleResolver(info, ebroker);

                    if (sr != null) {
                        editor.changeStyle(sr);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(editor.getFrame(),
                            ResourceManager.getInstance().getResourceAsString("css.contains.error"),
                            " OK ",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

}
