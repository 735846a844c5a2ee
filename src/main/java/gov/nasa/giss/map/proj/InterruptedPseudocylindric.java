package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.Bezier;
import gov.nasa.giss.math.PointLL;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * This is an interrupted pseudocylindric projection 
 * It has several listed interruption schemes.
 *
 */
@SuppressWarnings("serial")
public abstract class InterruptedPseudocylindric extends AbstractProjection {
	// constants
	/** Base properties for all interrupted pseudocylindric projections */
	public static final int PROPERTIES = 0x00080004;
	
	/** current index of interruption scheme */
	protected int formatIndex_ = 0;
	/** current interruption scheme */
	protected Interruption interruption_ = Interruption.values()[formatIndex_];

	/** A formatting paramater (i.e., an interruption scheme) */
	private ListParameter formatParam_;

	/** Lat at which to start interruptions */
	protected double cylindricLatLimit_ = 0.0;

	/**
	 * Constructor
	 * 
	 * @param name The name of the projection
	 * @param properties The projection properties
	 * @param xsize
	 * @param ysize
	 * @param xmargin 
	 * @param ymargin
	 * @param xMaxOverR rectangular x dimension of the whole projection, divided by equatorial radius
	 * @param yMaxOverR rectangular y dimension of whole projection, /R
	 */
	public InterruptedPseudocylindric(String name, int properties, 
			int xsize, int ysize, int xmargin, int ymargin,
			double xMaxOverR, double yMaxOverR) {
		// Subclasses must pass properties that include both the pseudocylindric and the
		// interrupted flags, or construction fails below.
		super(name, properties,
				xsize, ysize, 
				xmargin, ymargin,
				xMaxOverR, yMaxOverR); 

		if (!isPseudocylindric() || !isInterrupted()) {
			throw new IllegalArgumentException("Subclassed projection does not have INTERRUPTED and PSEUDOCYLINDRIC properties.");
		}

		// Index 0 is UNINTERRUPTED, matching the initial value of interruption_.
		formatParam_ = new ListParameter("Scheme for interruption lobes/gores", "Format", Interruption.values(), 0);
		addParameter(formatParam_);
	}

	/**************************************************************************/
	/**
	 * This handles the case of a parameter changing.  It also calls autoscale.  
	 * It can handle events with null sources, so you can also call it yourself.
	 * 
	 * @param ev Event
	 */
	@Override
	public void parameterChanged(ProjParameterEvent ev) {
		ExtraParameter p = (ev == null) ? null : (ExtraParameter)ev.getSource();

		// A null event or null source re-reads the scheme, so callers can force a refresh with
		// parameterChanged(null).
		if (p == null || p == formatParam_) {
			formatIndex_ = formatParam_.getIndex();
			interruption_ = Interruption.values()[formatIndex_];
		}		
		autoscale();

		// The longitude passed here is ignored, because setCenter substitutes the scheme's own
		// center longitude whenever the projection is not recenterable.
		if (!isRecenterableLon()) {
			// Now fix the center
			setCenter(999.0, 0.0);
		}
	}
	/**
	 * Set the center of the projection on the map.  Interrupted schemes use their
	 * own center longitude; the center latitude is always 0.
	 * 
	 * @param center The new center Point
	 */
	@Override
	public void setCenter(PointLL center){
		setCenter(center.getLon(), center.getLat());
	}
	/**
	 * Set the center of the projection on the map.  Interrupted schemes use their
	 * own center longitude; the center latitude is always 0.
	 * 
	 * @param lon New center longitude
	 * @param lat New center latitude
	 */
	@Override
	public void setCenter(double lon, double lat) {
		// interruption_ is null until this class's field initializers run, which happens after the
		// superclass constructor returns. Any setCenter call made before that takes this branch.
		// Latitude is always forced to 0.
		if (isRecenterableLon() || interruption_ == null){
			super.setCenter(lon, 0);
		} else {
			super.setCenter(interruption_.getCenterLongitude(), 0);
		}
	}
	/**************************************************************************/

	@Override
	public boolean isRecenterableLon() {
		return (interruption_ == Interruption.UNINTERRUPTED);
	}

	/**
	 * Get a flag that tells if this projection is interrupted
	 * 
	 * @return true if interrupted
	 */
	public boolean isShowingInterrupted() {
		return !(interruption_ == Interruption.UNINTERRUPTED);
	}
	/**************************************************************************/
	
