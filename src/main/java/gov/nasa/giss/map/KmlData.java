/*
 * Extracts a ground-overlay image and its latitude-longitude box from a KML file or a KMZ archive.
 * Callers must call parse first: it locates the KML text, searches it for the first GroundOverlay,
 * and stores the Icon href and the LatLonBox edges and rotation in fields. getGroundOverlay then
 * resolves that href as a URL, as an entry inside the KMZ, or as a file beside the KML, and caches
 * the decoded image. Before parse, or for box elements absent from the file, the boundary getters
 * return NaN.
 */
package gov.nasa.giss.map;

import gov.nasa.giss.img.ImageUtilities;
import gov.nasa.giss.util.EasyXmlParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
 * This class extracts the underlying data of a Google Earth KML file or a KMZ
 * file containing a KML file. (A KMZ file is a renamed zip file with image
 * files and a KML data file.) It is useful for extracting the map image and the
 * north, south, east and west extents of the map projection.
 * <p>
 * CAUTION: The image is returned as an untransformed rectangular map with a
 * fixed latitude-longitude grid. North will always be up. To match the rotation
 * of the original map as in the KML file, that image must be rotated by
 * <strong>getRotation</strong> degrees clockwise. The use this image outside
 * of the small region represented by the map, additional postprocessing is
 * required.
 */
public class KmlData
{
   private static final boolean DEBUG = false;
   /**
    * Extensions are matched against lower-cased names, so "MAP.KMZ" counts as KMZ.
    */
   private static final String KML_EXT = "kml";
   private static final String KMZ_EXT = "kmz";
   private static final String DOT_KML = "." + KML_EXT;
   private static final String DOT_KMZ = "." + KMZ_EXT;

   /**
    * This might be a KMZ file.
    */
   private File rootFile_;
   /**
    * This is based on the extension of the root file name.
    */
   private boolean rootIsKmz_;

   
   /**
    * This string is the name of the file containing the map information.
    * Depending on whether the root file is KML or KMZ it might be a image file
    * in the KMZ file or an actual path to an image file in the KML file's
    * directory.
    */
   private String imageHref_;
   /**
    * North boundary of map (latitude in degrees).
    */
   private double north_ = Double.NaN;
   /**
    * East boundary of map (longitude in degrees between -180 and +180).
    */
   private double east_ = Double.NaN;
   /**
    * South boundary of map (latitude in degrees).
    */
   private double south_ = Double.NaN;
   /**
    * West boundary of map (longitude in degrees between -180 and +180).
    */
   private double west_ = Double.NaN;
   /**
    * The KML file may indicate that the map (a rectangle on the screen) should
    * be rotated this many degrees clockwise.
    */
   private double rotation_ = Double.NaN;
   /**
    * The photo or rectangular projection map itself.
    */
   private BufferedImage image_;


   /**
    * Constructor
    */
   public KmlData(File f)
   {
      rootFile_ = f;
      String lcname = rootFile_.getName().toLowerCase();
      // Only the name decides the format; a file not ending in .kmz is parsed as plain KML text.
      rootIsKmz_ = lcname.endsWith(DOT_KMZ);      
   }
   
