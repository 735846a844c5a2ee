/*
 * Pairs each shape type with its numeric type code, and matching maps a code back to its type.
 */
package gov.nasa.giss.map.shapefile;

/**
 * The shape types of the ESRI shapefile format, with their type codes.
 */
public enum ShapeRecordType
{
	NULL(0), POINT(1), POLYLINE(3), POLYGON(5), MULTIPOINT(8),
	POINT_Z(11), POLYLINE_Z(13), POLYGON_Z(15), MULTIPOINT_Z(18),
	POINT_M(21), POLYLINE_M(23), POLYGON_M(25), MULTIPOINT_M(28),
	MULTIPATCH(31);
	
	private final int code_;
	
	private ShapeRecordType(int code) { code_ = code; }
	
	/**
	 * Returns the type with the given code, or null if no type has it.
	 */
	public static ShapeRecordType matching(int code)
	{
		for (ShapeRecordType t : values()) {
			// Searches all values in order; codes in the gaps, such as 2 or 4, give null.
			if (t.code_ == code) return t;
		}
		return null;
	}
}
