/*
 * Lays out components on a grid whose column and row counts are fixed by the constructor. Sizing
 * and placing both start from sizes(), which measures each column or row from the visible
 * components that carry an FGConstraint. Preferred and minimum sizes add only gaps and insets
 * through extent(), while layoutContainer runs fit() to stretch or squeeze those measures into the
 * container, and share() spreads any extra by weight. Nothing is cached, so every call measures
 * the components afresh, and components added without an FGConstraint are refused.
 */
package net.schmunk.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A grid whose columns and rows take the size of their widest or tallest component (empty ones
 * only their gaps). A component spanning several columns or rows widens them, by weight, if it
 * does not fit. Spare space is shared by weight (1 unless set); when space is short, columns and
 * rows shrink towards their components' minimum sizes. Each component gets its area, or its
 * maximum size if smaller, aligned as its FGConstraint says.
 */
public class FlexingGridLayout implements LayoutManager2
{
    private int hgap_;
    private int vgap_;
    /**
     * Their lengths fix the number of columns and rows; every constraint's start plus span must
     * stay within them, or the array reads in sizes() throw.
     */
    private float[] colWeights_;
    private float[] rowWeights_;
    /**
     * Keyed by component, so adding the same component again replaces its constraint.
     */
    private Map<Component, FGConstraint> constraints_ = new HashMap<Component, FGConstraint>();



    public FlexingGridLayout( int columns, int rows, int hgap, int vgap )
    {
        hgap_ = hgap;
        vgap_ = vgap;
        colWeights_ = new float[columns];
        rowWeights_ = new float[rows];
        Arrays.fill( colWeights_, 1f );
        Arrays.fill( rowWeights_, 1f );
    }



    public void setColumnWeight( int column, float weight )
    {
        // A weight of 0 gets no spare space as long as another column in the same share has a
        // positive weight.
        colWeights_[column] = weight;
    }



    public void setRowWeight( int row, float weight )
    {
        rowWeights_[row] = weight;
    }



    @Override
    public void addLayoutComponent( Component comp, Object constraint )
    {
        if ( !(constraint instanceof FGConstraint) )
            throw new IllegalArgumentException( "FlexingGridLayout needs an FGConstraint" );
        constraints_.put( comp, (FGConstraint) constraint );
    }



    @Override
    public void addLayoutComponent( String name, Component comp )
    {
        // A name carries no cell, so components must be added with an FGConstraint object instead.
        throw new IllegalArgumentException( "FlexingGridLayout needs an FGConstraint" );
    }



    @Override
    public void removeLayoutComponent( Component comp )
    {
        constraints_.remove( comp );
    }



    @Override
    public Dimension preferredLayoutSize( Container parent )
    {
        return layoutSize( parent, false );
    }



    @Override
    public Dimension minimumLayoutSize( Container parent )
    {
        return layoutSize( parent, true );
    }



    @Override
    public Dimension maximumLayoutSize( Container parent )
    {
        return new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
    }



    @Override
    public float getLayoutAlignmentX( Container parent )
    {
        return 0.5f;
    }



    @Override
    public float getLayoutAlignmentY( Container parent )
    {
        return 0.5f;
    }



    /**
     * Nothing is cached, so there is nothing to discard.
     */
    @Override
    public void invalidateLayout( Container parent )
    {
    }



    @Override
    public void layoutContainer( Container parent )
    {
        Insets ins = parent.getInsets();
        // The space passed to fit() is the inner width less one gap between each pair of columns,
        // so fit() deals only in bare column widths.
        int[] widths = fit( sizes(parent, true, false), sizes(parent, true, true), colWeights_,
            parent.getWidth() - ins.left - ins.right - hgap_ * (colWeights_.length - 1) );
        int[] heights = fit( sizes(parent, false, false), sizes(parent, false, true), rowWeights_,
            parent.getHeight() - ins.top - ins.bottom - vgap_ * (rowWeights_.length - 1) );

        for ( Component comp : parent.getComponents() )
        {
            FGConstraint c = constraints_.get( comp );
            if ( (c == null) || !comp.isVisible() )
                continue;
            // Start is the earlier columns with their inner gaps plus one gap before this column:
            // widths {50, 30, 40} with hgap 5 and col 2 give 80 + 5 + 5 = 90 past the left inset;
            // col 0 gives 0.
            int x = ins.left + extent( widths, 0, c.col_, hgap_ ) + ( (c.col_ > 0) ? hgap_ : 0 );
            int y = ins.top + extent( heights, 0, c.row_, vgap_ ) + ( (c.row_ > 0) ? vgap_ : 0 );
            int w = extent( widths, c.col_, c.colSpan_, hgap_ );
            int h = extent( heights, c.row_, c.rowSpan_, vgap_ );
            Dimension max = comp.getMaximumSize();
            // A component whose maximum is smaller than its area is offset by its alignment share
            // of the leftover: area 75, maximum 35 and alignX 0.5 give 20 pixels on the left.
            int cw = Math.min( w, max.width );
            int ch = Math.min( h, max.height );
            comp.setBounds( x + (int) Math.round((w - cw) * c.alignX_),
                y + (int) Math.round((h - ch) * c.alignY_), cw, ch );
        }
    }



