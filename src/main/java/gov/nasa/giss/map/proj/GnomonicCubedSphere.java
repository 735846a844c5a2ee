/*
 * Projects longitude and latitude onto the six faces of a cube by gnomonic projection and back,
 * and draws the face outlines and graticule for that layout. The four equatorial faces sit side by
 * side, 8 rS_ wide and 2 rS_ tall about the output center. One polar tile sits above and one below
 * a user-chosen equatorial column. transformLL2XYIgnoreMargins picks the face whose axis dominates
 * the point's unit vector, scales the vector onto that face and shifts it into the layout.
 * transformXY2LL reverses this per pixel. calculateInverseArray fills the lookup arrays by
 * computing one quadrant and mirroring it through setFacePoint and setPolePoint into setPoint.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.math.PointLL;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/*
 * Gnomonic projection of the globe onto the 6 faces of a cube.
 * The 4 faces around the equator lie side by side, with the 2 polar tiles
 * above and below them.  The user has control over which equatorial face
 * each polar tile adjoins.
 */
public class GnomonicCubedSphere extends AbstractProjection
{
  public static final String PROJECTION_NAME = "Gnomonic Cubed Sphere";
  public static final int PROPERTIES = 0;

  /**
   * These equal the layout's half-width (4 rS_) and half-height (3 rS_) in rS_ units, as the face
   * offsets below bear out.
   */
  private static final double WIDTH_FACTOR = 4.0;
  private static final double HEIGHT_FACTOR = 3.0;

  /**
   * Face ids for the four equatorial faces, ordered left to right in the layout: FACE1 spans x
   * from -4 rS_ to -2 rS_ relative to the center, and FACE4 spans 2 rS_ to 4 rS_.
   */
  private static final int FACE1 = 0, FACE2 = 1;
  private static final int FACE3 = 2, FACE4 = 3;
  /**
   * Used only as face ids in the forward transform; they are never valid values for npFace_ or
   * spFace_.
   */
  private static final int TOP = 4;
  private static final int BOTTOM = 5;

  /**
   * The list index of each pole parameter, compared directly with FACE1..FACE4 (0..3) to choose
   * which equatorial column each polar tile adjoins.
   */
  private int npFace_, spFace_;

  /**
   * Cached multiples of rS_, used for face offsets and the outline; they go stale if rS_ changes
   * without finishScaling running again.
   */
  private double twoRS_, threeRS_, fourRS_;


  public GnomonicCubedSphere(Dimension size, Dimension margin)
  {
    this(size.width, size.height, margin.width, margin.height);
  }

  public GnomonicCubedSphere(int width, int height)
  {
    this(width, height, 0, 0);
  }

  public GnomonicCubedSphere(int width, int height,
                             int xmargin, int ymargin)
  {
    super(PROJECTION_NAME, PROPERTIES,
          width, height,
          xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);
    // The list offers faces 1 to 4 to the user, while the code keeps the zero-based index.
    addParameter(new ListParameter("Equatorial face below north pole tile",
                                   "NP Above Face",
                                   new Integer[] {1, 2, 3, 4}, 1));
    addParameter(new ListParameter("Equatorial face above south pole tile",
                                   "SP Below Face",
                                   new Integer[] {1, 2, 3, 4}, 1));
    // Loads npFace_ and spFace_ and rescales so the layout matches the default choices; the event
    // argument is not read, so null is accepted.
    parameterChanged(null);
  }

  public void parameterChanged(ProjParameterEvent e)
  {
    npFace_ = ((ListParameter)getParameter(0)).getIndex();
    spFace_ = ((ListParameter)getParameter(1)).getIndex();
    // Runs after both faces are stored, so any rescaling sees the current tile placement.
    autoscale();
  }

  protected void finishScaling()
  {
    twoRS_ = 2.0 * rS_;
    threeRS_ = 3.0 * rS_;
    fourRS_ = 4.0 * rS_;
  }

