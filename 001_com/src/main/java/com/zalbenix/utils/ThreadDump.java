/*
 * Prints an indented tree of a thread group: the group's line, then its direct threads, then each
 * subgroup recursively, four spaces per level. getRootThreadGroup climbs parent links from the
 * caller's group to the topmost one, giving a starting point for a whole-process dump.
 */
package com.zalbenix.utils;

import java.io.PrintStream;

public class ThreadDump {
	/**
	 * Returns the root thread group for the calling
	 * thread.
	 */
	public static ThreadGroup getRootThreadGroup() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		ThreadGroup parent;
		while ((parent = root.getParent()) != null) {
			root = parent;
		}
		return root;
	}
	
	public static void dumpThreads(ThreadGroup group, PrintStream out) {
		// The group's monitor is held for the whole recursive dump.
		synchronized (group) {
			dumpGroup(group, out, 0);
		}
	}
	
	static void dumpGroup(ThreadGroup group, PrintStream out, int indent) {
		for (int i = 0; i < indent; i++) {
			out.print("    ");
		}
		out.println(describeGroup(group));
		indent++;
		int count = group.activeCount();
		// activeCount() is an estimate that also counts subgroups, so enumerate may fill fewer
		// slots; only the filled slots are printed, and a null slot prints a notice.
		Thread[] ths = new Thread[count];
		// The false flag limits this to the group's own threads; nested groups are printed by the
		// recursion below with one more indent level.
		count = group.enumerate(ths, false);
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < indent; j++) {
				out.print("    ");
			}
			if (ths[i] != null) {
				out.println(describeThread(ths[i]));
			} else {
				out.println("thread is null in slot: " + i);
			}
		}
		int groupCount = group.activeGroupCount();
		ThreadGroup[] groups = new ThreadGroup[groupCount];
		// Subgroups are also enumerated non-recursively, so each level of nesting is printed by
		// exactly one recursive call.
		groupCount = group.enumerate(groups, false);
		for (int i = 0; i < groupCount; i++) {
			dumpGroup(groups[i], out, indent);
		}
	}
	static String describeThread(Thread t) {
		return "Thread[\"" + t.getName() + "\", " + "priority:" + t.getPriority() + ", "
				+ (t.isAlive() ? "alive" : "dead") + ", "
				+ (t.isDaemon() ? "a" : "not a") + " daemon, "
				+ (t.isInterrupted() ? "" : "not") +  " interrupted]";
	}
	static String describeGroup(ThreadGroup group) {
		return "ThreadGroup[\"" + group.getName() + "\", " + "max priority:"
				+ group.getMaxPriority() + ", "
				+ (group.isDestroyed() ? "" : "not") + " destroyed, "
				+ (group.isDaemon() ? "a" : "not a") + " daemon group]";
	}
	
}
