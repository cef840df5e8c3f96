/*
 * Scrolls the text component down by one vertical unit increment and queues the scroll on the
 * event dispatch thread as a ScrollRectTask.
 */
package com.zalbenix.text.actions;

import com.zalbenix.utils.ScrollRectTask;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Scrolls the text component down by one unit increment.
 */
public final class ScrollDownAction extends EditorAction {

    public ScrollDownAction() {
        super("scroll-down-action");
    }

    public void actionPerformed(ActionEvent e) {
        final JTextComponent target = getTextComponent(e);
        if (target != null) {
            Rectangle vis = target.getVisibleRect();
            int increment = target.getScrollableUnitIncrement(vis, SwingConstants.VERTICAL, 1);
            vis.y += increment;
            // The top is capped so the rectangle never passes the bottom: with height 1000,
            // visible height 300, y 690 and increment 16, y becomes 700.
            vis.y = Math.min((target.getHeight() - vis.height), vis.y);
            final Runnable r = new ScrollRectTask(vis, target);
            SwingUtilities.invokeLater(r);
        }
    }
}
