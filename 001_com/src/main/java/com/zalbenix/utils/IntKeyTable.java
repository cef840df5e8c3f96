package com.zalbenix.utils;

import java.util.Hashtable;

/**
 * Wrapper for Hashtable making it easier to have the keys
 * be primitive types. This class will automatically generate
 * singleton Integers (a lot like string interning) for the
 * primitive keys.
 */
public class IntKeyTable extends Hashtable {
	/*
	 * An internal singleton Integer object cache.
	 *
	 * Note: call to keyOf must be synchronized against lookupKey and keyCache
	 *
	 */

	private static class Comp {
		/**
		 * Cached entries carry i. The shared probe carries only _i.
		 */
		Integer i;
		int _i;

		private Comp() {
		}

		/**
		 * Equality and hash both use value(), so the probe with _i set finds a cached entry whose
		 * i holds the same number.
		 */
		public boolean equals(final Object o) {
			if (o instanceof Comp) {
				final Comp c = (Comp) o;
				return value() == c.value();
			} else {
				return false;
			}
		}

		public int hashCode() {
			return i != null ? i.intValue() : _i;
		}

		public String toString() {
			return "Comp[i=" + i + ", _i=" + _i + "]";
		}

		int value() {
			return i != null ? i.intValue() : _i;
		}
	}

	/**
	 * A single probe shared by every lookup. It may only be written while holding the keyCache
	 * lock.
	 */
	private static Comp lookupKey = new Comp(); // avoids making new ones
	private static Hashtable keyCache = new Hashtable();

	/**
	 * Returns the same Integer instance for a given int on every call. keyCache gains one entry
	 * per distinct int and entries are never removed.
	 */
	private static final Integer keyOf(final int i) {
		Comp value;
		synchronized (keyCache) {
			lookupKey._i = i;
			if (!keyCache.containsKey(lookupKey)) {
				final Comp entry = new Comp();
				entry.i = new Integer(i);
				keyCache.put(entry, entry);
			}
			// The entry found always has i set, because only entries built with entry.i are ever
			// stored.
			value = (Comp) keyCache.get(lookupKey);
		}
		return value.i;
	}

	/*
	 * containsKey, put, get, remove for primitive int keys
	 */
	public boolean hasKey(final int i) {
		return super.containsKey(keyOf(i));
	}

	public void putValue(final int k, final Object v) {
		super.put(keyOf(k), v);
	}

	public Object getValue(final int k) {
		return super.get(keyOf(k));
	}

	public Object removeValue(final int k) {
		return super.remove(keyOf(k));
	}
}
