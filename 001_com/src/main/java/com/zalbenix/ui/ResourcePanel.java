package com.zalbenix.ui;

/**
 * A ListEditPanel whose subclasses name each dialog text after its button: the add and delete
 * questions and titles are shown by the add and delete dialogs.
 */
public abstract class ResourcePanel extends ListEditPanel {

  protected String addQuestion;
  protected String addTitle;
  protected String editQuestion;
  protected String deleteQuestion;

  /** Subclasses set their localized texts; the panel has none of its own. */
  protected void localizeLabels() {
  }

  protected Object askForNewItem() {
    prompt = addQuestion;
    title = addTitle;
    return super.askForNewItem();
  }

  protected boolean deleteItem(int index) {
    deleteMessagePrefix = deleteQuestion;
    return super.deleteItem(index);
  }
}
