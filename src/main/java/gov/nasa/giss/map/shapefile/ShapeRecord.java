/*
 * Base of the decoded shapefile records: each subclass fills the shared type, counts and bounds
 * from one record's bytes and returns its points part by part. The isPoint, isPolyline, isPolygon
 * and isMultiPoint tests treat the plain, M and Z forms of a type alike. partOf cuts one part out
 * of a flat point array using the part start indices.
 */
package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * One record of a shapefile. Subclasses read their own shape types from the record content.
 */
public abstract class ShapeRecord
{
	protected ShapeRecordType recordType_;
	protected int numParts_;
	protected int numPoints_;
	/**
	 * xmin, ymin, xmax, ymax
	 */
	protected double[] bounds_;
	
	/**
	 * Reads the record content, which starts with the little-endian shape type.
	 */
	abstract void readFromBuffer(byte[] buffer);
	
	/**
	 * Returns the points of one part (0 to getNumParts()-1).
	 */
	public abstract Point2D.Double[] getPoints(int partNum);
	
	public int getNumParts() { return numParts_; }
	
	public boolean isPoint() { return isOneOf(ShapeRecordType.POINT, ShapeRecordType.POINT_M, ShapeRecordType.POINT_Z); }
	public boolean isPolyline() { return isOneOf(ShapeRecordType.POLYLINE, ShapeRecordType.POLYLINE_M, ShapeRecordType.POLYLINE_Z); }
	public boolean isPolygon() { return isOneOf(ShapeRecordType.POLYGON, ShapeRecordType.POLYGON_M, ShapeRecordType.POLYGON_Z); }
	public boolean isMultiPoint() { return isOneOf(ShapeRecordType.MULTIPOINT, ShapeRecordType.MULTIPOINT_M, ShapeRecordType.MULTIPOINT_Z); }
	
	/**
	 * Returns a copy of one part of pts, whose parts start at the given point indices.
	 */
	static Point2D.Double[] partOf(Point2D.Double[] pts, int[] partStarts, int partNum)
	{
		if ((partNum < 0) || (partNum >= partStarts.length)) throw new IllegalArgumentException("Part number out of range.");
		// The last part runs to the end of the array. Example: starts {0, 5} with 8 points give
		// part 0 as points 0 to 4 and part 1 as points 5 to 7.
		int end = (partNum < (partStarts.length - 1)) ? partStarts[partNum+1] : pts.length;
		return Arrays.copyOfRange(pts, partStarts[partNum], end);
	}
	
	private boolean isOneOf(ShapeRecordType... types)
	{
		// A null recordType_ matches nothing, so all four tests return false.
		for (ShapeRecordType t : types) {
			if (recordType_ == t) return true;
		}
		return false;
	}
}
