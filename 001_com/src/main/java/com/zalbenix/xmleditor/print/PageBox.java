package com.zalbenix.xmleditor.print;

/**
 * A width and a height in points (1/72 inch), as of a paper or of its imageable area.
 */
public class PageBox {

    private final Length width;
    private final Length height;

    public PageBox(double width, double height) {
        this.width = new Length(width);
        this.height = new Length(height);
    }

    public Length getWidth() {
        return width;
    }

    public Length getHeight() {
        return height;
    }

    /** A length in points. */
    public static class Length {
        private final double value;

        public Length(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }
}
