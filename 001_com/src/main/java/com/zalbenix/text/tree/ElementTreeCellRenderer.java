package com.zalbenix.text.tree;

import com.zalbenix.css.CSSFunction;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.text.XmlDocumentSource;
import com.zalbenix.xml.ParseState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.Segment;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

public class ElementTreeCellRenderer extends DefaultTreeCellRenderer
{
  /**
   * No insets.
   */
  public static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

  /** Static list of icons used to display tree node information. */
  protected static ImageIcon [] nodeIcons;

  /**
   * Constructor.
   *
   * @param resources the resources used for loading icons.
   */
  public ElementTreeCellRenderer(ResourcesSource resources)
  {
    //load the icons if they have not been loaded already.
    synchronized (getClass())
    {
      // The icon slots are shared by all instances and filled only once. The resources passed to
      // later constructors are ignored.
      if (nodeIcons == null)
      {
        //Load all internal icon paths.
        nodeIcons = new ImageIcon [6];
        //An icon which is displayed when the node represents information
        //which is considered invalid.
        loadIcon(resources, "xmltree.images.invalid.element", 0);
        //An icon which is displayed when the node represents information
        //which is considered invalid.
        loadIcon(resources, "xmltree.images.invalid.value.element", 1);
        //An icon which is displayed when the node represents information
        //which is considered invalid.
        loadIcon(resources, "xmltree.images.invalid.attribute", 2);
        //An icon that denotes that the node refers to information that is
        //outside of the main document.
        loadIcon(resources, "xmltree.images.external-entity", 3);
        //An icon which is displayed when the node represents a system
        //generated element.
        loadIcon(resources, "xmltree.images.sysgen", 4);
        //An icon which is displayed when the node represents a predefined
        //entity.
        loadIcon(resources, "xmltree.images.predefined-entity", 5);
      }
    }
  }

  /**
   * Load an icon and store it in the list of icons at the given index.
   *
   * @param resources the ResourcesSource used to load the named resource.
   * @param name the name of the resource to load.
   * @param index the index at which the image should be stored.
   */
  static void loadIcon(ResourcesSource resources, String name, int index)
  {
    String value = resources.getResourceAsString(Locale.getDefault(), name);
    // A missing resource leaves its slot null, and every use of nodeIcons checks for null.
    if (value != null)
    {
      try {
        //The image is resolved relative to the package of this class.
        URL _url = ElementTreeCellRenderer.class.getResource(value);
        // A path that does not resolve gives a null URL, and ImageIcon then throws. The exception
        // is caught below, leaving the slot null.
        nodeIcons [index] = new ImageIcon(_url);
      } catch (Exception exception) {
        System.err.println(name+" not found");
      }
    }
  }

