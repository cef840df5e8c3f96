package com.zalbenix.xmleditor.spellingchecker;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.text.XmlContentWordParser;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.text.spellingchecker.SpellingCheckerPreferences;
import com.zalbenix.utils.AbstractProperties;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spell checking dialog of the Tools menu on a shown document: once open it stops at the
 * misspelt word, selecting it in the pane, with suggestions from the document's spelling session;
 * Change writes the chosen suggestion into the document and the check goes on to the end, where
 * the dialog closes.
 */
public class SpellCheckerDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A memo with a title and this paragraph, whose user dictionary is a new file. */
    XmlDocument load(String para) throws Exception {
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "memo.xml",
                memo("<title>Note</title><para>" + para + "</para>"),
                "memo, title, para { display: block }\n");
        doc.getProperties().setProperty("UserLexicon1", folder.newFile("userdic.tlx").getPath() + ",file");
        SpellingCheckerPreferences.init((AbstractProperties) doc.getProperties());
        return doc;
    }

    /** Shows the dialog checking the pane and waits until it stops at the first problem. */
    static SpellCheckerDialog check(final XmlDocument doc, final EditingPaneFixture pane) throws Exception {
        final SpellCheckerDialog[] dialog = new SpellCheckerDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            // initialize takes the editor's current pane, which only a licensed XMLEditorPane is: the
            // test hands the dialog what initialize sets up from it (its words, the document's
            // spelling session) and the first suggestion depth.
            dialog[0] = new SpellCheckerDialog(null) {
                protected void initialize(int start, int end) {
                    suggestionBase = 10;
                }
            };
            dialog[0].spellCursor = new XmlContentWordParser(pane, 0, -1);
            dialog[0].spellChecker = doc.getSpellingChecker();
            dialog[0].setVisible(true);
        });
        for (int i = 0; i < 100 && dialog[0].wordField.getText().isEmpty(); i++)
            Thread.sleep(50);
        return dialog[0];
    }

    @Test
    public void aMisspeltWordIsReportedWithSuggestionsAndTheChosenOneReplacesIt() throws Exception {
        final XmlDocument doc = load("Some red wrods in the first paragraph.");
        final EditingPaneFixture pane = EditingPaneFixture.show(doc);
        final SpellCheckerDialog[] dialog = {check(doc, pane)};
        final String[] seen = new String[3];
        SwingUtilities.invokeAndWait(() -> {
            seen[0] = dialog[0].wordField.getText() + " " + pane.getSelectedText();
            seen[1] = dialog[0].suggestionModel.toString();
            dialog[0].suggestionList.setSelectedValue("words", false);
            dialog[0].changeButton.doClick();
            seen[2] = dialog[0].wordField.getText() + dialog[0].isDisplayable();
        });
        pane.close();
        assertEquals("wrods wrods", seen[0]);
        assertTrue(seen[1], seen[1].contains("words"));
        assertEquals("Some red words in", doc.getText(5, 17));
        assertEquals("false", seen[2]);
    }

    @Test
    public void aDoubledWordAfterAMisspeltOneShowsNoSuggestions() throws Exception {
        final XmlDocument doc = load("Some red wrods in the the first paragraph.");
        final EditingPaneFixture pane = EditingPaneFixture.show(doc);
        final SpellCheckerDialog[] dialog = {check(doc, pane)};
        final String[] seen = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            seen[0] = dialog[0].suggestionModel.toString();
            dialog[0].suggestionList.setSelectedValue("words", false);
            dialog[0].changeButton.doClick();
            seen[1] = dialog[0].problemLabel.getText() + " " + dialog[0].wordField.getText() + " "
                    + dialog[0].suggestionModel.toString();
            dialog[0].dispose();
        });
        pane.close();
        assertTrue(seen[0], seen[0].contains("words"));
        assertEquals("Doubled word: the []", seen[1]);
    }
}
