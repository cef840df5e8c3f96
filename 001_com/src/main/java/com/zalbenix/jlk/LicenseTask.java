package com.zalbenix.jlk;

/**
 * A task whose execution depends on the license.
 */
public interface LicenseTask {

  /**
   * Runs the task.
   */
  void execute();
}
