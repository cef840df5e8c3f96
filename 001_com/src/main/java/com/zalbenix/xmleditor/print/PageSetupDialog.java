package com.zalbenix.xmleditor.print;

import java.awt.Component;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/**
 * The page setup of the print preview, shown by the printer job's page dialog.
 */
public class PageSetupDialog {

    private final Component owner;
    private PageFormatSettings format;

    public PageSetupDialog(Component owner, PageFormatSettings format) {
        this.owner = owner;
        this.format = format;
    }

    public void setPageFormat(PageFormatSettings format) {
        this.format = format;
    }

    /** Returns the chosen page format, or null when the dialog was cancelled. */
    public PageFormatSettings showDialog() {
        PageFormat old = format.toPageFormat();
        PageFormat chosen = PrinterJob.getPrinterJob().pageDialog(old);
        return chosen == old ? null : new PageFormatSettings(chosen);
    }
}
