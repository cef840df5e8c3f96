package com.zalbenix.csseditor;

/**
* A listener for the close menu action on the editor
* 
*  
*/
class EditorCloseListener implements java.awt.event.ActionListener {
    private final CSSEditor editor;
    EditorCloseListener( CSSEditor editor_ ) {
	editor = editor_;
    }

    public void actionPerformed( java.awt.event.ActionEvent actionEvent ) {
	// Close later on the Swing event thread
	javax.swing.SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    // A result of -1 unloads the panel and saves before closing; 1 keeps the editor open;
		    // any other value closes without saving.
		    int modifiedResult = editor.checkModified( editor.getCSS() );

		    // Unload current panel and save first
		    if ( modifiedResult == -1 ) {
			if ( editor.getCurrentPanel() != null ) {
			    // A panel that refuses to unload cancels the whole close, so nothing is saved or
			    // closed.
			    if ( !editor.getCurrentPanel().unload() == true ) {
				return;
			    }
			}
			editor.saveAction.actionPerformed(null);
		    }
		    if ( modifiedResult != 1 ) {
			editor.close();
		    }
		}
	    });
    }
}
