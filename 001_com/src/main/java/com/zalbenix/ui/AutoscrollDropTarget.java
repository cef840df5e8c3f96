package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 *  Drop target which scrolls its component when a drag gesture
 *	hovers within the autoscroll insets near its edges.
 */
public class AutoscrollDropTarget extends java.awt.dnd.DropTarget {
	/*
	 * Creates a drop target with the given operations and
	 * <code>DropTargetListener</code>, which autoscrolls the given
	 * <code>Autoscroll</code>.
	 *
	 * @param component
	 * @param ops
	 * @param dtListener
	 * @param autoscroller
	 */
	public AutoscrollDropTarget(
		Component component,
		int ops,
		DropTargetListener dtListener,
		Autoscroll autoscroller
	) {
		super(component, ops, dtListener);
		this.autoscroller = autoscroller;
	}

	protected void initializeAutoscrolling(Point p) {
		Component c = getComponent();
		// The instanceof test is also false for a null autoscroller, so a null autoscroller means
		// no autoscrolling.
		if (c == null || (autoscroller instanceof Autoscroll) == false) {
			return;
		}

		autoScroller = createAutoScroller(c, p, autoscroller);
	}

	protected void updateAutoscroll(Point dragCursorLocn) {
		if (autoScroller != null) {
			autoScroller.updateCursor(dragCursorLocn);
		}
	}

	protected void clearAutoscroll() {
		if (autoScroller != null) {
			// The timer is stopped before the reference is dropped, because a running Swing Timer
			// keeps firing on its own.
			autoScroller.stopTimer();
			autoScroller = null;
		}
	}

	/**
	 *	This method allows derived classes to declare their own type
	 *	of autoscroller (automatic scroller).
	 *
	 * @param c the <code>Component</code>
	 * @param p the <code>Point</code>
	 * @param scrollable the <code>Autoscroll</code>
	 * @return LDropTargetAutoScroller the <code>LDropTargetAutoScroller</code>
	 */

	protected LDropTargetAutoScroller createAutoScroller(
		Component c,
		Point p,
		Autoscroll scrollable
	) {
	   return new LDropTargetAutoScroller(c, p, scrollable);
	}

	/*
	 * Policy class, which supports the asynchronous Timer-based
	 * scrolling of autoscrolling components using the Autoscroll
	 * interface.
	 */

	protected static class LDropTargetAutoScroller implements ActionListener {
		protected LDropTargetAutoScroller(Component c, Point p, Autoscroll scrollable) {
			component = c;
			this.scrollable = scrollable;

			Toolkit t = Toolkit.getDefaultToolkit();

			// These 100 ms values are kept only when the property lookup or cast below throws.
			Integer initialDelay = new Integer(100);
			Integer interval = new Integer(100);

			try {
				initialDelay = (Integer)t.getDesktopProperty("DnD.Autoscroll.initialDelay");
			} catch (Exception e) {
			}

			try {
				interval = (Integer)t.getDesktopProperty("DnD.Autoscroll.interval");
			} catch (Exception e) {
			}

			autoscrollTimer = new Timer(interval.intValue(), this);
			// When the event thread falls behind, queued ticks merge into one, so scrolling does
			// not jump in a burst.
			autoscrollTimer.setCoalesce(true);
			autoscrollTimer.setInitialDelay(initialDelay.intValue());

			cursorPoint = p;
			lastCursorPoint = cursorPoint;

			try {
				// If this property is absent, intValue throws, the exception is caught, and the
				// default of 10 pixels stays.
				cursorHysteresis =
				((Integer)t.getDesktopProperty("DnD.Autoscroll.cursorHysteresis")).
				intValue();
			} catch (Exception e) {
			}

			autoscrollTimer.start();
		}

		private void updateBounds() {
			Insets i = scrollable.getAutoscrollInsets();
			Dimension size = component.getSize();

			if (size.width != componentBounds.width ||
				size.height != componentBounds.height) {
				// componentBounds starts at 0,0, so it is in the component's own coordinates, the
				// same space as cursorPoint.
				componentBounds.reshape(0, 0, size.width, size.height);
			}

			if (insetBounds.x != i.left || insetBounds.y != i.top) {
				insetBounds.setLocation(i.left, i.top);
			}

			// For a 200x100 component with insets of 10, the inner rectangle is (10,10,180,80),
			// and a cursor at (5,50) lies in the scroll band.
			int newWidth = size.width - (i.left + i.right);
			int newHeight = size.height - (i.top + i.bottom);

			if (newWidth != insetBounds.width ||
				newHeight != insetBounds.height) {
				insetBounds.setSize(newWidth, newHeight);
			}
		}

		/**
		 * This is synchronized with actionPerformed, because both read and write cursorPoint.
		 */
		protected synchronized void updateCursor(Point p) {
			lastCursorPoint = cursorPoint;
			cursorPoint = p;

			// Moving more than the hysteresis between two updates pauses scrolling. Staying within
			// it restarts scrolling, so scrolling happens only while the cursor rests near an
			// edge.
			if (Math.abs(cursorPoint.x - lastCursorPoint.x) > cursorHysteresis ||
				Math.abs(cursorPoint.y - lastCursorPoint.y) > cursorHysteresis) {
				if (autoscrollTimer.isRunning())
					autoscrollTimer.stop();
			} else {
				if (!autoscrollTimer.isRunning())
					autoscrollTimer.start();
			}
		}

		protected void stopTimer() {
			autoscrollTimer.stop();
		}
		/*
		 * This is the ActionListeners method
		 */

		public synchronized void actionPerformed(ActionEvent e) {
			updateBounds();
			if ((componentBounds.contains(cursorPoint) &&
				 (!insetBounds.contains(cursorPoint))))
				scrollable.autoscroll(cursorPoint);
		}
		private Component component;
		private Autoscroll scrollable;
		private Timer autoscrollTimer;
		private Point cursorPoint;
		private Point lastCursorPoint;
		private Rectangle componentBounds = new Rectangle();
		private Rectangle insetBounds = new Rectangle();
		private int cursorHysteresis = 10;
	}

	protected Autoscroll autoscroller;
	/**
	 * Transient, so no timer is serialized. initializeAutoscrolling creates a new one for each
	 * drag.
	 */
	protected transient LDropTargetAutoScroller autoScroller;
}
