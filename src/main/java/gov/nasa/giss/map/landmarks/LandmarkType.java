/*
 * Enumerates landmark categories, each fixed at construction to an AWT marker colour and an
 * integer sort rank, both read through the two getters and never changed afterwards.
 */
package gov.nasa.giss.map.landmarks;

import java.awt.Color;

/**
 * Kinds of landmark, each with its default marker colour and its place in a sorted list (a lower
 * sort order comes first).
 */
public enum LandmarkType {
    /**
     * Sort ranks run from 0 to 6 in declaration order, so comparing getSortOrder gives the same
     * order as ordinal().
     */
    ACTIVE_LANDER(Color.GREEN, 0),
    PLANNED_LANDER(Color.CYAN, 1),
    PAST_LANDER(Color.YELLOW, 2),
    CRASH_SITE(Color.RED, 3),
    FEATURE(Color.WHITE, 4),
    REGION(Color.ORANGE, 5),
    UNKNOWN(Color.LIGHT_GRAY, 6);

    private final Color color_;
    private final int sortOrder_;

    private LandmarkType(Color color, int sortOrder) {
        color_ = color;
        sortOrder_ = sortOrder;
    }

    public Color getColor() {
        return color_;
    }

    public int getSortOrder() {
        return sortOrder_;
    }
}
