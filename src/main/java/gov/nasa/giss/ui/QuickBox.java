/*
 * Builds Box containers along one axis from a list of components, placing glue before and/or after
 * them so the group is pushed to one end or centered. The static factories check that the
 * alignment fits the axis and pass it to the main constructor. That constructor adds leading glue,
 * then the components in order, then trailing glue. Boxes made through it are non-opaque.
 */
package gov.nasa.giss.ui;

import java.awt.Component;

import javax.swing.Box;

import static javax.swing.BoxLayout.X_AXIS;
import static javax.swing.BoxLayout.Y_AXIS;

public class QuickBox extends Box
{
    /**
     * Alignment codes: NONE adds no glue and CENTER adds glue on both sides. LEFT and RIGHT apply
     * only to the X axis, and TOP and BOTTOM only to the Y axis.
     */
    public static final int NONE = 0;
    public static final int CENTER = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int TOP = 4;
    public static final int BOTTOM = 5;



    protected QuickBox( int axis )
    {
        super( axis );
    }



    protected QuickBox( int axis, Component...components )
    {
        this( axis, NONE, components );
    }



    protected QuickBox( int axis, int alignment, Component...components )
    {
        super( axis );
        setOpaque( false );


        // Leading glue takes the spare space ahead of the components, so RIGHT or BOTTOM pushes
        // them to the far end; CENTER also adds trailing glue below, which splits the space
        // evenly.
        if ( axis == X_AXIS )
        {
            if ( (alignment == RIGHT) || (alignment == CENTER) )
                add( Box.createHorizontalGlue() );
        }
        else if ( axis == Y_AXIS )
        {
            if ( (alignment == BOTTOM) || (alignment == CENTER) )
                add( Box.createVerticalGlue() );
        }


        // A null array adds no components, leaving a box that holds only glue.
        if ( components != null )
        {
            for ( Component c : components )
            {
                add( c );
            }
        }


        // Trailing glue after the components keeps them at the start for LEFT or TOP.
        if ( axis == X_AXIS )
        {
            if ( (alignment == LEFT) || (alignment == CENTER) )
                add( Box.createHorizontalGlue() );
        }
        else if ( axis == Y_AXIS )
        {
            if ( (alignment == TOP) || (alignment == CENTER) )
                add( Box.createVerticalGlue() );
        }

    }



    // ................................................................
    // H O R I Z O N T A L   B O X E S 
    // ................................................................


    public static QuickBox createHorizontalBox( Component... components )
    {
        return createHorizontalBox( NONE, components );
    }



    public static QuickBox createLeftBox( Component... components )
    {
        return createHorizontalBox( LEFT, components );
    }



    public static QuickBox createCenterBox( Component... components )
    {
        return createHorizontalBox( CENTER, components );
    }



    public static QuickBox createRightBox( Component... components )
    {
        return createHorizontalBox( RIGHT, components );
    }



    public static QuickBox createHorizontalBox( int alignment,
        Component... components )
    {
        // Rejects vertical codes such as TOP (4), because the X-axis branches of the constructor
        // would ignore them and silently behave like NONE.
        if ( (alignment == LEFT) || (alignment == CENTER) ||
             (alignment == RIGHT) || (alignment == NONE) )
            return new QuickBox( X_AXIS, alignment, components );
        else
            throw new IllegalArgumentException( "Illegal horizontal alignment" );
    }



    // ................................................................
    // V E R T I C A L   B O X E S 
    // ................................................................


    public static QuickBox createVerticalBox( Component... components )
    {
        return createVerticalBox( NONE, components );
    }



    public static QuickBox createVerticalBox( int alignment,
        Component... components )
    {
        // LEFT and RIGHT are rejected here because the Y-axis branches of the constructor would
        // ignore them.
        if ( (alignment == TOP) || (alignment == CENTER) ||
             (alignment == BOTTOM) || (alignment == NONE) )
            return new QuickBox( Y_AXIS, alignment, components );
        else
            throw new IllegalArgumentException( "Illegal horizontal alignment" );
    }



    public static QuickBox createTopBox( Component... components )
    {
        return createVerticalBox( TOP, components );
    }



    /**
     * Centers vertically; createCenterBox is the horizontal counterpart.
     */
    public static QuickBox createMiddleBox( Component... components )
    {
        return createVerticalBox( CENTER, components );
    }



    public static QuickBox createBottomBox( Component... components )
    {
        return createVerticalBox( BOTTOM, components );
    }
}
