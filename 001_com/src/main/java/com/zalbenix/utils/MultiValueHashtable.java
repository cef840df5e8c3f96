package com.zalbenix.utils;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Each key maps either to its single value or, from the second value on, to an MVector of them, so
 * get() can return either shape; getValues() and elements() hide the difference.
 */
public class MultiValueHashtable extends Hashtable {
	private boolean allowDuplicates;
	static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Create a new MultiValueHashtable allows values to
	 * have more than one instance in each Vector.
	 */
	public MultiValueHashtable() {
		this(false);
	}

	/**
	 * Create a new MultiValueHashtable specifying whether values can occur
	 * more than once in the value vector.
	 * <p>
	 * Setting <code>unique</code> to true means that values are only unique
	 * for a given key.  The same value can be stored against multiple keys.
	 * </p>
	 */
	public MultiValueHashtable(boolean unique) {
		// This flag becomes each MVector's unique setting: true makes a key's list skip values it
		// already holds, false (the no-argument default) keeps repeats.
		this.allowDuplicates = unique;
	}

	/**
	 * Add a value for the given key.
	 * <p>
	 * If this key value pair already exists the value will
	 * be added to the list if <code>unique</code> is false.
	 * </p>
	 */
	public void addValue(Object key, Object value) {
		Object current = get(key);
		if (current != null) {
			// Already a multiple value list so add to it
			if (current instanceof MVector) {
				MVector mv = (MVector) current;
				mv.addElement(value);
			} else {
				// A second value turns the single entry into a list holding the old value first,
				// then the new one.
				MVector mv = new MVector(allowDuplicates);
				mv.addElement(current);
				mv.addElement(value);

				// Place the multivalue vector in the hashtable
				put(key, mv);
			}
		} else {
			// Just place the single value in the map
			put(key, value);
		}
	}

	/**
	 * Remove a value for this key.
	 */
	public void removeValue(Object key, Object value) {
		Object current = get(key);
		if (current != null) {
			if (current instanceof MVector) {
				MVector mv = (MVector) current;
				mv.removeElement(value);
				// Dropping the key once its list is empty means no empty MVector stays in the
				// table.
				if (mv.size() == 0) {
					remove(key);
				}

			} else if (current.equals(value)) {
				remove(key);
			}
		}
	}

	/**
	 * Return the values stored for this key as an array of the given type.
	 */
	public Object[] getValues(Object key, Class clazz) {
		Object current = get(key);
		if (current != null) {
			if (current instanceof MVector) {
				MVector mv = (MVector) current;
				// A stored value not assignable to clazz makes copyInto throw ArrayStoreException.
				Object[] arr = newValueArray(clazz, mv.size());
				mv.copyInto(arr);
				return arr;

			}
			Object[] oneValueArr = newValueArray(clazz, 1);
			oneValueArr[0] = current;
			return oneValueArr;

		}
		return newValueArray(clazz, 0);
	}

	/**
	 * Create a new Object array for the given type.
	 */
	private Object[] newValueArray(Class clazz, int size) {
		// An empty Object result is the shared EMPTY_ARRAY, not a new array.
		if (clazz == Object.class) {
			// Special case for Object class but does not have to be
			return (size > 0) ? new Object[size] : EMPTY_ARRAY;
		}
		// Otherwise use reflection to create array of the correct type
		return (Object[]) Array.newInstance(clazz, size);
	}

	/**
	 * Special Enumeration the flattens out the values when they are multi value.
	 */
	public Enumeration elements() {
		return new ListHashEnum(super.elements());
	}

	class MVector extends Vector {
		boolean unique;

		MVector(boolean unique) {
			this.unique = unique;
		}

		public void addElement(Object obj) {
			// add unless unique AND the value is already contained
			if (!unique || !contains(obj)) {
				super.addElement(obj);
			}
		}

	}

	static class ListHashEnum implements Enumeration {
		Enumeration source;

		MVector l;

		int i;

		ListHashEnum(Enumeration src) {
			this.source = src;
		}

		public boolean hasMoreElements() {
			return (l != null && i < l.size()) ? true : source.hasMoreElements();
		}

		public Object nextElement() {
			Object el;

			// Special check for multi value
			if (l == null || i >= l.size()) {
				// actually get the value
				el = source.nextElement();

				// if its null we're beyond the end!
				if (el == null)
					return null;

				if (el instanceof MVector) {
					// multi value so set next to return to be the start (soon)
					l = (MVector) el;
					i = 0;
				} else {
					// not multi value
					l = null;

					// return will end up being the el!
					return el;
				}
			}

			// now check for multi value
			if (l != null && i < l.size()) {
				return l.elementAt(i++);
			}

			// might be more...so get one!
			if (source.hasMoreElements()) {
				// An empty list yields nothing, so continue with the next stored value.
				return nextElement();
			}

			throw new NoSuchElementException("Trying to get further than the Enumeration you sneaky coder...");
		}
	}
}
