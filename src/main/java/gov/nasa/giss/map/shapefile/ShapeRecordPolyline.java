/*
 * Decodes a polyline record, plain, M or Z, into its part start indices and x/y points, bounded by
 * the buffer length, and returns each part through partOf.
 */
package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;

public class ShapeRecordPolyline extends ShapeRecord
{
	private Point2D.Double[] pts_;
	private int[] partOffsets_;

	/**
	 * Same layout as a polygon: type at 0, bounds at 4, part count at 36, point count at 40, part
	 * start indices from 44, then the points. Only the parts and their points are kept.
	 */
	void readFromBuffer(byte[] buffer)
	{
		recordType_ = ShapeUtils.shapeTypeFromBytes(buffer, 0);
		if (!isPolyline()) throw new IllegalArgumentException("Shape type is not Polyline.");
		
		numParts_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 36, 4));
		numPoints_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 40, 4));
		// Each part start is 4 bytes, so at most (length - 44) / 4 parts fit; the point check then
		// allows 16 bytes, two doubles, per point.
		if ((numParts_ < 0) || (numParts_ > (buffer.length - 44) / 4))
			throw new IllegalArgumentException("Part count out of range.");
		if ((numPoints_ < 0) || (numPoints_ > (buffer.length - 44 - (numParts_*4)) / 16))
			throw new IllegalArgumentException("Point count out of range.");
		
		partOffsets_ = ShapeUtils.intsFromLittleBytes(buffer, 44, numParts_);
		// Points begin right after the part start indices; any M or Z values that follow are not
		// read.
		pts_ = ShapeUtils.pointsFromLittleBytes(buffer, 44 + (numParts_*4), numPoints_);
	}

	public Point2D.Double[] getPoints(int partNum)
	{
		return partOf(pts_, partOffsets_, partNum);
	}
}
