/*
 * Sets up rendering and input-method handling for an XMLEditorPane. setupGraphics applies one of
 * two static antialiasing hint sets, chosen by a flag that a setting or propertyChange controls.
 * Input-method events arrive at processInputMethodEvent. processCommit types committed characters
 * through the keymap and shows uncommitted characters as composed text inside the document,
 * tracked by Position pairs. InputMethodRequestsHandler, created lazily by getInputMethodRequests
 * and moved between documents by changeDoc, answers the input method's queries in committed-text
 * offsets that skip the composed range.
 */
package com.zalbenix.text;

import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.utils.Encodings2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.InputMethodEvent;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.beans.PropertyChangeEvent;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Keymap;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * UI delegate adding antialiasing and input method support.
 */
public class XMLEditorPaneSupport2 extends EditorUIDelegate {

	/**
	 * One hint set shared by all instances. The static block adds quality rendering, fractional
	 * metrics and text antialiasing, so a single setRenderingHints call applies all of them.
	 */
	static RenderingHints antialiasOn =
		new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	/**
	 * Holds only the antialiasing-off hint. Because Graphics2D.setRenderingHints replaces all
	 * preferences, the other hints fall back to their defaults.
	 */
	static RenderingHints antialiasOff =
		new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

	static {	
		antialiasOn.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		antialiasOn.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		antialiasOn.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}


	private boolean useAntialiasing;

	public XMLEditorPaneSupport2(XMLEditorPane editor){
		super(editor);
		// Forcing takes precedence at construction, but propertyChange can still change the flag
		// later.
		if(Encodings2.forceAntialiasing()) useAntialiasing=true;
		else useAntialiasing=editor.getSettings().getPropertyAsBoolean("xmleditor.ini.use.aa");
	}
	/** @see com.zalbenix.text.EditorUIDelegate#setupGraphics(java.awt.Graphics) */
	public void setupGraphics(Graphics aG) {
		// A Graphics that is not a Graphics2D is left untouched.
		if(aG instanceof Graphics2D){
			Graphics2D	g2=(Graphics2D)aG;
			if(useAntialiasing) g2.setRenderingHints(antialiasOn);
			else g2.setRenderingHints(antialiasOff);
		}
	}
	/** @see com.zalbenix.text.EditorUIDelegate#propertyChange(java.beans.PropertyChangeEvent) */
	public void propertyChange(PropertyChangeEvent aEvent) {
		if("xmleditor.ini.use.aa".equals(aEvent.getPropertyName())){
			// Besides Boolean, any value whose string is "true" in any case turns antialiasing on;
			// for example "TRUE" gives true and "yes" gives false.
			if(aEvent.getNewValue() instanceof Boolean) useAntialiasing=((Boolean)aEvent.getNewValue()).booleanValue();
			else useAntialiasing=Boolean.valueOf(aEvent.getNewValue().toString()).booleanValue();
			
			// Repaints so the new hint set takes effect at once.
			editor.repaint();
		}
	}

	/** @see com.zalbenix.text.EditorUIDelegate#changeDoc(com.zalbenix.text.EditorDocument, com.zalbenix.text.EditorDocument) */
	public void changeDoc(EditorDocument aOldDoc, EditorDocument aNewDoc){
		// Only a handler that getInputMethodRequests has already created is moved. That method
		// registers the handler with the document that is current when it is created.
		if(aOldDoc!=null && inputMethodRequests!=null) aOldDoc.removeEditListener((MultipleEventListener)inputMethodRequests);
		if(aNewDoc!=null && inputMethodRequests!=null) aNewDoc.addEditListener((MultipleEventListener)inputMethodRequests);
	}

	/** @see com.zalbenix.text.EditorUIDelegate#createDefaultSelectionPainter() */
	public HighlightPainter createDefaultSelectionPainter() {
		return new DefaultSelectionPainter1dot2();
	}

// ================= InputMethod support
	/**
	 * InputMethodRequests implementation
	 */
	private InputMethodRequests inputMethodRequests;

