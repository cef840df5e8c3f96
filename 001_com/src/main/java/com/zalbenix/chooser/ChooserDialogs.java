/*
 * Static entry points that build and show the open and save dialogs and turn their outcome into
 * HistoryInfo results. Each public method picks an array of pane codes, a mask and a resource
 * title prefix; showFileChooser or showSaveChooser turns each code into a pane via createItem or
 * createEditableItem, opens an OpenDialog or SaveDialog sized by getDialogSize, stores the final
 * size back with storeDialogSize, and returns one HistoryInfo per pane in code order. A dialog
 * that does not succeed ends in a CancelException. browseTypedFileInfo and chooseFileInfo build a
 * single pane from a ChooserFileType category instead.
 */
package com.zalbenix.chooser;

import com.zalbenix.net.PluginRegistry;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Dimension;
import java.awt.Frame;

public class ChooserDialogs { 
    // Pane bits: 1 xml, 2 dtd, 4 css, 8 xsl, 16 history, 32 image, 64 other
    private final static int[] imageMask = new int[] {
        32
    }; 
    private final static int[] xmlMask = new int[] {
        1
    };
    private final static int[] dtdMask = new int[] {
        2
    }; 
    private final static int[] cssMask = new int[] {
        4 
    }; 
    private final static int[] xslMask = new int[] {
        8
    }; 
    private final static int[] dtdAndRecentMask = new int[] {
         2, 16 
    };
    private final static int[] cssAndRecentMask = new int[] {
         4, 16
    };
    /**
     * Results come back as index 0 XML, 1 CSS, 2 the extra-parameters pane built for code 16.
     */
    private final static int[] xmlCssRecentMask = new int[] {
         1,
         4,
         16
    };
    private final static int[] dtdCssRecentMask = new int[] {
         2,
         4,
         16
    };
    /**
     * CSS comes before DTD here, so chooseNewOpenDtdAndCssFiles returns the CSS result at index 0
     * and the DTD result at index 1.
     */
    private final static int[] cssDtdMask = new int[] {
        4,
        2
    };
    private final static int[] otherMask = new int[] { 
         64
    };
    
    public static HistoryInfo[] chooseNewOpenFiles(Frame owner, ResourcesSource resources, PropertiesSource preferences)  throws CancelException {
        // With mask 4 only the CSS pane gets readAccess true: 1&4 is 0, 4&4 is 4, and code 16
        // ignores the flag.
        return showFileChooserDefault( owner, xmlCssRecentMask, 4, resources, preferences, "newopen", 0 ); 
    }

    public static HistoryInfo chooseXslFile(Frame owner, ResourcesSource resources, PropertiesSource preferences) throws CancelException { 
        // Returns the single XSL pane's result; a dialog that does not succeed arrives as
        // CancelException from showFileChooser.
        HistoryInfo[] info = showFileChooserDefault( owner, xslMask, 0, resources, preferences, "choosexsl", 0 ); 
        return (info == null? null : info[0]); 
    } 

    public static HistoryInfo chooseImageFile(Frame owner, ResourcesSource resources, PropertiesSource preferences) throws CancelException { 
        HistoryInfo[] info = showFileChooserDefault( owner, imageMask, 0, resources, preferences, "chooseimg", 0 ); 
        return (info == null? null : info[0]); 
    } 

    public static HistoryInfo chooseOtherFile(Frame owner, ResourcesSource resources, PropertiesSource preferences) throws CancelException { 
        HistoryInfo[] info = showFileChooserDefault( owner, otherMask, 0, resources, preferences, "chooseother", 0 ); 
        return (info == null? null : info[0]); 
    } 

    public static HistoryInfo[] chooseNewCreateFiles(Frame owner, ResourcesSource resources, PropertiesSource preferences) throws CancelException { 
        // Mask 6 covers both the DTD code (2&6 is 2) and the CSS code (4&6 is 4), so both panes
        // get readAccess true; addMode 1 goes straight to OpenDialog.
        return showFileChooserDefault( owner, dtdCssRecentMask, 6, resources, preferences, "newcreate", 1 ); 
    } 

