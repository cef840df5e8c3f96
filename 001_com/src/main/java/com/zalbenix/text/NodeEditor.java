/*
 * Declares acceptsNode to test an EditorSettings model and editNode to edit it, passing an error
 * list and edit type.
 */
package com.zalbenix.text;

import java.io.IOException;

public interface NodeEditor {

public boolean acceptsNode(EditorSettings model) throws IOException;

public boolean editNode(EditorSettings model, LocalSaveList errors, String edittype) throws IOException;

}