    private Dimension layoutSize( Container parent, boolean minimum )
    {
        Insets ins = parent.getInsets();
        // No fitting is done here; the result is the raw column and row totals plus gaps and
        // insets.
        int[] widths = sizes( parent, true, minimum );
        int[] heights = sizes( parent, false, minimum );
        return new Dimension(
            ins.left + ins.right + extent(widths, 0, widths.length, hgap_),
            ins.top + ins.bottom + extent(heights, 0, heights.length, vgap_) );
    }



    /**
     * The preferred (or minimum) width of each column, or height of each row.
     */
    private int[] sizes( Container parent, boolean horizontal, boolean minimum )
    {
        float[] weights = horizontal ? colWeights_ : rowWeights_;
        int gap = horizontal ? hgap_ : vgap_;
        int[] sizes = new int[weights.length];

        // single cells first, then the spanning components that do not fit
        for ( int pass = 0; pass < 2; pass++ )
        {
            // Components are taken in container order, so a later spanning component sees columns
            // already widened by an earlier one.
            for ( Component comp : parent.getComponents() )
            {
                FGConstraint c = constraints_.get( comp );
                if ( (c == null) || !comp.isVisible() )
                    continue;
                int start = horizontal ? c.col_ : c.row_;
                int span = horizontal ? c.colSpan_ : c.rowSpan_;
                Dimension d = minimum ? comp.getMinimumSize() : comp.getPreferredSize();
                int size = horizontal ? d.width : d.height;
                // A spanning component only adds what it lacks beyond its cells and their inner
                // gaps: columns 40 and 30 with gap 5 and a spanner of 95 lack 20, which equal
                // weights turn into 50 and 40.
                if ( (pass == 0) && (span == 1) )
                    sizes[start] = Math.max( sizes[start], size );
                else if ( (pass == 1) && (span > 1) )
                    share( sizes, weights, start, span, size - extent(sizes, start, span, gap) );
            }
        }
        return sizes;
    }



    /**
     * Fits the preferred sizes into the space: spare space is shared by weight; a shortage is
     * taken from each size in proportion to how far it is above its minimum.
     */
    private static int[] fit( int[] pref, int[] min, float[] weights, int space )
    {
        int[] sizes = new int[pref.length];
        int slack = 0;
        for ( int i = 0; i < sizes.length; i++ )
        {
            // A preferred size below the minimum is raised to it, so slack counts only what can be
            // given back.
            sizes[i] = Math.max( pref[i], min[i] );
            slack += sizes[i] - min[i];
        }
        int shortage = extent( sizes, 0, sizes.length, 0 ) - space;
        if ( shortage <= 0 )
            share( sizes, weights, 0, sizes.length, -shortage );
        else if ( slack > 0 )
        {
            for ( int i = 0; i < sizes.length; i++ )
            {
                int d = sizes[i] - min[i];
                // Each size gives up the shortage in proportion to its own slack, computed in long
                // so the product cannot overflow and capped at that slack: sizes {100, 60},
                // minimums {40, 60} and space 130 give slack 60 and shortage 30, so 100 drops to
                // 70 and 60 stays. Truncation can leave a pixel or so over; with no slack, or a
                // shortage beyond it, the sizes stay at their minimums and overrun the space.
                sizes[i] -= (int) Math.min( d, (long) d * shortage / slack );
            }
        }
        return sizes;
    }



    /**
     * Adds the extra to sizes[start .. start+span-1] in proportion to their weights; nothing when
     * extra is not positive.
     */
    private static void share( int[] sizes, float[] weights, int start, int span, int extra )
    {
        if ( extra <= 0 )
            return;
        float total = 0;
        for ( int i = start; i < start + span; i++ )
            total += weights[i];
        int given = 0;
        for ( int i = start; i < start + span; i++ )
        {
            // Shares are truncated toward zero; if every weight in the span is 0 the quotient is
            // NaN, which casts to 0, so the whole extra lands on the last one.
            int add = (int) ( extra * weights[i] / total );
            sizes[i] += add;
            given += add;
        }
        // The remainder from truncation goes to the last in the span so that exactly extra is
        // added: 10 over three equal weights gives 3, 3 and 4.
        sizes[start + span - 1] += extra - given;
    }



    /**
     * The length of sizes[start .. start+count-1] with the gaps between them.
     */
    private static int extent( int[] sizes, int start, int count, int gap )
    {
        int length = 0;
        for ( int i = start; i < start + count; i++ )
            length += sizes[i];
        // The max keeps an empty range at 0 rather than minus one gap.
        return length + gap * Math.max( 0, count - 1 );
    }
}
