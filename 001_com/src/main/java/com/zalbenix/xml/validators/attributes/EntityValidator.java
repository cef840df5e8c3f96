/*
 * Checks that a single attribute value names an entity the document's EntityStore accepts through
 * isUnparsedEntity2. Returns 1 for null or empty, 2 when the name is unknown and 0 otherwise,
 * keeping a localized message for getMessage.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.EntityStore;

public class EntityValidator
        implements AttributeValidator {
  private String message;

  public EntityValidator()
  {
  }

  public int validate(EditorDocument doc, String attributeValue, XmlEditorModel xmleditormodel,
                      AttributeDecl attributedecl) {
    int errorCode = 0;
    if (attributeValue == null || attributeValue.equals("")) {
      errorCode = 1;
    } else {
      EntityStore entityStore = doc.getEntityStore();
      // The whole value is passed as one name with no tokenizing, so "a b" is looked up as a
      // single string.
      if (!entityStore.isUnparsedEntity2(attributeValue)) {
        // the typed in value was not a valid entity id
        errorCode = 2;
      }
    }
    // Unlike the list check in EntitiesValidator, no entity name is appended to the code 2
    // message.
    ResourcesSource resources = doc.getResources();
    if (errorCode == 1) {
      message = resources.getResourceAsString("attributeframe.emptynotallowedmessage");
    } else if (errorCode == 2) {
      message = resources.getResourceAsString("attributeframe.nonexistingentity");
    } else {
      message = "";
    }
    return errorCode;
  }

  public String getMessage() {
    return message;
  }
}
