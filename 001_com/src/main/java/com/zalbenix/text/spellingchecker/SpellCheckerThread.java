package com.zalbenix.text.spellingchecker;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.XmlContentWordParser;
import com.zalbenix.text.views.XmlBoxView;
import com.zalbenix.utils.NamedThread;
import com.zalbenix.utils.RangeList;
import com.zalbenix.utils.TextRange;
import com.wintertree.ssce.SpellingSession;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.Timer;

/**
 * Spell checks a subset of the text without blocking the UI.
 * User changes start a timer so that only 1 pass is executed for a bunch of 
 * rapid changes
 */
public class SpellCheckerThread extends NamedThread implements ActionListener {

    /**
     * Set on the Swing timer thread once a document read lock is taken; run releases that lock and
     * clears the flag.
     */
    protected boolean holdingLock = false;
    protected boolean stopped = false;

    AbstractXMLEditorPane editor;
    SpellErrorListener errorListener;
    protected Timer recheckTimer;

    public SpellCheckerThread(AbstractXMLEditorPane editor, 
                              SpellErrorListener errorListener) {
        super("Morphon.SpellCheckerThread");
        setPriority(Thread.MAX_PRIORITY);
        this.editor = editor;
        this.errorListener = errorListener;

        stopped = false;
        // Non-repeating 300 ms delay, restarted by every scheduleCheck, so a burst of edits leads
        // to a single pass once typing pauses.
        recheckTimer = new Timer(300, this);
        recheckTimer.setRepeats(false);
    }

    public void run() {
        while (!stopped && !interrupted()) {
            // A wake-up without a lock, such as the notify from shutdown, skips checking and goes
            // back to the loop condition.
            if (holdingLock) {
                try { // HOLDING LOCK
                    checkRanges(editor);
                    editor.repaint();
                } finally {
                    // Released in finally so that an exception from checkRanges or repaint still
                    // leaves the document unlocked for writers.
                    editor.getXmlDocument().readUnlock();
                    holdingLock = false;
                }
            }
            if (!stopped) {
                // sleep until a document-change requires us to do
                // deep stuff again
                synchronized(this) {
                    try {
                        // A pass the timer made due since the check above is run, not waited past.
                        if (!holdingLock && !stopped)
                            wait();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // A lock handed over just as shutdown stopped the loop is released here, not by shutdown.
        if (holdingLock) {
            editor.getXmlDocument().readUnlock();
            holdingLock = false;
        }
    }

    /**
     * Return the text ranges within the visible area extended by a
     * 50 pixel margin above and below
     */
    protected static Enumeration collectRanges(AbstractXMLEditorPane editor) {
        Rectangle visible = editor.getVisibleRect();

        // Extending 50 pixels past each edge means words scrolled just into view are already
        // checked.
        int margin = 50;
        visible.y -= margin;
        visible.height += 2 * margin;

        XmlBoxView xmlBoxView = (XmlBoxView) editor.getRootView();

        Rectangle editorRect = editor.getVisibleEditorRect2();
        RangeList ranges = new RangeList();
        xmlBoxView.getRangesWithin(visible, editorRect, ranges);
        return ranges.elements();
    }

    protected void checkRanges(AbstractXMLEditorPane editor) {

        if (editor == null || editor.getXmlDocument() == null ||
            editor.getXmlDocument().getSpellingChecker() == null)
            return;

        // Perform spell checking
        SpellingSession session = editor.getXmlDocument().getSpellingChecker();
        XmlContentWordParser contentParser = new XmlContentWordParser(editor);
        StringBuffer suggestion = new StringBuffer();
        for (Enumeration enumeration = collectRanges(editor);
             enumeration.hasMoreElements(); ) {
            TextRange range = (TextRange) enumeration.nextElement();
            contentParser.resetRange(range.getStart(), range.getEnd());
            int x;
            // A failure abandons only the current range; the remaining ranges are still checked.
            try {
                // 0x08 marks the end of the range
                while ( ((x = session.check(contentParser, suggestion)) & 
                      0x08) == 0 ) {
                    // Each check result is a bit set; any of 0x10, 0x20, 0x40 or 0x04 is reported
                    // as an error, and any other result only moves to the next word.
                    if (((x & 0x10) != 0) ||
                        ((x & 0x20) != 0) ||
                        ((x & 0x40) != 0) ||
                        ((x & 0x04) != 0)) {
                        String word = contentParser.getWord();
                        int p0 = contentParser.getCursor();
                        // A 5-letter word at cursor 10 is reported as 10..15, with end exclusive.
                        int p1 = p0+word.length();
                        errorListener.reportError(word.toString(), p0, p1, 
                                                  contentParser.getWordType(), 
                                                  SpellingSupport.errorKind(x));
                    }
                    contentParser.nextWord();
                }
            } catch (Exception ex) {
                System.err.println("Exception in checkingLoop "
                                   +"range="+range+" : "+ex);
            }
        }
    } // checkRanges


    /**
     * Reset the timeout timer for rechecking
     */ 
    public void scheduleCheck() {
        recheckTimer.restart();
    }

    public void shutdown() {
        stopped = true;
        synchronized(this) { 
            try { 
                notify(); 
                join(10);
                finalize();
            } catch (Throwable ex) { ex.printStackTrace(); }
            // Releases a lock that the timer took but no running thread will release, so the
            // document is not left read-locked.
            if (holdingLock && !isAlive()) { 
                if (editor != null && editor.getXmlDocument() != null)
                    editor.getXmlDocument().readUnlock();
                else 
                    System.err.println("SpellCheckerThread has a lock but is unable to release it!");
            }
        } 
    }

    public void actionPerformed(ActionEvent evt) {
        if (editor == null || editor.getXmlDocument() == null || stopped || interrupted()) 
            return;
        // A pass is already pending, so defer this one instead of taking a second lock.
        if (holdingLock)
            recheckTimer.restart();
        else {
            // tryReadLock keeps the event thread from blocking; while a writer holds the document,
            // retry after another timer period.
            holdingLock = editor.getXmlDocument().tryReadLock();
            if (!holdingLock)
                recheckTimer.restart();
            else
                synchronized(this) { notify(); }
        }
    }
}
