/*
 * Converts between the items of a CSS content list and their CSS text. parseItem and convertString
 * fill a ContentItem from a parsed value or a raw string, setting kind first and then splitting
 * the text into identifier, value and separator. toCss and hasValue then dispatch on kind to
 * per-kind builders and checks. ContentItemContainerRenderer shows each item in a JList as a
 * tab-aligned label and CSS pair, using the same builders.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CSSCounter;
import com.zalbenix.css.CSSFunction;
import com.zalbenix.css.CSSValue2;
import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.ui.TabbedCellRenderer;

import java.awt.Component;

import javax.swing.JList;

/**
 * One item of a CSS content list.
 * It holds the kind of the item and its parts:
 * <p>
 * The string / url / attr() name / function argument / counter list style
 * The function name / counter name
 * The separator of counters()
 */
public class ContentItem {

    /** The kind: 0 string, 1 url(), 2 attr(), 3 function, 4 quote keyword, 5 counter(), 6 counters() */
    public int    kind          = -1;

    /**
     * Keywords accepted for a quote item (kind 4). convertString falls back to index 0
     * (open-quote) when nothing matches.
     */
    public static final String[] quoteKeywords =
    {
        "open-quote",
        "close-quote",
        "no-open-quote",
        "no-close-quote",
        "inherit"
    };

    /** Return a CSS representation of the current item */
    public String toCss()
    {
        // Any kind outside 1..6, including the initial -1, is written as a string.
        switch ( kind )
        {
            case 1:                    return urlCss();
            case 2:                    return attrCss();
            case 3:                    return functionCss();
            case 4:                    return quotesCss();
            case 5:                    return counterCss();
            case 6:                    return countersCss();
            case 0:
            default:                   return stringCss();
        }
    }

    public String attrCss()
    {
        // Null and empty both give the bare "attr()".
        if ( value!=null && value.length()>0 )
            return "attr("+CssValueProcessor.makeIdentEscape(value)+")";
        else  return "attr()";
    }

    public String urlCss()
    {
        // A value that already starts with "url(" is returned untouched. A non-null empty value
        // falls to the second branch and returns "". Only null gives "url()". Example: "a.png"
        // gives "url(a.png)".
        if ( value!=null && value.length() > 0 &&
            ! value.startsWith( "url(") )
            return "url(" +value+ ")";
        else
        if ( value != null  )
            return value;
        else return "url()";
    }

    public String stringCss()
    {
        // if there's a string, just add escape and quotes
        if ( value != null && value.length() > 0  )
        {
            // Two passes, CssValueProcessor.escapeString then makeStringEscape, in this order. A
            // null or empty value gives "" with no quotes at all.
            String reformed = CssValueProcessor.escapeString(value);
            reformed = CssValueProcessor.makeStringEscape(reformed);
            return reformed;
        }
        else return "";
    }

    public String functionCss()
    {
        StringBuffer sb = new StringBuffer();

        // Without a function name the result is "", even when an argument is set. Example:
        // identifier "foo" and value "x" give "foo(" + makeStringEscape("x") + ")".
        if ( identifier!=null && identifier.length()>0 )
        {
            sb.append(identifier);
            sb.append( "(" );
            if ( value!=null && value.length()>0 )
                sb.append(CssValueProcessor.makeStringEscape( value ));
            sb.append( ")" );
        }
        return sb.toString();
    }

    public String quotesCss()
    {
        // Returned as stored, so this can be null for an item that was never filled.
        return value;
    }

    public String counterCss()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("counter(");
        // The identifier is the counter name and value is the list style. Each is added only when
        // non-empty, so an empty item gives "counter()".
        if ( identifier != null && identifier.length() > 0 )
            sb.append( CssValueProcessor.makeIdentEscape(identifier) );

        if ( value != null && value.length() > 0 )
        {
            sb.append(",");
            sb.append( CssValueProcessor.makeIdentEscape(value) );
        }
        sb.append(")");

