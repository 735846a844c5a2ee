/*
 * Base for projections that are symmetric about the central meridian. A subclass computes lon/lat
 * for pixels right of the center, and setBiSymmetricPoints writes each one into the inverse table
 * together with its mirror on the left, halving the work. Cells that fall off the output are
 * dropped by setInverseCell.
 */
package gov.nasa.giss.map.proj;

/**
	A projection whose map is symmetric about its central meridian, so that 
	the inverse arrays need only be computed for its right half.
*/
public abstract class BiSymmetricProjection extends AbstractProjection
{
	public BiSymmetricProjection(String name, int properties, int width, int height, 
			int xmargin, int ymargin, double xMaxOverR, double yMaxOverR)
	{
		super(name, properties, width, height, xmargin, ymargin, xMaxOverR, yMaxOverR);
	}
	
	
	/**
		Set the inverse arrays at pixel (ix, iy), counted from the center with 
		y up, and at its mirror image (-ix-1, iy). Cells off the output are 
		skipped.
		
		@param ix	x index, 0 for the column right of the center
		@param iy	y index, 0 for the row above the center
		@param dlon	longitude offset from lambdaC_ of (ix, iy)
		@param lat	latitude of both points
	*/
	protected void setBiSymmetricPoints(int ix, int iy, double dlon, double lat)
	{
		// iy 0 is the row just above the center; with outCenterY_ 200 it is row 199.
		int row = outCenterY_ - iy - 1;
		setInverseCell(row, outCenterX_ + ix, lambdaC_ + dlon, lat);
		// Mirrors about the center line, so ix 0 pairs column outCenterX_ with column
		// outCenterX_-1.
		setInverseCell(row, outCenterX_ - ix - 1, lambdaC_ - dlon, lat);
	}
}
