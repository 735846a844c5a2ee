/*
 * Turns raw record bytes into ints, doubles, points and shape types. All little-endian reads go
 * through one helper that views the array from a given offset, so callers pass offsets counted
 * from the start of the array they hand in.
 */
package gov.nasa.giss.map.shapefile;

import java.awt.geom.Point2D;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Decodes the big- and little-endian numbers of shapefile data.
 */
public class ShapeUtils
{
	private ShapeUtils() {}
	
	/**
	 * Returns a copy of len bytes of buffer from offset.
	 */
	public static byte[] arraySection(byte[] buffer, int offset, int len)
	{
		// Offsets outside the buffer throw, as Arrays.copyOfRange does, and the result does not
		// share storage with buffer.
		return Arrays.copyOfRange(buffer, offset, offset + len);
	}
	
	public static int intFromBigBytes(byte[] bytes) { return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getInt(); }
	public static int intFromLittleBytes(byte[] bytes) { return little(bytes, 0).getInt(); }
	public static double doubleFromLittleBytes(byte[] bytes) { return little(bytes, 0).getDouble(); }
	
	public static int[] intsFromLittleBytes(byte[] buffer, int offset, int count)
	{
		int[] values = new int[count];
		// The view starts at offset, so the ints are read from there; too few bytes left raises a
		// BufferUnderflowException.
		little(buffer, offset).asIntBuffer().get(values);
		return values;
	}
	
	public static double[] doublesFromLittleBytes(byte[] buffer, int offset, int count)
	{
		double[] values = new double[count];
		little(buffer, offset).asDoubleBuffer().get(values);
		return values;
	}
	
	/**
	 * Reads count x/y pairs of little-endian doubles from offset.
	 */
	public static Point2D.Double[] pointsFromLittleBytes(byte[] buffer, int offset, int count)
	{
		// Example: count 2 reads the four doubles x0, y0, x1, y1, which take 32 bytes.
		double[] xy = doublesFromLittleBytes(buffer, offset, 2 * count);
		Point2D.Double[] pts = new Point2D.Double[count];
		for (int i = 0; i < count; i++) pts[i] = new Point2D.Double(xy[2*i], xy[2*i+1]);
		return pts;
	}
	
	/**
	 * Returns the shape type whose little-endian code is at offset, or null for an unknown code.
	 */
	public static ShapeRecordType shapeTypeFromBytes(byte[] buffer, int offset)
	{
		return ShapeRecordType.matching(little(buffer, offset).getInt());
	}
	
	private static ByteBuffer little(byte[] buffer, int offset)
	{
		// slice() makes position 0 of the view the byte at offset, so relative reads start there;
		// the view shares the array rather than copying it.
		return ByteBuffer.wrap(buffer, offset, buffer.length - offset).slice().order(ByteOrder.LITTLE_ENDIAN);
	}
}
