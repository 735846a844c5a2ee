/*
 * Maps between longitude/latitude and output pixels for a family of projections, and renders a
 * whole-globe lon-lat image, the border, the grid and outline overlays through them. Subclasses
 * supply the forward transform, the inverse transform and calculateInverseArray. The base class
 * owns scaling (autoscale derives rS_ from the window and the map's size in radii), centering, and
 * a per-pixel lookup table held in invArray_, invArrayLon_ and invArrayLat_. A change of size,
 * zoom, center or source dimensions marks that table stale, and paintMap rebuilds it before
 * copying source pixels through it. The drawing methods restore the stroke, colour and clip they
 * change.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.Bezier;
import gov.nasa.giss.map.overlay.OutlineArea;
import gov.nasa.giss.map.overlay.OutlineOverlay;
import gov.nasa.giss.map.overlay.OutlineSegment;
import gov.nasa.giss.math.PointLL;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
	Base class of the map projections. It transforms longitude and latitude 
	to pixels of an output image and back, and draws a whole-globe lon-lat 
	source image, the border, the grid and outline overlays in the projection.
	<p>
	The output image is outWidth_ by outHeight_ pixels; the margins (insets) 
	are left out of the window, a rectangle of 2*xMax_ by 2*yMax_ pixels 
	centered on (outCenterX_, outCenterY_). The map itself extends xmRS_ and 
	ymRS_ pixels from that center, where rS_ is the number of pixels per 
	radius of the sphere.
*/
public abstract class AbstractProjection implements ProjParameterListener
{
	/** property bit of pseudocylindric projections */
	public static final int PSEUDOCYLINDRIC = 0x4;
	/** property bit of projections whose center latitude can be set */
	public static final int RECENTERABLE_LAT = 0x20000;
	/** property bit of interrupted projections */
	public static final int INTERRUPTED = 0x80000;
	
	/**
	 * Prints up to two decimals with no trailing zeros: 30 prints as "30" and 22.5 as "22.5".
	 */
	private static final DecimalFormat LABEL_FORMAT = new DecimalFormat("0.##");
	
	private String name_;
	private int properties_;
	private int xmargin_;
	private int ymargin_;
	/**
	 * Map half-extents in sphere radii; autoscale divides the window half-size by these to get
	 * pixels per radius.
	 */
	private double xMaxOverR_;
	private double yMaxOverR_;
	/**
	 * Multiplies the fitted scale; above 1 the map outgrows the window, and clipToWindow keeps it
	 * out of the margins.
	 */
	private double zoom_ = 1.0;
	
	/** central longitude and latitude, in degrees, and the latitude in radians */
	protected double lambdaC_;
	protected double phiC_;
	protected double phiCRad_;
	
	/** output size, margins included, and its center */
	protected int outWidth_;
	protected int outHeight_;
	protected int outCenterX_;
	protected int outCenterY_;
	
	/** pixels per radius and its inverse */
	protected double rS_ = 1.0;
	protected double oneOverRS_ = 1.0;
	
	/** half width and half height of the map, in pixels */
	protected double xmRS_;
	protected double ymRS_;
	
	/** half width and half height of the window inside the margins, in pixels */
	protected int xMax_;
	protected int yMax_;
	
	/** 
		For each output pixel, row by row: the index of its source pixel or -1, 
		and its longitude in [0,360) and latitude, or NaN off the map.
	*/
	protected int[] invArray_;
	protected double[] invArrayLon_;
	protected double[] invArrayLat_;
	
	/** size and pixels of the source image */
	protected int srcWidth_;
	protected int srcHeight_;
	private int[] srcPixels_;
	
	/** true when the inverse arrays must be computed again */
	private boolean invStale_ = true;
	
	/**
	 * Parameters registered through addParameter; this projection also listens to each of them.
	 */
	private ArrayList<ExtraParameter> parameters_ = new ArrayList<ExtraParameter>();
	