	@Override
	protected void drawBorderLines(Graphics2D g2d) {		
		if (isShowingInterrupted()) {
			// getGores()[0] holds the northern gores and [1] the southern ones; each gore is
			// {west, center, east}.
			double[][] north = interruption_.getGores()[0];
			double[][] south = interruption_.getGores()[1];
			// Draw pole lines only if the poles are lines rather than points
			boolean drawPoles = false;
			// The poles are lines only when two longitudes at 90° map to different x values.
			Point2D.Double dot1 = transformLL2XYIgnoreMargins(north[0][0], 90);
			Point2D.Double dot2 = transformLL2XYIgnoreMargins(north[0][2], 90);
			drawPoles = (dot1.x != dot2.x);


	        // all pole lines are drawn as one path
	        Path2D.Double polePath = new Path2D.Double();

			// Edge longitudes are nudged 1e-05 into the gore. A shared boundary such as -40 would
			// otherwise be placed in the neighbouring gore.
			for (int ii = 0; ii < north.length; ii++) {
				// West edge
				if (ii == 0 || cylindricLatLimit_ == 0.0) {
					// The outermost edges run from the equator. Inner edges start at
					// cylindricLatLimit_, because below it the map is not split.
					drawBorderMeridian(g2d, north[ii][0]+1e-05, 0, 90);
				} else {
					drawBorderMeridian(g2d, north[ii][0]+1e-05, cylindricLatLimit_, 90);				
				}
				// East edge
				if (ii == north.length-1 || cylindricLatLimit_ == 0.0) {
					drawBorderMeridian(g2d, north[ii][2]-1e-05, 0, 90);
				} else {
					drawBorderMeridian(g2d, north[ii][2]-1e-05, cylindricLatLimit_, 90);
				}
				if (drawPoles) {
					dot1 = transformLL2XYIgnoreMargins(north[ii][0]+1e-05, 89.99999);
					dot2 = transformLL2XYIgnoreMargins(north[ii][2]-1e-05, 89.99999);

					polePath.moveTo((float)dot1.x, (float)dot1.y);					
					polePath.lineTo((float)dot2.x, (float)dot2.y);
				}
			} 
			for (int ii = 0; ii < south.length; ii++) {
				if (ii == 0 || cylindricLatLimit_ == 0.0) {
					drawBorderMeridian(g2d, south[ii][0]+1e-05, -90, 0);				
				} else {
					drawBorderMeridian(g2d, south[ii][0]+1e-05, -90, -cylindricLatLimit_);
				}
				if (ii == south.length-1 || cylindricLatLimit_ == 0.0) {
					drawBorderMeridian(g2d, south[ii][2]-1e-05, -90, 0);				
				} else {
					drawBorderMeridian(g2d, south[ii][2]-1e-05, -90, -cylindricLatLimit_);
				}		

				// Now the bottom edge
				if (drawPoles) {
					dot1 = transformLL2XYIgnoreMargins(south[ii][0]+1e-05, -89.99999);
					dot2 = transformLL2XYIgnoreMargins(south[ii][2]-1e-05, -89.99999);

					polePath.moveTo((float)dot1.x, (float)dot1.y);					
					polePath.lineTo((float)dot2.x, (float)dot2.y);
				}
			} 
			if (drawPoles) {
				g2d.draw(polePath);
			}
		}
		else {			
			// Draw the outer edges as Bezier curves
						
			Bezier[] curves = new Bezier[2];

			// Stay just inside the map edges
			double rightLon = lambdaC_ + 180 - 1e-05;
			double leftLon =  lambdaC_ - 180 + 1e-05;

			// The pole lines are drawn separately.
			final int np = 105;
			// np = 105 samples per quarter, each 90/105 ≈ 0.857° apart.
			final double fact = 90.0/np;
			Point2D.Double[] dotsE = new Point2D.Double[2*np+1];
			Point2D.Double[] dotsW = new Point2D.Double[2*np+1];
			// Only the north-east quarter is projected; the other three edges are mirrored about
			// the map center. At j = 0 both halves write the same equator point, index np.
			for (int j = 0; j <= np; j++) {
			    double jj = j*fact;
				Point2D.Double dot = transformLL2XYIgnoreMargins(rightLon, jj);
				// east edge, northern half
				dotsE[np-j] = new Point2D.Double(dot.x, dot.y);
				// east edge, southern half (mirrored)
				dotsE[np+j] = new Point2D.Double(dot.x, 2*outCenterY_-dot.y);
				// west edge, northern half (mirrored)
				dotsW[np-j] = new Point2D.Double(2*outCenterX_-dot.x, dot.y);
				// west edge, southern half (mirrored)
				dotsW[np+j] = new Point2D.Double(2*outCenterX_-dot.x, 2*outCenterY_-dot.y);
			}
			// Each curve holds 2*np+1 points, running from the north pole to the south pole.
			curves[0] = new Bezier(false, dotsE);
			curves[1] = new Bezier(false, dotsW);
			curves[0].paint(g2d);
			curves[1].paint(g2d);
			
			// Draw pole lines if the poles are lines rather than points
			Point2D.Double dot1 = transformLL2XYIgnoreMargins(lambdaC_ + 180, 90);
			Point2D.Double dot2 = transformLL2XYIgnoreMargins(lambdaC_ - 180, 90);
			// Equal x at ±180 on the pole means the pole is a point, and no pole lines are drawn.
			if (dot1.x != dot2.x) {
		        Path2D.Double polePath = new Path2D.Double();

				dot1 = transformLL2XYIgnoreMargins(leftLon, 89.99999);
				dot2 = transformLL2XYIgnoreMargins(rightLon, 89.99999);

				polePath.moveTo((float)dot1.x, (float)dot1.y);
				polePath.lineTo((float)dot2.x, (float)dot2.y);

				dot1 = transformLL2XYIgnoreMargins(leftLon, -89.99999);
				dot2 = transformLL2XYIgnoreMargins(rightLon, -89.99999);

				polePath.moveTo((float)dot1.x, (float)dot1.y);
				polePath.lineTo((float)dot2.x, (float)dot2.y);

				g2d.draw(polePath);
			}
		}
	}

