package com.zalbenix.text;

import com.zalbenix.xml.StreamableEntityDecl;

/**
 * An element container that also gives access to the entity declaration and
 * the path of its document.
 */

public interface XmlDocumentSource extends ElementContainer {

    /**
     * Adds dirty state, an entity declaration and a document path to ElementContainer.
     */
    public boolean isDirty();

    public StreamableEntityDecl getEntityDecl();

    String getDocumentPath();

}
