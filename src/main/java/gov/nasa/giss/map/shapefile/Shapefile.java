package gov.nasa.giss.map.shapefile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.ArrayList;

/*
 * Main file contains list of records, each with:	
 * 		Header:
 * 			record number (1-based, big-endian int32)
 * 			content length (big-endian int32, 2-byte words)
 * 		Content:
 * 			shape type (code) as int32 (little-endian)
 * 			shape data
 * 
 * All shape data coordinates are doubles (8-byte, little-endian)
 */

public class Shapefile {

	/**
	 * Holds a File or URL, or null when built from a stream. For a stream, everything is read in
	 * the constructor.
	 */
	private Object address_;
	private boolean dataRead_;
	/**
	 * flength_ is the file length in bytes from the header. fread_ counts the bytes consumed,
	 * including the 100-byte header. Records are read until the two meet.
	 */
	private int flength_;
	private int fread_;
	
	private ShapeRecordType shapeType_;
	private ArrayList<ShapeRecord> shapes_;
	private double[] bounds_;	
	
	/** 
	 * Constructor taking File containing shapefile (.shp).
	 */
	public Shapefile(File file) throws IOException, FileNotFoundException {
		// Only the header is read now. Records load on the first size or getShape call, which
		// reopens the file.
		if (file == null) throw new FileNotFoundException("Cannot open nullfile");
		if (!file.exists()) throw new FileNotFoundException("File does not exist.");
		address_ = file;
		readHeader();
	}

	/** 
	 * Constructor taking URL containing shapefile (.shp).
	 */
	public Shapefile(URL url) throws IOException, FileNotFoundException {
		if (url == null) throw new FileNotFoundException("Cannot open null file");
		address_ = url;
		readHeader();
	}

	/** 
	 * Constructor taking InputStream containing shapefile (.shp) data.
	 */
	public Shapefile(InputStream is) throws IOException, FileNotFoundException {
		// The whole stream is read and closed here, and dataRead_ ends true, so the lazy File/URL
		// path is never taken.
		readFullContent(is);
	}

	/**
	 * Returns the type of this Shapefile
	 */
	public ShapeRecordType getType() { return shapeType_; }
	
	private void readHeader() throws IOException
	{
		if (address_ == null) throw new RuntimeException("Shapefile address is null");
		if (address_ instanceof File) {
			FileInputStream fis = new FileInputStream((File) address_);
			// A pushback capacity of 12 covers the 4 type bytes pushed back for each record.
			PushbackInputStream dis = new PushbackInputStream(fis, 12);
			readHeader(dis);
			dis.close();
		} else if (address_ instanceof URL) {
			InputStream is = ((URL) address_).openStream();
			PushbackInputStream dis = new PushbackInputStream(is, 12);
			readHeader(dis);
			dis.close();
		} else {
			throw new RuntimeException("Shapefile address must be a File or URL");
		}
	}
	
	private void readFullContent() throws IOException
	{
		if (address_ == null) throw new RuntimeException("Shapefile address is null");
		if (address_ instanceof File) {
			FileInputStream fis = new FileInputStream((File) address_);
			readFullContent(fis);
			fis.close();
		} else if (address_ instanceof URL) {
			InputStream is = ((URL) address_).openStream();
			readFullContent(is);
			is.close();
		} else {
			throw new RuntimeException("Shapefile address must be a File or URL");
		}
	}
	
	private void readFullContent(InputStream is) throws IOException
	{
		PushbackInputStream dis = new PushbackInputStream(is, 12);
		try {
			readHeader(dis);
			readData(dis);
		} finally {
			dis.close();
		}
	}
	
