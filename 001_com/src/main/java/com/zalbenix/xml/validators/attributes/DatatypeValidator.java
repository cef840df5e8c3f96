/*
 * Validates an attribute value against the schema simple type carried by an AttributeDeclWrapper,
 * using the Xerces XSSimpleTypeDecl and the validation context of the document's parser. A missing
 * type passes with 0; any failure returns -1 and leaves a readable message for getMessage.
 */
package com.zalbenix.xml.validators.attributes;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.xerces2.AttributeDeclWrapper;
import com.zalbenix.xml.xerces2.SchemaValidatorAdapter;
import com.zalbenix.xml.xerces2.ValidationContextImpl;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.apache.xerces.impl.dv.xs.XSSimpleTypeDecl;

public class DatatypeValidator implements AttributeValidator {
    String message;

    public int validate(EditorDocument doc, String value,
                          XmlEditorModel model, AttributeDecl ad) {
        // Cleared first so that a successful call does not report the previous failure's text.
        message ="";
        // The cast relies on the factory's instanceof check; it sits outside the try, so any other
        // AttributeDecl throws ClassCastException to the caller.
        XSSimpleTypeDecl type = ((AttributeDeclWrapper)ad).getTypeDecl();

        if (type == null) {
            return 0;
        }
        try {
            // A missing value is checked as the empty string, so a type that rejects empty strings
            // still reports it.
            String str = (value==null)?"":value;
            SchemaValidatorAdapter validator = (SchemaValidatorAdapter) doc.getXmlParser();
            ValidationContextImpl context = validator.getValidationContext();
            // The element model serves as the namespace context, so prefixes in the value are
            // looked up from this element.
            context.setNamespaceContext(model);
            type.validate(str,context,null);
            return 0;
        } catch (InvalidDatatypeValueException idve) {
            message = idve.toString();
            // Keeps only the text after the first colon: "E: value is bad" becomes " value is
            // bad". With no colon, indexOf gives -1 and substring(0) keeps everything; a trailing
            // colon leaves the message unchanged.
            if (message.indexOf(":")+1<message.length()) {
                message = message.substring(message.indexOf(":")+1);
            }
        } catch (Exception e) {
            message = e.toString();
            e.printStackTrace();
        }
        return -1;
    }

    public String getMessage() {
        return message;
    }
}
