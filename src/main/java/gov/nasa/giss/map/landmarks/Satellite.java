/*
 * Holds the display data for a moving object on the map. Its longitude, latitude and altitude come
 * from a subclass: update is abstract, and the position setters are how new values get stored. The
 * type is an int code, normally one of the constants below. Marking and colour changes are
 * announced to LandmarkListener objects with a LandmarkEvent whose source is the Satellite itself.
 * Position setters fire no event, so listeners are not told when update moves the object.
 */
package gov.nasa.giss.map.landmarks;

import java.awt.Color;

import javax.swing.event.EventListenerList;

/**
 * This abstract class encapsulates the information required to define a satellite, point or feature labelled on the planetary map.
 * Subclasses must implement a method called update()
 * that calculates the position of the Satellite and then calls this class's
 * setLongitude() setLatitude() and setAltitude() methods
 * accordingly.
 *
 */
public abstract class Satellite
//********************************************************************************************************************
{
    /**
     * Type codes compared numerically by compareTo, so UNKNOWN (99) sorts before NATURAL (101) and
     * MANMADE (102).
     */
    public static final int NATURAL   = 101;
    public static final int MANMADE   = 102;
    public static final int UNKNOWN   = 99;

    /**
     * NaN until a constructor or setter supplies a value. The constructors store whatever they are
     * passed, NaN included.
     */
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;
    private double altitude = Double.NaN;
    private boolean markIt;
    /**
     * The constructors accept any int here; nothing restricts it to the three constants.
     */
    private int type = UNKNOWN;
    private String code;
    private String name;
    private String description;
    /**
     * Overwritten by every constructor, and the six-argument one passes green.
     */
    private Color color = Color.WHITE;
    private EventListenerList listenerList_ = new EventListenerList();
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public Satellite(int type, double lon, double lat, double alt, String code, String name)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Delegates with green as the colour.
        this(type, lon, lat, alt, code, name, Color.GREEN);
    }

//********************************************************************************************************************
    public Satellite(int type, double lon, double lat, double alt, String code, String name, Color color)
//--------------------------------------------------------------------------------------------------------------------
    {
        // No validation: code and name may be null, although compareTo later needs a non-null
        // name.
        this.type = type;
        longitude = lon;
        latitude = lat;
        altitude = alt;
        markIt = false;
        this.code = code;
        this.name = name;
        this.color = color;
    }

//********************************************************************************************************************
    public abstract void update();
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public int getType()
//--------------------------------------------------------------------------------------------------------------------
    {
        return type;
    }

//********************************************************************************************************************
    public double getLongitude()
//--------------------------------------------------------------------------------------------------------------------
    {
        return longitude;
    }

//********************************************************************************************************************
    public void setLongitude( double value )
//--------------------------------------------------------------------------------------------------------------------
    {
        // Stored with no range check or wrapping and without notifying listeners, as with the
        // other two position setters.
        longitude = value;
    }

//********************************************************************************************************************
    public double getLatitude()
//--------------------------------------------------------------------------------------------------------------------
    {
        return latitude;
    }

//********************************************************************************************************************
    public void setLatitude( double value )
//--------------------------------------------------------------------------------------------------------------------
    {
        latitude = value;
    }

//********************************************************************************************************************
    public double getAltitude()
//--------------------------------------------------------------------------------------------------------------------
    {
        return altitude;
    }

//********************************************************************************************************************
    public void setAltitude( double value )
//--------------------------------------------------------------------------------------------------------------------
    {
        altitude = value;
    }

//********************************************************************************************************************
    public String getName()
//--------------------------------------------------------------------------------------------------------------------
    {
        return name;
    }

//********************************************************************************************************************
    public String getCode()
//--------------------------------------------------------------------------------------------------------------------
    {
        return code;
    }

//********************************************************************************************************************
    public boolean isMarked()
//--------------------------------------------------------------------------------------------------------------------
    {
        return markIt;
    }

//********************************************************************************************************************
    public void setMarked( boolean marked )
//--------------------------------------------------------------------------------------------------------------------
    {
        // Only an actual change fires an event.
        if ( marked == markIt ) return;
        markIt = marked;
        fireLandmarkChanged();
    }

//********************************************************************************************************************
    public Color getColor()
//--------------------------------------------------------------------------------------------------------------------
    {
        return color;
    }

//********************************************************************************************************************
    public void setColor( Color c )
//--------------------------------------------------------------------------------------------------------------------
    {
        // c must not be null, because equals is called on it.
        if ( c.equals( color ) ) return;
        color = c;
        fireLandmarkChanged();
    }

//********************************************************************************************************************
    public int compareTo( Satellite other )
//--------------------------------------------------------------------------------------------------------------------
    {
		// Orders by numeric type code, then by name with String.compareTo. A null name on either
		// satellite throws NullPointerException.
		if(type > other.getType()) return 1;
		if(type < other.getType()) return -1;
		return name.compareTo(other.getName());
    }

//********************************************************************************************************************
    public synchronized void addLandmarkListener( LandmarkListener l )
//--------------------------------------------------------------------------------------------------------------------
    {
        // Synchronized so concurrent registrations do not interleave.
        listenerList_.add( LandmarkListener.class, l );
    }

//********************************************************************************************************************
    public synchronized void removeLandmarkListener( LandmarkListener l )
//--------------------------------------------------------------------------------------------------------------------
    {
        listenerList_.remove( LandmarkListener.class, l );
    }


    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     */
//********************************************************************************************************************
    private void fireLandmarkChanged()
//--------------------------------------------------------------------------------------------------------------------
    {
        // The source is this Satellite, with the same event id 1 that Landmark uses.
        LandmarkEvent e = new LandmarkEvent( this, 1 );
        //guaranteed to return a non-null array
        for ( LandmarkListener ll : listenerList_.getListeners( LandmarkListener.class ) ) {
			// Each listener is called synchronously, before the setter returns.
			ll.landmarkChanged(e);
		}
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

}
