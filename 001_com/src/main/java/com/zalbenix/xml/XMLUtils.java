package com.zalbenix.xml;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.StringReader;
import java.util.Enumeration;

import javax.swing.DefaultListModel;

import org.apache.xerces.impl.xs.SchemaSymbols;
import org.apache.xerces.util.URI;
import org.apache.xerces.util.XMLChar;
import org.xml.sax.InputSource;

/**
 * Miscellaneous XML helper methods.
 */

public class XMLUtils {
    private static boolean debug = false;

    /**
     * Schema-valid xsi namespace names. Unfortunately, there are instances
     * which may use the old "1999" and "2000" namespace names, which are
     * recognized for interoperability.
     */
    public static boolean isXsiNamespace(String s) {
        if (s == null) {
            return false;
        }
        // Exact, case-sensitive comparison against the current xsi namespace and three older ones.
        if (s.equals(SchemaSymbols.URI_XSI)
                || s.equals("http://www.w3.org/2000/10/XMLSchema-instance")
                || s.equals("http://www.w3.org/1999/XMLSchema/instance")
                || s.equals("http://www.w3.org/1999/XMLSchema-instance")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether s has all the characteristics of an XML name. There are
     * rules for the initial character, as well as for the remainder.
     */
    public static boolean isXMLName(String s) {
        return s != null && XMLChar.isValidName(s);
    }

    /**
     * checks to see if all characters are xml name characters
     */
    public static boolean isValidNmtoken(String s) {
        return XMLChar.isValidNmtoken(s);
    }

    /**
     * A NCName is more conservative, then an XML name. For example no colons
     * are allowed, which is one way to discern between QNames and NCNames.
     */
    public static boolean isNCName(String s) {
        if (s == null) {
            return false;
        }
        if (!isXMLName(s)) {
            return false;
        }
        // XML names may contain colons, so the colon is excluded here after the general name check
        // passes.
        if (s.indexOf(":") != -1) {
            return false;
        }
        return true;
    }

    /**
     * Passing in a non-URI literal (e.g. a filename without the file://
     * prefix) will return false.
     */
    public static boolean isValidURI(String systemId) {
        if (systemId == null) {
            return false;
        }
        try {
            // Only parses the string. A plain file name without a scheme fails, and every failure
            // is printed to standard error.
            URI uri = new URI(systemId);
            return true;
        } catch (URI.MalformedURIException ex) {
            System.err.println("isValidURI for " + systemId + " -> " + ex);
            return false;
        }
    }

    /**
     * Convert any backslashes to forward slashes.
     */
    public static String toForwardSlashes(String systemid) {
        // A null argument throws NullPointerException. For example, "C:\a\b" becomes "C:/a/b".
        StringBuffer sb = new StringBuffer(systemid);
        int i = systemid.indexOf("\\");
        while (i != -1 && i < systemid.length()) {
            sb.setCharAt(i, '/');
            i = systemid.indexOf("\\", i + 1);
        }
        systemid = sb.toString();
        return systemid;
    }

    /**
     * Returns a sorted list model with the element names of an ElementGrammar
     * object for the given namespace.
     * 
     * @return either list model of string, or if grammar is null, returns an
     *         empty list
     */

    public static javax.swing.DefaultListModel getElementListModel(final ElementGrammar grammar,
            String ns) {
        if (debug) {
            System.out.println("XMLutils:getElemList");
        }
        int i = 0;
        DefaultListModel model = new DefaultListModel();
        if (grammar == null) {
            return model;
        }
        Enumeration e = grammar.getElementInfos(ns);
        while (e.hasMoreElements()) {
            ElementInfo ei = (ElementInfo) e.nextElement();
            String name = ei.getName();
            int length = model.size();
            // An empty model skips the lookup and inserts at 0. Otherwise the index comes from the
            // current contents, so the names stay in order as they are added.
            i = (length == 0) ? 0 : com.zalbenix.utils.Encodings2.findInsertionIndex(model, name, 0, length);
            // Duplicate names and names starting with "#An" are left out.
            if (!model.contains(name) && !name.startsWith("#An")) {
                model.insertElementAt(name, i);
            }
        }
        if (debug) {
            System.out.println("exit :XMLutils:getElemList");
        }
        return model;
    }

    /**
     * Escape attribute value as needed.
     *
     * <p>
     * Escape, replacing: <br>
     * " with &amp;quot; <br>
     * ' with &amp;apos; <br>
     * pairs of UTF-16 surrogates with a hexadecimal character reference
     * </p>
     *
     * @exception Exception If a UTF-16 surrogate pair is incomplete.
     */

    public static String escapeAttribute(String value, String ignored) throws Exception {
        char ci;
        // Starts 20% larger, for example 120 for 100 characters, to leave room for escapes. The
        // buffer still grows as needed.
        StringBuffer sb = new StringBuffer(value.length() * 12 / 10);

        for (int i = 0; i < value.length(); i++) {
            ci = value.charAt(i);
            // Only quotes and surrogate pairs are replaced. Other characters, including '&' and
            // '<', are copied unchanged.
            if ('"' == ci)
                sb.append("&quot;");
            else if ('\'' == ci) // Need to escape &apos; as well
                sb.append("&apos;");
            else if ('\uD800' <= ci && ci < '\uDC00') {
                // we have a non-BMP UTF-16 surrogate
                if (i + 1 >= value.length()) {
                    // A high surrogate as the last character has no partner, so it is reported as
                    // an error.
                    throw new Exception("backReference()" + ": Invalid UTF-16"
                            + " surrogate detected: " + Integer.toHexString((int) ci) + " ?");
                }
                // Now check if the next character is part of a pair
                i++;
                char ci2 = value.charAt(i);
                // The next character must be a low surrogate, U+DC00 to U+DFFF. A low surrogate
                // that comes first is not tested and is copied unchanged.
                if ('\uDC00' > ci2 || ci2 >= '\uE000')
                    throw new Exception("backReference()" + ": Invalid UTF-16"
                            + " surrogate detected: " + Integer.toHexString((int) ci) + " "
                            + Integer.toHexString((int) ci2));
                // We have a UTF-16 surrogate pair
                int codePoint = ((ci - 0xD800) << 10) + ci2 - 0xDC00 + 0x10000;
                // Worked example: the pair D83D DE00 gives (0x3D << 10) + 0x200 + 0x10000 =
                // 0x1F600, written as "&#x1f600;" in lowercase hex.
                sb.append("&#x");
                sb.append(Integer.toHexString(codePoint));
                sb.append(";");
            } else
                sb.append(ci);
        }
        return sb.toString();
    }

    /**
     * Returns true if the value contains a character listed in surrChars or
     * starts a UTF-16 surrogate pair before any such character.
     *
     * @see #escapeCharRefs.
     */
    public static boolean containsReferenceChar(String value, String surrChars, String newlineRef) {
        char ci;

        for (int i = 0; i < value.length(); i++) {
            ci = value.charAt(i);
            // The scan ends at whichever comes first: a listed character, or a high surrogate. The
            // high surrogate alone then decides the result.
            if (surrChars.indexOf(ci) >= 0) {
                return true;
            } else if ('\uD800' <= ci && ci < '\uDC00') {
                // we have a non-BMP UTF-16 surrogate
                if (i + 1 >= value.length()) {
                    return false; // not a complete surrogate pair
                }
                // Now check if the next character is part of a pair
                i++;
                char ci2 = value.charAt(i);
                if ('\uDC00' <= ci2 && ci2 < '\uE000')
                    // We have a UTF-16 surrogate pair
                    return true;
                return false; // not an UTF-16 surrogate pair
            }
        }
        return false;
    }

    /**
     * Replaces the characters listed in surrChars with decimal character
     * references, and UTF-16 surrogate pairs with hexadecimal character
     * references of their code points.
     *
     * @param value The text value to escape.
     * @param surrChars The characters to encode as decimal character
     *            references.
     * @param newlineRef Passed on to {@link #containsReferenceChar}.
     * @exception Exception If the surrogate pair is incomplete.
     */
    public static String escapeCharRefs(String value, String surrChars, String newlineRef)
            throws Exception {
        char ci;
        // Fast check if we don't need to do anything
        if (!XMLUtils.containsReferenceChar(value, surrChars, newlineRef)) {
            return value;
        }
        // We have some characters that need to be handled
        StringBuffer sb = new StringBuffer(value.length() * 12 / 10);
        for (int i = 0; i < value.length(); i++) {
            ci = value.charAt(i);
            if (surrChars.indexOf(ci) >= 0) {
                // Uses the decimal char value, so a newline (10) becomes "&#10;".
                sb.append("&#");
                sb.append(Integer.toString(ci));
                sb.append(";");
            } else if ('\uD800' <= ci && ci < '\uDC00') {
                // we have a non-BMP UTF-16 surrogate
                if (i + 1 >= value.length()) {
                    throw new Exception("backReference()" + ": Invalid UTF-16"
                            + " surrogate detected: " + Integer.toHexString((int) ci) + " ?");
                }
                // Now check if the next character is part of a pair
                i++;
                char ci2 = value.charAt(i);
                if ('\uDC00' > ci2 || ci2 >= '\uE000')
                    throw new Exception("backReference()" + ": Invalid UTF-16"
                            + " surrogate detected: " + Integer.toHexString((int) ci) + " "
                            + Integer.toHexString((int) ci2));
                // Same computation as in escapeAttribute: D83D DE00 gives 0x1F600, written as
                // "&#x1f600;".
                int codePoint = ((ci - 0xD800) << 10) + ci2 - 0xDC00 + 0x10000;
                sb.append("&#x");
                sb.append(Integer.toHexString(codePoint));
                sb.append(";");
            } else
                sb.append(ci);
        }
        return sb.toString();
    }

    /**
     * Will return the predefined entity value for the passed in entity name,
     * or, if not a predefined entity, it will return a <code>null</code>
     * instead.
     */
    public static String predefinedEntityValue(String entityName) {
        // Names are case-sensitive, and a null name throws NullPointerException.
        if (entityName.equals("lt")) {
            return "<";
        } else if (entityName.equals("gt")) {
            return ">";
        } else if (entityName.equals("amp")) {
            return "&";
        } else if (entityName.equals("apos")) {
            return "\'";
        } else if (entityName.equals("quot")) {
            return "\"";
        } else {
            return null;
        }
    }

    /**
     * Take a comment text as parsed by some SAX parser (i.e. no comment
     * discriminating markup, such as &lt;!-- or --&gt;), and escape any '--'
     * into '- -'. Also, leading and trailing '-'s are escaped with one
     * white-space character on each side, to not encapsulate the text with
     * comment markup in itself by introducing '-->'.
     */
    public static String escapeCommentText(String unescaped) {
        // Text without "--" is returned as is, so the padding of a leading or trailing '-' below
        // does not happen for it.
        if (unescaped.indexOf("--") == -1)
            return unescaped;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int lastMatch = 0;
        while ((i = unescaped.indexOf("--", lastMatch)) != -1) {
            sb.append(unescaped.substring(lastMatch, i));
            // the second '-' starts the next segment
            sb.append("- ");
            // Moving on by one character splits overlapping runs. For example, "---" gives "- - -"
            // and "a--b" gives "a- -b".
            lastMatch = i + 1;
        }
        if (lastMatch < unescaped.length())
            sb.append(unescaped.substring(lastMatch));
        String escaped = sb.toString();
        // For example, "--" becomes "- -" after the loop and " - - " after this padding.
        if (escaped.startsWith("-"))
            escaped = " " + escaped;
        if (escaped.endsWith("-"))
            escaped = escaped + " ";
        return escaped;
    }

    /**
     * Return true if the entity name passed in is one of the predefined named
     * entities.
     */
    public static boolean isPredefinedEntity(String entityName) {
        return predefinedEntityValue(entityName) != null;
    }

    /**
     * Checks to see if the PI target parsed from an XML document is the
     * standard "xml-stylesheet" with pseudo-attributes for specifying which
     * stylesheet to use for associating a stylesheet with an XML document.
     *
     * @param target The PI target string to examine.
     * @return <CODE>true</CODE> if the PI target is "xml-stylesheet",
     *         otherwise <CODE>false</CODE>.
     */
    public static boolean isStylesheetPI(String target) {
        return "xml-stylesheet".equals(target);
    }

    /**
     * Returns the stylesheet href pseudo-attribute retrieved from the contents
     * of the xml-stylesheet PI. Note that for this implementation, we will not
     * test for the validity of the value assigned to the pseudo-attribute, but
     * merely that it exist. Also note that both quotes must surround the value.
     *
     * @param data The PI data of the xml-stylesheet PI, a null string is
     *            returned if the pseudo-attribute could not be found in the PI
     *            data.
     * @return The value of the href pseudo-attribute.
     */
    public static String getStylesheetHref(String data) {
        return getStylesheetPseudoAttribute("href", data);
    }

    /**
     * Returns the stylesheet type pseudo-attribute retrieved from the contents
     * of the xml-stylesheet PI. Note that for this implementation, we will not
     * test for the validity of the value assigned to the pseudo-attribute, but
     * merely that it exist. Also note that both quotes must surround the value.
     *
     * @param data The PI data of the xml-stylesheet PI, a null string is
     *            returned if the pseudo-attribute could not be found in the PI
     *            data.
     * @return The value of the type pseudo-attribute.
     */
    public static String getStylesheetType(String data) {
        return getStylesheetPseudoAttribute("type", data);
    }

    /**
     * Returns the stylesheet title pseudo-attribute retrieved from the contents
     * of the xml-stylesheet PI. Note that for this implementation, we will not
     * test for the validity of the value assigned to the pseudo-attribute, but
     * merely that it exist. Also note that both quotes must surround the value.
     *
     * @param data The PI data of the xml-stylesheet PI, a null string is
     *            returned if the pseudo-attribute could not be found in the PI
     *            data.
     * @return The value of the title pseudo-attribute.
     */
    public static String getStylesheetTitle(String data) {
        return getStylesheetPseudoAttribute("title", data);
    }

    /**
     * Returns the stylesheet media pseudo-attribute retrieved from the contents
     * of the xml-stylesheet PI. Note that for this implementation, we will not
     * test for the validity of the value that is assigned to the
     * pseudo-attribute, but merely that it exist. Also note that both quotes
     * must surround the value.
     *
     * @param data The PI data of the xml-stylesheet PI, a null string is
     *            returned if the pseudo-attribute could not be found in the PI
     *            data.
     * @return The value of the media pseudo-attribute.
     */
    public static String getStylesheetMedia(String data) {
        return getStylesheetPseudoAttribute("media", data);
    }

    /**
     * Returns the stylesheet charset pseudo-attribute retrieved from the
     * contents of the xml-stylesheet PI. Note that for this implementation, we
     * will not test for the validity of the value being assigned to the
     * pseudo-attribute, but merely that it exists. Also note that both quotes
     * must surround the value.
     *
     * @param data The PI data of the xml-stylesheet PI, a null string is
     *            returned if the pseudo-attribute could not be found in the PI
     *            data.
     * @return The value of the charset pseudo-attribute.
     */
    public static String getStylesheetCharset(String data) {
        return getStylesheetPseudoAttribute("charset", data);
    }

    /**
     * Returns the stylesheet alternate pseudo-attribute retrieved from the
     * contents of the xml-stylesheet PI. Note that for this implementation, we
     * will not test for the validity of the value being assigned to the
     * pseudo-attribute, but merely that it exists. Also note that both quotes
     * must surround the value.
     *
     * @param data The PI data of the xml-stylesheet PI, a null string is
     *            returned if the pseudo-attribute could not be found in the PI
     *            data.
     * @return The value of the alternate pseudo-attribute.
     */
    public static String getStylesheetAlternate(String data) {
        return getStylesheetPseudoAttribute("alternate", data);
    }

    /**
     * Gets the requested pseudo-attribute from the PI data. Unknown attributes
     * will return a null string.
     *
     * @param pseudo The name of the pseudo-attribute, e.g.: "href", "title".
     * @param data The "raw" PI string including the PI target and any inline
     *            data.
     * @return The value assigned to the pseudo-attribute, a null string is
     *         returned if the pseudo-attribute could not be found.
     */
    public static String getStylesheetPseudoAttribute(String pseudo, String data) {
        String value = null;
        gnu.regexp.RE re;
        try {
            // The same quote must open and close the value, through the \1 backreference. The lazy
            // group takes the shortest value, so href = 'a.xsl' yields "a.xsl".
            String pattern = pseudo + "[\\s]*=[\\s]*([\"'])([^\001]*?)\\1";
            re = new gnu.regexp.RE(pattern);
            gnu.regexp.REMatch reMatch = re.getMatch(data);
            if (reMatch != null) {
                value = reMatch.substituteInto("$2");
            }
        } catch (Exception e) {
            System.err.println("Exception in getStylesheetPseudoAttributeFromPI: " + e);
            System.err.println("  pseudo = " + pseudo);
            System.err.println("  data   = " + data);
            e.printStackTrace();
            return null;
        }
        return value;
    }

    /**
     * Detects the encoding of an XML stream: the first bytes are decoded as
     * UTF-16 or UTF-8 and checked for an XML declaration, whose encoding
     * pseudo-attribute is then read. All bytes read are pushed back onto the
     * stream.
     *
     * @param input A push back input stream, which will have all the bytes
     *            read from it unread again.
     * @return The java encoding name eventually detected, or a {@code null}
     *         object.
     * @exception IOException If some I/O operation went wrong, such as
     *                decoding the buffered first group of XML characters with
     *                the UTF-16 charset.
     */
    public static String detectXmlEncoding(PushbackInputStream input) throws IOException {
        String charset = null;
        String s;
        int amountRead = 0;
        byte b = -1;
        // 12 bytes hold "<?xml" in UTF-16: a 2-byte byte order mark plus 5 characters of 2 bytes
        // each.
        int n = 12;
        byte buf[] = new byte[n];
        amountRead = input.read(buf);
        // A single read that returns fewer than 12 bytes ends detection. Whatever was read is
        // pushed back first.
        if (amountRead != buf.length) {
            // The stream contains less than N bytes
            if (amountRead > 0)
                input.unread(buf, 0, amountRead);
            return null;
        }
        // Now check what the leading bytes are
        if ((new String(buf, "UTF-16")).startsWith("<?xml")) {
            charset = "UTF-16";
        } else if ((new String(buf, "UTF-8")).startsWith("<?xml")) {
            charset = "UTF-8";
        } else {
            if (amountRead > 0)
                input.unread(buf, 0, amountRead);
            return null; // don't know what to do about this one
        }
        // Now read the XML declaration to find the encoding information.
        // Read until an end horn ('>') is encountered, or the end of the
        // stream is reached.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        baos.write(buf, 0, amountRead);
        while ((b = (byte) input.read()) != -1) {
            baos.write(b);
            // The whole buffer is decoded again after each byte to find the first '>'.
            s = baos.toString(charset);
            if (s.endsWith(">"))
                break;
        }
        // Unread the BAOS bytes, in case we return to the parser.
        s = baos.toString(charset);
        // All bytes read, including the first 12, go back, so the caller sees the stream from its
        // start.
        input.unread(baos.toByteArray());
        // The stream ended before any '>' was found, so no encoding is reported.
        if (b == -1) {
            return null; // end of stream
        }
        // Now determine wether the encoding exists in the XML decl.
        String encoding = XMLUtils.extractEncodingName(s);
        // With no encoding declared, the charset that matched the declaration is used.
        if (encoding == null || encoding.length() == 0) {
            // No encoding declared: use the charset the declaration was read with
            return charset;
        }
        // Else, we have an encoding value
        String javaEncoding = EncodingNames.toJavaEncoding(encoding);
        return javaEncoding;
    }

    /**
     * Takes a string of XML, and determines whether there is an "encoding"
     * attribute specified in the XML declaration of this string. If there are a
     * specified encoding value, that value will be returned, else {@code null}.
     * <p>
     * <b>Note:</b> This method does not do any sanity checking, or minimal
     * well-formedness checking that the first item read from the String
     * contains an XML declaration, and that this declaration has valid values.
     * Instead, simple pattern matching is done on the XML declaration parts
     * only.
     *
     * @param s The string to check the XML declaration of.
     *
     * @return {@code null}, or the character encoding name.
     */

    protected static String extractEncodingName(String s) {
        gnu.regexp.REMatch firstMatch;
        gnu.regexp.RE encodingDeclPattern = XMLUtils.encodingDeclarationPattern();
        firstMatch = encodingDeclPattern.getMatch(s, 0);
        // Group 4 is the encoding value including its quotes. For example, "\"ISO-8859-1\""
        // becomes ISO-8859-1.
        if (firstMatch != null && firstMatch.toString(4) != null) {
            String encName = firstMatch.toString(4);
            if (encName.length() >= 2) {
                encName = encName.substring(1, encName.length() - 1);
            }
            if (encName.length() > 0) {
                return encName;
            }
        }
        return null;
    }

    /**
     * A simple regular expression patter tailored to isolate the "encoding"
     * attribute of an XML declaration, taking into account well-formedness of
     * the declatation itself.
     *
     * The following groups are interesting for the tasks:
     *
     * <pre>
     * $0 The valid parts of an XML declaration (presumed to be the first thing) 
     * $4 The "encoding" attribute value, including quotes.
     * </pre>
     *
     */

    public static gnu.regexp.RE encodingDeclarationPattern() {
        try {
            // Groups: 1 is the whole declaration, 2 and 3 are the optional version, and 4 is the
            // encoding. An encoding is required, and only whitespace may follow it before "?>". So
            // declarations without an encoding, or with a standalone attribute after it, do not
            // match.
            return (new gnu.regexp.RE(
                    "(\\s*<\\?[xX][mM][lL]"
                                              // XMLDecl and TextDecl -> '<?xml'
                            + "(\\s+version\\s*=\\s*('[a-zA-Z0-9_.:-]+'|\"[a-zA-Z0-9_.:-]+\"))?"
                            + "\\s+encoding\\s*=\\s*('[A-Za-z][A-Za-z0-9._-]*'"
                            + "|\"[A-Za-z][A-Za-z0-9._-]*\")\\s*\\?>)"));
        } catch (REException ex) {
            // Should not happen on a hard-coded pattern
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the byte stream of an input source into a string, dropping line
     * breaks.
     */
    public static String readXmlSource(InputSource inputSource) {
        // Returns null for a null source, a source without a byte stream, or any IOException. A
        // character stream in the source is ignored.
        try {
            if (inputSource != null) {
                InputStream is = inputSource.getByteStream();
                if (debug) {
                    System.err.println("byte stream: " + is);
                }
                if (is != null) {
                    StringBuffer sb = new StringBuffer();
                    PushbackInputStream pbis = new PushbackInputStream(is, 1024);
                    String encoding = XMLUtils.detectXmlEncoding(pbis);
                    if (encoding == null) {
                        // When detection finds nothing, the bytes are read as UTF-8.
                        encoding = "UTF-8";
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(pbis, encoding));
                    String line = null;
                    // readLine drops line terminators, so lines are joined with no separator:
                    // "a\nb" becomes "ab".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } else {
                    if (debug) {
                        System.err.println("reader is null");
                    }
                }
            } else {
                if (debug) {
                    System.err.println("could not resolve entity");
                }
            }
            return null;
        } catch (IOException iox) {
            return null;
        }
    }

    /**
     * With removeXMLDecl set, the content is wrapped in a single root element, so text with
     * several top-level nodes parses as one document.
     */
    public static InputSource toInputSource(String content, boolean removeXMLDecl) {
        if (!removeXMLDecl) {
            return new InputSource(new StringReader(content));
        }
        // Name of the wrapping element, which becomes the document element of the result.
        String notedName = "morphon-clipboard";
        try {
            gnu.regexp.RE re = new gnu.regexp.RE("\\s*<\\?[xX][mM][lL]\\s[^?]*\\?>");
            if (debug) {
                System.err.println("looking for xml decl in: " + content);
            }
            // Any XML declaration is removed, whatever its version, encoding or standalone
            // attributes. A declaration cannot stay inside the wrapper element.
            content = re.substitute(content, "");
            if (debug) {
                System.err.println("got rid of xml decl?: " + content);
            }
        } catch (Exception exx) {
            // If removal fails, the content is wrapped unchanged.
            exx.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<");
        sb.append(notedName);
        sb.append(">");
        sb.append(content);
        sb.append("</");
        sb.append(notedName);
        sb.append(">");
        return new InputSource(new StringReader(sb.toString()));
    }
}
