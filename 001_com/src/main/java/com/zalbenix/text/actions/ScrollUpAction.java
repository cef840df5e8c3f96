/*
 * Scrolls the text component up by one vertical unit increment and queues the scroll on the event
 * dispatch thread as a ScrollRectTask.
 */
package com.zalbenix.text.actions;

import com.zalbenix.utils.ScrollRectTask;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Scrolls the text component up by one unit increment.
 */
public final class ScrollUpAction extends EditorAction {

    public ScrollUpAction() {
        super("scroll-up-action");
    }

    public void actionPerformed(ActionEvent e) {
        final JTextComponent target = getTextComponent(e);
        if (target != null) {
            Rectangle vis = target.getVisibleRect();
            int increment = target.getScrollableUnitIncrement(vis, SwingConstants.VERTICAL, -1);
            vis.y -= increment;
            // Clamping at 0 keeps the rectangle from moving above the top: y 10 minus an increment
            // of 16 gives -6, which becomes 0.
            vis.y = Math.max(0, vis.y);
            final Runnable r = new ScrollRectTask(vis, target);
            SwingUtilities.invokeLater(r);
        }
    }
}
