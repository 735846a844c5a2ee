package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/** Transverse Mercator projection using spherical formulae
  */
public class TransverseMercator extends BiSymmetricProjection
{
public static final String PROJECTION_NAME = "Transverse Mercator (Sphere)";
public static final int PROPERTIES = RECENTERABLE_LAT;

private static final double DEFAULT_HEIGHT = 10d;
private static final double DEFAULT_K0 = 0.9996;

private static final double WIDTH_FACTOR = Math.PI;
private static final double HEIGHT_FACTOR = Math.log(Math.tan(50 * Math.PI / 180));

private double height_ = DEFAULT_HEIGHT;

private double k0RS_ = 1d;
private double oneOverK0RS_ = 1d;

// --------------------------------------------------
// -- CONSTRUCTION
// --------------------------------------------------
/** Constructs for given size with no margins. */
public TransverseMercator(int width, int height)
	{ this(width, height, 0, 0); }

/** Constructs for given size and margins. */
public TransverseMercator(Dimension imageSize, Dimension margin)
	{ this(imageSize.width, imageSize.height,
				margin.width, margin.height); }

/** Constructs for given size and margins. */
public TransverseMercator(int width, int height, int xmargin, int ymargin)
	{ super(PROJECTION_NAME, PROPERTIES, width, height, xmargin, ymargin,
		WIDTH_FACTOR, HEIGHT_FACTOR);
	addParameter(new DoubleParameter(
		"Distance between top and bottom center" + "of map", "Height",
		"\u00b0", DEFAULT_HEIGHT, 0.002, 60, true, false));

	// Must follow addParameter, because a null event makes parameterChanged read parameter 0. That
	// sets the height and triggers the first autoscale.
	parameterChanged(null);
	}


// ---------------------------------------------------------
// --- Parameter changed
// ---------------------------------------------------------

@Override
public void parameterChanged(ProjParameterEvent evt)
	{ ExtraParameter p = (evt == null) ? null
			: (ExtraParameter)evt.getSource();
	// A null event re-reads the height parameter. Any source other than parameter 0 is rejected
	// with an exception.
	if (p == null)
		setHeight( ((DoubleParameter)getParameter(0)).getValue() );
	else
 	if (p == getParameter(0)) setHeight( ((DoubleParameter)p).getValue() );
	else throw new IllegalArgumentException("Unknown parameter");
	}

// -------------------------------------
// -- Set parameters
// -------------------------------------
/** Set height parameter, in degrees. */
public void setHeight(double h)
	{ height_ = h;
	autoscale();
	}

// --------------------------------------------------
// -- TRANSFORMATIONS
// --------------------------------------------------
/** Prepare scaling by setting the size factors. */
@Override
protected void prepareScaling()
	{ // height value is in degrees, we need half-height in 1/r
	// With the default 10°, halfHRad ≈ 0.08727 and yMaxOverR ≈ 0.08724. The width factor is twice
	// that, so the visible width in 1/r equals the full height.
	double halfHRad = toRadians(0.5*this.height_);
	double yMaxOverR = DEFAULT_K0 * halfHRad;
	this.setSizeFactors(2*yMaxOverR, yMaxOverR);
	}
	
@Override
protected void finishScaling()
	{ this.k0RS_ = DEFAULT_K0 * rS_;
	// Cached reciprocal so the inverse transforms multiply instead of divide. It must be
	// recomputed whenever rS_ changes.
	this.oneOverK0RS_ = 1/k0RS_;
	}


// --------------------------------------------------
// -- Methods to convert lon, lat values
// --------------------------------------------------
/** Convert to x, y values in output units from given longitude, latitude
  * (in degrees) */
@Override
public Point2D.Double transformLL2XYIgnoreMargins(double lon,double lat)
{ double latRad = toRadians(lat);
  double dlonRad = lonToLambdaRad(lon);
    
  double b = Math.cos(latRad)*Math.sin(dlonRad);
  // x below is atanh(b), which diverges as |b| approaches 1. At the 0.95 cutoff x ≈ 0.5*ln(39) ≈
  // 1.83, so points about 72° or more from the central meridian on the equator are dropped.
  if (Math.abs(b) >= 0.95) return null;  // clip points that are too close to
      // 90 degrees from the central longitude, avoiding numerical problems

  double x = 0.5*Math.log( (1+b)/(1-b));
  // The latitude term is measured from the center latitude, so the map center has y = 0.
  double y = Math.atan2(Math.tan(latRad), Math.cos(dlonRad)) - phiCRad_;

  x = outCenterX_ + x*k0RS_;
  // Screen y grows downward, hence the subtraction.
  y = outCenterY_ - y*k0RS_;
  return new Point2D.Double(x,y);
  }

/** Convert coordinates in display space to latitude and longitude
  * and return them as a new PointLL object. */
@Override
public PointLL transformXY2LL(double xx, double yy)
	{ double x = xx-outCenterX_;
	double y = outCenterY_-yy;
	if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_) return null;

