/*
 * Decodes one Point, PointM or PointZ record: the x and y doubles at bytes 4 and 12 form the point
 * and a zero-size bounding box, and M and Z are left null when the type lacks them.
 */
package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;

public class ShapeRecordPoint extends ShapeRecord
{
	private Point2D.Double pt_;
	private Double m_;
	private Double z_;
	
	void readFromBuffer(byte[] buffer)
	{
		recordType_ = ShapeUtils.shapeTypeFromBytes(buffer, 0);
		if (!isPoint()) throw new IllegalArgumentException("Shape type is not Point.");
		numParts_ = 1; // Point doesn't have parts, but let's pretend it has 1
		numPoints_ = 1;
		
		double x = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 4, 8));
		double y = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 12, 8));
		pt_ = new Point2D.Double(x, y);
		bounds_ = new double[] {x, y, x, y};
		
		if (recordType_ == ShapeRecordType.POINT) return;
		
		// PointM stores M at byte 20, while PointZ stores Z at 20 and M after it at 28.
		if (recordType_ == ShapeRecordType.POINT_M) {
			m_ = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 20, 8));
		} else if (recordType_ == ShapeRecordType.POINT_Z) {
			z_ = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 20, 8));
			m_ = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 28, 8));
		}
	}

	public Point2D.Double[] getPoints(int partNum)
	{
		if (partNum != 0) throw new IllegalArgumentException("Part number out of range.");
		// A new one-element array is built on each call.
		return new Point2D.Double[] {pt_};
	}
	
	public Double getM() { return m_; }
	public Double getZ() { return z_; }
}