  /**
   * Returns the layout position without margins, or null only for a latitude outside -90..90.
   * Example: a point whose shifted longitude equals the center with latitude 0 gives the unit
   * vector (1,0,0), which lands on FACE2 with yy=0 and maps to x = outCenterX_ - rS_, y =
   * outCenterY_.
   */
  public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
  {
    if (lat < -90 || lat > 90) return null;
    // The 45-degree shift puts the central longitude on the seam between FACE2 and FACE3, which
    // transformXY2LL maps back to the output's horizontal center.
    lon += 45.0;

    double lambdaRad = lonToLambdaRad(lon);
    double phiRad = toRadians(lat);

    double xx, yy, zz;
    double cosPhiRad = Math.cos(phiRad);
    xx = Math.cos(lambdaRad) * cosPhiRad;
    yy = Math.sin(lambdaRad) * cosPhiRad;
    zz = Math.sin(phiRad);
    double absXX = Math.abs(xx);
    double absYY = Math.abs(yy);
    double absZZ = Math.abs(zz);

    double ratio = 0.0;
    int face = 0;
    // Ties go to x first, then y, then z, so a point exactly on a cube edge goes to an equatorial
    // face rather than a polar tile.
    if (absXX >= absYY && absXX >= absZZ) {
      ratio = 1.0 / absXX;
      face = (xx > 0.0 ? FACE2 : FACE4);
    }
    else if (absYY >= absXX && absYY >= absZZ) {
      ratio = 1.0 / absYY;
      face = (yy > 0.0 ? FACE3 : FACE1);
    }
    else {
      ratio = 1.0 / absZZ;
      face = (zz > 0.0 ? TOP : BOTTOM);
    }
    // Dividing by the dominant component projects the point from the sphere's center onto the
    // plane where that component is ±1, giving gnomonic coordinates in -1..1 on the other two
    // axes.
    xx *= ratio;
    yy *= ratio;
    zz *= ratio;

    // Each case turns face-plane coordinates into a horizontal position yy (in rS_ units before
    // the final shift) and a vertical zz: FACE1 covers yy -3..-1, FACE2 -1..1, FACE3 1..3 and
    // FACE4 3..5.
    switch (face) {
      case FACE2:
        ;
      break;
      case FACE1:
        yy = -2.0 + xx;
      break;
      case FACE3:
        yy = 2.0 - xx;
      break;
      case FACE4:
        yy = 4.0 - yy;
      break;
      // The inner switch rotates the tile by 0, 90, -90 or 180 degrees and moves it to the chosen
      // column, so its shared edge meets that equatorial face.
      case TOP:
        double tt;
        switch (npFace_) {
          case FACE2:
            ;
          break;
          case FACE1:
            tt = xx;
            xx = -yy;
            yy = tt - 2.0;
          break;
          case FACE3:
            tt = xx;
            xx = yy;
            yy = -tt + 2.0;
          break;
          case FACE4:
            xx = -xx;
            yy = -yy + 4.0;
          break;
        }
        // Puts the tile's vertical range at 1..3, directly above the equatorial band; at the pole
        // xx is about 0, so zz is 2 and the pole sits at the tile center.
        zz = 2.0 - xx;
      break;
      case BOTTOM:
        switch (spFace_) {
          case FACE2:
            ;
          break;
          case FACE1:
            tt = xx;
            xx = -yy;
            yy = tt - 2.0;
          break;
          case FACE3:
            tt = xx;
            xx = yy;
            yy = -tt + 2.0;
          break;
          case FACE4:
            xx = -xx;
            yy = -yy + 4.0;
          break;
        }
        // Mirrors the north case: the south tile occupies -3..-1 vertically.
        zz = -2.0 + xx;
      break;
    }
    // Shifts the whole horizontal range from -3..5 to -4..4 so the layout is centered on
    // outCenterX_; screen y grows downward, hence the minus on zz.
    yy = yy - 1.0;
    double x = outCenterX_ + yy * rS_;
    double y = outCenterY_ - zz * rS_;

    return new Point2D.Double(x, y);
  }

