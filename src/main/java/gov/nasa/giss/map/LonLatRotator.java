/*
 * Rotates points on the sphere between geographic and rotated coordinates with one 3-by-3 matrix.
 * setAngles builds the matrix, rotate multiplies a point's unit vector by it, and inverse
 * multiplies by its transpose. Points become unit vectors with toVector and turn back with
 * toLonLat. The three public methods that touch the matrix are synchronized on the instance, so a
 * rotation never sees a matrix half rewritten by setAngles.
 */
package gov.nasa.giss.map;

/**
 * Rotates longitude-latitude coordinates so that a given center becomes (0,0) with north up, then
 * turns the result by a third angle about that center. Angles are in degrees.
 */
public class LonLatRotator
{
   /** Rotation matrix; rows give the rotated x, y and z of a geographic unit vector. */
   private final double[][] m_ = new double[3][3];
   
   public LonLatRotator(double lon0, double lat0)
   {
      this(lon0, lat0, 0.);
   }
   
   public LonLatRotator(double lon0, double lat0, double rot)
   {
      setAngles(lon0, lat0, rot);
   }
   
   public void setAngles(double lon0, double lat0)
   {
      setAngles(lon0, lat0, 0.);
   }
   
   /**
    * Set the center (lon0, lat0) and the third rotation about it. The matrix is
    * Rx(rot)·Ry(lat0)·Rz(-lon0).
    */
   public synchronized void setAngles(double lon0, double lat0, double rot)
   {
      double cl = Math.cos(Math.toRadians(lon0)), sl = Math.sin(Math.toRadians(lon0));
      double cp = Math.cos(Math.toRadians(lat0)), sp = Math.sin(Math.toRadians(lat0));
      double cr = Math.cos(Math.toRadians(rot)), sr = Math.sin(Math.toRadians(rot));
      // Ry(lat0)·Rz(-lon0)
      double[][] a = {
            { cp * cl, cp * sl, sp },
            { -sl, cl, 0. },
            { -sp * cl, -sp * sl, cp } };
      // Row 0 of a maps the centre itself to (1, 0, 0), i.e. longitude 0 and latitude 0. The loop
      // then turns rows 1 and 2 by rot about that x axis, leaving x alone.
      for (int j = 0; j < 3; j++)
      {
         m_[0][j] = a[0][j];
         m_[1][j] = cr * a[1][j] - sr * a[2][j];
         m_[2][j] = sr * a[1][j] + cr * a[2][j];
      }
   }
   
   /**
    * @return {lonP, latP}, the rotated coordinates of (lon, lat)
    */
   public synchronized double[] rotate(double lon, double lat)
   {
      double[] v = toVector(lon, lat);
      double[] w = new double[3];
      // Multiplies the unit vector by m_, row by row.
      for (int i = 0; i < 3; i++)
         w[i] = m_[i][0] * v[0] + m_[i][1] * v[1] + m_[i][2] * v[2];
      return toLonLat(w);
   }
   
   /**
    * @return {lon, lat}, the geographic coordinates of rotated (lonP, latP)
    */
   public synchronized double[] inverse(double lonP, double latP)
   {
      double[] v = toVector(lonP, latP);
      double[] w = new double[3];
      // Uses the transpose, which undoes m_ because a product of rotations is orthogonal;
      // inverse(rotate(p)) returns p up to rounding.
      for (int i = 0; i < 3; i++)
         w[i] = m_[0][i] * v[0] + m_[1][i] * v[1] + m_[2][i] * v[2];
      return toLonLat(w);
   }
   
   private static double[] toVector(double lon, double lat)
   {
      double lambda = Math.toRadians(lon), phi = Math.toRadians(lat);
      return new double[] { Math.cos(phi) * Math.cos(lambda), Math.cos(phi) * Math.sin(lambda), Math.sin(phi) };
   }
   
   private static double[] toLonLat(double[] w)
   {
      // Rounding can push w[2] just past ±1, where asin gives NaN; clamping keeps the poles at
      // ±90.
      double z = Math.max(-1., Math.min(1., w[2]));
      // atan2 puts longitudes in -180 to 180.
      return new double[] { Math.toDegrees(Math.atan2(w[1], w[0])), Math.toDegrees(Math.asin(z)) };
   }
}
