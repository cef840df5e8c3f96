/*
 * A non-modal Swing dialog that runs a spelling session over a range of the current XML editor
 * pane and lets the user settle each problem word in turn. The constructor lays out the controls
 * and routes the buttons and a one-shot timer through a single listener. initialize binds a word
 * parser to the range and loads the document's spelling session and user lexicons. Showing the
 * dialog starts the timer, whose tick calls runChecker: it applies automatic replacements, stops
 * on the next problem word, fills the fields and calls updateButtons. The Ignore, Change and Add
 * handlers act on that word and call runChecker again, until the end of the text disposes the
 * dialog.
 */
package com.zalbenix.xmleditor.spellingchecker;

import com.zalbenix.text.XmlContentWordParser;
import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.EditorDocument2;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.MemTextLexicon;
import com.wintertree.ssce.SuggestionSet;
import com.wintertree.ssce.WordParser;
import com.wintertree.util.MessageBox;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Timer;

public class SpellCheckerDialog extends javax.swing.JDialog
{
    /**
     * Starting suggestion limit for each new problem word. initialize sets it to 10, and
     * updateButtons copies it into suggestionLimit whenever the word field no longer matches
     * previousWord.
     */
    public int suggestionBase;
    
    /**
     * Set true only by onCancel and reset by initialize.
     */
    protected boolean  cancelled;
    protected boolean  checkOnOpen = true;
    
    /**
     * Word parser over the checked range. Its cursor marks the current word that replace, delete,
     * highlight and nextWord act on, so every handler depends on it still sitting on the word
     * shown in wordField.
     */
    protected WordParser spellCursor;
    /**
     * Spelling session taken from the edited document. It supplies check, suggest, the lexicon
     * arrays and the option flags.
     */
    protected ConfiguredSpellingSession spellChecker;
    
    /**
     * True while the current problem is a doubled word. It turns Change into Delete and disables
     * the replacement field, Ignore All, Change All, Add and Suggest.
     */
    private boolean deleteMode;
    
    /**
     * Value passed to suggest by fillSuggestions. onSuggest raises it by 10 per click, and
     * updateButtons disables Suggest once it reaches 100.
     */
    private int suggestionLimit;
    
    DefaultListModel suggestionModel;
    /**
     * Word field text at the last Suggest click. While the two still match, updateButtons keeps
     * the raised suggestionLimit instead of resetting it.
     */
    private String previousWord;
    
    /**
     * Caret position captured by initialize and restored by onCancel.
     */
    private int savedCaretPosition = 0;

    /**
     * One-shot 250 ms timer that setVisible starts; its tick triggers the check through SymAction.
     */
    private Timer delayTimer;
    
    // File names of the user dictionaries shown in the UI
    Vector lexiconFileNames;
    
    /**
     * When true, runChecker and the replace and delete helpers print a trace to standard output.
     */
    public static boolean debug = false;
    
    boolean skipCheck = false;
    
    /**
     * The controls below are placed by the constructor on one grid: labels, fields and lists in
     * columns 0 to 1, buttons stacked in column 2.
     */
    javax.swing.JLabel problemLabel = new javax.swing.JLabel();
	javax.swing.JTextField wordField = new javax.swing.JTextField();
	javax.swing.JLabel suggestionLabel = new javax.swing.JLabel();
	javax.swing.JLabel addWordsLabel = new javax.swing.JLabel();
	javax.swing.JButton ignoreButton = new javax.swing.JButton();
	javax.swing.JButton ignoreAllButton = new javax.swing.JButton();
	javax.swing.JButton changeButton = new javax.swing.JButton();
	javax.swing.JButton changeAllButton = new javax.swing.JButton();
	javax.swing.JButton suggestButton = new javax.swing.JButton();
	javax.swing.JButton addButton = new javax.swing.JButton();
	javax.swing.JButton cancelButton = new javax.swing.JButton();
	javax.swing.JLabel changeToLabel = new javax.swing.JLabel();
	javax.swing.JTextField replacementField = new javax.swing.JTextField();
	javax.swing.JScrollPane suggestionScrollPane = new javax.swing.JScrollPane();
	javax.swing.JList suggestionList = new javax.swing.JList();
    javax.swing.JScrollPane userDictScrollPane = new javax.swing.JScrollPane();
    javax.swing.JList userDictList = new javax.swing.JList();
    