    public static HistoryInfo[] chooseCreateFiles(Frame owner, ResourcesSource resources, PropertiesSource preferences) throws CancelException { 
        // The "create" title triggers the branch in showFileChooser that lets the DTD pane accept
        // a null default DTD.
        return showFileChooserDefault( owner, dtdMask, 2, resources, preferences, "create", 1 ); 
    } 

    /** Uses the "choosedtd" resources for the title */ 
    public static HistoryInfo chooseDtdFile(Frame owner, ResourcesSource resources, PropertiesSource preferences, boolean readAccess) throws CancelException { 
        // readAccess only decides the DTD pane's flag through the mask; the dialog itself still
        // receives true via showFileChooserDefault.
        HistoryInfo[] info = showFileChooserDefault( owner, dtdMask, readAccess? 2 : 0, resources, preferences, "choosedtd", 0 ); 
        return (info == null? null : info[0]); 
    } 

    /** Uses the "choosedtd" resources for the title */ 
    public static HistoryInfo[] chooseDtdFiles(Frame owner, ResourcesSource resources, PropertiesSource preferences, boolean readAccess) throws CancelException { 
        // Same DTD rule as chooseDtdFile, plus the parameters pane at index 1 and addMode 1.
        return showFileChooserDefault( owner, dtdAndRecentMask, readAccess? 2 : 0, resources, preferences, "choosedtd", 1 ); 
    } 

    public static HistoryInfo[] chooseNewOpenTemplates(Frame owner, ResourcesSource resources, PropertiesSource preferences) throws CancelException { 
        return showFileChooserDefault( owner, xmlCssRecentMask, 4, resources, preferences, "newopentemplate", 0 ); 
    } 

    public static HistoryInfo saveNewFile(Frame owner, ResourcesSource resources, PropertiesSource preferences, String encoding, HistoryInfo currentInfo) throws CancelException { 
        // Prefills the XML save pane from currentInfo when it is set; its label key is
        // "newsave.xml.file".
        HistoryInfo[] info = showSaveChooser( owner, xmlMask, 0, resources, preferences, "newsave", encoding, currentInfo ); 
        return (info != null? info[0] : null); 
    } 

    public static HistoryInfo saveFile(Frame owner, ResourcesSource resources, PropertiesSource preferences, String encoding, HistoryInfo currentInfo) throws CancelException { 
        // Uses the CSS code with the same "newsave" title, so the pane label comes from
        // "newsave.css.file".
        HistoryInfo[] info = showSaveChooser( owner, cssMask, 0, resources, preferences, "newsave", encoding, currentInfo ); 
        return (info != null? info[0] : null); 
    } 

    public static HistoryInfo[] chooseOpenFiles(Frame owner, ResourcesSource resources, PropertiesSource preferences, boolean readAccess) throws CancelException { 
        // Unlike the default path, readAccess here goes to the OpenDialog, while mask 0 leaves
        // each pane's own flag false.
        return showFileChooser( owner, cssAndRecentMask, 0, resources, preferences, "newopen", 1, readAccess ); 
    } 

    public static HistoryInfo chooseOpenFile(Frame owner, ResourcesSource resources, PropertiesSource preferences, boolean readAccess) throws CancelException { 
        HistoryInfo[] info = showFileChooser( owner, cssMask, 0, resources, preferences, "newopen", 0, readAccess ); 
        return (info != null? info[0] : null); 
    } 

    public static HistoryInfo chooseNewOpenFile(Frame owner, ResourcesSource resources, PropertiesSource preferences) throws CancelException { 
        // Delegates with readAccess true, matching what the default variants pass to the dialog.
        return chooseOpenFile( owner, resources, preferences, true ); 
    } 

