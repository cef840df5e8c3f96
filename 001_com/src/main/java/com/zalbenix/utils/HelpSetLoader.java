/*
 * Loads a JavaHelp HelpSet lazily from a file location through a class loader built over that
 * file, then parses an optional XML mapping file from the same loader into a table of ids and
 * targets. getHelpSet must run before resolveTarget can map anything; until then, and after any
 * failure, ids come back unchanged. Failures are printed to standard error and swallowed, leaving
 * helpSet null so the next getHelpSet call tries again.
 */
package com.zalbenix.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.help.HelpSet;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Loads an additional help set from a package location, together with an
 * optional mapping file that maps context help ids to their targets.
 */
public class HelpSetLoader {

    /**
     * Filled by the SAX handler; stays null until loadMappings runs with a non-empty map file
     * name.
     */
    Hashtable targetMap;
    HelpSet helpSet;
    String location; // package location the help set is loaded from
    String helpSetName; // name of the help set
    String mapFile; // name of the mapping file
    public String getLocation() { return location; }
    public String getHelpSetName() { return helpSetName; }
    public String getMapFile() { return mapFile; }

    public HelpSetLoader(String location, String helpSetName, String mapFile) {
        this.location = location; this.helpSetName = helpSetName; this.mapFile = mapFile;
    }

    /**
     * Resolves the element contained in an id string to its associated target
     * object name.  Returns the id itself when no mapping is known.
     */
    public String resolveTarget(String target) {
        // With a table mapping intro to introPage, intro gives introPage, and any unmapped id is
        // returned as is.
        if (target != null && targetMap != null) {
            Object mapping = targetMap.get(target);
            return mapping == null ? target: mapping.toString();
        } else { return target; }
    }


    /**
     * Strips a surrounding "url(...)" and converts the result to a path.
     */
    String normalizePath(String pathStr) {
        // url(/docs/help.jar) becomes /docs/help.jar; the last character is dropped as the closing
        // parenthesis.
        if(pathStr.startsWith("url("))
            pathStr = pathStr.substring(4, pathStr.length()-1);

        return FileUtils.urlToPath(pathStr);
    }


    public HelpSet getHelpSet() {
        if (helpSet == null) {
            try {
                // location is overwritten with its normalized form, so getLocation reports the
                // normalized path after the first call.
                location = normalizePath(location);
                ClassLoader loader = createLoader(location);
                if (loader != null) {
                    URL hsURL = HelpSet.findHelpSet(loader, helpSetName);
                    // helpSet is assigned before loadMappings, which reads the map file only while
                    // helpSet is non-null.
                    helpSet = new HelpSet(loader, hsURL);
                    loadMappings(mapFile, loader);
                }
            } catch (Exception e) {
                System.err.println("Exception while loading additional helpset " + e);
            }
        }
        return helpSet;
    }


    /**
     * Returns null when the path does not exist; otherwise returns a class loader over a
     * one-element vector holding that file.
     */
    protected ClassLoader createLoader(String pathStr) {
        File packFile = new File(pathStr);
        if(!packFile.exists())
            return null;

        Vector v = new Vector();
        v.addElement(packFile);
        return new ActionToolTip(v);
    }



    protected  void loadMappings(String mapFilename, ClassLoader loader) {
        if (mapFilename == null || mapFilename.length() == 0)
            return;

        String mapFile = normalizePath(mapFilename);
        // A fresh table is made on each call, so a missing or unparsable map leaves it empty or
        // partly filled, and unmapped ids resolve to themselves.
        targetMap = new Hashtable();
        InputStream mapStream = null;
        try {
            SAXParser parser = new SAXParser();
            // Validation, DTD loading and external entities are switched off, so parsing does not
            // fetch DTD or entity files named by the map.
            parser.setFeature("http://xml.org/sax/features/validation", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(new SAXThingy());
            InputSource is = null;
            if (helpSet != null) {
                mapStream = loader.getResourceAsStream(mapFile);
                // A stream reporting nothing available is treated like a missing resource and is
                // not parsed.
                if (mapStream != null && mapStream.available() > 0)
                    is = new InputSource(mapStream);
            }
            if(is == null) return;

            parser.parse(is);
        } catch (SAXParseException spe) {
            System.err.println("parseMapFile: " + spe);
        } catch (SAXException se) {
            System.err.println("parseMapFile: " + se);
        } catch (Exception e) {
            System.err.println("parseMapFile: " + e);
        } finally {
            if (mapStream != null) {
                try { mapStream.close(); } catch (IOException ioe) { }
            }
        }
    }



    /**
     * Records the name and target attributes of each element named element inside a
     * morphon-help-mapping element; entries missing either attribute are skipped, and a repeated
     * name overwrites the earlier target.
     */
    class SAXThingy implements ContentHandler  {
        boolean inMapping = false;
      public void startElement(String namespaceURI, String localName,
                               String qName, Attributes attr) {
        if (inMapping && "element".equals(localName)) {
          String tag = attr.getValue("name");
          String target = attr.getValue("target");
          if (tag != null && target != null)
            targetMap.put(tag, target);
        }
          // The flag is set after the check, so the mapping element itself is never taken as an
          // entry.
          if ("morphon-help-mapping".equals(localName))
            inMapping = true;
      }

        public void endElement(String uri, String localName, String rawName) throws SAXException {
           if (localName.equals("morphon-help-mapping"))
             inMapping = false;

        }

        public void startDocument() { }
        public void endDocument() { }
        public void characters(char[] characters, int start, int len) { }
        public void startPrefixMapping(String prefix, String uri) throws SAXException { }
        public void endPrefixMapping(String prefix) throws SAXException { }
        public void ignorableWhitespace(char[] characters, int start, int len) throws SAXException { }
        public void processingInstruction(String target, String data) throws SAXException { }
        public void skippedEntity(String name) throws SAXException { }
        public void setDocumentLocator(Locator locator) {

        }

    }

}
