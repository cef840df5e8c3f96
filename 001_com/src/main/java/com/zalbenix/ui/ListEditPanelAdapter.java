/*
 * Adapts a PluginConfigurationListEditPanel to ListEditPanel and UIFactory.ListEditPanel.
 * askForNewItem and askToEditItem are forwarded to the plugin panel, and the setters write labels
 * and dialog texts into fields inherited from ListEditPanel.
 */
package com.zalbenix.ui;

import com.zalbenix.share.utils.PluginConfigurationListEditPanel;
import com.zalbenix.share.utils.UIFactory;
import com.zalbenix.utils.LocaleEvent;

public class ListEditPanelAdapter extends ListEditPanel
    implements UIFactory.ListEditPanel
{

    PluginConfigurationListEditPanel editPanel;

    public ListEditPanelAdapter(PluginConfigurationListEditPanel plugincompo)
    {
        editPanel = plugincompo;
    }

    public Object askForNewItem()
    {
        return editPanel.askForNewItem();
    }

    public Object askToEditItem(Object item)
    {
        return editPanel.askToEditItem(item);
    }

    /**
     * Deliberately empty, so texts given through the setters are not replaced when the locale
     * changes.
     */
    public void localeChanged(LocaleEvent localeevent)
    {
    }

    public void setTitledBorderText(String titledBorderText)
    {
        border.setTitle(titledBorderText);
    }

    public void setAddButtonText(String addButtonText)
    {
        addButton.setText(addButtonText);
    }

    /**
     * Unlike the button setters, which relabel an existing button at once, the question, title and
     * ok/cancel setters only store strings in inherited fields.
     */
    public void setAddQuestion(String addQuestion)
    {
        prompt = addQuestion;
    }

    public void setAddTitle(String addTitle)
    {
        title = addTitle;
    }

    public void setEditButtonText(String editButtonText)
    {
        editButton.setText(editButtonText);
    }

    public void setEditQuestion(String editQuestion)
    {
        newTitle = editQuestion;
    }

    public void setEditTitle(String editTitle)
    {
        this.editTitle = editTitle;
    }

    public void setRemoveButtonText(String removeButtonText)
    {
        deleteButton.setText(removeButtonText);
    }

    public void setRemoveQuestion(String removeQuestion)
    {
        deleteMessagePrefix = removeQuestion;
    }

    public void setRemoveTitle(String removeTitle)
    {
        deleteTitle = removeTitle;
    }

    public void setOkButtonText(String okButtonText)
    {
        okText = okButtonText;
    }

    public void setCancelButtonText(String cancelButtonText)
    {
        cancelText = cancelButtonText;
    }
}