	/**
	 * Composed state: composedStart and composedEnd are document Positions, so they follow edits
	 * made elsewhere, and both are null when nothing is being composed. committedStart and
	 * committedEnd bracket the last committed run for cancelLatestCommittedText.
	 */
	private AttributedString composedText;
	private String composedString;
	private Position composedStart;
	private Position composedEnd;
	private Position committedStart;
	private Position committedEnd;

	public InputMethodRequests getInputMethodRequests() {
		if(inputMethodRequests==null){
			inputMethodRequests=new InputMethodRequestsHandler();
			EditorDocument aDoc=editor.getXmlDocument();
			if(aDoc!=null) aDoc.addEditListener((MultipleEventListener)inputMethodRequests);
		}
		return inputMethodRequests;
	}

	/**
	 * Method hasComposedText.
	 */
	public boolean hasComposedText() {
		return (composedStart!=null && composedEnd!=null);
	}


	/**
	 * Method getComposedTextStart.
	 */
	public int getComposedTextStart() {
		// -1 signals that there is no composed text.
		return (composedStart!=null ? composedStart.getOffset() : -1);
	}


	/**
	 * Method getComposedTextEnd.
	 */
	public int getComposedTextEnd() {
		return (composedEnd!=null ? composedEnd.getOffset() : -1);
	}

	private void processCommit(InputMethodEvent aEvent){
		int committedCharacterCount = aEvent.getCommittedCharacterCount();
		AttributedCharacterIterator text = aEvent.getText();
		
		Document	doc=editor.getDocument();
		
		// If there was composed text insert the new text
		//  and move the caret to the end of the composed text
		if (composedStart!=null) {
			int	point=composedStart.getOffset();
			try {
				// Each event resends the whole uncommitted text, so the previously displayed
				// composed text is removed and the state is reset, even when the removal fails.
				doc.remove(point, composedEnd.getOffset() - point);
			} catch (BadLocationException e) {
			}
			composedEnd = null;
			composedStart = null;
			composedText = null;
			composedString = null;
		}


		if (text != null) {

			// Current uncommited position
			text.first();

			int	caretStart=0;
			int	caretEnd=0;
			if (committedCharacterCount > 0) {
				caretStart=editor.getCaret().getDot();
				StringBuffer sb = new StringBuffer();

				// The committed characters come first in the iterator. After this loop the
				// iterator points at the first uncommitted character, which the getIndex below
				// relies on.
				char c = text.current();
				for(;committedCharacterCount>0;committedCharacterCount--) {
					sb.append(c);
					c = text.next();
				}
				
				// Adjust caret
				dispatchKey(new String(sb));

				// caretStart and caretEnd bracket what the keymap inserted. For example, with the
				// caret at 10, committing "ab" gives the range 10..12.
				caretEnd=editor.getCaret().getDot();
			}

			
			
			int pos = text.getIndex();
			// Any characters left form the new composed text. For example, with "abXY" and 2
			// committed characters, pos is 2 and "XY" is composed.
			if(pos < text.getEndIndex()) {
				storeComposedText(pos, text);
				
				// Display the composed text
				SimpleAttributeSet attrs = new SimpleAttributeSet();
				attrs.addAttribute(StyleConstants.ComposedTextAttribute, composedText);
				try {
					// Any selected text is removed first so the composed text takes its place.
					editor.replaceSelection(null);
					doc.insertString(editor.getCaret().getDot(), composedString, attrs);
					// The start is computed as caret minus length, which assumes the caret moved
					// past the inserted text. For example, caret 12 with "XY" gives caret 14,
					// start 12 and end 14.
					composedStart = doc.createPosition(editor.getCaret().getDot() - composedString.length());
					composedEnd = doc.createPosition(editor.getCaret().getDot());
				} catch (BadLocationException e) {
					// On failure all composed state is cleared, so hasComposedText reports false.
					composedEnd = null;
					composedStart = null;
					composedText = null;
					composedString = null;
				}
			}

			// If some committed text register a committed position for later use.
			if (caretStart!=caretEnd) {
				try {
					committedStart = doc.createPosition(caretStart);
					committedEnd = doc.createPosition(caretEnd);
				} catch (BadLocationException e) {
					committedStart = null;
					committedEnd = null;
				}
			}
			else {
				committedStart = null;
				committedEnd = null;
			}
		}
	}


