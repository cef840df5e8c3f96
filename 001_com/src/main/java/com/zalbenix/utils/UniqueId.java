package com.zalbenix.utils;

public class UniqueId
{
	/*
	 * UniqueId hands out identifiers made of a running index and the number
	 * of times that index has wrapped around. Two ids are equal when both
	 * parts match.
	 */
	private static long counter = Long.MIN_VALUE; // guarded by lock

	/**
	 * Increases by one each time counter passes Long.MAX_VALUE, so ids stay distinct across wraps.
	 */
	private static long wrapCount = Long.MIN_VALUE;

	private static final Object lock = new Object();

	public long index;

	public long epoch;

	/**
	 * Creates new UniqueId
	 */
	public UniqueId()
	{
		synchronized (UniqueId.lock)
		{
			index = UniqueId.counter;
			if (UniqueId.counter == Long.MAX_VALUE)
			{ // handle wrapping
				UniqueId.wrapCount++;
				UniqueId.counter = Long.MIN_VALUE;
			}
			else
			{
				UniqueId.counter++;
			}
			// Read after any wrap, so the id taken at Long.MAX_VALUE already carries the new
			// epoch.
			epoch = UniqueId.wrapCount;
		}
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof UniqueId))
			return false;
		UniqueId oid = (UniqueId) other;
		if ((this.index == oid.index) && (this.epoch == oid.epoch))
		{
			return true;
		}
		return false;
	}
}
