package com.zalbenix.text.views;

import javax.swing.text.View;

/**
 * An interface for situations where such notion as
 * "fragment of a document" is useful.
 */
public interface FragmentManager
{
  /**
   * Disposing and forgetting fragments are separate operations left to implementations.
   */
  public void disposeAllFragments();

  public void forgetAllFragments();

  /**
   * Tells whether the given view counts as a fragment.
   */
  public boolean isFragment(View v);

}
