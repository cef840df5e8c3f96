/*
 * Builds, once at class load, the four flavors the clipboard code offers: the two standard string
 * flavors and two XML MIME types whose data class is String.
 */
package com.zalbenix.text.datatransfer;

import java.awt.datatransfer.DataFlavor;

public class TransferFlavors {

   public static final DataFlavor xmlFlavor;

   public static final DataFlavor applicationXmlFlavor;

   static DataFlavor[] flavors;
   private static TransferFlavors instance;

	static {
      String token = "; class=java.lang.String";

      xmlFlavor = new DataFlavor("text/xml" + token, "DOM DocumentFragment");

      applicationXmlFlavor = new DataFlavor("application/xml" + token, "DOM DocumentFragment");

      // Order matters here: ClipboardTransferable.getTransferData treats indices 0 and 1 as plain
      // text and 2 and 3 as markup.
      flavors = new DataFlavor[] { DataFlavor.stringFlavor, DataFlavor.plainTextFlavor, xmlFlavor,
          applicationXmlFlavor };

      instance = new TransferFlavors();
	}

}