    public SpellCheckerDialog(java.awt.Frame parent)
    {
        // Passes start 0 and end -1 unchanged to the word parser through initialize.
        this(parent, 0, -1);
    }
    
    public SpellCheckerDialog(java.awt.Frame parent, int start, int end)
    {
        // The false modal flag leaves the editor usable while the dialog is open.
        super(parent, false);
        java.awt.GridBagLayout gridBagLayout1 = new java.awt.GridBagLayout();
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();

		// A single constraints object is reused for every component. GridBagLayout.setConstraints
		// stores a copy, so changing the fields afterwards does not affect components already
		// added.
		gridBagConstraints1.insets.top=5;
		gridBagConstraints1.insets.bottom=5;
		gridBagConstraints1.insets.left=5;
		gridBagConstraints1.insets.right=5;

		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 1;
		// Width 2 makes the labels and fields in the left part span columns 0 and 1.
		gridBagConstraints1.gridwidth = 2;
		getContentPane().setLayout(gridBagLayout1);
		// The override of setVisible touches delayTimer only when its argument is true, so calling
		// it here, before the timer exists, does not fail.
		setVisible(false);
		gridBagLayout1.setConstraints(problemLabel, gridBagConstraints1);
		getContentPane().add(problemLabel);
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridheight = 1;
		gridBagLayout1.setConstraints(wordField, gridBagConstraints1);
		getContentPane().add(wordField);
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.gridheight = 1;
		gridBagLayout1.setConstraints(suggestionLabel, gridBagConstraints1);
		getContentPane().add(suggestionLabel);
		gridBagConstraints1.gridy = 8;
		gridBagConstraints1.gridheight = 1;
		gridBagLayout1.setConstraints(addWordsLabel, gridBagConstraints1);
		getContentPane().add(addWordsLabel);
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 1;
		// The seven buttons go in column 2, one cell each, in rows 0 to 6.
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 2;
		ignoreButton.setActionCommand("Ignore");
		gridBagLayout1.setConstraints(ignoreButton, gridBagConstraints1);
		getContentPane().add(ignoreButton);
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 2;
		ignoreAllButton.setActionCommand("Ignore All");
		gridBagLayout1.setConstraints(ignoreAllButton, gridBagConstraints1);
		getContentPane().add(ignoreAllButton);
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 2;
		changeButton.setActionCommand("Change");
		gridBagLayout1.setConstraints(changeButton, gridBagConstraints1);
		getContentPane().add(changeButton);
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 2;
		changeAllButton.setActionCommand("Change All");
		gridBagLayout1.setConstraints(changeAllButton, gridBagConstraints1);
		getContentPane().add(changeAllButton);
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 2;
		suggestButton.setActionCommand("Suggest");
		gridBagLayout1.setConstraints(suggestButton, gridBagConstraints1);
		getContentPane().add(suggestButton);
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 2;
		addButton.setActionCommand("Add");
		gridBagLayout1.setConstraints(addButton, gridBagConstraints1);
		getContentPane().add(addButton);
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 2;
		cancelButton.setActionCommand("Cancel");
		gridBagLayout1.setConstraints(cancelButton, gridBagConstraints1);
		getContentPane().add(cancelButton);
		// Returns to column 0 for the Change to label in row 2. gridwidth is still 1 here until
		// the next line sets it back to 2.
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridheight = 1;
		gridBagLayout1.setConstraints(changeToLabel, gridBagConstraints1);
		getContentPane().add(changeToLabel);
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.gridheight = 1;
		gridBagLayout1.setConstraints(replacementField, gridBagConstraints1);
		getContentPane().add(replacementField);
		gridBagConstraints1.gridy = 5;
		// The suggestion list takes rows 5 to 7.
		gridBagConstraints1.gridheight = 3;
		suggestionScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		suggestionScrollPane.setOpaque(true);
		gridBagLayout1.setConstraints(suggestionScrollPane, gridBagConstraints1);
		getContentPane().add(suggestionScrollPane);
		suggestionList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		suggestionScrollPane.getViewport().add(suggestionList);
        // The weights are set only from this point, so the user dictionary pane in rows 9 to 11 is
        // the one component given a share of the extra space.
        gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.gridy = 9;
		gridBagConstraints1.weighty = 2.0;
		gridBagConstraints1.gridheight = 3;
        
        userDictScrollPane.setOpaque(true);
		gridBagLayout1.setConstraints(userDictScrollPane, gridBagConstraints1);
		getContentPane().add(userDictScrollPane);
        userDictList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        userDictList.setVisibleRowCount(4);
        userDictScrollPane.getViewport().add(userDictList);
        
        // One listener serves all buttons and the delay timer; SymAction tells them apart by event
        // source.
        SymAction lSymAction = new SymAction();
		ignoreButton.addActionListener(lSymAction);
		ignoreAllButton.addActionListener(lSymAction);
		changeButton.addActionListener(lSymAction);
		changeAllButton.addActionListener(lSymAction);
		suggestButton.addActionListener(lSymAction);
		addButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
        
        SymListSelection lSymListSelection = new SymListSelection();
        suggestionList.addListSelectionListener(lSymListSelection);
        
        suggestionModel = new DefaultListModel();
        suggestionList.setModel(suggestionModel);
        
        // The timer fires into the same listener, which recognizes it through getDelayTimer.
        delayTimer = new Timer(250, lSymAction);
        delayTimer.setRepeats(false);
        
        // Labels are localized before initialize calls pack, so the packed size accounts for the
        // real texts.
        localize();
        initialize(start, end);
    }
    
