package gov.nasa.giss.panoply.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Defines various UI element constants (margins, spacing, etc).
 * 
 * 
 */
public final class PanGuiConstants {

    /**
     * Prevents class instantiation.
     * 
     */
    private PanGuiConstants() {
        // No-op.
    }

    // ---------------------------------------------------------------------------------------
    // Margins and spacing constants.
    // ---------------------------------------------------------------------------------------

    /** The 'standard' margin. */
    public static final int STD_MARGIN = 8;

    /** The 'standard' spacing (margin / 2). */
    public static final int STD_SPACING = STD_MARGIN / 2;

    /** The 'standard' gap (spacing / 2). */
    public static final int STD_GAP = STD_SPACING / 2;

    /** The 'standard' gap when two items are separated by a gutter or fillerlabel. */
    public static final int GUTTER_GAP = STD_MARGIN;

    // ---------------------------------------------------------------------------------------
    // Various colors.
    // ---------------------------------------------------------------------------------------

    /** The color used to indicate that an element has keyboard focus. */
    public static final Color FOCUS_COLOR = UIManager.getColor("Table.focusCellForeground");

    // ---------------------------------------------------------------------------------------
    // Standard borders.
    // ---------------------------------------------------------------------------------------

    /** An empty border. */
    public static final Border NO_BORDER = BorderFactory.createEmptyBorder();

    /** An 'standard' empty border: STD_MARGIN pixels on all sides. */
    public static final Border STD_BORDER = BorderFactory.createEmptyBorder(STD_MARGIN, STD_MARGIN, STD_MARGIN, STD_MARGIN);

    // ---------------------------------------------------------------------------------------
    // Constants related to (mostly hidden) borders around focusable elements.
    // ---------------------------------------------------------------------------------------

    /** The number of pixels in a focus border. */
    private static final int FOCUS_THICKNESS = 2;

    /**
     * A 'hidden' border for unfocused elements: has no visible impact, but enables a smoother transition to a focused
     * border.
     */
    public static final Border THIN_UNFOCUSED_BORDER = BorderFactory.createEmptyBorder(FOCUS_THICKNESS, FOCUS_THICKNESS, FOCUS_THICKNESS,
            FOCUS_THICKNESS);

    /** A thin focused border: no padding, just a focused outline. */
    public static final Border THIN_FOCUSED_BORDER = BorderFactory.createLineBorder(FOCUS_COLOR, FOCUS_THICKNESS);

    /** A wider 'hidden' border for unfocused elements: causes less movement when elements change focus. */
    public static final Border PADDED_UNFOCUSED_BORDER = STD_BORDER;

    /** A wider focused border: a focused outline with padding. */
    public static final Border PADDED_FOCUSED_BORDER = new CompoundBorder(THIN_FOCUSED_BORDER, BorderFactory.createEmptyBorder(
            STD_MARGIN - FOCUS_THICKNESS, STD_MARGIN - FOCUS_THICKNESS, STD_MARGIN - FOCUS_THICKNESS, STD_MARGIN - FOCUS_THICKNESS));

    // ---------------------------------------------------------------------------------------
    // Outline borders.
    // ---------------------------------------------------------------------------------------

    /** A simple outline with internal padding. */
    public static final Border SIMPLE_OUTLINE_BORDER = new CompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), new CompoundBorder(
            BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

}
