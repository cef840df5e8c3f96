/*
 * Handles the "Ignore all" choice by adding the word to the session's in-memory lexicon, not to
 * any lexicon file. It then queues a rescan of the pane's spelling errors on the Swing event
 * thread.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.wintertree.ssce.MemTextLexicon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class IgnoreAllListener
    implements ActionListener {

  IgnoreAllListener(SpellCheckContextMenu owner, ConfiguredSpellingSession dictionary, String word, XMLEditorPane pane) {
    this.owner = owner;
    this.dictionary = dictionary;
    this.word = word;
    this.pane = pane;
  }

  public void actionPerformed(ActionEvent ae) {
    //Get the memorylexicon from that spellingSession
    MemTextLexicon lexicon = dictionary.getMemLexicon();
    //Add this word to that lexicon
    try {
      lexicon.addWord(word);
    }
    catch (Exception e) {
      // A failure to add the word is only printed, and the rescan below is still queued.
      System.err.println(e);
    }
    SwingUtilities.invokeLater(new Runnable() {
      private final IgnoreAllListener listener;

      public void run() {
        getPane(listener).updateAllSpellingErrors();
      }

      {
        listener = IgnoreAllListener.this;
      }
    });
  }

  static XMLEditorPane getPane(IgnoreAllListener source) {
    return source.pane;
  }

  private final SpellCheckContextMenu owner;
  private final ConfiguredSpellingSession dictionary;
  private final String word;
  private final XMLEditorPane pane;
}