    public void localize()
    {
    	// Sets the title, label texts and tooltips from resource keys. runChecker and
    	// updateButtons later write fixed English texts into problemLabel and changeButton over
    	// these.
    	setTitle(ResourceManager.getResourceString("spellchecker.title"));
        problemLabel.setText(ResourceManager.getResourceString("spellchecker.not.in.dictionary"));
        wordField.setToolTipText(ResourceManager.getResourceString("spellchecker.not.in.dictionary.tooltip"));
        suggestionLabel.setText(ResourceManager.getResourceString("spellchecker.suggestion"));
        addWordsLabel.setText(ResourceManager.getResourceString("spellchecker.add.words.to"));
	    ignoreButton.setText(ResourceManager.getResourceString("spellchecker.ignore"));
		ignoreAllButton.setText(ResourceManager.getResourceString("spellchecker.ignore.all"));
        ignoreButton.setToolTipText(ResourceManager.getResourceString("spellchecker.ignore.tooltip"));
        ignoreAllButton.setToolTipText(ResourceManager.getResourceString("spellchecker.ignore.all.tooltip"));
		changeButton.setText(ResourceManager.getResourceString("spellchecker.change"));
        changeButton.setToolTipText(ResourceManager.getResourceString("spellchecker.change.tooltip"));
		changeAllButton.setText(ResourceManager.getResourceString("spellchecker.change.all"));
        changeAllButton.setToolTipText(ResourceManager.getResourceString("spellchecker.change.all.tooltip"));
		suggestButton.setText(ResourceManager.getResourceString("spellchecker.suggest"));
        suggestButton.setToolTipText(ResourceManager.getResourceString("spellchecker.suggest.tooltip"));
		addButton.setText(ResourceManager.getResourceString("spellchecker.add.in.dictionary"));
        addButton.setToolTipText(ResourceManager.getResourceString("spellchecker.add.in.dictionary.tooltip"));
		cancelButton.setText(ResourceManager.getResourceString("spellchecker.cancel"));
        cancelButton.setToolTipText(ResourceManager.getResourceString("spellchecker.cancel.tooltip"));
		changeToLabel.setText(ResourceManager.getResourceString("spellchecker.change.to"));
        replacementField.setToolTipText(ResourceManager.getResourceString("spellchecker.change.to.tooltip"));
		suggestionList.setToolTipText(ResourceManager.getResourceString("spellchecker.suggestion.tooltip"));
        userDictList.setToolTipText(ResourceManager.getResourceString("spellchecker.user.dictionary.tooltip"));
    }
    