	private Color background_ = Color.WHITE;
	private Color borderColor_ = Color.BLACK;
	private BasicStroke borderStroke_ = new BasicStroke(1.0f);
	private Color gridColor_ = Color.GRAY;
	private BasicStroke gridStroke_ = new BasicStroke(0.5f);
	/**
	 * Grid spacings in degrees; a value of 0 or less makes drawGrid skip that family of lines.
	 */
	private double lonGridSpacing_ = 30.0;
	private double latGridSpacing_ = 30.0;
	private boolean gridLabeled_;
	private Color pathColor_ = Color.BLACK;
	/**
	 * Extra polyline that drawOverlay draws after the overlay segments; null draws nothing.
	 */
	private PointLL[] pathPoints_;
	
	
	/**
		@param name	the projection name
		@param properties	the property bits
		@param width	output width in pixels, margins included
		@param height	output height in pixels, margins included
		@param xmargin	left and right margin
		@param ymargin	top and bottom margin
		@param xMaxOverR	half width of the map in radii of the sphere
		@param yMaxOverR	half height of the map in radii of the sphere
	*/
	public AbstractProjection(String name, int properties, int width, int height, 
			int xmargin, int ymargin, double xMaxOverR, double yMaxOverR)
	{
		name_ = name;
		properties_ = properties;
		outWidth_ = width;
		outHeight_ = height;
		xmargin_ = xmargin;
		ymargin_ = ymargin;
		xMaxOverR_ = xMaxOverR;
		yMaxOverR_ = yMaxOverR;
		// Both calls reach subclass overrides whose fields are not yet initialized.
		setCenter(0.0, 0.0);
		autoscale();
	}
	
	
	protected static double toRadians(double deg)
	{
		return Math.toRadians(deg);
	}
	
	
	protected static double toDegrees(double rad)
	{
		return Math.toDegrees(rad);
	}
	
	
	public String getName()
	{
		return name_;
	}
	
	
	public boolean isPseudocylindric()
	{
		return (properties_ & PSEUDOCYLINDRIC) != 0;
	}
	
	
	public boolean isInterrupted()
	{
		return (properties_ & INTERRUPTED) != 0;
	}
	
	
	public boolean isRecenterableLon()
	{
		return true;
	}
	
	
	public boolean isRecenterableLat()
	{
		return (properties_ & RECENTERABLE_LAT) != 0;
	}
	
	
	/**
		@return	true if drawGrid can label the meridians and parallels
	*/
	public boolean canLabelGrid()
	{
		return false;
	}
	
	
	/**
		@return	true if the point belongs to the map; all points do unless a 
				projection is regional
	*/
	public boolean isWithinBounds(double lon, double lat)
	{
		return true;
	}
	
	
	/**
		@return	{west, north, east, south} bounds of the map, in degrees
	*/
	public double[] getBoundingRect()
	{
		return new double[] { -180.0, 90.0, 180.0, -90.0 };
	}
	
	
	// ------------------------------------------------------------------------
	// Scaling
	// ------------------------------------------------------------------------
	