    public static HistoryInfo[] chooseNewOpenDtdAndCssFiles(Frame owner, ResourcesSource resources, PropertiesSource preferences) throws CancelException { 
        // Mask 2 applies to the DTD pane only; the CSS pane keeps readAccess false.
        return showFileChooserDefault( owner, cssDtdMask, 2, resources, preferences, "newopen", 0 ); 
    }

    /** Returns the stored dialog size; 500 for a side that is unset or below 100 */
    public static Dimension getDialogSize(PropertiesSource preferences) {
        // Example: stored width 80 and height 640 give 500x640; null preferences give 500x500.
        Dimension preferredSize = new Dimension(500, 500);
        if (preferences != null) {
            preferredSize.width = preferences.getPropertyAsInt("filediag.width");
            if (preferredSize.width < 100)
                preferredSize. width = 500;
            preferredSize.height = preferences.getPropertyAsInt("filediag.height");
            if (preferredSize.height < 100)
                preferredSize.height = 500;
        }
        return preferredSize;
    }

    /** Stores the dialog size into the properties */
    public static void storeDialogSize(PropertiesSource preferences, Dimension size) {
        if (preferences != null) {
            // Same keys getDialogSize reads, so the next dialog opens at the size the last one was
            // closed at.
            preferences.setProperty("filediag.height", new Integer(size.height));
            preferences.setProperty("filediag.width", new Integer(size.width));
        }
    }

    private static HistoryInfo[] showFileChooser(Frame owner, int[] panes, int omittedActionMask, ResourcesSource resources, PropertiesSource preferences, String title, int addMode, boolean readAccess) throws CancelException { 
        String description = resources.getResourceAsString(title+".title");
        // The array holds null where createItem does not know a code.
        BasePane[] chooserItems = createChooserItems( panes, resources, preferences, omittedActionMask, title ); 
        Dimension size = getDialogSize(preferences);
        OpenDialog dlg = new OpenDialog(owner, HistoryManager.getInstance(), description, chooserItems, resources, size.width, size.height, addMode, readAccess);         
        // The comparison is by reference; it matches because chooseCreateFiles passes the "create"
        // literal and is the only caller using that title.
        if (title == "create") {
          System.err.println("CREATE_CSS_ACTION");
          // Looks up the DTD pane by "1", the default action createItem gives code 2.
          HelperPane dtdPane  = (HelperPane) dlg.findPane("1");
          if (dtdPane != null) {
              System.err.println("  notifying dtdPane");
              dtdPane.setDefaultDTDToNullAllowed(true);
          }
        }
        dlg.show(); 
        // The size is saved whether the dialog succeeded or not.
        storeDialogSize(preferences, dlg.getSize());
        if (dlg.isSuccess()) { 
            // One entry per pane, at the same index as its code in the mask.
            HistoryInfo[] historyInfo = new HistoryInfo[chooserItems.length]; 
            for (int i = 0; i < chooserItems.length; i++) { 
                historyInfo[i] = chooserItems[i].getHistoryInfo(); 
            } 
            return historyInfo; 
        } 
        else { 
            throw new CancelException(""); 
        } 
    } 

    private static HistoryInfo[] showFileChooserDefault(Frame owner, int[] panes, int omittedActionMask, ResourcesSource resources, PropertiesSource preferences, String title, int addMode) throws CancelException { 
        // The default variants always pass readAccess true to the dialog.
        return showFileChooser( owner, panes, omittedActionMask, resources, preferences, title, addMode, true ); 
    } 

