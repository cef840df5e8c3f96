/*
 * Loads small memo documents through EditingPaneFixture with a stylesheet that makes memo, title
 * and para blocks, then checks where words fall in the flattened text. One test asks
 * WordBoundaries directly, the other runs XmlContentWordParser over a shown pane.
 */
package com.zalbenix.text;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The words of a document's text as spell checking finds them: the word boundaries and the word
 * parser over them.
 */
public class WordBoundariesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    XmlDocument load(String body) throws Exception {
        return EditingPaneFixture.load(folder.getRoot(), "memo.xml", memo(body),
                "memo, title, para { display: block }\n");
    }

    @Test
    public void beforeALeadingNumberTheFirstWordStartsAfterIt() throws Exception {
        XmlDocument doc = load("<title>1 Smal note</title><para>Text.</para>");
        // The title's text leaf ends in a newline in the document text, so its first 12 characters
        // are the title plus that newline.
        assertEquals("1 Smal note\n", doc.getText(0, 12));
        // Offset 2 skips the leading "1" and the space after it, so the first word is "Smal".
        assertEquals(2, WordBoundaries.getStartOfFirstWord(doc, 0));
    }

    @Test
    public void theParserSetToAnIndexGoesOnFromTheWordThere() throws Exception {
        XmlDocument doc = load("<title>Note</title><para>Some red words.</para>");
        EditingPaneFixture pane = EditingPaneFixture.show(doc);
        XmlContentWordParser words = new XmlContentWordParser(pane);
        // The cursor is set to the offset of "red" in the whole text, found with indexOf, so the
        // parser starts inside the para's em leaf.
        words.setCursor(doc.getText(0, doc.getLength()).indexOf("red"));
        String word = words.getWord();
        // The pane is closed before the assertion so that a failing check does not leave it open.
        pane.close();
        assertEquals("red", word);
    }
}
