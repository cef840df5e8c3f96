package com.zalbenix.text;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.views.CSSTableView;
import com.zalbenix.text.views.InlineElementView;
import com.zalbenix.text.views.InvisibleView;
import com.zalbenix.text.views.LinePositionView;
import com.zalbenix.text.views.PlainElementView;
import com.zalbenix.text.views.ProcessingInstructionView;
import com.zalbenix.text.views.TextViewDrawing;
import com.zalbenix.text.views.XMLLabelView;
import com.zalbenix.text.views.XMLParagraphView;
import com.zalbenix.text.views.mathml.BaselineRowView;
import com.zalbenix.text.views.mathml.FixedSizeView;
import com.zalbenix.text.views.mathml.FractionView;
import com.zalbenix.text.views.mathml.LeftRuleView;
import com.zalbenix.text.views.mathml.RadicalView;
import com.zalbenix.text.views.mathml.StackedRowView;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * The purpose of the <code>ViewFactory</code> class is to provide the function
 * for creating a <code>View</code> instance for a new element in the document.
 */
public class XmlViewFactory implements XmlViewProvider {

    /**
     * Creates a view for the specified element. The actual view that gets
     * created will depend upon the type of the element.
     *
     * @param element
     *            the element to create a view for
     */
    public View create(Element element) {

        // Rejects any element that is not an XmlElement before the casts below; getViewType
        // repeats the same check because subclasses may call it on its own.
        if (!(element instanceof XmlElement)) {
            throw new IllegalArgumentException(
                    "XMLViewFactory works only with XMLDocument documents: " + element);
        }

        // early check if the document is dirty
        EditorDocument xmlDocument = (EditorDocument)element.getDocument();
        // A dirty document aborts view creation with a CancelException instead of building a view
        // for it.
        if (xmlDocument.isDirty()) {
            // something in the document indicated a Cancel
            throw new CancelException("Document indicated a Cancel in XMLViewFactory.create()");
        }

        XmlElement xmlElement = (XmlElement)element;
        // The type code chosen here must be one that createViewOfType and matchesView map to the
        // same view class.
        int viewType = getViewType(element);
        return createViewOfType(xmlElement, viewType);
    }

    /**
     * Creates a view of the designated type. Useful in the subclasses'
     * {@link #create} method
     *
     * @param xmlElement -
     *            the element to create view for
     * @param viewType -
     *            the type of the view
     * @return the newly created view
     */
    protected View createViewOfType(final XmlElement xmlElement, int viewType) {
        View result = null;
        // Each case here must stay in step with the switch in matchesView. Otherwise a view built
        // here would not be recognised as matching, or a wrong view would be accepted.
        switch (viewType) {
        case 1:
            result = new PlainElementView(xmlElement);
            break;
        case 2:
            result = new LinePositionView(xmlElement);
            break;
        case 3:
            result = new InvisibleView(xmlElement);
            break;
        case 5:
            result = new InlineElementView(xmlElement);
            break;
        case 6:
            result = new XMLLabelView(xmlElement);
            break;
        case 8:
            result = new ProcessingInstructionView(xmlElement);
            break;
        case 10:
            result = new CSSTableView(xmlElement);
            break;

        case 12:
            result = new FixedSizeView(xmlElement);
            break;
        case 13:
            result = new RadicalView(xmlElement);
            break;
        case 14:
            result = new FractionView(xmlElement);
            break;
        case 15:
            result = new LeftRuleView(xmlElement);
            break;
        case 16:
            result = new StackedRowView(xmlElement);
            break;
        case 17:
            result = new BaselineRowView(xmlElement);
            break;

        // Type 7 and every code not listed above, such as 4, 9 or 11, get a paragraph view.
        default:
            result = new XMLParagraphView(xmlElement);
        }
        return result;
    }

