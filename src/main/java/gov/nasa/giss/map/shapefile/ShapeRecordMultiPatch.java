/*
 * Decodes a MultiPatch record into its part start indices and x/y points, checking both counts
 * against the buffer size, and serves each part through partOf.
 */
package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;

public class ShapeRecordMultiPatch extends ShapeRecord
{
	private Point2D.Double[] pts_;
	private int[] partOffsets_;

	/**
	 * Layout: type at 0, bounds at 4, part count at 36, point count at 40, part start indices from
	 * 44, then the part types, the points, Z (range plus values) and an optional M block. Only the
	 * parts and their points are kept.
	 */
	void readFromBuffer(byte[] buffer)
	{
		recordType_ = ShapeUtils.shapeTypeFromBytes(buffer, 0);
		if (recordType_ != ShapeRecordType.MULTIPATCH) throw new IllegalArgumentException("Shape type is not MultiPatch.");
		
		numParts_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 36, 4));
		numPoints_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 40, 4));
		// Each part takes 8 bytes, a start index and a part type, so the limit is the bytes after
		// offset 44 divided by 8.
		if ((numParts_ < 0) || (numParts_ > (buffer.length - 44) / 8))
			throw new IllegalArgumentException("Part count out of range.");
		// The point limit allows 24 bytes per point after the part arrays, so negative or
		// oversized counts are refused before anything is allocated or read.
		if ((numPoints_ < 0) || (numPoints_ > (buffer.length - 44 - (numParts_*8)) / 24))
			throw new IllegalArgumentException("Point count out of range.");
		
		partOffsets_ = ShapeUtils.intsFromLittleBytes(buffer, 44, numParts_);
		// Points start after both part arrays, at 8 bytes per part past offset 44.
		pts_ = ShapeUtils.pointsFromLittleBytes(buffer, 44 + (numParts_*8), numPoints_);
	}

	public Point2D.Double[] getPoints(int partNum)
	{
		return partOf(pts_, partOffsets_, partNum);
	}
}
