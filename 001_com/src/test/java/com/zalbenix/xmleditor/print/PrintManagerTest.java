/*
 * Tests pagination and printing. A PageCollection splits a text view into pages no taller than the
 * printable height of a page format. The PrintManager singleton holds a view and a format and
 * builds that collection in layoutPages; the tests that use it set the view and the format before
 * each layout. PrintPreviewPanel shows a collection with page navigation and zoom buttons. The
 * helpers build a small page, a plain-text view of numbered lines, a preview shown in a frame and
 * a recursive search for components of a type.
 */
package com.zalbenix.xmleditor.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.xmleditor.XMLEditorFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrintManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A page of 200 x 100 points, of which 200 x 67 can be printed (a height no line height divides). */
    static PageFormatSettings smallPage() {
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(200, 100);
        // The printable area starts 20 points down and is 67 high; with a 16-point line, for
        // example, four lines fill 64 points, so a page must end at 64 and not cut the fifth line
        // at 67.
        paper.setImageableArea(0, 20, 200, 67);
        format.setPaper(paper);
        return new PageFormatSettings(format);
    }

    static View viewOf(String text) {
        // The pane is never shown, but its UI still builds the view tree; child 0 of the root view
        // is the text's own view that the pages split.
        JEditorPane pane = new JEditorPane("text/plain", text);
        return pane.getUI().getRootView(pane).getView(0);
    }

    static String lines(int count) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < count; i++)
            text.append("line ").append(i).append('\n');
        return text.toString();
    }

    @Test
    public void previewPaginatesTheViewForThePageSetup() {
        PrintManager manager = PrintManager.getInstance();
        manager.setView(viewOf(lines(40)));
        manager.setPageFormat(smallPage());
        manager.layoutPages();
        PageCollection pages = manager.getPageList();
        assertTrue(pages.getPageCount() > 1);
        // The first page starts at the top of the view; each later top must move down by more than
        // zero and at most the printable height of 67.
        assertEquals(0, pages.getPage(0).getTop());
        for (int i = 1; i < pages.getPageCount(); i++) {
            int step = pages.getPage(i).getTop() - pages.getPage(i - 1).getTop();
            assertTrue(step > 0 && step <= 67);
        }
    }

    @Test
    public void pagesEndBetweenLines() {
        View view = viewOf(lines(40));
        PageCollection pages = new PageCollection(smallPage());
        pages.setView(view);
        // Child 0's allocation in a tall rectangle gives one line's height; in this plain text all
        // lines are equally high, so each page top must be a whole multiple of it.
        int lineHeight = view.getChildAllocation(0, new Rectangle(0, 0, 200, 1000)).getBounds().height;
        for (int i = 1; i < pages.getPageCount(); i++)
            assertEquals(0, pages.getPage(i).getTop() % lineHeight);
    }

    @Test
    public void emptyDocumentGivesOnePage() {
        PageCollection pages = new PageCollection(smallPage());
        pages.setView(viewOf(""));
        // An empty text still gives one page, and release empties the collection so it reports
        // zero.
        assertEquals(1, pages.getPageCount());
        pages.release();
        assertEquals(0, pages.getPageCount());
    }

    /**
     * A styled memo whose paragraphs stand in a note block longer than a page, shown in an editing
     * pane, prints to a PostScript print service on as many pages as the preview has: each page
     * but the last is filled up to a line and begins where the one before ends.
     */
    @Test
    public void aShownDocumentPrintsOnFilledPagesThatAdjoin() throws Exception {
        // 150 paragraphs in one note block make the block taller than a page, so page breaks must
        // fall inside a block and not only between blocks.
        StringBuffer body = new StringBuffer("<title>Printed memo</title><para>First</para><note>");
        for (int i = 0; i < 150; i++)
            body.append("<para>Paragraph ").append(i).append(" of the note</para>");
        String xml = EditingPaneFixture.memo(body.append("</note>").toString());
        final EditingPaneFixture pane = EditingPaneFixture.show(EditingPaneFixture.load(folder.getRoot(), "memo.xml", xml,
                "memo, title, para, note { display: block }\n"));
        final PrintManager manager = PrintManager.getInstance();
        final PageFormatSettings format = new PageFormatSettings(new PageFormat());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Layout and printing run on the event thread, where the shown pane's views are laid out.
        SwingUtilities.invokeAndWait(() -> {
            manager.setView(pane.getRootView());
            manager.setPageFormat(format);
            manager.layoutPages();
            try {
                PrinterJob job = PrinterJob.getPrinterJob();
                // Takes the first stream print service that writes a Pageable as PostScript into
                // out.
                job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                        DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0]
                        .getPrintService(out));
                // The page list is handed over as the Pageable, so the job prints the pages the
                // preview laid out.
                job.setPageable(manager.getPageList());
                job.print();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        pane.close();
        PageCollection pages = manager.getPageList();
        assertTrue(pages.getPageCount() > 2);
        // Each printed page opens with a "%%Page: " comment, so splitting on it gives one piece
        // more than the page count.
        assertEquals(pages.getPageCount(), out.toString("ISO-8859-1").split("%%Page: ").length - 1);
        double pageHeight = format.getImageableSize().getHeight().getValue();
        for (int i = 0; i + 1 < pages.getPageCount(); i++) {
            // Each page before the last must be more than half full, and the next page must start
            // where this one ends, so nothing is skipped or printed twice.
            assertTrue(pages.getPage(i).getHeight() > pageHeight / 2);
            assertEquals(pages.getPage(i + 1).getTop(), pages.getPage(i).getTop() + pages.getPage(i).getHeight());
        }
    }

    /** The print preview of 40 lines on small pages, shown in a frame as the editor shows it. */
    static PrintPreviewPanel preview(final JFrame frame) throws Exception {
        XMLEditorFixture.start();
        final PrintPreviewPanel[] preview = new PrintPreviewPanel[1];
        // The text pane, its page collection and the preview are built and shown on the event
        // thread.
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane text = new JEditorPane("text/plain", lines(40));
            PageCollection pages = new PageCollection(smallPage());
            pages.setView(text.getUI().getRootView(text).getView(0));
            preview[0] = new PrintPreviewPanel(pages, text.getDocument(), false);
            frame.add(preview[0]);
            frame.setSize(400, 400);
            frame.setVisible(true);
        });
        // the preview lays out its first page once the frame is shown
        SwingUtilities.invokeAndWait(() -> {});
        return preview[0];
    }

    /**
     * Walks the tree depth first, testing each component before its children and including in
     * itself; found is filled and returned so a caller can pass a new list inline.
     */
    static <T> List<T> all(Component in, Class<T> type, List<T> found) {
        if (type.isInstance(in))
            found.add(type.cast(in));
        if (in instanceof Container)
            for (Component c : ((Container) in).getComponents())
                all(c, type, found);
        return found;
    }

    @Test
    public void aPageNumberOutOfRangeLeavesThePreviewOnItsPage() throws Exception {
        final JFrame frame = new JFrame();
        final PrintPreviewPanel preview = preview(frame);
        final JTextField field = all(preview, JTextField.class, new ArrayList<JTextField>()).get(0);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Page 0 lies before the first page, so firing the field with it must leave the
                // preview on page 1; the next-page click then shows 2.
                field.setText("0");
                field.postActionEvent();
                for (AbstractButton b : all(preview, AbstractButton.class, new ArrayList<AbstractButton>()))
                    if ("nextPage".equals(b.getActionCommand()))
                        b.doClick();
            } finally {
                // The frame is disposed even when a click throws, so no window stays open for
                // later tests.
                frame.dispose();
            }
        });
        assertEquals("2", field.getText());
    }

    @Test
    public void zoomingOutStopsAtTheSmallestZoom() throws Exception {
        final JFrame frame = new JFrame();
        final PrintPreviewPanel preview = preview(frame);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // 31 steps in and 41 out reach about 1e-7 when the tenths add up in floats
                for (AbstractButton b : all(preview, AbstractButton.class, new ArrayList<AbstractButton>()))
                    for (int i = 0; i < ("zoomIn".equals(b.getActionCommand()) ? 31 : "zoomOut".equals(b.getActionCommand()) ? 45 : 0); i++)
                        b.doClick();
            } finally {
                frame.dispose();
            }
        });
        // The zoom must rest at its floor of 0.1; the tolerance absorbs the float error of the
        // repeated steps.
        assertEquals(0.1f, preview.getZoom(), 0.001f);
    }
}
