/*
 * Extends AttributedCharacterIterator with a settable font Reference and an applyFont hook. It
 * also holds two static collections that every implementation shares: a Vector, and a Set passed
 * through GapSegment.addFontKey.
 */
package com.zalbenix.text.views;

import java.awt.Font;
import java.lang.ref.Reference;
import java.text.AttributedCharacterIterator;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public interface FontReferenceIterator extends AttributedCharacterIterator {

    public void setFontReference(Reference ref);

    public Reference getFontReference();

    public void applyFont(Font font);

    public static final Vector fontList = new Vector();

    public static final Set synchronizedFonts = GapSegment.addFontKey(new HashSet());

}
