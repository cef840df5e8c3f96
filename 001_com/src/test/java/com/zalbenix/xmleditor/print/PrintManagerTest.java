package com.zalbenix.xmleditor.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JEditorPane;
import javax.swing.text.View;

import org.junit.Test;

public class PrintManagerTest {

    /** A page of 200 x 100 points, of which 200 x 67 can be printed (a height no line height divides). */
    static PageFormatSettings smallPage() {
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(200, 100);
        paper.setImageableArea(0, 20, 200, 67);
        format.setPaper(paper);
        return new PageFormatSettings(format);
    }

    static View viewOf(String text) {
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
        int lineHeight = view.getChildAllocation(0, new Rectangle(0, 0, 200, 1000)).getBounds().height;
        for (int i = 1; i < pages.getPageCount(); i++)
            assertEquals(0, pages.getPage(i).getTop() % lineHeight);
    }

    @Test
    public void emptyDocumentGivesOnePage() {
        PageCollection pages = new PageCollection(smallPage());
        pages.setView(viewOf(""));
        assertEquals(1, pages.getPageCount());
        pages.release();
        assertEquals(0, pages.getPageCount());
    }
}
