/*
 * Stand-in: part of the additions to Xerces 2.4 that no registry serves. Opens the XML Schema
 * content models to the editor: the package-private getters of the model tree, the parts that the
 * models keep private (read by reflection), the tree of a particle, and the insert and repair
 * questions of ContentStates.
 */
package org.apache.xerces.impl.xs.models;

import java.lang.reflect.Field;

import org.apache.xerces.impl.ContentStates;
import org.apache.xerces.impl.InsertableElementsInfo;
import org.apache.xerces.impl.ValidationInfo;
import org.apache.xerces.impl.dtd.models.CMNode;
import org.apache.xerces.impl.xs.SubstitutionGroupHandler;
import org.apache.xerces.impl.xs.XSElementDecl;
import org.apache.xerces.impl.xs.XSModelGroupImpl;
import org.apache.xerces.impl.xs.XSParticleDecl;
import org.apache.xerces.impl.xs.XSWildcardDecl;
import org.apache.xerces.xni.QName;

public class XSContentModelAccess {

    public static CMNode getLeft(XSCMBinOp node) {
        return node.getLeft();
    }

    public static CMNode getRight(XSCMBinOp node) {
        return node.getRight();
    }

    public static CMNode getChild(XSCMUniOp node) {
        return node.getChild();
    }

    public static Object getLeaf(XSCMLeaf leaf) {
        return leaf.getLeaf();
    }

    public static XSElementDecl[] getElementArray(XSAllCM model) {
        XSElementDecl[] all = (XSElementDecl[]) field(model, "fAllElements");
        XSElementDecl[] result = new XSElementDecl[((Integer) field(model, "fNumElements")).intValue()];
        System.arraycopy(all, 0, result, 0, result.length);
        return result;
    }

    /** Per element of getElementArray: true when it may be left out. */
    public static boolean[] getOptionalArray(XSAllCM model) {
        return (boolean[]) field(model, "fIsOptionalElement");
    }

    /** The first wildcard of the model, or null. */
    public static XSWildcardDecl getWildcard(XSDFACM model) {
        Object[] particles = particles(model);
        for (int i = 0; i < particles.length; i++)
            if (particles[i] instanceof XSWildcardDecl)
                return (XSWildcardDecl) particles[i];
        return null;
    }

    /**
     * The content model tree of a particle: choices (101) and sequences (102) nest to the left,
     * optional parts are "?" (5), "*" (4) or "+" (6) nodes, leaves hold the declarations.
     */
    public static CMNode getRootCMNode(XSParticleDecl particle) {
        if (particle == null || particle.fMaxOccurs == 0 || particle.fType == XSParticleDecl.PARTICLE_EMPTY)
            return null;
        CMNode node = null;
        if (particle.fType == XSParticleDecl.PARTICLE_MODELGROUP) {
            XSModelGroupImpl group = (XSModelGroupImpl) particle.fValue;
            for (int i = 0; i < group.fParticleCount; i++) {
                CMNode child = getRootCMNode(group.fParticles[i]);
                if (child != null)
                    node = node == null ? child : new XSCMBinOp(
                        group.fCompositor == XSModelGroupImpl.MODELGROUP_CHOICE ? XSModelGroupImpl.MODELGROUP_CHOICE
                            : XSModelGroupImpl.MODELGROUP_SEQUENCE, node, child);
            }
            if (node == null)
                return null;
        } else
            node = new XSCMLeaf(particle.fType, particle.fValue, 0, 0);
        if (particle.fMinOccurs == 0)
            return new XSCMUniOp(particle.fMaxOccurs == 1 ? XSParticleDecl.PARTICLE_ZERO_OR_ONE : XSParticleDecl.PARTICLE_ZERO_OR_MORE, node);
        return particle.fMaxOccurs == 1 ? node : new XSCMUniOp(XSParticleDecl.PARTICLE_ONE_OR_MORE, node);
    }

    public static int whatCanGoHere(XSCMValidator model, boolean fullyValid, InsertableElementsInfo info, SubstitutionGroupHandler groups) {
        return states(model, groups).whatCanGoHere(fullyValid, info);
    }

    public static ValidationInfo getValidationInfo(XSCMValidator model, QName[] children, int offset, int length, SubstitutionGroupHandler groups) {
        return states(model, groups).getValidationInfo(children, offset, length);
    }

    /** States are the validator's own state arrays; text children are passed over. */
    static ContentStates states(final XSCMValidator model, final SubstitutionGroupHandler groups) {
        return new ContentStates() {
            public Object start() {
                return model.startContentModel();
            }

            public Object next(Object state, QName child) {
                if (child.localpart == null && child.rawname == null && child.uri == null)
                    return state;
                int[] after = (int[]) ((int[]) state).clone();
                model.oneTransition(child, after, groups);
                return after[0] < 0 ? null : after;
            }

            public boolean isFinal(Object state) {
                return state != null && model.endContentModel((int[]) state);
            }

            public Object[] particles() {
                return XSContentModelAccess.particles(model);
            }

            /** A wildcard is named by a namespace it allows, with no local name. */
            public QName nameOf(Object particle) {
                if (particle instanceof XSElementDecl) {
                    XSElementDecl decl = (XSElementDecl) particle;
                    return new QName(null, decl.fName, decl.fName, decl.fTargetNamespace);
                }
                XSWildcardDecl wildcard = (XSWildcardDecl) particle;
                String uri = "urn:x-any-namespace";
                if (!wildcard.allowNamespace(uri) && wildcard.fNamespaceList != null && wildcard.fNamespaceList.length > 0)
                    uri = wildcard.fNamespaceList[0];
                return new QName(null, null, null, uri);
            }
        };
    }

    /** The declarations (elements and wildcards) the model takes. */
    static Object[] particles(XSCMValidator model) {
        if (model instanceof XSAllCM)
            return getElementArray((XSAllCM) model);
        if (!(model instanceof XSDFACM))
            return new Object[0];
        Object[] map = (Object[]) field(model, "fElemMap");
        Object[] result = new Object[((Integer) field(model, "fElemMapSize")).intValue()];
        System.arraycopy(map, 0, result, 0, result.length);
        return result;
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new IllegalStateException("Xerces 2.4 expected: " + e);
        }
    }
}
