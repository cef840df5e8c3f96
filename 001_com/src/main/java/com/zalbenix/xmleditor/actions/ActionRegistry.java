/*
 * Builds the editor's action objects once, when the class is loaded, and indexes them in a static
 * table by the value each holds under Action.NAME. It then hands them out by name or as a whole
 * array. An extra memory monitor action is added by class name when it can be obtained.
 * setActionsForState switches groups of these shared actions on and off for a numbered editor
 * state. Several states first apply another state and then override a few actions, so the order of
 * steps inside a case matters, and every name that method uses must be registered.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.JdkVersion;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;

/**
 * This class registers all the actions used in the GUI.
 */
public class ActionRegistry
{
	/**
	 * Source list for the lookup table; its order only decides insertion order, since every entry
	 * is re-keyed by name in the static block. The two ValidateOrParseSourceAction entries differ
	 * by their flag, which gives them the names "validatesource" and "parsesource" that
	 * setActionsForState toggles.
	 */
	private static final Action[] actions =
    {
		new DumpThreadInfoAction(),
		new ProcessXslAction(),
		new SearchAndReplaceAction(),      
	    new UndoAction(),
	    new RedoAction(),			
		new DebugDumpPositionAction( 0 ),
		new DebugDumpPositionAction( 1 ),
		new DebugDumpPositionAction( 2 ),			
		new DumpDomAction(),	
		new ToggleTreeAction(),
		new ToggleToolBarAction(),
		new ShowHelpAction(),  
		new SaveAction(),
		new CommitAction(),	
		new SaveAllAction(),	
		new PublishAction(),	
		new HelpAction(),	 
		new ShowElementHelpAction(), 
		new ViewSourceAction(),  
		new DocumentInfoAction(),		
		new BugReportAction(),
		new SaveAsAction(),
		new OpenAction(),
		new NewDocumentAction(),
		new ParserMessagesAction(),
        new BrokerTestAction(),
        new LoadCssAction(),
        new ShowInvalidLocationsAction(),
        new ShowIdLocationsAction(),
        new ShowNamespaceLocationsAction(),
        new DocumentPreferencesAction(),
		new PrintAction(),
		new ShowHistoryAction(),
		new FramesDefaultAction(), 
		new FramesWithAttributeDialogAction(), 
		new FramesWithAllDialogsAction(), 
		new DialogsRightLayoutAction(), 
		new AssociateFilesAction(),
		new PrintPreviewAction(),
		new EditNamespacesAction(),
		new EntitiesDialogAction(),
		new NotationsDialogAction(),
		new NoTagsViewAction(),
		new BoxedTagsViewAction(),
		new InlineTagsViewAction(),
	    new XPathDialogAction(),
		new CheckSpellingAction(),
		new ManageDictionaryAction(),
		new AutoSpellingAction(),
		new DisplaySpellCheckerOptionsAction(),
        new ViewLocalCopiesAction(),
        new ShowClipboardAction(),
        new ValidateOrParseSourceAction(true),
        new ValidateOrParseSourceAction(false)
	  
	};

	/**
	 * Shared by all callers for the life of the class. Keys are the Action.NAME strings, so
	 * lookups are case-sensitive: "Undo" and "Redo" are capitalised as UndoAction and RedoAction
	 * write them, while most other keys are lowercase.
	 */
	private static Hashtable actionsByName = new Hashtable();
	static {
		for(int i = 0; i < actions.length; i++) {
			// put overwrites an existing key, so if two actions share a name only the later one
			// stays reachable.
			actionsByName.put(actions[i].getValue(Action.NAME), actions[i]);
		}
        try
        {
            // The memory monitor action is obtained by class name through Encodings2.loadClass and
            // cast to Action. It is stored only when the result is not null, so the rest of the
            // registry does not depend on it.
            Action act = (Action)Encodings2.loadClass("com.zalbenix.xmleditor.actions.ShowMemoryMonitorAction");
            if ( act != null )
                actionsByName.put(act.getValue(Action.NAME), act);
        }
        catch ( Exception ex ) 
        {  
            // Any exception from the lookup or the cast is only printed, and class initialisation
            // continues with the actions already in the table.
            System.err.println("Harmless exception: " + ex);  
        }
	}

