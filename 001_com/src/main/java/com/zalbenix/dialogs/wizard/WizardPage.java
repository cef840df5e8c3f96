package com.zalbenix.dialogs.wizard;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <P>A page corresponding to one step of a Wizard.
 *
 * <P>Clients construct instances of this interface/class and add them
 * to {@link WizardDialog WizardDialogs} using its
 * protected method {@link
 * WizardDialog#addPage WizardDialog.addPage}.
 *
 * This way, the order of a dialog's parts can be fixed (by just adding the
 * pages in the same order as the intended sequence),
 * or parts can be dynamically added.
 *
 * <P>Parts are not aware of the presence or absence of
 * other parts, or of their order... for this reason, we cannot assume
 * things like "the current part can be moved to next/previous only
 * if there is a next/previous part present". This means that some of
 * the methods of the current interface may be a bit misleading.
 *
 * @see WizardDialog
 */

public interface WizardPage{

  ///////////////////////////////////////////////////////////////////
  // Allowed
  ///////////////////////////////////////////////////////////////////

  /**
   * Whether showing the previous page of a wizard is allowed
   * from here.
   *
   * <P>Implementers of the interface are free to return whatever
   * boolean required to move "elsewhere"<br>
   *
   * Also see {@link #isApplicable isApplicable}
   */
  boolean isPreviousAllowed();

  /**
   * Whether showing the next page of a wizard is allowed
   * from here.
   *
   * <P>Implementers of the interface are free to return whatever
   * boolean required to move "elsewhere"<br>
   *
   * Also see {@link #isApplicable isApplicable}
   */
  boolean isNextAllowed();

  /**
   * Whether this particular page is "applicable", ie. whether it
   * makes sense to show this page.
   *
   * <P>Basically, there are two switches. One is to show a page or not,
   * the other is whether we can move from "here" to the previous/next
   * page. In some situations, we can always move between pages even
   * though the current page does not make sense -- for example if it
   * requires that some user inputs would come from components of
   * the current page (a dialog can be seen -in some ways- as an
   * extension of its currently visible page...)
   *
   * Application example: <i>"Show page 4 only if the user has
   * clicked on the second option of the first page"</i>
   */
  boolean isApplicable();

  ///////////////////////////////////////////////////////////////////
  // Components
  ///////////////////////////////////////////////////////////////////

  /**
   * The page's JPanel.
   */
  JPanel getPanel();

  /**
   * The page's corresponding JLabel (used in sidebar)
   */
  JLabel getLabel();

  /**
   * The page's title. Used in top (large border) label
   */
  String getTitle();

  /** The page's description. Used in lower text part */
  String getDescription();

  ///////////////////////////////////////////////////////////////////
  // Events
  ///////////////////////////////////////////////////////////////////

  /** Called when the page becomes the visible one. */
  void onShow();

  /** Called when the page stops being the visible one. */
  void onHide();

}
