package com.zalbenix.text.views;

import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.XmlElement;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.text.View;

/**
  * Utility class that provides static methods to facilitate navigation 
  * through the {@link View} hierarchy.
  *
  */
public class ViewNavigator {

    /**
      * Finds the View associated with the specified Element.
      * 
      * @param element the Element of the View to find.
      * @param root the root View from which to start the search.
      */ 
    static public View findViewForElement(XmlElement element, View root) {

	// The match is by identity, so the root itself is returned when it is the view of this exact
	// element.
	if (root.getElement() == element)
	    return root;

	for (int i=0; i<root.getViewCount(); i++) {
	    View curview = root.getView(i);
	    // The search descends only into children whose element ends at or after the target's end
	    // offset, and the first hit in child order wins.
	    if (curview.getElement().getEndOffset() >= element.getEndOffset()) {
		View result = findViewForElement(element, curview);
		if (result != null) return result;
	    }
	}
	// This is null when no view under root has this element.
	return null;
    }
    
    /**
      * Returns a FoldingView indicating the next folded View starting at the
      * specified View, which is itself checked first.
      * 
      * @param view the View to begin searching from.
      * @return a FoldingView if a folded View was found otherwise null.
      */
    static public FoldingView nextFoldedView(View view) {

	// surf through view tree until until we encounter a folded
	// element, or until we run out of root elements
	while (view != null) {
	    if (view instanceof FoldingView) {
		FoldingView curview = (FoldingView)view;
		if (curview.isFolded()) {
		    return curview;
		}
	    }
	    // nextView walks depth-first, entering children before siblings, so views nested inside a
	    // folded view are also checked; a null result ends the loop.
	    view = nextView(view);
	}
	return null;
    }
    
    /**
      * Returns a FoldingView indicating the previous folded View starting at
      * the specified View, which is itself checked first.
      * 
      * @param view the View to begin searching from.
      * @return a FoldingView if a folded View was found otherwise null.
      */
    static public FoldingView previousFoldedView(View view) {

	// surf through view tree until until we encounter a folded
	// element, or until we run out of root elements
	while (view != null) {
	    if (view instanceof FoldingView) {
		FoldingView curview = (FoldingView)view;
		if (curview.isFolded()) {
		    return curview;
		}
	    }
	    // previousView tries the last child first, then the previous sibling, then an ancestor's
	    // previous sibling.
	    view = previousView(view);
	}
	return null;
    }

    //------- utilities for view traversals ---------------------------
    
    /**
      * Gets the next sibling or ancestor sibling of a View.  It walks up
      * the ancestors until one has a next sibling.  If no next sibling or
      * ancestor sibling can be found it will return null.
      * 
      * @param view a View.
      * @return the next sibling or ancestor sibling of the View.
      */
    static public View nextSiblingOrAncestorSibling(View view) {

	View result = nextSibling(view);
	if (result != null)
	    return result;
	// The ascent stops at the first parent that is not an XMLView or CompositeView, so the walk
	// never leaves that part of the tree.
	while (isTraversable(view.getParent())) {
	    view = view.getParent();
	    result = nextSibling(view);
	    if (result != null)
		return result;
	}
	return null;
    }
    
    /**
      * Gets the next View after the specified one.  If the View has a first 
      * child it returns that child.  If not it returns the next sibling.  
      * If there is no next sibling it returns the next sibling of the nearest
      * ancestor that can have one.  If now next View can be found it returns 
      * null.
      * 
      * @param view a View.
      * @return the next View after the specified one, or null if none can be
      *         found.
      */
    static public View nextView(View view) {

	// Children come before siblings, which makes this a pre-order step.
	View result = firstChild(view);
	if (result != null)
	    return result;
	result = nextSibling(view);
	if (result != null)
	    return result;
	while (isTraversable(view.getParent())) {
	    view = view.getParent();
	    result = nextSibling(view);
	    if (result != null)
		return result;
	}
	return null;
    }
    
    /**
      * Gets the next sibling of a View or null if it cannot be found.
      * 
      * @param view the View to begin searching from.
      * @return the next sibling of the View or null if there is none.
      */
    static public View nextSibling(View view) {

	// A view whose parent is not traversable is treated as having no siblings.
	if (!isTraversable(view.getParent())) return null;
	View parent = view.getParent();
	for (int i=0; i<parent.getViewCount(); i++) {
	    // Matching is by identity; when the view is the last child, the loop runs out and null is
	    // returned.
	    if (parent.getView(i) == view) {
		if (i < parent.getViewCount()-1)
		    return parent.getView(i+1);
	    }
	}
	return null;
    }
    
    /**
      * Gets the first child View of the View if it has one.  If it does
      * not have any children it returns null.
      * 
      * @param view the View from which to obtain the first child.
      * @return the first child View of the View if it has one.
      */
    static public View firstChild(View view) {

	// This ignores isTraversable, so any view's children can be entered.
	if (view.getViewCount() > 0) {
	    return view.getView(0);
	}
	return null;
    }

