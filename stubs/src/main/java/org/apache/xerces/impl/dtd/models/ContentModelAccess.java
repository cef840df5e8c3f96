/*
 * Stand-in: part of the additions to Xerces 2.4 that no registry serves. Opens the DTD content
 * models to the editor: the package-private getters of the model tree, the parts that the
 * models keep private (read by reflection), the tree of an element's content model, and the
 * insert and repair questions of ContentStates.
 */
package org.apache.xerces.impl.dtd.models;

import java.lang.reflect.Field;
import java.util.Vector;

import org.apache.xerces.impl.ContentStates;
import org.apache.xerces.impl.InsertableElementsInfo;
import org.apache.xerces.impl.ValidationInfo;
import org.apache.xerces.impl.dtd.DTDGrammar;
import org.apache.xerces.impl.dtd.XMLContentSpec;
import org.apache.xerces.xni.QName;

public class ContentModelAccess {

    public static CMNode getLeft(CMBinOp node) {
        return node.getLeft();
    }

    public static CMNode getRight(CMBinOp node) {
        return node.getRight();
    }

    public static CMNode getChild(CMUniOp node) {
        return node.getChild();
    }

    public static QName getElement(CMLeaf leaf) {
        return leaf.getElement();
    }

    public static int getOperator(SimpleContentModel model) {
        return ((Integer) field(model, "fOperator")).intValue();
    }

    public static QName getFirstChild(SimpleContentModel model) {
        return (QName) field(model, "fFirstChild");
    }

    public static QName getSecondChild(SimpleContentModel model) {
        return (QName) field(model, "fSecondChild");
    }

    /** The name DFAContentModel gives to the end of content ("EOC") or to epsilon. */
    public static String getSpecialName(boolean endOfContent) {
        return (String) field(DFAContentModel.class, null, endOfContent ? "fEOCString" : "fEpsilonString");
    }

    /**
     * The content model tree of a declared element, as its declaration writes it: sequences and
     * choices nest to the left, leaves hold the element names. Null without a content spec.
     */
    public static CMNode getRootCMNode(DTDGrammar grammar, int elementIndex) {
        String spec = grammar.getContentSpecAsString(elementIndex);
        return spec == null ? null : new SpecReader(spec).particle();
    }

    public static int whatCanGoHere(ContentModelValidator model, boolean fullyValid, InsertableElementsInfo info) {
        return states(model).whatCanGoHere(fullyValid, info);
    }

    public static ValidationInfo getValidationInfo(ContentModelValidator model, QName[] children, int offset, int length) {
        return states(model).getValidationInfo(children, offset, length);
    }

    /** States are the children taken so far; Xerces' own validate() judges each one. */
    static ContentStates states(final ContentModelValidator model) {
        return new ContentStates() {
            QName[] particles;

            public Object start() {
                return new QName[0];
            }

            public Object next(Object state, QName child) {
                QName[] prefix = (QName[]) state;
                QName[] children = new QName[prefix.length + 1];
                System.arraycopy(prefix, 0, children, 0, prefix.length);
                children[prefix.length] = child;
                int failed = model.validate(children, 0, children.length);
                // a simple sequence reports a lone child as incomplete without looking at it
                if (failed == 1 && children.length == 1 && model instanceof SimpleContentModel)
                    failed = child.rawname == getFirstChild((SimpleContentModel) model).rawname ? 1 : 0;
                return failed == -1 || failed >= children.length ? children : null;
            }

            public boolean isFinal(Object state) {
                return state != null && model.validate((QName[]) state, 0, ((QName[]) state).length) == -1;
            }

            public Object[] particles() {
                if (particles == null)
                    particles = leaves(model);
                return particles;
            }

            public QName nameOf(Object particle) {
                return (QName) particle;
            }
        };
    }

    /** The element names the model takes, and text (all parts null) for mixed content. */
    static QName[] leaves(ContentModelValidator model) {
        Vector names = new Vector();
        if (model instanceof MixedContentModel) {
            names.addElement(new QName());
            QName[] children = (QName[]) field(model, "fChildren");
            for (int i = 0; i < ((Integer) field(model, "fCount")).intValue(); i++)
                names.addElement(children[i]);
        } else if (model instanceof SimpleContentModel) {
            names.addElement(getFirstChild((SimpleContentModel) model));
            if (getSecondChild((SimpleContentModel) model) != null)
                names.addElement(getSecondChild((SimpleContentModel) model));
        } else if (model instanceof DFAContentModel) {
            QName[] map = (QName[]) field(model, "fElemMap");
            for (int i = 0; i < ((Integer) field(model, "fElemMapSize")).intValue(); i++)
                if (!getSpecialName(true).equals(map[i].rawname))
                    names.addElement(map[i]);
        }
        QName[] result = new QName[names.size()];
        names.copyInto(result);
        return result;
    }

    static Object field(Object owner, String name) {
        return field(owner.getClass(), owner, name);
    }

    static Object field(Class type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new IllegalStateException("Xerces 2.4 expected: " + e);
        }
    }

    /** Reads a content spec as DTDGrammar.getContentSpecAsString writes it, e.g. "(a,(b|c)*,d?)". */
    static class SpecReader {
        final String spec;
        int at = 0;
        int leaves = 0;

        SpecReader(String spec) {
            this.spec = spec;
        }

        CMNode particle() {
            CMNode node;
            if (spec.charAt(at) == '(') {
                at++;
                node = particle();
                while (spec.charAt(at) != ')') {
                    int type = spec.charAt(at++) == '|' ? XMLContentSpec.CONTENTSPECNODE_CHOICE : XMLContentSpec.CONTENTSPECNODE_SEQ;
                    node = new CMBinOp(type, node, particle());
                }
                at++;
            } else {
                int start = at;
                while (at < spec.length() && "()|,?*+".indexOf(spec.charAt(at)) < 0)
                    at++;
                String name = spec.substring(start, at).trim().intern();
                int colon = name.indexOf(':');
                node = new CMLeaf(new QName(colon < 0 ? null : name.substring(0, colon).intern(),
                    name.substring(colon + 1).intern(), name, null), leaves++);
            }
            int repeat = at < spec.length() ? "?*+".indexOf(spec.charAt(at)) : -1;
            if (repeat >= 0) {
                at++;
                node = new CMUniOp(XMLContentSpec.CONTENTSPECNODE_ZERO_OR_ONE + repeat, node);
            }
            return node;
        }
    }
}
