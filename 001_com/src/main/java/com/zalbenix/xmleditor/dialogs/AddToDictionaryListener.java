/*
 * Handles a context-menu choice that adds a misspelled word to one user lexicon file through
 * SpellingSupport. It then queues a rescan of the pane's spelling errors on the Swing event
 * thread, so the marks can reflect the changed lexicon.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.text.spellingchecker.SpellingSupport;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class AddToDictionaryListener
    implements ActionListener {

  AddToDictionaryListener(SpellCheckContextMenu owner,
                          ConfiguredSpellingSession sightings,
                          String word,
                          String path,
                          XMLEditorPane pane) {
    this.owner = owner;
    this.dictionary = sightings;
    this.word = word;
    this.lexiconPath = path;
    this.pane = pane;
  }

  public void actionPerformed(ActionEvent ae) {
    // Runs before the rescan is queued, so the rescan sees the lexicon with the word already
    // added.
    SpellingSupport.addWordToLexicon(dictionary, word, lexiconPath);

    SwingUtilities.invokeLater(new Runnable() {
      private final AddToDictionaryListener listener;

      public void run() {
        getPane(listener).updateAllSpellingErrors();
      }

      {
        listener = AddToDictionaryListener.this;
      }
    });
  }

  /**
   * Static accessor the anonymous Runnable uses to reach the pane through the listener it
   * captured.
   */
  static XMLEditorPane getPane(AddToDictionaryListener source) {
    return source.pane;
  }

  private final SpellCheckContextMenu owner;
  private final ConfiguredSpellingSession dictionary;
  private final String word;
  private final String lexiconPath;
  private final XMLEditorPane pane;
}