	/**
	 * Draws one gore edge from lat1 to lat2 in 0.5° steps.
	 */
	private void drawBorderMeridian(Graphics2D g2d, double lon, double lat1, double lat2) {
		double minLat = Math.min(lat1, lat2);
		double maxLat = Math.max(lat1, lat2);
		double dlat = 0.5;
		// The top end is reached only when the span is a multiple of 0.5. For example, 40.3 to 90
		// gives 99 steps, ending at 89.8.
		int steps = (int)(Math.abs(maxLat-minLat)/dlat);
		PointLL[] points = new PointLL[steps+1];
		for (int jj = 0; jj <= steps; jj++) {
			double lat = minLat + dlat * jj;
			// Keep just off the poles
			if (lat >= 90) {
				lat = 89.99999;
			}
			if (lat <= -90) {
				lat = -89.99999;
			}
			points[jj] = new PointLL(lon, lat);
		}
		drawBezier(g2d, translatePath(points));
	}

	@Override
	protected void drawParallel(Graphics2D g2d, double lat, String name) {
        Path2D.Double path = new Path2D.Double();

        // Uninterrupted parts run edge to edge; otherwise draw one segment per gore
        if (isRecenterableLon() || lat == 0.0 || Math.abs(lat) <= cylindricLatLimit_) {
            // Equator, cylindric band or uninterrupted scheme: a single line runs edge to edge.
            double leftEdge = lambdaC_ - 180 + 1e-05;
            double rightEdge = lambdaC_ + 180 - 1e-05;
            Point2D.Double dot1 = transformLL2XY(leftEdge, lat);
            Point2D.Double dot2 = transformLL2XY(rightEdge, lat);
    		if (dot1 != null && dot2 != null) {
                path.moveTo((float) dot1.x, (float) dot1.y);
                path.lineTo((float) dot2.x, (float) dot2.y);
    		}
            
        } else if (lat > 0) {
        	// Poleward of the cylindric band, one segment is drawn per gore of that hemisphere;
        	// points that fail to project are skipped.
        	double[][] north = interruption_.getGores()[0];

			for (int ii = 0; ii < north.length; ii++) {
				Point2D.Double dot1 = transformLL2XY(north[ii][0] + 1e-05, lat);
				Point2D.Double dot2 = transformLL2XY(north[ii][2] - 1e-05, lat);
				if (dot1 != null && dot2 != null) {
					path.moveTo((float) dot1.x, (float) dot1.y);
					path.lineTo((float) dot2.x, (float) dot2.y);
				}
			}
        } else {
        	double[][] south = interruption_.getGores()[1];
			for (int ii = 0; ii < south.length; ii++) {
				Point2D.Double dot1 = transformLL2XY(south[ii][0] + 1e-05, lat);
				Point2D.Double dot2 = transformLL2XY(south[ii][2] - 1e-05, lat);
				if (dot1 != null && dot2 != null) {
					path.moveTo((float) dot1.x, (float) dot1.y);
					path.lineTo((float) dot2.x, (float) dot2.y);
				}
			}
        }
        g2d.draw(path);
    }
    /**
	 * Get longitude if in a defined area, return NaN if not
	 * @param curX X offset from the map center
	 * @param xFactor scale from x to longitude (radians) at this latitude
	 * @param xFactor0 scale from x to longitude (radians) at the equator
	 * @param north true for the northern hemisphere
	 * @return new longitude
	 */
	protected double getLongitudeForX(double curX, double xFactor, double xFactor0, boolean north) {
		if (isRecenterableLon()) {
			double lambda = curX * xFactor;
			if (Math.abs(lambda) > Math.PI) return Double.NaN;
			return lambdaC_ + toDegrees(lambda);
		}
		else {
			// The equatorial scale xFactor0 is used only to find which gore the x lies in. The
			// position within the gore uses the latitude's own xFactor.
			double tempLon = toDegrees(curX * xFactor0);
			// out of range
			if (Math.abs(tempLon) > 180) {
				return Double.NaN;
			}
			tempLon += lambdaC_;
			double[] gore = getGore(tempLon, north ? 1 : -1);
			double dlon1 = gore[1] - gore[0];
			double dlon2 = gore[2] - gore[1];
			// Gores that wrap the dateline have east < west. Example: {110, -170, -100} gives
			// dlon1 = -280 + 360 = 80 and dlon2 = 70.
			if (dlon1 < 0) dlon1 += 360;
			if (dlon2 < 0) dlon2 += 360;
			double clon = gore[1];
			// The gore's central meridian keeps its equatorial x position at every latitude.
			double cx = lonToLambdaRad(clon)/xFactor0;

			double dclon = toDegrees((curX - cx) * xFactor);
			// NaN when the scaled offset falls west or east of the gore's edges at this latitude.
			if (dclon + dlon1 < 0) return Double.NaN;
			if (dclon - dlon2 > 0) return Double.NaN;
			return dclon + clon;
		}
	}
	/**
	 * Get the "gore" defined by this longitude.
	 * @param lon
	 * @param lat Essentially, just the sign is important
	 * @return the gore as {west, center, east} longitudes
	 */
    protected double[] getGore(double lon, double lat) {
    	// Only the sign of lat matters; 0 counts as northern.
    	double nlon = normalizeLon180(lon);

		if (lat >= 0) {
			double[][] north = interruption_.getGores()[0];
			for (int i = 0; i < north.length;i++) {
				// this one wraps across the dateline
				boolean wraps = (north[i][2] < north[i][0]);								
				// A wrapping gore matches on either side of the dateline.
				if (wraps) {
					// it fits our range
					if (nlon >= north[i][0] || nlon <= north[i][2]) {
						return north[i];
					}
				}
				else if (nlon >= north[i][0] && nlon <= north[i][2]) {
					return north[i];
				}
			}
			// Gores are searched in array order with inclusive bounds, so a shared boundary
			// belongs to the earlier gore. With no match, the first gore is returned.
			return north[0];
		}
		else {
			double[][] south = interruption_.getGores()[1];
			for (int i = 0; i < south.length; i++) {
				// this one wraps across the dateline
				boolean wraps = (south[i][2] < south[i][0]);								
				if (wraps) {
					// it fits our range
					if (nlon >= south[i][0] || nlon <= south[i][2]) {
						return south[i];
					}
				}
				else if (nlon >= south[i][0] && nlon <= south[i][2]) {
					return south[i];
				}
			}							
			return south[0];
		}
	}
    /**
	 * Set a location on the inverse-array.  Set it the simple way - to the exact
	 * value.  This one just deals with subtypes which have indexes based on the
	 * output array.
	 *
	 * @param ix The x coordinate of the location
	 * @param iy The y coordinate of the location
	 * @param lon The longitude value for the given point
	 * @param phi The latitude value for the given point
	 */
	protected void setPoint(int ix, int iy, double lon, double phi) {
		// iy counts upward from the center, so iy = 0 is the row just above the center row.
		// Indices outside the output grid are silently dropped.
		int row = outCenterY_ - iy - 1;
		int col = outCenterX_ + ix;

		if ((row < 0) || (row >= outHeight_) || 
				(col < 0) || (col >= outWidth_)) { // make sure index is in range
			return;
		}
		int index = (row*outWidth_) + col;
		invArrayLon_[index] = normalizeLon360(lon);
		invArrayLat_[index] = phi;
                
		// invArray_ is written only when both source pixel indices are valid; otherwise the entry
		// keeps its previous value.
		int srcY = getSrcPixelY(phi);
		if (srcY > -1) {
			int srcX = getSrcPixelX(lon);
			if (srcX > -1) {
				invArray_[index] = srcY * srcWidth_ + srcX;
			}
		}
	}

}
