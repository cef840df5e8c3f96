/*
 * Builds a HelpInfo with a title, tips and follow-up text for a document element, choosing the
 * content by the element's getLineNumber value. Titles and tips come from ResourceManager strings.
 * For values 1 and 3, one resource lists the tip keys, and each tip is then looked up on its own.
 * addValidityText appends a message chosen from the parser's validity state for the element,
 * followed by its base URI when one is set.
 */
package com.zalbenix.xmleditor.help;

import com.zalbenix.share.css.Value;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.LabelledOffset;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.text.XmlDocumentSource;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.xml.ParseState;
import com.zalbenix.xmleditor.utils.ResourceManager;

/**
 * Converts an element into a HelpInfo instance with
 * title and tips.
 */
public class HelpTextFactory {

  /**
   * Creates the HelpInfo instance for an element in the document.
   */
  public static HelpInfo createHelpInfo(XmlElement p) {

    // A null element gives null rather than an empty HelpInfo.
    if(p==null)return null;

    HelpInfo info = new HelpInfo();

    // Starts empty so later cases can append with += without the text beginning with "null".
    info.followUp = "";

    StringBuffer sb = new StringBuffer();

    switch (p.getLineNumber()) {

      case 1:
      case 3:
        ((EditorDocument)p.getDocument()).getStyleSheet();
        // A special-name style value, when present, replaces the element name as the title and is
        // kept as originalName for the follow-up text.
        Value attr = (Value)p.getAttribute(StyleResolver.SpecialName);
        String name = null;
        if (attr != null) {
          name = attr.getValueAsString();
        }
        String originalName= null;
        if (name == null) {
          name=p.getName();
        } else {
          originalName=name;
        }
        info.title = name;

        // Each token t in the list selects the resource helpframe.element.tips.t, so the tips
        // array has one entry per token.
        String[]  tips=Encodings2.tokenize(ResourceManager.getResourceString("helpframe.element.tips"));
        info.tips = new String[tips.length];
        for (int i=0;i<tips.length;i++) {
             info.tips[i]=ResourceManager.getResourceString("helpframe.element.tips."+tips[i]);
		}

    // follow up
        Value followUp = (Value)p.getAttribute(StyleResolver.FollowUp);
        String f = null;
        if (followUp != null) {
          f = followUp.getValueAsString();
        }
        // With a follow-up value present, the sentence names originalName if a special name was
        // found, and otherwise names the follow-up value itself.
        if (f != null) {
	        if (originalName!=null) {
				    info.followUp+=ResourceManager.getResourceString("helpframe.follow.up")+" "+originalName;
		        } else {
    		    info.followUp+=ResourceManager.getResourceString("helpframe.follow.up")+" "+f;
			    }
       	}
		addValidityText((XmlEditorModel)p, info);

		if (((XmlEditorModel)p).getDocumentType().hasSpecified()) {
			info.followUp+=ResourceManager.getResourceString("helpframe.sysgen.attributes");
		}

        break;


      case 2:

        info.title = ResourceManager.getResourceString("helpframe.text");
        String[]  rs2=Encodings2.tokenize(ResourceManager.getResourceString("helpframe.text.tips"));
		info.tips = new String[rs2.length];
        for (int i=0;i<rs2.length;i++) {
             info.tips[i]=ResourceManager.getResourceString("helpframe.text.tips."+rs2[i]);
		}

		// Validity here is checked for the last child rather than for p itself.
		addValidityText((XmlEditorModel)p.getLastChild(), info);
        break;


      case 4:

        info.title = ResourceManager.getResourceString("helpframe.entity")+" "+p.getName();
		// The follow-up is replaced rather than appended here, as it also is for values 5 and 7.
		info.followUp = ((XmlDocumentSource)p).getDocumentPath();
		break;

      case 5:
		info.title = ResourceManager.getResourceString("helpframe.pi")+" "+p.getName();
		info.followUp = ((SystemIdentified)p).toString();
		break;

      case 7:
        info.title = ResourceManager.getResourceString("helpframe.comment");
		info.followUp = "<!--"+((LabelledOffset)p).getLabel2()+"-->";
		break;

      // Any other value leaves the title and tips null and the follow-up empty.
      default:
        break;
    }
    return info;
    }

	protected static void addValidityText(XmlEditorModel m, HelpInfo info) {
      ParseState state =
      ((EditorDocument)m.getDocument()).getXmlParser().getValidity(m);

	  // Any depth outside 1 to 7 adds no message, though a base URI is still appended below.
	  switch(state.depth) {

	  	case 1:
	  		info.followUp+= ResourceManager.getResourceString("helpframe.invalid.element");
	  		break;
		case 2:
			info.followUp+=ResourceManager.getResourceString("helpframe.element.should.be.empty");
			break;
		case 3:
			info.followUp+=ResourceManager.getResourceString("helpframe.no.content.model");
			break;
		case 4:
			info.followUp+=ResourceManager.getResourceString("helpframe.needs.more.at.end");
			break;
		case 5:
			// parentIndex 0 gives the needs-more-at-start text; any other index, say 3, gives the
			// erroneous-from text followed by " 3".
			if (state.parentIndex==0) {
				info.followUp+=ResourceManager.getResourceString("helpframe.needs.more.at.start");
			} else {
				info.followUp+=ResourceManager.getResourceString("helpframe.erroneous.from")
				+" "+state.parentIndex;
			}
			break;
		case 6:
			info.followUp+=ResourceManager.getResourceString("helpframe.no.grammar");
			break;
		case 7:
			info.followUp+=ResourceManager.getResourceString("helpframe.no.declaration");
			break;
		default:
			break;
	  }
	  if (state.baseUri!=null) {
      	info.followUp+="\n"+state.baseUri;
      }
	}

}
