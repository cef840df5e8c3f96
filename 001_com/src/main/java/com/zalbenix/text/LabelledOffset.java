package com.zalbenix.text;

/**
 *
 * This interface provides for elements to have both a label and an offset.
 */
public interface LabelledOffset extends ElementContainer {

    /**
     * Offset paired with the label returned by getLabel2.
     */
    public int getOffset();

    public String getLabel2();

    public int getContentLength();

}
