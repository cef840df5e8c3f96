/*
 * Holds a fixed string as a DOM Text node that can be read but never changed. Reads such as
 * getData, getLength, substringData and getWholeText all work from the one stored string. Every
 * mutating method throws NO_MODIFICATION_ALLOWED_ERR, so the content set by the constructor stays
 * as it is.
 */
package com.zalbenix.text.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

public class TextNode2 extends DomNode implements Text {
	/**
	 * No check is made here, so the text may be null; getLength then reports 0.
	 */
	TextNode2(String paramString) {
		this.text = paramString;
	}


	public short getNodeType() {
		return TEXT_NODE;
	}


	public String getNodeName() {
		return "#text";
	}

	public String getData()
		throws DOMException {
		return text;
	}


	public void setData(String paramData)
		throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"MEntityValueNode cannot be changed");
	}


	public int getLength() {
		if (text != null) {
			return text.length();
		} else {
			return 0;
		}
	}


	public String substringData(int paramStart, int paramLength)
		throws DOMException {
		int datalen = getLength();
		// The start may equal the length, which gives an empty result. For example, with "abcde"
		// (length 5), substringData(3, 2) returns "de", while substringData(3, 3) throws because 3
		// + 3 > 5.
		if (paramStart < 0 || paramStart > datalen) {
			throw new DOMException(DOMException.INDEX_SIZE_ERR, "Offset out of range");
		}
		if (paramLength < 0 || paramStart + paramLength > datalen) {
			throw new DOMException(DOMException.INDEX_SIZE_ERR, "Offset out of range");
		}
		String data = getData();
		// With null text only start 0 and length 0 pass the checks above, and the result is then
		// null rather than an empty string.
		if (data == null) {
			return null;
		} else {
			return data.substring(paramStart, paramStart + paramLength);
		}
	}


	public void appendData(String paramData)
		throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"MEntityValueNode cannot be changed");
	}


	public void insertData(int paramStart, String paramData)
		throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"MEntityValueNode cannot be changed");
	}


	public void deleteData(int paramStart, int paramLength)
		throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"MEntityValueNode cannot be changed");
	}


	public void replaceData(int paramStart, int paramLength, String paramData)
		throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"MEntityValueNode cannot be changed");
	}


	public String getWholeText() {
		// The whole text is just this node's own data; neighbouring text nodes are not joined in.
		return getData();
	}

	public Text replaceWholeText(String content) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"MEntityValueNode cannot be changed");
	}

	public boolean isElementContentWhitespace() {
		return false;
	}

	public Text splitText(int paramLength)
		throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
			"MEntityValueNode cannot be changed");
	}

	/** Local storage of the characters. */
	String text;
}
