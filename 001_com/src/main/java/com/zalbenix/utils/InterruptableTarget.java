/*
 * Marker type that adds no members to Interruptable.
 */
package com.zalbenix.utils;

import com.zalbenix.share.utils.Interruptable;

public interface InterruptableTarget extends Interruptable {
  //empty marker interface
}
