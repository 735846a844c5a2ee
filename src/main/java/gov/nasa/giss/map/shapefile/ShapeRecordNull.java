/*
 * Represents an empty record: reading only sets the type, and every part number is out of range.
 */
package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;

/**
 * A record of type 0: no shape, no parts and no points.
 */
public class ShapeRecordNull extends ShapeRecord
{
	void readFromBuffer(byte[] buffer)
	{
		recordType_ = ShapeRecordType.NULL;
	}
	
	public Point2D.Double[] getPoints(int partNum)
	{
		throw new IllegalArgumentException("Part number out of range.");
	}
}
