/*
 * A single-selection file chooser whose filter admits directories and files with image extensions,
 * with a fixed-size label beside it that previews the selected file. The instance initializer
 * builds the filter, the preview label and an hourglass icon before any constructor body runs, so
 * every constructor gets them. The label listens for selection changes on its chooser and starts a
 * background thread for each change. That thread shows the hourglass, loads and scales the image,
 * and shows the result only if it is still the newest thread.
 */
package com.zalbenix.ui;

import com.zalbenix.utils.NamedThread;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * A file chooser for images that shows a preview of the selected
 * file.
 * 
 */

public class ImageFileChooser extends JFileChooser {
  /**
   * The size of the thumbnails and preview image
   */
  protected int thumbSize=100;

  ImageFileFilter imageFilter;
  ImageDisplayer previewLabel;
  ImageIcon hourglassIcon;

  {
    // thumbSize is declared above this block, so it already holds 100 when ImageDisplayer reads
    // it.
    imageFilter = new ImageFileFilter();
    previewLabel = new ImageDisplayer();
    hourglassIcon = new ImageIcon(getClass().getResource("/images/SandGlass.gif"));
    
    setMultiSelectionEnabled(false);
    setAccessory(previewLabel);
    setFileFilter(imageFilter);
  }
  
  public ImageFileChooser() {
    super();
  }

  public ImageFileChooser(String currentDirectoryPath) {
    super(currentDirectoryPath);
  }

  public ImageFileChooser(File currentDirectory) {
    super(currentDirectory);
  }

  public ImageFileChooser(FileSystemView fsv) {
    super(fsv);
  }
    
  public ImageFileChooser(File currentDirectory, FileSystemView fsv) {
    super(currentDirectory, fsv);
  }

  public ImageFileChooser(String currentDirectoryPath, FileSystemView fsv) {
    super(currentDirectoryPath, fsv);
  }
  
  public class ImageFileFilter extends FileFilter {
    public boolean accept(File f) {
      if (f != null) {
        if (f.isDirectory())
          return true;
        // The whole file name is lowercased, so "Photo.JPEG" becomes "photo.jpeg" and matches the
        // ".jpeg" suffix.
        String extension = f.getName().toLowerCase();
        return (extension.endsWith(".gif") 
                || extension.endsWith(".jpg")
                || extension.endsWith(".jpeg")
                || extension.endsWith(".tif")
                || extension.endsWith(".tiff"));
      }
      // A null file is rejected.
      return false;
    }
    public String getDescription() {
      return "GIF and JPEG files";
    }
    public ImageFileFilter() { super(); }
  }
  
  public class ImageDisplayer extends JLabel {
    /**
     * This field is written on the event thread and read by the preview threads, and volatile
     * makes each thread see the latest assignment when it compares.
     */
    volatile ImageIconer iconer;
    public ImageDisplayer() {
      super();
      setSize(thumbSize, thumbSize);
      setMaximumSize(new Dimension(thumbSize, thumbSize));
      setMinimumSize(new Dimension(thumbSize, thumbSize));
      setPreferredSize(new Dimension(thumbSize, thumbSize));
      
      // follow the chooser's selection and load a new preview each time it changes
      ImageFileChooser.this.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
          if (e.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
            // A cleared selection starts no thread, so the previous preview stays.
            if (ImageFileChooser.this.getSelectedFile() == null)
              return;
            // A previous preview thread is left to finish; only the newest one sets its preview,
            // so an older, slower load does not overwrite the newer preview.
            iconer = new ImageIconer();
            iconer.start();
          }
        }
      });
    }
    public class ImageIconer extends NamedThread {
      ImageIconer() {
        super("Morphon.ImageChooser.ImageIconer");
      }
      public void run() {
        setIcon(hourglassIcon);
        // The selection is read when the thread runs, so it may be newer than the change that
        // started the thread.
        String path = ImageFileChooser.this.getSelectedFile().getAbsolutePath();
        ImageIcon icon = new ImageIcon(path);
        Image i = icon.getImage();
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        // The longer side is scaled to thumbSize and the aspect ratio is kept: 400x200 gives a
        // scale of 0.25 and a 100x50 preview, while 50x20 gives a scale of 2 and a 100x40 preview.
        float scale = 1.0f;
        if (w >= h) 
          scale = (float)thumbSize / (float)w;
        else
          scale = (float)thumbSize / (float)h;
        icon.setImage(i.getScaledInstance((int)(w * scale), (int)(h * scale), Image.SCALE_SMOOTH));
        // An older thread that finishes late skips this step, so it cannot replace the newer
        // preview.
        if (iconer == this)
          setIcon(icon);
      }
    } // End of ImageIconer 
  }  // End of ImageDisplayer
}
