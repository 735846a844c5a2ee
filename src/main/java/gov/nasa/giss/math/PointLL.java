/*
 * A mutable longitude/latitude pair in degrees; the no-argument constructor gives (0, 0).
 */
package gov.nasa.giss.math;

/**
 * A longitude-latitude point, in degrees.
 */
public class PointLL {

  private double lon_;
  private double lat_;

  public PointLL() {
    this(0., 0.);
  }

  public PointLL(double lon, double lat) {
    lon_ = lon;
    lat_ = lat;
  }

  public double getLon() { return lon_; }

  public double getLat() { return lat_; }

  public void setLon(double lon) { lon_ = lon; }

  public void setLat(double lat) { lat_ = lat; }

  /**
   * Returns a new point with the same longitude and latitude.
   */
  public PointLL copy() {
    // The setters change this object in place, so copy gives a caller an instance that later
    // changes here will not touch.
    return new PointLL(lon_, lat_);
  }
}
