/*
 * Loads small memo documents with inline style sheets through EditingPaneFixture and checks the
 * styled result at three levels: the CSS values resolved onto each element, the kinds of view
 * built for them, and what the shown pane paints and where modelToView places offsets. Helpers
 * find the view of an element by walking the view tree, read an element's resolved colour, count
 * pixels of a colour in the box between two offsets, and collect the text of generated labels.
 * Tests that show a pane keep it in a field so that close shuts it after each test, failed or not.
 */
package com.zalbenix.text.views;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.text.XmlElement;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.CharacterIterator;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A memo styled by its own CSS, shown in an editing pane: the views the factory builds from the
 * styles, what they paint, and the selector rules (text.css) that give each element its style.
 */
public class StyledViewTest {

    /**
     * Distinct colours for title and emphasis let paint tests count pixels per element; the note
     * is hidden to test display: none.
     */
    static final String CSS = "memo { display: block; font-family: serif; font-size: 12pt; }\n"
            + "title { display: block; font-size: 24pt; font-weight: bold; color: blue; }\n"
            + "para { display: block; margin-top: 10px; }\n"
            + "em { font-style: italic; color: red; }\n"
            + "note { display: none; }\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null in tests that only resolve styles without showing a pane, hence the check in
     * close.
     */
    EditingPaneFixture pane;

    @After
    public void close() throws Exception {
        if (pane != null) pane.close();
    }

    XmlDocument load(String body, String css) throws Exception {
        return EditingPaneFixture.load(folder.getRoot(), "memo.xml", memo(body), css);
    }

    /**
     * With mixed content the text runs count as children too, so an element's child elements sit
     * at odd indexes, e.g. em is child 1 of a para starting with text.
     */
    static XmlElement child(Element e, int i) {
        return (XmlElement) e.getElement(i);
    }

    /**
     * Depth-first search that checks v itself first and returns the first view whose element is e,
     * or null if none has it.
     */
    static View viewOf(View v, Element e) {
        if (v.getElement() == e) return v;
        for (int i = 0; i < v.getViewCount(); i++) {
            View found = viewOf(v.getView(i), e);
            if (found != null) return found;
        }
        return null;
    }

    static Color color(XmlElement e) {
        return ((Value) e.getAttribute(CSS2Properties.Color)).getValueAsColor();
    }