    protected void initialize(int start, int end)
    {
        // Resets the per-run state so each check starts with no deletion pending and
        // suggestionBase at 10.
        cancelled = false;
        deleteMode = false;
        suggestionBase = 10;
        suggestionLimit = 0;
        
        EditorDocument2 doc;
        
    	XMLEditor.getInstance();
        XMLEditorPane textPane = XMLEditor.getCurrentEditorPane();
        
    	// The parser reads words of the current editor pane between start and end. The document
    	// must be an EditorDocument2, otherwise the cast on the next line throws
    	// ClassCastException.
    	spellCursor = new XmlContentWordParser(textPane, start, end);
        doc = (EditorDocument2) textPane.getXmlDocument();
        spellChecker = doc.getSpellingChecker();
        
        int i;
        
        // Put user dictionary filenames in a List in the UI
        lexiconFileNames = new Vector();
     	// These file names are what findFileLexicon later matches against getLexicons by equals.
     	// Adding a word therefore works only for a user lexicon that also appears in that array.
     	FileTextLexicon[] userLexicons = spellChecker.getUserLexicons();
     	for (i = 0; i < userLexicons.length; i++) {
     		lexiconFileNames.addElement(userLexicons[i].getFileName());
     	}
        userDictList.setListData(lexiconFileNames);
        
        // Make the first item the default
        if (userDictList.getModel().getSize() > 0)
        {
        	// Preselecting the first dictionary gives Add a target without a user choice.
        	userDictList.setSelectedIndex(0);
        }
        
        // Places the parser at the range start so the first check begins there.
        spellCursor.setCursor(start); // set the cursor
        // Saved after the parser is created so Cancel can undo caret moves made while words are
        // highlighted.
        savedCaretPosition = textPane.getCaretPosition();
        pack();
    }
    
    // Handles extra window positioning up front and also
    	// ensure that check is run whenever window is opened
    public void setVisible(boolean b)
    {
    	if(b)
    	{
    		setLocation(50,50);	
            delayTimer.start();
    	}
        super.setVisible(b);
    }
    
    protected void setBusy(boolean busy)
    {
        // Callers pair true and false around the blocking check and suggest calls.
        if(busy)
        {
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        }
        else
        {
    	    setCursor(java.awt.Cursor.getDefaultCursor());
        }
    }


    protected void replaceCurrentWord()
    {
		if (debug) {
			System.out.println("replacing " + spellCursor.getWord() + " with "
					+ replacementField.getText());
		}
    	// Reads the replacement from the field, so callers must set replacementField first, as the
    	// automatic path in runChecker does.
    	spellCursor.replaceWord(replacementField.getText());
    }
    
    protected void deleteCurrentWord()
    {
		if (debug) {
			System.out.println("deleting " + spellCursor.getWord());
		}
        // The buffer passed to deleteWord is discarded after the call.
        StringBuffer replWord = new StringBuffer();
        spellCursor.deleteWord(replWord);
    }

    protected FileTextLexicon findFileLexicon(String fileName)
    {
     	// Linear search of the session lexicons for the first FileTextLexicon whose file name
     	// equals fileName. Returns null if the array is null or nothing matches.
     	Lexicon[] lexicons = spellChecker.getLexicons();
        if(lexicons == null)
    	{
    	    return null;
    	}
        
        for(int lexiconLoop = 0; lexiconLoop < lexicons.length; lexiconLoop++)
        {
            if(lexicons[lexiconLoop] instanceof FileTextLexicon)
            {
                FileTextLexicon lex = (FileTextLexicon) lexicons[lexiconLoop];
                if(lex.getFileName().equals(fileName))
                {
                    return lex;
                }
            }
	    }
        return null;
    }
    
