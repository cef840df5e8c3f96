package com.zalbenix.ui;

import com.zalbenix.share.utils.PluginConfigurationListEditPanel;
import com.zalbenix.share.utils.UIFactory;
import com.zalbenix.utils.LocaleEvent;

/**
 * Adapts a PluginConfigurationListEditPanel to ListEditPanel. Add and edit prompts go to the
 * plugin panel, while texts go into the inherited fields.
 */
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

    public Object askToEditItem(Object obj)
    {
        return editPanel.askToEditItem(obj);
    }

    /**
     * Left empty. Texts change only through the setters below.
     */
    public void localeChanged(LocaleEvent localeevent)
    {
    }

    public void setTitledBorderText(String s)
    {
        border.setTitle(s);
    }

    public void setAddButtonText(String s)
    {
        addButton.setText(s);
    }

    public void setAddQuestion(String s)
    {
        prompt = s;
    }

    public void setAddTitle(String s)
    {
        title = s;
    }

    public void setEditButtonText(String s)
    {
        editButton.setText(s);
    }

    public void setEditQuestion(String s)
    {
        // The edit question is stored in newTitle, and the remove question in deleteMessagePrefix.
        newTitle = s;
    }

    public void setEditTitle(String s)
    {
        editTitle = s;
    }

    public void setRemoveButtonText(String s)
    {
        deleteButton.setText(s);
    }

    public void setRemoveQuestion(String s)
    {
        deleteMessagePrefix = s;
    }

    public void setRemoveTitle(String s)
    {
        deleteTitle = s;
    }

    public void setOkButtonText(String s)
    {
        okText = s;
    }

    public void setCancelButtonText(String s)
    {
        cancelText = s;
    }
}
