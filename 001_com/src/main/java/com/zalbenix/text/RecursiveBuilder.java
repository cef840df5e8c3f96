package com.zalbenix.text;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.xml.ElementInfo;

import java.util.Stack;
import java.util.Vector;

/**
 * A base class for recursive builders...
 * <p>
 * This implementation prevents recursions from consuming up the resources of
 * the client's computer by checking each time an object is added to the stack
 * of a recursive building action, if the stack size is becoming large. Each
 * time the stack size reaches a new multiple of 50 objects a
 * <code>CancelException</code> is thrown, indicating that the recursion needs
 * to be aborted.
 */
public class RecursiveBuilder {

    EditorDocument document;

    /**
     * Creates a new builder, and immediately attaches it to a document.
     */
    public RecursiveBuilder(EditorDocument document) {
        super();
        this.document = document;
    }

    protected EditorDocument getDocument() {
        return document;
    }

    protected void clearDocument() {
        // After this call getDocument returns null.
        document = null;
    }

    /**
     * Filters elements.
     *
     * @param xmlElements
     *            The list of elements to be filtered.
     * @param filterstring
     *            The filter string determining which elements are filtered out
     *            and which will remain after filtering is done.
     * @param styleSheet
     *            The style sheet, a requirement for filter strings that are
     *            based on XPath queries.
     * @return A (modified) list of elements.
     */
    public Vector filterElements(Vector xmlElements, String filterstring, StyleResolver styleSheet) throws CancelException {
        // Default implementation returns element list unchanged
        return xmlElements;
    }

    /**
     * Returns the default value for a particular element.
     *
     * @return The default value for a particular element.
     *
     * @param xmlElement
     *            The current element, for which the "ignore" value will be
     *            calculated.
     * @param filterCriterion
     *            The filter criterion, as formulated when the element was
     *            created.
     */

    public String getIgnoredValue(XmlElement xmlElement, String filterCriterion) {
        // This default implementation simply returns the "ignore" value.
        return "ignore";
    }

    /**
     * The recursion data...
     */
    public class RecursionData {

        public Stack stack;
        public int lastDepth;

        protected RecursionData() {
            stack = new Stack();
            lastDepth = 0;
        }
    }

    protected RecursionData recursionData;

    { // initializer
        // Runs before the constructor body, so every builder starts with an empty stack and
        // lastDepth 0.
        recursionData = new RecursionData();
    }

    /**
     * Push a node on the stack
     */
    protected void pushNode(ElementInfo node) {
        // Each push needs a matching popNode; checkRecursion measures this stack, so it is
        // meaningful only after the push.
        RecursiveBuilder.this.recursionData.stack.push(node);
    }

    /**
     * Pops the stack
     */
    protected void popNode() {
        RecursiveBuilder.this.recursionData.stack.pop();
    }

    /**
     * Checks whether the stack was not too large. If it was, stops the
     * recursion.
     */
    protected void checkRecursion() throws CancelException {
        // check recursion
        int depth = RecursiveBuilder.this.recursionData.stack.size();
        // Stack sizes 50, 100, 150 and so on cancel the build, and lastDepth is reset to 0 when
        // that happens. Sizes 1 to 49 always pass.
        if (depth > 0 && (depth % 50L) == 0 && depth != recursionData.lastDepth) {
            recursionData.lastDepth = 0;
            throw new CancelException("Canceled while detecting recursion in 'createValid'");
        } else {
            recursionData.lastDepth = depth;
        }
    }
}