    /**
     * Fills the suggestion list for the text in wordField rather than the parser's word, so a word
     * edited in the field gets suggestions for the edited form. Returns the number of suggestions
     * and replaces any earlier list contents.
     */
    protected int fillSuggestions()
    {
        SuggestionSet suggestions = new SuggestionSet(16);
        int size;
        int i;
        
        setBusy(true);
        // suggestionLimit is the value that grows by 10 with each Suggest click.
        spellChecker.suggest(wordField.getText(), suggestionLimit, spellChecker.getWordComparator(), suggestions);
        suggestionModel.clear();
        size = suggestions.size();
        for(i=0;i<size;i++)
        {
            suggestionModel.addElement(suggestions.wordAt(i));

        }
        setBusy(false);
        return size;
    }
    
    /**
     * Returns the first in-memory lexicon in the session, or null. Ignore All and Change All are
     * enabled only when one exists.
     */
    protected MemTextLexicon getMemTextLexicon()
    {
        Lexicon[] lexicons;
        int i;
    
     	lexicons = spellChecker.getLexicons();
	    if(lexicons == null)
        {
    	    return null;
        }

	    for(i = 0; i < lexicons.length; i++)
        {
            if(lexicons[i] instanceof MemTextLexicon)
            {
		        MemTextLexicon ret = (MemTextLexicon) lexicons[i];
                return ret;
            }
        }
	return null;
    }
    