    /**
     * Returns the type of the view to be used for the specified element.
     */
    protected int getViewType(Element element) {

        if (!(element instanceof XmlElement)) {
            throw new IllegalArgumentException(
                    "XMLViewFactory works only with XMLDocument documents: " + element);
        }

        XmlElement xmlElement = (XmlElement)element;
        EditorDocument xmlDocument = (EditorDocument)xmlElement.getDocument();
        int lineNumber = xmlElement.getLineNumber();
        // The getLineNumber() value picks the branch. Values other than 1, 2, 3, 4, 5 and 7 fall
        // through to 7, which means a paragraph view.
        if (lineNumber == 1) {

            // support the display property
            Object value = xmlElement.getAttribute(CSS2Properties.Display);
            // The first rule that matches wins: table display, then display none, then content
            // spec type 1, then the element names, then inline display. Display values are
            // compared by identity, so the attribute must be the very constant object from
            // DisplayValues.
            if (value == CSS2Properties.DisplayValues.Table) {
                return 10;
            }

            // Display:none is always invisible
            if (xmlElement.getAttribute(CSS2Properties.Display) == CSS2Properties.DisplayValues.None) {
                return 3;
            }

            // elements whose content spec type is 1
            XmlEditorModel editorModel = (XmlEditorModel)xmlElement;
            // This also casts the element to XmlEditorModel, so a type-1 element must implement
            // both interfaces. Content spec type 1 is tested before the names below, so such an
            // element gets a LinePositionView even if its name is listed there.
            if (xmlDocument.getXmlParser().getElementContentSpecType(editorModel) == 1) {
                return 2;
            }
            // Names are matched exactly and case-sensitively; an element with any other name goes
            // on to the display test.
            if ("mrow".equals(xmlElement.getName())) {
                return 12;
            } else if ("mfrac".equals(xmlElement.getName())) {
                return 14;
            } else if ("msqrt".equals(xmlElement.getName())) {
                return 13;
            } else if ("menclose".equals(xmlElement.getName())) {
                return 15;
            } else if ("msub".equals(xmlElement.getName())) {
                return 16;
            } else if ("msup".equals(xmlElement.getName())) {
                return 17;
            }

            // support the display property
            if (xmlElement.getAttribute(CSS2Properties.Display) == CSS2Properties.DisplayValues.Inline
                    && !hasBlockDescendant(xmlElement)) {
                // Inline display yields an inline view only when no descendant is shown as a
                // block; otherwise it falls through to 7.
                return 5;
            }

            return 7;
        } else if (lineNumber == 2) {
            return 6;
        } else if (lineNumber == 3) {
            return 7;
        } else if (lineNumber == 4) {
            // Type 4 is inline by default but becomes a paragraph as soon as any descendant is
            // displayed as a block.
            if (hasBlockDescendant(xmlElement)) {
                return 7;
            }
            return 5;
        } else if (lineNumber == 5) {
            return 8;
        } else if (lineNumber == 7) {
            // support the display property
            if (CSS2Properties.DisplayValues.None == xmlElement.getAttribute(CSS2Properties.Display)) {
                // Display none hides a type-7 element just as it hides a type-1 element above.
                return 3;
            }
            return 1;
        }

        // we should not be here...
        return 7;
    }

    /**
     * Returns true if the specified view matches the type of the view for the
     * specified element .
     *
     * @param element -
     *            element
     * @param view -
     *            element's view
     * @return - true if view type matches element
     */
    public boolean matchesView(Element element, View view) {
        // This checks with instanceof, so a subclass of the expected view class also counts as a
        // match. The cases must mirror createViewOfType.
        if (!(element instanceof XmlElement)) {
            throw new IllegalArgumentException(
                    "XMLEditorKit works only with XMLDocument documents: " + element);
        }

        XmlElement el = (XmlElement)element;
        EditorDocument xmlDocument = (EditorDocument)el.getDocument();
        int viewType = getViewType(element);
        switch (viewType) {
        case 1:
            return (view instanceof PlainElementView);
        case 2:
            return (view instanceof LinePositionView);
        case 3:
            return (view instanceof InvisibleView);
        case 5:
            return (view instanceof InlineElementView);
        case 6:
            return (view instanceof XMLLabelView);
        case 8:
            return (view instanceof ProcessingInstructionView);
        case 10:
            return (view instanceof CSSTableView);

        case 12:
            return (view instanceof FixedSizeView);
        case 13:
            return (view instanceof RadicalView);
        case 14:
            return (view instanceof FractionView);
        case 15:
            return (view instanceof LeftRuleView);
        case 16:
            return (view instanceof StackedRowView);
        case 17:
            return (view instanceof BaselineRowView);

        default:
            return (view instanceof XMLParagraphView);
        }

    }

    /**
     * Checks whether the specified element, or any element below it, has a
     * child that is displayed as a block: a child of type 1 whose display is
     * neither inline nor none, or a child that {@link TextViewDrawing} reports
     * as block display. Only elements of type 1 or 4 are checked.
     *
     * @param xmlElement
     *            The element for check.
     * @return true if such a child was found
     */
    private boolean hasBlockDescendant(final XmlElement xmlElement) {
        // Only types 1 and 4 are examined. Any other element returns false even if its children
        // are blocks, and this also stops the recursion below it.
        if (xmlElement.getLineNumber() != 1
                && xmlElement.getLineNumber() != 4) {
            return false;
        }
        for (int i = 0; i < xmlElement.getElementCount(); i++) {
            final XmlElement child = (XmlElement)xmlElement.getElement(i);
            // A type-1 child with no display attribute also counts as a block, because null is
            // neither Inline nor None. The cast assumes every child is an XmlElement.
            if (child.getLineNumber() == 1
                    && child.getAttribute(CSS2Properties.Display) != CSS2Properties.DisplayValues.Inline
                    && child.getAttribute(CSS2Properties.Display) != CSS2Properties.DisplayValues.None) {
                return true;
            }
            if (TextViewDrawing.isBlockDisplay(child, false)) {
                return true;
            }
            if (TextViewDrawing.isBlockDisplay(child, true)) {
                return true;
            }
        }
        // Recursion starts only after all direct children have failed the checks above, so a block
        // near the top is found without walking the deeper levels. In the worst case the whole
        // subtree is visited on every call.
        for (int i = 0; i < xmlElement.getElementCount(); i++) {
            if (hasBlockDescendant((XmlElement)xmlElement.getElement(i))) {
                return true;
            }
        }
        return false;
    }
}
