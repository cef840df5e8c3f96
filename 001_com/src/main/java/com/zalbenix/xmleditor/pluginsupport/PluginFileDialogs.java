/*
 * Gives plug-ins the editor's file open and save dialogs and lets them register file types,
 * through one shared instance created on first use. Each dialog call first wraps the plug-in's
 * resources in a ChainedResources together with the editor's ResourceManager and its properties.
 * It then opens the chooser over the main editor frame, using the editor settings and history
 * manager. Both dialog methods declare CancelException for a dialog that yields no file.
 */
package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.FileTypeRegistry;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.ChainedResources;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import javax.swing.filechooser.FileFilter;

public class PluginFileDialogs
    extends DialogFactory
{

    static PluginFileDialogs instance;

    /**
     * Lazily created on the first call; every later call returns that same object.
     */
    public static PluginFileDialogs getInstance()
    {
        if (instance == null)
            instance = new PluginFileDialogs();

        return instance;
    }

    public FileInfo showOpenDiag(String title, String fileTypes, 
		ResourcesSource resources)
        throws CancelException
    {
	resources = new ChainedResources(resources,
				ResourceManager.getInstance(),
				ResourceManager.getInstance().getProperties());

        XmlEditorSettings settings = XmlEditorSettings.getInstance();
		XMLEditor ed = XMLEditor.getInstance();

        // Opening uses browseTypedFileInfo, while saving below uses chooseFileInfo; the two differ
        // only in this chooser call.
        return ChooserDialogs.browseTypedFileInfo(ed.getFrame(), title, fileTypes,
						  settings, resources,
						  ed.getHistoryManager());
    }

    public FileInfo showSaveDiag(String title, String fileTypes, 
	    	ResourcesSource resources)
        throws CancelException
    {
	resources = new ChainedResources(resources,
				ResourceManager.getInstance(),
				ResourceManager.getInstance().getProperties());

        XmlEditorSettings settings = XmlEditorSettings.getInstance();
		XMLEditor ed = XMLEditor.getInstance();

        return ChooserDialogs.chooseFileInfo(ed.getFrame(), title, fileTypes,
					     settings, resources,
			     		ed.getHistoryManager());
    }

    /**
     * Prints the type to standard error, then passes every argument unchanged to the shared
     * FileTypeRegistry.
     */
    public void registerFileInfoType(String type, 
			String localID, String localDescID,
			FileFilter[] filterFactories,
			String extension,
			ClassLoader loader, ResourcesSource resource)
    {
		System.err.println("PluginDialogFactory.registerFileInfoType " + type);
		FileTypeRegistry r = FileTypeRegistry.getInstance();
		r.register(type, localID, localDescID, filterFactories, extension, loader, resource);
    }

}
