/*
 * Turns an HTML string into a Swing view tree that a component can paint. installHtmlView stores
 * either a new view or null under the component's "html" client property. createHtmlView parses
 * the text with one shared editor kit whose documents use a margin-free style sheet, builds views
 * from the document root and wraps them in a Renderer root view. The custom document and reader
 * handle span tags so that their inline style and class rules become character attributes.
 */
package com.zalbenix.text.tree;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class HtmlView {

	/**
	 * Shared non-editable field that every Renderer reports as its container, giving child views a
	 * component to query although the view is not placed inside it.
	 */
	public final static JTextField dummyContainer = new JTextField();

	/**
	 * Built lazily by getEditorKit together with styleSheet, which backs every document the kit
	 * creates.
	 */
	private static HTMLEditorKit editorKit;
	private static StyleSheet styleSheet;

	static {
		dummyContainer.setEditable(false);
	}

	public static View createHtmlView(JComponent component, String htmlText) {
		HTMLEditorKit kit = getEditorKit();
		Document doc = kit.createDefaultDocument();
		StringReader reader = new StringReader(htmlText);
		try {
			// Parse errors are ignored, leaving whatever content was read before the failure.
			kit.read(reader, doc, 0);
		} catch (Throwable ex) {
		}
		ViewFactory factory = kit.getViewFactory();
		View view = factory.create(doc.getDefaultRootElement());

		View renderer = new Renderer(component, factory, view);
		return renderer;
	}

	/**
	 * Case-sensitive prefix test: "<HTML>", or text with leading spaces, returns false.
	 */
	public static boolean isHtml(String text) {
		if (text != null)
			return text.startsWith("<html>");
		else
			return false;
	}

	public static void installHtmlView(JComponent component, String text) {

		View htmlView = null;
		Boolean foo = null;

		if (isHtml(text)) {
			htmlView = createHtmlView(component, text);
		}
		// For non-HTML text null is stored, which removes any view installed earlier.
		component.putClientProperty("html", htmlView);
	}

	static HTMLEditorKit getEditorKit() {

		if (editorKit == null) {
			editorKit = new BasicEditorKit();
			// The style sheet comes from a plain HTMLEditorKit document and gets zero margins for
			// p and body, so text sits flush with the edges. It is set before the kit is returned
			// because BasicEditorKit reads it through getStyleSheet2.
			styleSheet = 
				((HTMLDocument)(new HTMLEditorKit().createDefaultDocument())).
				getStyleSheet();
			String adjustMargins =
				"p { margin-top: 0; margin-bottom: 0; margin-left: 0; margin-right: 0 }" + 
				"body { margin-top: 0; margin-bottom: 0; margin-left: 0; margin-right: 0 }";
			try {
				StringReader reader = new StringReader(adjustMargins);
				styleSheet.loadRules(reader, null);
			} catch (Throwable t) {
			}
		}
		return editorKit;
	}

	/**
	 * Only the kit is cleared; the next getEditorKit call rebuilds it along with a new style
	 * sheet.
	 */
	public static void resetEditorKit() {
		editorKit = null;
	}

	static StyleSheet getStyleSheet2() {
		return styleSheet;
	}

	// Here you could plug in your own HTMLEditorKit.
	static class BasicEditorKit extends HTMLEditorKit {
		public Document createDefaultDocument() {
			return new BasicDocument(HtmlView.getStyleSheet2());
		}
	}

	static class BasicDocument extends HTMLDocument {
		HTML.Tag spanTag;

		BasicDocument(StyleSheet styleSheet) {
			super(styleSheet);
			// SPAN is looked up reflectively, with an unknown tag named span as the fallback, so
			// spanTag is never null afterwards.
			try {
				// Get it from javax.swing.text.html.HTML.Tag
				Class tagClass = Class.forName("javax.swing.text.html.HTML$Tag");
				Field spanField = tagClass.getDeclaredField("SPAN");
				spanTag = (HTML.Tag) spanField.get(null);
			} catch (Exception ignored) {
			}
			if (spanTag == null) {
				// Couldn't construct. Making one up.
				spanTag = new HTML.UnknownTag("span");
			}
		}
		public HTMLEditorKit.ParserCallback getReader(int pos) {
			return new BasicReader(pos);
		}
		class BasicReader extends HTMLDocument.HTMLReader {
			private final BasicDocument document;
			AttributeSet styleAttributes;

			public BasicReader(int offset) {
				super(offset);
				document = BasicDocument.this;
				registerTag(spanTag, new SpanAction());
			}
			protected MutableAttributeSet characterAttributes() {
				return charAttr;
			}
			public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				// Matching is by tag name, not identity, so a span reported as a simple tag goes
				// to start or end handling, chosen by the ENDTAG attribute.
				if (document.spanTag.toString().equals(t.toString())) {
					if (a.isDefined(HTML.Attribute.ENDTAG)) {
						handleEndTag(t, pos);
					} else {
						handleStartTag(t, a, pos);
					}
				} else {
					super.handleSimpleTag(t, a, pos);
				}
			}
			public void handleEndTag(HTML.Tag t, int pos) {
				super.handleEndTag(t, pos);
			}
			/**
			 * Records the declaration of the tag's style attribute, or null, before the superclass
			 * runs the registered action that reads it.
			 */
			public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				if (a.isDefined(HTML.Attribute.STYLE)) {
					String styleStr = (String) a.getAttribute(HTML.Attribute.STYLE);
					styleAttributes = document.getStyleSheet().getDeclaration(styleStr);
				} else {
					styleAttributes = null;
				}
				super.handleStartTag(t, a, pos);
			}
			protected void pushCharacterStyle() {
				super.pushCharacterStyle();
			}
			protected void popCharacterStyle() {
				super.popCharacterStyle();
			}
			public class SpanAction extends HTMLDocument.HTMLReader.TagAction {
				private final BasicReader reader;
				public SpanAction() {
					super();
					reader = BasicReader.this;
				}
				/**
				 * Pushes the current character style, merges the inline style from handleStartTag,
				 * then adds the CSS attributes of the class rule; class "warn" looks up the style
				 * named ".warn".
				 */
				public void start(HTML.Tag t, MutableAttributeSet a) {
					if (a.isDefined(HTML.Attribute.ENDTAG))
						return;
					pushCharacterStyle();
					if (reader.styleAttributes != null)
						reader.characterAttributes().addAttributes(reader.styleAttributes);
					String styleClass = (String) a.getAttribute(HTML.Attribute.CLASS);
					if (styleClass != null) {
						a.removeAttribute(HTML.Attribute.CLASS);
						Style style =
								BasicReader.documentOf(reader).getStyleSheet().getStyle("." + styleClass);
						if (style != null) {
							for (Enumeration atks = style.getAttributeNames(); atks.hasMoreElements(); ) {
								Object akey = atks.nextElement();
								Object aval = style.getAttribute(akey);
								// Only CSS attribute keys are copied; other keys are skipped.
								if (akey instanceof CSS.Attribute)
									reader.characterAttributes().addAttribute(akey, aval);
							}
						}
					}
				}
				public void end(HTML.Tag t) {
					reader.popCharacterStyle();
				}
			}
			static BasicDocument documentOf(BasicReader reader) {
				return reader.document;
			}
		}
	}

	/**
	 * Root view with no element of its own: geometry and model/view mapping go to its single
	 * child, and preference changes revalidate the owning component.
	 */
	static class Renderer extends View {

		private View child;
		private JComponent component;
		private int width;
		private ViewFactory factory;

		Renderer(JComponent component, ViewFactory factory, View child) {
			// no nodes in the model for views.
			super(null);
			this.component = component;
			this.factory = factory;
			this.child = child;
			this.child.setParent(this);
			setSize(this.child.getPreferredSpan(View.X_AXIS), this.child.getPreferredSpan(View.Y_AXIS));
		}

		public AttributeSet getAttributes() {
			return null;
		}
		/**
		 * Preferred width is the last width passed to setSize, truncated to int; height is the
		 * child's, as laid out at that width.
		 */
		public float getPreferredSpan(int axis) {
			if (axis == View.X_AXIS)
				return width;
			else
				return child.getPreferredSpan(axis);
		}
		public float getMinimumSpan(int axis) {
			return child.getMinimumSpan(axis);
		}
		public float getMaximumSpan(int axis) {
			return Integer.MAX_VALUE;
		}

		public void preferenceChanged(View v, boolean w, boolean h) {
			component.revalidate();
		}
		public float getAlignment(int axis) {
			return child.getAlignment(axis);
		}
		/**
		 * The child is resized to the allocation before painting so its layout matches the painted
		 * area.
		 */
		public void paint(Graphics g, Shape a) {
			Rectangle alloc = a.getBounds();
			child.setSize(alloc.width, alloc.height);
			child.paint(g, a);
		}

		/**
		 * Always fails because this view is a root; the constructor links the child without
		 * calling this method.
		 */
		public void setParent(View parent) {
			throw new Error("Can't set parent on root view");
		}
		public int getViewCount() {
			return 1;
		}
		public View getView(int n) {
			return child;
		}

		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			return child.modelToView(pos, a, b);
		}
		public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape a) throws BadLocationException {
			return child.modelToView(p0, b0, p1, b1, a);
		}
		public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
			return child.viewToModel(x, y, a, bias);
		}
		public Document getDocument() {
			return child.getDocument();
		}
		public int getStartOffset() {
			return child.getStartOffset();
		}
		public int getEndOffset() {
			return child.getEndOffset();
		}
		public Element getElement() {
			return child.getElement();
		}
		public void setSize(float width, float height) {
			this.width = (int) width;
			child.setSize(width, height);
		}
		public Container getContainer() {
			return dummyContainer;
		}
		public ViewFactory getViewFactory() {
			return factory;
		}

	} // end of inner class Renderer
}
