/*
 * Extends BrowsePane with a fixed-height label below the browse controls that shows the selected
 * file as a scaled image. After each action BrowsePane handles, and after each history load,
 * updateImage loads an ImageIcon from the entry's full system ID URL, scales it to the label and
 * shows it. An empty icon is shown when there is no system ID or the URL is malformed.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class PreviewChooser extends BrowsePane {
	
	/**
	 * Height in pixels that the preview label reports for all its size queries.
	 */
	final int previewHeight = 200; // keep height fixed
		
	public static final ImageIcon EMPTY_IMAGE = new ImageIcon ();
	
	ImageIcon currentIcon = EMPTY_IMAGE; // keep always valid icon (possibly empty)
	
	/**
	 * All size queries return one fixed size, so the layout cannot stretch or shrink the preview;
	 * its width comes from the empty label's preferred width at creation.
	 */
	JLabel previewLabel =new JLabel () {
		Dimension preferredSize;
		{
			preferredSize = new Dimension (super.getPreferredSize().width,previewHeight);
		}
		public Dimension getMaximumSize () {return preferredSize;}
		public Dimension getMinimumSize () {return preferredSize;}
		public Dimension getPreferredSize () {return preferredSize;}
		public Dimension getSize () {return preferredSize;}
	};
	
	public PreviewChooser(ResourcesSource resources, String boxLabel, URLHelper[] helpers, String prefix, boolean vertical) {
		super(resources, boxLabel, helpers, prefix, vertical);
				
		previewLabel.setBorder(BorderFactory.createTitledBorder("preview"));
				
		// The cast requires the superclass to have set a GridBagLayout.
		GridBagLayout gbl = (GridBagLayout) getLayout();
		GridBagConstraints gbc =new GridBagConstraints ();
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor=  GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets (4,4,4,4);
		
		gbc.gridwidth = 4;
		gbc.gridheight = 4;
		gbc.gridx =0;
		// Row 3, spanning four columns and rows, below the controls the superclass lays out.
		gbc.gridy =3;
		gbl.setConstraints (previewLabel,gbc);
		add(previewLabel);
		
		setMinimumSize(getPreferredSize());
	}
	
	public void actionPerformed (ActionEvent evt) {
		super.actionPerformed(evt);
		
		// info is the inherited field that the superclass action has just updated.
		updateImage(info);
	}
	
	protected void updateImage (HistoryInfo info) {
		if (info != null && info.getSystemID() != null) {
			try {
				URL url = new URL(info.getFullSystemID());
				currentIcon = new ImageIcon(url);
				currentIcon.setImage (rescaleImage(currentIcon));
				previewLabel.setIcon(currentIcon);
			}
			catch (MalformedURLException e) {
				currentIcon = EMPTY_IMAGE;
			}
		}
		else {
			currentIcon = EMPTY_IMAGE;
		}
		previewLabel.setIcon(currentIcon);
	}

	protected Image rescaleImage (ImageIcon icon) {
		Image image = icon.getImage();
		int realHeight = icon.getIconHeight();
		int realWidth = icon.getIconWidth();
		
		// Leaves 20 pixels of height and 10 of width for the border, never enlarging the image;
		// the aspect ratio is not kept. A 300x200 label and a 1000x100 image give 290x100.
		int scaledHeight = previewLabel.getHeight() - 20; // leave some space for border
		scaledHeight = Math.min (realHeight,scaledHeight);
		
		int scaledWidth = previewLabel.getWidth() - 10; // the available width, with some extra for border
		scaledWidth = Math.min (realWidth,scaledWidth);
		return image.getScaledInstance (scaledWidth,scaledHeight,Image.SCALE_FAST);
	}
	
	/**
	 * Keeps the preview in step when an entry is loaded from history rather than chosen through an
	 * action.
	 */
	public void loadHistory (HistoryInfo info) {
		super.loadHistory (info);
		
		updateImage(info);
	}
}