	/**
	 * Returns all actions of the editor.
	 */
	public static Action[] getActions() {
        // The array is sized from the table, not from actions, so it includes the memory monitor
        // action when present and holds one entry per distinct name. Its order follows Hashtable
        // enumeration and need not match the declaration order above.
        Action[] result = new Action[actionsByName.size()];
        int i = 0;
        for(Enumeration e = actionsByName.elements(); e.hasMoreElements(); ) {
            result[i++] = (Action)e.nextElement();
        }
		return result;
	}

	/**
	 * Returns the action with the given name.
	 */
	public static Action getAction(String name) {
		// Returns null for a name that was never registered; setActionsForState calls setEnabled
		// on the result directly, so an unregistered name there ends in a NullPointerException.
		Object value = actionsByName.get(name);
		if (value != null && value instanceof Action) {
			return (Action)value;
		}
		return null;
	}   

    /**
     * Enables or disables the actions for the given editor state;
     * some states start from the actions of another state.
     */
    public static void setActionsForState( int state )
    {
        // Each case either sets actions explicitly or first delegates to another state and then
        // adjusts the result. Delegation is short and has no cycles: 1 goes to 4, 6 and 8 go to 2,
        // 2 and 7 go to 3, and 9 and 10 go to 5, so the deepest chain is 8 to 2 to 3. Actions a
        // case does not mention keep whatever state they had before the call.
        switch( state )
        {
            // State 1 behaves exactly like state 4.
            case 1 :
                setActionsForState( 4 );
                break;
            case 2 :        
                // State 2 starts from everything state 3 enables and then enables the file,
                // location, preference and view actions again, so save and saveall are on before
                // state 6 turns them off.
                setActionsForState( 3 );                       
                getAction("open").setEnabled( true );
                getAction("new").setEnabled( true );
                getAction("save").setEnabled( true );
                getAction("saveall").setEnabled( true );
                getAction("saveas").setEnabled( true );
                getAction("viewsource").setEnabled( true );
                getAction("showinvalidlocations").setEnabled( true );
                getAction("showidlocations").setEnabled( true );
                getAction("shownamespacelocations").setEnabled( true );
                getAction("opendocumentpreferences").setEnabled( true );
           
				// Print, print preview and the XPath dialog are enabled only when
				// JdkVersion.atLeastJdk12() is true; otherwise they are left as they were, not
				// disabled.
				if (JdkVersion.atLeastJdk12())
				{	                	
                	getAction("printpreview").setEnabled( true );
                	getAction("print").setEnabled( true );
					getAction("xpathdialog").setEnabled( true );
				}               
                getAction("notagsview").setEnabled( true );
                getAction("boxedtagsview").setEnabled( true );
                getAction("inlinetagsview").setEnabled( true );                 
                break;
            case 3 :
                // State 3 enables the spelling and document actions along with the file, search,
                // view and dialog actions; it is the base for state 7 directly and for states 2, 6
                // and 8 through state 2.
                getAction("managedico").setEnabled( true );     
                getAction("displaydicooption").setEnabled( true );     
                getAction("managedico").setEnabled( true ); 
                getAction("autospelling").setEnabled( true ); 
                getAction("checkspelling").setEnabled(true);
                                                                
                getAction("documentinfo").setEnabled( true );
                getAction("open").setEnabled( true );
                getAction("new").setEnabled( true );
                getAction("save").setEnabled( true );
                getAction("saveas").setEnabled( true );
                getAction("saveall").setEnabled( true );
                getAction("publish").setEnabled( true );
                getAction("processxsl").setEnabled( true );
                getAction("searchandreplace").setEnabled( true );
                getAction("viewsource").setEnabled( true );
                getAction("showparsermessages").setEnabled( true );
                getAction("loadcss").setEnabled( true );
                getAction("showinvalidlocations").setEnabled( true );
                getAction("showidlocations").setEnabled( true );
                getAction("shownamespacelocations").setEnabled( true );
                getAction("opendocumentpreferences").setEnabled( true );
                getAction("editnamespaces").setEnabled( true );
                getAction("entitiesdialog").setEnabled( true );
                getAction("notationsdialog").setEnabled( true );
				if (JdkVersion.atLeastJdk12())
				{				
                    getAction("printpreview").setEnabled( true );
                    getAction("print").setEnabled( true );
					getAction("xpathdialog").setEnabled( true );
                }
                getAction("notagsview").setEnabled( true );
                getAction("boxedtagsview").setEnabled( true );
                getAction("inlinetagsview").setEnabled( true );                 
                getAction("showhistoryaction").setEnabled( true );               
                // source actions
                getAction("parsesource").setEnabled(false);
                getAction("validatesource").setEnabled(false);
                
				getAction("informaction").setEnabled(true);
                break;
            case 4 :
                // State 4 disables the document-dependent actions but keeps open, new, the frame
                // layout actions and the history action available. It is the only state that
                // touches commit and the four frame layout actions.
                getAction("checkspelling").setEnabled(false);   
                getAction("managedico").setEnabled( false );     
                getAction("autospelling").setEnabled( false );   
                getAction("documentinfo").setEnabled( false );
                getAction("open").setEnabled( true );
                getAction("new").setEnabled( true );
                getAction("save").setEnabled( false );
                getAction("commit").setEnabled( false );
                getAction("saveas").setEnabled( false );
                getAction("saveall").setEnabled( false );
                getAction("publish").setEnabled( false );
                getAction("processxsl").setEnabled( false );
                getAction("searchandreplace").setEnabled( false );
                getAction("viewsource").setEnabled( false );
                getAction("showparsermessages").setEnabled( false );
                getAction("loadcss").setEnabled( false );
                getAction("showinvalidlocations").setEnabled( false );
                getAction("showidlocations").setEnabled( false );
                getAction("shownamespacelocations").setEnabled( false );
                getAction("opendocumentpreferences").setEnabled( false );
                getAction("printpreview").setEnabled( false );           
                getAction("print").setEnabled( false );           
                getAction("notagsview").setEnabled( false );
                getAction("boxedtagsview").setEnabled( false );
                getAction("inlinetagsview").setEnabled( false );                      
				getAction("informaction").setEnabled(true);
                getAction("editnamespaces").setEnabled( false );
                getAction("entitiesdialog").setEnabled( false );
                getAction("notationsdialog").setEnabled( false );
				getAction("framesdefaultaction").setEnabled(true);
				getAction("frameswithattributedialogaction").setEnabled(true);
				getAction("frameswithalldialogsaction").setEnabled(true);
				getAction("frameswithalldialogsrightaction").setEnabled(true);
                getAction("showhistoryaction").setEnabled( true );
				
                // Unlike the other states, both outcomes are set here, so the XPath dialog follows
                // the JDK check in either direction.
                if (JdkVersion.atLeastJdk12())
				{
					getAction("xpathdialog").setEnabled( true );
            	}
				else
				{
					getAction("xpathdialog").setEnabled( false );
				}
                // source Pane
                getAction("parsesource").setEnabled(false);
                getAction("validatesource").setEnabled(false);  
                                        
                break;            
            case 5 :
               // State 5 disables nearly every document and file action, including open and new.
               // Spelling, commit, history and frame layout actions are not touched, so they keep
               // their previous state.
               getAction("documentinfo").setEnabled( false );
               getAction("open").setEnabled( false );
               getAction("new").setEnabled( false );
               getAction("save").setEnabled( false );
               getAction("saveas").setEnabled( false );
               getAction("saveall").setEnabled( false );
               getAction("publish").setEnabled( false );
               getAction("processxsl").setEnabled( false );
               getAction("searchandreplace").setEnabled( false );
               getAction("viewsource").setEnabled( false );
               getAction("showparsermessages").setEnabled( false );
               getAction("loadcss").setEnabled( false );
               getAction("showinvalidlocations").setEnabled( false );
               getAction("showidlocations").setEnabled( false );
               getAction("shownamespacelocations").setEnabled( false );
               getAction("opendocumentpreferences").setEnabled( false );
               getAction("editnamespaces").setEnabled( false );      
               getAction("entitiesdialog").setEnabled( false );
               getAction("notationsdialog").setEnabled( false );
               getAction("printpreview").setEnabled( false );           
               getAction("print").setEnabled( false );                   
               getAction("notagsview").setEnabled( false );
               getAction("boxedtagsview").setEnabled( false );
               getAction("inlinetagsview").setEnabled( false );      
               getAction("xpathdialog").setEnabled( false );                
               // source Pane
               getAction("parsesource").setEnabled(false);
               getAction("validatesource").setEnabled(false);   
               break;
            case 6 :
                setActionsForState( 2 );
                // State 6 is state 2 with save and saveall turned off afterwards; reversing the
                // order would let state 2 enable them again.
                getAction("save").setEnabled( false );
                getAction("saveall").setEnabled( false );
                break;
            // States 7 and 8 add nothing of their own: 7 equals state 3 and 8 equals state 2.
            case 7 :
                setActionsForState( 3 );
                break;
            case 8 :
                setActionsForState( 2 );
                break;
            case 9 :
                setActionsForState( 5 );
                // State 9 starts from state 5 and re-enables the search, document info, file,
                // publish, source view, parser message and view actions. XSL processing,
                // preferences, print, XPath and spelling stay off.
                getAction("searchandreplace").setEnabled( true );               
                getAction("documentinfo").setEnabled( true );
                getAction("open").setEnabled( true );
                getAction("new").setEnabled( true );
                getAction("save").setEnabled( true );
                getAction("saveas").setEnabled( true );
                getAction("saveall").setEnabled( true );
                getAction("publish").setEnabled( true );
                getAction("processxsl").setEnabled( false );              
                getAction("viewsource").setEnabled( true );
                getAction("showparsermessages").setEnabled( true );
                getAction("opendocumentpreferences").setEnabled( false );
				if (JdkVersion.atLeastJdk12())
				{
					 // Only print preview depends on the JDK check here. Print stays disabled
					 // either way, and on older JDKs print preview keeps the disabled value that
					 // state 5 gave it.
					 getAction("printpreview").setEnabled( true );           
				}		   
                getAction("print").setEnabled( false );                   
                getAction("notagsview").setEnabled( true );
                getAction("boxedtagsview").setEnabled( true );
                getAction("inlinetagsview").setEnabled( true );  
                getAction("xpathdialog").setEnabled( false ); 
                getAction("checkspelling").setEnabled(false);   
                getAction("managedico").setEnabled( false );     
                getAction("autospelling").setEnabled( false );
                getAction("displaydicooption").setEnabled( false );    
                    
                // source Pane
                getAction("parsesource").setEnabled(true);
                // This is the only state that enables parsing and validating the source pane.
                getAction("validatesource").setEnabled(true); 
                break;   
            case 10 :  
                 setActionsForState( 5 );
                 // State 10 also starts from state 5 but enables stylesheet loading, XSL
                 // processing and document preferences. XPath and spelling stay off, and the
                 // source pane's parse and validate actions stay disabled from state 5.
                 getAction("loadcss").setEnabled(true);
                 getAction("open").setEnabled(true);
                 getAction("new").setEnabled(true);
                 getAction("save").setEnabled( true );
                 getAction("saveas").setEnabled(true );
                 getAction("saveall").setEnabled(true );
                 getAction("publish").setEnabled(true );
                 getAction("processxsl").setEnabled( true );
                 getAction("viewsource").setEnabled(true);
                 getAction("showparsermessages").setEnabled(true);
                 getAction("opendocumentpreferences").setEnabled(true);
				// Print and print preview are enabled together only when JdkVersion.atLeastJdk12()
				// is true; otherwise both stay disabled from state 5.
				if (JdkVersion.atLeastJdk12())
				{
                 	getAction("printpreview").setEnabled(true);
                 	getAction("print").setEnabled(true);
				}                
                 getAction("notagsview").setEnabled(true);
                 getAction("boxedtagsview").setEnabled(true);
                 getAction("inlinetagsview").setEnabled(true);
                 getAction("xpathdialog").setEnabled(false);
                 getAction("checkspelling").setEnabled(false);
                 getAction("managedico").setEnabled( false );     
                 getAction("autospelling").setEnabled( false );
                 getAction("displaydicooption").setEnabled( false ); 
                 break;    
            // Any other state value, including 0 and negatives, changes nothing.
            default :
                break;
        }
    }
}
