package com.zalbenix.csseditor.utils;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;

/**
 *  This class generates an HTML preview of a style sheet
 *
 */
public class CssPreviewGenerator{

	/**
	 * Writes the preview into one temporary HTML file, which getPreviewUrl points to.
	 */
	EditableStyleSheet sheet ;
	File tempFile;
	private Vector blocks ;

	/**
	 * Constructor for the CssPreviewGenerator object
	 *
	 */
	public CssPreviewGenerator(EditableStyleSheet sheet) throws IOException
	{
		this.sheet = sheet ;

		// The temporary file is created before the null check, so getPreviewUrl has a file even
		// when no sheet is given.
		tempFile = CSSEditor.getTemporaryFilesPool().createNamedTempFile(".html") ;

		blocks = new Vector() ;
		if (sheet != null) {
			writePreview() ;
		}
	}

	/**
	 *  This is the simple main access 
	 */
	public void writePreview() throws IOException {
		try{
			FileWriter w = new FileWriter(tempFile) ;
			// writeRules calls itself for imported sheets on the same writer, so it is closed here.
			writeRules(sheet.rules, w) ;
			w.close() ;
		} catch (FileNotFoundException e){
			System.err.println("Could not create temporary file") ;
		} catch (IOException ex){
			throw ex ;
		}
	}

	/**
	 *  Writes a preview page for the given rules, rules of
	 *  imported style sheets are written recursively.
	 *
	 *@param  rules           rules to preview
	 *@param  w               FileWriter instance
	 *@exception  IOException
	 */
	public void writeRules(CSSRuleList rules,FileWriter w) throws IOException
	{
		// The STYLE block has to go inside HEAD, ahead of the body, because its selectors target
		// the DIVs written below by rule index.
		w.write("<HTML><HEAD>") ;
		writeStyleBlock(rules, w) ;
		w.write("</HEAD><BODY>Morphon CSS-Editor Preview<HR><BR>\n");
		w.write(CssEditorResources.getResourceString("csseditor.generate.preview.normal") + "\n");

		for ( int index = 0; rules.getLength() > index; index++) {
			if (rules.item(index).getType() == CSSRule.IMPORT_RULE && ((CSSImportRule) rules.item(index)).getStyleSheet() != null) {
				writeRules(((CSSImportRule) rules.item(index)).getStyleSheet().getCssRules(), w) ;
			} else if (rules.item(index).getType() == CSSRule.STYLE_RULE) {
				CSSStyleRule currentRule = (CSSStyleRule)rules.item(index);
				String selector = currentRule.getSelectorText();
				String base = baseSelector(selector) ;

				String body = currentRule.getStyle().getCssText();

				writeRuleTableStart(w, selector) ;
				// -1 means the declarations go inline on the DIV. A pseudo-element rule cannot be
				// expressed as an inline style, so its DIV gets class = rule index instead. That
				// matches the DIV[class="index"] selector from writeStyleBlock, which walks the
				// same list, so the indexes agree.
				int i = -1 ;
				if (hasPseudoElement(selector)) {
					i = index ;
				}
				writeDivOpen(body, w, i) ;

				w.write(CssEditorResources.getResourceString("csseditor.generate.preview.example.string")) ;
				writeDivClose(w) ;
				writeSourceRow(w, body) ;
				w.write("\n") ;
			}
		}
		w.write("\n</BODY></HTML>");
		w.flush() ;
	}

	public void writeStyleBlock(CSSRuleList rules, FileWriter w) throws IOException{
		boolean first = true ;

		for ( int index = 0; rules.getLength() > index; index++) {
			if (rules.item(index).getType() == CSSRule.STYLE_RULE) {
				CSSStyleRule currentRule = (CSSStyleRule)rules.item(index);
				String selector = currentRule.getSelectorText();
				if (hasPseudoElement(selector)) {
					if (first) {
						w.write("<STYLE type=\"text/css\">") ;
						first = false ;
					}

					// Takes everything from the last colon on: "a:hover:before" gives ":before".
					String pseudo = selector.substring(selector.lastIndexOf(":")) ;
					w.write("DIV[class=\""+(index)+"\"]" + pseudo) ;
					String body = currentRule.getStyle().getCssText();
					w.write(body + "\n") ;
				}
			}
		}
		// The STYLE element is written only if at least one pseudo-element rule was found.
		if (! first) {
			w.write("</STYLE>") ;
		}
	}

