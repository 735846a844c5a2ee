/*
 * Holds a fixed cell placement that FlexingGridLayout reads directly from the package-private
 * final fields; the shorter constructors pass a span of one to the full one and, when no alignment
 * is given, 0.5 on both axes.
 */
package net.schmunk.ui;

/**
 * Where a component sits in a FlexingGridLayout: its first column and row, how many columns and
 * rows it spans, and how it is aligned in that area (0 = left/top, 0.5 = centre, 1 = right/bottom).
 */
public class FGConstraint
{
    final int col_;
    final int row_;
    final int colSpan_;
    final int rowSpan_;
    final double alignX_;
    final double alignY_;



    /**
     * One cell, centred.
     */
    public FGConstraint( int col, int row )
    {
        this( col, row, 1, 1, 0.5, 0.5 );
    }



    /**
     * The alignment fraction says where leftover space goes: 0.25 puts a quarter of it before the
     * component and three quarters after.
     */
    public FGConstraint( int col, int row, double alignX, double alignY )
    {
        this( col, row, 1, 1, alignX, alignY );
    }



    public FGConstraint( int col, int row, int colSpan, int rowSpan, double alignX, double alignY )
    {
        col_ = col;
        row_ = row;
        colSpan_ = colSpan;
        rowSpan_ = rowSpan;
        alignX_ = alignX;
        alignY_ = alignY;
    }
}
