/*
 * Provides the Swing editor kit for XML source. It creates XmlSyntaxDocument documents for the
 * text/xml type and maps each XML token type to a foreground color in a lazily built SourceStyles.
 * getStyles must run before the other color methods, because it creates the style context that
 * setColors resets and fills, and that getColors reads back. Colors can be written as a
 * space-separated string of #RRGGBB values and read back. pickColors lets the user edit them in a
 * modal dialog that works on copies until Set is pressed.
 */
package com.zalbenix.sourceview.xml;

import com.zalbenix.sourceview.SourceEditorKit;
import com.zalbenix.sourceview.SourceStyles;
import com.zalbenix.sourceview.TokenType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;

/**
 * Editor kit for XML source with syntax coloring. The document is of type
 * <code>XmlSyntaxDocument</code>.
 */
public class XMLSourceEditorKit
    extends SourceEditorKit
{
    /** the preferences */
    SourceStyles styleContext;

    /**
     * Builds a new style set from XmlToken's dummy token; getStyles calls this once, on first use.
     */
    public SourceStyles createSourceContext()
    {
        return new SourceStyles(XmlToken.getDummyToken(), true);
    }


    /**
     * On the first call this creates the style context and applies a color to each token style.
     * Later calls return the cached context unchanged, so colors set afterwards through setColors
     * stay in place.
     */
    public SourceStyles getStyles()
    {
        if (styleContext == null) {
            styleContext = createSourceContext();
            String colorProperty = null;
            TokenColor[] tokenColors;
            if (colorProperty != null && colorProperty.length() > 0) {
                Color[] colors = getColorsFromPropertyString(colorProperty);
                int i = 0;
                tokenColors = new TokenColor[] {
                new TokenColor(XmlToken.tagStart, colors[i++]),
                new TokenColor(XmlToken.tagEnd, colors[i++]),
                new TokenColor(XmlToken.specialTagStart, colors[i++]),
                new TokenColor(XmlToken.specialTagEnd, colors[i++]),
                new TokenColor(XmlToken.pcdata, colors[i++]),
                new TokenColor(XmlToken.cdata, colors[i++]),
                new TokenColor(XmlToken.equalSign, colors[i++]),
                new TokenColor(XmlToken.identifier, colors[i++]),
                new TokenColor(XmlToken.piStart, colors[i++]),
                new TokenColor(XmlToken.piEnd, colors[i++]),
                new TokenColor(XmlToken.attributeValue, colors[i++]),
                new TokenColor(XmlToken.keyword, colors[i++]),
                new TokenColor(XmlToken.entity, colors[i++]),
                new TokenColor(XmlToken.comment, colors[i++]),
                new TokenColor(XmlToken.error, colors[i++])};
            } else {
                // The shared default table is used directly, so after this call getColors returns
                // that same static array.
                tokenColors = defaultTokenColors;
            }
            // Must come after the assignment to styleContext above, because setColors resets that
            // context and writes into it.
            setColors(tokenColors);
        }
        return styleContext;
    }

    /**
     * this is just a class that is used to store a TokenType with
     * a color associated with it. These are the tokens were we want to
     * control the colors of.
     */
    public static class TokenColor
    {
        public TokenType tokenType;
        public Color color;
        TokenColor(TokenType tokenType, Color c)
        {
            this.tokenType = tokenType;
            this.color = c;
        }
        /**
         * Copies the token type reference and builds a new opaque Color from the red, green and
         * blue parts, so pickColors can change the copy's color field without touching the live
         * table.
         */
        public Object clone()
        {
            return new TokenColor(tokenType, new Color(color.getRed(), color.getGreen(), color.getBlue()));
        }
        public String toString()
        {
            // Used as the list cell text in the color dialog: the token type's text followed
            // directly by its hex color, with no separator.
            return tokenType.toString() + colorToHex(color);
        }
    }



    /**
     * Shared by every instance of this kit; while these defaults are active,
     * getColorsPropertyString writes its values in this order.
     */
    public static TokenColor[] defaultTokenColors = {
        new TokenColor(XmlToken.tagStart, Color.blue),
        new TokenColor(XmlToken.tagEnd, Color.blue),
        new TokenColor(XmlToken.specialTagStart, Color.blue),
        new TokenColor(XmlToken.specialTagEnd, Color.blue),
        new TokenColor(XmlToken.pcdata, Color.black),
        new TokenColor(XmlToken.cdata, Color.pink),
        new TokenColor(XmlToken.equalSign, Color.black),
        new TokenColor(XmlToken.identifier, new Color(204,0,51)),
        new TokenColor(XmlToken.piStart, Color.blue),
        new TokenColor(XmlToken.piEnd, Color.blue),
        new TokenColor(XmlToken.attributeValue, Color.gray),
        new TokenColor(XmlToken.keyword, new Color(204,0,204)),
        new TokenColor(XmlToken.entity, Color.orange),
        new TokenColor(XmlToken.comment, new Color(0,204,0)),
        new TokenColor(XmlToken.error, Color.red)};


    public TokenColor[] getColors()
    {
        return colors;
    }

    private TokenColor[] colors;

    /**
     * Resets the style context, then sets the foreground of the style keyed by each token type's
     * style key. The array is kept by reference, not copied. Requires styleContext to be set, as
     * getStyles does.
     */
    public void setColors(TokenColor[] newColors)
    {
        styleContext.reset();
        colors = newColors;
        for (int i=0; i<newColors.length; i++) {
            StyleConstants.setForeground(
                styleContext.styleFor(newColors[i].tokenType.getStyleKey()),
                newColors[i].color);
        }
    }

    public String getColorsPropertyString()
    {
        // Each color is written with a leading space, so blue then black gives " #0000FF #000000".
        // The leading space does no harm, because StringTokenizer skips it when reading back.
        StringBuffer sb = new StringBuffer(colors.length*8);
        for (int i=0; i<colors.length; i++) {
            sb.append(" " + colorToHex(colors[i].color));
        }
        return sb.toString();
    }
    public Color[] getColorsFromPropertyString(String s)
    {
        StringTokenizer st = new StringTokenizer(s);
        // The array is sized by the token count, so a string with fifteen values gives fifteen
        // colors, in the order written.
        Color[] c = new Color[st.countTokens()];
        for (int i=0; st.hasMoreTokens(); i++) {
            c[i] = hexToColor(st.nextToken());
        }
        return c;
    }

    /**
     * Replaces the cached style context without applying any colors to it, so getStyles returns it
     * as it is.
     */
    public void setStylePreferences(SourceStyles source)
    {
        styleContext = source;
    }

    public String getContentType()
    {
        return "text/xml";
    }

    /**
     * Called by Swing when this kit needs a new document.
     */
    public Document createDefaultDocument()
    {
        return new XmlSyntaxDocument();
    }



    /**
     * Opens a modal dialog listing copies of the current token colors. Double-clicking an entry
     * opens a color chooser. Set applies the edited copies through setColors, while Cancel drops
     * them.
     */
    public void pickColors()
    {
        JDialog dlg = new JDialog((Frame)null, true);
        TokenColor[] tokenColors = getColors();
        // Editing happens on clones so that Cancel leaves the active colors untouched.
        TokenColor[] tokenColorsTmp = new TokenColor[tokenColors.length];
        for (int i=0; i<tokenColors.length; i++) {
            tokenColorsTmp[i] = (TokenColor)tokenColors[i].clone();
        }
        JList list = new JList(tokenColorsTmp);
        list.setCellRenderer(new ColorItemRenderer());
        list.addMouseListener(new MouseAdapter() {
            final JList jList = list;
            final JDialog dialogRef = dlg;
            final XMLSourceEditorKit editorKit = XMLSourceEditorKit.this;
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount()==2) {
                    XMLSourceEditorKit.TokenColor tk = (XMLSourceEditorKit.TokenColor)jList.getSelectedValue();
                    Color color = JColorChooser.showDialog(dialogRef, "Pick a color", tk.color);
                    // A null result means the chooser was cancelled, so the previous color is
                    // kept.
                    if (color != null) {
                        tk.color = color;
                    }
                }
            }
        });
        JButton cancel = new JButton("Cancel");
        JButton ok = new JButton("Set");
        cancel.addActionListener(new ActionListener() {
            final JDialog dialogRef = dlg;
            final XMLSourceEditorKit editorKit = XMLSourceEditorKit.this;
            public void actionPerformed(ActionEvent e)
            {
                dialogRef.dispose();
            }
        });
        ok.addActionListener(new ActionListener() {
            final XMLSourceEditorKit editorKit = XMLSourceEditorKit.this;
            final TokenColor[] colorArray = tokenColorsTmp;
            final JDialog dialogRef = dlg;
            public void actionPerformed(ActionEvent e)
            {
                // Passes the edited copy array, which then becomes the kit's active color table.
                editorKit.setColors(colorArray);
                dialogRef.dispose();
            }
        });

        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(new Dimension(250, 380));
        listScroller.setMinimumSize(new Dimension(250, 380));
        listScroller.setAlignmentX(0.0f);
        JPanel listPane = new JPanel();
        listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
        JLabel label = new JLabel("labelText");
        label.setLabelFor(list);
        listPane.add(label);
        listPane.add(Box.createRigidArea(new Dimension(0,5)));
        listPane.add(listScroller);
        listPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        JPanel bottomPane = new JPanel();
        bottomPane.setLayout(new BoxLayout(bottomPane, BoxLayout.X_AXIS));
        bottomPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
        bottomPane.add(Box.createHorizontalGlue());
        bottomPane.add(cancel);
        bottomPane.add(Box.createRigidArea(new Dimension(10, 0)));
        bottomPane.add(ok);
        Container cp = dlg.getContentPane();
        cp.add(listPane, BorderLayout.CENTER);
        cp.add(bottomPane, BorderLayout.SOUTH);
        dlg.pack();
        // The dialog is modal, so this call returns only after Set or Cancel disposes it.
        dlg.show();
    }

    /**
     * Renders each list entry with one reusable label whose text color is the entry's own color,
     * so the list previews the colors.
     */
    class ColorItemRenderer extends JLabel implements ListCellRenderer
    {
        final XMLSourceEditorKit editorKit;
        public ColorItemRenderer()
        {
            super();
            editorKit = XMLSourceEditorKit.this;
            // Needed so that the selection background set below is actually painted.
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected, boolean cellHasFocus)
        {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
            } else {
                setBackground(list.getBackground());
            }
            if (value instanceof XMLSourceEditorKit.TokenColor) {
                setForeground(((XMLSourceEditorKit.TokenColor)value).color);
            } else {
                setForeground(list.getForeground());
            }
            setText(value.toString());
            return this;
        }
    }

    /**
     * Converts the color to a hex rgb in the format #RRGGBB
     */
    public static String colorToHex(Color c)
    {
        String[] hexDigits = new String[] {
            "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "A", "B", "C", "D", "E", "F"};
        // Splits each 0 to 255 channel into a high and a low hex digit. For Color(204,0,51), red
        // gives 12 and 12, green 0 and 0, and blue 3 and 3, so the result is #CC0033. The digits
        // come out in red, green, blue order even though blue is computed before green.
        int r1 = c.getRed() / 16;
        int r2 = c.getRed() % 16;
        int b1 = c.getBlue() / 16;
        int b2 = c.getBlue() % 16;
        int g1 = c.getGreen() / 16;
        int g2 = c.getGreen() % 16;
        return "#" + hexDigits[r1] + hexDigits[r2] + hexDigits[g1] + hexDigits[g2] +
            hexDigits[b1] + hexDigits[b2];
    }
    /**
     * converts a color of the format #RRGGBB or #RGB ('#' optional) to a Color object.
     */
    public static Color hexToColor(String s)
    {
        int start=0;
        int r = -1, g = -1, b = -1;
        // A leading hash is skipped, so the digit count below leaves it out.
        if (s.charAt(0)=='#') {
            start++;
        }
        int count = s.length() - start;
        try {
            if (count==3) {
                //"rgb": every digit is doubled
                r = Integer.parseInt(s.substring(start+0,start+1), 16);
                g = Integer.parseInt(s.substring(start+1,start+2), 16);
                b = Integer.parseInt(s.substring(start+2,start+3), 16);
                // Shifting a digit up four bits and OR-ing it with itself doubles it: for "#F0A",
                // red 15 becomes 255, green 0 stays 0, and blue 10 becomes 170.
                r = (r << 4) | r;
                g = (g << 4) | g;
                b = (b << 4) | b;
            } else if (count==6) {
                //read as "rrggbb"
                r = Integer.parseInt(s.substring(start+0,start+2), 16);
                g = Integer.parseInt(s.substring(start+2,start+4), 16);
                b = Integer.parseInt(s.substring(start+4,start+6), 16);
            }
        } catch (NumberFormatException e) {
            System.err.println("Exception in hexToColor on " + s + "\n" +e);
        }
        return new Color(r,g,b);
    }
}
