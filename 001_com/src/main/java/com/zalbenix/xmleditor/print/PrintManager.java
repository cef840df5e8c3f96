package com.zalbenix.xmleditor.print;

import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.print.PrinterJob;
import javax.swing.text.Document;
import javax.swing.text.View;

/**
 * Prints and previews the view of a document, paginated for the page format of the printer job.
 */
public class PrintManager {

    private static PrintManager instance;

    private Document document;
    private View view;
    private PageFormatSettings pageFormat;
    private PageCollection pageList;

    public static PrintManager getInstance() {
        if (instance == null)
            instance = new PrintManager();
        return instance;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public void setView(View view) {
        this.view = view;
    }

    /** The printer's default page until a page setup chooses another. */
    public PageFormatSettings getPageFormat() {
        if (pageFormat == null)
            pageFormat = new PageFormatSettings(PrinterJob.getPrinterJob().defaultPage());
        return pageFormat;
    }

    public void setPageFormat(PageFormatSettings pageFormat) {
        this.pageFormat = pageFormat;
    }

    /** Paginates the view again for the current page format, in the same page list. */
    public void layoutPages() {
        if (pageList == null)
            pageList = new PageCollection(getPageFormat());
        pageList.setPageFormat(getPageFormat());
        pageList.setView(view);
    }

    public PageCollection getPageList() {
        return pageList;
    }

    public void print() {
        layoutPages();
        pageList.print();
    }

    /**
     * The preview of the paginated view. Spell checking is off while it is shown and comes back
     * when it closes.
     */
    public PrintPreviewPanel createPrintView() {
        layoutPages();
        XmlEditorSettings settings = XmlEditorSettings.getInstance();
        boolean spellchecking = settings.getPropertyAsBoolean("spellchecker.enabled");
        if (spellchecking)
            settings.setProperty("spellchecker.enabled", Boolean.FALSE);
        PrintPreviewPanel panel = new PrintPreviewPanel(pageList, document, spellchecking);
        panel.setCurrentPageText(pageList.getPageCount());
        return panel;
    }
}
