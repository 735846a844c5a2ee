/*
 * Array-backed colour table, sized first by setColorCount and then filled by index.
 */
package gov.nasa.giss.graphics.colortable;

import java.awt.Color;

/**
 * A colour table whose colours are set one by one.
 */
public class SimpleColorTable extends AbstractColorTable {

    /**
     * Empty until sized, so getColorCount returns 0.
     */
    private Color[] colors_ = new Color[0];

    /** Sets the number of colours; all are unset (null) until setColorAt. */
    public void setColorCount(int count) {
        // Replaces the array, dropping any colours set before.
        colors_ = new Color[count];
    }

    public void setColorAt(int index, Color color) {
        // An index outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
        colors_[index] = color;
    }

    @Override
    public int getColorCount() { return colors_.length; }

    @Override
    public Color getColorAt(int index) { return colors_[index]; }
}
