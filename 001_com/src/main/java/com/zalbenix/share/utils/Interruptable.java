package com.zalbenix.share.utils;

/**
 *
 *  <p>An interruptable thread.</p>
 *
 *
 */
public interface Interruptable
{

    /**
     *
     *  <p>Interrupt the execution of a thread.</p>
     *
     *  @param  threadToInterrupt           The thread to interrupt.
     *  @param  interruptionReason          The reason of the interruption.
     *
     */
    public void     interrupt(      final Object    threadToInterrupt,
                                    final Object    interruptionReason      );

}
