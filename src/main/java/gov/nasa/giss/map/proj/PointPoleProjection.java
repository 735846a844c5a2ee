/*
 * Adds no behavior of its own: the constructor passes every argument unchanged to
 * QuadSymmetricProjection.
 */
package gov.nasa.giss.map.proj;

/**
	A symmetric projection whose poles are points, where the two edge 
	meridians meet.
*/
public abstract class PointPoleProjection extends QuadSymmetricProjection
{
	public PointPoleProjection(String name, int properties, int width, int height, 
			int xmargin, int ymargin, double xMaxOverR, double yMaxOverR)
	{
		super(name, properties, width, height, xmargin, ymargin, xMaxOverR, yMaxOverR);
	}
}
