/*
 * Holds static drawing helpers and cannot be instantiated.
 */
package gov.nasa.giss.map.proj;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
	Drawing helpers shared by the projections.
*/
public final class ProjectionUtils
{
	private ProjectionUtils()
	{
	}
	
	
	/**
		Draw an ellipse given its center and its semi-axes, in pixels.
	*/
	public static void drawEllipse(Graphics2D g2d, double cx, double cy, double rx, double ry)
	{
		// Ellipse2D takes a bounding box, so its top-left corner is the center minus the semi-axes
		// and its size is twice them.
		g2d.draw(new Ellipse2D.Double(cx - rx, cy - ry, 2 * rx, 2 * ry));
	}
}
