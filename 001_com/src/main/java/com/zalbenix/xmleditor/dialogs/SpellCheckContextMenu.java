/*
 * Maintains the editor's right-click popup and, each time it is fetched, rebuilds the spelling
 * entries at its top for the error under the caret. getPopupMenu builds the base menu once from
 * the editor's command tables, strips the previous spelling entries with removeSpellCheckItems,
 * then calls addSpellCheckItem when the settings enable it. The counters nbSuggestions,
 * nbUserDictionaries, doubledWord and noSuggestionSeparator are shared state. The add methods
 * record how many entries they put at the top, and removeSpellCheckItems takes that many off index
 * 0, so the counters must match the menu.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.text.spellingchecker.SpellingError;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.EditorDocument2;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.utils.DebugResources;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.wintertree.ssce.SuggestionSet;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class SpellCheckContextMenu
    implements LocaleListener, UILafActionListener {

  protected Hashtable menuItems;
  protected JPopupMenu menu;
  protected Component invoker;
  protected int x;
  protected int y;

  public void finalize(){

  }

  /**
   * Refreshes the menu now and queues the show call on the Swing event thread. The invoker and
   * position are copied into the Runnable, so a later call that overwrites the fields doesn't move
   * a pending popup.
   */
  public void showIt(Component invoker,
                     int x,
                     int y) {

    this.invoker = invoker;
    this.x = x;
    this.y = y;
    final JPopupMenu popupMenu = getPopupMenu();
    try {
      SwingUtilities.invokeLater(new Runnable() {
        private final JPopupMenu shownMenu;
        private final Component componentInvoker;
        private final int xPos;
        private final int yPos;
        private final SpellCheckContextMenu outer;

        public void run() {
          shownMenu.show(componentInvoker, xPos, yPos);
        }

        {
          outer = SpellCheckContextMenu.this;
          shownMenu = popupMenu;
          componentInvoker = invoker;
          xPos = x;
          yPos = y;
        }
      });
    }
    catch (Exception e) {
      System.err.println("Exception in showIt :" + e);
    }
  }


  /**
   * Get the popup, creating it on first use, and refresh its spelling
   * suggestion items.
   * @return the popup
   */
  protected JPopupMenu getPopupMenu() {
    // The base menu is built only on first use or after localeChanged clears it; the spelling
    // entries are refreshed on every call.
    if (menu == null) {
      // Fetch the map with all the commands
      Hashtable commandsAndKeystrokes[] =
          XMLEditor.getInstance().createCommandsAndKeystrokes();
      Hashtable commands = commandsAndKeystrokes[0];
      Hashtable keystrokes = commandsAndKeystrokes[1];

      if (menuItems == null) {
        menuItems = new Hashtable();
      }
      else {
        menuItems.clear();
      }
      menu = new DebugResources(commands, menuItems, keystrokes).
          createPopupMenu("edit-selection-popup");
    }
    // Removal comes first and resets the counters; the add methods insert from index 0 and set the
    // counters only for what they add.
    removeSpellCheckItems(menu);
    if (XmlEditorSettings.getInstance().
        getPropertyAsBoolean("spellchecker.enabled")) {
      if (XmlEditorSettings.getInstance().
          getPropertyAsBoolean("spellchecker.show_suggestions_contextmenu")) {
        addSpellCheckItem(menu);
      }
    }
    return menu;
  }

  public void removeSpellCheckItems(JPopupMenu menu) {
    // Example with 3 suggestions and 2 user lexicons: suggestions sit at 0-2, a separator at 3,
    // Ignore all at 4, lexicon items at 5-6 and a separator at 7, so this method removes 3 + 3 + 2
    // = 8 entries. Every removal takes index 0, so only the totals matter, not which branch
    // removes which entry.
    if (nbSuggestions > 0) {
      // Remove the two separators and the "Ignore all" item
      menu.remove(0);
      menu.remove(0);
      menu.remove(0);
    }
    else if (noSuggestionSeparator) {
      // Remove the separator under the dictionary items
      menu.remove(0);
    }
    for (int i = 0; i < nbSuggestions; i++) {
      menu.remove(0);
    }
    for (int i = 0; i < nbUserDictionaries; i++) {
      menu.remove(0);
    }
    if (doubledWord) {
      // Remove the double word suppression item
      menu.remove(0);
      // and its separator
      menu.remove(0);
    }
    // Reset so that a second call removes nothing more.
    nbSuggestions = 0;
    nbUserDictionaries = 0;
    doubledWord = false;
    noSuggestionSeparator = false;
  }

  /**
   * Adds items for the error at the caret; any exception ends item building, takes off the items
   * added so far, and the popup is shown without them.
   */
  public void addSpellCheckItem(JPopupMenu menu) {
    // Get the currently active editing pane
    TextEditorComponent currentEditingPane =
        XMLEditor.getInstance().getCurrentEditingPane();
    final XMLEditorPane pane = (XMLEditorPane) currentEditingPane;

    final EditorDocument2 editorDoc =
        (EditorDocument2) (currentEditingPane.getXmlDocument());

    // Count before any insert; the catch block removes from the top until the menu is back to this
    // size.
    final int itemsBefore = menu.getComponentCount();
    try {
      // This local holds the requested maximum and shadows the field, which is set below from the
      // number of suggestions actually found.
      int nbSuggestions = XmlEditorSettings.getInstance().
          getPropertyAsInt("spellchecker.nb.suggestions");
      SuggestionSet suggestions = new SuggestionSet(nbSuggestions);
      int currentOffset = pane.getCaretPosition();
      // An exception from modelToView or from reading r ends in the catch block before anything is
      // inserted.
      Rectangle r = pane.modelToView(currentOffset);

      final int y2 = r.y + (r.height/2);

      final SpellingError wordWithErrorTypo =  pane.getWordWithErrorTypo(currentOffset);
      // Error type 2 is handled as a doubled word and type 1 as a misspelling; any other type, or
      // no error at the caret, adds nothing.
      if (
        (wordWithErrorTypo != null) &&
        // doubled word
        (wordWithErrorTypo.getErrorType() == 2)
        ) {
        addSuppressedDoubleWordItem(menu, wordWithErrorTypo);
        // When called from getPopupMenu, nbUserDictionaries has just been reset to 0, so this
        // separator lands at index 1, under the item inserted at 0.
        menu.insert(new JSeparator(), nbUserDictionaries + 1);
        return;
      }
      else {
        if (
            (wordWithErrorTypo != null) &&
            // misspelled word
            (wordWithErrorTypo.getErrorType() == 1)
            ) {
          ConfiguredSpellingSession sightings = editorDoc.getSpellingChecker();
          sightings.suggest(wordWithErrorTypo.getWord(),
                            nbSuggestions,
                            sightings.getWordComparator(),
                            suggestions);
          // Stores the real count, which drives the insert positions below and the later removal.
          this.nbSuggestions = suggestions.size();
          for (int i = 0; i < suggestions.size(); i++) {
            JMenuItem item = new JMenuItem(suggestions.wordAt(i));
            final String word = suggestions.wordAt(i);
            item.addActionListener(new ActionListener() {
              private final SpellCheckContextMenu outer;
              private final SpellingError spellingError;
              private final EditorDocument2 document;
              private final String suggestion;

              public void actionPerformed(ActionEvent ae) {
                // Uses the start and end the error had when the menu was built; a
                // BadLocationException ends in the empty catch.
                int spellingErrorOffset = spellingError.start;
                int spellingErrorLength = spellingError.end - spellingError.start;
                try {
                  // Here the word with errors will be replaced by the selected suggestion
                  document.replace(spellingErrorOffset,
                                 spellingErrorLength,
                                 suggestion,
                                 null);
                }
                catch (BadLocationException bl){
                }
              }

              {
                outer = SpellCheckContextMenu.this;
                spellingError = wordWithErrorTypo;
                document = editorDoc;
                suggestion = word;
              }
            });
            menu.insert(item, i);
          } // for
          JMenuItem ignoreAll =
              new JMenuItem(ResourceManager.getResourceString("spellchecker.ignore.all"));
          final String word = wordWithErrorTypo.getWord();
          // Ignore all is built for every misspelling but inserted only when there is at least one
          // suggestion.
          ignoreAll.addActionListener(new IgnoreAllListener(this, sightings, word, pane));


          if (this.nbSuggestions > 0) {
            // insere une ligne de separation
            menu.insert(new JSeparator(), this.nbSuggestions);
            // insere l'entree "Ignore all"
            menu.insert(ignoreAll, this.nbSuggestions + 1);

          }
          // Lexicons are read from the settings UserLexicon1, UserLexicon2 and so on. A value
          // without a comma makes indexOf return -1, and substring then throws, sending the whole
          // build to the catch block.
          nbUserDictionaries = XmlEditorSettings.getInstance().
              getPropertyAsInt("spellchecker.nb.user.lexicons");
          for (int i = 0; i < nbUserDictionaries; i++) {
            String lexicon_ =
                XmlEditorSettings.getInstance().
                getPropertyAsString("UserLexicon" + new Integer(i + 1));
            // Example on a platform whose separator is "/": the value "/home/u/my.tlx,1" gives
            // path "/home/u/my.tlx", lexiconName "my.tlx,1" and the label suffix "my.tlx".
            String path = lexicon_.substring(0, lexicon_.indexOf(","));
            String lexiconName =
                lexicon_.substring(lexicon_.lastIndexOf(System.getProperty("file.separator")) +
                                   1);
            JMenuItem addToMyDictItem =
                new JMenuItem(ResourceManager.getResourceString("spellchecker.add.in.dictionary") +
                              " " +
                              lexiconName.
                              substring(0, lexiconName.indexOf(",")));
            addToMyDictItem.addActionListener(new AddToDictionaryListener(this,
                sightings, word, path, pane));

            // With suggestions, the lexicon items follow the separator and Ignore all, starting at
            // nbSuggestions + 2; without suggestions they start at index 0.
            if ((this.nbSuggestions) > 0) {
              menu.insert(addToMyDictItem, this.nbSuggestions + i + 2);
            }
            else {
              menu.insert(addToMyDictItem, i);
            }
          }
          if (this.nbSuggestions > 0) {
            // insere une ligne de separation
            menu.insert(new JSeparator(), this.nbSuggestions + nbUserDictionaries + 2);
          }
          else {
            // Without suggestions, the only separator sits under the lexicon items, and this flag
            // makes removeSpellCheckItems take one more entry.
            menu.insert(new JSeparator(), nbUserDictionaries);
            noSuggestionSeparator = true;
          }
        } // if misspelled
      }
    }
    catch (Exception e) {
      System.err.println("Exception in addSpellCheckItem :" + e);
      // Items added before the failure are taken off so the counts match the popup again.
      while (menu.getComponentCount() > itemsBefore) {
        menu.remove(0);
      }
      nbSuggestions = 0;
      nbUserDictionaries = 0;
      doubledWord = false;
      noSuggestionSeparator = false;
    }
  }

  public void addSuppressedDoubleWordItem(JPopupMenu menu, final SpellingError
                                          spellingError) {
    // Get the currently active editing pane
    TextEditorComponent currentEditingPane =
        XMLEditor.getInstance().getCurrentEditingPane();
    final XMLEditorPane
        pane = (XMLEditorPane) currentEditingPane;

    final EditorDocument2 editorDoc =
        (EditorDocument2) (currentEditingPane.getXmlDocument());

    // Set before inserting, so removeSpellCheckItems takes off this item and the separator the
    // caller adds under it.
    doubledWord = true;

    JMenuItem replaceDoubledWord =
        new JMenuItem(ResourceManager.getResourceString("spellchecker.remove.doubled.word"));
    replaceDoubledWord.addActionListener(new ActionListener() {
      private final SpellingError doubledWordError;
      private final EditorDocument2 document;
      private final SpellCheckContextMenu outer;

      public void actionPerformed(ActionEvent ae) {
        // Removes the span recorded when the menu was built; a BadLocationException is only
        // printed.
        int spellingErrorOffset = doubledWordError.start;
        int spellingErrorLength = doubledWordError.end - doubledWordError.start;
        try {
          // Here the doubled word is removed from the document
          document.remove(spellingErrorOffset, spellingErrorLength);
        }
        catch (BadLocationException bl) {
          System.err.println(bl);
        }
      }

      {
        outer = SpellCheckContextMenu.this;
        doubledWordError = spellingError;
        document = editorDoc;
      }
    });
    menu.insert(replaceDoubledWord, 0);
  }

  protected int nbSuggestions = 0;
  protected int nbUserDictionaries = 0;
  protected boolean doubledWord = false;
  protected boolean noSuggestionSeparator = false;

  /**
   * Nulling menu discards its spelling entries along with it, so the counters are reset too;
   * otherwise removeSpellCheckItems would take entries off the top of the freshly built menu.
   */
  public void localeChanged(LocaleEvent localeEvent) {
    // Remove the current menu
    menu = null;
    nbSuggestions = 0;
    nbUserDictionaries = 0;
    doubledWord = false;
    noSuggestionSeparator = false;
    // The getPopupMenu method will recreate a new menu
    // with the correct localized strings
  }

  public void setLocalizedResources() {
  }

  /**
   * Called before changing the UI to a new look and feel.
   */
  public void beforeLAFAction() {
  }

  /**
   * Called after changing the UI to a new look and feel. Updates the
   * hierarchy of the menu.
   */
  public void afterLAFAction() {
    if (menu != null) {
      SwingUtilities.updateComponentTreeUI(menu);
    }
  }

  /**
   * Add a menu item to the popup menu.
   */
  public void addPluginMenuItem(JMenuItem menuItem) {
    if (menuItem == null) {
      return;
    }
    // Goes through getPopupMenu, which creates the menu if needed and refreshes the spelling
    // entries. The item is appended at the end, below the entries taken from the top.
    getPopupMenu().add(menuItem);
  }

  /**
   * Remove a menu item from the popup menu.
   */
  public void removePluginMenuItem(JMenuItem menuItem) {
    if (menuItem == null) {
      return;
    }
    JPopupMenu pluginsMenu = getPopupMenu();
    // getComponentIndex returns -1 when the item isn't in the menu, and then nothing is removed.
    int itemIndex = pluginsMenu.getComponentIndex(menuItem);
    if (itemIndex != -1) {
      pluginsMenu.remove(itemIndex);
    }
  }

}
