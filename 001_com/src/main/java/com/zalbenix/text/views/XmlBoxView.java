package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.event.XMLElementChange;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlViewProvider;
import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.RangeList;
import com.zalbenix.utils.SizeRequirementsPool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.tree.TreePath;

/**
 * A box view for an XML element that lays out its children along one axis.
 * <p>
 * Offsets and spans are kept for both axes; the requirements along the
 * box axis are the sums of the children's, the requirements across it are
 * the maxima of the children's.
 * </p>
 */
public class XmlBoxView extends CompositeView implements XMLView,
        ViewAttributes, TreeViewLayout, PropertyChangeListener,
        FoldingListener {
    static Font elementFont = new Font("System", Font.PLAIN, 8);
    protected static boolean threeDBorder = false;

    private static boolean propertiesLoaded = false;

    protected Color bg = null;
    protected Color fg = null;
    protected ImageIcon backgroundImage = null;

    protected String displayName;
    /**
     * The axis along which the children are laid out. This is the same
     * as the X_AXIS or Y_AXIS constants of <code>View</code>.
     */
    protected int axis;

    /**
     * Width of the BoxView.
     */
    protected int width;
    /**
     * Height of the BoxView.
     */
    protected int height;
    /**
     * Allocation of the last paint.
     */
    protected Rectangle lastAlloc;
    /**
     * Whether the x axis requirements are up to date.
     */
    protected boolean xValid;
    /**
     * Whether the y axis requirements are up to date.
     */
    protected boolean yValid;
    /**
     * The cached requirements along the x axis.
     */
    protected SizeRequirements xRequest;

    /**
     * The cached requirements along the y axis.
     */
    protected SizeRequirements yRequest;

    /**
     * Whether the style has to be read again before the next layout.
     */
    protected boolean styleInvalid;
    protected boolean xAllocValid;
    protected int[] xOffsets;
    protected int[] xSpans;
    protected boolean yAllocValid;
    protected int[] yOffsets;
    protected int[] ySpans;

    /**
     * Constructs a box view for the element.
     *
     * @param element the element to represent.
     * @param axis    either X_AXIS or Y_AXIS
     */
    public XmlBoxView(Element element, int axis) {
        super(element);
        // The style is read lazily; the first checkRequests or paint calls updateStyle.
        styleInvalid = true;

        this.axis = axis;

        // Arrays start empty; shiftSpanArray grows them as children are added.
        xOffsets = new int[0];
        xSpans = new int[0];
        xValid = false;
        xAllocValid = false;
        yOffsets = new int[0];
        ySpans = new int[0];
        yValid = false;
        yAllocValid = false;
    }

    public Object getAttribute(Object property) {
        return getTextElement().getAttribute(property);
    }

    protected Color getBackgroundColor(XmlElement elem) {
        return ((Value) elem.getAttribute(CSS2Properties.BackgroundColor)).getValueAsColor();
    }

    protected Color setupBGColor() {
        return ((Value) getAttribute(CSS2Properties.BackgroundColor)).getValueAsColor();
    }

    /**
     * Synchronized and guarded by a static flag, so the shared font and border settings are read
     * once for all boxes; later changes go through refreshFromProperties.
     */
    private static synchronized void loadStaticProperties(PropertiesSource ps) {
        if (!propertiesLoaded) {
            readStaticProperties(ps);
            propertiesLoaded = true;
        }
    }

    /**
     * Set parent view.
     * Registers with the editor settings and document when attached to a
     * non-XML parent, and unregisters the root view when it is detached.
     */
    public void setParent(View newParent) {

        // Only the outermost box, whose parent is not an XMLView, deals with the editor settings
        // and document listeners; nested boxes skip both branches.
        if ((newParent != null) && !(newParent instanceof XMLView)) {
            AbstractXMLEditorPane c = (AbstractXMLEditorPane) newParent.getContainer();
            if (c != null) {
                PropertiesSource ps = c.getSettings();
                loadStaticProperties(ps);
                ps.addPropertyChangeListener(this);
                if (c.getDocument() != null) {
                    c.getXmlDocument().addChangeListener(this);
                }
            }
        } else if ((newParent == null) && (getParent() != null) && isRootView()) {
            AbstractXMLEditorPane c = (AbstractXMLEditorPane) getContainer();
            if (c != null) {
                c.getSettings().removePropertyChangeListener(this);
                if (c.getDocument() != null) {
                    c.getXmlDocument().removeChangeListener(this);
                }
            }
        }
        // The parent is changed last so that getParent() and getContainer() in the detach branch
        // still see the old parent.
        super.setParent(newParent);
    }

    public void propertyChange(PropertyChangeEvent event) {
        String prop = event.getPropertyName();
        if (prop.equals("elementname_fontfamily") || prop.equals(
                "elementname_fontsize")
                || prop.equals("xmleditor.ini.border") ||
                prop.equals("xmleditor.ini.3delementborder")) {
            AbstractXMLEditorPane c = (AbstractXMLEditorPane) getContainer();
            if (c != null) {
                refreshFromProperties(c.getSettings());
            }
        } else if (prop.equals("document")) {
            EditorDocument oldDoc = (EditorDocument) event.getOldValue();
            EditorDocument newDoc = (EditorDocument) event.getNewValue();
            if (oldDoc != null) {
                oldDoc.removeChangeListener(this);
            }
            if (newDoc != null) {
                newDoc.addChangeListener(this);
            }
        } else if (prop.equals("views.decoration")) {
            // A decoration change runs a full changedUpdate, which marks every box's style invalid
            // and rebuilds children whose view no longer fits.
            changedUpdate(null, null, getViewFactory());
        }
    }

    protected void updateStyle() {
        bg = setupBGColor();
        // && binds tighter than ||: white is used when the root view is transparent, or when no
        // color is set at all. A transparent nested box stays transparent, so its parent's
        // background shows through.
        if (isRootView() && bg == CSSColor.TransColor || bg == null) {
            bg = Color.white;
        }
        fg = ((Value) getAttribute(CSS2Properties.Color)).getValueAsColor();
        if (fg == null) {
            fg = CSS2Properties.Color.getDefaultValue().getValueAsColor();
        }
        Value bkgImg = (Value) getAttribute(CSS2Properties.BackgroundImage);
        // When the attribute is absent, the image from an earlier update stays in place.
        if (bkgImg != null) {
            backgroundImage = bkgImg.getValueAsIcon();
        }
        setDisplayName();
    }

    protected void setDisplayName() {
        XmlElement e = getTextElement();
        Value v = (Value) e.getAttribute(CSS2Properties.SpecialName);
        if (v != null) {
            displayName = v.getValueAsString();
        }
        // The element name is used only while no name has been set; a name set by an earlier
        // update is kept.
        if (displayName == null) {
            displayName = e.getName();
        }
    }

    public String getToolTipText() {
        return displayName;
    }

    int getAxis() {
        return axis;
    }

    /**
     * Any axis other than X_AXIS is treated as Y_AXIS.
     */
    void invalidateAllocation(int a) {
        if (a == X_AXIS) {
            xAllocValid = false;
        } else {
            yAllocValid = false;
        }
    }

    /**
     * Replaces child views, resizes the offset and span arrays
     * accordingly and invalidates both axes.
     */
    public void replace(int offset, int length, View[] elems) {
        int numAdded = elems.length;

        // The offset and span arrays are shifted before super.replace because shiftSpanArray takes
        // getViewCount() as the child count before the change; after super.replace it would use
        // the new count and move the wrong entries.
        xOffsets = shiftSpanArray(xOffsets, offset, length, numAdded);
        xSpans = shiftSpanArray(xSpans, offset, length, numAdded);
        xValid = false;
        xAllocValid = false;
        yOffsets = shiftSpanArray(yOffsets, offset, length, numAdded);
        ySpans = shiftSpanArray(ySpans, offset, length, numAdded);
        yValid = false;
        yAllocValid = false;

        super.replace(offset, length, elems);
    }

    /**
     * Cleans up the replaced logical views before replacing them.
     */
    public void replaceLogicalViews(int start, int length, View[] views) {
        // Replaced views are cleaned up before replace drops them from the child list.
        for (int i = start; i < start + length; i++) {
            cleanUpView(getView(i), true);
        }

        replace(start, length, views);
    }

    /**
     * Shift the positions represented by the offsets. This is used by
     * replace to renormalize the positions after a child has changed
     * its length.
     *
     * @param sourceArray  the offsets to be shifted
     * @param position     the starting location to shift from
     * @param numRemove    the number of entries removed
     * @param numAddedItem the number of entries added
     */
    int[] shiftSpanArray(int[] sourceArray, int position, int numRemove,
                         int numAddedItem) {
        // n is the old child count. Example: n = 5, position = 1, numRemove = 2, numAddedItem = 3
        // gives delta = 1, src = 3, numToMove = 2, numNew = 4, so entries 3 and 4 move to 4 and 5.
        // The slots for the new children keep stale or zero values until the next layout.
        int n = getViewCount();
        int delta = numAddedItem - numRemove;
        int src = position + numRemove;
        int numToMove = n - src;
        int numNew = src + delta;
        // The array grows to at least twice its old length, so a run of single insertions copies
        // it only a logarithmic number of times. From an empty array with 1 child added, the new
        // length is max(0, 1) = 1.
        if (n + delta >= sourceArray.length) {
            // need to grow the array
            int newSize = Math.max(2 * sourceArray.length, n + delta);
            int[] tmp = new int[newSize];
            // When growing, only the head before position and the moved tail are copied; the slots
            // of the added children start at zero.
            System.arraycopy(sourceArray, 0, tmp, 0, position);
            System.arraycopy(sourceArray, src, tmp, numNew, numToMove);
            return tmp;
        }
        // shift the existing array
        System.arraycopy(sourceArray, src, sourceArray, numNew, numToMove);
        return sourceArray;
    }

    /**
     * Notification from a child that its preferences have changed.
     *
     * @param child  the child view
     * @param width  true if the width preferences should change
     * @param height true if the height preferences should change
     */
    public void preferenceChanged(View child, boolean width, boolean height) {
        if (width) {
            xValid = false;
            xAllocValid = false;
        }
        if (height) {
            yValid = false;
            yAllocValid = false;
        }
        super.preferenceChanged(child, width, height);
    }

    // --- View methods ---------------------------------------------

    /**
     * Determines the resizability of the view along the given
     * axis: 1 if the cached preferred span differs from both the
     * minimum and the maximum, 0 otherwise.
     *
     * @param axisIndex may be either X_AXIS or Y_AXIS
     * @return the weight
     * @exception IllegalArgumentException for an invalid axis
     */
    public int getResizeWeight(int axisIndex) {
        checkRequests();
        switch (axisIndex) {
            case X_AXIS:
                if ((xRequest.preferred != xRequest.minimum) &&
                        (xRequest.preferred != xRequest.maximum)) {
                    return 1;
                }
                return 0;
            case Y_AXIS:
                if ((yRequest.preferred != yRequest.minimum) &&
                        (yRequest.preferred != yRequest.maximum)) {
                    return 1;
                }
                return 0;
            default:
                throw new IllegalArgumentException(
                        "Invalid axis: " + axisIndex);
        }
    }

    /**
     * Sets the size of the view and lays out the children inside the
     * insets if the size changed or the allocation is invalid.
     *
     * @param width  the width to fit to >= 0
     * @param height the height to fit to >= 0
     */
    public void setSize(float width, float height) {
        // Fractional sizes are truncated, so 99.9 and 99.0 count as the same width.
        int iwidth = (int) width;
        int iheight = (int) height;
        if (iwidth != this.width) {
            xAllocValid = false;
        }
        if (iheight != this.height) {
            yAllocValid = false;
        }
        if (!xAllocValid || !yAllocValid) {
            this.width = iwidth;
            this.height = iheight;
            // width and height keep the outer size, while layout gets the size inside the insets.
            // Example: width 200 with insets 10 and 10 lays out the children in 180.
            layout(this.width - getLeftInset() - getRightInset(),
                    this.height - getTopInset() - getBottomInset());
        }
    }

    public void paint(Graphics g, Shape a) {
        // Paint order matters: background first, then the children, then the borders on top of
        // them.
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        checkStyle();
        if (lastAlloc == null) {
            lastAlloc = new Rectangle();
        }
        // lastAlloc is copied before the children are painted, because paintChildren reuses alloc
        // for each child and restores it from lastAlloc.
        lastAlloc.setBounds(alloc);
        setSize(alloc.width, alloc.height);
        paintBackground(g, alloc);
        paintChildren(g, alloc);
        paintBorders(g, alloc);
    }

    protected void paintChild(Graphics g, Rectangle alloc, int index) {
        getView(index).paint(g, alloc);
    }

    /**
     * Paints the children intersecting the clip; the allocation is
     * reset to the last painted allocation afterwards.
     */
    protected void paintChildren(Graphics g, Rectangle alloc) {
        int n = getViewCount();
        int x = alloc.x + getLeftInset();
        int y = alloc.y + getTopInset();
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            System.err.println("CLIP IS NULL");
        }
        for (int i = 0; i < n; i++) {
            // Child offsets are relative to the inside corner, that is, after the left and top
            // insets.
            alloc.x = x + xOffsets[i];
            alloc.y = y + yOffsets[i];
            alloc.width = xSpans[i];
            alloc.height = ySpans[i];
            // With no clip every child is painted.
            if (clip == null || alloc.intersects(clip)) {
                paintChild(g, alloc, i);
            }
        }
        // Callers get alloc back unchanged; when the shape passed to paint was a Rectangle, this
        // is the caller's own object.
        alloc.setBounds(lastAlloc);
    }

    // subclasses draw their borders here
    protected void paintBorders(Graphics g, Rectangle alloc) {
    }

    protected void paintBackground(Graphics g, Rectangle alloc) {
        if (backgroundImage != null) {
            TextViewDrawing.paintIcon(g, alloc, backgroundImage);
        } else if (bg != CSSColor.TransColor) {
            g.setColor(bg);
            GuiUtils.fillRectClipped(g, alloc.x, alloc.y, alloc.width, alloc.height);
        }
    }

    /**
     * Fetches the allocation for the given child view.
     * Returns null if the allocation is not valid and the child
     * would get an empty area.
     *
     * @param index the index of the child, >= 0 && < getViewCount()
     * @param a     the allocation to this view.
     * @return the allocation to the child
     */
    public Shape getChildAllocation(int index, Shape a) {
        if (a == null)
            return null;

        Shape alloc = super.getChildAllocation(index, a);

        // While the layout is stale, a zero-by-zero child allocation is reported as null instead
        // of an empty rectangle at a wrong place.
        if (alloc != null && !isAllocationValid()) {
            Rectangle r = (alloc instanceof Rectangle) ?
                    (Rectangle) alloc
                    : alloc.getBounds();
            if (r.width == 0 && r.height == 0) return null;
        }

        return alloc;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b)
            throws BadLocationException {
        // Mapping needs valid offsets, so the layout is done here on demand with the given shape's
        // size.
        if (!isAllocationValid()) {
            Rectangle r = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
            setSize(r.width, r.height);
        }
        return super.modelToView(pos, a, b);
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        if (!isAllocationValid()) {
            Rectangle r = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
            setSize(r.width, r.height);
        }
        return super.viewToModel(x, y, a, bias);
    }

    /**
     * Returns the cached alignment along the given axis.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @return the desired alignment, where 0.0 indicates the origin
     * and 1.0 the full span away from the origin
     * @exception IllegalArgumentException for an invalid axis
     */
    public float getAlignment(int axis) {
        checkRequests();
        switch (axis) {
            case X_AXIS:
                return xRequest.alignment;
            case Y_AXIS:
                return yRequest.alignment;
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    public float getPreferredSpan(int axis) {
        checkRequests();
        switch (axis) {
            case X_AXIS:
                return (float) xRequest.preferred + getLeftInset() + getRightInset();
            case Y_AXIS:
                return (float) yRequest.preferred + getTopInset() + getBottomInset();
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    public float getMinimumSpan(int axis) {
        checkRequests();
        switch (axis) {
            case X_AXIS:
                return (float) xRequest.minimum + getLeftInset() + getRightInset();
            case Y_AXIS:
                return (float) yRequest.minimum + getTopInset() + getBottomInset();
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    public float getMaximumSpan(int axis) {
        checkRequests();
        switch (axis) {
            case X_AXIS:
                return (float) xRequest.maximum + getLeftInset() + getRightInset();
            case Y_AXIS:
                return (float) yRequest.maximum + getTopInset() + getBottomInset();
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    /**
     * Finds the next visual position in a <code>NORTH</code> or
     * <code>SOUTH</code> direction by asking the child boxes in turn,
     * starting from the child holding the position (or from the first or
     * last child when no position is given) and moving upward for
     * <code>NORTH</code>, downward otherwise.
     * <p>
     * When moving down, if the child ending at the end of the document
     * yields no position, the original position is returned.
     *
     * @param pos       the position to convert, or -1
     * @param b         the bias of the position
     * @param a         the allocated region to render into
     * @param direction the direction from the current position
     * @param biasRet   an array of one element for the bias of the return value
     * @return the next position, or -1 if none was found
     * @exception BadLocationException for an invalid position
     */
    protected int getNextNorthSouthVisualPositionFrom(int pos,
                                                      Position.Bias b, Shape a,
                                                      int direction,
                                                      Position.Bias[] biasRet)
            throws BadLocationException {

        int vIndex;
        View child = null;
        int originalPos = pos;

        if (getViewCount() > 0) {
            boolean goesUp = (direction == NORTH);
            // A position of -1 asks for the edge: the last child when going up, the first when
            // going down.
            if (pos == -1) {
                // no position given: start from the last child going up, the first one going down
                vIndex = goesUp ? (getViewCount() - 1) : 0;
            } else {
                vIndex = getViewIndexForOffset(pos);
            }

            // Each child gets the inside allocation narrowed to itself. Only XmlBoxView children
            // are asked; for other children pos passes through as it is.
            while (vIndex >= 0 && vIndex < getViewCount()) {
                Rectangle viewBounds = getInsideAllocation(a);
                child = getView(vIndex);
                childAllocation(vIndex, viewBounds);
                if (child instanceof XmlBoxView) {
                    try {
                        pos = child.getNextVisualPositionFrom(pos, b, viewBounds, direction, biasRet);
                    } catch (Exception exc) {
                        // A failing child is only printed, and pos keeps its previous value.
                        exc.printStackTrace();
                    }
                }

                // Moving down past the child that ends at the document end keeps the caret where
                // it was instead of losing it.
                if (pos == -1 && !goesUp && child.getEndOffset() == getDocument().getLength()) {
                    return originalPos;
                }
                if (pos != -1) {
                    return pos;
                }
                vIndex += (goesUp) ? -1 : 1;
            }
        }
        return pos;
    }

    /**
     * Empty boxes hand the position on; at the end of the document moving
     * <code>EAST</code> stays on the last position.
     */
    protected int getNextEastWestVisualPositionFrom(int pos,
                                                    Position.Bias b, Shape a,
                                                    int direction,
                                                    Position.Bias[] biasRet)
            throws BadLocationException {
        // Only boxes with children and a non-empty range delegate; empty boxes answer themselves.
        if (getViewCount() != 0 && getStartOffset() != getEndOffset()) {
            return super.getNextEastWestVisualPositionFrom(pos, b, a, direction, biasRet);
        }
        biasRet[0] = b;
        if (direction == EAST && getEndOffset() == getDocument().getLength()) {
            // Moving EAST at the end of the document stays on the last position, endOffset - 1.
            return getEndOffset() - 1;
        }
        return -1;
    }

    // structural changes are handled by editUpdate
    public void insertUpdate(DocumentEvent ev, Shape a, ViewFactory vf) {
    }

    public void removeUpdate(DocumentEvent ev, Shape a, ViewFactory vf) {
    }

    /**
     * Applies the element changes of this element, forwards the event to
     * the affected children and, when this is the root box, lays out
     * again and repaints the container.
     */
    public void editUpdate(XtendedMultipleEvent ev, Shape a, ViewFactory vf) {
        // Width and height are taken here, since the final layout must use this box's own inside
        // size. A null
        // allocation gives -1 and skips that layout.
        Rectangle alloc = getInsideAllocation(a);
        int allocWidth = alloc != null ? alloc.width : -1;
        int allocHeight = alloc != null ? alloc.height : -1;
        boolean changed = false;
        boolean attributesChanged = false;
        XMLElementChange[] changes = ev.getChanges(getElement());
        if (changes != null && changes.length > 0) {
            for (int i = 0; i < changes.length; i++) {
                updateLogicalChildren(changes[i], vf);
                changed = true;
                if (changes[i].hasChangedAttributes()) {
                    attributesChanged = true;
                }
            }
        }
        XmlElement[] paths = (XmlElement[]) ev.getPaths(getElement());
        if (paths != null && paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
                int index = getLogicalIndexForForward(paths[i]);
                if (index >= 0) {
                    Rectangle childAlloc = alloc != null ? new Rectangle(alloc) : null;
                    logicalViewAllocation(index, childAlloc);
                    View child = getLogicalView(index);
                    Element elem = child.getElement();
                    // A child is rebuilt from the factory only when its element's attributes
                    // changed and the factory no longer matches the existing view; otherwise the
                    // event is passed down.
                    if (ev.hasChangedAttributes(elem) && !isViewAppropriate(elem, child, vf)) {
                        replaceLogicalView(index, elem, vf);
                    } else {
                        ((XMLView) child).editUpdate(ev, childAlloc, vf);
                    }
                }
            }
        }
        if (attributesChanged) {
            changedUpdate(null, null, vf);
            changed = true;
        }
        if (changed) {
            // A null child tells the parent chain that this box's own preferences changed along
            // both axes.
            preferenceChanged(null, true, true);
        }
        // Only the outermost box, whose parent is not an XMLView, lays out again and repaints;
        // nested boxes leave that to it.
        if (!(getParent() instanceof XMLView)) {
            if (alloc != null) {
                layout(allocWidth, allocHeight);
            }
            Component c = getContainer();
            if (c != null) {
                c.repaint();
            }
        }
    }

    protected boolean isViewAppropriate(Element elem, View v, ViewFactory vf) {
        return vf instanceof XmlViewProvider && ((XmlViewProvider) vf).matchesView(elem, v);
    }

    protected void replaceLogicalView(int index, Element elem, ViewFactory vf) {
        replaceLogicalViews(index, 1, new View[]{vf.create(elem)});
    }

    /**
     * Forwards a folding change either to all folding children or only to
     * the children on the paths of the event.
     */
    public void foldingUpdate(FoldEvent ev, Shape a) {
        Rectangle alloc = getInsideAllocation(a);
        FoldEvent.FoldingOption option = ev.findOption(getElement());
        if (option == FoldEvent.FoldingOption.UNFOLD_ALL || option == FoldEvent.FoldingOption.FOLD_ALL
                || option == FoldEvent.FoldingOption.FOLDING_LEVEL) {
            // A level change is bracketed by incrementDepth and decrementDepth around forwarding to all folding
            // children.
            if (option == FoldEvent.FoldingOption.FOLDING_LEVEL) {
                ev.incrementDepth();
            }
            int n = getLogicalViewCount();
            for (int i = 0; i < n; i++) {
                View child = getLogicalView(i);
                if (child instanceof FoldingListener) {
                    Rectangle childAlloc = alloc != null ? new Rectangle(alloc) : null;
                    logicalViewAllocation(i, childAlloc);
                    ((FoldingListener) child).foldingUpdate(ev, childAlloc);
                }
            }
            if (option == FoldEvent.FoldingOption.FOLDING_LEVEL) {
                ev.decrementDepth();
            }
            return;
        }
        XmlElement[] paths = (XmlElement[]) ev.getChildren(getElement());
        if (paths != null && paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
                int index = getLogicalIndexForForward(paths[i]);
                if (index >= 0) {
                    View child = getLogicalView(index);
                    if (child instanceof FoldingListener) {
                        Rectangle childAlloc = alloc != null ? new Rectangle(alloc) : null;
                        logicalViewAllocation(index, childAlloc);
                        ((FoldingListener) child).foldingUpdate(ev, childAlloc);
                    }
                }
            }
        }
    }

    protected void updateLogicalChildren(DocumentEvent.ElementChange change, ViewFactory vf) {
        Element[] removed = change.getChildrenRemoved();
        Element[] added = change.getChildrenAdded();
        View[] views = new View[added.length];
        for (int i = 0; i < added.length; i++) {
            views[i] = vf.create(added[i]);
        }
        // The removed children's views are replaced at the change index by new views from the
        // factory, one for each added element.
        replace(change.getIndex(), removed.length, views);
    }

    public View getLogicalView() {
        return this;
    }

    protected View getLogicalView(int index) {
        return getView(index);
    }

    protected int getLogicalViewCount() {
        return getViewCount();
    }

    protected void logicalViewAllocation(int index, Rectangle alloc) {
        if (alloc != null) {
            childAllocation(index, alloc);
        }
    }

    protected int getLogicalIndexForForward(XmlElement elem) {
        return elem.getChildIndex();
    }

    protected void styleChanged() {
        styleInvalid = true;
    }

    /**
     * Called to update the view after some change to the underlying model.
     * Marks the style invalid, forwards the update to the logical children
     * (rebuilding those whose view no longer fits) and invalidates both axes.
     * The root box repaints its container.
     *
     * @param ev the change information from the associated document
     * @param a  the current allocation of the view
     * @param vf the factory to use to rebuild if the view has children
     */
    public void changedUpdate(DocumentEvent ev, Shape a, ViewFactory vf) {
        styleChanged();
        forwardChangedUpdate(ev, vf);
        xValid = false;
        xAllocValid = false;
        yValid = false;
        yAllocValid = false;

        if (!(getParent() instanceof XMLView)) {
            // we are the root
            Container c = getContainer();
            if (c != null) {
                c.repaint();
            }
        }
    }

    protected void forwardChangedUpdate(DocumentEvent ev, ViewFactory vf) {
        // The count is read again on each pass; replaceLogicalViews swaps one view for one, so
        // indices stay in step.
        for (int i = 0; i < getLogicalViewCount(); i++) {
            View child = getLogicalView(i);

            boolean isViewAppropriate = true;

            if (vf instanceof XmlViewProvider) {
                isViewAppropriate = ((XmlViewProvider) vf).matchesView(child.getElement(), child);
            } else {
                // With a factory that is not an XmlViewProvider, every child is rebuilt.
                isViewAppropriate = false;
            }
            if (isViewAppropriate) {
                child.changedUpdate(ev, null, vf);
            } else {
                replaceLogicalViews(i, 1, new View[]{vf.create(child.getElement())});
            }
        }
    }

    /**
     * Checks to see if both axes of this box have valid allocations.
     *
     * @return true if the layout is complete.
     */
    protected boolean isAllocationValid() {
        return xAllocValid && yAllocValid;
    }

    /**
     * Tests if the given point lies before the given rectangle
     * along
     * the axis represented by this box.
     *
     * @param x the X coordinate &gt;= 0
     * @param y the Y coordinate &gt;= 0
     * @param r the rectangle to check against
     * @return true if the coordinate lies before the rectangle.
     */
    protected boolean isBefore(int x, int y, Rectangle r) {
        return ((axis == X_AXIS) ? (x < r.x) : (y < r.y));
    }

    /**
     * Tests if the given point lies after the given rectangle
     * along
     * the axis represented by this box.
     *
     * @param x the X coordinate &gt;= 0
     * @param y the Y coordinate &gt;= 0
     * @param r the rectangle to check against
     * @return true if the coordinate lies after the rectangle.
     */
    protected boolean isAfter(int x, int y, Rectangle r) {
        return ((axis == X_AXIS) ?
                (x > r.x + r.width) : (y > r.y + r.height));
    }

    /**
     * Fetches the child view that represents the given point along the
     * box axis and sets the allocation to that child's.
     *
     * @param x the X coordinate &gt;= 0
     * @param y the Y coordinate &gt;= 0
     * @param a the allocation of this view.
     * @return the child view, or this view if it has no children.
     */
    public View getViewAtPoint(int x, int y, Rectangle a) {
        int count = getViewCount();
        if (count == 0) {
            return this;
        }
        if (axis == X_AXIS) {
            // Only the box axis is tested. A point before the first child maps to the first child,
            // and a point past the last offset maps to the last child. Otherwise the result is the
            // last child whose offset is not beyond the point, so the i - 1 below is never -1.
            if (x < a.x + xOffsets[0]) {
                childAllocation(0, a);
                return getView(0);
            }
            for (int i = 0; i < count; i++) {
                if (x < a.x + xOffsets[i]) {
                    childAllocation(i - 1, a);
                    return getView(i - 1);
                }
            }
            childAllocation(count - 1, a);
            return getView(count - 1);
        }
        if (y < a.y + yOffsets[0]) {
            childAllocation(0, a);
            return getView(0);
        }
        for (int i = 0; i < count; i++) {
            if (y < a.y + yOffsets[i]) {
                childAllocation(i - 1, a);
                return getView(i - 1);
            }
        }
        childAllocation(count - 1, a);
        return getView(count - 1);
    }

    /**
     * Turns the parent's allocation into the allocation of the given child.
     *
     * @param index the Index of the child.
     * @param a     the Parent's allocation on input, the child's allocation on output.
     */
    protected void childAllocation(int index, Rectangle a) {
        // The given rectangle must already be the inside allocation, since the offsets start after
        // the insets.
        a.x += xOffsets[index];
        a.y += yOffsets[index];
        a.width = xSpans[index];
        a.height = ySpans[index];
    }

    /**
     * Checks if the document asks to cancel the layout.
     *
     * @exception CancelException when the document indicates a cancel
     */
    protected void checkCancel() {
        EditorDocument xd = (EditorDocument) getElement().getDocument();
        // A dirty document aborts the layout with CancelException before any offsets or flags
        // change.
        if (xd.isDirty()) {
            throw new CancelException("Document indicated CANCEL in " +
                    getClass());
        }
    }


    /**
     * Lays out the children along the box axis and across it, then
     * sizes every child to its spans.
     *
     * @param width  the width to fit to >= 0
     * @param height the height to fit to >= 0
     */
    protected void layout(int width, int height) {
        // checkCancel comes first, so a cancelled layout leaves the allocation flags invalid and
        // is redone later.
        checkCancel();
        checkRequests();

        if (axis == X_AXIS) {
            if (!xAllocValid) {
                layoutMajorAxis(width, X_AXIS, xOffsets, xSpans);
            }
            if (!yAllocValid) {
                layoutMinorAxis(height, Y_AXIS, yOffsets, ySpans);
            }
        } else {
            if (!xAllocValid) {
                layoutMinorAxis(width, X_AXIS, xOffsets, xSpans);
            }
            if (!yAllocValid) {
                layoutMajorAxis(height, Y_AXIS, yOffsets, ySpans);
            }
        }
        // Both axes are valid now, so setSize on the children below cannot recurse back into this
        // layout.
        xAllocValid = true;
        yAllocValid = true;

        int nChildren = getViewCount();
        for (int i = 0; i < nChildren; i++) {
            View v = getView(i);
            // Children are sized to their spans on every layout, even when only one axis was
            // computed again.
            v.setSize((float) xSpans[i], (float) ySpans[i]);
        }
    }

    /**
     * Returns the width last set by setSize.
     *
     * @return the width
     */
    public final int getWidth() {
        return width;
    }


    /**
     * Returns the height last set by setSize.
     *
     * @return the height
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Perform layout for the major axis of the box (i.e. the
     * axis that it represents).  The results of the layout are
     * placed in the given arrays which represent the allocations
     * to the children along the axis.
     *
     * @param targetSpan the span to fit the children into
     * @param axisIndex  the axis to lay out along
     * @param offsets  the offsets from 0 along the axis that correspond to the
     *                 relative positioning of the children
     * @param spans    the span of each child along the axis.
     */
    protected void layoutMajorAxis(int targetSpan, int axisIndex,
                                   int[] offsets, int[] spans) {
        SizeRequirements[] children = computeChildRequirements(axisIndex);

        TextViewDrawing.layoutSpans(targetSpan, null, children, offsets, spans);

        for (int i = 0; i < children.length; i++) {
            // The child requirements come from the pool and are returned right after layoutSpans;
            // they must not be kept beyond this point.
            SizeRequirementsPool.release(children[i]);
        }
    }


    /**
     * Fetch the size requirements for all of the child views along the
     * given axis, taken from the pool.
     *
     * @param axisIndex the axis to query
     */
    SizeRequirements[] computeChildRequirements(int axisIndex) {
        // Every entry is taken from SizeRequirementsPool; the caller owns the array and must
        // release each entry.
        SizeRequirements[] req = new SizeRequirements[getViewCount()];
        for (int i = 0; i < req.length; i++) {
            View v = getView(i);
            req[i] = SizeRequirementsPool.acquireSized((int) v.getMinimumSpan(axisIndex),
                    (int) v.getPreferredSpan(axisIndex),
                    (int) v.getMaximumSpan(axisIndex),
                    v.getAlignment(axisIndex));
        }
        return req;
    }

    /**
     * Perform layout for the minor axis of the box (i.e. the
     * axis orthogonal to the axis that it represents).  The results
     * of the layout should be placed in the given arrays which represent
     * the allocations to the children along the minor axis.  This
     * is called by the <code>layout</code> method.
     *
     * @param targetSpan the bounding span to fit the children
     * @param axisIndex the axis to lay out along >= 0
     * @param offsets the offsets from 0 along the axis that correspond
     * to the relative positioning of the children
     * @param spans the span of each child along the axis.
     */
    protected void layoutMinorAxis(int targetSpan, int axisIndex,
                                   int[] offsets, int[] spans) {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            int min = (int) v.getMinimumSpan(axisIndex);
            int max = (int) v.getMaximumSpan(axisIndex);
            if (max < targetSpan) {
                // can't make the child this wide, align it
                float align = v.getAlignment(axisIndex);
                // A child that cannot fill the span is placed by its alignment. Example: target
                // 100, maximum 60, alignment 0.5 gives offset 20 and span 60.
                offsets[i] = (int) ((targetSpan - max) * align);
                spans[i] = max;
            } else {
                // make it the target width, or as small as it can get.
                offsets[i] = 0;
                // A child whose minimum exceeds the target gets its minimum and extends past the
                // box.
                spans[i] = Math.max(min, targetSpan);
            }
        }
    }

    /**
     * Calculate the requirements for the major axis as the sums of the
     * children's spans and the average of their alignments.
     *
     * @param axisIndex the axis to check >= 0
     * @param r the <code>SizeRequirements</code> object to reuse
     * (if <code>r</code> is <code>null</code>
     * one is taken from the pool)
     * @return the <code>SizeRequirements</code> object
     * @see SizeRequirements
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axisIndex,
                                                              SizeRequirements r) {
        float min = 0;
        float pref = 0;
        float max = 0;
        float a = 0;

        int n = getViewCount();

        for (int i = 0; i < n; i++) {
            View v = getView(i);
            CompositeView.counter++;
            min += v.getMinimumSpan(axisIndex);
            pref += v.getPreferredSpan(axisIndex);
            max += v.getMaximumSpan(axisIndex);
            a += v.getAlignment(axisIndex);
            CompositeView.counter--;
        }

        if (r == null) {
            r = SizeRequirementsPool.acquire();
        }

        // average alignment of the children
        if (n == 0) {
            r.alignment = 0.5f;
        } else {
            // Example: three children with alignments 0, 0.5 and 1 give 0.5; an empty box is
            // centered.
            r.alignment = a / n;
        }

        // The sums are floats, and Java's cast to int clamps at Integer.MAX_VALUE. Two children
        // with the maximum Integer.MAX_VALUE give a float near 4.29e9, which becomes
        // Integer.MAX_VALUE.
        r.minimum = (int) min;
        r.preferred = (int) pref;
        r.maximum = (int) max;

        return r;
    }

    /**
     * Calculate the requirements for the minor axis from the largest
     * spans of the children and the average of their alignments.
     *
     * @param axisIndex the axis to check >= 0
     * @param r the <code>SizeRequirements</code> object to reuse
     * (if <code>r</code> is <code>null</code>
     * one is taken from the pool)
     * @return the <code>SizeRequirements</code> object
     * @see SizeRequirements
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axisIndex,
                                                              SizeRequirements r) {
        int min = 0;
        long pref = 0;
        int max = Integer.MAX_VALUE;
        float a = 0;

        int n = getViewCount();

        for (int i = 0; i < n; i++) {
            View v = getView(i);
            CompositeView.counter++;
            min = Math.max((int) v.getMinimumSpan(axisIndex), min);
            pref = Math.max((int) v.getPreferredSpan(axisIndex), pref);
            max = Math.max((int) v.getMaximumSpan(axisIndex), max);
            a += v.getAlignment(axisIndex);
            CompositeView.counter--;
        }
        if (r == null) {
            r = SizeRequirementsPool.acquire();
        }
        if (n == 0) {
            r.alignment = 0.5f;
        } else {
            r.alignment = a / n;
        }
        r.preferred = (int) pref;
        r.minimum = min;
        r.maximum = max;
        return r;
    }

    /**
     * Reads the style again if it was marked invalid.
     */
    protected void checkStyle() {
        // The flag is cleared in every case, so updateStyle runs at most once per invalidation.
        if (styleInvalid) {
            updateStyle();
        }
        styleInvalid = false;
    }

    public void checkRequests() {
        // The style is read before the requirements, so the attributes used by the children and
        // the insets are current.
        if (styleInvalid) {
            checkStyle();
        }
        if (xValid && yValid) {
            return;
        }

        // The axis this box represents sums the children; the other axis takes their largest
        // values. The existing request objects are passed in and reused.
        if (axis == X_AXIS) {
            if (!xValid) {
                xRequest =
                        calculateMajorAxisRequirements(X_AXIS, xRequest);
            }
            if (!yValid) {
                yRequest =
                        calculateMinorAxisRequirements(Y_AXIS, yRequest);
            }
        } else {
            if (!xValid) {
                xRequest =
                        calculateMinorAxisRequirements(X_AXIS, xRequest);
            }
            if (!yValid) {
                yRequest = calculateMajorAxisRequirements(Y_AXIS, yRequest);
            }
        }
        // Both flags are set only after both requirements have been recomputed.
        yValid = true;
        xValid = true;
    }


    /**
     * Aligns the children on a common baseline:
     * <ul><li>the baseline lies at size*getAlignment(axis)
     * <li>each child is placed so that its own alignment point meets the baseline
     * <li>children that may shrink (when too large) or grow (when too small)
     * are given the whole span
     * <li>offsets[i] = baseline - above, spans[i] = above + below
     * </ul>
     */
    protected void baselineLayout(int size, int axis,
                                  int[] offsets, int[] spans) {
        // Example: size 100, alignment 0.8 gives baseline 80 and 20 below it. A child with
        // preferred span 50 and alignment 0.5 has 25 above and 25 below, so it gets offset 55 and
        // span 50.
        int baseLine = (int) (size * getAlignment(axis));
        int normalSpan = size - baseLine;

        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);

            float alignment = v.getAlignment(axis);
            int prefAxisSpan = (int) v.getPreferredSpan(axis);

            // part of the child above the baseline
            int childAbove = (int) (prefAxisSpan * alignment);
            int childBelow = prefAxisSpan - childAbove;

            if (prefAxisSpan > size) {
                // our span is bigger than needed
                int minAxisSpan = (int) v.getMinimumSpan(axis);
                if (minAxisSpan < prefAxisSpan) {
                    // the child can shrink: give it the whole span
                    childAbove = baseLine;
                    childBelow = normalSpan;
                } else if (v.getResizeWeight(axis) > 0 && v.getMaximumSpan(axis) != prefAxisSpan) {
                    // A child larger than size that cannot shrink must be rigid: a positive resize
                    // weight together with a maximum other than its preferred span raises an
                    // Error.
                    throw new Error("should not happen: " +
                            v.getClass());
                }
            } else if (prefAxisSpan < size) {
                int maxAxisSpan = (int) v.getMaximumSpan(axis);
                if (maxAxisSpan > prefAxisSpan) {
                    // the child can grow: give it the whole span
                    childAbove = baseLine;
                    childBelow = normalSpan;
                }
            }

            offsets[i] = baseLine - childAbove;
            spans[i] = childAbove + childBelow;
        }
    }

    /**
     * Computes the requirements for a baseline layout: the largest
     * parts above and below the baseline, and a combined alignment.
     *
     * @param axis the axis to get 0 = horizontal, 1 = vertical
     * @return the requirements
     */
    protected SizeRequirements baselineRequirements(int axis, SizeRequirements r) {
        int maxAbove = 0;
        int maxBelow = 0;
        int totalWeight = 0;

        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);

            int prefAxisSpan = (int) v.getPreferredSpan(axis);
            // Example: children with preferred span 20 and alignment 1 (20 above, 0 below), and 30
            // with alignment 0.5 (15 above, 15 below), give maxAbove 20 and maxBelow 15, so
            // preferred is 35 and alignment 20/35, about 0.57.
            int alignment = (int) (v.getAlignment(axis) * prefAxisSpan);
            int childAbove = alignment;
            int childBelow = prefAxisSpan - alignment;

            maxAbove = Math.max(childAbove, maxAbove);
            maxBelow = Math.max(childBelow, maxBelow);
            totalWeight += v.getResizeWeight(axis);
        }

        if (r == null) {
            r = SizeRequirementsPool.acquire();
        }
        r.preferred = maxAbove + maxBelow;
        // If any child is flexible, the box is flexible.
        if (totalWeight != 0) {
            // A single child with positive resize weight makes the whole box fully flexible, from
            // 0 to Integer.MAX_VALUE.
            r.maximum = Integer.MAX_VALUE;
            r.minimum = 0;
        } else {
            r.maximum = r.preferred;
            r.minimum = r.preferred;
        }
        if (r.preferred > 0) {
            r.alignment = (float) maxAbove / r.preferred;
        } else {
            r.alignment = 0.5f;
        }
        return r;
    }

    /**
     * Aligns the children on the baseline of the line, computed from the
     * size including the insets, using the preferred spans of the children.
     *
     * @param size the span to lay out in
     * @param axis the axis along which the line height lies
     * @param offsets the offsets of the children
     * @param spans the spans of the children
     */
    protected void lineheightLayout(int size, int axis,
                                    int[] offsets, int[] spans) {
        // The baseline is computed over the size including the insets, and offsets are measured
        // from the top inset. Example: size 40, insets 5 and 5, alignment 0.75 give baseline 37
        // and offset base 32. A child with span 20 and alignment 0.5 then gets offset 22.
        int baseLine = (int) ((size + getTopInset() + getBottomInset()) * getAlignment(axis));
        int normalSpan = size - baseLine;

        int topbaseLineOffset = baseLine - getTopInset();
        int bottombaseLineOffset = normalSpan - getBottomInset();

        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            float alignment = v.getAlignment(axis);
            int prefAxisSpan = (int) v.getPreferredSpan(axis);

            // part of the child above the baseline
            int childAbove = (int) (prefAxisSpan * alignment);
            int childBelow = prefAxisSpan - childAbove;

            offsets[i] = topbaseLineOffset - childAbove;
            spans[i] = childBelow + childAbove;
        }
    }

    /**
     * Computes the requirements for the box view from the line heights
     * of the children.
     *
     * @param axis the axis to get 0 = horizontal, 1 = vertical
     * @return the requirements
     */
    protected SizeRequirements lineheightRequirements(int axis, SizeRequirements r) {
        getLineHeight();
        float maxAbove = 0;
        float maxBelow = 0;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);

            float prefAxisSpan = v.getPreferredSpan(axis);
            // use the line height where the child provides one
            if (v instanceof ViewAttributes) {
                // Children that offer a line height are measured by it instead of their preferred
                // span.
                prefAxisSpan = ((ViewAttributes) v).getLineHeight();
            }
            float alignment = v.getAlignment(axis);

            float childAbove = prefAxisSpan * alignment;
            float childBelow = prefAxisSpan - childAbove;

            maxAbove = Math.max(childAbove, maxAbove);
            maxBelow = Math.max(childBelow, maxBelow);
        }
        if (r == null) {
            r = SizeRequirementsPool.acquire();
        }

        // The requirement is rigid; minimum, preferred and maximum are equal.
        r.preferred = (int) (maxBelow + maxAbove);
        r.maximum = r.preferred;
        r.minimum = r.preferred;

        // The alignment includes the insets while preferred does not. Example: 12 above, 4 below,
        // insets 2 and 2 give preferred 16 and alignment 14/20 = 0.7.
        maxAbove += getTopInset();
        maxBelow += getBottomInset();
        if (maxAbove + maxBelow > 0) {
            r.alignment = maxAbove / (maxAbove + maxBelow);
        } else {
            r.alignment = 0.5f;
        }
        return r;
    }

    /**
     * Convenience method for getting an offset.
     *
     * @param axis       the axis the child is placed along
     * @param childIndex the index of the child >= 0
     * return the offset for the child axis
     */
    protected final int getOffset(int axis, int childIndex) {

        int[] offsets;
        if (axis == X_AXIS) {
            offsets = xOffsets;
        } else {
            offsets = yOffsets;
        }
        return offsets[childIndex];
    }

    /**
     * Convenience method for getting a span.
     *
     * @param axis       the axis the child is placed along
     * @param childIndex the index of the child >= 0
     * return the span for the child axis
     */
    protected final int getSpan(int axis, int childIndex) {

        int[] spans;
        if (axis == X_AXIS) {
            spans = xSpans;
        } else {
            spans = ySpans;
        }
        return spans[childIndex];
    }


    /**
     * For a vertical box, asks the child box holding the position;
     * otherwise returns false.
     */
    public boolean flipEastAndWestAtEnds(int position, Position.Bias bias) {
        if (axis != Y_AXIS) {
            return false;
        }
        // With a backward bias the character before the position decides, clamped at offset 0.
        int index = getViewIndexForOffset((bias == Position.Bias.Backward) ? Math.max(0, position - 1) : position);
        View row = null;
        if (index != -1) {
            row = getView(index);
            if (row != null && row instanceof XmlBoxView) {
                return ((XmlBoxView) row).flipEastAndWestAtEnds(position, bias);
            }
        }
        return false;
    }

    public XMLView.PseudoType getPseudoType() {
        return XMLView.PSEUDO_NORMAL;
    }

    // no special handling of the Left Arrow
    public boolean allowLeft() {
        return false;
    }

    // same with the Right Arrow
    public boolean allowRight() {
        return false;
    }

    public boolean hasText() {
        return (getTextElement()).isRoot();
    }

    public String debugPrint() {
        return "XMLBoxView for element: " + getElement().getName() +
                "[ left inset: " + getLeftInset() +
                ", right inset: " + getRightInset() +

                ", top inset: " + getTopInset() + ", bottom inset: " + getBottomInset() +
                ", width: " + width +
                ", height: " + height +
                ", axis: " + axis +
                ", lastAlloc: " + lastAlloc +
                ", bg: " + bg +
                ", fg: " + fg +
                ", backgroundImage: " + backgroundImage +
                ", xValid: " + xValid +
                ", yValid: " + yValid +
                ", xAllocValid: " + xAllocValid +
                ", yAllocValid: " + yAllocValid +
                ", xRequest: " + xRequest +
                ", yRequest: " + yRequest + "]";
    }

    /**
     * Prints this box and its subviews.
     * If level is &lt;= 0, only this view is printed; level 1 prints
     * class and element names only, higher levels the full description.
     */
    public void debugPrint(Writer out, int level, int indent) throws IOException {
        // With a level of 1 or more the tree is walked, and each child's offsets and spans are
        // printed indented one space deeper than its parent.
        if (level > 0) {
            for (int i = 0; i < indent; i++) {
                out.write(' ');
            }
            if (level == 1) {
                out.write(
                        getClass().getName() + "[" + getElement().getName() + "]\n");
            } else {
                out.write(debugPrint() + "\n");
            }
            indent++;
            for (int i = 0; i < getViewCount(); i++) {
                for (int j = 0; j < indent; j++) {
                    out.write(' ');
                }
                out.write("alloc: xOffsets[" + i + "]= " + xOffsets[i] + " yOffsets[" + i + "]= " + yOffsets[i]
                        + " xSpans[" + i + "]= " + xSpans[i] + " ySpans[" + i + "]= " + ySpans[i] + "\n");
                ((XMLView) getView(i)).debugPrint(out, level, indent);
            }
        } else {
            out.write(debugPrint() + "\n");
        }
    }

    // the line height of a box is its preferred height
    public float getLineHeight() {
        return getPreferredSpan(Y_AXIS);
    }

    protected boolean isBlock() {
        Object disp = getTextElement().getAttribute(CSS2Properties.Display);
        return (disp == CSS2Properties.DisplayValues.Block || disp == CSS2Properties.DisplayValues.ListItem);
    }


    public boolean areNamesShown() {
        EditorDocument ed = (EditorDocument) getElement().getDocument();
        if (ed == null) {
            return false;
        }
        final String decor = (String) ed.getProperty("views.decoration");
        return "views.deco.names".equals(decor);
    }

    public boolean areTagsOn() {
        EditorDocument ed = (EditorDocument) getElement().getDocument();
        if (ed == null) {
            return false;
        }
        final String decor = (String) ed.getProperty("views.decoration");
        return "views.deco.tags".equals(decor);
    }

    public Color getBackground() {
        return bg;
    }

    public Color getForeground() {
        return fg;
    }

    /**
     * Paints the view again in its last allocation.
     *
     * @param g the View's Graphics object
     */

    public void repaint(Graphics g) {
        if (lastAlloc != null) {
            // A copy is passed because paint sets lastAlloc from its argument and paintChildren
            // reuses that argument; passing lastAlloc itself would lose the bounds to restore.
            paint(g, lastAlloc.getBounds());
        }
    }

    /**
     * Finds the deepest view containing the point; the allocation is
     * updated to the allocation of the found view.
     */
    public View getViewAtPoint(Point p, Rectangle alloc) {

        // The layout is brought up to date with the given size before offsets are compared.
        if (!isAllocationValid()) {
            layout(alloc.width, alloc.height);
        }

        // alloc becomes the inside corner with the size last set by setSize, the outer size, and
        // is then narrowed to the hit child.
        allocation(alloc);
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            if ((p.y >= alloc.y + yOffsets[i]) && (p.y < alloc.y + yOffsets[i] + ySpans[i]) &&
                    (p.x >= alloc.x + xOffsets[i]) && (p.x < alloc.x + xOffsets[i] + xSpans[i])) {
                childAllocation(i, alloc);
                View v = getView(i);
                if (v instanceof TreeViewLayout) {
                    return ((TreeViewLayout) v).getViewAtPoint(p, alloc);
                }
                return v;
            }
        }

        if (n != 0 && (p.y >= alloc.y + yOffsets[0]) && (p.y < alloc.y + yOffsets[n - 1] + ySpans[n - 1]) && (p.x >= alloc.x + xOffsets[0]) && (p.x < alloc.x + xOffsets[n - 1] + xSpans[n - 1])) {
            return this;
        }

        return this;
    }


    public void getElementsWithin(Rectangle rect, Rectangle alloc, Vector elems) {
        Rectangle r = getInsideAllocation(alloc);
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            // A child fully inside rect adds its element. Otherwise tree views are asked with the
            // child's allocation when GuiUtils.isSeparate holds for rect and that allocation.
            if (rect.contains(r.x + xOffsets[i], r.y + yOffsets[i]) && rect.contains(r.x + xOffsets[i] + xSpans[i], r.y + yOffsets[i] + ySpans[i])) {
                elems.addElement(v.getElement());
            } else if (v instanceof TreeViewLayout) {
                Rectangle childAlloc = new Rectangle(r);
                childAllocation(i, childAlloc);
                if (GuiUtils.isSeparate(rect, childAlloc)) {
                    ((TreeViewLayout) v).getElementsWithin(rect, childAlloc,
                            elems);
                }
            }
        }
    }

    public void getRangesWithin(Rectangle rect, Rectangle alloc,
                                RangeList list) {
        for (int i = 0; i < getViewCount(); i++) {
            View child = getView(i);
            Rectangle childAlloc = (Rectangle) getChildAllocation(i, alloc);
            if (childAlloc != null) {
                if (child instanceof TreeViewLayout) {
                    if (rect.intersects(childAlloc)) {
                        ((TreeViewLayout) child).getRangesWithin(rect, childAlloc, list);
                    }
                } else {
                    if (rect.intersects(childAlloc)) {
                        int b = child.getStartOffset();
                        int e = child.getEndOffset();
                        // Children with an empty range add nothing.
                        if (e - b > 0) {
                            list.addRange(b, e);
                        }
                    }
                }
            }
        }
    }

    public void modelToView(TreePath path, Rectangle r, Vector boundsPath) {
        if (r == null) {
            return;
        }

        // find child and view:
        int childIndex = Encodings2.findElementIndex(path, getElement());

        if (childIndex < path.getPathCount() - 1) { // not last index
            XmlElement child = (XmlElement) path.getPathComponent(childIndex + 1);
            boolean found = false;
            for (int i = 0; i < getViewCount(); i++) {
                View v = getView(i);
                // Several consecutive views can share the path element; all are visited, and the
                // scan stops at the first view after that run.
                if (v.getElement() == child) {
                    found = true;
                    if (v instanceof TreeViewLayout) {
                        Rectangle childAlloc = (Rectangle) getChildAllocation(i, r);
                        ((TreeViewLayout) v).modelToView(path, childAlloc, boundsPath);
                    } else {
                        Shape s = getChildAllocation(i, r);
                        if (s != null) {
                            boundsPath.addElement(s.getBounds());
                        }
                    }
                } else {
                    if (found) {
                        break;
                    }
                }
            }
        } else { // last index
            Rectangle b = r.getBounds();
            // The bounds are shrunk by one pixel so that the right and bottom edges lie inside the
            // view.
            b.setSize(b.width - 1, b.height - 1);
            boundsPath.addElement(b);
        }
    }

    protected void allocation(Rectangle r) {

        r.x += getLeftInset();
        r.y += getTopInset();

        // The size used is the one last set by setSize, not the size of r.
        r.width = getWidth();
        r.height = getHeight();
    }

    public void cleanUp(boolean logicalOnly) {
        super.cleanUp(logicalOnly);

        if (xRequest != null) {
            // Requests go back to the pool and are set to null so they are not released twice; the
            // cleared flags make checkRequests take fresh ones.
            SizeRequirementsPool.release(xRequest);
            xRequest = null;
            xValid = false;
        }
        if (yRequest != null) {
            SizeRequirementsPool.release(yRequest);
            yRequest = null;
            yValid = false;
        }
    }


    private static void readStaticProperties(PropertiesSource ps) {
        final String family = ps.getPropertyAsString("elementname_fontfamily");
        final int size = ps.getPropertyAsInt("elementname_fontsize", -1);
        // The element name font is replaced only when both a family and a positive size are set; a
        // missing size reads as -1 and keeps the current font.
        if (family != null && size > 0) elementFont = new Font(family, Font.PLAIN, size);

        threeDBorder = ps.getPropertyAsBoolean("xmleditor.ini.3delementborder");
    }


    private void refreshFromProperties(PropertiesSource c) {
        readStaticProperties(c);
        changedUpdate(null, null, getViewFactory());
    }

    /**
     * Returns the lowest y within rect up to which the children fit
     * completely, or a page break inside rect if there is one.
     */
    public int getYWithin(Rectangle rect, Rectangle alloc, int lastY) {
        int nChildren;
        final boolean debug = false;

        // The layout is made current for this allocation before child positions are read.
        setSize(alloc.width, alloc.height);
        Rectangle r = getInsideAllocation(alloc);

        if (debug) {
            System.err.println("XMLBoxView.getYWithin(rect:" + rect + ",alloc:" + alloc + " ,self:" + r + " -- " + ((XmlElement) getElement()).getTagName() + " last :" + lastY);
        }
        int pageBreak, i = 0;


        nChildren = getViewCount();

        // A page break inside rect takes precedence over anything fitting the children.
        if ((pageBreak = containsBreak(r, lastY)) >= rect.y && pageBreak < rect.y + rect.height) {
            if (debug) {
                System.err.println("XMLBoxView.getYWithin return pageBreak " + pageBreak);
            }
            return pageBreak;
        }


        int last = lastY;

        for (i = 0; i < nChildren; i++) {
            View child = getView(i);

            // A child counts as fitting when its bottom-right corner lies in rect; last becomes
            // that child's bottom edge.
            if (rect.contains(r.x + xOffsets[i] + xSpans[i], r.y + yOffsets[i] + ySpans[i])) {
                if (debug) {
                    System.err.println(" view " + ((XmlElement) child.getElement()).getTagName() + " fits completely: adding it");
                }
                last = r.y + yOffsets[i] + ySpans[i];

                if (debug) {
                    System.err.println(" last is now --> " + last);
                }
            } else {
                if (debug) {
                    System.err.println(" view " + ((XmlElement) getView(i).getElement()).getTagName() + " does not fit completely");
                }
                if (child instanceof TreeViewLayout) {
                    Rectangle childA = new Rectangle(r);
                    childAllocation(i, childA);
                    if (childA != null && rect.intersects(childA)) {
                        if (debug) {
                            System.err.println(" child alloc intersects: forwarding to " + ((XmlElement) getElement()).getTagName());
                        }
                        last = ((TreeViewLayout) child).getYWithin(rect, childA, last);

                        if (debug) {
                            System.err.println(" last is now --> " + last);
                        }
                    }
                } else {
                    if (debug) {
                        System.err.println(" child is not locatable : return last " + last);
                    }
                    // A non-tree child that does not fit ends the scan; its bottom is not counted.
                    return last;
                }
            }

        }
        if (debug) {
            System.err.println("processing finished : return last" + last);
        }
        return last;
    }


    public void prepareBeforeSwitchingMode() {
    }


    public int containsBreak(Rectangle r, int top) {
        final boolean debug = false;

        if (debug) {
            System.err.println("XMLBoxView.containsBreak last=" + top + " for: " + ((XmlElement) getElement()).getTagName());
        }
        if (debug) {
            System.err.println("XMLBoxView.containsBreak self=" + r);
        }
        int pageBreak = -1;
        int nViews = getViewCount();
        for (int i = 0; i < nViews; i++) {
            View child = getView(i);
            Rectangle childA = new Rectangle(r);
            childAllocation(i, childA);
            // Only tree children that extend below top are asked for a break.
            if (childA != null && child instanceof TreeViewLayout && childA.y + childA.height > top) {
                pageBreak = ((TreeViewLayout) child).containsBreak(childA, top);
            }
            // The first break at or below top is returned.
            if (pageBreak >= top) {
                if (debug) {
                    System.err.println("XMLBoxView.containsBreak return " + pageBreak);
                }
                return pageBreak;
            }
        }
        if (debug) {
            System.err.println("XMLBoxView.containsBreak return -1");
        }
        // This is -1 when no child was asked; otherwise it is the last answer given, which lies
        // above top.
        return pageBreak;
    }

}
