package com.zalbenix.text;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.ui.Beeper;
import com.zalbenix.utils.ClipboardUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.JOptionPane;

/**
 * Static clipboard and edit actions. Each reads the selection from the EditorContext, and equal
 * start and end mean there is no selection.
 */
public class XmlEditorActions {


      /** 
       * Updates the content of the clipboard.  
       * If some text is selected, puts it into the clipboard.
       * If no text is selected and the cursor is positioned inside an XML element, 
       * puts a serialized form of that element into the clipboard.
       * If the selected text includes non-editable parts,
       * puts it into the clipboard anyway, because the clipboard is not
       * a part of the document.
       */   
      public static void copy( EditorContext context )
      {
	 
         int startPos = context.getSelectionStart();
         int endPos = context.getSelectionEnd();
	  
	  // A selection always takes priority; elements are copied only while the editor is editing.
	  if( startPos != endPos )
	     putTextOnClipboard( context, startPos, endPos, false );
         else if( context.getEditor().isEditing() )
         {
            // Get the system clipboard
            Clipboard clipboard = getClipboard();
            
            // The cast requires getSelectedElements to return an XmlElement[] instance.
            ClipboardTransferable serialElement = new ClipboardTransferable( (XmlElement[])context.getEditor().getSelectedElements() );
            
            try
            {  
               // Failures are only printed; the caller is not told.
               ClipboardUtils.setClipboardContents( serialElement, context.getClipboardListener2() );
            }
            catch( Exception e )
            {
               System.err.println("Exception in XMLEditorPane.copy() :" + e);
            }
         }
      }
      
    
      /** 
       * Returns true if a selection exists and it includes only editable parts of the document,
       * or if the cursor is positioned inside an element, which is not required by its parents,
       * and all its parts are editable. Returns false otherwise.
       */
      public static boolean canDelete( EditorContext context )
      {
         int startPos = context.getSelectionStart();
         int endPos = context.getSelectionEnd();
         EditorDocument doc = context.getXmlDocument();
         XmlEditor editor = context.getEditor();

         // The range length is end minus start. Without a selection, the elements must pass both
         // canDeleteElements and canDetachElements.
         if( startPos != endPos )
            return doc.isRangeEditable( startPos, (endPos - startPos) );

         else if( editor.isEditing() && doc.canDeleteElements( (XmlElement[])editor.getSelectedElements() ) )
            return doc.canDetachElements( (XmlElement[])editor.getSelectedElements() );
            
         return false;
      }

      /** 
       * Ensures that the specified element can be safely detached
       * from document. If it is required or has non-editable children,
       * the user is warned and asked for confirmation.
       * Then the element is serialized into the clipboard
       * and detached from document.
       * If some text is selected, puts it into the clipboard
       * and removes it from document.
       */
      public static void cut( EditorContext context )
      {
         int startPos = context.getSelectionStart();
         int endPos = context.getSelectionEnd(); 

	  if( startPos != endPos )	     
             putTextOnClipboard( context, startPos, endPos, true );
         else if( context.getEditor().isEditing() )
         {
            // Get the system clipboard
            Clipboard clipboard = getClipboard();

            XmlElement[] selectedElements = (XmlElement[])context.getEditor().getSelectedElements();
            boolean cancel = false;

            // Confirmation is asked only when detaching is not allowed. Any answer but Yes,
            // including closing the dialog, cancels.
            if( !context.getXmlDocument().canDetachElements( selectedElements ) )
            {      		  
               ResourcesSource resources = context.getResources();

               cancel = JOptionPane.showConfirmDialog
               (           
                  null,		    
                  resources.getResourceAsString( "xmleditorkit.deleteelements.question" ),
                  resources.getResourceAsString( "xmleditorkit.deleteelements.title" ),
                  JOptionPane.YES_NO_OPTION
               )
               != JOptionPane.YES_OPTION;
             }
	      
             if( !cancel )
             {  
	         ClipboardTransferable serialElement = new ClipboardTransferable( selectedElements );

                  try
                  {
                     // The clipboard is set before detaching, so a failure here leaves the
                     // elements in the document.
                     ClipboardUtils.setClipboardContents( serialElement, context.getClipboardListener2() );
                     context.getEditor().refreshView();
		      
	             context.getXmlDocument().detachElements( (XmlElement[])selectedElements );
                  }           
                  catch( Exception e )
                  {
                     System.err.println("Exception in XMLEditorPane.cut() :" + e);
                  }
               }
               else
                  Beeper.beep2(); 
            } 
            else
               Beeper.beep2(); 
      }

      /** 
       * Returns true if a selection exists and it includes only editable parts of the document,
       * or if the cursor is positioned inside an element, which has to be copied and can be safely detached.
       */
      public static boolean canCopy( EditorContext context )
      {
         int startPos = context.getSelectionStart();
         int endPos = context.getSelectionEnd();
         EditorDocument doc = context.getXmlDocument();
         XmlEditor editor = context.getEditor();

         // Without a selection, only canDetachElements is checked, unlike canDelete.
         if( startPos != endPos )
            return doc.isRangeEditable( startPos, (endPos - startPos) );

         else if( editor.isEditing() )
            return doc.canDetachElements( (XmlElement[])editor.getSelectedElements() );

         return false;
      }

      
      
	  
      /** Replaces the current selection (specified by getSelectionStart(), getSelectionEnd()) 
        * of the specified editor with the given content (passed as a String). 
        * If the editor has no selection (i.e. the cursor is positionned),
        * then the new content is inserted at the current position.
        */
      public static boolean replaceSelection( EditorContext context, String content )
      {
         if( context == null )
            return false;

        EditorDocument doc = context.getXmlDocument();
        int start = context.getSelectionStart();
	 int end = context.getSelectionEnd();
         
         // Returns the document's canReplace answer and changes no text. A -1 at either end of the
         // selection gives false.
         if( doc != null &&
		  doc.hasUndo() &&
		  (start != -1) &&
		  (end != -1)
		  )
          {
            // There is a selection and the editor is writable.
            return doc.canReplace( start, (end - start), content );
          }
	   return false;
      }

      /** Convenience method called by these actions to control their
        * availability.      
        */
      public static boolean isEditable( EditorContext context )
      {
         if( context == null )
            return false;

        EditorDocument doc = context.getXmlDocument();
        
	 // Am I in a document in which changes can be performed ?
         return ( (doc != null) &&
                 doc.hasUndo() );
         
      }
      
      /** Returns the system clipboard. 
       */
      protected static Clipboard getClipboard()
      {
	   // Get the system clipboard
	   return Toolkit.getDefaultToolkit().getSystemClipboard();
      }

      /** 
       * Put selected text on clipboard and removes it when isCut is true.
       * The text is taken from the document, not from <code>XmlEditor.getSelectedElements()</code>.
       */
      public static void putTextOnClipboard( EditorContext context, int startPos, int endPos, boolean isCut )
      {
          // Get the system clipboard
          Clipboard clipboard = getClipboard();
	   EditorDocument  doc = context.getXmlDocument();

	     try
	     {	
		  // The text is read before any removal; on a cut, the document changes before the
		  // clipboard is set.
		  EditableElement expandElem = doc.getElementAt( startPos );
		  String content = doc.getTextOf( startPos, endPos, expandElem );
		  if( isCut )	
		    doc.remove( startPos, endPos - startPos );
		 
		 ClipboardUtils.setClipboardContents( new StringSelection( content ), context.getClipboardListener2() );
	     }
	     catch( Exception e )
	     {
		System.err.println( "Exception in putTextOnClipboard " + e );
	     }          
       }       
}
