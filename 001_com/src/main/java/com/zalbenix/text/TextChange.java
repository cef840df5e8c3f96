package com.zalbenix.text;

/**
 * An offset and a signed length of a text change.
 **/
public class TextChange {
   /**
    * A negative length means the text is currently absent, as GapContent's edits report it.
    */
   int offset  = -1;
   int length = 0;

   
   public TextChange ( int offset, int length){
    this.offset = offset;
    this.length = length;
   }
   
   public int getOffset()
   {
	return this.offset;
   }
   
   public int getLength()
   {
	return this.length;
   }

}