	// Inverse of the forward y formula: d is the unrotated latitude term before phiCRad_ was
	// subtracted.
	double d = y*oneOverK0RS_ + phiCRad_;
	double xOverK0RS = x*oneOverK0RS_;
	
	double phiRad = Math.asin(Math.sin(d)/Math.cosh(xOverK0RS));
	double lambdaRad = Math.atan2(Math.sinh(xOverK0RS), Math.cos(d));

	double phi = toDegrees(phiRad);
	double lambda = toDegrees(lambdaRad);
	
	return new PointLL(lambdaC_+lambda, phi);
	}

// --------------------------------------------------
// -- Methods to set up inverse array
// --------------------------------------------------
/** Fill the inverse array, using the symmetry of the map.
  */
@Override
protected synchronized void calculateInverseArray()
{
	// Only columns ix >= 0 are computed, at pixel centers (+0.5). setBiSymmetricPoints fills the
	// mirrored columns.
	for (int iy=-yMax_; iy<yMax_; iy++) {
		double y = iy+0.5;
		double d = y*oneOverK0RS_ + phiCRad_;
		for (int ix=0; ix<xMax_; ix++)
		{
			double x = ix+0.5;
			double phiRad = Math.asin(Math.sin(d)/Math.cosh(x*oneOverK0RS_));
			double lambdaRad = Math.atan2(Math.sinh(x*oneOverK0RS_), Math.cos(d));
						
			setBiSymmetricPoints(ix, iy, toDegrees(lambdaRad), toDegrees(phiRad));
		}
	}
}

