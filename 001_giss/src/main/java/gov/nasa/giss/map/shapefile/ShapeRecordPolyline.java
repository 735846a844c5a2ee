package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;
import java.util.Arrays;

public class ShapeRecordPolyline extends ShapeRecord
{
	private Point2D.Double[] pts_;
	private int[] partOffsets_;
	private double[] mVals_;
	private double[] mRange_;
	private double[] zVals_;
	private double[] zRange_;

	/**
	 * Same layout as a polygon: type at 0, bounds at 4, part count at 36, point count at 40, part
	 * start indices from 44, then the points, then Z (range plus values) and M for the Z and M types.
	 */
	void readFromBuffer(byte[] buffer)
	{
		recordType_ = ShapeUtils.shapeTypeFromBytes(buffer, 0);
		if (!isPolyline()) throw new IllegalArgumentException("Shape type is not Polyline.");
		
		bounds_ = ShapeUtils.doublesFromLittleBytes(buffer, 4, 4);
		numParts_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 36, 4));
		numPoints_ = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 40, 4));
		if ((numParts_ < 0) || (numParts_ > (buffer.length - 44) / 4))
			throw new IllegalArgumentException("Part count out of range.");
		if ((numPoints_ < 0) || (numPoints_ > (buffer.length - 44 - (numParts_*4)) / 16))
			throw new IllegalArgumentException("Point count out of range.");
		
		partOffsets_ = ShapeUtils.intsFromLittleBytes(buffer, 44, numParts_);
		int ptOffset = 44 + (numParts_*4);
		pts_ = ShapeUtils.pointsFromLittleBytes(buffer, ptOffset, numPoints_);
		if (recordType_ == ShapeRecordType.POLYLINE) return;
		
		int mOffset = ptOffset + (numPoints_*2*8);
		if (recordType_ == ShapeRecordType.POLYLINE_Z) {
			zRange_ = ShapeUtils.doublesFromLittleBytes(buffer, mOffset, 2);
			zVals_ = ShapeUtils.doublesFromLittleBytes(buffer, mOffset+16, numPoints_);
			mOffset += 16 + (numPoints_*8);
		}
		// The M block is optional. Without it, mRange_ and mVals_ stay null.
		if (mOffset < buffer.length) {
			mRange_ = ShapeUtils.doublesFromLittleBytes(buffer, mOffset, 2);
			mVals_ = ShapeUtils.doublesFromLittleBytes(buffer, mOffset+16, numPoints_);
		}
	}

	public Point2D.Double[] getPoints(int partNum)
	{
		return Arrays.copyOfRange(pts_, partStart(partNum), partEnd(partNum));
	}
	
	public double[] getMRange() { return mRange_; }
	public double[] getZRange() { return zRange_; }
	
	/**
	 * Returns the part's M values, or null when the record has none.
	 */
	public double[] getMValues(int partNum)
	{
		return (mVals_ == null) ? null : Arrays.copyOfRange(mVals_, partStart(partNum), partEnd(partNum));
	}
	
	/**
	 * Returns the part's Z values, or null unless the record is POLYLINE_Z.
	 */
	public double[] getZValues(int partNum)
	{
		return (zVals_ == null) ? null : Arrays.copyOfRange(zVals_, partStart(partNum), partEnd(partNum));
	}
	
	private int partStart(int partNum)
	{
		if ((partNum < 0) || (partNum >= numParts_)) throw new IllegalArgumentException("Part number out of range.");
		return partOffsets_[partNum];
	}
	
	private int partEnd(int partNum)
	{
		return (partNum < (numParts_ - 1)) ? partOffsets_[partNum+1] : numPoints_;
	}
}