    /**
     * Advances to the next word that needs the user and shows it. Returns false after disposing
     * the dialog at the end of the text, true otherwise.
     */
    protected boolean runChecker()
    {
        int check;
        Vector corrections;
        StringBuffer replWord;
        
        corrections = new Vector();
        
        // Clears the previous problem's display before checking further.
        wordField.setText("");
        replacementField.setText("");
        suggestionModel.clear();
	
        // Fixed English text overwrites the localized label from localize.
        changeButton.setText("Change");
        deleteMode = false;
        
        // Clearing previousWord makes the updateButtons call that follows the next problem word
        // see that word as new and reset suggestionLimit to suggestionBase.
        previousWord = "";
        // With the word field empty, this call leaves Suggest disabled until a problem word is
        // shown.
        updateButtons();
        
        replWord   = new StringBuffer();

        // Starting at -1 with length 0 gives an empty range, so the first automatic replacement
        // never counts as a repeat.
        int lastRepCursor = -1;
        int lastRepLength = 0;
        int repeats = 0;
        
        int MAX_REPS = 5;
        // A repetitive data loop comes if you replace a word with the same
        // substring. We don't want to beat a dead horse, so if we detect this
        // state, we just skip the word. This condition can happen when the
        // substring contains a matching word.

        do
        {
            setBusy(true);
            // The result is a set of bit flags; replWord receives the session's proposed
            // replacement. The loop repeats only while the automatic-replacement bit is set.
            check = spellChecker.check(spellCursor, replWord);
            setBusy(false);

            if (debug) {
				System.out
						.println("runChecker: check result: "
								+ check
								+ " word: "
								+ (spellCursor.hasMoreElements() ? spellCursor
										.getWord() : "(none)") + " replWord: "
								+ replWord.toString());
            }

            // word is to be replaced automatically
            if((check & 0x1) != 0)
            {
            	// Example: a replacement made at cursor 40 with a 6-character replacement covers
            	// 40 to 45. A new automatic hit at 42 counts as a repeat; one at 46 resets the
            	// count.
            	int curRepCursor = this.spellCursor.getCursor();
            	
            	// Check that we are not repeating the last substitution
            	if(curRepCursor >= lastRepCursor && curRepCursor < lastRepCursor + lastRepLength) {
            		repeats += 1;
            	} else {
            		repeats = 0;
            	}
            	
            	// After five consecutive repeats the word is skipped without replacing it.
            	// lastRepCursor stays unchanged, so the same range keeps being watched.
            	if(repeats >= MAX_REPS) {
            		this.spellCursor.nextWord();
            	}
            	else {
            		// The fields are filled before replaceCurrentWord, because that method reads
            		// the replacement from replacementField.
            		wordField.setText(spellCursor.getWord());
            		replacementField.setText(replWord.toString());
            		replaceCurrentWord();
            		
            		// The cursor and the new text's length define the range used by the repeat
            		// test on the next pass.
            		lastRepCursor = curRepCursor;
            		lastRepLength = replWord.length();
            		spellCursor.nextWord();
            	}
            }
		} while ((check & 0x1) != 0);
        
        // end of text reached: the check is over and the dialog closes
        if ((check & 0x8) != 0) {
            // End of text: the dialog closes without the user confirming.
            dispose();
            return false;
        }
    
        // We want to highlight this word rather than replace it since we have an
        // interactive suggestion process so we really should delay doing any
        // replacement until later in the temporal slice. Since the SpellChecker
        // returns no indication of that, we use a WordParser API.
        spellCursor.highlightWord();
        
        // The branches test the bits in this fixed order and only the first match is shown. For
        // example, a result with both 0x4 and 0x10 set is shown as a doubled word. If none of
        // these bits is set, the fields stay empty from the reset above.
        if ((check & 0x2) != 0) {
            problemLabel.setText("Consider changing:");
            wordField.setText(spellCursor.getWord());
            // In this case the session's replacement stays in the field; suggestions are only
            // listed, not copied over it.
            replacementField.setText(replWord.toString());
            suggestionLimit = suggestionBase;
            fillSuggestions();
            updateButtons();
            
        } else if ((check & 0x80) != 0) {
            problemLabel.setText("Capitalization:");
            wordField.setText(spellCursor.getWord());
            replacementField.setText(replWord.toString());
            updateButtons();

        } else if ((check & 0x4) != 0) {
            problemLabel.setText("Doubled word:");
            wordField.setText(spellCursor.getWord());
            // A doubled word has no replacement; deleteMode switches the Change button to delete
            // the word.
            replacementField.setText("");
            deleteMode = true;
            updateButtons();

        } else if ((check & 0x20) != 0) {
            problemLabel.setText("Mixed case:");
            wordField.setText(spellCursor.getWord());
            replacementField.setText(replWord.toString());
            updateButtons();

        } else if ((check & 0x40) != 0) {
            problemLabel.setText("Contains digits:");
            wordField.setText(spellCursor.getWord());
            replacementField.setText(replWord.toString());
            updateButtons();
            
        } else if ((check & 0x10) != 0) {
            problemLabel.setText("Not in dictionary:");
            wordField.setText(spellCursor.getWord());
            replacementField.setText(replWord.toString());
            suggestionLimit = suggestionBase;
            // For an unknown word the top suggestion, when there is one, replaces the session's
            // proposed replacement in the field.
            if(fillSuggestions() > 0) {
                replacementField.setText((String)suggestionModel.getElementAt(0));
			}
            
            updateButtons();
        }
        
        return true;
    }
	
	/**
	 * Recomputes every control's enabled state from deleteMode, the lexicons, the dictionary list
	 * and the word field. It is called after each state change.
	 */
	protected void updateButtons()
    {
        // A new word restarts the suggestion limit. onSuggest sets previousWord to the current
        // word so its own call here keeps the raised limit.
        if( ! wordField.getText().equals(previousWord))
        {
            suggestionLimit = suggestionBase;
        }
        
        replacementField.setEnabled( ! deleteMode); // no replacement entered for doubled words
        
        ignoreButton.setEnabled(true);
        
        ignoreAllButton.setEnabled( ! deleteMode && getMemTextLexicon() != null);
        
        if(deleteMode) 
        {
            changeButton.setText("Delete");            
        } 
        else 
        {
            changeButton.setText("Change");
        }
        changeButton.setEnabled(true);
        changeAllButton.setEnabled( ! deleteMode && getMemTextLexicon() != null);
        
        javax.swing.ListModel model = userDictList.getModel();
        addButton.setEnabled( ! deleteMode && model.getSize() > 0);
            
        // Example: starting at 10, Suggest clicks fetch suggestions at limits 10, 20 and so on up
        // to 90. The limit then becomes 100 and the button turns off.
        suggestButton.setEnabled( ! deleteMode && suggestionLimit < 100 && wordField.getText().length() > 0);
        
        cancelButton.setEnabled(true);
    }
    
