package gov.nasa.giss.map.proj;

import gov.nasa.giss.map.LonLatRotator;
import gov.nasa.giss.math.PointLL;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Point2D;

public abstract class TwoHemisphereAzimuthalProjection
	extends AbstractProjection
{
protected static final double MIN_RADIUS = 1e-4;
public static final int PROPERTIES = 131104;

/* some factor multiplied by rS, at which the circle describing the border of
the projection is to be made. */
private double radiusFactor_ = 1;

/* circle defining the edge of the outer boundary */
protected double rhoBorder_;
protected double rhoBorder2_;

protected int leftCenterX_;
protected int rightCenterX_;

protected double leftLambdaC_;
protected double leftPhiC_;
protected double rightLambdaC_;
protected double rightPhiC_;
protected double leftLambdaCRad_;
protected double leftPhiCRad_;
protected double rightLambdaCRad_;
protected double rightPhiCRad_;
protected double sinLeftPhiC_, cosLeftPhiC_, sinRightPhiC_, cosRightPhiC_;

protected DoubleParameter rParam_;
protected double thirdRotation_;

protected LonLatRotator leftRotMatrices_;
protected LonLatRotator rightRotMatrices_;

public TwoHemisphereAzimuthalProjection(String name, int properties,
	int width, int height,
	int xmargin, int ymargin, double rMaxOverR)
{
	super(name, properties,
		width, height,
		xmargin, ymargin,
		2.04 * rMaxOverR, rMaxOverR);

	this.thirdRotation_ = 0;
	radiusFactor_ = rMaxOverR;
	// The rotators must exist before setCenter, because setCenter ends in setXRotation, which uses
	// them.
	leftRotMatrices_ = new LonLatRotator(0, 0);
	rightRotMatrices_ = new LonLatRotator(0, 0);
	setCenter(lambdaC_, phiC_);
	rParam_ = new DoubleParameter(
		"Third rotation", "Third rotation", "\u00b0 ",
		thirdRotation_, -180, 180, true, true);
	addParameter(rParam_);
	autoscale();
}

@Override
protected void finishScaling()
{ rhoBorder_ = radiusFactor_ * rS_;
	rhoBorder2_ = rhoBorder_*rhoBorder_;
	Insets ins = getInsets();
	// Each disk center sits halfway between the map center and its inset edge. For example, width
	// 800 with no insets and outCenterX_ 400 gives 200 and 600.
	leftCenterX_ = (int)(0.5*(outCenterX_ + ins.left));
	rightCenterX_ = (int)(0.5*(outCenterX_ + outWidth_ - ins.right));
}

@Override
public void setCenter(double lon, double lat)
{ super.setCenter(lon, lat);
	leftLambdaC_ = lon;
	leftPhiC_ = lat;
	// The right disk is centered on the antipode. For example, center (10, 30) gives (190, -30);
	// the longitude is not normalized.
	rightLambdaC_ = lon+180;
	rightPhiC_ = -lat;
	
	leftLambdaCRad_ = toRadians(leftLambdaC_);
	leftPhiCRad_ = toRadians(leftPhiC_);
	rightLambdaCRad_ = toRadians(rightLambdaC_);
	rightPhiCRad_ = toRadians(rightPhiC_);
	
	sinLeftPhiC_ = Math.sin(leftPhiCRad_);
	cosLeftPhiC_ = Math.cos(leftPhiCRad_);
	sinRightPhiC_ = Math.sin(rightPhiCRad_);
	cosRightPhiC_ = Math.cos(rightPhiCRad_);
	setXRotation(thirdRotation_);
}

@Override
public void parameterChanged(ProjParameterEvent evt)
{ super.parameterChanged(evt);
	setXRotation( rParam_.getValue() );
}

public void setXRotation(double angle)
{ thirdRotation_ = angle;
	// Skips the update while the rotators are not yet built, letting setCenter run before they
	// exist.
	if (leftRotMatrices_ != null)
		{ leftRotMatrices_.setAngles(
			leftLambdaC_, leftPhiC_, thirdRotation_);
		// The opposite angle makes the right disk rotate as a mirror of the left.
		rightRotMatrices_.setAngles(
			rightLambdaC_, rightPhiC_, -thirdRotation_);
		}
}

@Override
public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
{ if (lat > 90 || lat < -90) return null;

  double leftLambdaRad = toRadians(lon - leftLambdaC_);
  double phiRad = toRadians(lat);
  double cosLeftZ = sinLeftPhiC_ * Math.sin(phiRad)
  				+ cosLeftPhiC_ * Math.cos(phiRad)
  				* Math.cos(leftLambdaRad);

  /* Choose between the right and left maps.  If cosLeftZ >= 0
     we are on the left of the map. */
  boolean leftside = (cosLeftZ >= 0);

  /* rotate to projection location and get output location */
  double[] llP = (leftside) ?
  	leftRotMatrices_.rotate(lon, lat)
  	: rightRotMatrices_.rotate(lon, lat);
  	
  double lambdaPRad = toRadians(llP[0]);
  double phiPRad = toRadians(llP[1]);
  double cosPhiP = Math.cos(phiPRad);
  double sinPhiP = Math.sin(phiPRad);
  double k = getKForLambdaPPhiP(lambdaPRad, phiPRad);
		
	// A non-positive k places the point at the disk center.
	double x = k > 0 ? k*cosPhiP*Math.sin(lambdaPRad) : 0;
	double y = k > 0 ? k*sinPhiP : 0;
	x = (leftside) ? leftCenterX_ + x*rS_
		: rightCenterX_ + x*rS_;
	y = outCenterY_ - y*rS_;

  return new Point2D.Double(x,y);
 }

/** Returns values of k, the factor by which lambdaP and phiP should be
  * multiplied.  If this value is not positive for the given values of lambdaP
  * and phiP, the corresponding x and y values will be returned as 0. */
protected abstract double getKForLambdaPPhiP(
	double lambdaPRad, double phiPRad);

@Override
public PointLL transformXY2LL(double xx,double yy)
{ boolean leftside = (xx < outCenterX_);
	double x = (leftside) ? xx - leftCenterX_ : xx - rightCenterX_;
	double y = outCenterY_ - yy;

  /* must check for x == y == 0, because sin (atan(0/0)) in some
      computers = NaN, in others = 3e-13. */
  if (x == 0 && y == 0)
  	{ if (leftside) return getCenter();
  	return new PointLL(rightLambdaC_, rightPhiC_);
  	}

  double rho2 = x*x + y*y;
  // Squared radii are compared to avoid a square root for rejected pixels. Anything outside the
  // border circle has no location.
  if (rho2 > rhoBorder2_) return null;
  	
  double rho = Math.sqrt(rho2);
  double z = getZForRho(rho);
  double sinZ = Math.sin(z);
  double cosZ = Math.cos(z);

  double lambdaPRad = Math.atan2(x*sinZ, rho*cosZ);
  double phiPRad = Math.asin(y*sinZ/rho);
  double lambdaP = toDegrees(lambdaPRad); 
	double phiP = toDegrees(phiPRad);

  double[] ll = (leftside) ? leftRotMatrices_.inverse(lambdaP, phiP)
  	: rightRotMatrices_.inverse(lambdaP, phiP);

  return new PointLL(ll[0], ll[1]);
}

@Override
protected synchronized void calculateInverseArray()
{ 
	// Only the ix >= 0 quadrants are computed, at pixel centers (+0.5), so rho is never 0 here.
	// setEightPoints mirrors each result into all four quadrants of both disks.
	for (int iy=-yMax_; iy<yMax_; iy++)
		{ double y = iy+0.5;
		double y2 = y*y;
		for (int ix=0; ix<xMax_; ix++)
			{ double x = ix+0.5;
			double rho2 = x*x + y2;
			if (rho2 > rhoBorder2_) continue;
			
			double rho = Math.sqrt(rho2);
			double z = getZForRho(rho);
			double sinZ = Math.sin(z);
			double cosZ = Math.cos(z);
	
		  double phiPRad = Math.asin(y * sinZ / rho);
			double lambdaPRad = Math.atan2((x * sinZ), (rho*cosZ));
		  double phiP = toDegrees(phiPRad); 
			double lambdaP = toDegrees(lambdaPRad);
	
		  setEightPoints(lambdaP, phiP, ix, iy);
			}
		}
}

/** Returns the angle z, given a radius rho from the center of the
  * projection.  This is a different calculation for different projections.   */
protected abstract double getZForRho(double rho);

/** Set the eight points equivalent to projected longitude and latitude
  * given by (lambdaP, phiP) (in degrees).  (ix, iy) is the output pixel.
  * (lambdaP and phiP are in lat/lon reference frame with projection longitude
  * and latitude as the center.) */
protected void setEightPoints(double lambdaP, double phiP, int ix, int iy)
{ // left side
	double[] llTR = leftRotMatrices_.inverse(lambdaP, phiP);
	double[] llBR = leftRotMatrices_.inverse(lambdaP, -phiP);
	double[] llBL = leftRotMatrices_.inverse(-lambdaP, -phiP);
	double[] llTL = leftRotMatrices_.inverse(-lambdaP, phiP);
	setPoint(true, ix, iy, llTR[0], llTR[1]);
	// Offset -iy-1 is the mirror pixel: the center iy+0.5 reflects to -iy-0.5. For example, iy = 0
	// maps to -1.
	setPoint(true, ix, -iy-1, llBR[0], llBR[1]);
	setPoint(true, -ix-1, -iy-1, llBL[0], llBL[1]);
	setPoint(true, -ix-1, iy, llTL[0], llTL[1]);
	
	// right side
	llTR = rightRotMatrices_.inverse(lambdaP, phiP);
	llBR = rightRotMatrices_.inverse(lambdaP, -phiP);
	llBL = rightRotMatrices_.inverse(-lambdaP, -phiP);
	llTL = rightRotMatrices_.inverse(-lambdaP, phiP);
	setPoint(false, ix, iy, llTR[0], llTR[1]);
	setPoint(false, ix, -iy-1, llBR[0], llBR[1]);
	setPoint(false, -ix-1, -iy-1, llBL[0], llBL[1]);
	setPoint(false, -ix-1, iy, llTL[0], llTL[1]);
}

private void setPoint(boolean leftside, int ix, int iy, double lon, double phi)
{ 
	int col = leftside ? leftCenterX_+ix : rightCenterX_+ix;
  // iy = 0 is the first row above the center line.
  int row = outCenterY_ - iy - 1;
  // Mirrored points falling outside the image are silently skipped.
  if (row < 0 || row >= outHeight_ || col < 0 || col >= outWidth_) return;

	int index = row * outWidth_ + col;
  invArrayLon_[index] = normalizeLon360(lon);
  invArrayLat_[index] = phi;

	int srcY = getSrcPixelY(phi);
	// invArray_ is written only when both source pixel indices are non-negative. Otherwise its
	// previous value stays.
	if (srcY > -1)
		{ int srcX = getSrcPixelX(lon);
		if (srcX > -1) invArray_[index] = srcY * srcWidth_ + srcX;
		}
}

@Override
protected void drawBorderLines(Graphics2D g2d)
	{ ProjectionUtils.drawEllipse(g2d,
			leftCenterX_, outCenterY_, rhoBorder_, rhoBorder_);
		ProjectionUtils.drawEllipse(g2d,
			rightCenterX_, outCenterY_, rhoBorder_, rhoBorder_);
	}

}
