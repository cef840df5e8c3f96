package com.zalbenix.text.tree;

import static com.zalbenix.text.EditingPaneFixture.memo;
import static org.junit.Assert.assertEquals;

import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.utils.MorphonResources;

import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The element tree beside the editing pane: its rows, labelled by the style sheet's tree
 * properties.
 */
public class XMLTreeTest {

    static final String BODY = "<title>Memo</title><para kind=\"a\">Some <em>red</em> words.</para>"
            + "<para>More.</para><note>n</note>";
    static final String CSS = "memo, title, para { display: block }\nnote { display: none }\n"
            + "para { tree-content: \"P \" attr(kind) }\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The label of every row, all rows expanded. */
    String rows(String css) throws Exception {
        XmlDocument doc = EditingPaneFixture.load(folder.getRoot(), "memo.xml", memo(BODY), css);
        XMLTree tree = new XMLTree((TreeNode) doc.getDefaultRootElement(), doc.getProperties(),
                MorphonResources.getInstance());
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        String rows = "";
        for (int i = 0; i < tree.getRowCount(); i++) {
            Object node = tree.getPathForRow(i).getLastPathComponent();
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
}
