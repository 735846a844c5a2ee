/*
 * Sets up a modified-stereographic map of a fixed region. It passes LAMBDA0, PHI1, the shift
 * offsets and the A/B coefficient tables to the superclass, which does the projection math. This
 * class only limits the map. isWithinBounds accepts points inside a stepped outline between 15°
 * and 75° latitude that crosses the 180° meridian. getBoundingRect returns a box around that
 * outline. drawBorderLines traces it by projecting BORDER_SEGMENTS into Bezier curves on each
 * draw.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.Bezier;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Snyder's GS50 projection for the 50 United States: a modified stereographic projection
 * defined by 10 pairs of A,B polynomial coefficients.
 */
public class SnyderGS50 extends ModifiedStereographicProjection {
	public static final String PROJECTION_NAME = "Snyder GS50";
	private final static double WIDTH_FACTOR = 0.9757624759866018;
	private final static double HEIGHT_FACTOR = 0.6376693045070022;
	private final static double LAMBDA0 = -120.0;
	private final static double PHI1 = 45.0;
	private final static double XSHIFT = 0.02324157951940409;
	private final static double YSHIFT = -0.08330131808400791;
	private final static int M = 10;

	private final static double A1 = 0.984299;
	private final static double A2 = 0.0211642;
	private final static double A3 = -0.1036018;
	private final static double A4 = -0.0329095;
	private final static double A5 = 0.0499471;
	private final static double A6 = 0.026046;
	private final static double A7 = 0.0007388;
	private final static double A8 = 0.0075848;
	private final static double A9 = -0.0216473;
	private final static double A10 = -0.0225161;
	
	private final static double B1 = 0;
	private final static double B2 = 0.0037608;
	private final static double B3 = -0.0575102;
	private final static double B4 = -0.0320119;
	private final static double B5 = 0.1223335;
	private final static double B6 = 0.0899805;
	private final static double B7 = -0.1435792;
	private final static double B8 = -0.1334108;
	private final static double B9 = 0.0776645;
	private final static double B10 = 0.0853673;
	
	/**
	 * Slot 0 is padding so A1..A10 and B1..B10 sit at indices 1..10.
	 */
	private final static double[] CAP_A = {0, A1,A2,A3,A4,A5,A6,A7,A8,A9,A10};
	private final static double[] CAP_B = {0, B1,B2,B3,B4,B5,B6,B7,B8,B9,B10};
	
	public SnyderGS50(int width, int height) {
		this(width,height,0,0);
	}

	public SnyderGS50(Dimension size, Dimension margin) {
		this(size.width,size.height,margin.width,margin.height);
	}
		
	public SnyderGS50(int width, int height, int xmargin, int ymargin) {
		super(PROJECTION_NAME, 512, width, height, xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR, LAMBDA0, PHI1, XSHIFT, YSHIFT, CAP_A,CAP_B);
	}
	
	private Bezier[] borderCurves_;
	
	@Override
	protected void drawBorderLines(Graphics2D g2d) {
		// The curves are rebuilt on every draw, so they follow the current transform. Entries left
		// null had fewer than two projectable points.
		makeBorderBezier();
		for (int i=0; i<borderCurves_.length; i++) {
			if (borderCurves_[i] == null) {
				continue;
			}
			borderCurves_[i].paint(g2d);
		}
	}
	
	// each row: lon1, lon2, lat1, lat2
	private final static double[][] BORDER_SEGMENTS = new double[][]{
			{170,170, 25,75},
			{170,295, 75,75},
			{-65,-65, 75,70},
			{-65,-60, 70,70},
			{-60,-60, 70,65},
			{-60,-55, 65,65},
			{-55,-55, 65,60},
			{-55,-50, 60,60},
			{-50,-50, 60,40},
			{-50,-55, 40,40},
			{-55,-55, 40,30},
			{-55,-65, 30,30},
			{-65,-65, 30,15},
			{-65,-180, 15,15},
			{180,180, 15,25},
			{180,170, 25,25}
	};
	
	private void makeBorderBezier() {
		borderCurves_ = new Bezier[BORDER_SEGMENTS.length];
		for (int i=0; i<BORDER_SEGMENTS.length; i++) {
			double lon1 = BORDER_SEGMENTS[i][0];
			double lon2 = BORDER_SEGMENTS[i][1];
			double lat1 = BORDER_SEGMENTS[i][2];
			double lat2 = BORDER_SEGMENTS[i][3];
			if (lon1 == lon2) {
				ArrayList<Point2D.Double> alist = new ArrayList<Point2D.Double>(100);
				// Meridian segments are sampled once per degree of latitude. For example,
				// {170,170,25,75} gives np=50 and dlat=1, so 51 points.
				int np = (int)Math.abs(lat2-lat1);
				double dlat = (lat2-lat1)/np;
				for (int j=0; j<=np; j++) {
					double lat = lat1+dlat*j;
					Point2D.Double dot = transformLL2XY(lon1, lat);
					// Points that transformLL2XY cannot place are skipped rather than ending the
					// curve.
					if (dot != null) {
						alist.add(new Point2D.Double(dot.x, dot.y));
					}
				}
				if (alist.size() > 1) borderCurves_[i] = new Bezier(false, alist);
			} else {
				ArrayList<Point2D.Double> alist = new ArrayList<Point2D.Double>(100);
				// Parallel segments use lat1 only; every such row in the table has lat1 equal to
				// lat2. For example, {-65,-180,15,15} gives np=115 and dlon=-1, stepping westward.
				int np = (int)Math.abs(lon2-lon1);
				double dlon = (lon2-lon1)/np;
				for (int j=0; j<=np; j++) {
					double lon = lon1+dlon*j;
					Point2D.Double dot = transformLL2XY(lon, lat1);
					if (dot != null) {
						alist.add(new Point2D.Double(dot.x, dot.y));
					}
				}
				if (alist.size() > 1) borderCurves_[i] = new Bezier(false, alist);
			}
		}
	}

	@Override
	public boolean isWithinBounds(double lon, double lat) {
		// Longitude is normalized to ±180, so the region east of 170° and west of -50° wraps
		// across the 180° meridian.
		double xlon = normalizeLon180(lon);
		
		if (lat > 75) {
			return false;
		}
		
		if (lat < 15) {
			return false;
		}
		
		if ((xlon > -50) && (xlon < 170)) {
			return false;
		}

		// East of 0 only the strip from 170 to 180 remains. It starts at 25°, matching segments
		// {180,180,15,25} and {180,170,25,25}.
		if ((xlon > 0) && (lat < 25)) {
			return false;
		}

		// after here, we are in western hemisphere
		if (xlon > 0) {
			return true;
		}
		
		// The remaining tests carve the stepped eastern edge. For example, lon -70, lat 20 passes
		// every test, while lon -52, lat 62 fails here.
		if ((xlon > -55) && (lat > 60)) {
			return false;
		}

		if ((xlon > -55) && (lat < 40)) {
			return false;
		}

		if ((xlon > -60) && (lat > 65)) {
			return false;
		}

		if ((xlon > -65) && (lat < 30)) {
			return false;
		}

		if ((xlon > -65) && (lat > 70)) {
			return false;
		}

		return true;
	}

	@Override
	public double[] getBoundingRect() {
		// -190 is 170°E written west of -180, so the box spans the 180° meridian. The values match
		// the outline's extremes: -50 and 170°E in longitude, 15 and 75 in latitude.
		return new double[]{-190,75,-50,15};
	}
}
