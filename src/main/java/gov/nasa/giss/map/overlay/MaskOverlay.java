/*
 * Loads one image into source_ from a file, a URL or raw bytes, then builds colour masks from it
 * on request. The file and URL constructors both go through initFromLocation, while the byte
 * constructor decodes its input directly. Each constructor sets the identifier before decoding,
 * and ends by throwing if decoding fails, so a built instance always holds a non-null source_.
 * getMask runs source_ through a MaskFilter and copies the result into a fresh ARGB image, so
 * source_ is never changed by masking. The static toolkit is shared by all instances.
 */
package gov.nasa.giss.map.overlay;

import gov.nasa.giss.graphics.filter.MaskFilter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Creates an overlay from an image (such as a GIF or JPG), from which a mask of any color
 * can be created.
 *
 */
public class MaskOverlay
//********************************************************************************************************************
	extends MapOverlay
//--------------------------------------------------------------------------------------------------------------------
{
	/**
	 * A single default toolkit is shared by all instances.
	 */
	private static Toolkit toolkit_ = java.awt.Toolkit.getDefaultToolkit();

//********************************************************************************************************************
	private BufferedImage source_;
//--------------------------------------------------------------------------------------------------------------------

	// Public Constructors

//********************************************************************************************************************
	/**
	 * Constructor
	 * 
	 * @param file The file containing a GIF or other image file.
	 * @throws java.lang.InterruptedException
	 * @throws java.io.IOException
	 * @throws java.io.FileNotFoundException
	 */
	public MaskOverlay (File file)
//--------------------------------------------------------------------------------------------------------------------
		throws InterruptedException, IOException, FileNotFoundException
	{
		// A null file is reported as FileNotFoundException, so callers can handle it together with
		// the missing-file case below instead of getting a NullPointerException from exists().
		if (file == null) {
			throw new FileNotFoundException ("Cannot open nullfile");
		}

		// Checked up front so that a missing file raises FileNotFoundException, not an ImageIO
		// error.
		if (!file.exists()) {
			throw new FileNotFoundException ("File does not exist.");
		}

		// Turning the file into a URL lets file and URL input share one loading path through
		// initFromLocation. The identifier becomes the file: URL string, not the plain path.
		URL url = file.toURI().toURL();
		setIdentifier (url.toString());
		// The identifier is set before loading, so it is already in place even when decoding then
		// throws IOException.
		initFromLocation (url);
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public MaskOverlay (URL url)
//--------------------------------------------------------------------------------------------------------------------

		throws InterruptedException, IOException, FileNotFoundException
	{
		// Unlike the file constructor, a null URL raises IllegalArgumentException here, not
		// FileNotFoundException.
		if (url == null) {
			throw new IllegalArgumentException ("URL is null");
		}

		// As with a file, the identifier is the URL's string form and is set before any network or
		// disk access.
		setIdentifier (url.toString());
		initFromLocation (url);
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public MaskOverlay (byte[] bytes, String id)
//--------------------------------------------------------------------------------------------------------------------
		throws InterruptedException, IOException
	{
		// Byte input has no location, so the caller's id is used as the identifier unchanged.
		setIdentifier (id);
		// Decoded with ImageIO, which returns only after the whole image is decoded.
		source_ = ImageIO.read (new ByteArrayInputStream (bytes));
		// Only a null result is rejected on this path, meaning ImageIO found no reader for the
		// bytes. The width and height test in initFromLocation is not applied here.
		if (source_ == null) {
			throw new IOException ("Invalid image file");
		}
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

	// Private methods

//********************************************************************************************************************
	private void initFromLocation (URL url)
//--------------------------------------------------------------------------------------------------------------------
		throws IllegalArgumentException, InterruptedException, IOException, FileNotFoundException
	{
		// Both public callers check for null first, so this only repeats that rule for the shared
		// path.
		if (url == null) {
			throw new IllegalArgumentException ("URL is null");
		}

		// ImageIO.read returns only after the whole image is decoded.
		source_ = ImageIO.read (url);
		// ImageIO returns null when no reader supports the format
		if (source_ == null || source_.getWidth() < 1 || source_.getHeight() < 1) {
			// Images with zero width or zero height are rejected as well.
			throw new IOException ("Invalid image file");
		}
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public int getWidth()
//--------------------------------------------------------------------------------------------------------------------
	{
		// source_ is non-null for any constructed instance, because every constructor throws
		// before finishing when no image was decoded.
		return source_.getWidth();
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public int getHeight()
//--------------------------------------------------------------------------------------------------------------------
	{
		// This is the height of the stored source image, read at each call.
		return source_.getHeight();
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public BufferedImage getSource()
//--------------------------------------------------------------------------------------------------------------------
	{
		// Returns the stored image itself. Drawing on it changes every later mask.
		return source_;
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public BufferedImage getMask (Color color)
//--------------------------------------------------------------------------------------------------------------------
	{
		// Same as getMask(color, false). Each call returns a new image, so callers wanting the
		// same mask twice should keep the result.
		return getMask (color, false);
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	public BufferedImage getMask (Color color, boolean inverted)
//--------------------------------------------------------------------------------------------------------------------
	{
		// Each call builds a new image and leaves source_ unchanged. color and inverted go
		// straight to MaskFilter.
		FilteredImageSource ip = new FilteredImageSource (source_.getSource(), new MaskFilter (color, inverted));
		// createImage only wraps the filtered producer. The filter does its work when
		// image2BufferedImage draws the image, so each call filters the whole source again.
		return image2BufferedImage (toolkit_.createImage(ip));
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------

//********************************************************************************************************************
	private BufferedImage image2BufferedImage (final Image img)
//--------------------------------------------------------------------------------------------------------------------
	{
		// TYPE_INT_ARGB keeps any transparency the image or the filter produced.
		BufferedImage bi = new BufferedImage (img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		// Drawing into bi's own Graphics copies the filtered pixels into an image this class owns,
		// no longer tied to the producer chain.
		Graphics g = bi.getGraphics();
		// The image is drawn at the origin at its own size, so every pixel of bi matches the pixel
		// at the same place in the filtered image.
		g.drawImage (img, 0, 0, null);
		// Releases the Graphics; the drawn pixels stay in bi.
		g.dispose();
		// The caller gets a new image each time. Changing it affects neither source_ nor later
		// masks.
		return bi;
	}
//********************************************************************************************************************
//--------------------------------------------------------------------------------------------------------------------
}
