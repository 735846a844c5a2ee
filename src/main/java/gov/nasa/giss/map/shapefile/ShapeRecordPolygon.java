/*
 * Decodes one Polygon, PolygonM or PolygonZ record into a flat array of points plus the start
 * index of each part, and returns per-part slices of the points and of any M or Z values. Each
 * part is a contiguous run of the flat arrays: part i runs from its offset to the next part's
 * offset, and the last part runs to the point count.
 */
package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;
import java.util.Arrays;

public class ShapeRecordPolygon extends ShapeRecord
{
	private Point2D.Double[] pts_;
	private int[] partOffsets_;
	private double[] mVals_;
	private double[] mRange_;
	private double[] zVals_;
	private double[] zRange_;

	void readFromBuffer(byte[] buffer)
	{
		recordType_ = ShapeUtils.shapeTypeFromBytes(buffer, 0);
		if (!isPolygon()) throw new IllegalArgumentException("Shape type is not Polygon.");
		
		bounds_ = ShapeUtils.doublesFromLittleBytes(buffer, 4, 4);
		
		numParts_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 36, 4));
		numPoints_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 40, 4));
		
		// Both counts are capped by the buffer after the 44-byte fixed prefix; a 200-byte buffer
		// with 2 parts allows (200-44-8)/16 = 9 points.
		if ((numParts_ < 0) || (numParts_ > (buffer.length - 44) / 4))
			throw new IllegalArgumentException("Part count out of range.");
		if ((numPoints_ < 0) || (numPoints_ > (buffer.length - 44 - (numParts_*4)) / 16))
			throw new IllegalArgumentException("Point count out of range.");
		
		partOffsets_ = ShapeUtils.intsFromLittleBytes(buffer, 44, numParts_);
		// Points start just after the part index table, which uses 4 bytes per part.
		int ptOffset = 44 + (numParts_*4);
		
		pts_ = ShapeUtils.pointsFromLittleBytes(buffer, ptOffset, numPoints_);
		if (recordType_ == ShapeRecordType.POLYGON) return;
		
		int mOffset = 0;
		int zOffset = 0;
		if (recordType_ == ShapeRecordType.POLYGON_M) {
			mOffset = ptOffset + (numPoints_*2*8);
		} else if (recordType_ == ShapeRecordType.POLYGON_Z) {
			zOffset = ptOffset + (numPoints_*2*8);
			mOffset = zOffset + 16 + (numPoints_*8);
		}
		if (mOffset < buffer.length) {
			mRange_ = ShapeUtils.doublesFromLittleBytes(buffer, mOffset, 2);
			mVals_ = ShapeUtils.doublesFromLittleBytes(buffer, mOffset+16, numPoints_);
		}
		
		if (recordType_ == ShapeRecordType.POLYGON_Z) {
			zRange_ = ShapeUtils.doublesFromLittleBytes(buffer, zOffset, 2);
			zVals_ = ShapeUtils.doublesFromLittleBytes(buffer, zOffset+16, numPoints_);
		}
	}

	/**
	 * Each call returns a new copy of the part's range; with offsets {0, 5} and 9 points, part 0
	 * is points 0 to 4 and part 1 is points 5 to 8.
	 */
	public Point2D.Double[] getPoints(int partNum)
	{
		if ((partNum < 0) || (partNum >= numParts_)) throw new IllegalArgumentException("Part number out of range.");
		if (partNum < (numParts_ - 1)) {
			return Arrays.copyOfRange(pts_, partOffsets_[partNum], partOffsets_[partNum+1]);
		} else {
			return Arrays.copyOfRange(pts_, partOffsets_[partNum], numPoints_);
		}
	}
	
	public double[] getMRange() { return mRange_; }
	public double[] getZRange() { return zRange_; }
	
	public double[] getMValues(int partNum)
	{
		if ((partNum < 0) || (partNum >= numParts_)) throw new IllegalArgumentException("Part number out of range.");
		// Returns null when no M block was read, as for plain polygons or when the buffer ended at
		// mOffset.
		if (mVals_ == null) return null;
		if (partNum < (numParts_ - 1)) {
			return Arrays.copyOfRange(mVals_, partOffsets_[partNum], partOffsets_[partNum+1]);
		} else {
			return Arrays.copyOfRange(mVals_, partOffsets_[partNum], numPoints_);
		}
	}
	public double[] getZValues(int partNum)
	{
		if ((partNum < 0) || (partNum >= numParts_)) throw new IllegalArgumentException("Part number out of range.");
		if (zVals_ == null) return null;
		if (partNum < (numParts_ - 1)) {
			return Arrays.copyOfRange(zVals_, partOffsets_[partNum], partOffsets_[partNum+1]);
		} else {
			return Arrays.copyOfRange(zVals_, partOffsets_[partNum], numPoints_);
		}
	}
}