    void onIgnore(java.awt.event.ActionEvent event)
    {
        // parser should already be on the current word
        spellCursor.nextWord();
        // The parser is moved past the word explicitly before checking again.
        runChecker();
        return;
    }
    
    void onIgnoreAll(java.awt.event.ActionEvent event)
    {
        MemTextLexicon memText;
        String test; 
        
        // Use the word edit field to allow a slightly different form of the
        // dictionary word.
        memText = getMemTextLexicon();
        test = wordField.getText();
        // With option 16384 set, the word is passed through stripPossessives before it is added.
        if(spellChecker.getOption(16384)) {
            test = spellChecker.stripPossessives(test);
        }
        try
        {
            // The word field text is added to the in-memory lexicon, so an edited form is what
            // gets added. Failures are ignored silently. The parser is not advanced, so runChecker
            // re-checks the same word with the new entry in place.
            memText.addWord(test);
        }
        catch(Exception e)
        {
        }
        runChecker();
        return;
    }
    
    void onChange(java.awt.event.ActionEvent event)
    {
        // replace the word
        // parser should currently be ON the word
        
        if(deleteMode) {
            // The parser is not advanced here; the next check begins at the parser position left
            // by the edit.
            deleteCurrentWord();
        } else {
            replaceCurrentWord();
        }
        
        runChecker();
        return;
    }
    
    // no cursor movement here. Maybe we should do an implied "Change"?
    void onChangeAll(java.awt.event.ActionEvent event)
    {
        MemTextLexicon memText;
        String test;
        
        // Only a real change is recorded. If the word and its replacement are equal, the word is
        // simply re-checked.
        if( ! wordField.getText().equals(replacementField.getText())) {
            memText = getMemTextLexicon();
            test    = wordField.getText();
            String test2   = replacementField.getText();

            if(spellChecker.getOption(16384)) {
                test  = spellChecker.stripPossessives(test);
                test2 = spellChecker.stripPossessives(test2);
            }
            
            // Stored with the entry together with the replacement word.
            int flags = 65;
            
            if(memText != null)
            {
                try
                {
                    // The current word is not replaced directly; runChecker re-checks it with the
                    // new in-memory entry present. A failure is reported in a message box.
                    memText.addWord(test, flags, test2);
                }
                catch(Exception e)
                {
                    MessageBox.createMessageBox(getTitle(), "Error saving word: " + e);
                }
            }

        }
        runChecker();
        return;
    }

    void onSuggest(java.awt.event.ActionEvent event)
    {
        // Progressive suggestion depth on each click.
        previousWord = wordField.getText();
        if(fillSuggestions() > 0)
        {
            // The top suggestion is copied into the field as the default replacement.
            replacementField.setText((String)suggestionModel.getElementAt(0));
        }
        suggestionLimit += 10;
        updateButtons();
        return;
    }

