/*
 * Identity token for XMLView pseudo types; toString returns the description given at construction.
 */
package com.zalbenix.share.plugin;

class _PseudoType implements XMLView.PseudoType
{
    private String description;

    _PseudoType(String description)
    {
        this.description = description;
    }

    public String toString()
    {
        return description;
    }
}
