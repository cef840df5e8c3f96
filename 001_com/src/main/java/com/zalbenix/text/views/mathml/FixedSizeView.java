/*
 * Lays children out in a horizontal row and pins minimum and maximum to the preferred size on both
 * axes, so a parent layout can neither stretch nor shrink this view.
 */
package com.zalbenix.text.views.mathml;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;

import com.zalbenix.text.views.XmlBoxView;

public class FixedSizeView extends XmlBoxView {

	public FixedSizeView(Element elem) {
		super(elem, X_AXIS);
	}
	protected SizeRequirements calculateMinorAxisRequirements(int axis,
	SizeRequirements r)
	{
	SizeRequirements result = super.calculateMinorAxisRequirements(axis,r);
	result.minimum = result.maximum = result.preferred;
	return result;
	}

	protected SizeRequirements calculateMajorAxisRequirements(int axis,
	SizeRequirements r)
	{
	SizeRequirements result = super.calculateMajorAxisRequirements(axis,r);
	result.minimum = result.maximum = result.preferred;
	return result;
	}
}
