/*
 * Creates fresh temporary directories holding memo.xml and memo.css, opens the document in the
 * started editor and runs Edit Style Sheet, then asserts on the CSS editor's loaded location, rule
 * tree width, look and feel and saved text. Every Swing action runs through invokeAndWait, so the
 * test thread sees its finished result before asserting.
 */
package com.zalbenix.xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenix.ui.LookAndFeelMenu;
import com.zalbenix.xmleditor.dialogs.XPathDialogTest;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * File > Edit Style Sheet... opens the style sheet linked to the document in the CSS editor, which
 * takes the sheet from beside the document, gives its rule tree room under Nimbus and follows the
 * editor's look and feel.
 */
public class EditStyleSheetTest {

    /**
     * Runs the look-and-feel menu's action for the given class on the event thread and waits until
     * it has been applied.
     */
    static void lookAndFeel(final XMLEditor editor, final String className) throws Exception {
        SwingUtilities.invokeAndWait(() -> new LookAndFeelMenu().createAction(className, editor.getFrame(), editor).actionPerformed(null));
    }

    @Test
    public void theLinkedSheetOpensFromBesideTheDocumentAndFollowsTheLookAndFeel() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        File dir = Files.createTempDirectory("sheet").toFile();
        Files.write(new File(dir, "memo.css").toPath(), "memo, para { display: block }\n".getBytes("UTF-8"));
        File xml = new File(dir, "memo.xml");
        Files.write(xml.toPath(), "<?xml-stylesheet type='text/css' href='memo.css'?><memo><para>Text</para></memo>".getBytes("UTF-8"));
        XPathDialogTest.open(editor, xml);
        // Nimbus is switched on before the CSS editor opens, so its rule tree is first laid out
        // under Nimbus.
        lookAndFeel(editor, "javax.swing.plaf.nimbus.NimbusLookAndFeel");
        SwingUtilities.invokeAndWait(() -> editor.editStyleSheetAction.actionPerformed(null));
        final com.zalbenix.csseditor.CSSEditor css = CSSEditor.getInstance();
        // validate lays the frame out so the width read below is the laid-out one.
        SwingUtilities.invokeAndWait(() -> css.getFrame().validate());
        String location = css.getCSS().getSystemID();
        assertTrue(location, location.endsWith(new File(dir, "memo.css").getPath()));
        assertTrue(css.getRulesTree().getParent().getBounds().toString(), css.getRulesTree().getParent().getWidth() > 50);

        lookAndFeel(editor, "javax.swing.plaf.metal.MetalLookAndFeel");
        // Nimbus UIs are Synth based, so a UI class name without Synth shows the tree's UI was
        // replaced on the switch to Metal.
        assertFalse(css.getRulesTree().getUI().getClass().getName().contains("Synth"));
    }

    /** A sheet the CSS editor saved before keeps its one morphon media rule at the next save. */
    @Test
    public void savingTheLinkedSheetAgainAddsNoSecondMorphonMediaRule() throws Exception {
        final XMLEditor editor = XMLEditorFixture.start();
        File dir = Files.createTempDirectory("sheet").toFile();
        File sheet = new File(dir, "memo.css");
        Files.write(sheet.toPath(), "@media morphon {\n}\nmemo { display: block }\n".getBytes("UTF-8"));
        File xml = new File(dir, "memo.xml");
        Files.write(xml.toPath(), "<?xml-stylesheet type='text/css' href='memo.css'?><memo/>".getBytes("UTF-8"));
        XPathDialogTest.open(editor, xml);
        SwingUtilities.invokeAndWait(() -> editor.editStyleSheetAction.actionPerformed(null));
        SwingUtilities.invokeAndWait(() -> CSSEditor.getInstance().saveAction.actionPerformed(null));
        String saved = new String(Files.readAllBytes(sheet.toPath()), "UTF-8");
        // Equal first and last positions mean the rule appears at most once.
        assertEquals(saved, saved.indexOf("@media morphon"), saved.lastIndexOf("@media morphon"));
    }
}