    /** How many pixels of the colour lie in the line box from offset p0 to p1. */
    int count(BufferedImage image, int p0, int p1, Color color) throws Exception {
        // The union of the caret rectangles at p0 and p1 covers the line box between them; offsets
        // are expected on one line, and the x loop includes the right edge.
        Rectangle r = pane.modelToView(p0).union(pane.modelToView(p1));
        int n = 0;
        for (int x = r.x; x <= r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                if (image.getRGB(x, y) == color.getRGB()) n++;
        return n;
    }

    @Test
    public void aStyledMemoLaysOutAndPaintsWithItsStyles() throws Exception {
        XmlDocument doc = load("<title>Memo</title><para>Some <em>red</em> words.</para>"
                + "<note>hidden</note>", CSS);
        // Each text run ends with a newline in the model and the hidden note's text is still
        // there, so "Memo" is offsets 0-4, "Some " 5-9 and "red" 10-13.
        assertEquals("Memo\nSome \nred\n words.\nhidden\n", doc.getText(0, doc.getLength()));
        pane = EditingPaneFixture.show(doc);
        SwingUtilities.invokeAndWait(() -> {
            try {
                BufferedImage image = pane.paintImage();
                // the title in blue at 24pt, the emphasis in red, the rest in black
                assertTrue(count(image, 0, 4, Color.blue) > 20);
                // Offsets 0-4 are the title: blue, never red.
                assertEquals(0, count(image, 0, 4, Color.red));
                assertTrue(count(image, 10, 13, Color.red) > 10);
                assertEquals(0, count(image, 5, 9, Color.red));
                assertTrue(count(image, 5, 9, Color.black) > 10);
                Rectangle title = pane.modelToView(0), para = pane.modelToView(5);
                // The 24pt title line is at least one and a half times the paragraph's line
                // height.
                assertTrue(title.height > para.height * 3 / 2);
                // The para's 10px top margin leaves at least that gap below the title.
                assertTrue(para.y >= title.y + title.height + 10);

                Element memo = doc.getDefaultRootElement();
                View root = pane.getRootView();
                // Child 1 of the memo is the para and its child 1 is the em, child 0 being the
                // text "Some ".
                assertTrue(viewOf(root, child(memo, 1)) instanceof XMLParagraphView);
                assertTrue(viewOf(root, child(child(memo, 1), 1)) instanceof InlineElementView);
                // display: none leaves the note without room or paint
                View note = viewOf(root, child(memo, 2));
                // The note's view exists but takes no height.
                assertTrue(note instanceof InvisibleView);
                assertEquals(0f, note.getPreferredSpan(View.Y_AXIS), 0f);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void selectorsGiveEachElementTheStyleOfItsMatchingRules() throws Exception {
        // Each rule's trailing comment names the selector feature it tests.
        XmlDocument doc = load("<title>T</title>"
                + "<para id=\"p1\">one <em>a</em></para>"
                + "<para kind=\"warning\">two <em>b</em></para>"
                + "<para kind=\"short warning\">three</para>"
                + "<para>four</para>",
                "para { color: black }\n"
                + "memo > para { color: gray }\n"                 // child beats the type alone
                + "para[kind=\"warning\"] { color: #ff8000 }\n"    // attribute value
                + "para[kind~=\"short\"] { color: olive }\n"      // word in a list
                + "#p1 { color: green }\n"                        // the ID attribute
                + "title + para { font-size: 20pt }\n"            // next sibling
                + "para em { color: red }\n"                      // descendant
                + "memo em { color: blue !important }\n"          // important beats specificity
                + "title:first-child { color: purple }\n");
        XmlElement memo = (XmlElement) doc.getDefaultRootElement();
        // Title is child 0; p1 to p4 are the paragraphs in order.
        XmlElement p1 = child(memo, 1), p2 = child(memo, 2), p3 = child(memo, 3), p4 = child(memo, 4);
        // p1 matches several rules, and #p1 wins with green, resolved to (0, 128, 0).
        assertEquals(new Color(0, 128, 0), color(p1));
        assertEquals(new Color(0xff8000), color(p2));
        // "short warning" does not equal "warning" but contains the word "short", so olive (128,
        // 128, 0) applies.
        assertEquals(new Color(128, 128, 0), color(p3));
        // p4 matches only the type and child rules; the child rule is more specific, giving gray.
        assertEquals(new Color(128, 128, 128), color(p4));
        // "para em" and "memo em" have equal specificity, and !important makes blue win over red.
        assertEquals(Color.blue, color(child(p1, 1)));
        assertEquals(new Color(128, 0, 128), color(child(memo, 0)));
        // Only p1 directly follows the title, so only it gets 20pt; p2 keeps 12, the size the test
        // expects without a font-size rule.
        assertEquals(20, ((Value) p1.getAttribute(CSS2Properties.FontSize)).getValueAsInt());
        assertEquals(12, ((Value) p2.getAttribute(CSS2Properties.FontSize)).getValueAsInt());
    }

    @Test
    public void anImportantKeywordStillWinsWhenALaterRuleGivesTheSameKeywordPlainly() throws Exception {
        // The important normal wins over the later, more specific italic rule, though an earlier
        // plain rule gives the same keyword.
        XmlDocument doc = load("<title>T</title><para>a</para>",
                "para { font-style: normal }\npara { font-style: normal !important }\nmemo > para { font-style: italic }\n");
        XmlElement para = child((XmlElement) doc.getDefaultRootElement(), 1);
        assertEquals("normal", ((Value) para.getAttribute(CSS2Properties.FontStyle)).getName());
    }

    @Test
    public void anAttributeInAnyNamespaceMatchesOnlyByItsName() throws Exception {
        // *|kind matches kind in any namespace; the second para has an id but no kind, so it keeps
        // black.
        XmlDocument doc = load("<title>T</title><para kind=\"warning\">a</para><para id=\"warning\">b</para>",
                "para { color: black }\npara[*|kind=\"warning\"] { color: #ff8000 }\n");
        XmlElement memo = (XmlElement) doc.getDefaultRootElement();
        assertEquals(new Color(0xff8000), color(child(memo, 1)));
        assertEquals(Color.black, color(child(memo, 2)));
    }

    @Test
    public void emLengthsFollowTheFontSizeTheParagraphInherits() throws Exception {
        XmlDocument doc = load("<title>T</title><para>a</para>",
                "memo { font-size: 20pt }\npara { font-size: inherit; margin-left: 2em }\n");
        // 2em of the inherited 20pt is 40, times 1.2599206 gives about 50.4.
        XmlElement para = child((XmlElement) doc.getDefaultRootElement(), 1);
        // 2em of 20pt, at the 1.2599206 the resolver scales ems by
        assertEquals(20 * 2 * 1.2599206f, ((Value) para.getAttribute(CSS2Properties.MarginLeft)).getValueAsFloat(), 0.01f);
    }

    @Test
    public void listItemsGetTheirMarkersAndTableCellsLineUpInColumns() throws Exception {
        // The two top paragraphs are decimal list items; the note is a table whose rows hold cells
        // "aaa" and "bbbbbb", then "c" and "dd".
        XmlDocument doc = load("<title>T</title><para>One</para><para>Two</para>"
                + "<note><para><em>aaa</em><em>bbbbbb</em></para><para><em>c</em><em>dd</em></para></note>",
                "memo, title { display: block }\n"
                + "memo > para { display: list-item; list-style-type: decimal; margin-left: 30px }\n"
                + "note { display: table }\nnote para { display: table-row }\nem { display: table-cell }\n");
        pane = EditingPaneFixture.show(doc);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Title is 0 and the list items 1 and 2, so the table is child 3.
                Element memo = doc.getDefaultRootElement(), table = memo.getElement(3);
                View root = pane.getRootView();
                assertTrue(viewOf(root, table) instanceof CSSTableView);
                // the marker stands in the margin before each item's text
                BufferedImage image = pane.paintImage();
                // Each item's text must start past the 30px margin, with the marker's black pixels
                // in the 15px strip before it.
                for (int item = 1; item <= 2; item++) {
                    Rectangle text = pane.modelToView(memo.getElement(item).getStartOffset());
                    assertTrue(text.x >= 30);
                    int dark = 0;
                    for (int x = text.x - 15; x < text.x; x++)
                        for (int y = text.y; y < text.y + text.height; y++)
                            if (image.getRGB(x, y) == Color.black.getRGB()) dark++;
                    assertTrue(dark > 5);
                }
                // the cells of both rows share the columns sized by the widest cell
                // (mixed content keeps an empty text before each element)
                Element row1 = table.getElement(1), row2 = table.getElement(3);
                // Rows sit at table children 1 and 3 and cells at row children 1 and 3, because of
                // the empty text runs between elements.
                int aaa = pane.modelToView(row1.getElement(1).getStartOffset()).x;
                int bbb = pane.modelToView(row1.getElement(3).getStartOffset()).x;
                assertEquals(aaa, pane.modelToView(row2.getElement(1).getStartOffset()).x);
                assertEquals(bbb, pane.modelToView(row2.getElement(3).getStartOffset()).x);
                // The end of "c" lies left of the second column, so both rows take the column
                // widths of the wider first row.
                assertTrue(pane.modelToView(row2.getElement(1).getEndOffset() - 1).x < bbb);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The text the generated labels below v show, in order. */
    static String generated(View v) {
        // Collects generated text depth-first, so labels come out in view order.
        String text = "";
        if (v instanceof PseudoElementView) {
            // first resets the iterator, and the loop stops at DONE.
            CharacterIterator it = ((PseudoElementView) v).text;
            for (char c = it.first(); c != CharacterIterator.DONE; c = it.next())
                text += c;
        }
        for (int i = 0; i < v.getViewCount(); i++)
            text += generated(v.getView(i));
        return text;
    }

    @Test
    public void countersNumberTheParagraphsInDocumentOrder() throws Exception {
        // Each para increments c, so the three labels count 1, 2 and 3, and the collected text is
        // expected to read "123".
        pane = EditingPaneFixture.show(load("<title>T</title><para>one</para><para>two</para><para>three</para>",
                "memo, title, para { display: block }\npara { counter-increment: c }\n"
                + "para:before { content: counter(c) \". \" }\n"));
        SwingUtilities.invokeAndWait(() -> assertEquals("123", generated(pane.getRootView())));
    }

    @Test
    public void theTagsShowAsNoneInlineTagsOrNamedBoxes() throws Exception {
        XmlDocument doc = load("<title>Memo</title><para>Some <em>red</em> words.</para>", CSS);
        pane = EditingPaneFixture.show(doc);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // the view menu stores the choice on the document; the shown views follow it
                Rectangle para = pane.modelToView(5), em = pane.modelToView(11);
                // Offset 5 starts "Some " and 11 lies in "red"; tags mode pushes the paragraph
                // text down and the emphasis more than 20px right.
                doc.putProperty("views.decoration", "views.deco.tags");
                pane.paintImage();
                assertTrue(pane.modelToView(5).y > para.y);
                assertTrue(pane.modelToView(11).x > em.x + 20);
                // Named boxes move the paragraph text right.
                doc.putProperty("views.decoration", "views.deco.names");
                pane.paintImage();
                assertTrue(pane.modelToView(5).x > para.x);
                // Returning to none restores both rectangles exactly.
                doc.putProperty("views.decoration", "views.deco.none");
                pane.paintImage();
                assertEquals(para, pane.modelToView(5));
                assertEquals(em, pane.modelToView(11));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void mathMlLaysOutFractionsRootsAndSuperscripts() throws Exception {
        // The internal DTD gives math mixed content, so "a", "b" and "c" are text runs between the
        // mfrac, msqrt and msup elements.
        String xml = "<?xml version=\"1.0\"?>\n<?xml-stylesheet href=\"style.css\" type=\"text/css\"?>\n"
                + "<!DOCTYPE doc [\n<!ELEMENT doc (math)>\n<!ELEMENT math (#PCDATA|mfrac|msqrt|msup)*>\n"
                + "<!ELEMENT mfrac (mn)*>\n<!ELEMENT msqrt (mi)*>\n<!ELEMENT msup (mi|mn)*>\n"
                + "<!ELEMENT mn (#PCDATA)>\n<!ELEMENT mi (#PCDATA)>\n]>\n"
                + "<doc><math>a<mfrac><mn>1</mn><mn>22</mn></mfrac>b<msqrt><mi>x</mi></msqrt>"
                + "c<msup><mi>y</mi><mn>2</mn></msup></math></doc>\n";
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "math.xml", xml,
                "doc, math { display: block; font-size: 20pt }\nmfrac, msqrt, msup, mn, mi { display: inline }\n");
        // Each run ends with a newline: "a" at 0, "1" at 2, "22" at 4-5, "b" at 7, "x" at 9, "c"
        // at 11, "y" at 13 and "2" at 15.
        assertEquals("a\n1\n22\nb\nx\nc\ny\n2\n\n", doc.getText(0, doc.getLength()));
        pane = EditingPaneFixture.show(doc);
        SwingUtilities.invokeAndWait(() -> {
            try {
                Element math = doc.getDefaultRootElement().getElement(0);
                View root = pane.getRootView();
                // The text "a" is math child 0, so the fraction is child 1.
                assertTrue(viewOf(root, math.getElement(1)) instanceof com.zalbenix.text.views.mathml.FractionView);
                // the numerator stands centred above the wider denominator
                Rectangle one = pane.modelToView(2), two = pane.modelToView(4);
                // "1" ends above "22" begins, and starts further right because it is centred over
                // the wider denominator.
                assertTrue(one.y + one.height <= two.y);
                assertTrue(one.x > two.x);
                // the root sign stands before its content, the exponent above its base
                assertTrue(pane.modelToView(9).x > pane.modelToView(7).x + 5);
                // The exponent "2" at 15 stands above and right of its base "y" at 13; the line
                // before has "x" at 9 well right of "b" at 7, leaving room for the root sign.
                assertTrue(pane.modelToView(15).y < pane.modelToView(13).y);
                assertTrue(pane.modelToView(15).x > pane.modelToView(13).x);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void aSubscriptTallerThanItsBaseFitsInTheBoxOfItsFormula() throws Exception {
        String xml = "<?xml version=\"1.0\"?>\n<?xml-stylesheet href=\"style.css\" type=\"text/css\"?>\n"
                + "<!DOCTYPE doc [\n<!ELEMENT doc (math)>\n<!ELEMENT math (#PCDATA|msub)*>\n"
                + "<!ELEMENT msub (mi|mn)*>\n<!ELEMENT mn (#PCDATA)>\n<!ELEMENT mi (#PCDATA)>\n]>\n"
                + "<doc><math>a<msub><mi>x</mi><mn>2</mn></msub></math></doc>\n";
        // A 10pt base and a 30pt subscript make the subscript taller than its base.
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "math.xml", xml,
                "doc, math { display: block; font-size: 20pt }\nmsub, mn, mi { display: inline }\n"
                + "mi { font-size: 10pt }\nmn { font-size: 30pt }\n");
        // "x" and "2" occur once each in the text, so indexOf finds their offsets.
        String text = doc.getText(0, doc.getLength());
        pane = EditingPaneFixture.show(doc);
        SwingUtilities.invokeAndWait(() -> {
            try {
                View msub = viewOf(pane.getRootView(), doc.getDefaultRootElement().getElement(0).getElement(1));
                assertTrue(msub instanceof com.zalbenix.text.views.mathml.StackedRowView);
                // the subscript hangs below its base, and the box of the formula reaches its bottom
                Rectangle base = pane.modelToView(text.indexOf('x')), sub = pane.modelToView(text.indexOf('2'));
                assertTrue(sub.y > base.y);
                // From the top of the base to the bottom of the subscript must fit in the msub
                // view's preferred height; the message shows both rectangles.
                assertTrue(sub + " " + base, sub.y + sub.height - base.y <= msub.getPreferredSpan(View.Y_AXIS));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void aMissingStyleSheetGivesWayToOneMadeFromTheGrammar() throws Exception {
        // The stylesheet reference is pointed at a file that does not exist and no CSS is given,
        // so the style has to come from the grammar.
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "memo.xml",
                memo("<title>Memo</title><para>Some <em>red</em> words.</para>").replace("style.css", "gone.css"), "");
        pane = EditingPaneFixture.show(doc);
        SwingUtilities.invokeAndWait(() -> {
            try {
                Element memo = doc.getDefaultRootElement(), para = memo.getElement(1);
                View root = pane.getRootView();
                // a block with a margin, but what a mixed model holds runs inline
                assertTrue(viewOf(root, memo.getElement(0)) instanceof XMLParagraphView);
                assertTrue(pane.modelToView(0).x > 10);
                assertTrue(viewOf(root, para.getElement(1)) instanceof InlineElementView);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
