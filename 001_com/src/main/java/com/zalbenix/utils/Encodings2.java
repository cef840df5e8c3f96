package com.zalbenix.utils;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.tree.TreePath;

/**
 * Static helpers shared by the editors: the encodings offered in dialogs, platform checks,
 * sorted-vector searches with an ObjectComparator (called as compare(key, element)), list and
 * key stroke parsing, white space handling and creation of classes by name.
 */
public class Encodings2 {

    public static final String[] encodings = { "UTF-8", "UTF-16", "ISO-8859-1", "ISO-8859-2",
        "ISO-8859-5", "ISO-8859-7", "ISO-8859-9", "ISO-8859-15", "US-ASCII", "windows-1250",
        "windows-1252", "KOI8-R", "Shift_JIS", "EUC-JP", "ISO-2022-JP", "GB2312", "Big5",
        "EUC-KR" };

    public static final Hashtable EMPTY_TABLE = new Hashtable();

    public static final Hashtable table = new Hashtable();

    private Encodings2() {
    }

    // ---- encodings and locales

    public static String[] getEncodings() {
        return encodings;
    }

    public static String[] getEncodingNames() {
        return encodings;
    }

    /** The ISO 639 language codes, for which the callers look up resource bundles. */
    public static String[] getLanguages() {
        return Locale.getISOLanguages();
    }

    public static String[] getLocaleCodes() {
        return getLanguages();
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    // ---- platform

    private static String osName() {
        String os = System.getProperty("os.name");
        return os == null ? "" : os;
    }

    public static boolean isMacOSX() {
        return osName().startsWith("Mac OS X");
    }

    public static boolean isMacOsX() {
        return isMacOSX();
    }

    /** The classic Mac OS, whose os.name is "Mac OS" alone. */
    public static boolean isMacOS() {
        return osName().trim().equals("Mac OS");
    }

    public static boolean isWindows() {
        return osName().startsWith("Windows");
    }

    public static boolean usesScreenMenuBar() {
        return isMacOSX() && Boolean.getBoolean("apple.laf.useScreenMenuBar");
    }

    /** The Mac look and feel marks edited documents and renders with antialiasing itself. */
    public static boolean supportsWindowModified() {
        return isMacOSX();
    }

    public static boolean prefersGraphicsAcceleration() {
        return isMacOSX();
    }

    public static boolean forceAntialiasing() {
        return isMacOSX();
    }

    public static boolean useRadioMenuItems() {
        return isMacOSX();
    }

    public static boolean usesLegacyItalic() {
        return isMacOSX();
    }

    public static boolean useSimpleMetrics() {
        return isMacOSX();
    }

    /** Mac OS X file names are UTF-8 whatever file.encoding says. */
    public static boolean useUtf8() {
        return isMacOSX();
    }

    /** Sandboxed, as in a browser, where files can be picked but not created. */
    public static boolean isEmbedded() {
        return System.getSecurityManager() != null;
    }

    public static boolean isOpenDialogPreferred() {
        return isMacOSX();
    }

    /**
     * True once a handler for "pluginresource:" URLs is installed (see URLHandlerFactory) and its
     * native library (the browser plug-in's) loads.
     */
    public static boolean usePluginResourceUrls() {
        try {
            new URL("pluginresource:/");
            return true;
        } catch (MalformedURLException | LinkageError e) {
            return false;
        }
    }

    /** A class of the application, whose location gives the application's base directory. */
    public static Class getProbeClass() {
        return Encodings2.class;
    }

    // ---- creating objects by class name; every failure is logged and gives null

    public static Object createObjectWithLoader(String className, ClassLoader loader,
                                                Class[] types, Object[] args) {
        try {
            Class c = loader == null ? Class.forName(className)
                                     : Class.forName(className, true, loader);
            Constructor ctor = c.getDeclaredConstructor(types);
            return ctor.newInstance(args);
        } catch (Exception e) {
            System.err.println("Cannot create " + className + ": " + e);
        } catch (LinkageError e) {
            System.err.println("Cannot create " + className + ": " + e);
        }
        return null;
    }

    public static Object createObject(String className, Class[] types, Object[] args) {
        return createObjectWithLoader(className, null, types, args);
    }

    public static Object createInstance(String className, Class[] types, Object[] args) {
        return createObject(className, types, args);
    }

    public static Object createInstance(String className) {
        return createObject(className, new Class[0], new Object[0]);
    }

    public static Object instantiate(String className, Class[] types, Object[] args) {
        return createObject(className, types, args);
    }

    public static Object instantiate(String className) {
        return createInstance(className);
    }

    public static Object newInstance(String className, Class[] types, Object[] args) {
        return createObject(className, types, args);
    }

    public static Object newInstance(String className) {
        return createInstance(className);
    }

    public static Object loadClass(String className) {
        return createInstance(className);
    }

    // ---- searches in sorted vectors and arrays

    /** Index of an element equal to key in the sorted vector, or -1. */
    public static int binarySearch(Vector v, Object key, ObjectComparator comparator) {
        return binarySearch((List) v, key, comparator);
    }

    private static int binarySearch(List v, Object key, ObjectComparator comparator) {
        int low = 0;
        int high = v.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = comparator.compare(key, v.get(mid));
            if (c == 0)
                return mid;
            if (c < 0)
                high = mid - 1;
            else
                low = mid + 1;
        }
        return -1;
    }