    /**
      * Gets the previous View before the one specified. If the view has
      * a last child it will return that. If not it will attempt to return
      * the previous sibling. If there is no previous sibling it will return
      * the previous sibling of the first ancestor that can have one.
      * If no previous View can be found it returns null.
      * 
      * @param view the View to begin searching from.
      * @return the previous View before the specified one or null if none
      *         can be found.
      */
    static public View previousView(View view) {

	View result = null;
	result = lastChild(view);
	if (result != null)
	    return result;
	result = previousSibling(view);
	if (result != null)
	    return result;
	while (isTraversable(view.getParent())) {
	    view = view.getParent();
	    result = previousSibling(view);
	    if (result != null)
		return result;
	}
	return null;
    }

    /**
      * Gets the previous sibling or ancestor sibling of the View.
      * Returns null if it cannot be found.
      * 
      * @param view the View from which to search.
      * @return the previous sibling or ancestor sibling of the View.
      */
    static public View previousSiblingOrAncestorSibling(View view) {

	View result = previousSibling(view);
	if (result != null)
	    return result;
	while (isTraversable(view.getParent())) {
	    view = view.getParent();
	    result = previousSibling(view);
	    if (result != null)
		return result;
	}
	return null;
    }

    /**
      * Gets the previous sibling of the View if it has one.
      * 
      * @param view the View to begin searching from.
      * @return the previous sibling or null if there is none.
      */
    static public View previousSibling(View view) {

	if (!isTraversable(view.getParent())) return null;
	View parent = view.getParent();
	for (int i=parent.getViewCount()-1; i>=0; i--) {
	    if (parent.getView(i) == view) {
		if (i > 0)
		    return parent.getView(i-1);
	    }
	}
	return null;
    }
    
    /**
      * Gets the last child View of the View if it has one.  If it doesn't
      * have any children it returns null.
      * 
      * @param view a View
      * @return the last child of the View.
      */
    static public View lastChild(View view) {

	if (view.getViewCount() > 0) {
	    return view.getView(view.getViewCount()-1);
	}
	return null;
    }

    /**
      * Returns true if a View can be traversed by this utility class.
      * Returns true only if the View is an instance of XMLView or
      * CompositeView.
      * 
      * @param view a View to check if it can be traversed.
      * @return true if the specified View can be traversed.
      */
    static protected boolean isTraversable(View view) {

	// A null parent returns false, which ends every upward walk at the top of the tree.
	if (view == null)
	    return false;
	if (view instanceof XMLView)
	    return true;
	if (view instanceof CompositeView)
	    return true;
	return false;
    }

    /**
     * The keys are element paths of folded views, and the value is only a placeholder; two folds
     * with the same path give one key.
     */
    public static Hashtable collectFoldedKeys(View view)
    {
	Hashtable folded = new Hashtable();
	for (Enumeration e = foldedViewsEnumeration(view);
	    e.hasMoreElements();)
	{
	    View fold = (View)e.nextElement();
	    XmlElement element = (XmlElement)fold.getElement();
	    folded.put(element.getPath(), "dummy");
	}
	return folded;
    }

    public static void restoreFolded(View view, Hashtable folded)
    {
	// With no keys there is nothing to restore, so the tree is not walked.
	if (folded == null || folded.size() == 0)
	    return;
	while(view != null)
	{
	    System.err.println("  checking view="+view);
	    // This only sets views folded and never unfolds any. The cast assumes a FoldingView's
	    // element is an XmlElement.
	    if ((view instanceof FoldingView) && 
		folded.get(((XmlElement)view.getElement()).getPath()) != null)
		((FoldingView)view).setFolded(true);
	    view = nextView(view);
	}
    }

    /**
     * The enumeration finds each folded view lazily, one step ahead of the caller.
     */
    public static Enumeration foldedViewsEnumeration(View view)
    {
	class FoldedViewsEnumeration implements Enumeration
	{
	    View current;
	    View start;

	    FoldedViewsEnumeration(View start)
	    {
		this.start = start;
		// current is still null here, so the scan from start runs unless start itself is null.
		this.findFoldedFrom(start);
	    }
	    public boolean hasMoreElements()
	    {
		return this.current != null;
	    }
	    
	    public Object nextElement()
	    {
		View ret = this.current;
		// Advancing past the returned view first keeps it from being returned again; nextView
		// enters its children, so nested folds follow.
		this.current = ViewNavigator.nextView(this.current);
		this.findFoldedFrom(this.current);
		return ret;
	    }

	    void findFoldedFrom(View from)
	    {
		// Scanning stops once the walk arrives back at the start view.
		if (this.current != this.start)
		    this.current = ViewNavigator.nextFoldedView(from);
		else
		    this.current = null;
	    }
	}
	return new FoldedViewsEnumeration(view);
    }
}