  /**
   * Returns null for positions outside the window, in the blank area beside a polar tile, or
   * beyond the band.
   */
  public PointLL transformXY2LL(double xxx, double yyy)
  {
    // Adding rS_ makes FACE2 span xOverRS -1..1, so face ranges become FACE1 -3..-1, FACE3 1..3
    // and FACE4 3..5. At xxx = outCenterX_ this gives xOverRS = 1, dlambda 45 and the central
    // longitude.
    double x = xxx + rS_ - outCenterX_;
    double y = outCenterY_ - yyy;
    if (Math.abs(xxx - outCenterX_) > xMax_ || Math.abs(y) > yMax_) return null;
    double xOverRS = x * oneOverRS_;
    double yOverRS = y * oneOverRS_;
    if (Math.abs(yOverRS) <= 1.0) {
      if (xOverRS < -3.0 || xOverRS > 5.0) return null;
      int face = FACE2;
      double yy = xOverRS;
      double zz = yOverRS;
      if (xOverRS < -1.0) {
        face = FACE1;
        yy = yy + 2.0;
      }
      else if (xOverRS > 3.0) {
        face = FACE4;
        yy = yy - 4.0;
      }
      else if (xOverRS > 1.0) {
        face = FACE3;
        yy = yy - 2.0;
      }
      // Normalizes the face-plane point (yy, zz, 1) to the unit sphere; xx then comes out as
      // 1/rhoQ, the component along the face's axis.
      double rhoQ = Math.sqrt(yy*yy + zz*zz + 1.0);
      yy /= rhoQ;
      zz /= rhoQ;
      double xx = Math.sqrt(1.0 - yy*yy - zz*zz);
      double dlambdaRad = Math.atan2(yy, xx);
      double dlambda = toDegrees(dlambdaRad);
      double phiRad = Math.asin(zz);
      double phi = toDegrees(phiRad);
      // Each face to the right is turned another 90 degrees of longitude from FACE2.
      if (face == FACE3) dlambda += 90.0;
      else if (face == FACE4) dlambda += 180.0;
      else if (face == FACE1) dlambda -= 90.0;
      return new PointLL(lambdaC_ + dlambda - 45.0, phi);
    } else if (Math.abs(yOverRS) <= 3.0) {
      double yy = xOverRS;  // x
      // Inverts the forward rule zz = 2 - xx for the north tile and zz = -2 + xx for the south
      // tile, so one formula serves both through the absolute value.
      double xx = 2.0 - Math.abs(yOverRS);
      int switchface = (yOverRS > 0.0 ? npFace_ : spFace_);
      // Each case returns null outside the polar tile's column and removes that column's offset,
      // matching the translation done in the forward transform.
      switch (switchface) {
        case FACE1:
          if (xOverRS < -3.0 || xOverRS > -1.0) return null;
          yy = xOverRS + 2.0;
        break;
        case FACE2:
          if (xOverRS < -1.0 || xOverRS > 1.0) return null;
          yy = xOverRS;
        break;
        case FACE3:
          if (xOverRS < 1.0  || xOverRS > 3.0) return null;
          yy = xOverRS - 2.0;
        break;
        case FACE4:
          if (xOverRS < 3.0  || xOverRS > 5.0) return null;
          yy = xOverRS - 4.0;
        break;
      }
      double rhoQ = Math.sqrt(yy*yy + xx*xx + 1.0);
      yy /= rhoQ;
      xx /= rhoQ;
      double zz = Math.sqrt(1.0 - yy*yy - xx*xx);

      double dlambdaRad = Math.atan2(yy, xx);
      double dlambda = toDegrees(dlambdaRad);
      double phiRad = Math.asin(zz);
      double phi = toDegrees(phiRad);

      switch (switchface) {
        case FACE1:
          dlambda -= 90.0;
        break;
        case FACE2:
          ;
        break;
        case FACE3:
          dlambda += 90.0;
        break;
        case FACE4:
          dlambda += 180.0;
        break;
      }
      // The south tile was solved as if it were the north one, so only the latitude sign changes.
      if (yOverRS < 0.0) phi = -phi;

      return new PointLL(lambdaC_ + dlambda - 45.0, phi);
    }
    return null;
  }

