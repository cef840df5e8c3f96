package com.zalbenix.utils;

import java.io.IOException;
import java.io.Reader;

/**
 * A <code>Reader</code> over the characters of a <code>TextRunIterator</code>.
 */

public class SequenceReader extends Reader {

	/**
	 * Length is fixed here from getGlyphCount; later changes in the source's glyph count are not
	 * seen.
	 */
	private TextRunIterator source; // null when closed
	private int limit; // number of glyphs

	private int position; // next glyph to read
	private int markPosition;

	/**
	 * source must not be null, or getGlyphCount throws.
	 */
	public SequenceReader(final TextRunIterator source) {
		position = 0;
		markPosition = 0;
		this.source = source;
		limit = source.getGlyphCount();
	}

	/**
	 * Checks to make sure that the stream has not been closed
	 */
	private void ensureOpen() throws IOException {
		if (source == null) {
			throw new IOException("Stream closed");
		}
	}

	/**
	 * Reads a single character.
	 *
	 * @return The character read, or -1 if the end of the stream has been reached
	 *
	 * @exception IOException
	 *                If the stream has been closed
	 */
	public int read() throws IOException {
		// lock is the Reader's own lock object, so all reads, skips, marks and resets are
		// serialized on it.
		synchronized (lock) {
			ensureOpen();
			if (position >= limit) {
				return -1;
			}
			// A char is never negative as an int, so it cannot collide with the -1 end marker.
			return source.charAtIndex(position++);
		}
	}

	/**
	 * Reads characters into a portion of an array.
	 *
	 * @param cbuf
	 *            Destination buffer
	 * @param off
	 *            Offset at which to start storing characters
	 * @param len
	 *            Maximum number of characters to read
	 *
	 * @return The number of characters read, or -1 if the end of the stream has been reached
	 *
	 * @exception IOException
	 *                If the stream has been closed
	 */
	public int read(final char cbuf[], final int off, final int len) throws IOException {
		synchronized (lock) {
			ensureOpen();
			// The last two tests catch an offset plus length past the buffer and an int overflow
			// of off + len.
			if (((off < 0) || (off > cbuf.length) || (len < 0) || ((off + len) > cbuf.length) || ((off + len) < 0))) {
				throw new IndexOutOfBoundsException();
			} else if (len == 0) {
				return 0;
			}
			if (position >= limit) {
				return -1;
			}
			// Here n is at least 1, since position < limit and len > 0.
			final int n = Math.min(limit - position, len);
			for (int i = 0; i < n; i++) {
				cbuf[off + i] = source.charAtIndex(position + i);
			}
			position += n;
			return n;
		}
	}

	/**
	 * Skips characters.
	 *
	 * @param n
	 *            The number of characters to skip
	 *
	 * @return The number of characters actually skipped
	 *
	 * @exception IOException
	 *                If the stream has been closed
	 */
	public long skip(final long n) throws IOException {
		synchronized (lock) {
			ensureOpen();
			if (position >= limit) {
				return 0L;
			}
			// Bound skip by the end of the source
			final long m = Math.min(limit - position, n);
			position += m;
			return m;
		}
	}

	/**
	 * Tells whether this stream is ready to be read, which it always is while open.
	 *
	 * @return True
	 *
	 * @exception IOException
	 *                If the stream has been closed
	 */
	public boolean ready() throws IOException {
		synchronized (lock) {
			ensureOpen();
			return true;
		}
	}

	/**
	 * Tells whether this stream supports the mark() operation, which it does.
	 */
	public boolean markSupported() {
		// Any index can be re-read through charAtIndex, so readAheadLimit is never needed and a
		// mark never expires.
		return true;
	}

	/**
	 * Marks the present position in the stream. Subsequent calls to reset() will reposition the stream to this point.
	 *
	 * @param readAheadLimit
	 *            Must not be negative, but is otherwise ignored.
	 *
	 * @exception IllegalArgumentException
	 *                If readAheadLimit is < 0
	 * @exception IOException
	 *                If the stream has been closed
	 */
	public void mark(final int readAheadLimit) throws IOException {
		if (readAheadLimit < 0) {
			throw new IllegalArgumentException("Read-ahead limit < 0");
		}
		synchronized (lock) {
			ensureOpen();
			markPosition = position;
		}
	}

	/**
	 * Resets the stream to the most recent mark, or to the beginning of the stream if it has never been marked.
	 *
	 * @exception IOException
	 *                If the stream has been closed
	 */
	public void reset() throws IOException {
		synchronized (lock) {
			ensureOpen();
			position = markPosition;
		}
	}

	/**
	 * Closes the stream. Once the stream has been closed, further read(), ready(), mark(), or reset()
	 * invocations will throw an IOException. Closing a previously-closed stream, however, has no effect.
	 */
	public void close() {
		// Only clears source; ensureOpen then makes every later read, skip, ready, mark or reset
		// throw. Closing twice leaves it null.
		source = null;
	}
}