    // Adds the word to the user dictionary selected in the list.
    void onAddToUserDict(java.awt.event.ActionEvent event)
    {
    	if (userDictList.getModel().getSize() == 0)
        {
        	// TODO: Complain or add default user dictionary
    	}
    	
    	// With no selection, the first dictionary is used.
    	int selectedIndex = userDictList.getSelectedIndex();
    	if (selectedIndex < 0)
        {
        	selectedIndex = 0;
    	}

        // If no session lexicon has this file name, nothing is added, but the word is still
        // skipped below.
        FileTextLexicon lexicon = findFileLexicon((String) userDictList.getModel().getElementAt(selectedIndex));
        if(lexicon == null)
        {
            // Do nothing
        }
        else
        {

            // The word field text is added, with possessives stripped when option 16384 is set. A
            // failure is reported in a message box.
            String fileNameActual = wordField.getText();

            String test = fileNameActual;

            if(spellChecker.getOption(16384))
            {
                test = spellChecker.stripPossessives(test);
            }

            try
            {
                lexicon.addWord(test);
            }
            catch (Exception e)
            {
            	MessageBox.createMessageBox(getTitle(), "Error adding word to dictionary: " + e);
            }
        }
        // Unlike Ignore All, this handler advances the parser past the word before checking again.
        spellCursor.nextWord();
        runChecker();
        return;
    }

    void onCancel(java.awt.event.ActionEvent event)
    {
        // Marks the run as cancelled. Hiding here does not start the timer, since setVisible
        // starts it only when showing.
        cancelled = true;
        
        setVisible(false);
        
        // Set caret back to the initial caret position
        XMLEditor.getInstance();
        XMLEditorPane textPane = XMLEditor.getCurrentEditorPane();
        // Restores the caret saved by initialize before the dialog is disposed.
        textPane.setCaretPosition2(savedCaretPosition);
        
        dispose();
        return;
    }
    
    class SymAction implements java.awt.event.ActionListener {
        /**
         * Holds the enclosing dialog whose handlers the events are routed to.
         */
        private final SpellCheckerDialog user;
        
        SymAction() {
            user = SpellCheckerDialog.this;
        }
        
        public void actionPerformed(java.awt.event.ActionEvent event) {
            // Buttons are matched by identity against the dialog's fields; at most one handler
            // runs per event.
            Object object = event.getSource();

            if (object == user.ignoreButton) {
                user.onIgnore(event);
            } else if (object == user.ignoreAllButton) {
                user.onIgnoreAll(event);
            } else if (object == user.changeButton) {
                user.onChange(event);
            } else if (object == user.changeAllButton) {
                user.onChangeAll(event);
            } else if (object == user.suggestButton) {
                user.onSuggest(event);
            } else if (object == user.addButton) {
                user.onAddToUserDict(event); 
            } else if (object == user.cancelButton) {
                user.onCancel(event);
            }
            
            // Timer events are checked separately because their source is the Timer, not a button.
            if(object == SpellCheckerDialog.getDelayTimer(user))
            {   // from timer
                user.onTimer(event);
            }
        }
	}

    void onTimer(java.awt.event.ActionEvent event)
    {
        // Runs the check that setVisible scheduled, after the dialog has been shown.
        runChecker();
        return;
    }
    
    void onSuggestionSelected(javax.swing.event.ListSelectionEvent event)
    {
        // A cleared selection, such as when fillSuggestions clears the model, reports index -1 and
        // leaves the field untouched.
        int index = suggestionList.getSelectedIndex();
        if(index >= 0)
        {
            replacementField.setText(((String)suggestionModel.getElementAt(index)));
        }
    }

    /**
     * Gives SymAction access to the private timer so it can identify timer events.
     */
    static Timer getDelayTimer(SpellCheckerDialog dialog)
        { return dialog.delayTimer; }



    class SymListSelection  implements javax.swing.event.ListSelectionListener
    {
        
        private final SpellCheckerDialog user;
 
        SymListSelection()
        {
            user = SpellCheckerDialog.this;
        }
        
        /**
         * Forwards selection changes of the suggestion list to onSuggestionSelected; other sources
         * are ignored.
         */
        public void valueChanged(javax.swing.event.ListSelectionEvent listSelectionEvent)
        {
            Object jList = listSelectionEvent.getSource();
            if(jList == user.suggestionList)
            {
                user.onSuggestionSelected(listSelectionEvent);
            }
        }
    }
}
