/*
 * Stores plug-in properties loaded either from a named file in the user settings directory or from
 * a given stream. Load errors are only printed, so construction never fails and may leave the
 * properties empty. Only instances built from a file name remember a path and can be saved back to
 * it.
 */
package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PlugInPropertiesFile
    extends AbstractProperties
{

    String iniPath = null;

    /**
     * Loads an initialization properties file.
     * Exceptions are only reported, and nothing is loaded
     * if there is no such readable file.
     */
    PlugInPropertiesFile(String filename)
    {
        // The file name is appended to the settings directory string without adding a separator.
        String path = FileUtils.getSettingsDirectory("morphon");

        iniPath = path + filename;

        File f = new File(iniPath);

        // A file that is missing or unreadable is skipped without a message, leaving the
        // properties empty.
        if (f.exists() && f.canRead())
        {

            System.err.println("Plugin INI File: " + iniPath);

            try (InputStream in = new FileInputStream(f))
            {
                loadProperties(in);
            } catch (Exception e)
            {
                // Catch all exceptions, they are only reported
                System.err.println("Exception while loading properties " + e);
            }
        }

    }

    /**
     * iniPath stays null here, so a later saveProperties call throws IllegalArgumentException.
     */
    PlugInPropertiesFile(InputStream in)
    {
        try
        {
            loadProperties(in);
        } catch (Exception e)
        {
            // Catch all exceptions, they are only reported
            System.err.println("Exception while loading properties " + e);
        }
    }

    public void saveProperties()
    {
        // Write failures are only printed; the exception is thrown only when there is no file path
        // to write to.
        if (iniPath != null)
        {
            try (OutputStream out = new FileOutputStream(new File(iniPath)))
            {
                saveProperties(out, "Plugins properties");
            } catch (Exception e)
            {
                System.err.println("Could not save Plugin INI File: " + e);
            }
        } else
        {
            throw new IllegalArgumentException(
                "Properties were no loaded by a filename");
        }
    }

}
