/*
 * Callback that receives one entity name at a time.
 */
package com.zalbenix.xml;

public interface EntityNameListener
{
    public void onEntityName(String name);
}
