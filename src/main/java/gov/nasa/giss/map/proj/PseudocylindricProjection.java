/*
 * Adds no behavior of its own; the constructor forwards all sizing and scaling arguments unchanged
 * to QuadSymmetricProjection, which supplies the symmetry handling.
 */
package gov.nasa.giss.map.proj;

/**
	A pseudocylindric projection: parallels are straight horizontal lines, and 
	the map is symmetric about the central meridian and the equator.
*/
public abstract class PseudocylindricProjection extends QuadSymmetricProjection
{
	public PseudocylindricProjection(String name, int properties, int width, int height, 
			int xmargin, int ymargin, double xMaxOverR, double yMaxOverR)
	{
		super(name, properties, width, height, xmargin, ymargin, xMaxOverR, yMaxOverR);
	}
}