	/**
	 * Stores the uncommitted part of the text, starting at the given offset.
	 * @param aOffset
	 * @param aText
	 */
	private void storeComposedText(int aOffset, AttributedCharacterIterator aText) {
		Document	doc=editor.getDocument();

		StringBuffer sb = new StringBuffer();
		char c = aText.setIndex(aOffset);
		while (c != CharacterIterator.DONE) {
			sb.append(c);
			c = aText.next();
		}
		composedString = new String(sb);

		// Get the AttributedCharacterIterator with just
		// the composed text.
		composedText = new AttributedString(aText, aOffset, aText.getEndIndex());
	}


	/**
	 * Method dispatchKey.
	 * @param s
	 */
	private void dispatchKey(String s) {
		Keymap keymap = editor.getKeymap();
		if (keymap != null) {
			Action a = null;
			// A single character uses the keymap's binding for that typed key. Longer strings, or
			// unbound characters, go to the default action with the whole string as the command.
			if (s.length() == 1) {
				a = keymap.getAction(KeyStroke.getKeyStroke(s.charAt(0)));
			}
			if (a == null) {
				a = keymap.getDefaultAction();
			}
			if (a != null) {
				a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				    s));
			}
		}
	}




	// Update the input caret.
	private void updateCaret(InputMethodEvent aEvent) {
		if (composedStart!=null) {
			// The caret is placed relative to the composed start. Without composed text, the caret
			// is left alone.
			int pos = composedStart.getOffset();
			TextHitInfo caret = aEvent.getCaret();
			if (caret != null) {
				int index = caret.getInsertionIndex();
				pos += index;
				// The caret is at the beginning of the composed text.
				// Scroll left to make sure the composed text is
				// visible.
				if (index == 0) {
					try {
						Rectangle start = editor.modelToView(pos);
						Rectangle end = editor.modelToView(composedEnd.getOffset());
						Rectangle visible = editor.getBounds();
						// Scrolls toward the end of the composed text, capped at the component
						// width. For example, start.x 100, end.x 160 and width 400 give 160.
						start.x += Math.min(end.x - start.x, visible.width);
						editor.scrollRectToVisible(start);
					} catch (BadLocationException e) {
					}
				}
			}
			editor.getCaret().setDot(pos);
		}
	}


	// input method event dispatching
	public void processInputMethodEvent(InputMethodEvent aEvent) {
		// Consumed events and non-editable editors are ignored, and such events are not consumed
		// here.
		if(aEvent.isConsumed()) return;
		if (!editor.isEditable()) return;
		
		switch(aEvent.getID()) {
			case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
				// There is deliberately no break: a text change also repositions the caret.
				processCommit(aEvent);
				// Flow on
			case InputMethodEvent.CARET_POSITION_CHANGED:
				updateCaret(aEvent);
				break;
		}
		// Consumes the event so no other handler processes it.
		aEvent.consume();
	}





	/**
	*	How input method edited and commited text is handled.
	*/
	class InputMethodRequestsHandler implements InputMethodRequests, MultipleEventListener {

		public void multipleChanged(XtendedMultipleEvent aE){
			// If anything changed inside the document then
			// we must assume that the committed text interval is no longer valid.
			committedStart = null;
			// processCommit records the committed range after its own document edits; any later
			// edit clears it.
			committedEnd = null;
		}
		
		/*
		 * Cancel previous committed text
		 */
		public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
			Document	doc=editor.getDocument();

			// Returns null when there is no document or no recorded committed range.
			if(doc==null || committedStart==null || committedEnd==null)
			return null;
			try {
				int startPos = committedStart.getOffset();
				int endPos = committedEnd.getOffset();

				// The text is read before removal so it can be handed back to the input method.
				String str = doc.getText(startPos, endPos - startPos);
				doc.remove(startPos, endPos - startPos);

				AttributedString as = new AttributedString(str);
				return as.getIterator();
			} catch (BadLocationException e) {
				return null;
			}
		}

		/*
		 * The committed text, leaving out the composed text
		 */
		public AttributedCharacterIterator getCommittedText(int beginIndex,
		    int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
		    // With no composition both values stay 0, so the offsets below map one to one onto the
		    // document.
		    int composedTextStart = 0;
		    int composedTextEnd = 0;
			if (composedStart!=null) {
				composedTextStart = composedStart.getOffset();
				composedTextEnd = composedEnd.getOffset();
			}
			String str = null;
			try {
				// Committed offsets skip the composed range. For example, with composed text at
				// 10..13, a request for 8..12 reads document 8..10 plus 13..15, and a request for
				// 11..12 reads 14..15.
				if(beginIndex < composedTextStart) {
		        	if(endIndex <= composedTextStart)
						str = editor.getText(beginIndex, endIndex-beginIndex);
		        	else {
		        		int firstHalfLen = composedTextStart - beginIndex;
						str = editor.getText(beginIndex, firstHalfLen) +
						      editor.getText(composedTextEnd,
						                     endIndex - beginIndex - firstHalfLen);
		        	}
				}
				else
		        	str = editor.getText(beginIndex + composedTextEnd - composedTextStart,
		                         endIndex - beginIndex);	        		
			} catch (BadLocationException e) {
				// BadLocationException is reported as IllegalArgumentException.
				throw new IllegalArgumentException("Invalid range");
			}
			AttributedString as = new AttributedString(str);
			return as.getIterator();
		}


		/*
		 * Return the length of the committed text
		 */
		public int getCommittedTextLength() {
			Document	doc=editor.getDocument();

			int len = 0;
			if (doc!=null) {
				len = doc.getLength();
				// Commit text length = document text length - composed text length
				if (composedString!=null) {
					// For example, a document length of 50 with a 3-character composed string
					// gives 47.
					len = len - composedString.length();
				}
			}
			return len;
		}


		/*
		 * Return the offset of the insertion caret position.
		 */
		public int getInsertPositionOffset() {
			int composedTextStart = 0;
			int composedTextEnd = 0;
			if (composedStart!=null) {
				composedTextStart = composedStart.getOffset();
				composedTextEnd = composedEnd.getOffset();
			}
			int pos = 0; // Insert offset in commit text.
			int caretPos = editor.getCaretPosition();
			// A caret inside the composed text maps to its start. For example, with composed text
			// at 10..13, caret 15 gives 12 and caret 11 gives 10.
			if(caretPos < composedTextStart)
				pos = caretPos;
			else if(caretPos < composedTextEnd)
				pos = composedTextStart;
			else
				pos = caretPos - (composedTextEnd - composedTextStart);
			return pos;
		}


		/*
		 * Return the location of the character at offset in the committed text.
		 */
		public TextHitInfo getLocationOffset(int x, int y) {
			if (composedText==null) return null;
			Point p = editor.getLocationOnScreen();
			// Converts screen coordinates to component coordinates. A hit is reported only within
			// the composed text, relative to its start.
			p.x = x - p.x;
			p.y = y - p.y;
			int pos = editor.viewToModel(p);
			if ((pos >= composedStart.getOffset()) && (pos <= composedEnd.getOffset()))
				return TextHitInfo.leading(pos - composedStart.getOffset());
			else
				return null;
		}


		/*
		 * Return the current offset of the caret
		 */
		public Rectangle getTextLocation(TextHitInfo offset) {
			Rectangle r;
			try {
				// The offset argument is not used. The caret's rectangle is returned in screen
				// coordinates, or an empty Rectangle when it cannot be mapped.
				r = editor.modelToView(editor.getCaretPosition());
				if (r != null) {
					Point p = editor.getLocationOnScreen();
					r.translate(p.x, p.y);
				}
			} catch (BadLocationException e) {
				r = null;
			}
			if (r == null) r = new Rectangle();
			return r;
		}


		/*
		 * Return the selected text
		 */
		public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
			// Returns null when nothing is selected.
			String strSelection = editor.getSelectedText();
			if (strSelection!=null) {
				AttributedString as = new AttributedString(strSelection);
				return as.getIterator();
			}
			else
				return null;
		}
	}

}
