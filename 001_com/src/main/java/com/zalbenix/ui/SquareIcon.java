/*
 * Paints a square outline in a set size and color; with a null color, as from the no-argument
 * constructor, nothing is drawn but the 11-pixel size is still reported.
 */
package com.zalbenix.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small square outline drawn in the given color.
 */
public class SquareIcon implements Icon {
	private Color color;
	private int size ;

	public SquareIcon() {
		this(null, 11);
	}

	public SquareIcon(Color c, int v) {
		color = c;
		size = v ;
	}

	public void paintIcon(Component c, java.awt.Graphics g, int x, int y) {
		if(color != null) {
			g.setColor(color);
			// drawRect covers width plus one pixels, so drawing to size-1 makes the outline
			// exactly size pixels wide.
			g.drawRect(x,y,size-1,size-1);
		}
	}
	
	public int getIconWidth() {
		 return size ;
	}
	
	public int getIconHeight() {
		return size ;
	}
}
