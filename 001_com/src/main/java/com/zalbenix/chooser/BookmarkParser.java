/*
 * Reads a bookmarks XML document with a non-validating Xerces SAX parser and turns each bookmark
 * element into a HistoryInfo collected in a Vector. The parser itself is the content handler:
 * startElement clears the per-entry fields when a bookmark opens, then fills them from its href
 * attribute and from the attributes of a morphon element. endElement builds the HistoryInfo from
 * those fields when the bookmark closes, and drops entries that have neither a url nor a public
 * id. All of this parse state lives in shared instance fields, so calls to loadBookmarks on one
 * instance must not overlap.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class BookmarkParser extends DefaultHandler {
    
    public BookmarkParser(ResourcesSource resources)
            throws SAXException {
        super();
        this.resources = resources;
    }
	

    /**
     * Errors are only logged, never rethrown, so a document that fails partway returns the
     * bookmarks completed before the failure.
     */
    public Vector loadBookmarks(String systemID) {
		
        bookmarks = new Vector();

        try {
            SAXParser p = new SAXParser();

	    // set the features the parser needs...
	    p.setFeature("http://xml.org/sax/features/validation", false); // off!
	    // With validation off, this also stops the parser from loading the DTD grammar that a
	    // DOCTYPE names.
	    p.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
	    // external entities are never needed in a bookmarks file
	    p.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    p.setContentHandler(this);

            // Only the resources source is supplied to the broker; every other argument is null.
            EntityBroker broker = EntityBroker.createBroker(resources, null, null, null, null);
	    InputSource inp = broker.resolveEntity(null, systemID);
	    // An unresolvable id yields a fresh empty Vector rather than the bookmarks field.
	    if (inp==null) {
	      System.err.println("Could not resolve bookmarks.");
	      return new Vector();
	    }
            
            p.parse(inp);
            p.setDocumentHandler(null);
        } catch (SAXParseException se) {
            if (logErrors) {
		       se.printStackTrace(System.err);
	        }
        } catch (SAXException se1) {
            if (logErrors) {
                // A SAXException that wraps another exception prints the wrapped cause, which is
                // where the real stack trace is.
                if (se1.getException() != null)
                    se1.getException().printStackTrace(System.err);
                else
                { se1.printStackTrace(System.err); }
            }
        }
        // also catch any other exception; otherwise
        // we never see the cause of the problem
        catch (Exception ex) {
            if (logErrors) {
                ex.printStackTrace(System.err);
            }
        }

        return bookmarks;
    }


	    public void setDocumentLocator(Locator loc) {
	        locator = loc;
	    }

        public void startElement(String namespaceURI,
                             String localName, 
                             String qName,
                             Attributes atts) {
                             
          if (qName.equals("bookmark")) {
            inBookmark = true;
            
            // Every field is reset here so one entry's values cannot leak into the next; -1 and
            // null mean "not given" to endElement, and category defaults to the string "-1".
            method = null;
            publicId = null;
            localId = null;
            url = null;
            startInSourceView = false;
            category = "-1";
            mruPosition = -1;
            cssId = -1;
            css = null;
            bookmarkId = -1;
            
            // Only href is read here, and its name is matched case-insensitively, so HREF or Href
            // also work.
            for (int i = 0; i < atts.getLength(); i++) {
                String name1 = atts.getQName(i).toLowerCase();
                if (name1.equals("href")) {
                    url = nullIfEmpty(atts.getValue(i));
                    if ("".equals(url)) {
                        url = null;
                    }
                } 
            }
            return;
          }

          if (qName.equals("info") && inBookmark) {
            inInfo = true;
            return;
          }
          
          // Morphon attributes are read whether or not a bookmark is open, and their names are
          // case-sensitive, unlike href; time defaults to now unless a time attribute overrides
          // it.
          if (qName.equals("morphon")) {
            String val = null;
            String name;
            
            time = System.currentTimeMillis();
            
            for (int i = 0; i < atts.getLength(); i++) {
                name = atts.getQName(i);
                val = atts.getValue(i);
                
                if (name.equals("mruPosition")) {
                    mruPosition = parseInt(val);
                } else if (name.equals("method")) {
                    try {
                        // A numeric code maps through protocolName, e.g. "3" gives "HTTP" and "7"
                        // gives "unknown"; non-numeric text such as "FTP" fails the conversion and
                        // is kept as it is.
                        method = protocolName(Integer.valueOf(val).intValue());
                    } catch (Exception e) {
                        method = nullIfEmpty(val);
                    }
                } else if (name.equals("category")) {
                    category = val;
                } else if (name.equals("publicID")) {
                    publicId = nullIfEmpty(val);
                } else if (name.equals("localID")) {
                    localId = nullIfEmpty(val);
                } else if (name.equals("startInSourceView")) {
                    // The attribute's presence alone sets the flag; its value is ignored, so
                    // startInSourceView="false" also turns it on.
                    startInSourceView = true;
                } else if (name.equals("css")) {
                    // A numeric css value is kept as an id and the text is discarded; any other
                    // text leaves cssId at -1 and is kept as the css string.
                    cssId = parseInt(val);
                    if (cssId==-1) {
                        css = nullIfEmpty(val);
                    } else {
                        css = null;
                    }
                } else if (name.equals("id")) {
                    bookmarkId = parseInt(val);
                } else if (name.equals("time")) {
                    // An unparsable time gives -1, not the current time set above.
                    time = parseTime(val);
                }
            }

            // This only warns; the entry is actually dropped later in endElement by the same test.
            if (url==null && publicId==null) {
                System.err.println("Bookmark entry is invalid at line " + locator.getLineNumber() +
        	                       ", column " + locator.getColumnNumber() + ". Ignoring it.");
               
            }
          }


        }

		// maps a numeric method code to its protocol name
		private String protocolName(int loc) {
		  switch (loc) {
		    case 1: return "File";
		    case 2: return "FTP";
		    case 3: return "HTTP";
		    case 4: return "Catalog";
		  }
		  return "unknown";
		}  
  
	    public void endElement(String namespaceURI,
	    					 String localName, 
	    					 String qName) {
		if (qName.equals("bookmark")) {
		  inBookmark = false;
		  if (url==null && publicId==null) {
		    // we assume the entry was invalid...
		    bookmark = null;
		    return;
		  }		
          // The HistoryInfo is built from the fields collected since the bookmark opened; optional
          // settings are applied only when they differ from their reset defaults.
          bookmark = new HistoryInfo(publicId, url, method, 
                    category, mruPosition, time);
          if (cssId!=-1) {
            bookmark.setCssId(cssId);
          }
          // A bookmark id takes precedence: saved css text is applied only when no id was given.
          if (bookmarkId!=-1) {
            bookmark.setId(bookmarkId);
          } else if (css!=null) {
            bookmark.saveCSS(css);
          }
          if (localId!=null) {
            bookmark.setLocalID(localId);
            bookmark.setWorkOnLocalCopy(true);
          }
          if (startInSourceView) {
            bookmark.setStartInSourceViewMode(true);
          }
          bookmarks.addElement(bookmark);
		}
		
		if (qName.equals("info") && inBookmark) {
		  inInfo = false;
		  return;
		}
	    }

		/**
		 * Both an empty string and the literal text "null" become null.
		 */
		private String nullIfEmpty(String val) {
		  if ("null".equals(val) || val.length()==0) {
		    return null;
		  } else {
		    return val;
		  }
		}

		/**
		 * Any conversion failure returns -1, so "-1" and "abc" look the same to callers, which
		 * treat -1 as "not given".
		 */
		private int parseInt(String val) {
			int ret = -1;
			try {
				ret = Integer.valueOf(val).intValue();
			} catch (Exception e) {}
			return ret;
		}

		private long parseTime(String val) {
			long ret = -1;
			try {
				ret = Long.valueOf(val).longValue();
			} catch (Exception e) {}
			return ret;
		}

        /**
         * These fields hold the entry currently being parsed and are overwritten at every bookmark
         * start.
         */
        boolean inInfo = false;
      
        boolean startInSourceView;
        
        String publicId;
        String localId;
        String url;
        int cssId;
        String css;
        int bookmarkId;
        String category;
        String method;
        long time;

        Vector bookmarks;
        HistoryInfo bookmark;
        
        boolean inBookmark = false;
        int mruPosition= -1;

	    private Locator locator;
	    
	    private ResourcesSource resources;

        /**
         * When false, parse failures are silent and loadBookmarks still returns what was
         * collected.
         */
        boolean logErrors = true;
}
