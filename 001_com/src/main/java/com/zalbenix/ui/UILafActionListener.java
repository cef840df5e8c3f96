/*
 * Marker interface that adds nothing to LAFActionListener.
 */
package com.zalbenix.ui;

import com.zalbenix.share.event.LAFActionListener;

public interface UILafActionListener extends LAFActionListener
{
}
