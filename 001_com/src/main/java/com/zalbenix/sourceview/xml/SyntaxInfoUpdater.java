package com.zalbenix.sourceview.xml;

import com.zalbenix.sourceview.TokenScanner;
import com.zalbenix.utils.NamedThread;

/**
 * Background thread that scans the document and updates its syntax info,
 * starting from a requested position.
 */
public class SyntaxInfoUpdater
    extends NamedThread
{
    /**
     * the scanner to use in syncronized way.
     */
    XmlScanner scanner;
    XmlSyntaxDocument document;
    /**
     * Set to false to stop working from a scanning point.
     */
    boolean collecting = false;
    int start = 0;
    int startState = 0;
    int parentIndex = -1;
    /**
     * Set by wakeUp, cleared by the run loop when it starts the next pass.
     */
    boolean wakeUpPending = false;
    static boolean debug = false;

    /**
     * @param doc The document who's synax info to use to update
     */
    SyntaxInfoUpdater(XmlSyntaxDocument doc)
    {
        super("XMLEditor.XMLSourceDocument.SyntaxInfoUpdater");
        // Minimum priority keeps the background scan from taking time away from the UI thread.
        setPriority(Thread.MIN_PRIORITY);
        document = doc;
        try {
            scanner = new XmlScanner(doc);
        } catch (Exception e) {
            System.err.println("Exception while creating scanner " + e);
        }
    }

    /**
     * @return true while a scan is in progress
     */
    public boolean isCollecting()
    {
        return collecting;
    }

    /**
     * Called to stop the current collection. If the thread was running,
     * it stops after the current token.
     */
    public void reset()
    {
        // The scanning loop checks this flag after every token, so a reset takes effect at the
        // next token.
        collecting = false;
        if (scanner!=null) scanner.stop();
    }

    /**
     * Wakes the thread up to start the analysing again from the requested location.
     */
    public synchronized void wakeUp()
    {
        wakeUpPending = true;
        notify();
    }

    public synchronized void dispose()
    {
        if (debug) System.err.println("pleaseDie() enter");
        // scanner must be nulled before wakeUp so that the woken run loop sees null and exits
        // instead of scanning again.
        reset();
        close();
        wakeUp();
        if (debug) System.err.println("pleaseDie() exit");
    }

    public void close()
    {
        if (scanner!=null) scanner.close();
        scanner = null;
        document = null;
    }

    /**
     * Scans from the requested start point, then waits until woken up again.
     */
    public void run()
    {
        if (debug)
            System.err.println("SyntaxInfoUpdater run method entered");
        // Each pass rescans from the most recently requested start, then sleeps until wakeUp.
        while (scanner!=null) {
            if (debug) System.err.println("SyntaxInfoUpdater run(): loop");
            updateSyntaxInfo2(start, startState, parentIndex);
            synchronized(this) {
                try {
                    if (debug) System.err.println("  wait()");
                    while (!wakeUpPending && scanner!=null) wait();
                    wakeUpPending = false;
                    if (debug) System.err.println("SyntaxInfoUpdater run(): wait() ended: " +
                                                  "start=" + start + ", " +
                                                  "startState=" + startState);
                } catch (InterruptedException e) {
                    // An interrupt while waiting ends the thread.
                    return;
                }
            }
        }
    }

    /**
     * Called to request an update to the current structure info.. Any prior data request will be replaced
     * and that will be used to process from/next time the thread wakes up
     */
    public void requestUpdate(int upd, int state, int parent)
    {
        // Replaces any earlier request. Marking upd as the processed offset tells readers that
        // nothing from upd onward is valid yet.
        start = upd; startState = state;
        parentIndex = parent;
        setProcessedOffset(upd);
    }
    /**
     * the offset up to which everything is updated
     */
    public synchronized int getProcessedOffset()
    {
        return processedOffset;
    }

    /**
     * used internal
     */
    synchronized void setProcessedOffset(int offset)
    {
        processedOffset = offset;
    }

    /**
     * the offset that is available for use. For safety you want to get this value using
     * getProcessedOffset(). Beware that the value might change on your second call.
     */
    int processedOffset;

    /**
     * Scans the document from the given position and fills the document's syntax info.
     */
    private void updateSyntaxInfo2(int position, int state, int parent)
    {
        if (debug)
            System.err.println("updateSyntaxInfo() " +
                               "position=" + position + ", " +
                               "state=" + state);

        if (document == null || this.scanner==null) {
            return;
        }
        collecting = true;
        SyntaxInfoBuilder b = new SyntaxInfoBuilder();
        b.setInfo(document.getSyntaxInfo());
        // This is the index of the last character, not the length.
        int tokenOffset,scannerState, docEndOffset = document.getLength() - 1;
        long t0 = System.currentTimeMillis();
        try {
            TokenScanner scan = scanner;
            SyntaxInfoBuilder.SyntaxInfo info = document.getSyntaxInfo();
            scan.setRange(position, docEndOffset, state);
            info.updateIndices(position);
            while ((scan.getEndOffset()<docEndOffset) && //not end yet
                   (!isInterrupted()) && //thread still running
                   collecting && //user reset
                   this.scanner!=null) //not shutdown
            {
                scan.advance();
                // reset() can be called from another thread while advance() is running.
                if (collecting==false) break; //reset during advance.
                // A token starts where the previous one ended, plus one.
                tokenOffset = position;
                // End offsets are inclusive. A token covering offsets 10 to 14 has a length of 5.
                int len = (scan.getEndOffset()-tokenOffset)+1;
                scannerState = scan.getState();
                if (scannerState==XmlScanner.CDATA) {
                    //block: begin and length
                    b.startBlock(tokenOffset);
                    b.endBlock(len);
                } else if (scannerState==XmlScanner.COMMENT) {
                    //group: begin and length
                    b.startGroup(tokenOffset);
                    b.endGroup(len);
                } else if (scannerState==XmlScanner.START_ELEMENT) {
                    //opens a new range below the current parent
                    b.addRange(tokenOffset, parent);
                    //set parent to be the last added item.
                    parent = info.rangeCount-1;
                } else if (scannerState==XmlScanner.CLOSING_TAG_END) {
                    //closes the current range
                    if (parent!=-1) {
                        // Moves up to the parent recorded when this range was opened. -1 means top
                        // level, and closing at top level is ignored.
                        parent = info.rangeValues[parent];
                    }
                }
                //advance 1 to avoid getting the same value everytime
                position=(scan.getEndOffset())+1; //end offset testing

                if (tokenOffset>=0) document.setUpdateStart(tokenOffset+len);
                setProcessedOffset(position);
            }
        } catch (Throwable e) {
            // Any failure ends only this pass. The thread keeps waiting for the next request.
            e.printStackTrace();
        }

        if (debug) {
            System.err.println("Duration " + (System.currentTimeMillis()-t0));
            System.err.println("  scanner.getEndOffset()<docEndOffset " +(this.scanner.getEndOffset()<docEndOffset));
            System.err.println("  !isInterrupted()                    " +(!isInterrupted()));
            System.err.println("  collecting                          " +collecting);
            System.err.println("  this.scanner!=null                  " +(this.scanner!=null));
        }
        collecting = false;
    }
}