	private void readHeader(PushbackInputStream dis) throws IOException
	{
		// Read the file header (first 100 bytes of file)
		byte[] buffer = new byte[100];
		
		// Make sure we actually read the first 100 bytes
		int bytesRead = dis.readNBytes(buffer, 0, 100);
		// Any read returning fewer than 100 bytes is rejected.
		if (bytesRead < 100) {
			dis.close();
			throw new IOException("Does not seem to be a shapefile.");
		}
		fread_ = 100;
		
		// Check the magic number (big-endian) at position 0
		int magic = ShapeUtils.intFromBigBytes(ShapeUtils.arraySection(buffer, 0, 4));
		if (magic != 9994) {
			dis.close();
			throw new IOException("Magic number is not 9994.");
		}
		
		// Read the file length at position 24 (big-endian)
		flength_ = ShapeUtils.intFromBigBytes(ShapeUtils.arraySection(buffer, 24, 4));
		// For example, 50 words is 100 bytes, which is a file holding only the header.
		flength_ *= 2; // Length is read in 2-byte words, convert to bytes
		
		// Verify the version (28, little-endian) - should be 1000
		int version = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 28, 4));
		// Any other version only warns, and parsing continues.
		if (version != 1000) System.err.println("WARNING: Expected 1000 for version but found " + version);
		
		// Get the Shapefile type (32, little-endian)
		shapeType_ = ShapeRecordType.matching(ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(buffer, 32, 4)));
		
		// Get the global bounding rectangle (36, 44, 52, and 60, little-endian doubles)
		double xmin = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 36, 8));
		double ymin = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 44, 8));
		double xmax = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 52, 8));
		double ymax = ShapeUtils.doubleFromLittleBytes(ShapeUtils.arraySection(buffer, 60, 8));
		// Note: later bytes (Z min & max and M min & max) are not read
		bounds_ = new double[] {xmin, ymin, xmax, ymax};
	}
	
	private void readData(PushbackInputStream dis) throws IOException
	{
		shapes_ = new ArrayList<ShapeRecord>(500);
		// Each record is bounded by the remaining length, so fread_ never passes flength_.
		while (fread_ < flength_) { readRecord(dis); }
		dataRead_ = true;
	}
	
	private void readRecord(PushbackInputStream dis) throws IOException
	{
		int rnum = 0;
		int wordLength = 0;
		int byteLength = 0;

		// Read the record header (8 bytes, big-endian)
		byte[] headerBytes = new byte[8];
		int bytesRead = dis.readNBytes(headerBytes, 0, 8);
		if (bytesRead < 8) {
			dis.close();
			throw new IOException("Error reading record header");
		}
		fread_ += bytesRead;

		// Get the record number (0 position, big-endian, 1- based) and length (4 position, big-endian, 2-byte words)
		rnum = ShapeUtils.intFromBigBytes(ShapeUtils.arraySection(headerBytes, 0, 4));
		wordLength = ShapeUtils.intFromBigBytes(ShapeUtils.arraySection(headerBytes, 4, 4));
		// Content may not run past the declared file end. This check also keeps wordLength*2 from
		// overflowing. For example, flength_ 1000 with fread_ 108 allows at most 446 words.
		if ((wordLength < 0) || (wordLength > (flength_ - fread_) / 2)) {
			dis.close();
			throw new IOException("Record " + rnum + " has invalid content length " + wordLength);
		}
		byteLength = wordLength * 2;

		// Read the shape type (0 position, little-endian)
		int shapeID = -1;

		byte[] typeBytes = new byte[4];
		int bytesRead1 = dis.readNBytes(typeBytes, 0, 4);
		if (bytesRead1 < 4) {
			dis.close();
			throw new IOException("Error reading shape type");
		}
		fread_ += bytesRead1;
		shapeID = ShapeUtils.intFromLittleBytes(ShapeUtils.arraySection(typeBytes, 0, 4));
		// Push the type back so the record content is read in full below
		dis.unread(typeBytes);
		fread_ -= 4;
		
		byte[] recordBytes = new byte[byteLength];
		int bytesRead2 = dis.readNBytes(recordBytes, 0, byteLength);
		if (bytesRead2 < byteLength) {
			dis.close();
			throw new IOException("Error reading remainder of record");
		}
		fread_ += bytesRead2;
		
		// Generate appropriate Shape structure for shape type
		ShapeRecord sr = null;
		// Each record class handles its plain, M and Z codes. An unknown type is skipped after its
		// bytes are consumed, so later records stay aligned.
		switch (shapeID) {
		case 0: sr = new ShapeRecordNull(); break;
		case 1: case 11: case 21: sr = new ShapeRecordPoint(); break;
		case 3: case 13: case 23: sr = new ShapeRecordPolyline(); break;
		case 5: case 15: case 25: sr = new ShapeRecordPolygon(); break;
		case 8: case 18: case 28: sr = new ShapeRecordMultiPoint(); break;
		case 31: sr = new ShapeRecordMultiPatch(); break;
		default:
			System.err.println("WARN: Shape " + rnum + " is unknown type " + shapeID);
			return;
		}
		
		if (sr != null) {
			sr.readFromBuffer(recordBytes);
			shapes_.add(sr);
		}
	}
	
	/**
	 * Returns the bounding rectangle for the entire Shapefile as an array of 
	 * four doubles: xmin, ymin, xmax, ymax.
	 */
	public double[] getBoundingRect() { return bounds_; }
	
	/**
	 * Returns the number of features in the shape file.
	 * 
	 * @throws IOException if the shape data is not yet available and I/O fails for some reason
	 */
	public int size() throws IOException {
		// The first call reopens the source and reads the header again before the records.
		if (!dataRead_) readFullContent();
		return shapes_.size();
	}
	
	/**
	 * Returns the shape at the specified index, or throws an exception if the index is out of range.
	 * 
	 * @throws IndexOutOfBoundsException the specified index is outside the list's range
	 * @throws IOException if the shape data is not yet available and I/O fails for some reason
	 */
	public ShapeRecord getShape(int index) throws IndexOutOfBoundsException, IOException {
		if (!dataRead_) readFullContent();
		// The index is zero-based over the loaded records. Records of unknown type are skipped, so
		// it can differ from the record number minus one.
		return shapes_.get(index);
	}
}
