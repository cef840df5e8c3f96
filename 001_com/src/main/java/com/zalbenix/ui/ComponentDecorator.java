package com.zalbenix.ui;

import java.awt.Component;

/**
 * Adds decoration to components and removes it again.
 */
public interface ComponentDecorator {
	/**
	 * @return the component used for decorating
	 */
	public Component getComponent();
	/**
	 * @param orig Component
	 * @return Component
	 */
	public Component decorate (Component orig);
	/**
	 * @param orig Component
	 * @return Component
	 */
	public Component undecorate (Component orig);
}