  /**
   * Configures the renderer based on the passed in components.
   *
   * @param tree the tree where the elements are rendered.
   * @param value the object that must be rendered.
   * @param selected indicates whether or not the element is selected.
   * @param expanded indicates whether or not the element is expanded.
   * @param leaf indicates whether or not the element is a leaf.
   * @param row the row at which it appears.
   * @param hasFocus indicates whether it currently has focus.
   * @return the component that must be used to render the component.
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean selected,
                                                boolean expanded, boolean leaf,
                                                int row, boolean hasFocus)
  {
    // Must run first: it sets the default text, icon and colours, which the code below then
    // overrides.
    super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
    //Set up some default data to use for this item.
    String text = null;
    Object html = null;
    // The tree must be an XMLTree; any other JTree makes this cast throw ClassCastException.
    XMLTree xmlTree = (XMLTree) tree;
    boolean textSegmentPreview = xmlTree.isTextFragmentShown();
    if (value instanceof XmlEditorModel)
    {
      // Leaf tag elements get the open or closed icon instead of the default leaf icon.
      if (leaf)
        setIcon(expanded ? getOpenIcon() : getClosedIcon());

      //Handle a tag element
      XmlEditorModel element = (XmlEditorModel) value;
      //There is content associated with this tree icon.
      Value v = (Value) element.getAttributeAt(CSS2Properties.TreeContent,1);
      if (v != null)
      {
        Value useHtml = (Value) element.getAttributeAt(CSS2Properties.TreeContentInterprete,1);
        if (useHtml != null && useHtml.getValueAsBoolean())
        {
          //Reuse the cached HTML rendering of this element when available.
          html = xmlTree.getCache().get(element);
          // A cached rendering is installed directly, and setText is skipped further down because
          // html is no longer null.
          if (html != null)
            putClientProperty(BasicHTML.propertyKey, html);
          else
            text = wrapHtml(element, tree, getContentText(v, element));
        }
        else
          text = getContentText(v, element);
      }
      else
      {
        //There is no tree content defined.

        text = NodeUtils.getDisplayName(element);

        //Decide which icon to display.
        XmlDocument document = (XmlDocument) element.getDocument();
        if (document.getXmlParser() != null)
        {
          //Check if information about the node is available.
          ParseState validity = document.getXmlParser().getValidity(element);

          if (validity.depth != 0)
          {
            //The element is invalid. Use the invalid element icon
            //or the invalid value icon.
            if (validity.depth == 8 &&
                nodeIcons [1] != null)
              setIcon(nodeIcons [1]);
            else
            {
              if (nodeIcons [0] != null)
                setIcon(nodeIcons [0]);
            }
          }
          else
          {
            //The element is considered valid.
            if (!document.canRemoveNode(element) &&
                !document.isNodeLocked(element))
            {
              //Mark elements of system generated nature.
              if (element.getDocumentType().hasSpecified() && nodeIcons [4] != null)
                setIcon(nodeIcons [4]);
            } else {
              //Display an invalid attribute icon.
              if (nodeIcons [2] != null)
                setIcon(nodeIcons [2]);
            }
          }
        }
        // Applied after the superclass call, so it also overrides the selection foreground colour.
        if (element.getXmlNode() != null)
          //Show locked nodes in green.
          setForeground(Color.green.darker());
      }
    } else if (value instanceof XmlDocumentSource) {
      XmlDocumentSource ref = (XmlDocumentSource) value;
      // A dirty entity gets slot 3 and a clean one slot 5.
      if (ref.isDirty())
      {
        if (nodeIcons [3] != null)
          setIcon(nodeIcons [3]);
      } else {
        if (nodeIcons [5] != null)
          setIcon(nodeIcons [5]);
      }
      text = ref.getName();
      setToolTipText(ref.getName());
    } else {
      //Default to converting the value to text.
      text = value.toString();
      setToolTipText(text);
    }

    // Used for the preview and the caret. An aggregation node is represented by its first child.
    XmlElement element = null;
    if (value instanceof XmlElement)
      element = (XmlElement) value;
    else if (value instanceof TreeAggregator.AggregationTreeNode)
      element = ((TreeAggregator.AggregationTreeNode) value).getFirstChild();

    if (textSegmentPreview)
    {
      // The preview is shown only on collapsed nodes or leaves.
      if ((!expanded || leaf) && element != null)
      {
        //Add text within the node to the label if the displayed node has not
        //been expanded or is a leaf.
        text = appendSegmentPreview(element,text);
      }
    }

    //Position the caret when needed.
    if (xmlTree.isCaretPositioning())
    {
      // Without an editor, -1 lies before every offset, so it never falls inside an element.
      int position = xmlTree.getEditor() != null
          ? xmlTree.getEditor().getCaretPosition() : -1;

      if (element != null)
      {
        int where = getOffsetPosition(element, position);
        // A position inside the element marks it only when it is collapsed or a leaf. A gap before
        // or after the element always marks it.
        switch(where)
        {
         case 1:
          if (!expanded || leaf)
          {
            xmlTree.setCaretNode(element, where);
          }
          break;
         case 2:
         case 3:
          xmlTree.setCaretNode(element, where);
          break;
        }
      }
    }

    //Cache the HTML rendering created by setting the text.
    if (html == null)
    {
      setText(text);
      //Add HTML text to the cache..
      html = getClientProperty(BasicHTML.propertyKey);
      if (html != null)
        xmlTree.getCache().put(value, html);
    }
    return this;
  }

  /**
   * Return an indication about where the caret position
   * compares to the given position.
   *
   * @param element the source element which is considered a position
   * in the xml document it represents.
   * @param position the position in the document.
   * @return 0 if the offset is not within the element or an indication
   * of where the offset is compared to the position.
   */
  public int getOffsetPosition(XmlElement element, int position)
  {
    //Check if the position itself is within the element.
    if (position >= element.getStartOffset() &&
        position < element.getEndOffset())
      return 1; //Within the element.
    // A parentless element counts as containing every position, so the root answers 1 even for the
    // -1 passed when there is no editor.
    XmlElement parent = (XmlElement) element.getParentElement();
    if (parent == null)
      return 1;

    //Check if the offset is within the scope of the parent.
    if (position >= parent.getStartOffset() &&
        position < parent.getEndOffset())
    {
      //Determine if the offset is between two of the sibling
      //nodes or not.
      XmlElement previous = null, before = null, after = null;
      boolean found = false;
      Enumeration children = ((TreeNode) parent).children();
      while (children.hasMoreElements())
      {
        Object anyChild = children.nextElement();
        // An aggregation node stands for its last subnode and is never compared with the element,
        // so an aggregated element is never found among its parent's children here.
        if (anyChild instanceof TreeAggregator.AggregationTreeNode)
        {
          //Take the last subnode of the aggregation chain.
          XmlElement that = TreeAggregator.lastChild((TreeAggregator.AggregationTreeNode) anyChild);
          if (found)
          {
            //Stop on the first node after the element is found.
            after = that;
            break;
          }
          //Store the previous node.
          previous = that;
        } else {
          //Try to use the current node as the
          //candidate for positioning.
          XmlElement that = (XmlElement) anyChild;
          //Found the element?
          if (that == element)
          {
            //Yes. Use the previous element (may be null)
            before = previous;
            found = true;
          }
          else
          {
            if (found)
            {
              after = that;
              break;
            }
          }
          //Store the previous node.
          previous = that;
        }
      }
      // Result codes: 1 inside, 3 in the gap before the element, 2 in the gap after it, 0
      // elsewhere. Example: siblings A [0,5), B [10,15), C [20,25), element B. Position 7 gives 3,
      // 17 gives 2, and 3 gives 0 because it lies inside A.
      if (before == null &&
          position < element.getStartOffset())
        return 3; //Before the element.
      if (before != null &&
          position < element.getStartOffset() &&
          position >= before.getEndOffset())
        return 3; //Before the element.
      if (after == null &&
          position >= element.getEndOffset())
        return 2; //After the element.
      if (after != null &&
          position >= element.getEndOffset() &&
          position < after.getStartOffset())
        return 2; //After the element.
    }
    return 0; //Nope.
  }