    private static HistoryInfo[] showSaveChooser(Frame owner, int[] panes, int omittedActionMask, ResourcesSource resources, 
                                                 PropertiesSource preferences, String title, String encoding, HistoryInfo curInfo) 
                                                 throws CancelException { 
        String description = resources.getResourceAsString(title+".title");
        BasePane[] chooserItems = createDialogItems( panes, resources, preferences, omittedActionMask, title ); 
        Dimension size = getDialogSize(preferences);
        // The last argument is true only when an encoding was supplied.
        SaveDialog dlg = new SaveDialog(owner, HistoryManager.getInstance(), description, chooserItems, resources, size.width, size.height, encoding != null); 

        // Only the first pane is prefilled, with all five values from curInfo, and only when
        // curInfo reports isSet.
        if (curInfo != null && curInfo.isSet() && chooserItems != null && chooserItems.length > 0)
            chooserItems[0].setIDs( curInfo.getPublicID(), curInfo.getSystemID(), curInfo.getUsername(), curInfo.getPassword(), curInfo.getMethod() );

        if (encoding != null) 
            dlg.setEncoding( encoding );             
        dlg.show(); 
        storeDialogSize(preferences, dlg.getSize());
        if (dlg.isSuccess()) { 
            HistoryInfo[] historyInfo = new HistoryInfo[chooserItems.length]; 
            for (int i = 0; i < chooserItems.length; i++) { 
                historyInfo[i] = chooserItems[i].getHistoryInfo(); 
                // Each result takes the dialog's current encoding, read back after the dialog
                // closes, rather than the argument directly.
                if (encoding != null) 
                   historyInfo[i].setEncoding( dlg.getEncoding() );
                // Copies curInfo's source-view preference onto every result.
                if (curInfo != null)
                   historyInfo[i].setStartInSourceViewMode( curInfo.wantsToStartInSourceViewMode() ); 
            } 
            return historyInfo; 
        } 
        else { 
            throw new CancelException(""); 
        } 
    } 

    private static URLHelper[] createUrlHelpers(boolean readAccess, ResourcesSource resources, PropertiesSource preferences) { 
        // Each pane gets its own helper array from a separate registry call.
        return PluginRegistry.getHelpers(readAccess, resources, preferences);
    } 

    private static BasePane[] createChooserItems(int[] items, ResourcesSource resources, PropertiesSource preferences, int omittedActionMask, String title) throws CancelException { 
        BasePane[] panes = new BasePane[items.length]; 
        for (int i = 0; i < items.length; i++) { 
            panes[i] = createItem( items[i], resources, preferences, omittedActionMask, title ); 
        } 
        return panes; 
    } 

    private static BasePane[] createDialogItems(int[] items, ResourcesSource resources, PropertiesSource preferences, int omittedActionMask, String title) throws CancelException { 
        BasePane[] panes = new BasePane[items.length]; 
        for (int i = 0; i < items.length; i++) { 
            panes[i] = createEditableItem( items[i], resources, preferences, omittedActionMask, title ); 
        } 
        return panes; 
    } 