	/**
		Set the half width and half height of the map, in radii, for the 
		scaling in progress. Called from prepareScaling.
	*/
	protected void setSizeFactors(double xMaxOverR, double yMaxOverR)
	{
		xMaxOverR_ = xMaxOverR;
		yMaxOverR_ = yMaxOverR;
	}
	
	
	/** Hook called first by autoscale, e.g. to call setSizeFactors. */
	protected void prepareScaling()
	{
	}
	
	
	/** Hook called last by autoscale, to cache values that depend on the scale. */
	protected void finishScaling()
	{
	}
	
	
	/**
		Fit the map into the window (times the zoom) and recompute the scale.
	*/
	public synchronized void autoscale()
	{
		// Runs first so that a subclass can update the size factors through setSizeFactors before
		// they feed the scale below.
		prepareScaling();
		Insets ins = getInsets();
		// Integer halves of the window inside the margins; an odd width drops the extra pixel, so
		// 801 wide with no margins gives xMax_ 400.
		xMax_ = (outWidth_ - ins.left - ins.right) / 2;
		yMax_ = (outHeight_ - ins.top - ins.bottom) / 2;
		// The center is taken from the full output, so equal margins on both sides keep it in the
		// middle of the window.
		outCenterX_ = outWidth_ / 2;
		outCenterY_ = outHeight_ / 2;
		// Fits the tighter dimension: an 800x400 window for a map of π by π/2 radii gives
		// min(400/π, 200/(π/2)) ≈ 127.3 pixels per radius.
		double scale = Math.min(xMax_ / xMaxOverR_, yMax_ / yMaxOverR_);
		// The size factors may still be 0 while a subclass is being constructed.
		if (!(scale > 0.0) || Double.isInfinite(scale))
		{
			scale = 1.0;
		}
		// Zoom is applied after fitting, so zoom 2 doubles every pixel distance from the center.
		rS_ = zoom_ * scale;
		oneOverRS_ = 1.0 / rS_;
		xmRS_ = xMaxOverR_ * rS_;
		ymRS_ = yMaxOverR_ * rS_;
		// Runs after rS_, oneOverRS_, xmRS_ and ymRS_ hold their new values, so anything a
		// subclass caches here sees the new scale.
		finishScaling();
		// Any rescale invalidates the per-pixel table; paintMap rebuilds it on its next call.
		invStale_ = true;
	}
	
	
	public Insets getInsets()
	{
		// Insets take top, left, bottom, right, so ymargin_ pads the top and bottom and xmargin_
		// the left and right.
		return new Insets(ymargin_, xmargin_, ymargin_, xmargin_);
	}
	
	
	/**
		Set the output size and margins, in pixels, and rescale.
	*/
	public void setSize(int width, int height, int xmargin, int ymargin)
	{
		outWidth_ = width;
		outHeight_ = height;
		xmargin_ = xmargin;
		ymargin_ = ymargin;
		autoscale();
	}
	
	
	public double getZoom()
	{
		return zoom_;
	}
	
	
	/**
		Set the zoom factor (1 fits the map into the window) and rescale.
	*/
	public void setZoom(double zoom)
	{
		zoom_ = zoom;
		autoscale();
	}
	
	
	/**
		Set the center of the map. The latitude is kept at 0 unless the 
		projection can be recentered in latitude.
	*/
	public void setCenter(double lon, double lat)
	{
		// Stored in [-180, 180), so 190 becomes -170.
		lambdaC_ = normalizeLon180(lon);
		// Projections that cannot be recentered in latitude ignore the requested latitude; the
		// others clamp it, so 95 becomes 90.
		phiC_ = isRecenterableLat() ? Math.max(-90.0, Math.min(90.0, lat)) : 0.0;
		phiCRad_ = toRadians(phiC_);
		// Only marks the table stale and does not rescale, because the scale does not depend on
		// the center.
		invStale_ = true;
	}
	
	
	public void setCenter(PointLL center)
	{
		setCenter(center.getLon(), center.getLat());
	}
	
	
	public PointLL getCenter()
	{
		return new PointLL(lambdaC_, phiC_);
	}
	
	
	// ------------------------------------------------------------------------
	// Transforms
	// ------------------------------------------------------------------------
	