  /**
   * Synchronized on the instance, so concurrent calls on one object fill the shared arrays one at
   * a time.
   */
  protected synchronized void calculateInverseArray()
  {
    int iy, ix;
    // Samples pixel centers (+0.5) over one column of width rS_ and height 3 rS_ above the center.
    // The rows up to rS_ are a quarter of an equatorial face; the rows above are half of a polar
    // tile.
    for (iy = 0;  iy < threeRS_;  iy++) {
      double y = iy + 0.5;
      double yOverRS = y * oneOverRS_;
      for (ix = 0;  ix < rS_;  ix++) {
        double x = ix + 0.5;
        double xOverRS = x * oneOverRS_;
        double yy, xx, zz, rhoQ;
        double dlambdaRad, dlambda, phiRad, phi;

        //  Equatorial faces: one quadrant is computed and mirrored into
        //  all four faces.
        if (yOverRS <= 1.0) {
          yy = xOverRS;
          zz = yOverRS;
          rhoQ = Math.sqrt(yy*yy + zz*zz + 1.0);
          yy /= rhoQ;
          zz /= rhoQ;
          xx = Math.sqrt(1.0 - yy*yy - zz*zz);
          dlambdaRad = Math.atan2(yy, xx);
          dlambda = toDegrees(dlambdaRad);
          phiRad = Math.asin(zz);
          phi = toDegrees(phiRad);
          setFacePoint(ix, iy, dlambda, phi);

        //  Polar tiles: mirrored into the north tile and, with phi
        //  negated, the south tile.
        } else {
          // Same inverse as the polar branch of transformXY2LL with the tile in its FACE2
          // orientation; yOverRS here runs 1..3, so xx covers 2 down to -1.
          yy = xOverRS;
          xx = 2.0 - yOverRS;
          rhoQ = Math.sqrt(yy*yy + xx*xx + 1.0);
          yy /= rhoQ;
          xx /= rhoQ;
          zz = Math.sqrt(1.0 - yy*yy - xx*xx);
          dlambdaRad = Math.atan2(yy, xx);
          dlambda = toDegrees(dlambdaRad);
          phiRad = Math.asin(zz);
          phi = toDegrees(phiRad);
          setPolePoint(ix, iy, dlambda, phi);
        }
      }
    }
  }

  /**
   * Writes 16 pixels per sample: mirrors across the face's central column (ixM) and across the
   * equator (iyM), each negating dlambda or phi, for all four faces.
   */
  private void setFacePoint(int ix, int iy,
                            double dlambda, double phi)
  {
    // -ix - 1 is the pixel mirrored about a column boundary, so pixel 0 pairs with -1 and no pixel
    // is written twice or skipped.
    int ixM = -ix - 1;
    int iyM = -iy - 1;

    // Face centers sit at -3 rS_, -rS_, rS_ and 3 rS_ from the output center, with longitude
    // offsets -90, 0, 90 and 180.
    setPoint((int) (ix - threeRS_), iy, dlambda - 90, phi);
    setPoint((int)(ixM - threeRS_), iy, -dlambda - 90, phi);
    setPoint((int) (ix - threeRS_),iyM, dlambda - 90, -phi);
    setPoint((int)(ixM - threeRS_),iyM, -dlambda - 90, -phi);

    setPoint((int) (ix - rS_), iy, dlambda, phi);
    setPoint((int)(ixM - rS_), iy, -dlambda, phi);
    setPoint((int) (ix - rS_),iyM, dlambda, -phi);
    setPoint((int)(ixM - rS_),iyM, -dlambda, -phi);

    setPoint((int) (ix + rS_), iy, dlambda + 90, phi);
    setPoint((int)(ixM + rS_), iy, -dlambda + 90, phi);
    setPoint((int) (ix + rS_),iyM, dlambda + 90, -phi);
    setPoint((int)(ixM + rS_),iyM, -dlambda + 90, -phi);

    setPoint((int) (ix + threeRS_), iy, dlambda + 180, phi);
    setPoint((int)(ixM + threeRS_), iy, -dlambda + 180, phi);
    setPoint((int) (ix + threeRS_),iyM, dlambda + 180, -phi);
    setPoint((int)(ixM + threeRS_),iyM, -dlambda + 180, -phi);
  }