    private static BasePane createItem(int item, ResourcesSource resources, PropertiesSource preferences, int omittedActionMask, String title) { 
        // A pane gets readAccess true when its code's bit is in the mask: item 4 with mask 6 gives
        // true, item 1 with mask 4 gives false.
        boolean readAccess = (item & omittedActionMask) != 0; 
        switch(item) { 
        // Default action strings are the ChooserFileType category codes: image "5", XSL "4", CSS
        // "3", grammar "1" for code 2, XML "2" for code 1, undefined "0"; labels come from keys
        // like "newopen.css.file".
        case 32: 
            return new PreviewChooser(resources, resources.getResourceAsString(title+".img"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "5", readAccess);
        case 8: 
            return new BrowsePane(resources, resources.getResourceAsString(title+".xsl"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "4", readAccess);
        case 4: 
            return new BrowsePane(resources, resources.getResourceAsString(title+".css"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "3", readAccess);
        case 2: 
            return new BrowsePane(resources, resources.getResourceAsString(title+".dtd"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "1", readAccess);
        case 1: 
            return new BrowsePane(resources, resources.getResourceAsString(title+".xml"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "2", readAccess);
        // The parameters pane takes no label, helpers or readAccess.
        case 16:
            return new ExtraParametersPane(resources);
        case 64: 
            return new BrowsePane(resources, resources.getResourceAsString(title+".other"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "0", readAccess);
        // Unknown codes yield null, which ends up in the pane array.
        default: 
            return null; 
        } 
    } 

    private static BasePane createEditableItem(int item, ResourcesSource resources, 
                                                     PropertiesSource preferences, int omittedActionMask, String title) { 
        // Same readAccess rule as createItem.
        boolean readAccess = (item & omittedActionMask) != 0; 
        switch(item) { 
        case 8: 
            return new SavePane(resources, resources.getResourceAsString(title+".xsl"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "4", readAccess);
        case 4: 
            return new SavePane(resources, resources.getResourceAsString(title+".css"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "3", readAccess);
        case 2: 
            return new SavePane(resources, resources.getResourceAsString(title+".dtd"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "1", readAccess);
        case 1: 
            return new SavePane(resources, resources.getResourceAsString(title+".xml"+".file"), 
                                              createUrlHelpers(readAccess, resources, preferences), "2", readAccess);
        // Only codes 1, 2, 4 and 8 have save panes; 16, 32, 64 or any other code gives null.
        default: 
            return null; 
        } 
    } 

    /** !!NOTE!! Return as data a FileInfo, not a HistoryInfo! */
    public static FileInfo browseTypedFileInfo(Frame owner, String description, String acceptTypes, 
                                                        PropertiesSource preferences, ResourcesSource resources, 
                                                        HistoryManager manager) throws CancelException { 
        // acceptTypes is a category code such as "2"; an unknown code returns null before any
        // dialog is shown.
        ChooserFileType acceptAbleTypes = FileTypeRegistry.getInstance().findType( acceptTypes ); 
        if (acceptAbleTypes == null)
            return null;
        BasePane[] panes = new BasePane[1]; 
        String labelString = resources.getResourceAsString( acceptAbleTypes.getDescriptionKey() ); 
        // The image category "5" gets a preview pane and every other category a browse pane, both
        // with helpers fetched for readAccess false.
        if (acceptTypes.equals("5"))
            panes[0] = new PreviewChooser(resources, labelString, PluginRegistry.getHelpers(false, resources, preferences),
                                      acceptTypes, false);
        else 
            panes[0] = new BrowsePane(resources, labelString, PluginRegistry.getHelpers(false, resources, preferences),
                                      acceptTypes, false); 
        Dimension size = getDialogSize(preferences);
        // Uses the caller's HistoryManager rather than the shared instance, with addMode 0 and
        // readAccess true.
        OpenDialog dlg = new OpenDialog(owner, manager, description, panes, resources, size.width, size.height, 0, true); 
        dlg.show(); 
        storeDialogSize(preferences, dlg.getSize());
        if (dlg.isSuccess()) { 
            return panes[0].getHistoryInfo(); 
        } 
        else { 
            throw new CancelException(""); 
        } 
    }

    public static FileInfo chooseFileInfo(Frame owner, String description, String acceptTypes, 
                                          PropertiesSource preferences, ResourcesSource resources, 
                                          HistoryManager manager) throws CancelException { 
        // Save counterpart of browseTypedFileInfo: the same null return for an unknown code, a
        // single SavePane, and a SaveDialog with its encoding flag false.
        ChooserFileType acceptAbleTypes = FileTypeRegistry.getInstance().findType( acceptTypes );
        if (acceptAbleTypes == null)
            return null;
        BasePane[] panes = new BasePane[1];
        String labelString = resources.getResourceAsString( acceptAbleTypes.getDescriptionKey() );
        panes[0] = new SavePane(resources, labelString, PluginRegistry.getHelpers(false, resources, preferences),
                                      acceptTypes, false);
        Dimension size = getDialogSize(preferences);
        SaveDialog dlg = new SaveDialog(owner, manager, description, panes, resources, size.width, size.height, false);
        dlg.show();
        storeDialogSize(preferences, dlg.getSize());
        if (dlg.isSuccess()) {
            return panes[0].getHistoryInfo();
        }
        else {
            throw new CancelException("");
        }
    }
}
