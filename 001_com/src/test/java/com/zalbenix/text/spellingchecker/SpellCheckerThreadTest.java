package com.zalbenix.text.spellingchecker;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wintertree.ssce.SuggestionSet;
import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.utils.AbstractProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Spell checking in the background, as the editing pane starts it: the checker thread reads the
 * words of the laid out text, checks them with the document's session and reports the misspelt
 * ones with their place.
 */
public class SpellCheckerThreadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMisspeltWordOfTheShownDocumentIsReportedWithSuggestions() throws Exception {
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "memo.xml",
                memo("<title>Note</title><para>Some red wrods in the first paragraph.</para>"),
                "memo, title, para { display: block }\n");
        // the settings as the editor loads them, with the user's word list in a fresh folder
        doc.getProperties().setProperty("UserLexicon1", folder.newFile("userdic.tlx").getPath() + ",file");
        SpellingCheckerPreferences.init((AbstractProperties) doc.getProperties());
        EditingPaneFixture pane = EditingPaneFixture.show(doc);
        final List<String> errors = new Vector<String>();
        SpellCheckerThread checker = new SpellCheckerThread(pane, (word, start, end, type, kind) -> {
            errors.add(word + " " + start + "-" + end + " " + kind);
        });
        checker.start();
        SwingUtilities.invokeAndWait(() -> checker.scheduleCheck());
        for (int i = 0; i < 100 && errors.isEmpty(); i++)
            Thread.sleep(100);
        checker.shutdown();
        pane.close();
        assertEquals("[wrods 14-19 1]", errors.toString());
        assertEquals("wrods", doc.getText(14, 5));

        SuggestionSet suggestions = new SuggestionSet(5);
        ConfiguredSpellingSession session = doc.getSpellingChecker();
        session.suggest("wrods", 5, session.getWordComparator(), suggestions);
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < suggestions.size(); i++)
            words.add(suggestions.wordAt(i));
        assertTrue(words.toString(), words.contains("words"));
    }

    @Test
    public void aCheckDueJustBeforeTheThreadWaitsIsRunAndUnlocksTheDocument() throws Exception {
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "memo.xml",
                memo("<title>Note</title><para>Some words.</para>"), "memo, title, para { display: block }\n");
        EditingPaneFixture pane = EditingPaneFixture.show(doc);
        SpellCheckerThread checker = new SpellCheckerThread(pane, (word, start, end, type, kind) -> {});
        synchronized (checker) {
            checker.start();
            // the thread has found no pass due and is about to wait
            while (checker.getState() != Thread.State.BLOCKED)
                Thread.sleep(10);
            // the timer fires now: it takes the read lock and notifies
            checker.actionPerformed(null);
        }
        for (int i = 0; i < 50 && checker.holdingLock; i++)
            Thread.sleep(100);
        boolean held = checker.holdingLock;
        checker.shutdown();
        pane.close();
        assertFalse("the document stays read-locked", held);
    }

    @Test
    public void aShutdownDuringALongCheckReleasesTheReadLockOnce() throws Exception {
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "memo.xml",
                memo("<title>Note</title><para>Some words.</para>"), "memo, title, para { display: block }\n");
        EditingPaneFixture pane = EditingPaneFixture.show(doc);
        final CountDownLatch checking = new CountDownLatch(1);
        SpellCheckerThread checker = new SpellCheckerThread(pane, (word, start, end, type, kind) -> {}) {
            protected void checkRanges(AbstractXMLEditorPane editor) {
                // a pass over many words, longer than shutdown waits
                checking.countDown();
                try { Thread.sleep(300); } catch (InterruptedException e) { }
            }
        };
        checker.start();
        while (checker.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        checker.actionPerformed(null);
        checking.await();
        // the painter reads the document meanwhile
        doc.readLock();
        checker.shutdown();
        checker.join();
        // a lock released twice leaves none for the painter here: "document lock failure"
        doc.readUnlock();
        pane.close();
    }
}
