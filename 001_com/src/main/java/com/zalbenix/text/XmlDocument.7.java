package com.zalbenix.text;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.XMLLibraryFactory;
import java.util.Stack;
import java.util.Vector;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDocument extends XMLAbstractDocument
		implements
			com.zalbenix.xml.EntityNameListener {

	protected EditorSettings currentNode = null;

	private ElementIdRegistry editHelper = new ElementIdRegistry();

	private NotationTable documentFactory = XMLLibraryFactory
			.createTreeBuilder();

	private static boolean debug = false;

	protected com.zalbenix.utils.Lifecycle utilities;

	private int editDepth;

	protected Stack undoStack;

	protected UltimateDocumentEvent documentEvent;
	protected com.zalbenix.text.spellingchecker.ConfiguredSpellingSession spellChecker;
	protected Stack undoStack2 = new Stack();

	private boolean branchInsertMode = false;

	/**
	 * Shared one-slot arrays are reused by every single-element insert. insertElements clones the
	 * array before recording an edit, so the undo record does not alias the buffer. The caller
	 * must not keep the array itself.
	 */
	private XmlElement[] buffer = new XmlElement[1];
	private EditableElement[] singleSectionBuffer = new EditableElement[1];

	/**
	 * Runs on every node of a removed subtree: ids are unregistered, state is cleared and the DOM
	 * node link is dropped.
	 */
	private NodeUtils.Executer removeExecuter = new NodeUtils.Executer() {
		public void execute(XmlElement leaf) {
			if (leaf instanceof XmlEditorModel)
				unregisterIdAttribute((XmlEditorModel) leaf);

			if (leaf instanceof XmlDocumentSource) {
				getEntityStore().appendParameterNode(
						((XmlDocumentSource) leaf).getEntityDecl(), leaf);
			}

			leaf.clearState();
			leaf.setDomNode((Node) null);
		}
	};

	/**
	 * Counterpart of removeExecuter for inserted subtrees: ids are registered again and state is
	 * restored.
	 */
	private NodeUtils.Executer insertExecuter = new NodeUtils.Executer() {
		public void execute(XmlElement leaf) {
			if (leaf instanceof XmlEditorModel)
				registerIdAttribute((XmlEditorModel) leaf);

			if (leaf instanceof XmlDocumentSource) {
				getEntityStore().appendGeneralNode(
						((XmlDocumentSource) leaf).getEntityDecl(), leaf);
			}

			leaf.restoreState();
		}
	};

	/**
	 * Pending edits must be added before end(), because a Swing CompoundEdit refuses edits once it
	 * has ended.
	 */
	protected void endCompoundEdit() {
		if (documentEvent != null) {
			addPendingEdits(documentEvent);
			documentEvent.end();
			documentEvent = null;
		}
		setDocumentEvent(null);
	}

	protected void addPendingEdits(CompoundEdit ce) {
		// Edits are added from the bottom of the stack up, so undo replays them newest first.
		for (int i = 0; i < undoStack.size(); i++)
			ce.addEdit((UndoableEdit) undoStack.elementAt(i));
	}

	/** an enum like type used to indicate whether the caller wants
	 *  the change to be reported or not.
	 */
	protected static final class EVENT {
		/**
		 * The private constructor means NOTIFY and SILENT are the only instances, so they are
		 * compared with ==.
		 */
		private EVENT() {
		}

		public final static EVENT NOTIFY = new EVENT();
		public final static EVENT SILENT = new EVENT();
	};

	/** an enum like type used to indicate whether the caller wants a
		text or a cdata section. 
	 */
	protected static final class TYPE {
		private TYPE() {
		}

		public final static TYPE TEXT = new TYPE();
		public final static TYPE CDATA = new TYPE();
	};

	protected XmlElement insertElementCopy(ElementContainer parentNode,
			int offset, XmlElement xdn, boolean copyAttributes, EVENT event)
			throws BadLocationException {
		// test whether parentNode is not in xdn's subtree
		if (copyAttributes) {
			if (parentNode.containsElement(xdn)) {
				throw new RuntimeException(
						"Trying to insert a copy of an element in which we're putting the copy => would lead to infinite recursion");
			}
		}
		int endOffset = getElementEndOffset(parentNode, offset);

		// node kinds: 1 and 3 element, 2 text section, 4 entity,
		// 5 processing instruction, 7 comment
		switch (xdn.getLineNumber()) {
			case 1 :
			case 3 : {
				XmlEditorModel xdn1 = (XmlEditorModel) xdn;
				ElementInfo ti = getNodeText(xdn1);

				XmlEditorModel ee = createTagElement((Element) parentNode,
						endOffset, ti);
				AttributeSet2 ats = ee.getDocumentType();
				AttributeSet2 aats = xdn1.getDocumentType();

				// Attributes are cloned even for a shallow copy, so the copy shares no Attribute
				// objects with the source.
				for (int i = 0; i < aats.size(); i++) {
					Attribute a = (Attribute) aats.getAt(i).clone();
					ats.add(a);
				}

				NamespaceBindings cdt = xdn.getXmlNode();

				if (cdt != null) {
					NamespaceBindings cdt1 = (NamespaceBindings) cdt.clone();
					ee.setXmlNode(cdt1);
				}

				insertElement(parentNode, offset, ee, event);

				// Children are inserted SILENT, because the event for ee at 153 already covers its
				// subtree.
				if (copyAttributes) {
					for (int i = 0; i < xdn.getElementCount(); i++)
						insertElementCopy(ee, i, (XmlElement) xdn.getElement(i),
								copyAttributes, EVENT.SILENT);
				}
				return ee;
			}
			case 2 : {
				EditableElement xdn1 = (EditableElement) xdn;
				String subst = xdn1.getText();
				return insertTypedSectionWithEvent(parentNode, offset, subst,
						xdn1.isRemovable() ? TYPE.CDATA : TYPE.TEXT, event);
			}

			case 4 : {
				XmlDocumentSource xdn1 = (XmlDocumentSource) xdn;
				StreamableEntityDecl owner = xdn1.getEntityDecl();

				XmlDocumentSource dn = insertXmlElementWithEvent(parentNode,
						offset, owner, event);

				if (copyAttributes) {
					for (int i = 0; i < xdn1.getElementCount(); i++)
						insertElementCopy(dn, i, (XmlElement) xdn1.getElement(i),
								copyAttributes, EVENT.SILENT);
				}

				return dn;
			}

			case 5 : {
				SystemIdentified i = (SystemIdentified) xdn;
				return insertProcessingInstructionWithEvent(parentNode, offset,
						i.getSystemId(), i.getPublicId(), event);
			}

			case 7 : {
				LabelledOffset ppl = (LabelledOffset) xdn;
				return insertCommentElementWithEvent(parentNode, offset, ppl
						.getLabel2(), event);
			}

			default:
				break;
		}
		// Node kinds other than those listed produce no copy, and null is returned.
		return null;
	}

	/**
	 * Only text sections are reported; an offset out of range is silently ignored.
	 */
	protected void detachElementAt(ElementContainer d, int offset)
			throws BadLocationException {
		if (offset >= 0 && offset < d.getElementCount()) {
			Element leaf1 = d.getElement(offset);

			if (leaf1 instanceof EditableElement) {
				addRootElement((XmlElement) leaf1);
			}
		}
	}

	protected void joinAdjacentSections(ElementContainer d, int from, int to,
			boolean event) throws BadLocationException {
		// Joins only two neighbouring text sections of the same kind (both CDATA or both text),
		// with to equal to from + 1. Order matters: t1 leaves the child list first, then the
		// newline that ends t1 is deleted, then t1's content is joined in front of t2, so t2 is
		// the section that survives.
		if (from >= 0 && to == from + 1 && to < d.getElementCount()) {
			Element leaf1 = d.getElement(from);
			Element leaf2 = d.getElement(to);

			if ((leaf1 instanceof EditableElement)
					&& (leaf2 instanceof EditableElement)) {
				EditableElement t1 = (EditableElement) leaf1;
				EditableElement t2 = (EditableElement) leaf2;

				if (t1.isRemovable() == t2.isRemovable()) {
					removeElementRange(d, from, 1,
							event ? EVENT.NOTIFY : EVENT.SILENT);
					removeTextRange(t1.getEndOffset() - 1, 1);
					prependTextElements(t2, t1, EVENT.NOTIFY);
					normalizeText(t2, false);
				}
			}
		}
	}

	protected void replaceTextAt(EditableElement t, int offset, int len,
			String data, EVENT event) throws BadLocationException {
		// An offset at a section's start is also the end of the section before it, so the
		// section-start variant of the content call is used there.
		if (t.getStartOffset() == offset) {
			pushUndoableEdit(content.replaceAtSectionStart(offset, len, data));
		} else {
			pushUndoableEdit(content.replace(offset, len, data));
		}
		if (event == EVENT.NOTIFY) {
			addRootElement(t);
		}
	}

	protected UndoableEdit insertTextAt(EditableElement t, int offset,
			String data) throws BadLocationException {
		return insertTextWithEvent(t, offset, data, EVENT.SILENT);
	}

	protected UndoableEdit insertTextWithEvent(EditableElement t, int offset,
			String data, EVENT event) throws BadLocationException {
		UndoableEdit r;
		if (t.getStartOffset() == offset) {
			pushUndoableEdit(r = content.insertAtSectionStart(offset, data));
		} else {
			pushUndoableEdit(r = content.insertString(offset, data));
		}
		if (event == EVENT.NOTIFY) {
			addRootElement(t);
		}
		return r;
	}

	protected void removeTextRange(int offset, int len)
			throws BadLocationException {
		pushUndoableEdit(content.remove(offset, len));
	}

	protected void removeTextSpan(EditableElement t, int offset, int len,
			EVENT event) throws BadLocationException {
		removeTextRange(offset, len);
		if (event == EVENT.NOTIFY) {
			addRootElement(t);
		}
	}

	/**
	 * Removes the siblings after t1 up to and including t2, then the text, then joins t2 into t1.
	 * Example: t1 at child index 2 and t2 at index 5 give from 3 and elems 3, so children 3 to 5
	 * go. When t1 and t2 are the same section, elems is 0.
	 */
	protected void removeElementSpan(ElementContainer d, int offset,
			int length, EVENT event) throws BadLocationException {

		EditableElement t1 = getElementAt(offset);
		EditableElement t2 = getElementAt(offset + length);
		int from = t1.getChildIndex() + 1;
		int elems = t2.getChildIndex() - from + 1;

		if (debug) {
			System.err.println("t1.getIndex()=" + t1.getChildIndex()
					+ " t2.getIndex()= " + t2.getChildIndex());
			System.err.println("removing from " + from + " " + elems
					+ " elements");
		}

		removeElementRange(d, from, elems, event);
		removeTextRange(offset, length);
		joinTextElementsWithEvent(t1, t2, event);
	}

	/**
	 * joins the text element t2 into t1
	 *
	 * @param t1
	 *            the textelement that is kept
	 * @param t2
	 *            the textelement that is joined into t1
	 *
	 * @return <code>t1</code>
	 */
	protected EditableElement joinTextElements(EditableElement t1,
			EditableElement t2) {
		return joinTextElementsWithEvent(t1, t2, EVENT.SILENT);
	}

	protected EditableElement joinTextElementsWithEvent(EditableElement t1,
			EditableElement t2, EVENT event) {
		if (event == EVENT.NOTIFY) {
			addRootElement(t1);
		}
		pushUndoableEdit(((TextElement) t1).joinForward(t2));
		return t1;
	}

	protected EditableElement prependTextElements(EditableElement t1,
			EditableElement t2, EVENT event) {
		if (event == EVENT.NOTIFY) {
			addRootElement(t1);
		}
		pushUndoableEdit(((TextElement) t1).joinBackward(t2));
		return t1;
	}

	protected void removeElementRangeAndText(ElementContainer parent,
			int offset, int length, EVENT event) throws BadLocationException {

		// With length 0, offset + length - 1 would address the child before offset, so return
		// before any offsets are read.
		if (length == 0)
			return;

		// Text bounds are read before the children are detached. Example: children spanning 10 to
		// 40 remove 30 characters.
		int p1 = parent.getElement(offset).getStartOffset();
		int p2 = parent.getElement(offset + length - 1).getEndOffset();

		removeElementRange(parent, offset, length, event);
		removeTextRange(p1, p2 - p1);
	}

	protected void removeElementRange(ElementContainer e, int offset,
			int length, EVENT event) throws BadLocationException {
		// The children are copied out before replaceElements shifts the indices. Each detached
		// subtree runs through removeExecuter.
		Vector v = new Vector();
		for (int i = offset; i < offset + length; i++)
			v.addElement((XmlElement) e.getElement(i));
		XmlElement[] k = new XmlElement[v.size()];
		v.copyInto(k);

		if (event == EVENT.NOTIFY) {
			addRootElement(e);
			pushUndoableEdit(new BetterElementEdit(e, offset, k,
					EMPTY_ELEMENTS));
		}

		for (int i = 0; i < k.length; i++) {
			detachElement(k[i]);
		}

		e.replaceElements(offset, k.length, EMPTY_ELEMENTS);
	}

	/**
	 * Entity elements run the insert executer when they are created, before they are placed in a
	 * parent.
	 */
	protected XmlDocumentSource createEntityElement(Element parent,
			StreamableEntityDecl e, int start) {
		XmlDocumentSource xdn = super.createEntityElement(parent, e, start);
		fireElementInserted(xdn);
		return xdn;
	}

	protected void fireElementRemoved(XmlElement leaf) {
		NodeUtils.forEachFrom(removeExecuter, leaf);
	}

	protected void fireElementInserted(XmlElement leaf) {
		NodeUtils.forEachFrom(insertExecuter, leaf);
	}

	protected void detachElement(XmlElement e) {
		fireElementRemoved(e);
	}

	protected void attachElement(XmlElement e) {
		fireElementInserted(e);
	}

	protected EditableElement insertEmptySection(ElementContainer parent,
			int index) throws BadLocationException {
		return insertEmptySectionWithEvent(parent, index, EVENT.SILENT);
	}

	protected EditableElement insertEmptySectionWithEvent(
			ElementContainer parent, int index, EVENT event)
			throws BadLocationException {
		return insertSectionWithTextEvent(parent, index, "", event);
	}

	protected EditableElement insertSectionWithText(ElementContainer parent,
			int index, String text) throws BadLocationException {
		return insertSectionWithTextEvent(parent, index, text, EVENT.SILENT);
	}

	protected EditableElement insertSectionWithTextEvent(
			ElementContainer parent, int index, String text, EVENT event)
			throws BadLocationException {
		return insertTypedSectionWithEvent(parent, index, text, TYPE.TEXT,
				event);
	}

	protected EditableElement insertTypedSection(ElementContainer parent,
			int index, String type, TYPE nodes) throws BadLocationException {
		return insertTypedSectionWithEvent(parent, index, type, nodes,
				EVENT.SILENT);
	}

	protected EditableElement insertTypedSectionWithEvent(
			ElementContainer parent, int index, String type, TYPE nodes,
			EVENT event) throws BadLocationException {
		if (type == null)
			type = "";

		// Every section ends with a newline, so null or empty text still yields a one-character
		// section. Example: "abc" at offset 100 stores "abc\n" and the section spans 100 to 104.
		type = type + "\n";
		// The index is normalized before the offset is taken from it, and the text is in the
		// content before the section element is created over it.
		index = normalizeIndex(parent, index);
		int offset = getElementEndOffset(parent, index);
		pushUndoableEdit(content.insertString(offset, type));

		return insertTypedSectionAt(parent, index, nodes, offset, offset
				+ type.length(), false, event);
	}

	protected EditableElement insertTypedSectionAt(ElementContainer parent,
			int index, TYPE nodes, int offset, int endOffset,
			boolean refresh, EVENT event) {
		// CDATA sections are marked with setEditable(true). The returned element is read from the
		// shared buffer before a later insert overwrites it.
		singleSectionBuffer[0] = createTextElement((Element) parent,
				offset,
				endOffset, 
				refresh);
		singleSectionBuffer[0].setEditable(nodes == TYPE.CDATA);
		insertElements(parent, index, singleSectionBuffer, event);
		return singleSectionBuffer[0];
	}

	/**
	 * splits the textelement at offset.
	 *
	 * @param section
	 *            the text element to split
	 * @param offset
	 *            the offset to split at
	 * @return the section after the split is made (new section is inserted
	 *         after <code>section</code>), or <code>section</code> itself
	 *         when <code>offset</code> is its start offset
	 */
	protected EditableElement splitSectionAt(EditableElement section, int offset,
			EVENT event) throws BadLocationException {

		ElementContainer parent = (ElementContainer) section.getParentElement();
		int index = section.getChildIndex();

		// At the start offset nothing is split: an empty section goes in before it and section
		// itself is returned.
		if (offset == section.getStartOffset()) {
			insertEmptySectionWithEvent(parent, index, event);
			return (EditableElement) section;
		}

		int len = section.getEndOffset();

		// now insert the newline that ends the first part
		pushUndoableEdit(content.insertString(offset, "\n"));

		offset++;

		// now truncate the original textspan.
		pushUndoableEdit(((TextElement) section).truncate(offset));

		if (event == EVENT.NOTIFY)
			addRootElement(section);

		return insertTypedSectionAt(parent, index + 1, section.isRemovable() ? TYPE.CDATA : TYPE.TEXT, offset, len + 1,
				true, event);
	}

	/**
	 * inserts one element in the specified container.
	 *
	 * if event is NOTIFY, an undoable edit is recorded.
	 */
	protected XmlElement insertElement(ElementContainer parent,
			int index, XmlElement elem, EVENT event) {
		buffer[0] = elem;
		insertElements(parent, index, buffer, event);
		return elem;
	}

	protected XmlElement[] insertElements(ElementContainer parent,
			int index, XmlElement[] elems, EVENT event) {
		try {
			// In branch insert mode children go in through BranchElement.replaceChildren instead
			// of replaceElements.
			if (branchInsertMode) {
				((BranchElement) parent).replaceChildren(index, 0, elems);
			} else {
				parent.replaceElements(index, 0, elems);
			}
			if (event == EVENT.NOTIFY) {
				addRootElement(parent);
				pushUndoableEdit(new BetterElementEdit(parent,
						index, EMPTY_ELEMENTS, (XmlElement[]) elems.clone()));
			}
			return elems;
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	protected XmlEditorModel insertNewElement(ElementContainer parent,
			int offset, ElementInfo ti) {
		return insertNewElementWithEvent(parent, offset, ti, EVENT.SILENT);
	}

	protected XmlEditorModel insertNewElementWithEvent(
			ElementContainer parent, int offset, ElementInfo ti, EVENT event) {
		return insertNewElementWithAttrsEvent(parent, offset, ti, null, event);
	}

	protected XmlEditorModel insertNewElementWithAttrs(
			ElementContainer parent, int offset, ElementInfo ti, AttributeSet2 ats) {
		return insertNewElementWithAttrsEvent(parent, offset, ti, ats,
				EVENT.SILENT);
	}

	protected XmlEditorModel insertNewElementWithAttrsEvent(
			ElementContainer parent, int offset, ElementInfo ti,
			AttributeSet2 ats, EVENT event) {
		// The new element starts at the end offset of the child before the normalized index. A
		// non-null ats replaces the attribute set of the new element.
		offset = normalizeIndex(parent, offset);
		XmlEditorModel ee = createTagElement((Element) parent,
				getElementEndOffset(parent, offset), ti);

		if (ats != null) {
			ee.setDocumentType(ats);
		}

		insertElement(parent, offset, ee, event);
		return ee;
	}

	protected LabelledOffset insertCommentElement(ElementContainer parent,
			int index, String data) {
		return insertCommentElementWithEvent(parent, index, data, EVENT.SILENT);
	}

	protected LabelledOffset insertEmptyComment(ElementContainer parent,
			int index, EVENT event) {
		return insertCommentElementWithEvent(parent, index, "", event);
	}

	protected LabelledOffset insertCommentElementWithEvent(
			ElementContainer parent, int offset, String data, EVENT event) {
		// The comment element is inserted first, then its text is added to it as a silent CDATA
		// section. A BadLocationException there is only printed, and the comment is still
		// returned.
		offset = normalizeIndex(parent, offset);
		LabelledOffset cde = createCommentElement((Element) parent,
				getElementEndOffset(parent, offset));
		insertElement(parent, offset, cde, event);
		try {
			insertTypedSection(cde, -1, data, TYPE.CDATA);
		} catch (BadLocationException ble) {
			System.err
					.println("Exception in internalInsertCommentElement " + ble);
		}
		return cde;
	}

	protected XmlDocumentSource insertXmlElement(ElementContainer parent,
			int offset, StreamableEntityDecl e) {
		return insertXmlElementWithEvent(parent, offset, e, EVENT.SILENT);
	}

	protected XmlDocumentSource insertXmlElementWithEvent(
			ElementContainer parent, int offset, StreamableEntityDecl e, EVENT event) {
		offset = normalizeIndex(parent, offset);
		XmlDocumentSource xde = createEntityElement(parent, e,
				getElementEndOffset(parent, offset));
		insertElement(parent, offset, xde, event);
		return xde;
	}

	protected SystemIdentified insertProcessingInstruction(
			ElementContainer parent, int offset, String target,
			String instruction) {
		return insertProcessingInstructionWithEvent(parent, offset, target,
				instruction, EVENT.SILENT);
	}

	protected SystemIdentified insertProcessingInstructionWithEvent(
			ElementContainer parent, int offset, String target,
			String instruction, EVENT event) {
		offset = normalizeIndex(parent, offset);
		SystemIdentified p = createPIElement(parent, target, instruction,
				getElementEndOffset(parent, offset));
		insertElement(parent, offset, p, event);
		return p;
	}

	/**
	 * Renames e in place. The old name info and attributes are captured first for the undo record.
	 * A CancelException from attribute initialisation is held back until the children are cleared
	 * and the edit is recorded, and then rethrown.
	 */
	protected XmlEditorModel internalReplaceElement(XmlEditorModel e,
			ElementInfo ee, EVENT event) throws CancelException {
		AttributeSet2 old = e.getDocumentType();
		ElementInfo old_ti = getNodeText(e);
		NodeUtils.copyNameInfo(e, ee);
		e.setDocumentType(new AttributeSet2());
		CancelException exp = null;
		try {
			initValidAttributes(e);
		} catch (CancelException ce1) {
			exp = ce1;
		}
		// Assumes the last child is an XmlEditorModel; a different kind throws ClassCastException.
		XmlEditorModel x = (XmlEditorModel) e.getLastChild();
		x.normalize();
		x.removeChildren();

		if (event == EVENT.NOTIFY) {
			pushUndoableEdit(new ElementReplacedEdit(e, ee, old_ti, old));
			addRootElement((XmlElement) x);
		}

		if (exp != null) {
			throw exp;
		} else {
			return e;
		}
	}

	/**
	 * Replaces the element <code>d</code> by a new element described by
	 * <code>ti</code> at the same position.
	 */
	protected XmlEditorModel doReplaceElement(XmlEditorModel d,
			ElementInfo ti, EVENT event) throws CancelException {
		ElementContainer p = (ElementContainer) d.getParentElement();
		int at = d.getChildIndex();
		try {
			removeElementRangeAndText(p, at, 1, event);
		} catch (BadLocationException ble) {
			System.err.println("Exception in internalReplaceElement: " + ble);
		}
		return insertNewElementWithEvent(p, at, ti, event);
	}

	/**
	 * Only records the removal of len children as an undoable edit and a notification; the
	 * children themselves are left in place.
	 */
	protected void removeElementsAt(Element leaf2, int index1, int len) {
		XmlElement[] v = new XmlElement[len];
		for (int i = index1, j = 0; i < index1 + len; i++, j++) {
			v[j] = (XmlElement) leaf2.getElement(i);
		}
		addRootElement((XmlElement) leaf2);
		pushUndoableEdit(new BetterElementEdit(leaf2, index1,
				EMPTY_ELEMENTS, v));
	}

	/**
	 * 
	 * test is  a fragment of nodes can be inserted in the element <code>parent</code>
	 * at position <code>posn</code> 
	 */
	public boolean canInsertFragment(XmlEditorModel parent, int posn,
			DocumentFragment node) {
		// Checks run in order: empty fragment, read-only parent, validation switched off (anything
		// allowed), EMPTY content model, and then the content model check on the collected names.
		if (!node.hasChildNodes()) {
			System.err.println("no childnodes");
			return false;
		}

		if (parent.isReadOnly()) {
			System.err.println("elemen is readonly");
			return false;
		}

		if (!isKeepValid()) {
			System.err.println("!getKeepValid()");
			return true;
		}

		// 1: EMPTY content model
		if (getXmlParser().getElementContentSpecType(parent) == 1) {
			System.err.println("element should be empty");
			return false;
		}

		NodeList nl = node.getChildNodes();

		Vector allowed_names = new Vector(nl.getLength());
		if (!fillVectorWithNodes(parent, nl, allowed_names)) {
			System.err.println("!fillVectorWithNodes");
			return false;
		}

		ElementInfo nodes[] = new ElementInfo[allowed_names.size()];
		allowed_names.copyInto(nodes);

		return getXmlParser()
				.isInsertionAllowed(parent, posn, nodes);
	}

	/*
	 collects the element infos of the dom nodes: elements by their name,
	 text and cdata by PCDATA_INFO; entity references are descended into
	 */
	private boolean fillVectorWithNodes(XmlEditorModel parent, NodeList nodes,
			Vector allowed_names) {
		boolean data_allowed = (getXmlParser()
				.containsPCDATA(parent, 0)); 

		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);

			switch (n.getNodeType()) {
				// An element without a local name, as from a parser that is not namespace aware,
				// is looked up by its node name.
				case Node.ELEMENT_NODE : {
					// prefer the local name, fall back to the node name
					String nodename = n.getLocalName();
					if (nodename == null || nodename.length() == 0) {
						nodename = n.getNodeName();
					}
					allowed_names.addElement(getNodeValue(parent, n
							.getNamespaceURI(), nodename));
					break;
				}

				case Node.TEXT_NODE :
					if (!data_allowed
							&& !Encodings2.isBlank(n.getNodeValue()))
						break;
					// fall through
				case Node.CDATA_SECTION_NODE :
					allowed_names.addElement(ElementGrammar.PCDATA_INFO);
					break;

				// Children of an entity reference are checked as if they were direct children, and
				// a failure inside one fails the whole fragment.
				case Node.ENTITY_REFERENCE_NODE :
					if (!fillVectorWithNodes(parent, n.getChildNodes(),
							allowed_names))
						return false;
					break;

				default : {
				}
			}
		}
		return true;
	}

	/**
	 * Test is elements in <code>v</code> can be inserted  
	 * at position <code>index</code> as child node of the 
	 * element <code>parent</code>
	 */
	public boolean canInsertNodes(XmlEditorModel parent, int index,
			XmlElement[] v) {

		if (parent.isReadOnly()) {
			if (debug)
				System.err.println("isInsertionAllowed false -> isReadOnly");
			return false;
		}

		if (!parent.getAllowsChildren()) {
			if (debug)
				System.err
						.println("isInsertionAllowed false -> getAllowsChildren");
			return false;
		}

		// without validation anything may be inserted
		if (!isKeepValid())
			return true;

		// 1: EMPTY content model
		if (getXmlParser().getElementContentSpecType(parent) == 1) {
			if (debug)
				System.err.println("isInsertionAllowed false -> Empty");
			return false;
		}

		Vector allowed_names = new Vector(v.length);
		if (!fillVectorWithNodes(parent, v, allowed_names)) {
			if (debug)
				System.err
						.println("isInsertionAllowed false -> fillVectorWithNodes");
			return false;
		}

		ElementInfo nodes[] = new ElementInfo[allowed_names.size()];
		allowed_names.copyInto(nodes);

		return getXmlParser()
				.isInsertionAllowed(parent, index, nodes);
	}

	/*
	 * collects the element infos of the elements in nodes; entities are
	 * descended into, text sections must be allowed as pcdata
	 */
	private boolean fillVectorWithNodes(XmlEditorModel parent,
			XmlElement[] nodes, Vector allowed_names) {
		for (int i = 0; i < nodes.length; i++) {

			XmlElement n = nodes[i];
			// Comments and processing instructions add nothing, so they never affect validation. A
			// text section fails at once where PCDATA is not allowed at position i.
			switch (n.getLineNumber()) {

				case 1 :
				case 3 :
					XmlEditorModel nn = (XmlEditorModel) n;
					allowed_names.addElement(getNodeText(nn));
					break;

				case 2 :
					if (!getXmlParser().containsPCDATA(parent, i))
						return false;
					break;

				case 4 :
					XmlElement[] nodesi = new XmlElement[n.getElementCount()];
					for (int j = 0; j < n.getElementCount(); j++)
						nodesi[j] = (XmlElement) n.getElement(j);
					if (!fillVectorWithNodes(parent, nodesi, allowed_names))
						return false;
					break;

				default :
					break;
			}
		}
		return true;
	}

	/**
	 * return true if node <code>d</code> can be inserted at  <code>offset</code> 
	 * as a child of node <code>parent</code>
	 */
	public boolean canInsertElement(XmlEditorModel parent,
			int offset, XmlElement d) {
		if (parent.isReadOnly())
			return false;

		if (!parent.getAllowsChildren())
			return false;

		if (!isKeepValid())
			return true;

		// 1: EMPTY content model
		if (getXmlParser()
				.getElementContentSpecType(parent) == 1) {
			return false;
		}

		boolean result = true;

		switch (d.getLineNumber()) {

			case 1 :
				XmlEditorModel xdn2 = (XmlEditorModel) d;
				ElementInfo ti2 = getNodeText(xdn2);
				result = canInsertChild(parent, offset, ti2);
				break;

			case 2 :
				result = getXmlParser()
						.containsPCDATA(parent, offset);
				break;

			case 4 :
				Vector allowed_names = new Vector();
				if (!fillVectorWithNodes(parent, new XmlElement[]{d},
						allowed_names)) {
					result = false;
					break;
				}
				ElementInfo nodes[] = new ElementInfo[allowed_names.size()];
				allowed_names.copyInto(nodes);
				result = getXmlParser()
						.isInsertionAllowed(parent, offset, nodes);
				break;

			case 7 :
			case 5 :
				result = true;
				break;

			default : {
				result = false;
			}
		}
		return result;
	}

	public boolean canInsertChild(XmlEditorModel parent, int offset,
			ElementInfo ti) {
		if (parent.isReadOnly())
			return false;

		if (!parent.getAllowsChildren())
			return false;

		if (!isKeepValid())
			return true;

		return getXmlParser().isInsertionAllowed(
				parent, offset, ti);
	}

	/**
	 * test if text from <code>offset</code> to <code>offset+length</code>
	 * can be replaced by <code>text</code>
	 */
	public boolean canReplace(int offset, int length, String text) {

		// Null text with no length is rejected. Empty text is a pure deletion and zero length is a
		// pure insertion, and each has its own check.
		if (length <= 0 && text == null) {
			return false;
		} else if (text == null || text.length() == 0) {
			return isRangeEditable(offset, length);
		} else if (length == 0) {
			return canInsert(offset, text);
		}

		// goal: must be in same section or in sibling sections
		EditableElement t1 = getElementAt(offset);
		EditableElement t2 = getElementAt(offset + length);

		if (!(t1 == t2 || (t1.getParentElement() == t2.getParentElement())))
			return false;

		if (t1.isReadOnly() || t2.isReadOnly())
			return false;

		if (t1.isRemovable() != t2.isRemovable())
			return false;

		ElementContainer parent = (ElementContainer) t1.getParentElement();

		if (t1 != t2) {
			return parent.isReadOnly();
		} else {
			return true;
		}
	}

	public boolean isRangeEditable(int offset, int length) {

		// An empty or negative range is never editable, and a BadLocationException also yields
		// false.
		if (length > 0) {
			EditableElement t1 = getElementAt(offset);
			EditableElement t2 = getElementAt(offset + length);
			if (!(t1.isReadOnly() || t2.isReadOnly())) {
				try {
					return canDetachElements(getTopLevelNodesInRange(t1,
							t2));
				} catch (BadLocationException e) {
					return false;
				}
			}
		}
		return false;
	}

}
