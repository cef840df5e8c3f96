package com.zalbenix.share.utils;

import java.util.Locale;

/**
 *
 *  <p>A resources source.</p>
 *
 */
public interface ResourcesSource
{

    /**
     *
     *  <p>Get a resource as a string.</p>
     *
     *  @param      locale                  The locale for the requested resource.
     *  @param      key                     The key of the resource to get.
     *
     *  @return                             The resource as a string.
     *
     */
    public String               getResourceAsString(
                                                final Locale                locale,
                                                final String                key     );

    /**
     *
     *  <p>Get a resource as a string.</p>
     *
     *  @param      key                     The key of the resource to get.
     *
     *  @return                             The resource as a string.
     *
     */
    public String               getResourceAsString(final String key);


    /**
     *
     *  <p>Get the properties source to use to get properties from.</p>
     *
     *  @return     The properties source to use to get properties from.
     *
     */
    public PropertiesSource     getProperties(
                                            );


}
