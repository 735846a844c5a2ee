package gov.nasa.giss.data.nc;

/**
    This variable subClass provides additional methods for discovering which axes
    are present on the variable - this is useful for variable which have saved
    axes that can be used to geogrid the data.
*/
public class NcCartesianVarType extends NcVarType
{
    private boolean lon_  = false;
    private boolean lat_  = false;
    private boolean vert_ = false;
    private boolean time_ = false;

    /**
     * Always registers as GRIDDED, whatever the flags say; isGeogridded then decides from the
     * flags whether the data can really be gridded.
     */
    public NcCartesianVarType(boolean hasLon,
                              boolean hasLat,
                              boolean hasVert,
                              boolean hasTime)
    {
        super(NcVarType.VarType.GRIDDED);

        setLongitude(hasLon);
        setLatitude(hasLat);
        setVertical(hasVert);
        setTime(hasTime);
    }

    /**
     * All four axis flags start false, so isGeogridded returns false until at least two setters
     * have been called with true.
     */
    public NcCartesianVarType()
    {
        super(NcVarType.VarType.GRIDDED);
    }

    public void setLongitude (boolean on) { lon_  = on; }
    public void setLatitude  (boolean on) { lat_  = on; }
    public void setVertical  (boolean on) { vert_ = on; }
    public void setTime      (boolean on) { time_ = on; }

    public boolean hasLongitude() { return lon_;  }
    public boolean hasLatitude()  { return lat_;  }
    public boolean hasVertical()  { return vert_; }
    public boolean hasTime()      { return time_; }

    /**
        Returns true if the variable has this axis and false otherwise.
    */
    public boolean hasAxis(NcAxisType atype)
    {
        // Any other axis type, including null, falls through to false; the == comparisons cannot
        // throw on null.
        if (atype == NcAxisType.LON  && lon_ ) return true;
        if (atype == NcAxisType.LAT  && lat_ ) return true;
        if (atype == NcAxisType.VERT && vert_) return true;
        if (atype == NcAxisType.TIME && time_) return true;
        return false;
    }

    /**
        By default, we think however many axes are present makes sense
        to grid. This can differ from the dimensions, as axis dimensions
        might be reordered.
        @see hasTime
        @see hasVertical
        @see hasLatitude
        @see hasLongitude
    */
    @Override
    public boolean isGeogridded()
    {
        // Only the count matters, not which axes. Latitude plus time gives 2 and passes; longitude
        // alone gives 1 and fails.
        int goodAxes = 0;
        if (hasLongitude())  ++goodAxes;
        if (hasLatitude())   ++goodAxes;
        if (hasVertical())   ++goodAxes;
        if (hasTime())       ++goodAxes;

        // Must have 2 axes to be valid.
        return (goodAxes >= 2);
    }



}
