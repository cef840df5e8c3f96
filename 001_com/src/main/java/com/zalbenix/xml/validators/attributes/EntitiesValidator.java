/*
 * Checks a list of entity names: each whitespace-separated token must be reported by the
 * document's EntityStore through isUnparsedEntity2. Returns 1 for a null or empty value, 2 at the
 * first unknown token and 0 otherwise, and stores a matching localized message.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.EntityStore;

import java.util.StringTokenizer;

public class EntitiesValidator
        implements AttributeValidator {

  /**
   * Holds the token that failed most recently; read only when building the code 2 message.
   */
  protected String entityName;
  private String message;

  public EntitiesValidator() {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel element,
                      AttributeDecl attributedecl) {
    int errorCode= 0;
    if (attributeValue == null || attributeValue.equals("")) {
      // Attribute was not typed in
      errorCode= 1;
    } else {
      EntityStore entityStore = doc.getEntityStore();
      // StringTokenizer splits on space, tab, newline, carriage return and form feed; a value of
      // only whitespace yields no tokens and returns 0.
      StringTokenizer tokens = new StringTokenizer(attributeValue);
      while (tokens.hasMoreTokens()) {
        String current = tokens.nextToken();
        if (!entityStore.isUnparsedEntity2(current)) {
          // one token was not a valid entity id
          entityName = current;
          // Stops at the first bad token; for "logo chart" with chart unknown, the message ends
          // with " [chart]".
          errorCode=2;
          break;
        }
      }
    }
    ResourcesSource resources = doc.getResources();
    if (errorCode==1) {
      message = resources.getResourceAsString("attributeframe.emptynotallowedmessage");
    } else if (errorCode==2) {
      message = resources.getResourceAsString("attributeframe.nonexistingentity") + " [" + entityName + "]";
    } else {
      message = "";
    }
    return errorCode;
  }

  public String getMessage() {
    return message;
  }

}