  /**
   * Writes the sample and its horizontal mirror only into the chosen north and south columns. The
   * south row uses iyM with phi negated, since the south tile mirrors the north one about the
   * equator.
   */
  private void setPolePoint(int ix, int iy,
                            double dlambda, double phi)
  {
    int ixM = -ix - 1;
    int iyM = -iy - 1;

    switch (npFace_) {
      case FACE1:
        setPoint((int) (ix - threeRS_), iy, dlambda - 90, phi);
        setPoint((int)(ixM - threeRS_), iy, -dlambda - 90, phi);
      break;
      case FACE2:
        setPoint((int) (ix - rS_), iy, dlambda, phi);
        setPoint((int)(ixM - rS_), iy, -dlambda, phi);
      break;
      case FACE3:
        setPoint((int) (ix + rS_), iy, dlambda + 90, phi);
        setPoint((int)(ixM + rS_), iy, -dlambda + 90, phi);
      break;
      case FACE4:
        setPoint((int) (ix + threeRS_), iy, dlambda + 180, phi);
        setPoint((int)(ixM + threeRS_), iy, -dlambda + 180, phi);
      break;
    }
    switch (spFace_) {
      case FACE1:
        setPoint((int) (ix - threeRS_),iyM, dlambda - 90, -phi);
        setPoint((int)(ixM - threeRS_),iyM, -dlambda - 90, -phi);
      break;
      case FACE2:
        setPoint((int) (ix - rS_),iyM, dlambda, -phi);
        setPoint((int)(ixM - rS_),iyM, -dlambda, -phi);
      break;
      case FACE3:
        setPoint((int) (ix + rS_),iyM, dlambda + 90, -phi);
        setPoint((int)(ixM + rS_),iyM, -dlambda + 90, -phi);
      break;
      case FACE4:
        setPoint((int) (ix + threeRS_),iyM, dlambda + 180, -phi);
        setPoint((int)(ixM + threeRS_),iyM, -dlambda + 180, -phi);
      break;
    }
  }

  /**
   * Takes offsets from the output center with iy growing upward. It fills the longitude and
   * latitude arrays, and also the source-pixel array when the source lookups succeed.
   */
  private void setPoint(int ix, int iy, double dlambda, double phi)
  {
    // The -1 maps row offset 0 to the pixel just above the center line and its mirror -1 to the
    // pixel just below.
    int row = outCenterY_ - iy - 1;
    int col = outCenterX_ + ix;
    // Positions outside the output or the window (when zoomed) are dropped without error.
    if (row < 0 || row >= outHeight_ || col < 0 || col >= outWidth_) return;
    if (Math.abs(ix + 0.5) > xMax_ || Math.abs(iy + 0.5) > yMax_) return;
    // The same -45 as in transformXY2LL, so the table and the per-point inverse agree.
    double lon = lambdaC_ + dlambda - 45.0;
    int index = row * outWidth_ + col;
    invArrayLon_[index] = normalizeLon360(lon);
    invArrayLat_[index] = phi;
    int srcY = getSrcPixelY(phi);
    // When either source lookup returns -1, invArray_ at this index is left unchanged.
    if (srcY > -1) {
      int srcX = getSrcPixelX(lon);
      if (srcX > -1) invArray_[index] = srcY * srcWidth_ + srcX;
    }
  }

