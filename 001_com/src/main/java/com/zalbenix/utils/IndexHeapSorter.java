package com.zalbenix.utils;

/**
 * provides common methods for sorting through a heap
 *
 */
public class IndexHeapSorter {

	/**
	 * Children of heap slot i sit at 2i+1 and 2i+2, so slot 0 is the root; for example, slot 1 has
	 * children 3 and 4.
	 */
	private static int leftChild(final int i) {
		return 2 * i + 1;
	}

	private static int rightChild(final int i) {
		return 2 * i + 2;
	}

	/**
	 * Sort <code>a</code> in ascending order. The sort is not guaranteed to be stable: equal elements may not retain their relative order.
	 *
	 * @param a
	 *            the <code>Orderable[]</code> to be sorted.
	 *
	 * @return indices (ints) to re-order the array
	 */
	public static int[] sortIndices(final Orderable a[]) {
		// One slot per element; it receives a permutation of 0..length-1.
		final int[] result = new int[a.length];
		sortIndicesInto(a, result);
		return result;
	}

	/**
	 * Sort <code>a</code> in ascending order. The sort is not guaranteed to be stable: equal elements may not retain their relative order.
	 *
	 * @param a
	 *            the <code>Orderable[]</code> to be sorted
	 * @param result
	 *            receives the sorted indices
	 *
	 */
	public static void sortIndicesInto(final Orderable a[], final int result[]) {
		// On return, a[result[0]] is the smallest element and a[result[length-1]] the largest. The
		// array a itself is never reordered. result must be at least a.length long.
		int n = a.length;
		if (n <= 1) {
			if (n == 1) {
				result[0] = 0;
			}
			return;
		}
		int k, i, j, l;
		// n is the last index still inside the heap; it shrinks as sorted items are parked at the
		// end.
		n--;
		k = a.length / 2;
		// Start from the identity order. All comparisons go through result, so only the indices
		// move.
		for (int ii = 0; ii < a.length; ii++) {
			result[ii] = ii;
		}
		// build the heap
		do {
			// Sift down each parent from length/2-1 back to the root. For length 5, k starts at 2,
			// so slots 1 and 0 are sifted.
			j = --k;
			do {
				i = j;
				final int left = leftChild(i);
				final int right = rightChild(i);
				if (left <= n && a[result[left]].compareTo(a[result[i]]) > 0) {
					j = left;
				}
				if (right <= n && a[result[right]].compareTo(a[result[j]]) > 0) {
					j = right;
				}
				if (j != i) {
					l = result[j];
					result[j] = result[i];
					result[i] = l;
				}
			} while (j != i);
		} while (k > 0);

		// move the largest to the end and restore the heap
		k = n + 1;
		// Each pass swaps the current maximum into slot k and sifts the new root down within 0..n.
		// Slots past n are already sorted and never touched again.
		do {
			--n;
			k--;
			l = result[k];
			result[k] = result[0];
			result[0] = l;
			j = 0;
			do {
				i = j;
				final int left = leftChild(i);
				final int right = rightChild(i);
				if (left <= n && a[result[left]].compareTo(a[result[i]]) > 0) {
					j = left;
				}
				if (right <= n && a[result[right]].compareTo(a[result[j]]) > 0) {
					j = right;
				}
				if (j != i) {
					l = result[j];
					result[j] = result[i];
					result[i] = l;
				}
			} while (j != i);
		} while (k > 1);
	}

}
