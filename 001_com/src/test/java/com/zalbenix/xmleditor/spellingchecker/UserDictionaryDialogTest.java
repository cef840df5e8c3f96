package com.zalbenix.xmleditor.spellingchecker;

import static org.junit.Assert.assertEquals;

import com.wintertree.ssce.FileTextLexicon;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The user dictionary dialog of the spelling menu edits a document's user word list: words are
 * added without a possessive ending under the chosen action, listed in order and written back to
 * the list's file.
 */
public class UserDictionaryDialogTest {

    @Test
    public void wordsAreAddedAndDeletedInTheFileOfTheChosenList() throws Exception {
        final File file = new File(Files.createTempDirectory("dictionary").toFile(), "userdic.tlx");
        Files.write(file.toPath(), "zebra\n".getBytes("UTF-8"));
        final UserDictionaryDialog dialog = new UserDictionaryDialog(null,
                new FileTextLexicon[] {new FileTextLexicon(file.getPath())});
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.wordField.setText("Anna's");
                dialog.excludeButton.setSelected(true);
                dialog.addButton.doClick();
            }
        });
        assertEquals("[Anna, zebra]", dialog.listModel.toString());
        assertEquals("zebra\nAnna\te\t\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.wordField.setText("zebra");
                dialog.deleteButton.doClick();
                dialog.dispose();
            }
        });
        assertEquals("[Anna]", dialog.listModel.toString());
        assertEquals("Anna\te\t\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
