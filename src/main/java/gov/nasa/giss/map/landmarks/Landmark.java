/*
 * Describes one labelled site on a planetary map. It is built either from an XML annotation
 * element read with JDOM or from explicit values. Every constructor ends in convertCoords, so the
 * object holds both a planetographic and a planetocentric longitude/latitude whichever one the
 * input supplied. convertCoords derives the missing position from the flattening in oblate_ and
 * flips the longitude sign between the two systems. Accessors pick a system per call through a
 * CoordinateSystem argument. Marking and colour are the only display state with setters, and a
 * real change to either notifies registered LandmarkListener objects synchronously with a
 * LandmarkEvent.
 */
package gov.nasa.giss.map.landmarks;

import gov.nasa.giss.map.CoordinateSystem;
import gov.nasa.giss.math.PointLL;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * <p/>
 * Encapsulates the information required to define a site, point or feature labeled on the planetary map.
 * Instances of this class can be instantiated from annotation file elements. This class maintains both
 * planetocentric (p'c) and planetographic (p'g) positions. Initially perhaps only one position is
 * known; the other is computed at construction. Because conversion requires the oblateness of the
 * planet, you can specify that by using a constructor that includes it as an argument.
 *
 */
public class Landmark
//********************************************************************************************************************

{
    /**
     * Flattening f read by convertCoords. Zero makes both systems share latitudes, and the
     * parameter constructors leave it at zero.
     */
    private double           oblate_;
    /**
     * Planetographic position. When input supplies both systems this one wins, because
     * convertCoords recomputes the planetocentric point from it.
     */
    private PointLL          lonlatPG_;
    /**
     * Planetocentric position, stored with the longitude sign opposite to that of lonlatPG_.
     */
    private PointLL          lonlatPC_;
    /**
     * Highlight flag, changed only through setMarked so that listeners hear of it.
     */
    private boolean          markIt_;
    /**
     * Stays UNKNOWN unless a parsed type element contains one of the recognised phrases.
     */
    private LandmarkType     type_        = LandmarkType.UNKNOWN;
    private String           code_;
    private String           name_;
    private String           description_;
    /**
     * Taken from the UNKNOWN type's colour, which works because type_ is declared, and so
     * initialised, above this field. A parsed type element replaces it.
     */
    private Color            color_       = type_.getColor();
    /**
     * Holds the LandmarkListener registrations that fireLandmarkChanged walks.
     */
    private EventListenerList listenerList_ = new EventListenerList();
//--------------------------------------------------------------------------------------------------------------------

    /**
     * This constructor maintains both planetocentric (p'c) and planetographic (p'g) longitudes and latitudes, if they are available in the annotation file.
     * The oblate flattening 'f' is set 0.0 by default, which will be incorrect for the the planet being mapped, but will give almost acceptable results for planets like the Moon.
     * f = (R_equator - R_pole) / R_equator.
     *
     * @param node
     */
//********************************************************************************************************************
    public Landmark(Element node)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Zero flattening means convertCoords copies the latitude unchanged and only negates the
        // longitude.
        this(node, 0.0);
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

    /**
     * This constructor maintains both planetocentric (p'c) and planetographic (p'g) longitudes and latitudes, if they are available in the annotation file.
     * @param node
     */
//********************************************************************************************************************
    public Landmark(Element node, double oblate)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Must be stored before convertCoords runs at the end, since it chooses the latitude
        // formula there.
        oblate_ = oblate;
        // Children are handled in document order, so a repeated child such as a second name
        // overwrites the first. Child names not tested below are ignored.
        Iterator<Element> iter = node.getChildren().iterator();
        while (iter.hasNext()) {
            Element child = iter.next();
            String childName = child.getName();
            if (childName.equals("name")) {
                name_ = child.getText();
            } else if (childName.equals("code")) {
                code_ = child.getText();
            } else if (childName.equals("coords")) {
                // A missing lon or lat attribute counts as 0, while a present but non-numeric one
                // aborts construction with IllegalArgumentException.
                Attribute scheme = child.getAttribute("scheme");
                Attribute lonAtt = child.getAttribute("lon");
                Attribute latAtt = child.getAttribute("lat");
                double lon = 0;
                double lat = 0;
                try {
                    lon = (lonAtt != null ? lonAtt.getDoubleValue() : 0);
                } catch (Exception exc) {
                    throw new IllegalArgumentException("Bad longitude attribute in coords : " + lonAtt.getValue());
                }
                try {
                    lat = (latAtt != null ? latAtt.getDoubleValue() : 0);
                } catch (Exception exc) {
                    throw new IllegalArgumentException("Bad latitude attribute in coords : " + latAtt.getValue());
                }
                try {
                    // Scheme matching is case-insensitive. "pc" or any value containing "centric"
                    // selects planetocentric, "pg" or any value containing "graphic" selects
                    // planetographic, and no scheme at all defaults to planetographic. For example
                    // scheme="Planetocentric" stores into lonlatPC_.
                    if (scheme != null) {
                        String s = scheme.getValue().toLowerCase();
                        if (s.equals("pc") || s.indexOf("centric") > -1) {
                            lonlatPC_ = new PointLL(lon, lat);
                        } else if (s.equals("pg") || s.indexOf("graphic") > -1) {
                            lonlatPG_ = new PointLL(lon, lat);
                        } else {
                            throw new IllegalArgumentException("Bad scheme attribute in coords");
                        }
                    } else {
                        lonlatPG_ = new PointLL(lon, lat);
                    }

                } catch (Exception exc) {
                    throw new IllegalArgumentException("Bad scheme attribute in coords");
                }
            } else if (childName.equals("type")) {
                String value = child.getText();
                // The test is a case-sensitive substring search, and its order matters. The
                // specific lander phrases are tried before the bare "lander" test, so "active
                // lander" becomes ACTIVE_LANDER rather than PAST_LANDER.
                if (value.indexOf("active lander") > -1) {
                    type_ = LandmarkType.ACTIVE_LANDER;
                } else if (value.indexOf("planned lander") > -1) {
                    type_ = LandmarkType.PLANNED_LANDER;
                } else if (value.indexOf("crash site") > -1) {
                    type_ = LandmarkType.CRASH_SITE;
                } else if (value.indexOf("lander") > -1) {
                    type_ = LandmarkType.PAST_LANDER;
                } else if (value.indexOf("surface feature") > -1) {
                    type_ = LandmarkType.FEATURE;
                } else if (value.indexOf("region") > -1) {
                    type_ = LandmarkType.REGION;
                }
                // The colour is reset from the type even when no phrase matched, taking the colour
                // of whatever type is current.
                if (type_ != null) color_ = type_.getColor();
            } else if (childName.equals("notes")) {
                description_ = child.getText();
            } else if (childName.equals("longitude")) {
                // A longitude or latitude element writes into the planetographic point and creates
                // it on first use, so the two elements may come in either order. They also
                // overwrite a coords position stored as planetographic.
                if (lonlatPG_ == null) lonlatPG_ = new PointLL();
                try {
                    lonlatPG_.setLon(Double.parseDouble(child.getText()));
                } catch (Exception exc) {
                    throw new IllegalArgumentException("Bad CDATA in longitude");
                }
            } else if (childName.equals("latitude")) {
                if (lonlatPG_ == null) lonlatPG_ = new PointLL();
                try {
                    lonlatPG_.setLat(Double.parseDouble(child.getText()));
                } catch (Exception exc) {
                    throw new IllegalArgumentException("Bad CDATA in latitude");
                }
            }
        }
        // Runs only after every child has been read. It throws if the node gave no position at
        // all, so the defaults below are not reached in that case.
        convertCoords();
        // Placeholders keep code and name non-null for nodes that omit these children, which
        // compareByName relies on.
        if (code_ == null) code_ = "XXX";
        if (name_ == null) name_ = "Unnamed site";
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

    /**
     * Simple constructor that takes named parameters.
     *
     * @param type
     * @param lon
     * @param lat
     * @param code
     * @param name
     */
//********************************************************************************************************************
    public Landmark(LandmarkType type, double lon, double lat, String code, String name)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Defaults the colour to green rather than taking it from the type.
        this(type, lon, lat, code, name, Color.GREEN);
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

    /**
     * Simple constructor that takes named parameters.
     *
     * @param type
     * @param lon
     * @param lat
     * @param code
     * @param name
     * @param color
     */
//********************************************************************************************************************
    public Landmark(LandmarkType type, double lon, double lat, String code, String name,
                    Color color)
//--------------------------------------------------------------------------------------------------------------------
    {
        type_ = type;
        markIt_ = false;
        code_ = code;
        name_ = name;
        color_ = color;
        // The given lon/lat are taken as planetographic. oblate_ stays zero, so the planetocentric
        // point gets the same latitude and the negated longitude. Code and name are stored as
        // given, so either may be null here.
        lonlatPG_ = new PointLL(lon, lat);
        convertCoords();
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

    /**
     * The Landmark can be constructed with just p'c or p'g coordinates, but in either case, once the object is instantiated,
     * it will have both sets of coordinates
     */
//********************************************************************************************************************
    private void convertCoords()
//--------------------------------------------------------------------------------------------------------------------
    {
        // At least one position is required. Both present is allowed but only reported, and then
        // the planetographic point is the source and the planetocentric one is overwritten below.
        if (lonlatPC_ == null && lonlatPG_ == null) {
            throw new IllegalArgumentException("Cannot convert coordinates: both p'c and p'g are null");
        }
        if (lonlatPC_ != null && lonlatPG_ != null) {
            System.err.println("MESSAGE: No conversion needed. Both p's and p'g coordinates are set.");
        }
        // With no flattening only the longitude sign flips, e.g. planetographic (30, 10) becomes
        // planetocentric (-30, 10), and the reverse direction works the same way.
        if (oblate_ == 0) {
            if (lonlatPG_ != null)
                lonlatPC_ = new PointLL(-lonlatPG_.getLon(), lonlatPG_.getLat());
            else
                lonlatPG_ = new PointLL(-lonlatPC_.getLon(), lonlatPC_.getLat());
        } else if (lonlatPG_ != null) {
            // Planetographic to planetocentric: tan(latPC) = tan(latPG) * (1 - f)^2, with the
            // longitude negated.
            double lat = lonlatPG_.getLat();
            // At the equator the formula changes nothing, and at exactly plus or minus 90 degrees
            // tan is unbounded, so both cases copy the latitude directly.
            if (lat == 0. || Math.abs(lat) == 90.) lonlatPC_ = new PointLL(-lonlatPG_.getLon(), lonlatPG_.getLat());
            else {
                // Example with f = 0.1: (1 - f)^2 = 0.81, so a planetographic latitude of 45
                // degrees gives atan(0.81), about 39.0 degrees planetocentric.
                double latPC = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(lat)) * ((1. - oblate_) * (1. - oblate_))));
                lonlatPC_ = new PointLL(-lonlatPG_.getLon(), latPC);
            }
        } else {
            // Only the planetocentric point is known here, so the inverse divides by (1 - f)^2
            // instead of multiplying.
            double lat = lonlatPC_.getLat();
            if (lat == 0. || Math.abs(lat) == 90.) lonlatPG_ = new PointLL(-lonlatPC_.getLon(), lonlatPC_.getLat());
            else {
                // With f = 0.1 a planetocentric 45 degrees gives atan(1 / 0.81), about 51.0
                // degrees planetographic.
                double latPG = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(lat)) / ((1. - oblate_) * (1. - oblate_))));
                lonlatPG_ = new PointLL(-lonlatPC_.getLon(), latPG);
            }
        }
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public LandmarkType getType()
//--------------------------------------------------------------------------------------------------------------------
    {
        return type_;
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public PointLL getPoint(CoordinateSystem csystem)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Any value other than PLANETOGRAPHIC, including null, selects the planetocentric point.
        return (csystem == CoordinateSystem.PLANETOGRAPHIC) ? lonlatPG_.copy() : lonlatPC_.copy();
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public double getLon(CoordinateSystem csystem)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Brings the longitude into [0, 360) by whole turns, so -30 becomes 330 and 725 becomes 5.
        double lon = (csystem == CoordinateSystem.PLANETOGRAPHIC) ? lonlatPG_.getLon() : lonlatPC_.getLon();
        while (lon < 0) {
            lon += 360;
        }
        while (lon >= 360) {
            lon -= 360;
        }
        return lon;
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public double getLat(CoordinateSystem csystem)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Unlike getLon, the latitude is returned without any range adjustment.
        return (csystem == CoordinateSystem.PLANETOGRAPHIC) ? lonlatPG_.getLat() : lonlatPC_.getLat();
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public String getName()
//--------------------------------------------------------------------------------------------------------------------
    {
        return name_;
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public String getCode()
//--------------------------------------------------------------------------------------------------------------------
    {
        return code_;
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public boolean isMarked()
//--------------------------------------------------------------------------------------------------------------------
    {
        return markIt_;
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public void setMarked(boolean marked)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Listeners are notified only on an actual change, so setting the same value again is
        // silent.
        if (marked == markIt_) return;
        markIt_ = marked;
        fireLandmarkChanged();
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public Color getColor()
//--------------------------------------------------------------------------------------------------------------------
    {
        return color_;
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public void setColor(Color c)
//--------------------------------------------------------------------------------------------------------------------
    {
        // c must not be null, since equals is called on it. A colour equal to the current one
        // fires no event.
        if (c.equals(color_)) return;
        color_ = c;
        fireLandmarkChanged();
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public int compareTo(Landmark other)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Default ordering is by type, then by name.
        return compareByType(other);
    }

    public int compareByType(Landmark other)
//--------------------------------------------------------------------------------------------------------------------
    {
        // A lower sort order comes first. Ties fall through to the name, so a sorted list groups
        // landmarks by type and orders names within each group.
        int order = type_.getSortOrder();
        int otherOrder = other.getType().getSortOrder();
        if (order > otherOrder) return 1;
        if (order < otherOrder) return -1;
        return compareByName(other);
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public int compareByName(Landmark other)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Plain String.compareTo, so it is case-sensitive: "Zeta" sorts before "alpha". A null
        // name on either landmark throws NullPointerException, and only the XML constructor
        // guarantees a non-null name.
        return name_.compareTo(other.getName());
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public synchronized void addLandmarkListener(LandmarkListener l)
//--------------------------------------------------------------------------------------------------------------------
    {
        // Synchronized on this landmark so registrations from several threads do not interleave.
        // EventListenerList keeps duplicates, so a listener added twice is notified twice.
        listenerList_.add(LandmarkListener.class, l);
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
    public synchronized void removeLandmarkListener(LandmarkListener l)
//--------------------------------------------------------------------------------------------------------------------
    {
        listenerList_.remove(LandmarkListener.class, l);
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     */
//********************************************************************************************************************
    private void fireLandmarkChanged()
//--------------------------------------------------------------------------------------------------------------------
    {
        // One event, with id 1, is shared by every listener for this change.
        LandmarkEvent e = new LandmarkEvent(this, 1);
        //guaranteed to return a non-null array
        for (LandmarkListener ll : listenerList_.getListeners(LandmarkListener.class)) {
            // Each listener runs on the thread that called the setter, before the setter returns.
            ll.landmarkChanged(e);
        }
    }
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------
}