@Override
public double[] getBoundingRect()
{ 
	double wOver2 = 0.5*outWidth_;
	double hOver2 = 0.5*outHeight_;
	
	// Sentinels outside any valid latitude, so the first real sample replaces them.
	double tLat = -9999;		
	double bLat = 9999;
	double dlat;
	
	// Uses the margin-aware forward transform. A non-null result means that pole lies on the map.
	if (transformLL2XY(0, 90) != null) tLat = 90;
		// top pole is in map
	if (transformLL2XY(0, -90) != null) bLat = -90;
		// bottom pole is in map

	PointLL ll;

  /* Find the first visible rows from the top and from the bottom along the
     central column, and record their latitudes. */
	int upTop = 0;
	for (int j=0; j<hOver2; j++)
		{ ll = transformXY2LL(wOver2, j+0.5);
		if (ll == null) continue;
		dlat = ll.getLat();
		tLat = Math.max(tLat, dlat);
		bLat = Math.min(bLat, dlat);
		upTop = j;
		break;
		}
	int upBot = 0;
	for (int j=outHeight_-1; j>hOver2; j--)
		{ ll = transformXY2LL(wOver2, j+0.5);
		if (ll == null) continue;
		dlat = ll.getLat();
		tLat = Math.max(tLat, dlat);
		bLat = Math.min(bLat, dlat);
		upBot = j;
		break;
		}

  /* Now calculate the longitude half-range as 'dlon'. */
	double dlon = 0;

  /* If neither pole is visible, test points every 5 degrees on a circle
     around the map center and record the largest longitude difference. */
  if (tLat < 90 && bLat > -90)
  	{ double r = Math.abs(upTop-hOver2);
  	for (int i=5; i<90; i+=5)
  		{ double rCos = r * Math.cos(Math.toRadians(i));
  		double rSin = r * Math.sin(Math.toRadians(i));
  		PointLL ll1 = transformXY2LL(wOver2+rCos-1, hOver2+rSin-1);
  		PointLL ll2 = transformXY2LL(wOver2-rCos+1, hOver2-rSin+1);
  		double dlon1, dlon2;
  		
  		// The 1.1 factor pads the extent by 10%. When the point's longitude is below the center's,
  		// it is taken as wrapped past ±180 and measured eastward. For example, center 170 and
  		// point -175 give 1.1*|170-185| = 16.5.
  		if (ll1 == null) dlon1 = 0;
  		else
  		if (lambdaC_ > ll1.getLon())
  			dlon1 = 1.1*Math.abs(lambdaC_ - (ll1.getLon()+360));
  		else
  			dlon1 = 1.1*Math.abs(lambdaC_ - ll1.getLon());
  			
  		// Mirror of the wrap above for points west of center. For example, center -170 and point
  		// 175 use 175-360 = -185, giving 16.5.
  		if (ll2 == null) dlon2 = 0;
  		else
  		if (lambdaC_ < ll2.getLon())
  			dlon2 = 1.1*Math.abs(lambdaC_ - (ll2.getLon()-360));
  		else
   			dlon2 = 1.1*Math.abs(lambdaC_ - ll2.getLon());
  		dlon = Math.max(Math.max(dlon, dlon1), dlon2); 
  		}
  	}
  
  /* Walk right from the center along the top and bottom visible rows,
     updating the latitude and longitude extents. */
	for (int i=0; i<wOver2; i++)
		{ PointLL ll1 = transformXY2LL(wOver2+i, upTop+0.5);
		PointLL ll2 = transformXY2LL(wOver2+i, upBot+0.5);
		if (ll1 == null && ll2 == null) break;
		double dlon1, dlon2;
		if (ll1 == null) dlon1 = 0;
		else
			{ dlat = ll1.getLat();
			tLat = Math.max(tLat, dlat);
			bLat = Math.min(bLat, dlat);
			// Same wrap handling as above, but padded only 1% along the top and bottom rows.
			if (lambdaC_ > ll1.getLon())
				dlon1 = 1.01*Math.abs(lambdaC_ - (ll1.getLon()+360));
			else
				dlon1 = 1.01*Math.abs(lambdaC_ - ll1.getLon());
			}
		if (ll2 == null) dlon2 = 0;
		else
			{ dlat = ll2.getLat();
			tLat = Math.max(tLat, dlat);
			bLat = Math.min(bLat, dlat);
			if (lambdaC_ > ll2.getLon())
				dlon2 = 1.01*Math.abs(lambdaC_ - (ll2.getLon()+360));
			else
				dlon2 = 1.01*Math.abs(lambdaC_ - ll2.getLon());
			}
		dlon = Math.max(Math.max(dlon, dlon1), dlon2);
		}

/* Latitude extent relative to the center latitude. */
	double dlatmax = Math.abs(phiC_-tLat);
	double dlatmin = Math.abs(phiC_-bLat);
	dlat = Math.max(dlatmax, dlatmin);
	double llTop = Math.min(90, tLat);
	double llBottom = Math.max(-90, bLat);

  /* If a pole is near the map or the range is too wide, use the full
     longitude range; otherwise scan the left visible column. */
  if (tLat > 89.5 || bLat < -89.5 || dlon > 180)
  	dlon = 180;
  else
  	{ dlon = Math.max(dlon, dlat);

  int i1 = 0;
  for (int i=0; i<wOver2; i++) {
  	ll = transformXY2LL(i, hOver2);
		if (ll == null) continue;
		double dlon1;
  	if (lambdaC_ < ll.getLon())
			dlon1 = 1.1*Math.abs(lambdaC_ - (ll.getLon()-360));
		else
			dlon1 = 1.1*Math.abs(lambdaC_ - ll.getLon());
  	dlon = Math.max(dlon, dlon1);
  	i1 = i;
  	break;
  }
  
	for (int j=0; j<hOver2; j++)
		{ PointLL ll1 = transformXY2LL(i1, hOver2-j+0.5);
		PointLL ll2 = transformXY2LL(i1, hOver2+j+0.5);
		if (ll1 == null && ll2 == null) break;
		double dlon1, dlon2;
  	if (ll1 == null) dlon1 = 0;
		else if (lambdaC_ < ll1.getLon()) 
			dlon1 = 1.1*Math.abs(lambdaC_ - (ll1.getLon()-360));
		else
			dlon1 = 1.1*Math.abs(lambdaC_ - ll1.getLon());
		if (ll2 == null) dlon2 = 0;
		else
		if (lambdaC_ < ll2.getLon())
			dlon2 = 1.1*Math.abs(lambdaC_ - (ll2.getLon()-360));
		else
			dlon2 = 1.1*Math.abs(lambdaC_ - ll2.getLon());
		dlon = Math.max(Math.max(dlon, dlon1), dlon2);
		}
  	}

	/* set longitudes */
	
	double llLeft = lambdaC_ - dlon;
	double llRight = lambdaC_ + dlon;
	
	// A span over 300° is treated as the whole globe. Otherwise a left edge below -180 is shifted
	// up by 360, which can leave llRight above 180.
	if (llRight - llLeft > 300){
		llLeft = -180;
		llRight = 180;
	}
	else if (llLeft < -180)
		{ llLeft += 360;
		llRight += 360;
		}
		
	// Order is left, top, right, bottom, in degrees.
	return new double[]{llLeft, llTop, llRight, llBottom};
}

/** Draw lines at edges of map.
  */
@Override
protected void drawBorderLines(Graphics2D g2d)
	{ Stroke xstroke = g2d.getStroke();
	// Square caps and miter joins keep the rectangle corners closed. The caller's stroke is
	// restored after drawing.
	if (xstroke instanceof BasicStroke)
		{ BasicStroke bstroke = (BasicStroke)xstroke;
		if (bstroke.getLineJoin() != BasicStroke.JOIN_MITER
			|| bstroke.getEndCap() != BasicStroke.CAP_SQUARE)
			g2d.setStroke(new BasicStroke(
				bstroke.getLineWidth(), BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER));
		}
	Path2D.Double path = new Path2D.Double();
	path.moveTo(outCenterX_-xMax_, outCenterY_-yMax_);
	path.lineTo(outCenterX_-xMax_, outCenterY_+yMax_);
	path.lineTo(outCenterX_+xMax_, outCenterY_+yMax_);
	path.lineTo(outCenterX_+xMax_, outCenterY_-yMax_);
	path.closePath();
	g2d.draw(path);
	g2d.setStroke(xstroke);
	}

}
