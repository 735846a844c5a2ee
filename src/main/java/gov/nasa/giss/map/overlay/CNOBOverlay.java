/*
 * Reads outline shapes from a binary stream that starts with the 8-byte ASCII signature GISSCNOB,
 * followed by big-endian 4-byte signed integers. readHeader only checks the signature.
 * readFullContent checks it again, then reads the values as alternating longitude and latitude in
 * thousandths of a degree. Each time the separator 999999 appears it closes an OutlineArea and
 * hands it to the inherited addArea. Both methods close the stream they are given, and
 * readFullContent calls setContentRead once all areas have been added.
 */
package gov.nasa.giss.map.overlay;

import gov.nasa.giss.math.PointLL;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Extends OutlineOverlay with the ability to read a file in "CNOB"
 * format.
 *
 */
public class CNOBOverlay
//********************************************************************************************************************
    extends OutlineOverlay
//--------------------------------------------------------------------------------------------------------------------
{
	// Public constructors

//********************************************************************************************************************
	public CNOBOverlay(File file)
//--------------------------------------------------------------------------------------------------------------------
		throws IOException, FileNotFoundException
	{
		super(file);
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public CNOBOverlay(URL url)
//--------------------------------------------------------------------------------------------------------------------
		throws IOException, FileNotFoundException
	{
		super(url);
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public CNOBOverlay(byte[] bytes, String identifier)
//--------------------------------------------------------------------------------------------------------------------
		throws IOException
	{
		super(bytes, identifier);
	}

	// Protected methods

//********************************************************************************************************************
	@Override
	protected boolean readHeader(InputStream is)
//--------------------------------------------------------------------------------------------------------------------
		throws IOException
	{
		byte[] buffer = new byte[8];

		DataInputStream dis = new DataInputStream(is);


		// Check for signature

		int bytesRead = dis.readNBytes(buffer, 0, 8);
		// readNBytes keeps reading until it has 8 bytes or the stream ends, so a shorter count
		// means the stream cannot hold the signature.
		if (bytesRead < 8) {
			dis.close();
			return false;
		}

		String signature = new String(buffer);
		if (!signature.equals("GISSCNOB")) {
			dis.close();
			return false;
		}

		// The stream is closed on every path, success included.
		dis.close();
		return true;
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	@Override
	protected void readFullContent(InputStream is)
//--------------------------------------------------------------------------------------------------------------------
		throws IOException
	{
		byte[] buffer = new byte[8];
		DataInputStream dis = new DataInputStream(is);

		// Same signature check as readHeader, but here a mismatch is an error rather than a false
		// result.
		int bytesRead = dis.readNBytes(buffer, 0, 8);
		if (bytesRead < 8) {
			dis.close();
			throw new IOException("Does not seem to be a CNOB file.");
		}

		String signature = new String(buffer);
		if (!signature.equals("GISSCNOB")) {
			dis.close();
			throw new IOException("Does not seem to be a CNOB file.");
		}

		OutlineArea area = new OutlineArea();
		// Every segment has the SHAPES type. Each area gets at most one segment, because a segment
		// is only added when its area is closed.
		OutlineSegment segment = new OutlineSegment(OutlineSegment.SegmentType.SHAPES);
		int longitude1000, latitude1000;

		try {
			// 256 KiB working buffer. Each read appends after any leftover bytes from the previous
			// pass.
			final int MAXBYTES = 256*1024;
			// True while a longitude has been read and its latitude is still awaited.
			boolean lastReadWasLon = false;
			byte[] bytes = new byte[MAXBYTES];
			int boffset = 0;
			longitude1000 = 0;
			latitude1000 = 0;

			int bRead;
			// A stream may have nothing available for a while before its end, so only -1 ends it.
			while ((bRead = dis.read(bytes, boffset, MAXBYTES - boffset)) >= 0) {
				// Adds the carried-over bytes, so bRead becomes the count of valid bytes from
				// index 0.
				bRead += boffset;

				// "bRead" bytes have been read into "bytes".
				// There are four bytes per long or lat, but only bRead/4
				// complete values in buffer.

				int offset = 0;
				// Decodes whole 4-byte values only. For example, with 10 valid bytes it decodes
				// two values, offset ends at 8, and 2 bytes carry over.
				for (offset = 0; offset+4 <= bRead; offset+=4) {
					byte byte0 = bytes[offset];
					byte byte1 = bytes[offset+1];
					byte byte2 = bytes[offset+2];
					byte byte3 = bytes[offset+3];

					// Masking each byte with 255 stops sign extension before the shifts. Bytes 00
					// 01 E2 40 give 123456, which later becomes 123.456 degrees, and a top bit of
					// 1 yields a negative value.
					int value = ((byte0 & 255) << 24) | ((byte1 & 255) << 16) | ((byte2 & 255) << 8) | (byte3 & 255);

					// The separator closes the current area. A segment with fewer than two points
					// is dropped and an area with no segments is not added. A longitude still
					// waiting for its latitude is discarded by resetting lastReadWasLon.
					if (value == 999999) {
						if (segment.size() > 1) {
							area.addSegment(segment);
						}

						if (area.size() > 0) {
							addArea(area);
						}

						area = new OutlineArea();
						segment = new OutlineSegment(OutlineSegment.SegmentType.SHAPES);
						lastReadWasLon = false;
					} else {
						// A point is added only when its latitude arrives, pairing it with the
						// longitude held from the previous value.
						if (lastReadWasLon) {
							latitude1000 = value;
							lastReadWasLon = false;

							// Add point
							double lon = 0.001*longitude1000;
							double lat = 0.001*latitude1000;
							PointLL p = new PointLL (lon, lat);
							segment.addPoint(p);
						} else {
							longitude1000 = value;
							lastReadWasLon = true;
						}
					}
				}

				// Copy leftover bytes (from incomplete value) to beginning of buffer
				// to make room for next read
				boffset = bRead - offset;
				// At most 3 bytes are left over, so the next read always has room. Leftover bytes
				// still pending at end of stream are never decoded.
				if (boffset > 0) {	// shift up
					for (int ii=0; ii<boffset; ++ii) {
						bytes[ii] = bytes[ii+offset];
					}
				}
			}

		} catch (Exception exc) {
// On any failure the caller is told, and drops the areas added so far.
exc.printStackTrace();
			dis.close();
			// Wraps any failure, runtime errors included, in an IOException that keeps the cause.
			throw new IOException("Could not read CNOB data", exc);
		}

		dis.close();

		// Values after the last separator form a final area under the same size rules as at a
		// separator.
		if (segment.size() > 1) {
			area.addSegment(segment);
		}

		if (area.size() > 0) {
			addArea(area);
		}

		// Reached only after every area has been added; the failure path above never gets here.
		setContentRead();
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------
}
