/*
 * Decodes one MultiPoint, MultiPointM or MultiPointZ record from its content bytes, starting with
 * the little-endian shape type. It exposes the points as a single part, plus any M and Z measures
 * with their ranges.
 */
package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;

public class ShapeRecordMultiPoint extends ShapeRecord
{
	private Point2D.Double[] pts_;
	private double[] mVals_;
	private double[] mRange_;
	private double[] zVals_;
	private double[] zRange_;
	
	void readFromBuffer(byte[] buffer)
	{
		recordType_ = ShapeUtils.shapeTypeFromBytes(buffer, 0);
		if (!isMultiPoint()) throw new IllegalArgumentException("Shape type is not MultiPoint.");
		numParts_ = 1; // MultiPoint doesn't have parts, but let's pretend it has 1
		
		bounds_ = ShapeUtils.doublesFromLittleBytes(buffer, 4, 4);
		numPoints_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 36, 4));
		// The layout is the type at 0, four bounding doubles at 4 to 35, the count at 36, then
		// 16-byte x,y pairs from 40. The count is capped by the pairs that fit, so a 120-byte
		// buffer allows (120-40)/16 = 5 points.
		if ((numPoints_ < 0) || (numPoints_ > (buffer.length - 40) / 16))
			throw new IllegalArgumentException("Point count out of range.");
		// Points follow directly after the 4-byte point count
		int ptOffset = 40;
		
		pts_ = ShapeUtils.pointsFromLittleBytes(buffer, ptOffset, numPoints_);
		if (recordType_ == ShapeRecordType.MULTIPOINT) return;

		// In Z records the Z block (two range doubles, then one per point) comes before M. With 3
		// points, Z starts at 40+48 = 88 and M at 88+16+24 = 128. The M block is read only when
		// mOffset lies before the end of the buffer.
		int mOffset = 0;
		int zOffset = 0;
		if (recordType_ == ShapeRecordType.MULTIPOINT_M) {
			mOffset = ptOffset + (numPoints_*2*8);
		} else if (recordType_ == ShapeRecordType.MULTIPOINT_Z) {
			zOffset = ptOffset + (numPoints_*2*8);
			mOffset = zOffset + 16 + (numPoints_*8);
		}
		if (mOffset < buffer.length) {
			mRange_ = ShapeUtils.doublesFromLittleBytes(buffer, mOffset, 2);
			mVals_ = ShapeUtils.doublesFromLittleBytes(buffer, mOffset+16, numPoints_);
		}
		
		if (recordType_ == ShapeRecordType.MULTIPOINT_Z) {
			zRange_ = ShapeUtils.doublesFromLittleBytes(buffer, zOffset, 2);
			zVals_ = ShapeUtils.doublesFromLittleBytes(buffer, zOffset+16, numPoints_);
		}
	}
	
	public Point2D.Double[] getPoints(int partNum)
	{
		if (partNum != 0) throw new IllegalArgumentException("Part number out of range.");
		return pts_;
	}
	
	public double[] getMRange() { return mRange_; }
	public double[] getZRange() { return zRange_; }
	
	public double[] getMValues() { return mVals_; }
	public double[] getZValues() { return zVals_; }
}
