package com.zalbenix.share.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

/**
 *
 *  <p>A plugin configuration panel that should edit a list.</p>
 *
 */
public abstract class PluginConfigurationListEditPanel
    extends PluginConfigurationPanel
{

    /**
     *
     *  The configuration panel that actually edits the plugin configuration.
     *
     */
    private UIFactory.ListEditPanel editPanel;


    /**
     *
     *  <p>Create a configuration panel for a plugin.</p>
     *
     *  @param  resources           The resources source.
     *  @param  properties          The properties source.
     *
     */
    public      PluginConfigurationListEditPanel(
        final ResourcesSource   resources,
        final PropertiesSource  properties      )
    {
        //
        //  Forward the action to the superclass.
        //
        super(  resources,
                properties      );
        //
        //  Create the edit panel.
        //
        this.editPanel          = createEditPanel();
        //
        //  Configure the panel.
        //
        setLayout(  new BorderLayout()          );
        // The cast means the ListEditPanel the factory returns must also be a Component, or
        // construction fails with a ClassCastException. In the CENTER of a BorderLayout it fills
        // the whole configuration panel.
        add(        (Component)this.editPanel,
                    BorderLayout.CENTER         );
    }

    //
    //  Private methods
    //  ---------------
    //


    /**
     *  <p>Create an edit panel.</p>
     *
     *  @return     The edit panel; null, if no UIFactory instance is set.
     *
     */
    private UIFactory.ListEditPanel     createEditPanel(
                                                                )
    {
        //
        //  The result of the procedure.
        //
        final UIFactory.ListEditPanel
                            result;

        // This runs inside the constructor, so the factory receives a partly built this: subclass
        // fields are not yet initialised. UIFactory.setInstance has to have been called before any
        // such panel is built. editPanel is only assigned here, so a later change of factory does
        // not affect existing panels.
        result = UIFactory.createListEditPanel( this            );
        return(             result                              );
    }


    //
    //  Public methods
    //  --------------
    //


    /**
     *
     *  <p>Is the set of configuration settings changed?</p>
     *
     *  @return     True if the configuration settings have been modified.
     *  
     */
    public boolean  isDirty(
                            )
    {
        //
        //  The result of the procedure.
        //
        final boolean       result;

        // The dirty state lives entirely in the edit panel; this class keeps no copy of its own.
        result = this.editPanel.isDirty();
        return(     result  );
    }

    /**
     *
     *  <p>Ask the user to add a new item to the list.</p>
     *
     *  @return     The new item; null, if the user cancels the procedure.
     *   
     */
    public Object   askForNewItem(
                            )
    {
        //
        //  The result of the procedure.
        //
        final Object        result;

        // Null means the user cancelled; callers must check for it before adding anything.
        result = this.editPanel.askForNewItem();
        return(     result  );
    }

    /**
     *
     *  <p>Ask the user to edit an item from the list.</p>
     *
     *  @param  item                The item to edit.
     *
     *  @return     The edited item; null, if the user cancels the procedure.
     *   
     */
    public Object   askToEditItem(
                                    final Object    item            
                                    )
    {
        //
        //  The result of the procedure.
        //
        final Object        result;

        // Null means the user cancelled; in that case the original item should be kept.
        result = this.editPanel.askToEditItem(  item    );
        return(     result                              );
    }


    //
    //  Protected class methods
    //  -----------------------
    //


    /**
     *  <p>Set the text of the titled border surrounding the panel.</p>
     *
     *  @param  titledBorderText    The text used for the titled border surrounding the panel.
     *
     */
    protected void      setTitledBorderText(
                                                final String                    titledBorderText
                                            )
    {
        // This and the setters below only forward to the single edit panel fixed at construction.
        // They affect this panel alone, and the texts take effect however that panel uses them.
        this.editPanel.setTitledBorderText( titledBorderText        );
    }

    /**
     *  <p>Set the text used for the add button.</p>
     *
     *  @param  addButtonText       The text used for the add button.
     *
     */
    protected void      setAddButtonText(
                                                final String                    addButtonText
                                            )
    {
        this.editPanel.setAddButtonText(    addButtonText       );
    }

    /**
     *  <p>Set the text used to ask whether to add an item.</p>
     *
     *  @param  addQuestion         The question used for the add button.
     *
     */
    protected void      setAddQuestion(
                                                final String                    addQuestion
                                        )
    {
        this.editPanel.setAddQuestion(  addQuestion         );
    }

    /**
     *  <p>Set the title of the add dialog.</p>
     *
     *  @param  addTitle            The title of the add dialog.
     *
     */
    protected void      setAddTitle(
                                                final String                    addTitle
                                    )
    {
        this.editPanel.setAddTitle( addTitle                );
    }

    /**
     *  <p>Set the text used for the edit button.</p>
     *
     *  @param  editButtonText      The text used for the edit button.
     *
     */
    protected void      setEditButtonText(
                                                final String                    editButtonText
                                            )
    {
        this.editPanel.setEditButtonText(   editButtonText      );
    }

    /**
     *  <p>Set the text used to ask whether to edit an item.</p>
     *
     *  @param  editQuestion        The question used for the edit button.
     *
     */
    protected void      setEditQuestion(
                                                final String                    editQuestion
                                        )
    {
        this.editPanel.setEditQuestion( editQuestion        );
    }

    /**
     *  <p>Set the title of the edit dialog.</p>
     *
     *  @param  editTitle           The title of the edit dialog.
     *
     */
    protected void      setEditTitle(
                                                final String                    editTitle
                                    )
    {
        this.editPanel.setEditTitle(    editTitle           );
    }

    /**
     *  <p>Set the text used for the remove button.</p>
     *
     *  @param  removeButtonText    The text used for the remove button.
     *
     */
    protected void      setRemoveButtonText(
                                                final String                    removeButtonText
                                            )
    {
        this.editPanel.setRemoveButtonText( removeButtonText    );
    }

    /**
     *  <p>Set the text used to ask whether to remove an item.</p>
     *
     *  @param  removeQuestion      The question used for the remove button.
     *
     */
    protected void      setRemoveQuestion(
                                                final String                    removeQuestion
                                        )
    {
        this.editPanel.setRemoveQuestion(   removeQuestion      );
    }

    /**
     *  <p>Set the title of the remove dialog.</p>
     *
     *  @param  removeTitle         The title of the remove dialog.
     *
     */
    protected void      setRemoveTitle(
                                                final String                    removeTitle
                                        )
    {
        this.editPanel.setRemoveTitle(  removeTitle         );
    }

    /**
     *  <p>Set the text used for the Ok button.</p>
     *
     *  @param  okButtonText        The text used for the Ok button.
     *
     */
    protected void      setOkButtonText(
                                                final String                    okButtonText
                                        )
    {
        this.editPanel.setOkButtonText( okButtonText        );
    }

    /**
     *  <p>Set the text used for the Cancel button.</p>
     *
     *  @param  cancelButtonText    The text used for the Cancel button.
     *
     */
    protected void      setCancelButtonText(
                                                final String                    cancelButtonText
                                            )
    {
        this.editPanel.setCancelButtonText( cancelButtonText    );
    }

    /**
     *  <p>Get the data of the list.</p>
     *
     *  @return     The data of the list.
     *
     */
    protected Vector    getListData(
                                        )
    {
        //
        //  The result of the procedure.
        //
        final Vector                result;

        // Returns exactly what the edit panel returns; this class does no copying or conversion.
        result = this.editPanel.getListData();
        return(     result                  );
    }

    /**
     *  <p>Set the data of the list.</p>
     *
     *  @param  listData            The list data.
     *
     */
    protected void      setListData(
                                        final Vector    listData
                                    )
    {
        // The list contents are held by the edit panel, not by this class.
        this.editPanel.setListData( listData                    );
    }

}