        return sb.toString();
    }

    public String countersCss()
    {
        StringBuffer sb = new StringBuffer();

        // Arguments follow the order counters(name, separator, style). The separator goes through
        // the string escape, and the name and style go through the identifier escape.
        sb.append("counters(");
        if ( identifier != null && identifier.length()>0 )
            sb.append( CssValueProcessor.makeIdentEscape(identifier) );

        if ( separator != null && separator.length()>0 )
        {
            sb.append(",");
            sb.append(CssValueProcessor.makeStringEscape(separator));
        }
        if ( value != null && value.length() > 0 )
        {
            sb.append(",");
            sb.append(CssValueProcessor.makeIdentEscape(value));
        }
        sb.append(")");

        return sb.toString();
    }

    /** Does this item have a value or anything? */
    public boolean hasValue()
    {
        // Same kind dispatch as toCss, so an unknown kind is checked as a string.
        switch ( kind )
        {
            case 1:                  return hasUrlValue();
            case 2:                  return hasAttrValue();
            case 3:                  return hasFunctionName();
            case 4:                  return valueIsKeyword();
            case 5:                  return hasCounterName();
            case 6:                  return hasCountersParts();
            case 0:
            default:                 return hasStringValue();
        }
    }

    public boolean hasStringValue()
    {
        return ( value!=null && value.length()>0 );
    }

    public boolean hasUrlValue()
    {
        return ( value!=null && value.length()>0 );
    }

    public boolean hasAttrValue()
    {
        return ( value!=null && value.length()>0 );

    }

    public boolean hasFunctionName()
    {
        return ( identifier!=null && identifier.length()>0 );

    }

    public boolean valueIsKeyword()
    {

      // A null value never equals a keyword, so it returns false.
      for ( int i=0; i<quoteKeywords.length; i++ )
         if ( quoteKeywords[i].equals(value) )
             return true;
      return false;
    }

    public boolean hasCounterName()
    {
        return ( identifier!=null && identifier.length() > 0 );

    }

    public boolean hasCountersParts()
    {
        // Both the name and the separator are required, while the list style in value stays
        // optional.
        return ( identifier != null && identifier.length() > 0  &&
                 separator != null && separator.length()>0 );
    }

    /** The function or counter name */
    public String  identifier;

    public String  value;

    public String  separator;

    /**
     * Set by parseItem: true for counters(), false for counter().
     */
    public boolean separated;

    public static void parseItem( Object o, ContentItem item )
    {
        // converting Object to String

        String value = "";

        // CSSCounter items are filled field by field and return early. Every other branch leaves
        // its text in value and ends in convertString, which splits it according to the kind
        // chosen here.
        if ( o instanceof CSSValue2 )
        {
            value = o.toString();

            if ( value.startsWith( "url(") )
                item.kind = 1;
            else
            if ( isKeyword(value) )
                item.kind = 4;
            else
                item.kind = 0;
        }
        else
        // CSSFunction has: function + attr()
        if ( o instanceof CSSFunction )
        {
            value = o.toString();

            // A function type of 1 marks attr(). Any other type is treated as a general function.
            if (((CSSFunction)o).getFunctionType() == 1 ) // attr()
                item.kind = 2;
            else
                item.kind = 3;
        }
        else
        // CSSCounter has counter() + counters()
        if ( o instanceof CSSCounter )
        {
            value = o.toString();
            CSSCounter counter = (CSSCounter)o;

            if ( counter.getSeparator() == null ) // counter
            {

              item.kind       = 5;
              item.identifier = counter.getIdentifier();
              item.value      = counter.getListStyle();
              item.separated  = false;
            }
            else // counters
            {
              item.kind       = 6;
              item.identifier = counter.getIdentifier();
              item.value      = counter.getListStyle();
              item.separator  = counter.getSeparator();
              item.separated  = true;
            }
            // Skips convertString, because the counter fields were already copied from the parsed
            // object.
            return;
        }
        else
        // finally the string
        if ( o instanceof String )
        {
            value = (String)o;

            // A String that is neither a url nor a keyword keeps the item's existing kind. An
            // object of any other type leaves value as "" and the kind unchanged.
            if ( value.startsWith( "url(") )
                item.kind = 1;
            else
            if ( isKeyword(value) )
                item.kind = 4;
        }

        convertString( value, item );
    }

    public static void convertString( String str, ContentItem item )
    {
        System.err.println( "convertStringToItem ["+str+"]" );

        // kind must already be set, since it alone decides how str is split.
        switch ( item.kind )
        {
            case 0:
            {
                item.value = str;
                item.value = unquote( item.value );
                break;
            }

            // Example: "url(a.png)" is cut at 4 and length-1, giving "a.png", which is then
            // unquoted and trimmed.
            case 1:
            {
                // remove open url( and trailing )
                if ( str.startsWith( "url(" ) && str.endsWith( ")" ) )
                    item.value = str.substring( 4,str.length()-1 );
                else
                    item.value = str;

                item.value = unquote( item.value );
                item.value = trimOrNull(item.value);
                break;
            }

            case 2:
            {
                // Example: "attr(title)" is cut at 5 and length-1, giving "title", before
                // unescaping.
                if ( str.startsWith( "attr(") && str.endsWith( ")" ) )
                {
                    String content = str.substring(5, str.length() - 1);
                    content = CssValueProcessor.withoutEscape( content );
                    item.value = content;
                }
                else
                    item.value = str;
                item.value = unquote( item.value );
                item.value = trimOrNull( item.value );
                break;
            }

            case 3:
            {
                // attr should already be handled
                int idx = str!=null?str.indexOf("("):-1;
                // Without "(" the whole string is the name and value is left unchanged. A null str
                // also lands here and gives a null identifier.
                if ( idx == -1 )
                {
                    item.identifier = trimOrNull( str );
                }
                else
                {
                    item.identifier =
                        trimOrNull(str.substring(0,idx));

                    // Takes everything after the first "(" and drops the last character, whatever
                    // it is. Example: "foo(bar)" gives identifier "foo" and value "bar".
                    item.value =
                        CssValueProcessor.withoutEscape(str.substring(idx+1,str.length()-1));

                    item.value = unquote( item.value );
                }
                break;
            }

            case 4:
            {
                String s = str.trim();
                // Default for input that matches nothing below. A backquote maps to open-quote and
                // an apostrophe to close-quote.
                item.value = quoteKeywords[0];

                if ( "`".equals(s) )
                    item.value = quoteKeywords[0];
                else
                if ( "'".equals(s) )
                    item.value = quoteKeywords[1];
                else
                for ( int i=0; i < quoteKeywords.length; i++ )
                    if ( quoteKeywords[i].equals(s) )
                    {
                        item.value = quoteKeywords[i];
                        break;
                    }
                break;
            }

            // Kinds 5 and 6 reach this only when parseItem did not handle a CSSCounter. The
            // initial kind -1 also lands here.
            default:
            {
                item.value = str;
                item.value = unquote(item.value);
                break;
            }
        }
    }

    public static String trimOrNull( String str )
    {
        if ( str==null ) return null;
        else return str.trim();
    }

    public static boolean isKeyword( String key )
    {
        // Accepts the two single-character quote marks that convertString's case 4 maps to
        // keywords, as well as the names in quoteKeywords.
        if ( "`".equals(key) )
            return true;
        else
        if ( "'".equals(key) )
            return true;

        for ( int i=0; i<quoteKeywords.length; i++ )
            if ( quoteKeywords[i].equals(key) )
                return true;

        return false;
    }

    public static String unquote( String str )
    {
        return CssValueProcessor.withoutQuotes( str );
    }

    public static class ContentItemContainerRenderer extends TabbedCellRenderer
    {
        ContentItemContainerRenderer( JList list )
        {
            // The first tab stop sits 10 pixels past the width of "function()", the longest label.
            // Labels end before it, and the CSS text starts at the second stop, 20 pixels later.
            int tabStop = 10 + list.getFontMetrics(list.getFont())
                              .stringWidth("function()");

            int tabStops[] = new int[2];

            tabStops[0] = tabStop;
            tabStops[1] = tabStop + 20;
            setTabStops(tabStops);
        }

        public Component getListCellRendererComponent( JList list,
                                                       Object value,
                                                       int index,
                                                       boolean isSelected,
                                                       boolean hasFocus)
        {
            Component comp =
              super.getListCellRendererComponent(list,value,index,isSelected,hasFocus);

            // The cast requires the list to hold only ContentItem objects. An item with a kind
            // outside 0..6 keeps the text set by the superclass.
            ContentItem item = (ContentItem)value;
            switch ( item.kind )
            {
                case 0:
                {
                    setText("string\t:\t" + item.stringCss() );
                    break;
                }
                case 1:
                {
                    setText("url()\t:\t" + item.urlCss());
                    break;
                }

                case 2:
                {
                    setText("attr()\t:\t" + item.attrCss());
                    break;
                }

                case 4:
                {
                    setText("quotes\t:\t" + item.quotesCss());
                    break;
                }

                case 3:
                {
                    setText("function()\t:\t" + item.functionCss());
                    break;
                }

                case 5:
                {
                    setText("counter()\t:\t" + item.counterCss());
                    break;
                }

                case 6:
                {
                    setText("counters()\t:\t" + item.countersCss());
                    break;
                }
            }

            return comp;
        }
    }

}
