/*
 * Adds no behaviour of its own: it passes every constructor argument on to QuadSymmetricProjection
 * and stays abstract for concrete projections to complete.
 */
package gov.nasa.giss.map.proj;

/**
	A symmetric projection whose poles are curves rising toward the edges of 
	the map.
*/
public abstract class ConcavePoleProjection extends QuadSymmetricProjection
{
	public ConcavePoleProjection(String name, int properties, int width, int height, 
			int xmargin, int ymargin, double xMaxOverR, double yMaxOverR)
	{
		super(name, properties, width, height, xmargin, ymargin, xMaxOverR, yMaxOverR);
	}
}
