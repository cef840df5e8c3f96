/*
 * Checks the element tree that accompanies the editing pane. The rows helper loads a memo with a
 * given style sheet, builds an XMLTree over the document's root element, expands every row and
 * reads each row's label through the tree's own cell renderer, so the asserted string is what the
 * tree would paint. Other tests select rows and check that the attached editor reports the same
 * element, move one tree from one editing pane to another, and check the drop action the Mac OS X
 * drag support returns for a plain move.
 */
package com.zalbenix.text.tree;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static org.junit.Assert.assertEquals;

import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.MorphonResources;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.dialogs.XPathDialogTest;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The element tree beside the editing pane: its rows, labelled by the style sheet's tree
 * properties.
 */
public class XMLTreeTest {

    /**
     * The note has display: none in CSS but still gets a row unless the style sheet asks the tree
     * to hide such elements.
     */
    static final String BODY = "<title>Memo</title><para kind=\"a\">Some <em>red</em> words.</para>"
            + "<para>More.</para><note>n</note>";
    /**
     * tree-content builds the para label from the literal "P " and the kind attribute; the second
     * para has no kind, so its label is just "P ".
     */
    static final String CSS = "memo, title, para { display: block }\nnote { display: none }\n"
            + "para { tree-content: \"P \" attr(kind) }\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The label of every row, all rows expanded. */
    String rows(String css) throws Exception {
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "memo.xml", memo(BODY), css);
        XMLTree tree = new XMLTree((TreeNode) doc.getDefaultRootElement(), doc.getProperties(),
                MorphonResources.getInstance());
        // Expanding a row inserts its children below it, so getRowCount grows while the loop runs
        // and one pass opens the whole tree.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        String rows = "";
        for (int i = 0; i < tree.getRowCount(); i++) {
            Object node = tree.getPathForRow(i).getLastPathComponent();
            // Rendered unselected, expanded, with the model's leaf flag and without focus; the
            // renderer is read as a JLabel, and "|" ends each label.
            rows += ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true,
                    tree.getModel().isLeaf(node), i, false)).getText() + "|";
        }
        return rows;
    }

    @Test
    public void theTreeShowsTheElementsLabelledByTheirStyle() throws Exception {
        // text is not shown; the para rows take their label from tree-content with the attribute
        assertEquals("memo|title|P a|em|P |note|", rows(CSS));
        // the editor's own media rule can hide what is not displayed
        assertEquals("memo|title|P a|em|P |",
                rows(CSS + "@media morphon { * { tree-hide-on-display-none: true } }\n"));
    }

    @Test
    public void clickingARowSelectsItsElementInTheEditor() throws Exception {
        // Starts the full editor, since selection is read back through the editor's current
        // editing pane.
        final XMLEditor editor = XMLEditorFixture.start();
        XPathDialogTest.open(editor, "memo.xml", "<memo><title>T</title><para>P</para></memo>");
        SwingUtilities.invokeAndWait(() -> {
            TextEditorComponent pane = XMLEditor.getCurrentEditingPane();
            XMLTree tree = pane.getTree();
            // Row 0 is memo; expanding it makes rows 1 and 2 its title and para children.
            tree.expandRow(0);
            tree.setSelectionRow(1);
            assertEquals("title", names(pane.getSelectedElementsOfContext()));
            tree.setSelectionRow(2);
            assertEquals("para", names(pane.getSelectedElementsOfContext()));
            // Closes the document so later tests do not find it open.
            editor.closeDoc(DocumentContexts.getSelectedId());
        });
    }

    @Test
    public void theTreeMovesToAnotherEditorAndSelectsThere() throws Exception {
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "memo.xml", memo(BODY), CSS);
        EditingPaneFixture first = EditingPaneFixture.show(doc), second = EditingPaneFixture.show(doc);
        EditingPaneFixture.onEventThread(() -> {
            XMLTree tree = new XMLTree((TreeNode) doc.getDefaultRootElement(), doc.getProperties(),
                    MorphonResources.getInstance());
            // The tree is attached to the first pane and then moved to the second, whose selection
            // is the one checked.
            tree.setEditor(first);
            tree.setEditor(second);
            // A real size and one paint into an offscreen image lay the rows out before a row is
            // selected.
            tree.setSize(200, 200);
            tree.expandRow(0);
            tree.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
            tree.setSelectionRow(1);
            assertEquals("title", names(second.getSelectedElementsOfContext()));
        });
        first.close();
        second.close();
    }

    @Test
    public void aPlainMoveDragOnMacOSXDropsAsAMove() throws Exception {
        JTree source = new JTree();
        MouseEvent press = new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                1, 1, 1, false, MouseEvent.BUTTON1);
        // A left-button press at (1, 1) is the event that starts the gesture; the recognizer
        // allows copy or move and its listener does nothing.
        DragGestureEvent gesture = new DragGestureEvent(DragSource.getDefaultDragSource()
                .createDefaultDragGestureRecognizer(source, DnDConstants.ACTION_COPY_OR_MOVE, e -> { }),
                DnDConstants.ACTION_MOVE, new Point(1, 1), Collections.singletonList(press));
        // The context takes the gesture with no cursor, image or listener and a plain string as
        // the data.
        DragSourceContext context = new DragSourceContext(gesture, null, null, null, new StringSelection("x"), null);
        XMLTreeSupportMacOSX3 support = new XMLTreeSupportMacOSX3();
        // The user action is a move over copy-or-move target actions with no modifiers, i.e. a
        // plain drag.
        support.setUserAction(new DragSourceDragEvent(context, DnDConstants.ACTION_MOVE,
                DnDConstants.ACTION_COPY_OR_MOVE, 0));
        assertEquals(DnDConstants.ACTION_MOVE, support.getDropAction(null));
    }

    /**
     * Joins element names with single blanks, e.g. title and para give "title para"; an empty
     * array gives "".
     */
    static String names(XmlElement[] elements) {
        String names = "";
        for (int i = 0; i < elements.length; i++)
            names += (i > 0 ? " " : "") + elements[i].getName();
        return names;
    }
}
