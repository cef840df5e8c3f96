package com.zalbenix.share.utils;

import javax.swing.JPanel;

/**
 *
 *  <p>A plugin panel that should be configurable.</p>
 *
 */
public abstract class PluginConfigurationPanel
    extends JPanel
{

    /**
     *  The resources source to use to get resources from.
     */
    protected ResourcesSource   resources;

    /**
     *  The properties source to use to get properties from.
     */
    protected PropertiesSource  properties;

    /**
     *
     *  <p>Create a configuration panel for a plugin.</p>
     *
     *  @param  resources           The resources source.
     *  @param  properties          The properties source.
     *
     */
    public      PluginConfigurationPanel(
        final ResourcesSource   resources,
        final PropertiesSource  properties      )
    {
        //
        //  Save the parameters.
        //
        this.resources          = resources;
        // Both sources are stored as given, with no check for null. A null resources only shows up
        // on the first call to res.
        this.properties         = properties;

    }

    //
    //  Protected class methods
    //  -----------------------
    //


    /**
     *
     *  <p>Get a resource as a string.</p>
     *
     *  @param      key                     The key of the resource to get.
     *
     *  @return                             The resource as a string.
     *
     */
    protected String    res(
                                final String            key
                            )
    {
        //
        //  The result of the procedure.
        //
        final String        result;

        //
        //  Get the resource.
        //
        result = this.resources.getResourceAsString(
                                                key
                                                    );

        // Uses the one-argument lookup, so the choice of locale is left to the ResourcesSource.
        return(
            result
            );                                                          //
                                                                        //  All done.
                                                                        //
    }



    //
    //  Public interface
    //  ----------------
    //


    /**
     *
     *  <p>Is the set of configuration settings changed?</p>
     *
     *  @return     True if the configuration settings have been modified.
     *  
     */
    public abstract boolean isDirty(
                                    );

    /**
     *
     *  <p>Apply the set of configuration settings.</p>
     *  
     */
    public abstract void    applySettings(
                                            );

    /**
     *
     *  <p>Initialise the set of configuration settings.</p>
     *  
     */
    public abstract void    initSettings(
                                            );

}