	/**
		@return	the output pixel of (lon, lat), which may lie outside the window, 
				or null if the latitude is out of range
	*/
	public abstract Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat);
	
	
	/**
		@return	lon and lat of the output pixel (x, y), or null if it is off the map
	*/
	public abstract PointLL transformXY2LL(double x, double y);
	
	
	/**
		Fill invArray_, invArrayLon_ and invArrayLat_, which arrive filled 
		with -1 and NaN.
	*/
	protected abstract void calculateInverseArray();
	
	
	/**
		@return	the output pixel of (lon, lat), or null if it is not on the map 
				or lies outside the window
	*/
	public Point2D.Double transformLL2XY(double lon, double lat)
	{
		// Regional projections reject points outside their region before any projection math is
		// done.
		if (!isWithinBounds(lon, lat))
		{
			return null;
		}
		Point2D.Double p = transformLL2XYIgnoreMargins(lon, lat);
		// A little slack keeps map edges that touch the window on the map.
		if (p == null || !(Math.abs(p.x - outCenterX_) <= xMax_ + 1e-6) 
				|| !(Math.abs(p.y - outCenterY_) <= yMax_ + 1e-6))
		{
			// Also reached when a coordinate is NaN, because the negated comparisons treat NaN as
			// outside.
			return null;
		}
		return p;
	}
	
	
	/**
		@return	lon - lambdaC_ in radians, within [-PI, PI]; lambdaC_ + 180 
				gives PI and lambdaC_ - 180 gives -PI
	*/
	protected double lonToLambdaRad(double lon)
	{
		double dlon = lon - lambdaC_;
		// Only out-of-range offsets are wrapped, so exactly ±180 keep their sign. For example,
		// lambdaC_ 0 and lon 200 give floor(380/360)=1 and dlon -160.
		if (dlon > 180.0 || dlon < -180.0)
		{
			dlon -= 360.0 * Math.floor((dlon + 180.0) / 360.0);
		}
		return toRadians(dlon);
	}
	
	
	/** @return	lon in [-180, 180) */
	protected double normalizeLon180(double lon)
	{
		// Shifts by whole turns into [-180, 180); for example, 540 gives floor(720/360)=2 and
		// 540-720=-180.
		double nlon = lon - 360.0 * Math.floor((lon + 180.0) / 360.0);
		// Floating-point rounding can leave exactly 180 after the subtraction, and this folds it
		// to -180.
		return (nlon >= 180.0) ? nlon - 360.0 : nlon;
	}
	
	
	/** @return	lon in [0, 360) */
	protected double normalizeLon360(double lon)
	{
		// For example, -30 gives floor(-30/360)=-1, so -30+360=330.
		double nlon = lon - 360.0 * Math.floor(lon / 360.0);
		return (nlon >= 360.0) ? nlon - 360.0 : nlon;
	}
	
	
	// ------------------------------------------------------------------------
	// Source image and inverse arrays
	// ------------------------------------------------------------------------
	
	/**
		Set the source image, a whole-globe lon-lat grid whose left edge is at 
		-180 and top edge at 90. The pixels are copied.
	*/
	public synchronized void setSource(BufferedImage img)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		// Copies the whole image as packed ARGB ints with a row stride of w, so pixel (x, y) is at
		// y*w+x, the index setInverseCell builds.
		srcPixels_ = img.getRGB(0, 0, w, h, null, 0, w);
		// Only a change of dimensions invalidates the table, because it stores source indices
		// rather than colours; an image of the same size reuses it.
		if (w != srcWidth_ || h != srcHeight_)
		{
			srcWidth_ = w;
			srcHeight_ = h;
			invStale_ = true;
		}
	}
	
	
	/**
		@return	the source column of a longitude, or -1 if there is none
	*/
	protected int getSrcPixelX(double lon)
	{
		if (srcWidth_ <= 0 || Double.isNaN(lon))
		{
			return -1;
		}
		// Adding 180 puts column 0 at the -180 edge; with 360 columns, lon -90 maps to 90*360/360,
		// which is column 90.
		int ix = (int) (normalizeLon360(lon + 180.0) * srcWidth_ / 360.0);
		// Clamps a result that rounding pushes onto srcWidth_.
		return Math.min(ix, srcWidth_ - 1);
	}
	
	
	/**
		@return	the source row of a latitude (row 0 at the north), or -1 if there 
				is none
	*/
	protected int getSrcPixelY(double lat)
	{
		// The negated range test also rejects NaN.
		if (srcHeight_ <= 0 || !(lat >= -90.0 && lat <= 90.0))
		{
			return -1;
		}
		// With 180 rows, lat 90 maps to row 0 and lat -90 to 180, which the next line clamps to
		// 179.
		int iy = (int) ((90.0 - lat) * srcHeight_ / 180.0);
		return Math.min(iy, srcHeight_ - 1);
	}
	
	
	/**
		Set one cell of the inverse arrays, skipping cells off the output.
	*/
	void setInverseCell(int row, int col, double lon, double lat)
	{
		// Symmetric fills can mirror points past the output edges, so cells out of range are
		// dropped rather than indexed.
		if (row < 0 || row >= outHeight_ || col < 0 || col >= outWidth_)
		{
			return;
		}
		int index = row * outWidth_ + col;
		// Longitudes are stored in [0, 360) whatever range the caller passed.
		invArrayLon_[index] = normalizeLon360(lon);
		invArrayLat_[index] = lat;
		int srcY = getSrcPixelY(lat);
		int srcX = getSrcPixelX(lon);
		// A cell with a lon/lat but no source pixel keeps -1, and paintMap paints it in the
		// background colour.
		if (srcY > -1 && srcX > -1)
		{
			invArray_[index] = srcY * srcWidth_ + srcX;
		}
	}
	
	
	private synchronized void updateInverseArrays()
	{
		// Math.max guards against a negative product from negative sizes.
		int size = Math.max(0, outWidth_ * outHeight_);
		// The table is reused while nothing has marked it stale and the output size still matches.
		if (!invStale_ && invArray_ != null && invArray_.length == size)
		{
			return;
		}
		invArray_ = new int[size];
		invArrayLon_ = new double[size];
		invArrayLat_ = new double[size];
		// The pre-fill lets calculateInverseArray write only the cells on the map; untouched cells
		// keep a NaN latitude and count as off the map.
		Arrays.fill(invArray_, -1);
		Arrays.fill(invArrayLon_, Double.NaN);
		Arrays.fill(invArrayLat_, Double.NaN);
		calculateInverseArray();
		// Cleared only after the table has been fully rebuilt.
		invStale_ = false;
	}
	
	
	/**
		Draw the source image in the projection, with its top left corner at 
		(0,0). Map pixels with no source pixel get the background color; pixels 
		off the map are left alone.
	*/
	public synchronized void paintMap(Graphics2D g2d)
	{
		if (outWidth_ <= 0 || outHeight_ <= 0)
		{
			return;
		}
		updateInverseArrays();
		// Starts all zero, which in ARGB is fully transparent, so off-map pixels leave what is
		// already drawn underneath.
		int[] pixels = new int[invArray_.length];
		int bg = background_.getRGB();
		for (int i = 0; i < pixels.length; i++)
		{
			// The upper-bound check keeps an index outside the current source array from being
			// read.
			if (invArray_[i] > -1 && invArray_[i] < srcPixels_.length)
			{
				pixels[i] = srcPixels_[invArray_[i]];
			}
			else if (!Double.isNaN(invArrayLat_[i]))
			{
				pixels[i] = bg;
			}
		}
		BufferedImage img = new BufferedImage(outWidth_, outHeight_, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, outWidth_, outHeight_, pixels, 0, outWidth_);
		g2d.drawImage(img, 0, 0, null);
	}
	
	
	// ------------------------------------------------------------------------
	// Border, grid and overlays
	// ------------------------------------------------------------------------
	
	/** Draw the outline of the map with the current stroke and color. */
	protected abstract void drawBorderLines(Graphics2D g2d);
	
	
	/** Draw the outline of the map with the border stroke and color. */
	public void drawBorder(Graphics2D g2d)
	{
		Stroke ostroke = g2d.getStroke();
		Color ocolor = g2d.getColor();
		// Clips before changing anything else so that the saved clip is the caller's, which is
		// restored at the end.
		Shape oclip = clipToWindow(g2d);
		g2d.setStroke(borderStroke_);
		g2d.setColor(borderColor_);
		drawBorderLines(g2d);
		g2d.setStroke(ostroke);
		g2d.setColor(ocolor);
		g2d.setClip(oclip);
	}
	
	
	/**
		Clip to the window, with room for the stroke, so that a zoomed map 
		draws nothing in the margins.
		
		@return	the former clip
	*/
	private Shape clipToWindow(Graphics2D g2d)
	{
		Shape oclip = g2d.getClip();
		// Two extra pixels on each side leave room for a stroke drawn on the window edge.
		g2d.clip(new Rectangle2D.Double(outCenterX_ - xMax_ - 2, outCenterY_ - yMax_ - 2, 
				2 * xMax_ + 4, 2 * yMax_ + 4));
		return oclip;
	}
	
	
	/** Draw the meridians and parallels with the grid stroke and color. */
	public void drawGrid(Graphics2D g2d)
	{
		drawGrid(g2d, gridStroke_, gridColor_);
	}
	
	
	/**
		Draw the meridians and parallels at the grid spacings, labeled if the 
		grid is labeled and the projection can label it.
	*/
	public void drawGrid(Graphics2D g2d, BasicStroke stroke, Color color)
	{
		Stroke ostroke = g2d.getStroke();
		Color ocolor = g2d.getColor();
		Shape oclip = clipToWindow(g2d);
		g2d.setStroke(stroke);
		g2d.setColor(color);
		// Labels are passed only when they are requested and the subclass supports them; the base
		// drawMeridian and drawParallel ignore them.
		boolean labeled = gridLabeled_ && canLabelGrid();
		if (lonGridSpacing_ > 0.0)
		{
			// meridians strictly between the two edges lambdaC_ - 180 and lambdaC_ + 180
			double lon0 = (Math.floor((lambdaC_ - 180.0) / lonGridSpacing_) + 1) * lonGridSpacing_;
			// With lambdaC_ 0 and spacing 30, lon0 = (floor(-6)+1)*30 = -150, and the loop stops
			// before 180, so meridians -150 to 150 are drawn and the ±180 edges are not.
			for (int i = 0; lon0 + i * lonGridSpacing_ < lambdaC_ + 180.0; i++)
			{
				double lon = lon0 + i * lonGridSpacing_;
				double nlon = normalizeLon180(lon);
				// 0 and -180 get no hemisphere letter; a meridian at 180 normalizes to -180 and
				// prints as 180°.
				String label = (nlon == 0.0 || nlon == -180.0) ? LABEL_FORMAT.format(Math.abs(nlon)) + "\u00b0"
						: LABEL_FORMAT.format(Math.abs(nlon)) + (nlon > 0 ? "\u00b0E" : "\u00b0W");
				drawMeridian(g2d, lon, labeled ? label : null);
			}
		}
		if (latGridSpacing_ > 0.0)
		{
			// Starts at the first multiple of the spacing at or above -90; spacing 30 gives i from
			// -3, so latitudes -60 to 60 are drawn.
			for (int i = (int) Math.ceil(-90.0 / latGridSpacing_); i * latGridSpacing_ < 90.0; i++)
			{
				double lat = i * latGridSpacing_;
				// The south pole is skipped here, and the loop condition excludes the north pole.
				if (lat <= -90.0)
				{
					continue;
				}
				String label = LABEL_FORMAT.format(Math.abs(lat)) + (lat > 0 ? "\u00b0N" : (lat < 0 ? "\u00b0S" : "\u00b0"));
				drawParallel(g2d, lat, labeled ? label : null);
			}
		}
		g2d.setStroke(ostroke);
		g2d.setColor(ocolor);
		g2d.setClip(oclip);
	}
	
	
	/** Draw one meridian from pole to pole; the label is not drawn here. */
	protected void drawMeridian(Graphics2D g2d, double lon, String label)
	{
		// 361 points, 0.5 degrees apart, from -90 to 90 inclusive.
		PointLL[] pts = new PointLL[361];
		for (int j = 0; j < pts.length; j++)
		{
			pts[j] = new PointLL(lon, -90.0 + 0.5 * j);
		}
		drawLLPath(g2d, pts, false);
	}
	
	
	/** Draw one parallel across the map; the label is not drawn here. */
	protected void drawParallel(Graphics2D g2d, double lat, String label)
	{
		PointLL[] pts = new PointLL[721];
		for (int j = 0; j < pts.length; j++)
		{
			// 721 points from one map edge to the other, pulled in by 1e-05 degrees at each end so
			// neither endpoint sits exactly on the ±180 seam.
			pts[j] = new PointLL(lambdaC_ - 180.0 + 1e-05 + j * (360.0 - 2e-05) / 720, lat);
		}
		drawLLPath(g2d, pts, false);
	}
	
	
	/**
		Draw the segments of an outline overlay, then any path points, in the 
		path color.
	*/
	public void drawOverlay(Graphics2D g2d, OutlineOverlay overlay)
	{
		Color ocolor = g2d.getColor();
		g2d.setColor(pathColor_);
		// Each segment is drawn either as a polyline or as dots, as its isPoints flag chooses.
		for (OutlineArea area : overlay.getAreas())
		{
			for (OutlineSegment segment : area.getSegments())
			{
				drawLLPath(g2d, segment.getPoints(), segment.isPoints());
			}
		}
		if (pathPoints_ != null)
		{
			drawLLPath(g2d, pathPoints_, false);
		}
		g2d.setColor(ocolor);
	}
	
	
	/**
		Draw a polyline through projected points, or a dot at each one. The line 
		breaks at points off the map and where it jumps across the map.
	*/
	private void drawLLPath(Graphics2D g2d, PointLL[] pts, boolean dots)
	{
		// A step longer than a quarter of the larger map half-size is taken as a jump across the
		// map and starts a new subpath; xmRS_ 400 gives 100 pixels.
		double maxJump = 0.25 * Math.max(xmRS_, ymRS_);
		Path2D.Double path = new Path2D.Double();
		Point2D.Double last = null;
		for (PointLL ll : pts)
		{
			Point2D.Double p = (ll == null) ? null : transformLL2XY(ll.getLon(), ll.getLat());
			if (p == null || Double.isNaN(p.x) || Double.isNaN(p.y))
			{
				// Resetting last makes the next visible point start a new subpath instead of
				// joining across the gap.
				last = null;
				continue;
			}
			if (dots)
			{
				// Each dot is a 2-pixel circle centred on the point, and all of them are filled
				// together at the end.
				path.append(new Ellipse2D.Double(p.x - 1, p.y - 1, 2, 2), false);
			}
			else if (last == null || last.distance(p) > maxJump)
			{
				path.moveTo(p.x, p.y);
			}
			else
			{
				path.lineTo(p.x, p.y);
			}
			last = p;
		}
		if (dots)
		{
			g2d.fill(path);
		}
		else
		{
			g2d.draw(path);
		}
	}
	
	
	/**
		@return	the output pixels of the points that are on the map
	*/
	protected Point2D.Double[] translatePath(PointLL[] pts)
	{
		// Points that transformLL2XY rejects are dropped, so the result can be shorter than the
		// input, and neighbours in the result need not be neighbours in the input.
		ArrayList<Point2D.Double> list = new ArrayList<Point2D.Double>(pts.length);
		for (PointLL ll : pts)
		{
			Point2D.Double p = transformLL2XY(ll.getLon(), ll.getLat());
			if (p != null)
			{
				list.add(p);
			}
		}
		return list.toArray(new Point2D.Double[0]);
	}
	
	
	/** Draw an open Bezier curve through the points, if there are two or more. */
	protected void drawBezier(Graphics2D g2d, Point2D.Double[] pts)
	{
		if (pts.length >= 2)
		{
			new Bezier(false, pts).paint(g2d);
		}
	}
	
	
	// ------------------------------------------------------------------------
	// Extra parameters
	// ------------------------------------------------------------------------
	
	/** Add a parameter, whose changes this projection then follows. */
	protected void addParameter(ExtraParameter p)
	{
		parameters_.add(p);
		// Registering as a listener means every change to the parameter calls parameterChanged
		// here.
		p.addProjParameterListener(this);
	}
	
	
	public ExtraParameter getParameter(int index)
	{
		return parameters_.get(index);
	}
	
	
	public int getParameterCount()
	{
		return parameters_.size();
	}
	
	
	/**
		Follow a change of an extra parameter; null asks to apply all of them. 
		The base class only rescales.
	*/
	@Override
	public void parameterChanged(ProjParameterEvent e)
	{
		// Rescaling also marks the inverse table stale, so the next paint reflects the new
		// parameter value.
		autoscale();
	}
	
	
	// ------------------------------------------------------------------------
	// Styles
	// ------------------------------------------------------------------------
	
	public Color getBackground()
	{
		return background_;
	}
	
	
	public void setBackground(Color c)
	{
		background_ = c;
	}
	
	
	public Color getBorderColor()
	{
		return borderColor_;
	}
	
	
	public void setBorderColor(Color c)
	{
		borderColor_ = c;
	}
	
	
	public BasicStroke getBorderStroke()
	{
		return borderStroke_;
	}
	
	
	public void setBorderStroke(BasicStroke s)
	{
		borderStroke_ = s;
	}
	
	
	public Color getGridColor()
	{
		return gridColor_;
	}
	
	
	public void setGridColor(Color c)
	{
		gridColor_ = c;
	}
	
	
	public BasicStroke getGridStroke()
	{
		return gridStroke_;
	}
	
	
	public void setGridStroke(BasicStroke s)
	{
		gridStroke_ = s;
	}
	
	
	public double getLonGridSpacing()
	{
		return lonGridSpacing_;
	}
	
	
	public void setLonGridSpacing(double d)
	{
		lonGridSpacing_ = d;
	}
	
	
	public double getLatGridSpacing()
	{
		return latGridSpacing_;
	}
	
	
	public void setLatGridSpacing(double d)
	{
		latGridSpacing_ = d;
	}
	
	
	/** Set the longitude and latitude grid spacings, in degrees. */
	public void setGridSpacing(double d)
	{
		lonGridSpacing_ = d;
		latGridSpacing_ = d;
	}
	
	
	public boolean isGridLabeled()
	{
		return gridLabeled_;
	}
	
	
	public void setGridLabeled(boolean b)
	{
		gridLabeled_ = b;
	}
	
	
	public Color getPathColor()
	{
		return pathColor_;
	}
	
	
	public void setPathColor(Color c)
	{
		pathColor_ = c;
	}
	
	
	/** Set the points of a path drawn by drawOverlay, or null for none. */
	public void setPathPoints(PointLL[] pts)
	{
		pathPoints_ = pts;
	}
}