  /**
   * Traces one closed outline of the cross: along the top of the band with a detour around the
   * north tile, down the right side, back along the bottom with a detour around the south tile,
   * then closed on the left side.
   */
  protected void drawBorderLines(Graphics2D g2d)
  {
    // Square caps and miter joins keep the outline corners sharp; the caller's stroke is put back
    // at the end.
    Stroke ostroke = g2d.getStroke();
    if (ostroke instanceof BasicStroke) {
      BasicStroke bstroke = (BasicStroke)ostroke;
      if (bstroke.getLineJoin() != BasicStroke.JOIN_MITER ||
          bstroke.getEndCap() != BasicStroke.CAP_SQUARE) {
        g2d.setStroke(new BasicStroke(bstroke.getLineWidth(),
                      BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
      }
    }

    Path2D.Double path = new Path2D.Double();
    path.moveTo((float) (outCenterX_ - fourRS_),
                (float) (outCenterY_ - rS_));
    // With FACE1 the start point is already the tile's left edge, and with FACE4 the tile ends on
    // the band's right edge. Those cases therefore use fewer segments.
    switch (npFace_) {
      case FACE1:
        path.lineTo((float) (outCenterX_ - fourRS_),
                    (float) (outCenterY_ - threeRS_));
        path.lineTo((float) (outCenterX_ - twoRS_),
                    (float) (outCenterY_ - threeRS_));
        path.lineTo((float) (outCenterX_ - twoRS_),
                    (float) (outCenterY_ - rS_));
      break;
      case FACE2:
        path.lineTo((float) (outCenterX_ - twoRS_),
                    (float) (outCenterY_ - rS_));
        path.lineTo((float) (outCenterX_ - twoRS_),
                    (float) (outCenterY_ - threeRS_));
        path.lineTo((float) outCenterX_,
                    (float) (outCenterY_ - threeRS_));
        path.lineTo((float) outCenterX_,
                    (float) (outCenterY_ - rS_));
      break;
      case FACE3:
        path.lineTo((float) outCenterX_,
                    (float) (outCenterY_ - rS_));
        path.lineTo((float) outCenterX_,
                    (float) (outCenterY_ - threeRS_));
        path.lineTo((float) (outCenterX_ + twoRS_),
                    (float) (outCenterY_ - threeRS_));
        path.lineTo((float) (outCenterX_ + twoRS_),
                    (float) (outCenterY_ - rS_));
      break;
      case FACE4:
        path.lineTo((float) (outCenterX_ + twoRS_),
                    (float) (outCenterY_ - rS_));
        path.lineTo((float) (outCenterX_ + twoRS_),
                    (float) (outCenterY_ - threeRS_));
        path.lineTo((float) (outCenterX_ + fourRS_),
                    (float) (outCenterY_ - threeRS_));
      break;
    }
    path.lineTo((float) (outCenterX_ + fourRS_),
                (float) (outCenterY_ - rS_));
    path.lineTo((float) (outCenterX_ + fourRS_),
                (float) (outCenterY_ + rS_));
    switch (spFace_) {
      case FACE1:
        path.lineTo((float) (outCenterX_ - twoRS_),
                    (float) (outCenterY_ + rS_));
        path.lineTo((float) (outCenterX_ - twoRS_),
                    (float) (outCenterY_ + threeRS_));
        path.lineTo((float) (outCenterX_ - fourRS_),
                    (float) (outCenterY_ + threeRS_));
      break;
      case FACE2:
        path.lineTo((float) outCenterX_,
                    (float) (outCenterY_ + rS_));
        path.lineTo((float) outCenterX_,
                    (float) (outCenterY_ + threeRS_));
        path.lineTo((float) (outCenterX_ - twoRS_),
                    (float) (outCenterY_ + threeRS_));
        path.lineTo((float) (outCenterX_ - twoRS_),
                    (float) (outCenterY_ + rS_));
      break;
      case FACE3:
        path.lineTo((float) (outCenterX_ + twoRS_),
                    (float) (outCenterY_ + rS_));
        path.lineTo((float) (outCenterX_ + twoRS_),
                    (float) (outCenterY_ + threeRS_));
        path.lineTo((float) outCenterX_,
                    (float) (outCenterY_ + threeRS_));
        path.lineTo((float) outCenterX_,
                    (float) (outCenterY_ + rS_));
      break;
      case FACE4:
        path.lineTo((float) (outCenterX_ + fourRS_),
                    (float) (outCenterY_ + threeRS_));
        path.lineTo((float) (outCenterX_ + twoRS_),
                    (float) (outCenterY_ + threeRS_));
        path.lineTo((float) (outCenterX_ + twoRS_),
                    (float) (outCenterY_ + rS_));
      break;
    }
    path.lineTo((float) (outCenterX_ - fourRS_),
                (float) (outCenterY_ + rS_));
    path.closePath();
    g2d.draw(path);
    g2d.setStroke(ostroke);
  }

  /**
   * Meridians are straight in gnomonic projection: vertical lines on the equatorial faces and
   * lines through the pole on the polar tiles, so three segments draw the whole meridian.
   */
  protected void drawMeridian(Graphics2D g2d, double lon, String label)
  {
    Point2D.Double dot0 = transformLL2XYIgnoreMargins(lon, 0);
    Point2D.Double dotNP = transformLL2XYIgnoreMargins(lon, 90);
    // Above 45 degrees sin(lat) exceeds cos(lat), which bounds both |x| and |y|, so this point
    // always falls on the polar tile, while 45 itself ties with the equatorial face on a face's
    // central meridian.
    Point2D.Double dotP45 = transformLL2XYIgnoreMargins(lon, 45.01);
    //  dx and dy make up a vector pointing away from the pole;
    double dx = dotP45.x - dotNP.x;
    double dy = dotP45.y - dotNP.y;
    // Scaling the larger component to rS_ reaches the square tile's edge, since the pole sits at
    // the tile center, rS_ from each edge.
    double ratio = (Math.abs(dx) > Math.abs(dy) ? rS_ / Math.abs(dx) : rS_ / Math.abs(dy));
    dx *= ratio;
    dy *= ratio;
    GraphicUtilities.drawLine(g2d, (float)dotNP.x, (float)dotNP.y,
                                   (float)(dotNP.x + dx),
                                   (float)(dotNP.y + dy));
    // Spans the full band height, rS_ above and below the equator.
    GraphicUtilities.drawLine(g2d, (float)dot0.x,
                                   (float)(dot0.y - rS_),
                                   (float)dot0.x,
                                   (float)(dot0.y + rS_));
    Point2D.Double dotSP = transformLL2XYIgnoreMargins(lon, -90);
    Point2D.Double dotM45 = transformLL2XYIgnoreMargins(lon, -45.01);
    //  dx1 and dy1 make up a vector pointing away from the pole;
    double dx1 = dotM45.x - dotSP.x;
    double dy1 = dotM45.y - dotSP.y;
    double ratio1 = (Math.abs(dx1) > Math.abs(dy1) ? rS_ / Math.abs(dx1) : rS_ / Math.abs(dy1));
    dx1 *= ratio1;
    dy1 *= ratio1;
    GraphicUtilities.drawLine(g2d, (float)(dotSP.x + dx1),
                                   (float)(dotSP.y + dy1),
                                   (float)dotSP.x,
                                   (float)dotSP.y);
  }

  /**
   * Latitudes from -45 to 45, other than 0, are left to the superclass.
   */
  protected void drawParallel(Graphics2D g2d, double lat, String label)
  {
    if (lat == 0) {
      // Staying 0.01 degrees inside ±180 keeps each end off the seam, where a tie would put both
      // on FACE4's right edge, so the line runs from FACE1's left edge to FACE4's right.
      Point2D.Double dotw = transformLL2XYIgnoreMargins(lambdaC_ - 179.99, 0.0);
      Point2D.Double dote = transformLL2XYIgnoreMargins(lambdaC_ + 179.99, 0.0);
      GraphicUtilities.drawLine(g2d, (float)dotw.x, (float)dotw.y,
                                     (float)dote.x, (float)dotw.y);
    } else if (Math.abs(lat) >= 45.0) {
      Point2D.Double dotP = (lat > 0.0 ? transformLL2XYIgnoreMargins(lambdaC_, 90.0) :
        transformLL2XYIgnoreMargins(lambdaC_, -90.0));
      // At 45 degrees the gnomonic radius equals rS_, the tile's half-width, so the circle touches
      // the tile's four edges.
      double radius = rS_;
      if (Math.abs(lat) > 45.0) {
        Point2D.Double dotL = transformLL2XYIgnoreMargins(lambdaC_, lat);
        // The central longitude lies on a diagonal of the polar tile in every orientation. Its
        // vertical offset from the pole is therefore the radius divided by √2.
        radius = Math.sqrt(2.0) * Math.abs(dotP.y - dotL.y);
      }
      Ellipse2D.Double ellipse = new Ellipse2D.Double(dotP.x - radius,
                                                          dotP.y - radius,
                                                          radius * 2, radius * 2);
      g2d.draw(ellipse);
    } else {
      super.drawParallel(g2d, lat, label);
    }

  }
}
