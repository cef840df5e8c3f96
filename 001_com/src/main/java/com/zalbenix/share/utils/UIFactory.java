package com.zalbenix.share.utils;

import java.util.Vector;

/**
 *
 *  <p>A factory class that constructs UI components.</p>
 *
 */
public class UIFactory
{

    /**
     *
     *  Construction/initialisation
     *  ---------------------------
     *
     */


    /**
     *
     *  The instance of the UIFactory.
     *
     */
    private static UIFactory    uiFactory       = null;


    /**
     *
     *  <p>Set the instance of the UIFactory for this application.</p>
     *
     *  @param  uiFactory                   The UIFactory instance to use.
     *
     */
    public static void  setInstance(
                                final UIFactory     uiFactory
                                )
    {
        //
        //  Save the parameters.
        //
        UIFactory.uiFactory = uiFactory;
    }


    /**
     *
     *  <p>Get the instance of the UIFactory.</p>
     *
     *  @return     The UIFactory, or <code>null</code>, if no such
     *              UIFactory is provided for this application.
     *
     */
    public static UIFactory getInstance(
                                )
    {
        //
        //  The result of the procedure.
        //
        final UIFactory     result;

        // One static slot shared by the whole application. It is null until setInstance is called,
        // and each setInstance replaces it for later callers. Panels built before that keep
        // whatever they got.
        result = UIFactory.uiFactory;
        return(
            result
            );                                                          //
                                                                        //  All done.
                                                                        //
    }



    /**
     *
     *  Public interface
     *
     */


    /**
     *
     *  <p>A ListEditPanel.</p>
     *
     */
    public static interface ListEditPanel
    {

        /**
         * Implementations are cast to java.awt.Component by PluginConfigurationListEditPanel, so
         * they must also be Components.
         */
        public boolean                  isDirty(
                                                );

        /**
         * Returns null when the user cancels.
         */
        public Object                   askForNewItem(
                                                );

        public Object                   askToEditItem(
                                                    final Object                item
                                                    );


        public Vector                   getListData(
                                                );

        public void                     setListData(
                                                    final Vector                listData
                                                    );


        public void                     setTitledBorderText(
                                                    final String                titledBorderText
                                                    );

        public void                     setAddButtonText(
                                                    final String                addButtonText
                                                    );

        public void                     setAddQuestion(
                                                    final String                addQuestion
                                                    );

        public void                     setAddTitle(
                                                    final String                addTitle
                                                    );

        public void                     setEditButtonText(
                                                    final String                editButtonText
                                                    );

        public void                     setEditQuestion(
                                                    final String                editQuestion
                                                    );

        public void                     setEditTitle(
                                                    final String                editTitle
                                                    );

        public void                     setRemoveButtonText(
                                                    final String                removeButtonText
                                                    );

        public void                     setRemoveQuestion(
                                                    final String                removeQuestion
                                                    );

        public void                     setRemoveTitle(
                                                    final String                removeTitle
                                                    );

        public void                     setOkButtonText(
                                                    final String                okButtonText
                                                    );

        public void                     setCancelButtonText(
                                                    final String                cancelButtonText
                                                    );  

    }

    /**
     *
     *  <p>Get the ListEditPanel implementation.</p>
     *
     *  @param  editPanel                   The editPanel to create the
     *                                      ListEditPanel for.
     *
     *  @return     The ListEditPanel implementation; null, if no ListEditPanel is present.
     *
     */
    public static ListEditPanel createListEditPanel(
                                    final PluginConfigurationListEditPanel  editPanel
                                    )
    {
        //
        //  The result of the procedure.
        //
        final ListEditPanel       result;

        //
        //  Check if the instance has been set yet. If not,
        //  return null.
        //
        if (UIFactory.uiFactory == null)
        {
            // With no instance set there is no factory to ask, so null is returned and the caller
            // keeps it as its edit panel.
            return(
                null
                );
        }
        else
        {
            // Delegates to the installed instance, so the panel comes from whatever subclass was
            // passed to setInstance.
            result = UIFactory.uiFactory.createRealListEditPanel(
                                                editPanel
                                                            );
            return(
                result
                );                                                          //
                                                                        //  All done.
                                                                        //
        }

    }


    /**
     *
     *  Protected methods
     *  -----------------
     *
     */


    /**
     *  <p>Create a real list edit panel.</p>
     *
     *  @param  configurationListEditPanel  The panel to create the list edit panel for.
     *
     *  @return     The list edit panel.
     *
     */
    protected ListEditPanel createRealListEditPanel(
                                            final PluginConfigurationListEditPanel  configurationListEditPanel
                                                    )
    {
        // The base factory always returns null here; a real ListEditPanel only comes from a
        // subclass that overrides this method.
        return(     null    );
    }

}
