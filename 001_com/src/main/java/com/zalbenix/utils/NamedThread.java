package com.zalbenix.utils;

/**
 * A thread that carries a name telling what it does, for thread dumps and the debug log.
 */
public class NamedThread extends Thread {

    public NamedThread(String name) {
        super(name);
    }

    public NamedThread(Runnable target, String name) {
        super(target, name);
    }
}