    /** Index of an element equal to key in the sorted array, or -1. */
    public static int binarySearch(Object[] array, Object key, ObjectComparator comparator) {
        return binarySearch(Arrays.asList(array), key, comparator);
    }

    public static int findIndex(Vector v, Object key, ObjectComparator comparator) {
        return binarySearch(v, key, comparator);
    }

    /** Index of the first element equal to key, in any order, or -1. */
    public static int search(Vector v, Object key, ObjectComparator comparator) {
        for (int i = 0; i < v.size(); i++)
            if (comparator.compare(key, v.elementAt(i)) == 0)
                return i;
        return -1;
    }

    /** Where key goes in the sorted vector: after every element that is not greater. */
    public static int insertionIndex(Vector v, Object key, ObjectComparator comparator) {
        int low = 0;
        int high = v.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (comparator.compare(key, v.elementAt(mid)) < 0)
                high = mid;
            else
                low = mid + 1;
        }
        return low;
    }

    public static int findInsertionIndex(Vector v, Object key, ObjectComparator comparator) {
        return insertionIndex(v, key, comparator);
    }

    public static int findInsertIndex(Vector v, Object key, ObjectComparator comparator) {
        return insertionIndex(v, key, comparator);
    }

    /** Where the string goes among elements from..to-1 of the model, sorted by their text. */
    public static int insertionIndex(ListModel model, String s, int from, int to) {
        while (from < to) {
            int mid = (from + to) >>> 1;
            if (s.compareTo(String.valueOf(model.getElementAt(mid))) < 0)
                to = mid;
            else
                from = mid + 1;
        }
        return from;
    }

    public static int findInsertionIndex(ListModel model, String s, int from, int to) {
        return insertionIndex(model, s, from, to);
    }

    /** Where the string goes in a vector sorted by the elements' text. */
    public static int stringInsertionIndex(Vector v, String s) {
        int low = 0;
        int high = v.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (s.compareTo(String.valueOf(v.elementAt(mid))) < 0)
                high = mid;
            else
                low = mid + 1;
        }
        return low;
    }

    public static int findInsertIndex(Vector v, String s) {
        return stringInsertionIndex(v, s);
    }

    public static void sort(Object[] array, final ObjectComparator comparator) {
        Arrays.sort(array, (a, b) -> comparator.compare(a, b));
    }

    // ---- vectors and tree paths

    public static void compact(Vector v) {
        v.trimToSize();
    }

    public static void appendAll(Vector from, Vector to) {
        for (int i = 0; i < from.size(); i++)
            to.addElement(from.elementAt(i));
    }

    /**
     * Reverses the list in place: the content model walks gather the operands of a sequence
     * rightmost first, and the sequence needs them in document order.
     */
    public static void normalizeList(Vector v) {
        for (int i = 0, j = v.size() - 1; i < j; i++, j--) {
            Object o = v.elementAt(i);
            v.setElementAt(v.elementAt(j), i);
            v.setElementAt(o, j);
        }
    }

    public static void normalizeChoices(Vector v) {
        normalizeList(v);
    }

    /** Adds to difference each element of a that b does not hold. */
    public static void collectDifference(Vector a, Vector b, Vector difference) {
        for (int i = 0; i < a.size(); i++)
            if (!b.contains(a.elementAt(i)))
                difference.addElement(a.elementAt(i));
    }

    public static TreePath pathOf(javax.swing.tree.TreeNode node) {
        Vector nodes = new Vector();
        for (; node != null; node = node.getParent())
            nodes.insertElementAt(node, 0);
        return new TreePath(nodes.toArray());
    }

    /** Index of the component in the path, or -1. */
    public static int indexInPath(TreePath path, Object component) {
        for (int i = path.getPathCount() - 1; i >= 0; i--)
            if (path.getPathComponent(i) == component)
                return i;
        return -1;
    }

    public static int indexOfElement(TreePath path, Object component) {
        return indexInPath(path, component);
    }

    public static int findElementIndex(TreePath path, Object component) {
        return indexInPath(path, component);
    }

    // ---- comparisons

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean sameName(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean matches(String a, String b) {
        return isEqual(a, b);
    }

    /** Namespace URIs are the same; null and "" both mean no namespace. */
    public static boolean sameNamespace(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    public static boolean arraysEqual(Object a, Object b) {
        return Arrays.equals((Object[]) a, (Object[]) b);
    }

    public static boolean sameKeyStrokes(KeyStroke[] a, KeyStroke[] b) {
        return Arrays.equals(a, b);
    }

    // ---- lists and key strokes in resources

    /** The white space separated words of s; none for null. */
    public static String[] tokenize(String s) {
        if (s == null)
            return new String[0];
        StringTokenizer st = new StringTokenizer(s);
        String[] words = new String[st.countTokens()];
        for (int i = 0; i < words.length; i++)
            words[i] = st.nextToken();
        return words;
    }

    public static String[] parseList(String s) {
        return tokenize(s);
    }

    public static String[] splitList(String s) {
        return tokenize(s);
    }

    /**
     * Reads a sequence of key strokes in the notation of KeyStroke.getKeyStroke(String), one after
     * the other: "ctrl X ctrl S" gives two strokes. Text that is no key stroke throws an Error.
     */
    public static KeyStroke[] parseKeyStrokes(String s) {
        Vector strokes = new Vector();
        String[] words = tokenize(s);
        StringBuffer stroke = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            stroke.append(words[i]).append(' ');
            if (!isKeyStrokeModifier(words[i])) {
                KeyStroke ks = KeyStroke.getKeyStroke(stroke.toString().trim());
                if (ks == null)
                    throw new Error("not a key stroke: " + stroke);
                strokes.addElement(ks);
                stroke.setLength(0);
            }
        }
        if (stroke.length() > 0)
            throw new Error("not a key stroke: " + stroke);
        KeyStroke[] result = new KeyStroke[strokes.size()];
        strokes.copyInto(result);
        return result;
    }

    private static boolean isKeyStrokeModifier(String word) {
        return Arrays.asList("shift", "control", "ctrl", "meta", "alt", "altGraph", "button1",
            "button2", "button3", "pressed", "released", "typed").contains(word);
    }

    public static KeyStroke[] parseStrokes(String s) {
        return parseKeyStrokes(s);
    }

    /** The key stroke as parseKeyStrokes reads it, e.g. "ctrl S". */
    public static String formatKeyStroke(KeyStroke k) {
        return k.toString().replace("pressed ", "");
    }

    // ---- white space

    /** XML white space: space, tab, carriage return and line feed. */
    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    /** True for the white space between words: the callers' spaceBefore and spaceAfter. */
    public static boolean isWordChar(char c) {
        return isWhitespace(c);
    }

    public static boolean isBlank(String s) {
        return !containsNonWhitespace(s);
    }

    public static boolean containsNonWhitespace(String s) {
        if (s != null)
            for (int i = 0; i < s.length(); i++)
                if (!isWhitespace(s.charAt(i)))
                    return true;
        return false;
    }

    /** Drops the leading and/or the trailing white space of s. */
    public static String trim(String s, boolean head, boolean tail) {
        int start = 0;
        int end = s.length();
        while (head && start < end && isWhitespace(s.charAt(start)))
            start++;
        while (tail && end > start && isWhitespace(s.charAt(end - 1)))
            end--;
        return s.substring(start, end);
    }

    /** Turns every run of white space into one space, then trims as trim does. */
    public static String normalize(String s, boolean head, boolean tail) {
        StringBuffer buf = new StringBuffer(s.length());
        boolean inSpace = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!isWhitespace(c))
                buf.append(c);
            else if (!inSpace)
                buf.append(' ');
            inSpace = isWhitespace(c);
        }
        return trim(buf.toString(), head, tail);
    }

    public static String normalizeWhitespace(String s, boolean head, boolean tail) {
        return normalize(s, head, tail);
    }

    /** The text to put between white space (spaceBefore, spaceAfter) or other characters. */
    public static String adjustSpacing(String s, boolean spaceBefore, boolean spaceAfter) {
        return normalize(s, spaceBefore, spaceAfter);
    }

    // ---- colors and dates

    /**
     * A color named like a constant of java.awt.Color ("red", "darkGray") or written as a number
     * that Color.decode reads ("-65536", "#ff0000"); null for anything else.
     */
    public static Color decodeColor(String s) {
        if (s == null)
            return null;
        try {
            return (Color) Color.class.getField(s.trim()).get(null);
        } catch (Exception e) {
        }
        try {
            return Color.decode(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateTimeInstance().format(date);
    }

    public static String formatTime(long time) {
        return formatDate(new Date(time));
    }
}