	/**
	 *  Checks for the :before and :after pseudo elements
	 *
	 *@param  selector  CSS selector
	 *@return           true if selector contains a pseudo element
	 */
	public boolean hasPseudoElement(String selector)
	{
		// Plain substring match, so "::after" and "::before" also count.
		return selector.indexOf(":before") != -1 || selector.indexOf(":after") != -1;
	}

	/**
	 *  Writes the table head with the selector and opens the example cell
	 *
	 *@param  w         FileWriter instance
	 *@param  selector  CSS selector
	 *@exception  IOException
	 */
	public void writeRuleTableStart(FileWriter w, String selector) throws IOException
	{
		// this is the header for every code block
		String ruleType = CssEditorResources.getResourceString("csseditor.generate.preview.rule");
		String exampleText = CssEditorResources.getResourceString("csseditor.generate.preview.example") ;

		w.write("\n<TABLE width=\"100%\" border=\"1\" >") ;
		w.write("\n<TR>" + "<TD style=\"text-align:left; width:10%\">" + ruleType + " </TD>"
			+ "<TD style=\"text-align:right;width:90%\">" + selector + "</TD>" + "</TR>") ;
		w.write("\n<TR>" + "<TD valign=\"top\" width=\"10%\" > " + exampleText + " </TD>"
			+ "<TD align=\"right\" width=\"90%\">") ;
	}

	public void writeSourceRow(FileWriter w, String source) throws IOException{
		String sourceText = CssEditorResources.getResourceString("csseditor.generate.preview.source");
		w.write("</TD></TR>\n<TR><TD align=\"left\" width=\"10%\" valign=\"top\">");
		// white-space:pre keeps the line breaks of the rule source.
		w.write(sourceText + " </TD><TD align=\"left\" style=\"white-space:pre;width:90%\">" + source.trim() + "</TD></TR>") ;
		w.write("\n</TABLE><BR>") ;
	}

	public void writeDivOpen(String body, FileWriter w, int index) throws IOException{
		if (index != -1) {
			w.write("<div class=\""+index+"\" >") ;
		} else {
			w.write("<div style=\"" + extractBody(body).replace("\"", "&quot;") + "\" >") ;
		}
	}

	public void writeDivClose(FileWriter w) throws IOException{
		w.write("</div>") ;
	}

	/**
	 * Returns the text between the first "{" and the last "}": "p { color: red }" gives " color:
	 * red ". Text without braces is returned unchanged.
	 */
	public String extractBody(String body) {
		int start = body.indexOf("{") ;
		if (start >= 0) {
			body = body.substring(start + 1) ;
		}
		int end = body.lastIndexOf("}") ;
		if (end > 0) {
			body = body.substring(0, end) ;
		}
		return body ;
	}

	/**
	 *  Strips everything from the first colon on
	 *
	 *@param  selector  CSS selector
	 *@return           Base class selector
	 */
	public String baseSelector(String selector)
	{
		// "a:hover" gives "a". A selector that starts with a colon, such as ":hover", is returned
		// whole.
		int c = selector.indexOf(":");

		if (c > 0) {
			return selector.substring(0, c);
		} else {
			return selector;
		}
	}

	public String getPreviewUrl() {
		try {
			// If no URL can be formed, the plain file path is returned.
			return FileUtils.toUrl(tempFile).toString();
		} catch (MalformedURLException e) {
			return tempFile.toString();
		}
	}
}