   public BufferedImage getGroundOverlay() throws IOException,
      MalformedURLException
   {
      // The decoded image is cached, so repeat calls do not reread the file or URL.
      if (image_ != null) return image_;
      
      // Reached when parse was not called or found no href inside the Icon.
      if (imageHref_ == null)
      {  throw new RuntimeException("No ground overlay Icon found in KML data");
      }
      
      // An href with one of these schemes is read as a URL, even when the root file is a KMZ.
      if (imageHref_.startsWith("http:") || imageHref_.startsWith("https:")
            || imageHref_.startsWith("ftp:") || imageHref_.startsWith("file:"))
      {  // URL or file.
         URL url = new URL(imageHref_);
         image_ = ImageIO.read(url);
         return image_;
      }

      if (rootIsKmz_)
      {  try (ZipFile zf = new ZipFile(rootFile_))
         {  Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements())
            {  ZipEntry ze = entries.nextElement();
               // Inside a KMZ the href must equal the entry name exactly, including any folder
               // prefix and letter case.
               if (ze.getName().equals(imageHref_))
               {
                  // The image is decoded while the ZipFile is still open; the try-with-resources
                  // closes it afterwards.
                  InputStream is = zf.getInputStream(ze);
                  image_ = ImageIO.read(is);
                  return image_;
               }
            }
         }
         // Reached when no entry name matched the href.
         throw new FileNotFoundException(
               "No matching Icon image file found in KMZ file");
      }
      else
      {  String path = rootFile_.getAbsoluteFile().getParentFile().getAbsolutePath();
         
         // Might be a local path in same directory as the KML file.
         File imgFile = new File(path, imageHref_);
         if (imgFile.exists())
         {  image_ = ImageUtilities.toBufferedImage(imgFile);
            return image_;
         }
         else
         {
            throw new FileNotFoundException("No image file found at " + imageHref_);
         }
      }      
   }
   
   /**
    * Returns the boundaries of the map that was parsed by parse.
    * 
    * @return a four element array [north, east, south, west], all values being
    *         in degrees, with east and west having values between -180 and 180.
    */
   public double[] getBounds()
   {
      // A new array is built on each call; any edge never parsed is NaN.
      return new double[] { north_, east_, south_, west_ };
   }

   /**
    * Returns the north boundary of the map that was parsed by parse.
    * 
    * @return North boundary in degrees.
    */
   public double getNorth()
   {
      return north_;
   }

   /**
    * Returns the east boundary of the map that was parsed by parse.
    * 
    * @return East boundary in degrees [-180,180].
    */
   public double getEast()
   {
      return east_;
   }

   /**
    * Returns the south boundary of the map that was parsed by parse.
    * 
    * @return South boundary in degrees.
    */
   public double getSouth()
   {
      return south_;
   }

   /**
    * Returns the west boundary of the map that was parsed by parse.
    * 
    * @return West boundary in degrees [-180,180].
    */
   public double getWest()
   {
      return west_;
   }

   public double getRotation()
   {
      // NaN when the LatLonBox has no rotation element or parse has not run.
      return rotation_;
   }

   /**
    * Opens the XML KMZ zip file, collects the file names of all contained image
    * files, collects latitude-longitude values for the four edges of the map,
    * collects the rotation of the map (in degrees). KML files also contain an
    * href tag that references an image file.
    */
   public void parse() throws IOException, JDOMException, ParseException
   {
      if (rootIsKmz_)
      {
         // Only the first entry whose name ends in .kml is parsed; any other KML entries are
         // ignored.
         try (ZipFile zf = new ZipFile(rootFile_))
         {
            Enumeration<? extends ZipEntry> entries = zf.entries();

            while (entries.hasMoreElements())
            {
               ZipEntry ze = entries.nextElement();
               String lcname = ze.getName().toLowerCase();

               if (lcname.endsWith(DOT_KML))
               {
                  parseKml(zf.getInputStream(ze));
                  break;
               }
            }
         }
      }
      else
      {
         parseKml(new FileInputStream(rootFile_));
      }
   }

   private void parseKml(InputStream is) throws IOException, JDOMException,
      ParseException
   {
      Document doc = EasyXmlParser.parseDocument(is);
      Element root = doc.getRootElement();

      // The recursive GroundOverlay search starts at the document root.
      parseElement(root);
   }

   private void parseElement(Element elem) throws IOException, JDOMException,
      NumberFormatException, ParseException
   {
      // Stops once an earlier branch found a GroundOverlay, so the first one in document order
      // wins.
      if (imageHref_ != null)
      {  return;
      }
      
      Element go = null;
      
      // Scans children in order; Folder and Document elements are searched recursively before
      // later siblings, and the first GroundOverlay at this level ends the scan.
      Iterator<Element> elemIter = elem.getChildren().iterator();
      while(elemIter.hasNext())
      {  
         Element child = elemIter.next();
         String childName = child.getName();
         
         if (childName.equals("GroundOverlay"))
         {  go = child;
            break;
         }
         else if (childName.equals("Folder")
               || childName.equals("Document"))
         {  parseElement(child);
            // A GroundOverlay found inside has already set all the values.
            if (imageHref_ != null) return;
         }
      }

      if (go == null)
      {  // A Folder or Document without one leaves the search to the elements after it.
         // A non-root element with no match returns quietly so the caller keeps scanning; only the
         // root throws, with error offset 0.
         if (!elem.isRootElement()) return;
         throw new ParseException("No GroundOverlay tag found in KML file", 0);
      }
      
      Element box = null;
      Element icon = null;
      
      // If there are several Icon or LatLonBox children, the last of each is used.
      Iterator<Element> goIter = go.getChildren().iterator();
      while(goIter.hasNext())
      {  
         Element child = goIter.next();
         String childName = child.getName();
         
         if (childName.equals("Icon"))
         {  icon = child;
         }
         else if (childName.equals("LatLonBox"))
         {  box  = child;
         }
      }
      
      if (icon == null)
      {  throw new ParseException("No Icon tag found in KML file", 0);
      }

      if (box == null)
      {  throw new ParseException("No LatLonBox tag found in KML file", 0);
      }
      
      // An Icon without href leaves imageHref_ null, which getGroundOverlay later reports.
      Iterator<Element> iconIter = icon.getChildren().iterator();
      while(iconIter.hasNext())
      {
         Element child = iconIter.next();
         String childName = child.getName();
         
         if (childName.equals("href"))
         {
            imageHref_ = child.getText();
         }
      }
 
      // Each edge is set only if present; text that is not a number throws NumberFormatException
      // out of parse.
      Iterator<Element> boxIter = box.getChildren().iterator();
      while(boxIter.hasNext())
      {
         Element child = boxIter.next();
         String childName = child.getName();
         
         if (childName.equals("north"))
         {            
            north_ = Double.parseDouble(child.getText());
         }
         else if (childName.equals("east"))
         {
            east_ = Double.parseDouble(child.getText());
         }
         else if (childName.equals("south"))
         {
            south_ = Double.parseDouble(child.getText());
         }
         else if (childName.equals("west"))
         {
            west_ = Double.parseDouble(child.getText());
         }
         else if (childName.equals("rotation"))
         {
            rotation_ = Double.parseDouble(child.getText());
         }
      }  
   }
}
