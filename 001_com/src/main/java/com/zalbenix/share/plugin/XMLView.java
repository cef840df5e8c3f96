package com.zalbenix.share.plugin;

import com.zalbenix.share.event.XtendedMultipleEvent;

import java.awt.Shape;
import java.io.IOException;
import java.io.Writer;

import javax.swing.text.ViewFactory;

public interface XMLView
{
    /**
     * Marker type with no methods; the only behaviour of the values is the description returned by
     * toString, so compare them by identity.
     */
    public interface PseudoType
    {
    }

    /**
     * _PseudoType is package-private, so code outside this package can get pseudo types only
     * through these three shared instances.
     */
    public static PseudoType PSEUDO_AFTER = new _PseudoType("Pseudo view: after");

    public static PseudoType PSEUDO_BEFORE = new _PseudoType("Pseudo view: before");

    public static PseudoType PSEUDO_NORMAL = new _PseudoType("Normal view");

    /**
        Returns whether this view allows editing on the left (for views having text).
    */
    public boolean allowLeft();

    /**
        Returns whether this view allows editing on the right (for views having text).
    */
    public boolean allowRight();

    /**
        Returns whether this is a view that may have text components.
    */
    public boolean hasText();

    /**
        Returns the pseudo type for this view.
    */
    public PseudoType getPseudoType();

    /**
        Returns a String description of the view.
    */
    public String debugPrint();

    /**
        Print a debug dump of the view and its children.
    */
    public void debugPrint(Writer out, int offset, int number) throws IOException;

    /**
        Prepares the view for an edit update.
    */
    public void editUpdate(XtendedMultipleEvent event, Shape alloc, ViewFactory factory);

    /**
        Returns the index of the child that receives the forwarded event.
    */
    public int getViewIndex(float x, float y, Shape allocation);

    /**
        Returns the tooltip string, even if a text component was hit.
    */
    public String getToolTipText(float x, float y, Shape allocation);

    /**
        Do the necessary steps to ensure that the view can be put in another mode (like plain text) correctly.
    */
    public void prepareBeforeSwitchingMode();
}