  /**
   * Wrap html text content of a content to get some styling, like font and
   * sometimes even a color border.
   *
   * @param element the element to which the text belongs.
   * @param tree the tree from which to extract some of the styling.
   * @param text the text to wrap.
   * @return the wrapped html text.
   */
  protected String wrapHtml(XmlElement element, JTree tree, String text)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<html><head><style type=\"text/css\">");
    buffer.append("body {");
    buffer.append("  font-family: ");
    buffer.append(tree.getFont().getFamily());
    buffer.append("; font-size: ");
    // The tree font's size is written in points into the body rule.
    buffer.append(tree.getFont().getSize());
    buffer.append("pt;");
    Value border = (Value) element.getAttributeAt(CSS2Properties.TreeContentInterpreteBorder,1);
    if (border != null && border.getValueAsBoolean())
      buffer.append("  border-style: solid; border-width: 1; border-color: black;");
    buffer.append("}");
    buffer.append("</style></head><body>");
    buffer.append(text);
    buffer.append("</body></html>");
    return buffer.toString();
  }


  /**
   * Convert the vector of values available by the value to something human readable.
   *
   * @param v the value whose content must be read.
   * @param element the element that is associated with the content and which can be used
   * as context for the conversion.
   * @return the human readable form of the expression
   */
  protected String getContentText(Value v, XmlElement element)
  {
    StringBuffer contentText = new StringBuffer();

    Vector previousContent = v.getValueAsVector();
    if (previousContent != null)
    {
      for (int i=0; i<previousContent.size(); i++)
      {
        Object contentItem = previousContent.elementAt(i);
        String text = null;
        // An icon item replaces the cell icon as a side effect and adds no text. Items of unknown
        // type are ignored, and a null vector yields "".
        if (contentItem instanceof ImageIcon)
        {
          ImageIcon icon = (ImageIcon) contentItem;
          setIcon(icon);
        }
        else if (contentItem instanceof String)
          text = (String) contentItem;
        else if (contentItem instanceof CSSFunction)
          text = element.getDocument2().getStyleSheet().evaluate((CSSFunction) contentItem, element);
        else if (contentItem instanceof Value)
          text = ((Value) contentItem).getValueAsString();
        if (text != null)
          contentText.append(text);
      }
    }
    return contentText.toString();
  }


  /**
   * Append a preview of what covers a segment to the given text.
   *
   * @param element the element within an XML document.
   * @param text the text to append to.
   * @return the resulting text.
   */
  protected String appendSegmentPreview(XmlElement element, String text)
  {
    //Note that decending is required considering that the
    //element is rendered by means of its right most child.
    Segment txt = new Segment();
    StringBuffer buffer = new StringBuffer();
    buffer.append(text);
    XmlElement rightChild = element.getLastDescendant();
    if (rightChild != null)
    {
      try {
        int len = rightChild.getEndOffset() - rightChild.getStartOffset();

        // Reads at most 20 characters. Newlines, tabs and carriage returns are dropped but still
        // count toward the 20. Example: a 35-character child shows up to 20 characters followed by
        // "...".
        int aLen = Math.min(len,20); //Get as much as 20 chars.
        rightChild.getDocument().getText(rightChild.getStartOffset(), aLen, txt);
        buffer.append(" [");
        for (int i=0; i<aLen; i++)
        {
          char before = txt.array[txt.offset+i];
          if (before == '\n')
            continue;
          if (before == '\t')
            continue;
          if (before == '\r')
            continue;
          buffer.append(before);
        }
        if (len > aLen)
          buffer.append("...");
        buffer.append("]");
      } catch (Exception exception) {
        buffer.append("Exception: ");
        buffer.append(exception.toString());
      }
    }
    return buffer.toString();
  }

  /**
   * Paints the renderer at its preferred size.
   */
  public void paint(Graphics g)
  {
    //Force the current size to reflect that of the preferred size.
    setSize(getPreferredSize());
    super.paint(g);
  }

  /**
   * Text changes are handed to the HTML view instead of being fired.
   */
  public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    // A "text" change is never fired to listeners. Every other property change goes through as
    // usual.
    if (!propertyName.equals("text"))
      super.firePropertyChange(propertyName, oldValue, newValue);
    else
      HtmlView.installHtmlView(this, getText());
  }

  /**
   * A border drawn around tree nodes in a single color.
   */
  public static class NodeBorder implements Border
  {
    /** The color in which the line is drawn. */
    protected Color color;
    /** The width of the line that is drawn. */
    protected int lineWidth;

    /**
     * Constructor.
     *
     * @param color the color used as border.
     * @param borderWidth the width of the border.
     */
    protected NodeBorder(Color color, int borderWidth)
    {
      this.lineWidth = borderWidth;
      this.color = color;
    }

    /**
     * Get the insets for the border. In this case zero.
     *
     * @param container the container in which this border is associated.
     * @return the <code>Insets</code> object in which thickness of
     * the side of this border is specified.
     */
    public Insets getBorderInsets(Component container)
    {
      // Zero insets, so the border is drawn over the cell content instead of reserving space.
      return NO_INSETS;
    }

    /**
     * Is the border opaque?
     *
     * @return true.
     */
    public boolean isBorderOpaque()
    {
      return true;
    }

    /**
     * Should the border be drawn at the top of the element?
     *
     * @return false.
     */
    public boolean isTopLine()
    {
      return false;
    }

    /**
     * Should the border be drawn at the bottom of the element?
     *
     * @return false.
     */
    public boolean isBottomLine()
    {
      return false;
    }

    /**
     * Paint the border.
     *
     * @param container the component to which this border is associated.
     * @param gc the graphics context.
     */
    public void paintBorder(Component container, Graphics gc,
                            int innerX, int innerY,
                            int innerWidth, int innerHeight)
    {
      Color backup = gc.getColor();
      gc.setColor(color);

      if (isTopLine())
      {
        //Draw a line at the top of the border only.
        gc.fillRect(innerX, innerY,
                    innerX+innerWidth, innerY+lineWidth);
      } else if (!isBottomLine()) {
        // Draws lineWidth nested one-pixel rectangles, each inset by one more pixel. Example:
        // width 2 on a 100x20 area draws 99x19 at (x,y), then 97x17 at (x+1,y+1).
        for (int i=0; i<lineWidth; i++)
          gc.drawRect(innerX+i, innerY+i, innerWidth-i-i-1, innerHeight-i-i-1);
      } else {
        gc.fillRect(innerX, innerY+innerHeight-lineWidth,
                    innerX+innerWidth, innerY+innerHeight);
      }

      // Restores the caller's colour so later painting is unaffected.
      gc.setColor(backup);
    }
  }
}
