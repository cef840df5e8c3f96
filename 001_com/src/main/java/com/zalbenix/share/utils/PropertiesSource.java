package com.zalbenix.share.utils;

import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.util.Properties;

/**
 *
 *  <p>A properties source.</p>
 *
 */
public interface PropertiesSource
{

    /**
     *  <p>Get the properties.</p>
     *
     *  @return     The properties.
     *
     */
    public Properties   getProperties(
                                        );


    /**
     *  <p>Add a listener that listens to property changes.</p>
     *
     *  @param  listener            The listener.
     *
     */
    public void         addPropertyChangeListener(
                                            final PropertyChangeListener    listener
                                                    );

    /**
     *  <p>Remove a listener that listens to property changes.</p>
     *
     *  @param  listener            The listener.
     *
     */
    public void         removePropertyChangeListener(
                                            final PropertyChangeListener    listener
                                                    );


    /**
     *  <p>Save the properties.</p>
     *
     */
    public void         saveProperties(
                                        );

    /**
     *
     *  <p>Save the properties.</p>
     *
     *  @param      oStream                 The stream that the properties should be written to.
     *  @param      comment                 A comment to be written to the stream.
     *
     */
    public void         saveProperties(
                                            final OutputStream  oStream,
                                            final String        comment         );



    /**
     *
     *  <p>Remove a key from the properties.</p>
     *
     *  @param  key                 The key to remove from the properties.
     *
     */
    public void         removeProperty(
                                            final Object    key
                                        );

    /**
     *
     *  <p>Set a key to a value in the properties.</p>
     *
     *  @param  key                 The key of the property to set.
     *  @param  value               The value to set the property to.
     *
     */
    public void         setProperty(
                                            final Object    key,
                                            final Object    value
                                    );

    /**
     *
     *  <p>Set a key to a value in the properties.</p>
     *
     *  @param  key                 The key of the property to set.
     *  @param  value               The value to set the property to.
     *
     */
    public void         setIntProperty(
                                            final Object    key,
                                            final int       value
                                        );

    /**
     *
     *  <p>Set a key to a value in the properties.</p>
     *
     *  @param  key                 The key of the property to set.
     *  @param  value               The value to set the property to.
     *
     */
    public void         setFloatProperty(
                                            final Object    key,
                                            final float     value
                                        );

    /**
     *
     *  <p>Set a key to a value in the properties.</p>
     *
     *  @param  key                 The key of the property to set.
     *  @param  value               The value to set the property to.
     *
     */
    public void         setBooleanProperty(
                                            final Object    key,
                                            final boolean   value
                                        );



    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *
     *  @return                     The value of the property.
     *
     */
    public Object       getProperty(
                                            final Object    key
                                    );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *  @param  defaultValue        The default value for the property.
     *
     *  @return                     The value of the property.
     *
     */
    public Object       getProperty(
                                            final Object    key,
                                            final Object    defaultValue
                                    );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *
     *  @return                     The value of the property.
     *
     */
    public int          getPropertyAsInt(
                                            final Object    key
                                        );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *  @param  defaultValue        The default value for the property.
     *
     *  @return                     The value of the property.
     *
     */
    public int          getPropertyAsInt(
                                            final Object    key,
                                            final int       defaultValue
                                        );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *
     *  @return                     The value of the property.
     *
     */
    public float        getPropertyAsFloat(
                                            final Object    key
                                            );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *  @param  defaultValue        The default value for the property.
     *
     *  @return                     The value of the property.
     *
     */
    public float        getPropertyAsFloat(
                                            final Object    key,
                                            final float     defaultValue
                                            );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *
     *  @return                     The value of the property.
     *
     */
    public boolean      getPropertyAsBoolean(
                                            final Object    key
                                            );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *  @param  defaultValue        The default value for the property.
     *
     *  @return                     The value of the property.
     *
     */
    public boolean      getPropertyAsBoolean(
                                            final Object    key,
                                            final boolean   defaultValue
                                            );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *
     *  @return                     The value of the property.
     *
     */
    public String       getPropertyAsString(
                                            final Object    key
                                            );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *  @param  defaultValue        The default value for the property.
     *
     *  @return                     The value of the property.
     *
     */
    public String       getPropertyAsString(
                                            final Object    key,
                                            final String    defaultValue
                                            );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *
     *  @return                     The value of the property.
     *
     */
    public Character    getPropertyAsCharacter(
                                        final Object        key
                                      );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *  @param  defaultValue        The default value for the property.
     *
     *  @return                     The value of the property.
     *
     */
    public Character    getPropertyAsCharacter(
                                        final Object        key,
                                        final Character     defaultValue
                                      );

    /**
     *
     *  <p>Get a property from the properties.</p>
     *
     *  @param  key                 The key of the property to return.
     *  @param  prefix              The prefix of the array element keys.
     *  @param  suffix              The suffix of the array element keys.
     *
     *  @return                     The value of the property.
     *
     */
    public String[]     getPropertyAsStringArray(
                                                final Object            key,
                                                final String            prefix,
                                                final String            suffix
                                                );

    /**
     *
     *  <p>Set a property to a string array.</p>
     *
     *  @param  key                 The key of the main map.
     *  @param  prefix              The prefix used to construct submap keys.
     *  @param  suffix              The suffix used to construct submap keys.
     *  @param  array               The string array to set into the submap.
     *
     */
    public void         setPropertyAsStringArray(
                                                final Object            key,
                                                final String            prefix,
                                                final String            suffix,
                                                final String            array[]
                                                );


}
